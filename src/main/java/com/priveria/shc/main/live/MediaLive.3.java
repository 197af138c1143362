package com.priveria.shc.main.live;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveria.shc.common.BaseActivity;
import com.jallatec.smartcam.R;
import java.util.HashMap;

import unnamed.CallbackRegistry;
import unnamed.CameraUtils;
import unnamed.ConfigStore;
import unnamed.ConnectionListener;
import unnamed.DataManager;
import unnamed.DialogListener;
import unnamed.LiveRelayCallback;
import unnamed.LogManager;
import unnamed.MediaPlayer;
import unnamed.ResponseDispatcher;
import unnamed.ResultCallback;
import unnamed.RosterManager;
import unnamed.ScaledView;
import unnamed.TimerTask2;
import unnamed.UserPrefs;
import unnamed.ValueCallbackHolder;
import unnamed.ValueCallbackHolderAlt;
import unnamed.XmppControl;
import unnamed.XmppRelayManager;

/**
 * Live view screen: the renderer's touch handling covers ROI drawing, swipe, tap-to-toggle menus
 * and zoom, and this class also wires the XMPP callbacks and the two-way mic button.
 */
public class MediaLive extends BaseActivity implements View.OnClickListener, ConnectionListener, LiveRelayCallback {
    private static final String TAG;
    private ImageView mTwowayMicImageView = null;
    private TextView mRelayTextView = null;
    private TextView mTitleTextView = null;
    private RendererView mRendererView = null;
    private LinearLayout mOptionLayout = null;
    private LinearLayout mTitleLayout = null;
    private MediaPlayer mMediaPlayer = null;
    private XmppRelayManager mXmppRelayPlayer = null;
    private ConfigStore mZoomControl = null;
    private RegionOfInterest mRegionOfInterest = null;
    private ScaledView mSwipeManager = null;
    private DataManager mDataManager = null;
    private String mJid = null;
    private String mCameraName = null;
    private float mStartX = 0.0f;
    private float mStartY = 0.0f;
    private float mEndX = 0.0f;
    private float mEndY = 0.0f;
    private HashMap<BottomOptionMenuEnum, Boolean> mBottomMenuEnableMap = null;

    interface TickListener {
        void onTick();
    }

    enum AccessMode {
        SET,
        GET,
        NONE
    }

    enum FlipMode {
        FLIP_NORMAL(R.id.iv_flip1),
        FLIP_WIDTH(R.id.iv_flip2),
        FLIP_HEIGHT(R.id.iv_flip3),
        FLIP_WIDTH_HEIGHT(R.id.iv_flip4);

        private int resource;

        private FlipMode(int resource) {
            this.resource = resource;
        }
    }

    /**
     * Touch routing order matters. ROI editing consumes the event and returns first. Swipe
     * detection sees it next, then tap detection, then the zoom control. The early returns in the
     * tap branch skip handleTouchEvent for that event.
     */
    private void initEventMain() {
        if (this.mRendererView == null) {
            this.mRendererView = (RendererView) findViewById(R.id.MediaView_Frame);
        }
        if (this.mOptionLayout != null) {
            // Consumes every touch on the option bar so it never falls through to the renderer
            // underneath and toggles the menu.
            this.mOptionLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
        this.mRendererView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent != null) {
                    // Created lazily on the first touch, so the zoom control exists even if
                    // nothing set it up earlier.
                    if (MediaLive.this.mZoomControl == null) {
                        MediaLive.this.mZoomControl = ConfigStore.getInstance();
                    }
                    MediaLive.this.mZoomControl.optionLayout = MediaLive.this.mOptionLayout;
                    // ROI editing runs only when an ROI object exists, it is enabled and the
                    // renderer reports ready. In that case the event never reaches the swipe, tap
                    // or zoom handling below.
                    if (MediaLive.this.mRegionOfInterest != null && MediaLive.this.mRegionOfInterest.enabled && MediaLive.this.mRendererView.isReady()) {
                        RegionOfInterest regionOfInterest = MediaLive.this.mRegionOfInterest;
                        if (regionOfInterest.enabled && motionEvent != null) {
                            // Multi-touch is ignored for ROI editing and only logged, so pinching
                            // cannot distort an area.
                            if (motionEvent.getPointerCount() > 1) {
                                String str = RegionOfInterest.TAG;
                                StringBuilder sb = new StringBuilder("setEvent support only one touch event, getPointerCount = ");
                                sb.append(motionEvent.getPointerCount());
                                LogManager.flushLog();
                            } else {
                                try {
                                    switch (motionEvent.getAction()) {
                                        // ACTION_DOWN. The touch point is stored as the origin for
                                        // the move deltas.
                                        case 0:
                                            String str2 = RegionOfInterest.TAG;
                                            StringBuilder sb2 = new StringBuilder("MotionEvent.ACTION_DOWN mROICount = ");
                                            sb2.append(regionOfInterest.mROICount);
                                            LogManager.onLogStart();
                                            regionOfInterest.touchX = motionEvent.getX();
                                            regionOfInterest.touchY = motionEvent.getY();
                                            // A new area is started only when checkTouchArea
                                            // returns false for this touch.
                                            if (!regionOfInterest.checkTouchArea(motionEvent)) {
                                                // At most 3 areas. A fourth attempt sets mIsReset,
                                                // shows the limit dialog and writes nothing. This
                                                // keeps mROICount usable as the index of the next
                                                // free slot.
                                                if (regionOfInterest.mROICount >= 3) {
                                                    regionOfInterest.mIsReset = true;
                                                    try {
                                                        Context context = XmppControl.getInstance().context;
                                                        ((BaseActivity) context).showDefaultDialog(context.getString(R.string.roi_max_area), new DialogListener() {
                                                            @Override
                                                            public final void onComplete(boolean z) {
                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    String str3 = RegionOfInterest.TAG;
                                                    StringBuilder sb3 = new StringBuilder("setEvent mROICount is over value error !! = ");
                                                    sb3.append(regionOfInterest.mROICount);
                                                    LogManager.flushLog();
                                                    break;
                                                } else {
                                                    // A new area starts as a zero-size box at the touch
                                                    // point and grows as ACTION_MOVE events arrive.
                                                    regionOfInterest.mLeft[regionOfInterest.mROICount] = motionEvent.getX();
                                                    regionOfInterest.mTop[regionOfInterest.mROICount] = motionEvent.getY();
                                                    regionOfInterest.mRight[regionOfInterest.mROICount] = motionEvent.getX();
                                                    regionOfInterest.mBottom[regionOfInterest.mROICount] = motionEvent.getY();
                                                    break;
                                                }
                                            }
                                            break;
                                        // ACTION_UP. This finalises the area that was touched or
                                        // drawn.
                                        case 1:
                                            String str4 = RegionOfInterest.TAG;
                                            StringBuilder sb4 = new StringBuilder("MotionEvent.ACTION_UP mROICount = ");
                                            sb4.append(regionOfInterest.mROICount);
                                            LogManager.onLogStart();
                                            // While an existing area is targeted, order[] maps
                                            // mTargetPoint to its slot. Otherwise the slot is the
                                            // one being drawn, mROICount.
                                            int i = regionOfInterest.mTargetPoint >= 0 ? regionOfInterest.order[regionOfInterest.mTargetPoint] : regionOfInterest.mROICount;
                                            // Edges are converted into 1920x1080 space, so the
                                            // minimum size below is resolution-independent.
                                            int iConvertRate = regionOfInterest.convertRate(regionOfInterest.mLeft[i], regionOfInterest.mRateX, true);
                                            int iConvertRate2 = regionOfInterest.convertRate(regionOfInterest.mRight[i], regionOfInterest.mRateX, true);
                                            int iConvertRate3 = regionOfInterest.convertRate(regionOfInterest.mTop[i], regionOfInterest.mRateY, true);
                                            int iConvertRate4 = regionOfInterest.convertRate(regionOfInterest.mBottom[i], regionOfInterest.mRateY, true);
                                            String str5 = RegionOfInterest.TAG;
                                            StringBuilder sb5 = new StringBuilder("before compensateArea convert 1920x1080 index = ");
                                            sb5.append(i);
                                            sb5.append(", left = ");
                                            sb5.append(iConvertRate);
                                            sb5.append(", right = ");
                                            sb5.append(iConvertRate2);
                                            sb5.append(", top = ");
                                            sb5.append(iConvertRate3);
                                            sb5.append(", bottom = ");
                                            sb5.append(iConvertRate4);
                                            LogManager.onLogStart();
                                            // Widen areas smaller than 24 in 1920x1080 space, keeping them inside the frame
                                            boolean z = false;
                                            if (iConvertRate2 - iConvertRate < 24) {
                                                int i2 = 12 - iConvertRate;
                                                int i4 = 12 - (1920 - iConvertRate2);
                                                if (i2 > 0) {
                                                    i2 += 12;
                                                    iConvertRate2 += i2;
                                                    iConvertRate = 0;
                                                } else if (i4 > 0) {
                                                    i4 += 12;
                                                    iConvertRate -= i4;
                                                    iConvertRate2 = 1920;
                                                } else {
                                                    iConvertRate -= 12;
                                                    iConvertRate2 += 12;
                                                }
                                                z = true;
                                            }
                                            // The same widening applies vertically against the
                                            // 1080 height.
                                            if (iConvertRate4 - iConvertRate3 < 24) {
                                                int i5 = 12 - iConvertRate3;
                                                int i7 = 12 - (1080 - iConvertRate4);
                                                if (i5 > 0) {
                                                    i5 += 12;
                                                    iConvertRate4 += i5;
                                                    iConvertRate3 = 0;
                                                } else if (i7 > 0) {
                                                    i7 += 12;
                                                    iConvertRate3 -= i7;
                                                    iConvertRate4 = 1080;
                                                } else {
                                                    iConvertRate4 += 12;
                                                    iConvertRate3 -= 12;
                                                }
                                                z = true;
                                            }
                                            // Screen coordinates are written back only when
                                            // something was widened, so untouched areas don't pick
                                            // up rounding from the round trip.
                                            if (z) {
                                                regionOfInterest.mLeft[i] = regionOfInterest.convertRate(iConvertRate, regionOfInterest.mRateX, false);
                                                regionOfInterest.mRight[i] = regionOfInterest.convertRate(iConvertRate2, regionOfInterest.mRateX, false);
                                                regionOfInterest.mTop[i] = regionOfInterest.convertRate(iConvertRate3, regionOfInterest.mRateY, false);
                                                regionOfInterest.mBottom[i] = regionOfInterest.convertRate(iConvertRate4, regionOfInterest.mRateY, false);
                                            }
                                            String str6 = RegionOfInterest.TAG;
                                            StringBuilder sb6 = new StringBuilder("after compensateArea convert 1920x1080 index = ");
                                            sb6.append(i);
                                            sb6.append(", left = ");
                                            sb6.append(iConvertRate);
                                            sb6.append(", right = ");
                                            sb6.append(iConvertRate2);
                                            sb6.append(", top = ");
                                            sb6.append(iConvertRate3);
                                            sb6.append(", bottom = ");
                                            sb6.append(iConvertRate4);
                                            LogManager.onLogStart();
                                            // The count advances only when the dialog limit was
                                            // not hit, fewer than 3 areas exist and the slot at
                                            // mROICount holds a non-zero edge. A touch that never
                                            // wrote the free slot does not add an area. mIsReset
                                            // is not cleared anywhere in this handler.
                                            if (!regionOfInterest.mIsReset && regionOfInterest.mROICount < 3 && (regionOfInterest.mLeft[regionOfInterest.mROICount] != 0.0f || regionOfInterest.mTop[regionOfInterest.mROICount] != 0.0f || regionOfInterest.mRight[regionOfInterest.mROICount] != 0.0f || regionOfInterest.mBottom[regionOfInterest.mROICount] != 0.0f)) {
                                                String str7 = RegionOfInterest.TAG;
                                                StringBuilder sb7 = new StringBuilder("MotionEvent.ACTION_UP mROICount 2 = ");
                                                sb7.append(regionOfInterest.mROICount);
                                                LogManager.onLogStart();
                                                regionOfInterest.mROICount++;
                                            }
                                            // Drag state is reset, so the next gesture chooses its
                                            // target and dragged edges from scratch.
                                            regionOfInterest.mStartCorner = -1;
                                            regionOfInterest.mEndCorner = -1;
                                            regionOfInterest.mTargetPoint = -1;
                                            break;
                                        // ACTION_MOVE. After the limit dialog has shown, only
                                        // moves of an existing target are processed and no new
                                        // drawing starts.
                                        case 2:
                                            if (!regionOfInterest.mIsReset || regionOfInterest.mTargetPoint >= 0) {
                                                int i8 = regionOfInterest.mTargetPoint >= 0 ? regionOfInterest.order[regionOfInterest.mTargetPoint] : regionOfInterest.mROICount;
                                                float x = motionEvent.getX();
                                                float y = motionEvent.getY();
                                                // The delta is taken from the previous event, not
                                                // the down point, and f3 to f6 are the edges after
                                                // translating by it. touchX/Y are updated before the
                                                // bounds check, so a rejected step is dropped, not
                                                // carried over.
                                                float f = regionOfInterest.touchX - x;
                                                float f2 = regionOfInterest.touchY - y;
                                                float f3 = regionOfInterest.mLeft[i8] - f;
                                                float f4 = regionOfInterest.mRight[i8] - f;
                                                float f5 = regionOfInterest.mTop[i8] - f2;
                                                float f6 = regionOfInterest.mBottom[i8] - f2;
                                                regionOfInterest.touchX = x;
                                                regionOfInterest.touchY = y;
                                                String str8 = RegionOfInterest.TAG;
                                                StringBuilder sb8 = new StringBuilder("isChangeArea = ");
                                                sb8.append(regionOfInterest.mIsChangeArea);
                                                LogManager.onLogStart();
                                                // Moving a whole area: the move is applied only if
                                                // all four edges stay strictly inside the screen.
                                                // Otherwise the box stays where it was.
                                                if (regionOfInterest.mTargetPoint >= 0 && !regionOfInterest.mIsChangeArea) {
                                                    if (f3 <= 0.0f || f4 >= regionOfInterest.mScreenWidth || f5 <= 0.0f || f6 >= regionOfInterest.mScreenHeight) {
                                                        break;
                                                    } else {
                                                        regionOfInterest.mLeft[i8] = f3;
                                                        regionOfInterest.mRight[i8] = f4;
                                                        regionOfInterest.mTop[i8] = f5;
                                                        regionOfInterest.mBottom[i8] = f6;
                                                        break;
                                                    }
                                                } else {
                                                    if (x == regionOfInterest.mLeft[i8] && x == regionOfInterest.mRight[i8]) {
                                                        regionOfInterest.mLeft[i8] = x;
                                                        regionOfInterest.mRight[i8] = x;
                                                    } else if (x < regionOfInterest.mLeft[i8] && x < regionOfInterest.mRight[i8]) {
                                                        if (regionOfInterest.mStartCorner == 1) {
                                                            regionOfInterest.mRight[i8] = regionOfInterest.mLeft[i8];
                                                        }
                                                        regionOfInterest.mLeft[i8] = x;
                                                        regionOfInterest.mStartCorner = 0;
                                                    } else if (x > regionOfInterest.mLeft[i8] && x < regionOfInterest.mRight[i8]) {
                                                        switch (regionOfInterest.mStartCorner) {
                                                            case 0:
                                                                regionOfInterest.mLeft[i8] = x;
                                                                break;
                                                            case 1:
                                                                regionOfInterest.mRight[i8] = x;
                                                                break;
                                                        }
                                                    } else if (x > regionOfInterest.mLeft[i8] && x > regionOfInterest.mRight[i8]) {
                                                        if (regionOfInterest.mStartCorner == 0) {
                                                            regionOfInterest.mLeft[i8] = regionOfInterest.mRight[i8];
                                                        }
                                                        regionOfInterest.mRight[i8] = x;
                                                        regionOfInterest.mStartCorner = 1;
                                                    }
                                                    if (y == regionOfInterest.mTop[i8] && y == regionOfInterest.mBottom[i8]) {
                                                        regionOfInterest.mTop[i8] = y;
                                                        regionOfInterest.mBottom[i8] = y;
                                                    } else if (y < regionOfInterest.mTop[i8] && y < regionOfInterest.mBottom[i8]) {
                                                        if (regionOfInterest.mEndCorner == 3) {
                                                            regionOfInterest.mBottom[i8] = regionOfInterest.mTop[i8];
                                                        }
                                                        regionOfInterest.mTop[i8] = y;
                                                        regionOfInterest.mEndCorner = 2;
                                                    } else if (y > regionOfInterest.mTop[i8] && y < regionOfInterest.mBottom[i8]) {
                                                        switch (regionOfInterest.mEndCorner) {
                                                            case 2:
                                                                regionOfInterest.mTop[i8] = y;
                                                                break;
                                                            case 3:
                                                                regionOfInterest.mBottom[i8] = y;
                                                                break;
                                                        }
                                                    } else if (y > regionOfInterest.mTop[i8] && y > regionOfInterest.mBottom[i8]) {
                                                        if (regionOfInterest.mEndCorner == 2) {
                                                            regionOfInterest.mTop[i8] = regionOfInterest.mBottom[i8];
                                                        }
                                                        regionOfInterest.mBottom[i8] = y;
                                                        regionOfInterest.mEndCorner = 3;
                                                    }
                                                    // A swap restores left <= right if the edge updates
                                                    // left them inverted. The convertRate and
                                                    // minimum-size code above rely on this ordering.
                                                    if (regionOfInterest.mLeft[i8] > regionOfInterest.mRight[i8]) {
                                                        String str9 = RegionOfInterest.TAG;
                                                        StringBuilder sb9 = new StringBuilder("mouse move swap mLeft[");
                                                        sb9.append(i8);
                                                        sb9.append("] = ");
                                                        sb9.append(regionOfInterest.mLeft[i8]);
                                                        sb9.append(", mRight[");
                                                        sb9.append(i8);
                                                        sb9.append("] = ");
                                                        sb9.append(regionOfInterest.mRight[i8]);
                                                        LogManager.flushLog();
                                                        float f7 = regionOfInterest.mLeft[i8];
                                                        regionOfInterest.mLeft[i8] = regionOfInterest.mRight[i8];
                                                        regionOfInterest.mRight[i8] = f7;
                                                    }
                                                    if (regionOfInterest.mTop[i8] > regionOfInterest.mBottom[i8]) {
                                                        String str10 = RegionOfInterest.TAG;
                                                        StringBuilder sb10 = new StringBuilder("mouse move swap mTop[");
                                                        sb10.append(i8);
                                                        sb10.append("] = ");
                                                        sb10.append(regionOfInterest.mTop[i8]);
                                                        sb10.append(", mBottom[");
                                                        sb10.append(i8);
                                                        sb10.append("] = ");
                                                        sb10.append(regionOfInterest.mBottom[i8]);
                                                        LogManager.flushLog();
                                                        float f8 = regionOfInterest.mTop[i8];
                                                        regionOfInterest.mTop[i8] = regionOfInterest.mBottom[i8];
                                                        regionOfInterest.mBottom[i8] = f8;
                                                    }
                                                    // On a resize that reaches past the screen, only the
                                                    // right and bottom edges are clamped to the screen
                                                    // size.
                                                    if (f3 <= 0.0f || f4 >= regionOfInterest.mScreenWidth || f5 <= 0.0f || f6 >= regionOfInterest.mScreenHeight) {
                                                        if (f6 >= regionOfInterest.mScreenHeight) {
                                                            regionOfInterest.mBottom[i8] = regionOfInterest.mScreenHeight;
                                                        }
                                                        if (f4 >= regionOfInterest.mScreenWidth) {
                                                            regionOfInterest.mRight[i8] = regionOfInterest.mScreenWidth;
                                                        }
                                                        break;
                                                    } else {
                                                        break;
                                                    }
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        } else {
                            String str11 = RegionOfInterest.TAG;
                            StringBuilder sb11 = new StringBuilder("setEvent isEnable!! = ");
                            sb11.append(regionOfInterest.enabled);
                            LogManager.flushLog();
                        }
                        return true;
                    }
                    if (MediaLive.this.mSwipeManager != null) {
                        ScaledView scaledView = MediaLive.this.mSwipeManager;
                        // Swipe detection runs only while the swipe manager's view is not VISIBLE
                        // (0) and the manager is selected. zoomLevel holds the swipe's start x,
                        // and 0 means no swipe in progress.
                        if (scaledView.view != null && scaledView.view.getVisibility() != 0 && scaledView.selected) {
                            int action = motionEvent.getAction();
                            // ACTION_POINTER_DOWN (5): a second finger cancels the swipe, so a
                            // pinch is not read as a swipe.
                            if (action == 5) {
                                scaledView.zoomLevel = 0.0f;
                            } else {
                                switch (action) {
                                    case 0:
                                        // A swipe may start only at scale 1.0, so panning a zoomed
                                        // image never changes the camera.
                                        if (scaledView.settings.scale == 1.0f) {
                                            scaledView.zoomLevel = motionEvent.getX();
                                        }
                                        break;
                                    case 1:
                                        if (scaledView.zoomLevel != 0.0f) {
                                            if (scaledView.settings != null && !(scaledView.settings.scale > 1.0f)) {
                                                float fX = scaledView.zoomLevel - motionEvent.getX();
                                                // More than 60 px of horizontal travel counts as a
                                                // swipe. A finger moving right gives a negative fX
                                                // and calls onSwipeRight. When zoomed in, or with
                                                // null settings, the pending swipe is dropped.
                                                if (Math.abs(fX) > 60.0f) {
                                                    scaledView.zoomLevel = 0.0f;
                                                    if (fX < 0.0f) {
                                                        scaledView.listener.onSwipeRight();
                                                    } else {
                                                        scaledView.listener.onSwipeLeft();
                                                    }
                                                }
                                            } else {
                                                scaledView.zoomLevel = 0.0f;
                                            }
                                        }
                                        break;
                                }
                            }
                        }
                        // The view is reassigned after the checks above, so the visibility test on
                        // the very first event uses whatever view was set before.
                        MediaLive.this.mSwipeManager.view = MediaLive.this.mOptionLayout;
                    }
                    // Tap detection: down and up positions are kept to tell a tap from a drag.
                    switch (motionEvent.getAction()) {
                        case 0:
                            MediaLive.this.mStartX = motionEvent.getX();
                            MediaLive.this.mStartY = motionEvent.getY();
                            break;
                        case 1:
                            MediaLive.this.mEndX = motionEvent.getX();
                            MediaLive.this.mEndY = motionEvent.getY();
                            // While the voice list popup is open, a tap only closes it and does
                            // not toggle the menus or reach the zoom control.
                            if (MediaLive.this.isShowVoicePopup()) {
                                MediaLive.this.closeVoicePlayList(true, true);
                                return true;
                            }
                            try {
                                ConfigStore configStore = MediaLive.this.mZoomControl;
                                // Travel over 15 dp counts as a drag and does not toggle the menu.
                                // If the distance calculation throws, the event falls through and
                                // is treated as a tap.
                                double dA = ConfigStore.getDistance(MediaLive.this.mStartX, MediaLive.this.mEndX, MediaLive.this.mStartY, MediaLive.this.mEndY);
                                double dPx = CameraUtils.dpToPx(15.0f, MediaLive.this.getApplicationContext());
                                String str12 = MediaLive.TAG;
                                StringBuilder sb12 = new StringBuilder("setOnTouchListener distance = ");
                                sb12.append(dA);
                                sb12.append(", moveMinimum = ");
                                sb12.append(dPx);
                                LogManager.onLogStart();
                                if (dA > dPx) {
                                    return true;
                                }
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                            boolean zIsShowingTotalOptionMenu = MediaLive.this.isShowingTotalOptionMenu();
                            // The menu state does not change while the two-way popup is shown.
                            if (MediaLive.this.isShowingTwoWayPopup()) {
                                return true;
                            }
                            // The visibility is read before the toggle, so the branches below act
                            // on the old state. Showing adds the window flag 2048
                            // (FLAG_FORCE_NOT_FULLSCREEN) and the title, and hiding removes them.
                            MediaLive.this.showTotalOptionMenu(!zIsShowingTotalOptionMenu);
                            if (!zIsShowingTotalOptionMenu) {
                                LogManager.onLogStart();
                                MediaLive.this.getWindow().addFlags(2048);
                                MediaLive.this.mTitleTextView.setText(MediaLive.this.mCameraName);
                                // 0 is View.VISIBLE and 8 below is View.GONE.
                                MediaLive.this.mTitleLayout.setVisibility(0);
                                MediaLive.this.mRendererView.setOptionVisible(true);
                                if (MediaLive.this.mRelayTextView != null && MediaLive.this.mRelayTextView.getVisibility() == 0) {
                                    MediaLive.this.setRelayModeIcon();
                                }
                            } else if (MediaLive.this.mOptionLayout != null) {
                                LogManager.onLogStart();
                                if (MediaLive.this.mRelayTextView != null && MediaLive.this.mRelayTextView.getVisibility() == 0) {
                                    MediaLive.this.setRelayModeIcon();
                                }
                                MediaLive.this.mTitleLayout.setVisibility(8);
                                MediaLive.this.mRendererView.setOptionVisible(false);
                                MediaLive.this.getWindow().clearFlags(2048);
                            }
                            break;
                    }
                    // Every event not consumed above reaches the zoom control, including down and
                    // move events of taps.
                    MediaLive.this.mZoomControl.handleTouchEvent(motionEvent);
                }
                return true;
            }
        });
    }

    /**
     * Registers this screen's listeners with the chat manager. The ROI, relay and media player
     * callbacks are wired only if those objects already exist when this runs, so it must come
     * after they are created.
     */
    @Override
    public void initCallback() {
        if (this.mDataManager == null) {
            this.mDataManager = new DataManager();
        }
        ResponseDispatcher responseDispatcher = new ResponseDispatcher();
        responseDispatcher.userListener = this.mIpcUserListener;
        responseDispatcher.imageListener = this.mIpcImageListener;
        responseDispatcher.videoListener = this.mIpcVideoListener;
        responseDispatcher.recordListener = this.mIpcRecordListener;
        responseDispatcher.storageListener = this.mIpcStorageListener;
        responseDispatcher.cmosListener = this.mIpcCmosListener;
        if (this.mRegionOfInterest != null) {
            responseDispatcher.roiListener = this.mRegionOfInterest.eventListener;
        }
        this.mReceiveChatManager.setPushCallback(this, responseDispatcher);
        if (this.mXmppRelayPlayer != null) {
            ValueCallbackHolderAlt valueCallbackHolderAlt = new ValueCallbackHolderAlt();
            valueCallbackHolderAlt.listener = this.mXmppRelayPlayer.playbackListener;
            this.mReceiveChatManager.setStatusCallback(this, valueCallbackHolderAlt);
        }
        if (this.mMediaPlayer != null) {
            ValueCallbackHolder valueCallbackHolder = new ValueCallbackHolder();
            valueCallbackHolder.listener = this.mMediaPlayer.getDataListener();
            CallbackRegistry callbackRegistry = this.mReceiveChatManager;
            // The callback id is registered before dataCallback is assigned on the same registry.
            callbackRegistry.registerCallbackId(this, 1002);
            callbackRegistry.dataCallback = valueCallbackHolder;
        }
        this.mRosterManager.listener = new RosterManager.PresenceObserver() {
            @Override
            public void OnRecvSubscriptionRequest(String str) {
            }

            @Override
            public final void OnAddBuddyState(String str, String str2) {
                String str3 = MediaLive.TAG;
                StringBuilder sb = new StringBuilder("OnAddBuddyState jid = ");
                sb.append(str);
                sb.append(", subscription = ");
                sb.append(str2);
                LogManager.onLogStart();
            }

            @Override
            public final void OnRemoveBuddyState(String str, String str2) {
                String str3 = MediaLive.TAG;
                StringBuilder sb = new StringBuilder("OnRemoveBuddyState jid = ");
                sb.append(str);
                sb.append(", subscription = ");
                sb.append(str2);
                LogManager.onLogStart();
            }

            @Override
            public final void OnPresenceStatus(String str, String str2, String str3, String str4, boolean z, int i, boolean z2) {
                try {
                    String str5 = MediaLive.TAG;
                    StringBuilder sb = new StringBuilder("OnPresenceStatus jid = ");
                    sb.append(str);
                    sb.append(", resources = ");
                    sb.append(str2);
                    sb.append(", nickName = ");
                    sb.append(str3);
                    sb.append(", subscriptionState : ");
                    sb.append(str4);
                    sb.append(", available = ");
                    sb.append(z);
                    sb.append(", priority = ");
                    sb.append(i);
                    sb.append(", status = ");
                    sb.append(z2);
                    LogManager.onLogStart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Bare JIDs are compared, so presence from any resource of the camera updates the
                // title with its nickname.
                if (RosterManager.getBareJid(str).equals(RosterManager.getBareJid(MediaLive.this.mJid))) {
                    MediaLive.this.mCameraName = str3;
                    if (MediaLive.this.mTitleTextView != null) {
                        MediaLive.this.mTitleTextView.setText(MediaLive.this.mCameraName);
                    }
                }
            }
        };
    }

    private void initEventTwoway() {
        if (this.mTwowayMicImageView != null) {
            // ACTION_DOWN calls doneMicTouch, and ACTION_UP (1) or ACTION_CANCEL (3) calls
            // cancelMicTouch. All events are consumed, so the mic button never passes touches on.
            this.mTwowayMicImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    try {
                        if (motionEvent.getAction() == 0) {
                            MediaLive.this.doneMicTouch();
                        } else {
                            if (motionEvent.getAction() != 1) {
                                if (motionEvent.getAction() != 3) {
                                    return true;
                                }
                            }
                            MediaLive.this.cancelMicTouch();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }
    }

    private void setStatusBarHeight() {
        // This copies the title's current layout params. The top margin becomes the status bar
        // height and the other margins are reset to 0.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.mTitleLayout.getLayoutParams());
        // Posted to the decor view, so it runs after the window is attached and the status bar
        // height can be read.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public final void run() {
                int statusBarHeight = UserPrefs.getStatusBarHeight(MediaLive.this.getApplicationContext());
                layoutParams.setMargins(0, statusBarHeight, 0, 0);
                MediaLive.this.mTitleLayout.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * The second flag is true only when the bottom menu map is non-null and non-empty. It is false
     * on null, on empty or if the check throws.
     */
    private void setTotalOptionMenuEnable(boolean z) {
        boolean z2;
        boolean z3 = false;
        try {
            if (this.mBottomMenuEnableMap != null && this.mBottomMenuEnableMap.size() > 0) {
                z2 = true;
            } else {
                z2 = false;
            }
            z3 = z2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        setTotalOptionMenuEnable(z, z3);
    }

    /**
     * Ticks every 500 ms. It returns 202 when cancelled and 203 on timeout, and an interrupt
     * propagates out of doWork.
     */
    final class PhoneRecordTimerThread extends TimerTask2 {
        TickListener listener = null;

        public PhoneRecordTimerThread() {
            super(null);
        }

        @Override
        public final int doWork() throws InterruptedException {
            while (true) {
                Thread.sleep(500L);
                // The tick fires before the cancel check, so one more onTick can arrive after
                // cancellation.
                if (this.listener != null) {
                    this.listener.onTick();
                }
                if (this.cancelled) {
                    return 202;
                }
                if (isTimedOut()) {
                    return 203;
                }
            }
        }

        @Override
        public final Object onComplete(int i) {
            return null;
        }

        @Override
        public final void onStopped() {
        }

        @Override
        public final void onTimedOut() {
        }

        @Override
        public final void onBegin() {
        }
    }

    /**
     * Polls every 15 s, so a cancel or timeout is noticed up to 15 s late unless the thread is
     * interrupted.
     */
    final class IrLedTimer extends TimerTask2 {
        public IrLedTimer(ResultCallback<String> resultCallback) {
            super(resultCallback);
        }

        @Override
        public final int doWork() {
            try {
                while (true) {
                    String str = MediaLive.TAG;
                    LogManager.onLogStart();
                    Thread.sleep(15000L);
                    if (this.cancelled) {
                        return 202;
                    }
                    if (isTimedOut()) {
                        return 203;
                    }
                }
            } catch (InterruptedException e) {
                return 202;
            } catch (Exception e2) {
                e2.printStackTrace();
                return 202;
            }
        }

        @Override
        public final Object onComplete(int i) {
            return null;
        }

        @Override
        public final void onStopped() {
        }

        @Override
        public final void onTimedOut() {
        }

        @Override
        public final void onBegin() {
        }
    }
}
