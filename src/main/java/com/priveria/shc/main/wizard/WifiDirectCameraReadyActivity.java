/*
 * Waits for a camera set up over Wi-Fi direct to come online, then reads its user record and picks
 * the next step. A UI timer shows the elapsed time and opens the fail screen after 180 s. When the
 * login state becomes open, a CHECK_USER request with the serial is posted to the server, and it
 * is retried until the reply is OK. Then the camera is asked over chat for its user record every 5
 * s. The first record that arrives through the push dispatcher stops every timer and leads to a
 * completion dialog, a registered-camera dialog or a RemoveCameraTask. The shared fields
 * mUserData, isUITimeoutRunning and mDelayTimeoutThread gate these steps.
 */
package com.priveria.shc.main.wizard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;

import com.talnenix.jallatec.rsi.dto.UserDTO;
import com.ixbelix.smartcam.CallManager;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.main.tab.MainTab;
import com.jallatec.smartcam.InstVeriCamApplication;
import com.jallatec.smartcam.R;

import unnamed.CameraUtils;
import unnamed.DeviceNameRecord;
import unnamed.HttpRequest;
import unnamed.HttpResponseHandler;
import unnamed.LogManager;
import unnamed.RemoveCameraTask;
import unnamed.RequestParams;
import unnamed.ResponseDispatcher;
import unnamed.ResultCallback;
import unnamed.TimedWorker;
import unnamed.UserSession;

public class WifiDirectCameraReadyActivity extends BaseActivity {

    private static final String TAG = "WifiDirectCameraReadyActivity";
    /**
     * A CHECK_USER reply matching this, after trimming and ignoring case, starts the user-record
     * polling; any other reply is retried after 1000 ms.
     */
    private static final String ADD_CAMERA_RESPONSE_OK = "OK";

    /**
     * setIntentData reads the serial, model name and software version under these keys, and
     * EXTRAS_CONN_TYPE is set to "wifi" in the extras built for registration.
     */
    public static final String EXTRAS_SERIAL = "intent_serial";
    public static final String EXTRAS_CONNECT_ID = "intent_connect_id";
    public static final String EXTRAS_MODEL_NAME = "intent_model_name";
    public static final String EXTRAS_SW_VERSION = "intent_sw_version";
    public static final String EXTRAS_CONN_TYPE = "intent_conn_type";

    /**
     * With a 5000 ms interval and 3 retries, the poll timer's timeout is 15 000 ms, so it gets
     * about three polls before its timeout hook restarts the login.
     */
    private static final int CMD_USER_RETRY_COUNT = 3;
    private static final int CMD_USER_INTERVAL_TIME = 5000;
    /**
     * Ten times this gives the 10 000 ms wait between the login opening and the first serial
     * check.
     */
    private static final int NOK_HTTP_DELAY = 1000;
    private TextView mTimerTextView = null;
    private String mSerial = null;
    private String mModelName = null;
    private String mSwVersion = null;
    private int mWizardType;
    /**
     * Stays null until the camera's first user record arrives. Once it is set, later records are
     * ignored and the poll timer stops asking.
     */
    private DeviceNameRecord mUserData = null;
    private TimerThread mTimeOutThread = null;
    /**
     * Whole seconds since mFirstSystemTime; it is compared against 180 on each tick.
     */
    private int mProgressTime = 0;
    private static final int TIME_OUT_CAMERA_LED_CHECK = 180 * 1000;
    private TimerThread mCmdUserTimer = null;
    /**
     * Set only when the poll timer times out while logged in. The next STATE_CLOSED clears it and
     * reconnects.
     */
    private boolean isRetryLogin = false;
    /**
     * True while the screen is waiting; HTTP replies that arrive after it is cleared are dropped
     * and not retried.
     */
    private boolean isUITimeoutRunning = false;
    /**
     * Default tick interval of a TimerThread, which the UI timer keeps, so the counter refreshes
     * every 100 ms.
     */
    private static final int CHECK_CONNECT_ROOP_TIME = 100;
    private long mFirstSystemTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InstVeriCamApplication.setCurrentContext(this);
        setIntentData();
        initUi();
        // The timer starts last because its ticks write to mTimerTextView, which initUi assigns.
        startUITimer();
    }
    
    /**
     * Starts the screen's time limit and elapsed-time display. The next serial check is not
     * started here but by the login state becoming open.
     */
    private void startUITimer(){
        isRetryLogin = false;
        mTimeOutThread = new TimerThread(new TimeoutListener() {
            
            @Override
            public void onTimeout() {
                LogManager.flushLog();
                isUITimeoutRunning = false;
                moveToFailActivity("");
            }

            @Override
            public void onTick() {
                // Elapsed time comes from the wall clock, not from counting ticks, so late ticks
                // don't slow the display; for example, 75 400 ms since the start gives 75 s.
                long offset = System.currentTimeMillis() - mFirstSystemTime;
                mProgressTime = (int) (offset / 1000);
                final String count = getTime(mProgressTime);
                // onTick runs on the timer's worker thread, so the text view is updated through
                // the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        mTimerTextView.setText(count);
                    }
                });
                
                // 180 000 / 1000 = 180, so the first tick at 180 s or more opens the fail screen,
                // and moveToFailActivity then cancels this timer.
                if (mProgressTime >= TIME_OUT_CAMERA_LED_CHECK / 1000) {
                    isUITimeoutRunning = false;
                    LogManager.flushLog();
                    LogManager.flushLog();
                    LogManager.flushLog();
                    LogManager.flushLog();
                    LogManager.flushLog();
                    moveToFailActivity("");
                }
            }
        });
        // 200 s is a fallback above the 180 s tick check. When TimerThread times out, onTimedOut
        // forwards to onTimeout, which also opens the fail screen.
        mTimeOutThread.setTimeout(200000); 
        mTimeOutThread.start();
        isUITimeoutRunning = true;
        mFirstSystemTime = System.currentTimeMillis();
    }

    @Override
    public void onViewLoginState(CallManager.LoginState loginState, CallManager.LogoutReason reason) {
        super.onViewLoginState(loginState, reason);
        LogManager.onLogStart();
        switch (loginState) {
        case STATE_CLOSED:
            // On close, the pending delayed action and the poll timer stop. Nulling mCmdUserTimer
            // lets a later OK reply start a fresh poll.
            stopDelayTimeOut();
            
            if (mCmdUserTimer != null) {
                mCmdUserTimer.cancel();
                mCmdUserTimer = null;
            }
            
            if (isRetryLogin) {
                isRetryLogin = false;
                mLoginManager.connect(getApplicationContext(), true);
            }
            break;

        case STATE_OPEN:
            // Waits 10 s without a progress dialog, then sends the first CHECK_USER request. This
            // replaces any delayed action still pending.
            startDelayTimeOutCheck(NOK_HTTP_DELAY * 10, new unnamed.TimeoutListener() {
                public void onTimeOut() {
                    requestCheckCamearaSerial(mSerial);
                }
            }, false);
            break;

        default:

            break;
        }

    }

    /**
     * Formats seconds as "MM : SS": 7 gives "00 : 07", 42 gives "00 : 42", and 125 gives 2 min 5
     * s, "02 : 05". Minutes get one leading zero, which fits the three minutes this screen runs.
     */
    private String getTime(int progress) {
        String mSecond = null;
        String mMin = null;
        String timeText = null;
        if (progress < 10) {
            mSecond = "0" + progress;
            mMin = "00";
            timeText = mMin + " : " + mSecond;
        } else if (progress < 60) {
            mMin = "00";
            timeText = mMin + " : " + progress;
        } else {
            int min = progress / 60;
            int sec = progress % 60;
            mMin = "0" + min;
            mSecond = sec < 10 ? "0" + sec : String.valueOf(sec);
            timeText = mMin + " : " + mSecond;
        }

        return timeText;
    }

    public void onResume() {
        super.onResume();
        // The push dispatcher is registered again on every resume, so camera responses reach
        // userListener after the screen returns to the front.
        initCallback();
    }

    public void onPause() {
        super.onPause();
        setShowProgressDialog(true);
    }

    public void onDestroy() {
        // The flag is cleared first so HTTP replies that arrive during teardown are dropped; then
        // the delayed action and both timers stop.
        isUITimeoutRunning = false;
        stopDelayTimeOut(false);
        cancelTimers();
        super.onDestroy();
    }

    /**
     * Cancels the screen's overall timeout and the command timer that asks the camera again for
     * its user record.
     */
    private void cancelTimers() {
        if (mTimeOutThread != null) {
            mTimeOutThread.cancel();
            mTimeOutThread = null;
        }
        if (mCmdUserTimer != null) {
            mCmdUserTimer.cancel();
            mCmdUserTimer = null;
        }
    }

    @Override
    public void showDefaultDialog(String title, DialogInterface.OnClickListener negativeListener,
            DialogInterface.OnClickListener positiveListener) {
        // Builds a yes/no dialog with its message centred. Any exception, including from the
        // lookup of the message view, is printed and the dialog step is skipped.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(title);
            builder.setNegativeButton(getString(R.string.no), negativeListener);
            builder.setPositiveButton(getString(R.string.yes), positiveListener);
            AlertDialog alertDialog = builder.create();

            alertDialog.show();
            // The dialog's message view exists only after show(), so the lookup must follow it.
            TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setIntentData() {
        // The serial is lowercased to match the CHECK_USER request. A missing serial makes
        // toLowerCase throw, and the catch then leaves the model name, wizard type and version
        // unread.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                mSerial = extras.getString(EXTRAS_SERIAL).toLowerCase();
                mModelName = extras.getString(EXTRAS_MODEL_NAME);
                mWizardType = extras.getInt("wizardType");
                mSwVersion = extras.getString(EXTRAS_SW_VERSION);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTopTitleBack() {
    }


    @SuppressWarnings("deprecation")
    private void initUi() {
        setContentView(R.layout.wifi_direct_camera_ready);
        mTimerTextView = (TextView) findViewById(R.id.timeTextView);
        Typeface font = Typeface.createFromAsset(getAssets(), "univic.ttf.mp3");
        mTimerTextView.setTypeface(font);
        loadTittleBar(false, false);
        setTittleText(R.string.cam_guide_wifi_cam_1);

        // The wizard type is read again here with a default of 0; type 10006 swaps in the network
        // reconfiguration title.
        Bundle extras = getIntent().getExtras();
        int wizardType = 0;
        if (extras != null) {
            wizardType = extras.getInt("wizardType", 0);
        }

        if (wizardType == 10006) {
            setTittleText(R.string.cam_network_reconfig);
        }
    }

    @Override
    public void initCallback() {
        mLiveCertificateMgr.reset();
        ResponseDispatcher dispatcher = new ResponseDispatcher();
        dispatcher.deviceNameListener = userListener;
        mReceiveChatManager.setPushCallback(this, dispatcher);
        
    }

    /**
     * Opcode 1 carries the camera's user record. Only the first non-null record is taken; a null
     * record, or one arriving after mUserData is set, is logged and ignored.
     */
    private ResponseDispatcher.DeviceNameListener userListener = new ResponseDispatcher.DeviceNameListener() {

        @Override
        public void onResponse(int opCode, String tag, DeviceNameRecord data) {
            LogManager.onLogStart();
            switch (opCode) {
            case 1:
                if (data != null && mUserData == null) {
                    // Stops the delayed action, the UI timeout and the poll timer, so no further
                    // requests or fail screen follow once the record is here.
                    stopDelayTimeOut();
                    cancelTimers();
                    
                    LogManager.onLogStart();
                    
                    mUserData = data;

                    // Outside the network reconfiguration wizard, an already registered camera ends here
                    if (mWizardType != 10006 && mRosterManager != null
                            && mRosterManager.hasBuddy(tag)) {
                        showEmptyDialog(getResources().getString(R.string.Registered_Camera));
                        return;
                    }

                    if (mWizardType == 10006) {
                        // In the reconfiguration wizard the flow ends here; choosing yes returns
                        // to MainTab.
                        showDefaultDialog(getString(R.string.set_wifi_completed), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                moveTo(MainTab.class, null);
                            }
                        });
                        return;
                    } else {
                        showAddCameraRegistration();
                    }
                } else {
                    LogManager.flushLog();
                    return;
                }
                break;
            default:
                break;
            }
        }

    };

    /**
     * Packs the record's bytes and the camera details into extras and gives them to a
     * RemoveCameraTask built from the user session's installation. Both branches set
     * initializeCamera to false; only newCamera differs.
     */
    private void showAddCameraRegistration() {
        LogManager.onLogStart();
        stopDelayTimeOut();
        try {
            Bundle extras = new Bundle();

            extras.putByteArray("userDataIntentKey", mUserData.data);
            extras.putString("serial", mSerial);
            extras.putString("modelName", mModelName);
            extras.putInt("whereActivity", 1000);
            extras.putInt("wizardType", mWizardType);
            extras.putString(EXTRAS_SW_VERSION, mSwVersion);
            extras.putString(EXTRAS_CONN_TYPE, "wifi");

            // The blank test on the value read from DeviceNameRecord.slot17 decides the newCamera
            // flag.
            String userName = mUserData.readString(DeviceNameRecord.slot17);

            // A camera without a user name is treated as a new camera
            if (CameraUtils.isBlank(userName)) {
                extras.putBoolean("initializeCamera", false);
                extras.putBoolean("newCamera", true);
            } else {
                extras.putBoolean("initializeCamera", false);
                extras.putBoolean("newCamera", false);
            }

            InstVeriCamApplication mApp = (InstVeriCamApplication) getApplicationContext();
            UserSession mUserSession = mApp.getUserSession();
            UserDTO dto = new UserDTO();

            RemoveCameraTask removeCamera = new RemoveCameraTask(mUserSession.getInstallation(), 
                    dto, mUserSession, WifiDirectCameraReadyActivity.this, mSerial, extras);
            
            removeCamera.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts "CHECK_USER;<serial>" to the server, with the serial trimmed and lowercased, so " AB12
     * " is sent as "CHECK_USER;ab12". Each reply either starts polling or schedules this method
     * again, which makes a loop that ends on OK, on the UI timeout or on an exception.
     */
    private void requestCheckCamearaSerial(final String serial) {
        LogManager.onLogStart();

        String data = String.format("CHECK_USER;%s", serial.trim().toLowerCase());
        HttpRequest request = new HttpRequest();
        RequestParams params = new RequestParams();
        params.add("data", data);
        String url = "https://www-eu01.camserver.example/web/scripts/ajax/ajax_regist.jsp";
        LogManager.onLogStart();
        request.send(url, params, new HttpResponseHandler() {
            @Override
            public void handleMessage(Message msg) {
                LogManager.onLogStart();
                // After the UI timeout has ended, the reply is dropped and nothing is rescheduled,
                // which ends the loop.
                if (!isUITimeoutRunning) {
                    LogManager.flushLog();
                    return;
                }
                
                try{
                switch (msg.what) {
                // what 0 carries the server's text reply; what 1 carries a failure text.
                case 0:
                    String result = String.valueOf(msg.obj).trim();
                    LogManager.onLogStop();
                    if (ADD_CAMERA_RESPONSE_OK.equalsIgnoreCase(result)) {
                        startIPCCmdUserThread();
                    }else{
                        startDelayTimeOutCheck(1000, new unnamed.TimeoutListener() {
                            public void onTimeOut() {
                                requestCheckCamearaSerial(mSerial);
                            }
                        }, false);
                    }
                    break;
                case 1:
                    // A time-out is retried at once, other failures after a delay
                    if(msg != null && msg.obj != null && ((String)msg.obj).contains("time out")){
                        LogManager.flushLog();
                        requestCheckCamearaSerial(mSerial);
                    }else{
                        startDelayTimeOutCheck(1000, new unnamed.TimeoutListener() {
                            public void onTimeOut() {
                                requestCheckCamearaSerial(mSerial);
                            }
                        }, false);
                    }
                    break;
                }
                }catch(Exception e){
                    e.printStackTrace();
                    stopDelayTimeOut();
                }
            }
        });
    }

    /**
     * The null guard keeps a second OK from starting a second poll. One request goes out at once,
     * and more follow every 5 s while no record has arrived. On the 15 s timeout while logged in,
     * the login is stopped with isRetryLogin set; STATE_CLOSED then reconnects, and STATE_OPEN
     * restarts the serial check.
     */
    private void startIPCCmdUserThread() {
        LogManager.onLogStart();
        
        if (mCmdUserTimer == null) {
            requestCmdUser();
            
            mCmdUserTimer = new TimerThread(new TimeoutListener() {

                @Override
                public void onTimeout() {
                    LogManager.flushLog();
                    
                    // Nothing is retried if the record has already arrived or there is no login
                    // manager.
                    if (mLoginManager == null || mUserData != null) {
                        LogManager.flushLog();
                        return;
                    }

                    if (mLoginManager.isLoggedIn()) {
                        isRetryLogin = true;
                        mRetryCount = 1;
                        mLoginManager.stop();
                    }
                }

                @Override
                public void onTick() {
                    if (mUserData == null) {
                        requestCmdUser();
                    }
                }

            });

            mCmdUserTimer.intervalTime = CMD_USER_INTERVAL_TIME;
            mCmdUserTimer.setTimeout(CMD_USER_INTERVAL_TIME * CMD_USER_RETRY_COUNT);
            mCmdUserTimer.start();
            LogManager.onLogStart();
        }
    }

    /**
     * Shows one-button dialogs; OK returns to MainTab. The cancel listener is empty, so dismissing
     * the dialog another way leaves the user on this screen.
     */
    private void showEmptyDialog(String messeage) {
        AlertDialog.Builder emptyDialog = new AlertDialog.Builder(this);
        emptyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {

            }
        });
        emptyDialog.setMessage(messeage)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        moveTo(MainTab.class, null);
                    }
                });
        AlertDialog alertDialog = emptyDialog.create();

        alertDialog.show();
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
    }

    /**
     * Passes the message and wizard type to the fail screen, then stops the delayed action and
     * both timers so none of them fires after leaving.
     */
    public void moveToFailActivity(String errorMsg) {
        Bundle extras = new Bundle();
        extras.putString("errorMsg", errorMsg);
        extras.putInt("wizardType", mWizardType);
        moveTo(WifiDirectCameraRegistrationFailActivity.class, extras);
        stopDelayTimeOut();
        cancelTimers();
    }

    @Override
    public void onBackPressed() {
    }

    private void requestCmdUser() {
        LogManager.onLogStart();
        String connId = mRosterManager.findFullJid(mSerial);
        String xmppId = mXmppIPC.requestGetPacket(25, 1, connId);
        String url = "ipc://" + xmppId;

        try {
            mLoginManager.sendChat(connId, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both callbacks run on the TimerThread's worker thread, not the UI thread.
     */
    public static interface TimeoutListener {

        public void onTimeout();

        public void onTick();

    }

    /** Calls onTick every intervalTime ms until cancelled or timed out. */
    final class TimerThread extends TimedWorker {

        private TimeoutListener listener = null;

        /**
         * The poll timer changes this to 5000 before start(); the UI timer keeps 100.
         */
        int intervalTime = CHECK_CONNECT_ROOP_TIME;

        public TimerThread(TimeoutListener timeoutListener) {
            super(null);
            listener = timeoutListener;
        }

        @Override
        protected void onTimedOut() {
            if (listener != null) {
                listener.onTimeout();
            }
        }

        @Override
        protected void onBegin() {

        }

        @Override
        protected int doWork() {
            try {
                // Sleeps before each check, so the first tick comes one interval after start. The
                // loop returns 202 when cancelled or interrupted and 203 once timed out.
                do {
                    Thread.sleep(intervalTime);
                    if (cancelled)
                        return 202;

                    if (isTimedOut())
                        return 203;

                    if (listener != null)
                        listener.onTick();
                } while (true);
            } catch (InterruptedException e) {
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 202;
        }

        @Override
        protected void onStopped() {

        }

        @Override
        protected Object onComplete(int runResult) {
            return null;
        }
    }

    /**
     * A one-shot delay. It may show a progress dialog when it begins, then sleeps in 1 s steps
     * until timed out or cancelled, and finally calls mOnTimeOutListener from onStopped.
     */
    final class DelayTimeoutThread extends TimedWorker {

        private boolean showProgress = true;

        /**
         * Decides whether the progress dialog is closed when the thread stops or times out;
         * stopDelayTimeOut sets it just before cancelling.
         */
        boolean hideProgress = true;

        public DelayTimeoutThread(ResultCallback<String> callback, boolean isShowProgress) {
            super(callback);
            showProgress = isShowProgress;
        }

        @Override
        protected void onTimedOut() {
            if (hideProgress) {
                LogManager.onLogStart();
                closeProgressDialog();
            }
        }

        @Override
        protected void onBegin() {
            LogManager.onLogStart();
            if (showProgress) {
                LogManager.onLogStart();
                showProgressDialog();
            }
        }

        @Override
        protected Object onComplete(int runResult) {
            return null;
        }

        @Override
        protected int doWork() throws InterruptedException {
            // The delay has 1 s granularity: a 1000 ms timeout ends after about one sleep, and 10
            // 000 ms after about ten.
            do {
                LogManager.onLogStop();
                Thread.sleep(1000);

                if (cancelled)
                    return 202;

            } while (!isTimedOut());

            return 203;
        }

        @Override
        protected void onStopped() {
            LogManager.onLogStart();
            if (hideProgress)
                closeProgressDialog();
            // The listener is read when the thread stops, so it is the one set by the latest
            // startDelayTimeOutCheck.
            mOnTimeOutListener.onTimeOut();
        }

    }

    /**
     * Only one delayed action is tracked at a time; starting another replaces it.
     */
    private DelayTimeoutThread mDelayTimeoutThread = null;

    /**
     * Cancels without the thread closing the dialog, then closes it directly.
     */
    public void stopDelayTimeOut() {
        stopDelayTimeOut(false);
        closeProgressDialog();
    }

    public void stopDelayTimeOut(boolean isHideProgress) {
        LogManager.onLogStart();
        if (mDelayTimeoutThread != null) {
            // Set before cancel so the thread's stop hooks see the chosen value.
            mDelayTimeoutThread.hideProgress = isHideProgress;
            mDelayTimeoutThread.cancel();
            mDelayTimeoutThread = null;
        }
    }

    /**
     * By default the progress dialog is closed when the delay finishes.
     */
    private void startDelayTimeOutCheck(int timeOut, unnamed.TimeoutListener l, boolean isShowProgress) {
        startDelayTimeOutCheck(timeOut, l, isShowProgress, true);
    }

    private void startDelayTimeOutCheck(int timeOut, unnamed.TimeoutListener l, boolean isShowProgress,
            boolean isHideProgressAfterFinished) {
        LogManager.onLogStart();
        // The shared listener is set before the old thread is stopped; only a live, uncancelled
        // thread is stopped, and a finished one is simply replaced.
        mOnTimeOutListener = l;
        if (mDelayTimeoutThread != null) {
            if (mDelayTimeoutThread.isAlive() && !mDelayTimeoutThread.cancelled) {
                LogManager.onLogStart();
                stopDelayTimeOut(false);
            }
        }
        // The result callback is empty; the delayed action runs through mOnTimeOutListener
        // instead.
        mDelayTimeoutThread = new DelayTimeoutThread(new ResultCallback<String>() {
            @Override
            public void onFinished(int result) {
            }
        }, isShowProgress);

        mDelayTimeoutThread.hideProgress = isHideProgressAfterFinished;

        mDelayTimeoutThread.setTimeout(timeOut);
        mDelayTimeoutThread.start();
    }
}
