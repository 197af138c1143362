package com.priveria.shc.main.live;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.constant.SHCConstant;
import com.jallatec.smartcam.R;
import java.util.HashMap;

import unnamed.ArmingBlock;
import unnamed.AlarmFlagRecord;
import unnamed.ConnectionListener;
import unnamed.DataManager;
import unnamed.IpcConfigRecord;
import unnamed.LiveRelayCallback;
import unnamed.LogManager;
import unnamed.MediaPlayer;
import unnamed.MediaStreamController;
import unnamed.ResultCallback;
import unnamed.ScaledView;
import unnamed.StatusBlock;
import unnamed.StreamConfig;
import unnamed.TimedWorker;
import unnamed.TimeoutListener;
import unnamed.ToastHelper;
import unnamed.CameraUtils;
import unnamed.VoiceRecorder;

/**
 * Live-view screen: hosts the option popups (brightness, flip, info), ROI mode and the voice play
 * list, and sends camera requests through mXmppIPC addressed to mJid.
 */
public class MediaLive extends BaseActivity implements View.OnClickListener, ConnectionListener, LiveRelayCallback  {
    private static final String TAG;

    private PopupWindow mPopupBrightness = null;
    private SeekBar mBrightnessSeekBar = null;
    private TextView mBrightnessSizeTextView = null;

    private PopupWindow mPopupInfo = null;
    private ViewGroup mPopupInfoLayout;
    private TextView mVideoCodecTextView = null;
    private TextView mAudioCodecTextView = null;
    private TextView mResolutionTextView = null;
    private TextView mFramerateTextView = null;
    private PopupWindow mPopupFlip = null;
    private LinearLayout mPopupFlipLayout;

    private TextView mTimerCounter = null;
    private TextView mTitleTextView = null;
    private RendererView mRendererView = null;

    private LinearLayout mOptionLayout = null;
    private LinearLayout mRoiLayout = null;
    private LinearLayout mTitleLayout = null;

    private MediaPlayer mMediaPlayer = null;

    private StreamConfig mProfileInfo = null;
    private RegionOfInterest mRegionOfInterest = null;
    private VoiceRecorder mVoicePlayManager = null;
    private ScaledView mSwipeManager = null;
    private MediaStreamController mPhoneRecordingFileManager = null;
    private DataManager mDataManager = null;
    private IpcConfigRecord mROIData = null;
    private IrLedTimer mIrLedTimer = null;
    private XmppCounterThread mXmppCounterThread = null;
    private String mSelectedModel = null;
    private String mPrivateKey = null;
    private String mJid = null;
    private String mCameraName = null;
    private int mSelectedVoiceIndex = -1;

    /**
     * When true, getAudioCodecText never queries the player's transport and treats the protocol as
     * "TCP".
     */
    private boolean isSupportTurn = false;

    private HashMap<MediaLive.BottomOptionMenuEnum, ImageView> mBottomMenuMap = null;
    private HashMap<FlipMode, ImageView> mFlipPopupMenuMap = null;
    /**
     * Kept at NONE while a flip request is pending.
     */
    private MediaLive.AccessMode mROIRequestStatusEnum = null;

    enum AccessMode {
        SET, GET, NONE
    }

    interface TickListener {
        public void onTick();
    }

    /**
     * Sleeps in 15 s steps until timed out. A cancel set mid-sleep is seen only after the sleep
     * ends, unless the thread is interrupted.
     */
    final class IrLedTimer extends TimedWorker {
        public IrLedTimer(ResultCallback<String> rs) {
            super(rs);
        }

        @Override
        public final int doWork() {
            try {
                do {
                    LogManager.onLogStart();
                    Thread.sleep(15000);
                    // Cancel, interrupt and any other failure all return 202. Only a normal
                    // timeout returns 203.
                    if (cancelled) { return 202; }
                }
                while (!isTimedOut());
                return 203;
            } catch (InterruptedException e) {
                return 202;
            } catch (Exception e) {
                e.printStackTrace();
                return 202;
            }
        }

        @Override
        public final void onBegin() { /* do nothing */ }

        @Override
        public final void onStopped() { /* do nothing */ }

        @Override
        public final void onTimedOut() { /* do nothing */ }

        @Override
        public final Object onComplete(int out) { return null; /* not use */ }
    }

    /**
     * Runs once the stream is loaded. With ROI enabled it goes full screen in ROI mode; otherwise
     * it restores the normal menus and title.
     */
    private void loadingCompleteCallback() {
        mPhoneRecordingFileManager.setDevice(mJid, mProfileInfo);
        if (mRegionOfInterest != null && mRegionOfInterest.enabled) {
            showBottomLayoutFirst(true);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mTitleLayout.setVisibility(View.GONE);
            setRoiMode(true);
            if (mRendererView != null) {
                // Posted so the renderer's width and height are read on a later message-loop turn,
                // after the view has had a chance to be laid out.
                mRendererView.post(new Runnable() {
                    public void run() {
                        RegionOfInterest interest = mRegionOfInterest;
                        final int width = mProfileInfo.width;
                        final int height = mProfileInfo.height;
                        interest.mImageWidth = width;
                        interest.mImageHeight = height;
                        interest.mDstWidth = mRendererView.getWidth();
                        interest.mDstHeight = mRendererView.getHeight();
                        LogManager.onLogStart();
                        try {
                            // Image pixels per view pixel, e.g. a 1920x1080 stream in a 960x540
                            // view gives 2.0 for both. Float division by a zero view size yields
                            // Infinity rather than throwing.
                            interest.mRatioWidth = (float) interest.mImageWidth / interest.mDstWidth;
                            interest.mRatioHeight = (float) interest.mImageHeight / interest.mDstHeight;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        LogManager.onLogStart();
                        LogManager.onLogStart();
                        mRegionOfInterest.setPosition(mROIData);
                        // Cleared so the stored ROI position is applied only once.
                        mROIData = null;
                    }
                });
            }
        } else {
            setRoiMode(false, false);
            setTotalOptionMenuEnable(true);
            if (isShowingTotalOptionMenu()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                mTitleTextView.setText(mCameraName);
                mTitleLayout.setVisibility(View.VISIBLE);
            }
            if (mSwipeManager != null) { mSwipeManager.selected = true; }
        }
    }

    private void showPopupInfo() {
        try {
            if (mPopupBrightness != null) {
                // Shown 55 dp above the bottom of the option layout, clear of the menu bar.
                mPopupInfo.showAtLocation(mOptionLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int)CameraUtils.dpToPxFromActivity(55, this));
                // A spec of 0 is UNSPECIFIED, so the layout reports its natural content size; the
                // background image is then stretched to exactly that size.
                mPopupInfoLayout.measure(0, 0); // measure with wrap_content
                int popuplayoutWidth = mPopupInfoLayout.getMeasuredWidth();
                int popuplayoutHeight = mPopupInfoLayout.getMeasuredHeight();
                ImageView temp = (ImageView) mPopupInfoLayout.findViewById(R.id.cameraInfoBackground);
                ViewGroup.LayoutParams tempParams = temp.getLayoutParams();
                tempParams.width = popuplayoutWidth;
                tempParams.height = popuplayoutHeight;
                temp.setLayoutParams(tempParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateInfoPopupTextColor(boolean isTalkback) {
        int colorId = isTalkback ? R.color.info_popup_text_color : R.color.white;
        if (mVideoCodecTextView != null) { mVideoCodecTextView.setTextColor(getResources().getColor(colorId)); }
        if (mAudioCodecTextView != null) { mAudioCodecTextView.setTextColor(getResources().getColor(colorId)); }
        if (mResolutionTextView != null) { mResolutionTextView.setTextColor(getResources().getColor(colorId)); }
        if (mFramerateTextView != null) { mFramerateTextView.setTextColor(getResources().getColor(colorId)); }
    }

    private void updateInfo() {
        try {
            // Any failure here, including a null codec name in getVideoCodecText, is caught below,
            // so the popup is simply not shown.
            final String width = mProfileInfo.width + "";
            final String height = mProfileInfo.height + "";
            final String framerate = mProfileInfo.frameRate + "";
            mVideoCodecTextView.setText(getVideoCodecText());
            mAudioCodecTextView.setText(getAudioCodecText());
            mResolutionTextView.setText(width + "x" + height);
            mFramerateTextView.setText(framerate + "fps");
            showPopupInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getVideoCodecText() {
        String videoText = mProfileInfo.codecName;
        String resultText = videoText;
        // Only "H264" is renamed. Other codec names are shown as they are.
        if (videoText.equals("H264")) { resultText = "H.264"; }
        return resultText;
    }

    private String getAudioCodecText() {
        String audio = mProfileInfo.audioCodec;
        // Default used when the transport is not queried, i.e. over TURN or with no player.
        String protocol = "TCP";
        if (!isSupportTurn && mMediaPlayer != null) { // except turn
            protocol = mMediaPlayer.getTransportProtocol();
        }
        // UDP over a 3G connection shows "  -" instead of the audio codec. So does an empty or
        // null codec.
        if (!isSupportTurn && "UDP".equals(protocol) && CameraUtils.is3gConnected(getApplicationContext())) {
            return "  -";
        } else {
            if (audio == null || audio.length() == 0) {
                return "  -";
            } else if (audio.equals("PCMU")) {
                audio = "G.711";
                return audio;
            } else {
                return audio;
            }
        }
    }

    private void clickFlip() {
        try {
            mROIRequestStatusEnum = MediaLive.AccessMode.NONE;
            showPopupFlip();
            showPopupProgress(true);
            getRequestFlip();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getRequestFlip() {
        try {
            // SNH BN models use request 101, others 154. For non-BN models flip and brightness
            // share request 154, and changeCmosMode reads both from the same ArmingBlock.
            if (CameraUtils.isSnhBnModel(mSelectedModel)) {
                mXmppIPC.sendRequest(101, 0, mJid);
            } else {
                mXmppIPC.sendRequest(154, 0, mJid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPopupROI(boolean isShow) {
        mRoiLayout.setVisibility((isShow) ? View.VISIBLE : View.GONE);
    }

    /**
     * The counter thread is stopped and dropped only while alive. A finished thread stays
     * referenced.
     */
    private void clearXmppCounterThread() {
        try {
            if (mTimerCounter != null) {
                mTimerCounter.setVisibility(View.GONE);
            }
            if (mXmppCounterThread != null && mXmppCounterThread.isAlive()) {
                mXmppCounterThread.requestStop();
                mXmppCounterThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearIrLedThread() {
        try {
            if (mIrLedTimer != null && mIrLedTimer.isAlive()) {
                mIrLedTimer.stopWork();
                mIrLedTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The progress dialog and button highlight always apply. Event notification is turned off only
     * when a private key is present.
     */
    private void showPopupVoicePlay() {
        showProgressDialog();
        String sPrivateKey = mPrivateKey;
        LogManager.onLogStop();
        setVoicePlayButtonHighlight(true);
        if (!CameraUtils.isBlank(sPrivateKey)) {
            LogManager.onLogStop();
            LogManager.onLogStop();
            requestEventNotiOff(false);
        }
    }

    private void setVoicePlayButtonHighlight(boolean highlighted) {
        if (mBottomMenuMap != null) {
            ImageView img = mBottomMenuMap.get(BottomOptionMenuEnum.VOICE_PLAY);
            if (img != null) {
                img.setSelected(highlighted);
            }
        }
    }

    /**
     * The popup teardown and optional event-notification restart happen only if the voice popup is
     * showing. Re-enabling the menus and deselecting FLIP always happen.
     */
    private void closeVoicePlayList(final boolean restartEventNotiOn, final boolean showProgress) {
        try {
            if (isShowVoicePopup()) {
                showVoicePopup(false);
                // -1 means no voice entry selected, matching the initial value.
                mSelectedVoiceIndex = -1;
                if (mVoicePlayManager != null) {
                    mVoicePlayManager.stopSendMode();
                }
                setVoicePlayButtonHighlight(false);

                if (restartEventNotiOn) {
                    if (showProgress) {
                        showProgressDialog();
                    }
                    requestEventNotiOn(true, showProgress);
                }
            }
            setTotalOptionMenuEnable(true);
            if (mBottomMenuMap != null) {
                ImageView img = mBottomMenuMap.get(BottomOptionMenuEnum.FLIP);
                if (img != null) {
                    img.setSelected(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPopupFlip() {
        try {
            if (mPopupFlip != null) {
                mPopupFlip.showAtLocation(mOptionLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int)CameraUtils.dpToPxFromActivity(55, this));
                if (mBottomMenuMap != null) {
                    ImageView img = mBottomMenuMap.get(BottomOptionMenuEnum.FLIP);
                    if (img != null) {
                        img.setEnabled(true);
                        img.setSelected(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clickBrightness() {
        try {
            showPopupBrightness();
            showPopupProgress(true);

            if (CameraUtils.isSnhBnModel(mSelectedModel)) {
                mXmppIPC.sendRequest(80, 0, mJid);

            } else {
                mXmppIPC.sendRequest(154, 0, mJid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPopupBrightness() {
        try {
            if (mPopupBrightness != null) {
                mPopupBrightness.showAtLocation(mOptionLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int)CameraUtils.dpToPxFromActivity(55, this));
                if (mBottomMenuMap != null) {
                    ImageView img = mBottomMenuMap.get(BottomOptionMenuEnum.BRIGHTNESS);
                    if (img != null) {
                        img.setEnabled(true);
                        img.setSelected(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the flip and brightness popups from ArmingBlock. If the block is absent, nothing
     * changes, including the progress popup.
     */
    private void changeCmosMode() {
        ArmingBlock ab = mDataManager.b;
        if (ab == null) return;
        try {
            // An SNH-1010N that is not armed keeps the IR LED menu disabled.
            if (mSelectedModel.contains(SHCConstant.EnumCameraModel.MODEL_SNH_1010N.model) && !ab.isArmed())  {
                setOptionMenuKeepEnable(BottomOptionMenuEnum.IR_LED, false);
            }

            // BN models always start at FLIP_NORMAL here. Their flip state is shown by setFlip6xxx
            // from AlarmFlagRecord.
            int mode = FlipMode.FLIP_NORMAL.ordinal(); // 0;
            if (!CameraUtils.isSnhBnModel(mSelectedModel)) {
                mode = ab.getValue(ArmingBlock.chimeRange);
            }
            FlipMode currentFlipMode = null;
            // Relies on FlipMode ordinals 0..3. A value outside that range leaves currentFlipMode
            // null, so no flip icon is selected.
            if (mode == FlipMode.FLIP_NORMAL.ordinal()) {
                currentFlipMode = FlipMode.FLIP_NORMAL;
            } else if (mode == FlipMode.FLIP_WIDTH.ordinal()) {
                currentFlipMode = FlipMode.FLIP_WIDTH;
            } else if (mode == FlipMode.FLIP_HEIGHT.ordinal()) {
                currentFlipMode = FlipMode.FLIP_HEIGHT;
            } else if (mode == FlipMode.FLIP_WIDTH_HEIGHT.ordinal()) {
                currentFlipMode = FlipMode.FLIP_WIDTH_HEIGHT;
            }

            resetPoupFlipImage();
            ImageView iv = mFlipPopupMenuMap.get(currentFlipMode);
            if (iv != null) {
                iv.setSelected(true);
            }
            int brightness = ab.getValue(ArmingBlock.bypassRange);
            mBrightnessSeekBar.setProgress(brightness);
            mBrightnessSizeTextView.setText(Integer.toString(brightness * 10 / 10));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the progress popup is hidden after 1 s even if reading the block
        // failed.
        startTimeOutCheck(1000,  new TimeoutListener() {
            public void onTimeOut() {
                showPopupProgress(false);
            }
        }, false);
    }

    /**
     * Copies the camera's flip/mirror state into the ROI overlay. If no data is available, mode
     * stays null and flipMode is left unchanged.
     */
    private void setROIFlipStatus() {
        boolean flipmode, mirrormode;
        RegionOfInterest.FlipMirrorEnum mode = null;
        try {
            if (CameraUtils.isSnhBnModel(mSelectedModel)) {
                AlarmFlagRecord af = mDataManager.s;
                if (af != null) {
                    // Flip maps to FLIP_HEIGHT and mirror to FLIP_WIDTH. Neither gives
                    // FLIP_NORMAL; both give FLIP_WIDTH_HEIGHT.
                    flipmode = af.isSlot80();
                    mirrormode = af.isSlot81();
                    LogManager.onLogStart();
                    if (!flipmode && !mirrormode) {
                        mode = RegionOfInterest.FlipMirrorEnum.FLIP_NORMAL;
                    } else if (!flipmode && mirrormode) {
                        mode = RegionOfInterest.FlipMirrorEnum.FLIP_WIDTH;
                    } else if (flipmode && !mirrormode) {
                        mode = RegionOfInterest.FlipMirrorEnum.FLIP_HEIGHT;
                    } else if (flipmode && mirrormode) {
                        mode = RegionOfInterest.FlipMirrorEnum.FLIP_WIDTH_HEIGHT;
                    }
                }
            } else {
                ArmingBlock ab = mDataManager.b;
                if (ab != null) {
                    int mirror = RegionOfInterest.FlipMirrorEnum.FLIP_NORMAL.ordinal(); // 0;
                    if (!CameraUtils.isSnhBnModel(mSelectedModel)) {
                        mirror = ab.getValue(ArmingBlock.chimeRange);
                    }
                    if (mirror == RegionOfInterest.FlipMirrorEnum.FLIP_NORMAL.ordinal()) {
                        mode = RegionOfInterest.FlipMirrorEnum.FLIP_NORMAL;
                    } else if (mirror == RegionOfInterest.FlipMirrorEnum.FLIP_WIDTH.ordinal()) {
                        mode = RegionOfInterest.FlipMirrorEnum.FLIP_WIDTH;
                    } else if (mirror == RegionOfInterest.FlipMirrorEnum.FLIP_HEIGHT.ordinal()) {
                        mode = RegionOfInterest.FlipMirrorEnum.FLIP_HEIGHT;
                    } else if (mirror == RegionOfInterest.FlipMirrorEnum.FLIP_WIDTH_HEIGHT.ordinal()) {
                        mode = RegionOfInterest.FlipMirrorEnum.FLIP_WIDTH_HEIGHT;
                    }
                }
            }
            if (mRegionOfInterest != null && mode != null) {
                mRegionOfInterest.flipMode = mode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * BN models only. Other models just get the 1 s timeout that hides the progress popup.
     */
    private void setFlip6xxx() {
        if (CameraUtils.isSnhBnModel(mSelectedModel)) {
            AlarmFlagRecord af = mDataManager.s;
                boolean isFlipmode = af.isSlot80();
                boolean isMirrormode = af.isSlot81();
                LogManager.onLogStart();
                FlipMode flip = null;
                if (!isFlipmode && !isMirrormode) {
                    flip = FlipMode.FLIP_NORMAL;
                } else if (!isFlipmode && isMirrormode) {
                    flip = FlipMode.FLIP_WIDTH;
                } else if (isFlipmode && !isMirrormode) {
                    flip = FlipMode.FLIP_HEIGHT;
                } else if (isFlipmode && isMirrormode) {
                    flip = FlipMode.FLIP_WIDTH_HEIGHT;
                }
                resetPoupFlipImage();
                ImageView iv = mFlipPopupMenuMap.get(flip);
                if (iv != null) {
                    iv.setSelected(true);
                }
        }
        startTimeOutCheck(1000,  new TimeoutListener() {
            public void onTimeOut() {
                showPopupProgress(false);
            }
        }, false);
    }

    /**
     * BN models store brightness at ten times the seekbar step, e.g. progress 7 is sent as 70.
     * Other models send the step unchanged.
     */
    private void changeBrightnessMode(int progress) {
        try {
            showPopupProgress(true);
            if (CameraUtils.isSnhBnModel(mSelectedModel)) {
                StatusBlock in = mDataManager.e;
                int op = in.findField(StatusBlock.brightnessRange, StatusBlock.brightnessReadRange);
                in.setField(op, (progress * 10));
                mXmppIPC.sendConfig(in, mJid);
            } else {
                ArmingBlock block = mDataManager.b;
                block.setValue(ArmingBlock.bypassRange, progress);
                mXmppIPC.sendConfig(block, mJid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setBrightness6xxx() {
        if (CameraUtils.isSnhBnModel(mSelectedModel)) {
            StatusBlock block = mDataManager.e;
            int brightnessValue = block.getBrightness();
            int irmode = block.getIrMode();
            boolean iswdrmode = block.isWdrMode2();
            boolean isonDate = block.isDateOn2();
            // Reverses the x10 scale, rounding up: 70 gives 7 and 65 also gives 7.
            brightnessValue = (int) Math.ceil(brightnessValue / 10f);
            mBrightnessSeekBar.setProgress(brightnessValue);
            mBrightnessSizeTextView.setText(String.valueOf(brightnessValue));
        }
        startTimeOutCheck(1000,  new TimeoutListener() {
            public void onTimeOut() {
                showPopupProgress(false);
            }
        }, false);
    }

    /**
     * While the progress popup shows, popup touches are disabled. If it is not cleared within 15
     * s, it hides itself and shows a "not connected" toast.
     */
    private void showPopupProgress(boolean show) {
        boolean willEnable = !show;
        try {
            setEnabledTouch(willEnable);
            if (show) {
                startTimeOutCheck(15000,  new TimeoutListener() {
                    public void onTimeOut() {
                        showPopupProgress(false);
                        try {
                            ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_SHORT);
                            ToastHelper.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, true);
            } else {
                stopTimeOut();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyed on mFlipPopupMenuMap, but also uses mPopupFlipLayout and mBrightnessSeekBar. All three
     * must be set up together.
     */
    private void setEnabledTouch(boolean enable) {
        if (mFlipPopupMenuMap != null) {
            mPopupFlipLayout.setEnabled(enable);
            for(FlipMode fm: FlipMode.values()) {
                ImageView iv = mFlipPopupMenuMap.get(fm);
                if (iv != null) {
                    iv.setEnabled(enable);
                }
            }
            mBrightnessSeekBar.setEnabled(enable);
        }
    }

    private void clickMusic() {
        try {
            showPopupMusic();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ordinals 0..3 are compared directly with the flip value read from the camera, so the
     * constant order must not change. resource holds each popup icon's view id.
     */
    enum FlipMode {
        FLIP_NORMAL(R.id.iv_flip1),
        FLIP_WIDTH(R.id.iv_flip2),
        FLIP_HEIGHT(R.id.iv_flip3),
        FLIP_WIDTH_HEIGHT(R.id.iv_flip4);
        private int resource;
        FlipMode(int resource) { this.resource = resource; }
    }

    /**
     * Each value equals its ordinal (0..14). Constants are used as keys of mBottomMenuMap.
     */
    public enum BottomOptionMenuEnum {
        PHONE_RECORD(0), RECORD(1), CLOUD(2), CAPTURE(3), IR_LED(4),
        TWO_WAY(5), HQ(6), MUSIC(7), BRIGHTNESS(8), FLIP(9),
        ROI(10), VOICE_PLAY(11), INFO(12), NEXT(13), PREV(14);
        private int resource;
        BottomOptionMenuEnum(int resource) { this.resource = resource; }
    }

}
