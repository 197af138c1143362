/*
 * Holds up to three rectangular regions of interest for a camera view: it draws them on a canvas,
 * hit-tests touches against them and exchanges them with the camera as an IpcConfigRecord.
 * getDataRequestSdk asks the camera for the record, eventListener stores a command-1 reply in
 * channel, setPosition converts its corner values to screen coordinates, and sendData converts
 * them back, writes them into channel and sends it. Each request arms a timeout that reports 1001
 * with a null record, while a reply reports 1000. One shared instance comes from InstanceHolder,
 * and reset restores the arrays, the draw order and the paints.
 */
package com.priveria.shc.main.live;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.priveria.shc.common.BaseActivity;

import unnamed.CameraUtils;
import unnamed.IpcConfigRecord;
import unnamed.LogManager;
import unnamed.PacketBuilder;
import unnamed.ResponseDispatcher;
import unnamed.TimeoutListener;
import unnamed.XmppControl;

public class RegionOfInterest {
    /**
     * Mirroring applied by flipRect: WIDTH mirrors about mScreenWidth, HEIGHT about mScreenHeight,
     * WIDTH_HEIGHT does both.
     */
    public enum FlipMirrorEnum {
        FLIP_NORMAL,
        FLIP_WIDTH,
        FLIP_HEIGHT,
        FLIP_WIDTH_HEIGHT
    }

    /**
     * Class initialization creates INSTANCE once, on the first getInstance call, even if several
     * threads call it at the same time.
     */
    static final class InstanceHolder {
        static final RegionOfInterest INSTANCE = new RegionOfInterest();
    }

    /**
     * Both handled commands report 1000 to the current callback; only command 1 also keeps the
     * record in channel, which sendData and setEnable then modify. Other ids are ignored.
     */
    ResponseDispatcher.IpcConfigListener eventListener = new ResponseDispatcher.IpcConfigListener() {
        @Override
        public final void onResponse(int commandId, IpcConfigRecord result) {
            switch (commandId) {
                case 0: {
                    if (callback != null) {
                        callback.onResult(result, 1000);
                    }
                    break;
                }
                case 1: {
                    channel = result;
                    if (callback != null) {
                        callback.onResult(result, 1000);
                    }
                    break;
                }
            }
        }
    };

    static final String TAG = RegionOfInterest.class.getSimpleName();

    /**
     * Null until a command-1 reply arrives; while null, setEnable changes nothing and sendData
     * sends nothing.
     */
    private IpcConfigRecord channel = null;
    /**
     * Indexed by region index, not by draw position; reset rebuilds both arrays from borderColors
     * and fillColors.
     */
    private Paint[] borderPaints = null;
    private Paint[] fillPaints = null;

    Callback callback = null;

    FlipMirrorEnum flipMode = FlipMirrorEnum.FLIP_NORMAL;

    private int[] borderColors = {0xFFFF0000, 0xFF00BEFF, 0xFFFFBA00};
    /**
     * Same colors as the borders, with an alpha of 0x40 so the camera image stays visible under
     * the fill.
     */
    private int[] fillColors = {0x40FF0000, 0x4000BEFF, 0x40FFBA00};

    /**
     * Screen coordinates of each region by region index; a slot whose four values are all zero
     * counts as empty.
     */
    float[] mLeft = new float[3];
    float[] mTop = new float[3];
    float[] mRight = new float[3];
    float[] mBottom = new float[3];

    float touchX = -1;
    float touchY = -1;

    /**
     * Number of active regions: setPosition counts nonzero slots, and sendData enables slot i only
     * when i is below this count.
     */
    int mROICount = 0;
    /**
     * Image size sets the scale in convertRate (1920 / 640 = 3 by default); screen size is the
     * mirror axis in flipRect.
     */
    int mImageWidth = 640;
    int mImageHeight = 360;
    int mScreenWidth = 1920;
    int mScreenHeight = 1080;
    /**
     * Position in order of the last touched region; swapOrder leaves it at mROICount - 1.
     */
    int mTargetPoint = -1;
    float mRateX = 1.0f;
    float mRateY = 1.0f;
    /**
     * Set by checkTouchArea: start 0 means left and 1 right, end 2 means top and 3 bottom, so a
     * left-top grab gives 0 and 2.
     */
    int mStartCorner = -1;
    int mEndCorner = -1;
    /**
     * order[k] is the region index drawn k-th; later positions are drawn on top and win in
     * checkTouchArea.
     */
    int[] order;

    public boolean enabled = false;

    boolean mIsChangeArea = false;
    boolean mIsReset = false;

    /**
     * Any exception, such as a context that is not a BaseActivity, is only printed, so no timeout
     * is armed and 1001 is never reported.
     */
    static void startTimeout(TimeoutListener listener) {
        BaseActivity activity = null;

        try {
            activity = (BaseActivity) XmppControl.getInstance().context;
            activity.startTimeOutCheck(listener);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface Callback {
        void onResult(IpcConfigRecord channel, int result);
    }

    public static RegionOfInterest getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Only changes the stored record; nothing reaches the camera until sendData sends channel.
     */
    public final void setEnable(boolean enable) {
        if (channel != null) {
            channel.setMotionEnable(enable);
        }
    }

    /**
     * Clearing callback means late replies or timeouts from earlier requests reach no listener.
     * enabled, flipMode, the sizes and the rates keep their values.
     */
    public final void reset() {
        callback = null;
        mStartCorner = -1;
        mEndCorner = -1;
        order = new int[]{0, 1, 2};
        mLeft = new float[3];
        mTop = new float[3];
        mRight = new float[3];
        mBottom = new float[3];
        mROICount = 0;
        borderPaints = new Paint[3];
        fillPaints = new Paint[3];

        for (int i = 0; i < 3; i++) {
            borderPaints[i] = new Paint();
            borderPaints[i].setAntiAlias(true);
            borderPaints[i].setColor(borderColors[i]);
            borderPaints[i].setStyle(Paint.Style.STROKE);
            borderPaints[i].setStrokeWidth(4.0f);

            fillPaints[i] = new Paint();
            fillPaints[i].setAntiAlias(true);
            fillPaints[i].setColor(fillColors[i]);
            fillPaints[i].setStyle(Paint.Style.FILL_AND_STROKE);
            fillPaints[i].setStrokeWidth(2.0f);
        }

        mIsReset = false;
        mTargetPoint = -1;
    }

    /**
     * Walks order positions 0 to mROICount (at most 2) and skips all-zero slots; with mROICount 1,
     * region 0 is drawn and empty region 1 is skipped.
     */
    public final void draw(Canvas canvas) {
        if (!enabled) {
            return;
        }

        for (int i = 0; i <= mROICount; i++) {
            if (i < 3) {
                Rect area = new Rect();
                int j = order[i];

                if (!(mLeft[j] > 0 ||
                        mTop[j] > 0 ||
                        mRight[j] > 0 ||
                        mBottom[j] > 0)) {
                    continue;
                }

                area.left = (int) mLeft[j];
                area.top = (int) mTop[j];
                area.right = (int) mRight[j];
                area.bottom = (int) mBottom[j];
                canvas.drawRect(area, fillPaints[j]);
                canvas.drawRect(area, borderPaints[j]);
                // Each region gets a filled circle of radius 10 dp on all four corners, in its
                // border color.
                float radius = CameraUtils.dpToPx(10, XmppControl.getInstance().context);

                Paint corner = new Paint();
                corner.setAntiAlias(true);
                corner.setColor(borderColors[j]);
                corner.setStyle(Paint.Style.FILL_AND_STROKE);
                corner.setStrokeWidth(10.0f);

                canvas.drawCircle(area.left, area.top, radius, corner);
                canvas.drawCircle(area.right, area.top, radius, corner);
                canvas.drawCircle(area.left, area.bottom, radius, corner);
                canvas.drawCircle(area.right, area.bottom, radius, corner);
            }
        }
    }

    /**
     * Writes all three slots by region index: an active slot gets mode 4 and its converted
     * rectangle, an inactive one mode 0 and a zero rectangle.
     */
    public final void sendData(String jid, Callback listener) {
        callback = listener;

        LogManager.onLogStart();

        if (channel != null) {
            channel.setObjectMode(mROICount > 0);

            for (int i = 0; i < 3; i++) {
                boolean isRectEnabled = mROICount > i;
                int mode = isRectEnabled ? 4 : 0;

                channel.writeInt(IpcConfigRecord.itemDescriptors[i], mode);

                Rect drawRect = isRectEnabled ?
                        new Rect(
                                (int) mLeft[i],
                                (int) mTop[i],
                                (int) mRight[i],
                                (int) mBottom[i]
                        ) : new Rect(0, 0, 0, 0);

                if (isRectEnabled) {
                    // The rectangle is mirrored back first and then scaled to camera coordinates;
                    // with defaults, screen left 100 becomes 300. Right and bottom are capped at
                    // 1919 and 1079.
                    drawRect = flipRect(drawRect);
                    drawRect.left = convertRate(drawRect.left, mRateX, true);
                    drawRect.top = convertRate(drawRect.top, mRateY, true);
                    drawRect.right = Math.min(convertRate(drawRect.right, mRateX, true), 1919);
                    drawRect.bottom = Math.min(convertRate(drawRect.bottom, mRateY, true), 1079);
                }

                LogManager.onLogStop();
                LogManager.onLogStop();

                // Each area is stored as four corner points: left-top, right-top, right-bottom, left-bottom
                channel.writeInt(IpcConfigRecord.itemSlotTable[i][0], drawRect.left);
                channel.writeInt(IpcConfigRecord.itemAltTable[i][0], drawRect.top);
                channel.writeInt(IpcConfigRecord.itemSlotTable[i][1], drawRect.right);
                channel.writeInt(IpcConfigRecord.itemAltTable[i][1], drawRect.top);
                channel.writeInt(IpcConfigRecord.itemSlotTable[i][2], drawRect.right);
                channel.writeInt(IpcConfigRecord.itemAltTable[i][2], drawRect.bottom);
                channel.writeInt(IpcConfigRecord.itemSlotTable[i][3], drawRect.left);
                channel.writeInt(IpcConfigRecord.itemAltTable[i][3], drawRect.bottom);
            }

            // Armed before sending so that a reply that never arrives still yields 1001 with a
            // null record.
            RegionOfInterest.startTimeout(new TimeoutListener() {
                @Override
                public final void onTimeOut() {
                    if (callback != null) {
                        callback.onResult(null, 1001);
                    }
                }
            });

            PacketBuilder pb = PacketBuilder.getInstance();
            pb.setCommand(89, 4);
            pb.packSendPacket(channel.data, true, jid);
        }
        else {
            // Without a record nothing is sent, and the stored listener is neither called now nor
            // by a timeout.
            LogManager.flushLog();
        }
    }

    /**
     * Reads corners 0 and 2 of each slot as left-top and right-bottom. Nonzero slots are scaled to
     * screen, mirrored and stored, and mROICount is incremented rather than reset; all-zero slots
     * leave their arrays untouched.
     */
    public final void setPosition(IpcConfigRecord channel) {
        if (!enabled || channel == null) {
            LogManager.flushLog();
            return;
        }

        for (int i = 0; i < 3; i++) {
            int left = channel.readInt(IpcConfigRecord.itemSlotTable[i][0]);
            int right = channel.readInt(IpcConfigRecord.itemSlotTable[i][2]);
            int top = channel.readInt(IpcConfigRecord.itemAltTable[i][0]);
            int bottom = channel.readInt(IpcConfigRecord.itemAltTable[i][2]);

            Rect rect = new Rect(left, top, right, bottom);

            if (rect.left != 0 || rect.top != 0 || rect.right != 0 || rect.bottom != 0) {
                // Reverse of sendData: with the default scale of 3 and rate 1, camera value 300
                // becomes 100.
                rect.left = convertRate(rect.left, mRateX, false);
                rect.top = convertRate(rect.top, mRateY, false);
                rect.right = convertRate(rect.right, mRateX, false);
                rect.bottom = convertRate(rect.bottom, mRateY, false);
                rect = flipRect(rect);
                mLeft[i] = rect.left;
                mRight[i] = rect.right;
                mTop[i] = rect.top;
                mBottom[i] = rect.bottom;
                mROICount++;
            }

            LogManager.onLogStop();
            LogManager.onLogStop();
            LogManager.onLogStop();
        }
    }

    /**
     * Asks the camera for its ROI record (IPC 89). The reply reaches eventListener, which reports
     * 1000; without a reply before the timeout, 1001 is reported with a null record.
     */
    public final void getDataRequestSdk(String jid, Callback listener) {
        callback = listener;
        RegionOfInterest.startTimeout(new TimeoutListener() {
            @Override
            public final void onTimeOut() {
                if (callback != null) {
                    callback.onResult(null, 1001);
                }
            }
        });
        PacketBuilder.getInstance().requestGetPacket(89, 0, jid);
    }

    /**
     * Mirrors the given rectangle in place and returns it. Both edges are saved first because each
     * new edge uses the other old one: with width 1920, left 100 and right 500 become 1420 and
     * 1820.
     */
    private Rect flipRect(Rect rect) {
        if (flipMode.equals(FlipMirrorEnum.FLIP_NORMAL)) {
            return rect;
        }

        if (flipMode.equals(FlipMirrorEnum.FLIP_WIDTH) ||
                flipMode.equals(FlipMirrorEnum.FLIP_WIDTH_HEIGHT)) {
            float left = rect.left;
            float right = rect.right;
            rect.left = (int) (mScreenWidth - right);
            rect.right = (int) (mScreenWidth - left);
        }

        if (flipMode.equals(FlipMirrorEnum.FLIP_HEIGHT) ||
                flipMode.equals(FlipMirrorEnum.FLIP_WIDTH_HEIGHT)) {
            float top = rect.top;
            float bottom = rect.bottom;
            rect.top = (int) (mScreenHeight - bottom);
            rect.bottom = (int) (mScreenHeight - top);
        }

        return rect;
    }

    /**
     * Corners within 20 dp win over the interior, in the priority left-top, right-top,
     * left-bottom, right-bottom; a corner sets mIsChangeArea. Slots are checked in draw order, so
     * the topmost match wins, and swapOrder then moves it to the last drawn position.
     */
    final boolean checkTouchArea(MotionEvent event) {
        boolean isROITouchArea = false;

        mIsChangeArea = false;
        mTargetPoint = -1;

        float x = event.getX();
        float y = event.getY();

        int mROIAreaBorder = (int) CameraUtils.dpToPx(20, XmppControl.getInstance().context);

        for (int i = 0; i <= mROICount; i++) {
            if (i == 3) {
                break;
            }

            int index = order[i];
            boolean isEmpty = mLeft[index] == 0
                    && mRight[index] == 0
                    && mTop[index] == 0
                    && mBottom[index] == 0;

            boolean isLeftTop = false;
            boolean isRightTop = false;
            boolean isLeftBottom = false;
            boolean isRightBottom = false;
            boolean isInnerBox = false;

            // The distance is cast to int before comparing, so 20.9 px counts as within a 20 px
            // border.
            if (mROIAreaBorder >= (int) Math.abs(mLeft[index] - x) &&
                    mROIAreaBorder >= (int) Math.abs(mTop[index] - y)) {
                isLeftTop = true;
            }

            if (mROIAreaBorder >= (int) Math.abs(mRight[index] - x) &&
                    mROIAreaBorder >= (int) Math.abs(mTop[index] - y)) {
                isRightTop = true;
            }

            if (mROIAreaBorder >= (int) Math.abs(mLeft[index] - x) &&
                    mROIAreaBorder >= (int) Math.abs(mBottom[index] - y)) {
                isLeftBottom = true;
            }

            if (mROIAreaBorder >= (int) Math.abs(mRight[index] - x) &&
                    mROIAreaBorder >= (int) Math.abs(mBottom[index] - y)) {
                isRightBottom = true;
            }

            if (x - mLeft[index] > 0 &&
                    mRight[index] - x > 0 &&
                    y - mTop[index] > 0 &&
                    mBottom[index] - y > 0) {
                isInnerBox = true;
            }

            LogManager.onLogStop();
            LogManager.onLogStop();
            LogManager.onLogStop();

            if (!isEmpty) {
                if (isLeftTop || isRightTop || isLeftBottom || isRightBottom) {
                    if (isLeftTop) {
                        mStartCorner = 0;
                        mEndCorner = 2;
                    } else if (isRightTop) {
                        mStartCorner = 1;
                        mEndCorner = 2;
                    } else if (isLeftBottom) {
                        mStartCorner = 0;
                        mEndCorner = 3;
                    } else if (isRightBottom) {
                        mStartCorner = 1;
                        mEndCorner = 3;
                    }

                    mIsChangeArea = true;
                    mTargetPoint = i;
                    isROITouchArea = true;

                    LogManager.onLogStop();
                } else if (isInnerBox) {
                    mIsChangeArea = false;
                    mTargetPoint = i;
                    isROITouchArea = true;

                    LogManager.onLogStop();
                }
            }
        }

        if (isROITouchArea) {
            swapOrder(mTargetPoint);
        }

        return isROITouchArea;
    }

    /**
     * Moves order[index] to position mROICount - 1 and shifts later entries down; positions at or
     * beyond mROICount are reset to their own index. With mROICount 3, order {0, 1, 2} and index
     * 0, the result is {1, 2, 0}.
     */
    private void swapOrder(int index) {
        int swapIndex;
        int[] tempOrder;

        if (index == (mROICount - 1)) {
            mTargetPoint = mROICount - 1;
            return;
        } else {
            tempOrder = new int[mROICount];
            swapIndex = mROICount - 1;
        }

        tempOrder[swapIndex] = order[index];

        for (int i = swapIndex; i >= 0; i--) {
            if (i > index) {
                tempOrder[i - 1] = order[i];
            } else if (i < index) {
                tempOrder[i] = order[i];
            }

            LogManager.onLogStart();
        }

        for (int j = 0; j < 3; j++) {
            if (j >= mROICount) {
                order[j] = j;
            } else {
                order[j] = tempOrder[j];
            }

            LogManager.onLogStart();
        }

        mTargetPoint = mROICount - 1;
    }

    /**
     * size comes from integer division, so 1920 / 1280 gives 1, not 1.5. Sending multiplies by
     * rate and size (screen to camera), receiving divides, and both truncate to int.
     */
    final int convertRate(float point, float rate, boolean isSend) {
        int profile = 1920;
        float size = profile / mImageWidth;

        if (size != 1080 / mImageHeight) {
            LogManager.flushLog();
        }

        if (!isSend) {
            return (int) (point / size / rate);
        } else {
            return (int) (point * rate * size);
        }
    }

    /**
     * reset runs here so order and the paints exist before the first draw or touch.
     */
    public RegionOfInterest() {
        reset();
    }
}
