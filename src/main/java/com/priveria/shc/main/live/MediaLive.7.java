package com.priveria.shc.main.live;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.xmpp.XmppControlResponse;
import com.priveria.shc.xmpp.XmppControlService;
import com.jallatec.smartcam.R;
import java.util.HashMap;

import unnamed.CameraUtils;
import unnamed.ICommandListener;
import unnamed.IpcConfigRecord;
import unnamed.LiveRelayCallback;
import unnamed.LogManager;
import unnamed.MediaStreamController;
import unnamed.PacketBuilder;
import unnamed.ResponseCallback;
import unnamed.ResultCallback;
import unnamed.StreamBuffer;
import unnamed.StreamConfig;
import unnamed.TimedWorker;
import unnamed.TimeoutListener;
import unnamed.ToastHelper;
import unnamed.UserPrefs;

public class MediaLive extends BaseActivity implements View.OnClickListener, LiveRelayCallback, ICommandListener {

    /** Logs */
    private static final String TAG = MediaLive.class.getSimpleName();

    /** Thread */
    private PhoneRecordTimerThread mPhoneRecordTimerThread;

    private PopupWindow mPopupBrightness = null;
    private PopupWindow mPopupInfo = null;
    private PopupWindow mPopupFlip = null;
    private LinearLayout mTwoWayLayout = null;

    private PopupWindow mPopupMusic = null;

    private RendererView mRendererView = null;

    private StreamConfig mProfileInfo = null;
    private RegionOfInterest mRegionOfInterest = null;

    private StreamBuffer mStreamBufferItem = null;

    private MediaStreamController mPhoneRecordingFileManager = null;

    private IrLedTimer mIrLedTimer = null;

    private XmppControlService mXmppControlService = null;

    private String mPrivateKey = null;
    private String mJid = null;
    private String mCameraName = null;
    private boolean isStatusIr = false;
    private boolean isRunIr = false;

    private boolean isCaptureClick = false;

    private boolean isPhoneRecordStopable = false;

    private HashMap<BottomOptionMenuEnum, ImageView> mBottomMenuMap = null;

    final class PhoneRecordTimerThread extends TimedWorker {
        TickListener listener = null;

        public PhoneRecordTimerThread() {
            super(null);
        }

        @Override
        public final int doWork() throws InterruptedException {
            // The sleep comes before each tick, so the first tick arrives 500 ms after start. The
            // return value is 202 when cancelled and 203 when the timeout passes.
            do {
                Thread.sleep(500);
                if (listener != null) {
                    listener.onTick();
                }
                if (cancelled) {
                    return 202;
                }
            } while (!isTimedOut());

            return 203;
        }

        @Override
        public final Object onComplete(int reason) {
            return null;
        }

        @Override
        public final void onBegin() {
            // Nothing
        }

        @Override
        public final void onTimedOut() {
            // Nothing
        }

        @Override
        public final void onStopped() {
            // Nothing
        }
    }

    interface TickListener {
        void onTick();
    }

    final class IrLedTimer extends TimedWorker {
        public IrLedTimer(ResultCallback<String> callback) {
            super(callback);
        }

        @Override
        public final int doWork() {
            // Each pass sleeps 15 s. With the 120 s timeout set in changeIR, this gives at most
            // about eight passes. Cancellation, interruption and any other exception all end it
            // with 202; the timeout ends it with 203.
            do {
                try {
                    LogManager.onLogStart();
                    Thread.sleep(1000 * 15);

                    if (cancelled) {
                        return 202;
                    }
                } catch (InterruptedException e) {
                    return 202;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 202;
                }
            } while (!isTimedOut());

            return 203;
        }

        @Override
        public final Object onComplete(int reason) {
            return null;
        }

        @Override
        public final void onBegin() {
            // Nothing
        }

        @Override
        public final void onTimedOut() {
            // Nothing
        }

        @Override
        public final void onStopped() {
            // Nothing
        }
    }

    enum AccessMode {
        SET,
        GET,
        NONE
    }

    enum FlipMode {
        /**
         * Each mode keeps the view id of its flip option.
         */
        FLIP_NORMAL(R.id.iv_flip1),
        FLIP_WIDTH(R.id.iv_flip2),
        FLIP_HEIGHT(R.id.iv_flip3),
        FLIP_WIDTH_HEIGHT(R.id.iv_flip4),
        ;

        private int resource;

        private FlipMode(int resource) {
            this.resource = resource;
        }
    }

    /**
     * The numbers are stored in a field named resource and run from 0 to 14 in declaration order.
     */
    public enum BottomOptionMenuEnum {
        PHONE_RECORD(0),
        RECORD(1),
        CLOUD(2),
        CAPTURE(3),
        IR_LED(4),
        TWO_WAY(5),
        HQ(6),
        MUSIC(7),
        BRIGHTNESS(8),
        FLIP(9),
        ROI(10),
        VOICE_PLAY(11),
        INFO(12),
        NEXT(13),
        PREV(14);

        private int resource;

        private BottomOptionMenuEnum(int resource) {
            this.resource = resource;
        }
    }

    private void setConfiguration(Configuration config) {
        try {
            if (mRendererView != null) {
                int width = getWindowManager().getDefaultDisplay().getWidth();
                int height = getWindowManager().getDefaultDisplay().getHeight();

                new StringBuilder("setConfiguration() Tools.getStatusBarHeight(this) = ").append(CameraUtils.getStatusBarHeight(this));
                LogManager.onLogStart();
                new StringBuilder("setConfiguration() Tools.getNavigationBarHeight(this) = ").append(CameraUtils.getNavigationBarHeight(this));
                LogManager.onLogStart();
                int statusHeight = CameraUtils.getStatusBarHeight(this);
                int navHeight = CameraUtils.getNavigationBarHeight(this);

                int oHeight = height;
                // On API 11–13, when a status bar is present and there is no navigation bar, its
                // height is taken off the display height. For example, 800 − 48 gives a render
                // height of 752.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    if (statusHeight > 0 && navHeight == 0) {
                        oHeight = height - CameraUtils.getStatusBarHeight(this);
                    }
                }
                mRendererView.setDisplaySize(width, oHeight);
            }

            // The stream buffer runs only in portrait and is paused in landscape.
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mStreamBufferItem.running = true;
            } else {
                mStreamBufferItem.running = false;
            }

            // 양방향 팝업 관련
            {
                // Portrait puts the two-way controls at the bottom centre with 20 dp bottom
                // padding. Landscape puts them at the right centre with 55 dp top and 40 dp right
                // padding. Both keep a 50 dp bottom margin.
                if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mTwoWayLayout.getLayoutParams();
                    params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
                    params.bottomMargin = (int)CameraUtils.dpToPx(50, this);
                    mTwoWayLayout.setLayoutParams(params);
                    mTwoWayLayout.setPadding(0, 0, 0, (int)CameraUtils.dpToPx(20, this));
                    mTwoWayLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                } else {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mTwoWayLayout.getLayoutParams();
                    params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
                    params.bottomMargin = (int)CameraUtils.dpToPx(50, this);
                    mTwoWayLayout.setLayoutParams(params);
                    mTwoWayLayout.setPadding(0, (int)CameraUtils.dpToPx(55, this), (int)CameraUtils.dpToPx(40, this), 0);
                    mTwoWayLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
            }
            // Any popup that is showing is dismissed and shown again, so it is laid out for the
            // new orientation.
            try {
                if (mPopupInfo != null && mPopupInfo.isShowing()) {
                    mPopupInfo.dismiss();
                    showPopupInfo();
                }
                if (mPopupMusic != null && mPopupMusic.isShowing()) {
                    mPopupMusic.dismiss();
                    showPopupMusic();
                }
                if (mPopupFlip != null && mPopupFlip.isShowing()) {
                    mPopupFlip.dismiss();
                    showPopupFlip();
                }
                if (mPopupBrightness != null && mPopupBrightness.isShowing()) {
                    mPopupBrightness.dismiss();
                    showPopupBrightness();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setRoiMode(boolean start) {
        setRoiMode(start, true);
    }

    /**
     * Starting ROI hides the option menu, unless isOption is false, and locks landscape. Stopping
     * restores the user's orientation.
     */
    private void setRoiMode(boolean start, boolean isOption) {
        try {
            if (isOption) {
                showTotalOptionMenu(!start);
            }
            showPopupROI(start);

            if (!start) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendRoiData() {
        new StringBuilder("sendRoiData mRegionOfInterest = ").append(mRegionOfInterest);
        LogManager.onLogStart();
        if (mRegionOfInterest != null) {
            mRegionOfInterest.sendData(mJid, new RegionOfInterest.Callback() {
                @Override
                public void onResult(IpcConfigRecord record, int ret) {
                    new StringBuilder("sendRoiData OnResult = ").append(ret);
                    LogManager.onLogStart();
                    // The pending timeout is cancelled first so it cannot fire after a reply has
                    // arrived.
                    stopTimeOut();
                    switch (ret) {
                        // 1000 is success: the region is cleared and disabled, ROI mode is left,
                        // and the profile is re-applied if one is loaded. 1001 shows a
                        // not-connected toast. Other codes are ignored.
                        case 1000: {
                            mRegionOfInterest.reset();
                            mRegionOfInterest.enabled = false;
                            setRoiMode(false);
                            showTotalOptionMenu(false);
                            if (mProfileInfo != null) {
                                changeProfile(false);
                            }
                            break;
                        }
                        case 1001: {
                            ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, 1);
                            ToastHelper.show();
                            break;
                        }
                    }
                }
            });
        }
    }

    private void clickPhoneRecord() {
        if (mBottomMenuMap != null) {
            ImageView view = mBottomMenuMap.get(BottomOptionMenuEnum.PHONE_RECORD);
            if (view != null && view.isSelected()) {
                // A tap on a selected button stops recording only once stopping is unlocked.
                // Earlier taps do nothing.
                if (isPhoneRecordStopable) {
                    clearPhoneRecording();
                }
            } else {
                // 1024 * 1024 * 120 = 125 829 120 bytes (120 MiB) must be free before a phone
                // recording may start. Otherwise only a toast is shown.
                long requiredSpace = 1024 * 1024 * 120;
                boolean hasEnoughSpace = CameraUtils.hasEnoughSpace(requiredSpace);
                if (!hasEnoughSpace) {
                    String message = getString(R.string.lack_of_storage_record_fail);
                    ToastHelper.makeText(getApplicationContext(), message, 1);
                    ToastHelper.show();
                    return;
                }

                // 녹화시작 Toast메세지
                ToastHelper.makeText(getApplicationContext(), getString(R.string.phone_recording_start_message), 1);
                ToastHelper.show();
                view.setSelected(true);
                view.setEnabled(false);

                // The record button stays selected but disabled, and a second tap is ignored,
                // until this flag turns true after more than 5 s of recording.
                isPhoneRecordStopable = false;

                String userId = UserPrefs.getUserId(getApplicationContext());
                mPhoneRecordingFileManager.setPhoneRecording(true);

                // Set up the recorder library for this camera
                MediaStreamController manager = mPhoneRecordingFileManager;
                // The recorder is initialised first, and then it receives ownership, audio and
                // video details. The buffered video and audio are flushed only after that, so the
                // recording starts from fresh data.
                manager.recorder.initRecorder(manager.recordPath, 30.0, manager);
                String nickName = manager.cameraInfo.getNickName();
                String serial = manager.cameraInfo.getSerial();
                long width = manager.streamInfo.width;
                long height = manager.streamInfo.height;
                long videoSamplingRate = manager.streamInfo.videoSamplingRate;
                long audioSamplingRate = manager.streamInfo.audioSamplingRate;
                long frameRate = manager.streamInfo.frameRate;
                new StringBuilder("initLibData() name = ").append(nickName).append("   , serial = ").append(serial)
                        .append("   , width = ").append(width).append("   , height = ").append(height)
                        .append("   , videoSamplingRate = ").append(videoSamplingRate).append("   , audioSamplingRate = ").append(audioSamplingRate)
                        .append("   , frameRate = ").append(frameRate);
                LogManager.onLogStart();
                manager.recorder.setOwnershipInformation(userId, mCameraName, serial);
                manager.recorder.setAudioInformation(audioSamplingRate, 1L);
                manager.recorder.setVideoInformation(width, height, videoSamplingRate, frameRate);
                manager.flushBuffer(manager.videoBuffer);
                manager.flushBuffer(manager.audioBuffer);

                mPhoneRecordTimerThread = new PhoneRecordTimerThread();
                // Ticks arrive every 500 ms for up to 50 000 ms, so about 100 ticks, and then the
                // worker ends with 203.
                mPhoneRecordTimerThread.setTimeout(1000 * 50);
                mPhoneRecordTimerThread.listener = new TickListener() {
                    @Override
                    public void onTick() {
                        MediaStreamController recordingManager = mPhoneRecordingFileManager;
                        // getCurrentDuration() is scaled by 1000 to milliseconds, so 5.5 s of
                        // recording gives 5500. A null recorder counts as 0, so the stop button
                        // stays locked.
                        double duration = (recordingManager.recorder != null ? recordingManager.recorder.getCurrentDuration() : 0.0) * 1000.0;
                        new StringBuilder("currentDuration = ").append(duration);
                        LogManager.onLogStart();
                        // Stopping is allowed once more than 5 seconds have been recorded
                        if (duration > 5000) {
                            // Cancelling here ends the ticks at once, because doWork checks the
                            // cancelled flag right after onTick returns and then yields 202.
                            mPhoneRecordTimerThread.cancel();
                            isPhoneRecordStopable = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The button is re-enabled only while the two-way popup is
                                    // closed. Otherwise it would become pressable while two-way
                                    // audio is in use.
                                    if (!isShowingTwoWayPopup()) {
                                        view.setEnabled(true);
                                    }
                                }
                            });
                        }
                    }
                };
                mPhoneRecordTimerThread.start();
            }
        }
    }

    /**
     * 녹화 Method.
     */
    private void clickRecord() {
        if (mBottomMenuMap != null) {
            ImageView view = mBottomMenuMap.get(BottomOptionMenuEnum.RECORD);

            // A selected button means recording is active, so the tap requests a stop. Otherwise
            // the start command is sent, and if no reply arrives before the timeout, a toast is
            // shown and the option menu is re-enabled.
            if (view != null && view.isSelected()) {
                // 녹화 중지 API...
                requestRecordOnOff(false, true);
            } else {
                mXmppIPC.sendCommand(46, 0, mJid);
                startTimeOutCheck(new TimeoutListener() {
                    @Override
                    public void onTimeOut() {
                        try {
                            ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, 0);
                            ToastHelper.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        setTotalOptionMenuEnable(true);
                    }
                });
            }
        }
    }

    /**
     * 클라우드 Method.
     */
    private void clickCloud() {
        if (mBottomMenuMap != null) {
            mBottomMenuMap.get(BottomOptionMenuEnum.CLOUD);
            PacketBuilder.sendCommand1023(mJid);
            ToastHelper.makeText(getApplicationContext(), R.string.rec_cloud_text, 0);
            ToastHelper.show();
        }
    }

    /**
     * 캡쳐 Method.
     */
    private void setCapture() {
        try {
            // A false result from pauseDraw counts as a failed save, and no highlight or vibration
            // follows.
            if (!mRendererView.drawThread.pauseDraw()) { // 캡쳐
                ToastHelper.makeText(this, getString(R.string.Failed_To_Save), 0);
                ToastHelper.show();
            } else {
                isCaptureClick = true;

                if (mBottomMenuMap != null) {
                    ImageView view = mBottomMenuMap.get(BottomOptionMenuEnum.CAPTURE);
                    if (view != null) {
                        view.setSelected(true);
                    }
                }

                ToastHelper.makeText(this, getString(R.string.Picture_Saved), 0);
                ToastHelper.show();

                startVibrator();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // default 1sec.
            startTimeOutCheck(1000, new TimeoutListener() {
                @Override
                public void onTimeOut() {
                    isCaptureClick = false;
                    if (mBottomMenuMap != null) {
                        ImageView view = mBottomMenuMap.get(BottomOptionMenuEnum.CAPTURE);
                        if (view != null) {
                            view.setSelected(false);
                        }
                    }
                }
            }, false);
        }
    }

    /**
     * 적외선 켜기 및 끄기 Method.
     */
    private void setIrLed() {
        try {
            if (isShowingTwoWayPopup()) {
                return;
            }
            // Toggles are ignored while the IR timer runs and while the two-way popup is open.
            if (!isRunIr) {
                isStatusIr = !isStatusIr;
                changeIR();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeIR() {
        try {
            // Only the branch where the status is on and nothing is running sends a command. The
            // other two combinations only log.
            if (isStatusIr && !isRunIr) {
                System.out.println(" Ir Mode Start !!");
                LogManager.onLogStart();
                mXmppControlService.sendRequest(XmppControlService.buildCommand(XmppControlService.CommandKey.NIGHT_VISION, XmppControlService.CommandValue.ON), mJid, mPrivateKey, new ResponseCallback() {
                    @Override
                    public void onResponse(XmppControlResponse response) {
                        switch (response.errorNumber) {
                            case XmppControlErrorPermissionDenied: {
                                showChangePasswordDialog();
                                break;
                            }
                            case XmppControlErrorNone: {
                                // Nothing
                                break;
                            }
                            default: {
                                // Nothing
                                break;
                            }
                        }
                    }
                });
                // isRunIr is set as soon as the request is sent, without waiting for the response.
                // This blocks further toggles in setIrLed until the 120 s timer finishes.
                isRunIr = true;
                changeIrImageStatus(isRunIr);

                mIrLedTimer = new IrLedTimer(new ResultCallback<String>() {
                    @Override
                    public void onFinished(int reason) {
                        switch (reason) {
                            // Case 200 logs and then falls through. Every finishing reason clears
                            // both IR flags and the button highlight, so night vision always
                            // returns to off in the UI when the timer ends.
                            case 200:
                                LogManager.onLogStart();
                            case 202:
                            case 203: {
                                isRunIr = false;
                                isStatusIr = false;
                                changeIrImageStatus(isRunIr);
                                break;
                            }
                        }
                    }
                });
                mIrLedTimer.setTimeout(1000 * 120);
                mIrLedTimer.start();
            } else if (isStatusIr && isRunIr) {
                LogManager.onLogStart();
            } else if (!isStatusIr && !isRunIr) {
                LogManager.onLogStart();
            }

            // This runs after every branch, so the IR button always mirrors isRunIr and not
            // isStatusIr.
            changeIrImageStatus(isRunIr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clickTwoWay() {
        try {
            LogManager.onLogStart();
            // If the popup is showing, the tap closes it: the menu is re-enabled, the highlight is
            // cleared and mic event notifications are turned back on. Otherwise the menu is
            // disabled and notifications are turned off. The popup opens only when that request
            // succeeds.
            boolean isShowingTwoWayPopup = isShowingTwoWayPopup();
            setTotalOptionMenuEnable(isShowingTwoWayPopup);
            setTwowayButtonHighlight(!isShowingTwoWayPopup);
            showProgressDialog();
            if (isShowingTwoWayPopup) {
                showPopupTwoWay(false);
                requestEventNotiOn(true, true);
            } else {
                requestEventNotiOff(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whatever the highlight, the two-way button is always left enabled.
     */
    private void setTwowayButtonHighlight(boolean highlight) {
        if (mBottomMenuMap != null) {
            ImageView view = mBottomMenuMap.get(BottomOptionMenuEnum.TWO_WAY);
            if (view != null) {
                view.setSelected(highlight);
                view.setEnabled(true);
            }
        }
    }

    /**
     * 리소스 변경하는 Method.
     * @param enabled 적외선 상태..
     */
    private void changeIrImageStatus(boolean enabled) {
        try {
            if (mBottomMenuMap != null) {
                ImageView view = mBottomMenuMap.get(BottomOptionMenuEnum.IR_LED);
                if (view != null) {
                    view.setSelected(enabled);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches send ON. With on false it is sent without a callback, so no dialog is closed
     * and no toast is shown.
     */
    private void requestEventNotiOn(boolean on, final boolean showDialogs) {
        if (on) {
            mXmppControlService.setMicEventNotification(XmppControlService.CommandValue.ON, mJid, mPrivateKey, new ResponseCallback() {
                @Override
                public void onResponse(XmppControlResponse response) {
                    if (showDialogs) {
                        closeProgressDialog();
                    }
                    switch (response.errorNumber) {
                        case XmppControlErrorNone:
                            // Nothing
                            break;
                        case XmppControlErrorPermissionDenied:
                            showChangePasswordDialog();
                            break;
                        case XmppControlErrorResourceBusy:
                            ToastHelper.makeText(getApplicationContext(), getString(R.string.Not_Response_TwoWay), 1);
                            ToastHelper.show();
                            break;
                        default:
                            // Unknown errors show a toast only when dialogs were requested. Busy
                            // and permission errors are always reported.
                            if (showDialogs) {
                                ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, 0);
                                ToastHelper.show();
                            }
                            break;
                    }
                }
            });
        } else {
            mXmppControlService.setMicEventNotification(XmppControlService.CommandValue.ON, mJid, mPrivateKey, null);
        }
    }

    private void requestEventNotiOff(final boolean isTwoWay) {
        String privateKey = mPrivateKey;
        // With a blank private key, nothing is sent and no callback runs.
        if (!CameraUtils.isBlank(privateKey)) {
            mXmppControlService.setMicEventNotification(XmppControlService.CommandValue.OFF, mJid, privateKey, new ResponseCallback() {
                @Override
                public void onResponse(XmppControlResponse response) {
                    new StringBuilder("onReceiveResponse : ").append(response.toString());
                    LogManager.onLogStart();
                    // Any error first undoes the UI changes made for the tap, and then the switch
                    // below reports the specific error.
                    if (response.errorNumber != XmppControlResponse.XmppControlErrorNumber.XmppControlErrorNone) {
                        if (isTwoWay) {
                            setTwowayButtonHighlight(false);
                            setTotalOptionMenuEnable(true);
                            playMic(false);
                        } else {
                            setVoicePlayButtonHighlight(false);
                        }
                    }
                    switch (response.errorNumber) {
                        case XmppControlErrorNone: {
                            if (isTwoWay) {
                                showPopupTwoWay(true);
                            } else {
                                showVoicePopup(true);
                            }
                            break;
                        }
                        case XmppControlErrorResourceBusy:
                            ToastHelper.makeText(getApplicationContext(), getString(R.string.Not_Response_TwoWay), 1);
                            ToastHelper.show();
                            break;
                        case XmppControlErrorPermissionDenied:
                            showChangePasswordDialog();
                            break;
                        // After a timeout, notifications are turned back on without waiting for a
                        // reply.
                        case XmppControlErrorTimeout:
                            requestEventNotiOn(false, false);
                            ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), 1);
                            ToastHelper.show();
                            break;
                        default:
                            ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), 1);
                            ToastHelper.show();
                            break;
                    }
                    // The progress dialog is closed after every response, whatever the result.
                    closeProgressDialog();
                }
            });
        }
    }

    private void playMic(boolean on) {
        LogManager.onLogStop();
        try {
            if (on) {
                LogManager.onLogStop();
                sendVoice(on);
            } else {
                LogManager.onLogStop();
                sendVoice(on);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 진동주는 Method.
     */
    private void startVibrator() {
        Vibrator vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 1000 ms as feedback after a successful capture.
        vib.vibrate(1000);
    }
}
