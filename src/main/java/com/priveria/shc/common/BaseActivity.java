/*
 * Shared base for the app's screens. On resume, a screen becomes the XmppControl context, starts a
 * server login when none is open or in progress, and arms a 30-second timeout while one is
 * running. initDefaultCallBack installs login and presence listeners; outside the pre-login
 * screens, these retry a dropped login once and then send the user back to RootActivity. A single
 * TimeOutThread at a time drives the shared progress dialog and calls the newest TimeoutListener.
 * Camera, firmware and Drive flows run through the shared CameraConnector and ResponseDispatcher,
 * and moveTo opens each next screen.
 */
package com.priveria.shc.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvanix.jallatec.TopTitleBar;
import com.ixbelix.smartcam.CallManager;
import com.priveria.shc.constant.SHCConstant;
import com.priveria.shc.main.addcamera.AddCameraRegistration;
import com.priveria.shc.main.event.EventList;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.login.Login;
import com.priveria.shc.main.playback.PlayBackCalendarActivity;
import com.priveria.shc.main.setup.CameraSetup;
import com.priveria.shc.main.tab.MainTab;
import com.jallatec.smartcam.R;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.CameraConnector;
import unnamed.DeviceNameRecord;
import unnamed.CameraUtils;
import unnamed.CallbackRegistry;
import unnamed.CertificateRequest;
import unnamed.CommandDispatcher;
import unnamed.ConfigStringRecord;
import unnamed.ConnectionCallback;
import unnamed.DataManager;
import unnamed.EventNotifier;
import unnamed.FirmwareEntry;
import unnamed.FirmwareManager;
import unnamed.IntRange;
import unnamed.KeyBlock;
import unnamed.LifecycleListener;
import unnamed.LogManager;
import unnamed.LoginManager;
import unnamed.PacketBuilder;
import unnamed.RecordBlock;
import unnamed.ResponseDispatcher;
import unnamed.ResultCallback;
import unnamed.RosterManager;
import unnamed.TimedWorker;
import unnamed.TimeoutListener;
import unnamed.ToastHelper;
import unnamed.UserPrefs;
import unnamed.XmppControl;

/**
 * Subclasses receive login and presence changes through onViewLoginState and OnViewPresenceStatus,
 * which are empty here. The class implements the title bar listener so that loadTittleBar can
 * register the screen for back and settings taps.
 */
public class BaseActivity extends FragmentActivity  implements TopTitleBar.OnTopTitleListener {
    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Values carried under EXTRAS_WIZARD_TYPE. onCreate and onNewIntent read this extra with
     * getInt, so a missing extra logs as 0. The numbers are not in declaration order, because
     * AUTO_ADD_CAMERA is 10002 and AUTO is 10003.
     */
    public static final int TYPE_WIZARD_NONE = 10000;
    public static final int TYPE_WIZARD_REGISTER_ONLY = 10001;
    public static final int TYPE_WIZARD_AUTO = 10003;
	public static final int TYPE_WIZARD_AUTO_ADD_CAMERA = 10002;
    public static final int TYPE_EVENT_POPUP = 10004;
    public static final int TYPE_WIZARD_ADD_CAMERA_USED = 10005;
    public static final int TYPE_CAMERA_LIST_OFF_CAMERA_CLICK = 10006;
    public static final int TYPE_DEMO_CLICK = 10007;
    public static final String EXTRAS_SELECTED_AP_SSID = "extras_ssid";
    public static final String EXTRAS_WIZARD_TYPE = "wizardType";
    public static final String EXTRAS_FIRMWARE_VERSION = "extrasFirmwareVersion";
    public static final String EXTRAS_LOGIN_USER_ID = "extrasLoginUserId";
    public static final String EXTRAS_LOGIN_USER_PW = "extrasLoginUserPw";
    public static final String EXTRAS_ERROR_MSG = "errorMsg";
    public static final String EXTRAS_CHECK_CMD_USER = "checkCmdUser";
    public static final String EXTRAS_FROM_POPUP = "fromPopup";
    public static final String EXTRAS_PRIVATE_KEY = "privateKey";
    public static final String EXTRAS_JID = "JID";
    public static final String EXTRAS_SYSTEM_DATA = "systemData";
    public static final String EXTRAS_SERIAL = "serial";
    public static final String EXTRAS_MODEL_NAME = "modelName";
	public static final String EXTRAS_VIDEO_INFO = "videoNfo";
    public static final int MAX_WRONG_PRIVATE_KEY_COUNT = 2;
    public static final String SET_FILTER_PRIVATE_IME_OPTION = "defaultInputmode=spanish;";
	
    private final static String TAG_TIME_OUT = "TIME_OUT";
    /**
     * Worked example with these two values: mRetryCount starts at 0. The first dropped login
     * raises it to 1, which is below 2, so the app reconnects under a 30000 ms timeout. A second
     * drop raises it to 2, and the app gives up and exits to RootActivity.
     */
    private final static int XMPP_SERVER_RETRY_TIME_OUT = 30 * 1000;
    private final static int XMPP_SERVER_RETRY_MAX_COUNT = 2;
    public LoginManager mLoginManager = LoginManager.getInstance();

    public CallManager mCallManager = CallManager.getSingleton();
    public RosterManager mRosterManager = RosterManager.getInstance();

    protected XmppControl mXmppControl = null;
    public PacketBuilder mXmppIPC = PacketBuilder.getInstance();
    /**
     * Shared by every TimeOutThread, because onTimedOut reads this field rather than a listener
     * held by the thread. Each startTimeOutCheck overwrites it, so whichever check times out calls
     * the listener that was set last.
     */
    public TimeoutListener mOnTimeOutListener;
    private Dialog mPrivateKeyDialog = null;
    private ProgressDialog mProgressDialog;

    private AlertDialog mFirmwarePopup = null;
    private AlertDialog mGoogleDrivePopup = null;

    public EventNotifier mPopupManager = EventNotifier.getInstance();
    public CallbackRegistry mReceiveChatManager = CallbackRegistry.getInstance();
    public CameraConnector mLiveCertificateMgr;
    /**
     * At most one thread is referenced at a time. startTimeOutCheck cancels the old thread before
     * it makes a new one, and stopTimeOut sets this field to null so that isRunningTimeCheck turns
     * false at once.
     */
    private TimeOutThread mTimeoutThread = null;
    /**
     * Counts consecutive non-ERROR_NONE closes of the login. It goes back to 0 on STATE_OPEN and
     * after the retry budget is spent.
     */
    public int mRetryCount = 0;
    /**
     * Raised by clearPrivateKeyDialogField for each rejected key. It is reset only when
     * closePrivateKeyDialog dismisses a dialog that is still showing.
     */
    private int mInputWrongPrivateKeyCount = 0;
    /**
     * Camera jid from the last requestGetYoutubeData call. onReceiveCmdYoutubeListener reads it to
     * address its reply and the follow-up firmware update.
     */
    private String mYoutubeJid = null;
    /**
     * Set to true by the firmware popup before it requests settings. The settings listener acts
     * only while this is true, and it clears the flag once it hands off to requestFirmwareUpdate.
     */
    protected boolean mbYoutubeDisable = false;

    protected TopTitleBar mTopTitleBar;
    /**
     * Both versions are written by selectFirmwareUpgrade and read when a button is tapped or a
     * settings response arrives, so the latest call's values are the ones used.
     */
    private String mCurrentFirmwareVersion = null;
    private String mNewFirmwareVersion = null;
    private AlertDialog mDefualtDialog = null;
    /**
     * Gates only the no-argument showProgressDialog, which TimeOutThread.onBegin calls. The
     * variant that takes a cancel listener ignores this flag.
     */
    private boolean isShowProgressDialog = true;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    LogManager.onLogStart("onCreate 1 ==> " + getClass().getSimpleName());
        super.onCreate(savedInstanceState);
        // A missing native media library shows a dialog whose OK button ends the process. onCreate
        // still continues with the steps below.
        try {
            RootActivity.setMediaStreamLibrary();
        } catch (UnsatisfiedLinkError e) {
            showNotSupportAlertDialog();
        }
        // A progress dialog is built once per activity with the Connecting message. Every timeout
        // check shows and hides this same dialog.
        createProgressDialog(R.string.Connecting);
        initLiveCertificate();
        initDefaultCallBack();
        // Only logs. getInt returns 0 when the extras carry no wizard type.
        if(getIntent() != null && getIntent().getExtras() != null) {
            LogManager.onLogStart("onCreate wizard type  ==> " + getIntent().getExtras().getInt(EXTRAS_WIZARD_TYPE) + "    ," + getClass().getSimpleName());
        }
        else
            LogManager.onLogStart();
    }
    
    /**
     * Reached when moveTo's SINGLE_TOP flag brings an existing instance back to the top. Apart
     * from logging, nothing here handles the intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if(getIntent() != null && getIntent().getExtras() != null)
            LogManager.onLogStart("onNewIntent wizard type  ==> " + getIntent().getExtras().getInt(EXTRAS_WIZARD_TYPE) + "    ," + getClass().getSimpleName());
        else
            LogManager.onLogStart();
    }

    /**
     * The screen in front becomes XmppControl's context, which packet building, callback clean-up
     * and the event popups read.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mXmppControl = XmppControl.getInstance();
        mXmppControl.setContext(this);
        // Cleared again in onPause, so ready is true only while some screen is in front.
        mXmppControl.ready = true;
        // Passing false keeps mReceiveChatManager set. onDestroy passes true, which also drops the
        // reference.
        clearCallback(false);
        // connect runs first. If it starts a login, checkLoginStatus then finds isLoggingIn true
        // and arms its 30-second timeout.
        connectXmppServer();
        checkLoginStatus();
    }

    /**
     * Back in front after another screen: the login-status and roster listeners are this screen's
     * again. Not in onResume, which would replace the listeners a screen sets in its onCreate.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        initDefaultCallBack();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Goes back to true in the next screen's onResume.
        XmppControl.getInstance().ready = false;
    }

    /**
     * Callbacks are dropped only while this screen is the one in front, so a screen already
     * resumed in its place keeps its own.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (XmppControl.getInstance().context == this)
            clearCallback(true);
        // The content view tree is torn down after super.onDestroy. Any exception from that walk
        // is only printed, so destruction still finishes.
        try {
            unbindDrawables(findViewById(android.R.id.content));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Depth-first walk. It detaches every background drawable's callback, visits all children of a
     * ViewGroup, and only then removes them. For a plain View, only its own background is touched.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
    
    /**
     * The short overloads fill in the defaults: 15000 ms, show the progress dialog, and hide it at
     * the end. For example, startTimeOutCheck(listener) becomes startTimeOutCheck(15000, listener,
     * true, true).
     */
    public void startTimeOutCheck(TimeoutListener listener) {
        startTimeOutCheck(15 * 1000, listener, true);
    }

    public void startTimeOutCheck(TimeoutListener listener, boolean isShowProgressDialog) {
        startTimeOutCheck(15 * 1000, listener, isShowProgressDialog);
    }

    public void startTimeOutCheck(int timeOut, TimeoutListener listener) {
        startTimeOutCheck(timeOut, listener, true);
    }

    public void startTimeOutCheck(int timeOut, final TimeoutListener listener, boolean isShowProgressDialog) {
        startTimeOutCheck(timeOut, listener, isShowProgressDialog, true);
    }

    public void startTimeOutCheck(int timeOut, final TimeoutListener listener, boolean isShowProgressDialog, boolean isHideProgressDialog) {
        LogManager.onLogStart("startTimeOutCheck class name = " + getClass().getSimpleName() + ", timeOut = " + timeOut + ", isShowProgress = " + isShowProgressDialog);
        // The listener is stored before the old thread is cancelled. The field is shared, so the
        // old thread can no longer call its own listener.
        mOnTimeOutListener = listener;

        if (isRunningTimeCheck()) {
            LogManager.onLogStart();
            // Cancels with hide set to false, so the old thread's onStopped leaves the progress
            // dialog up for the check that replaces it.
            stopTimeOut(false);
        }
        // The ResultCallback does nothing. Timeouts and cancels reach the activity only through
        // the thread's onTimedOut and onStopped overrides.
        mTimeoutThread = new TimeOutThread(new ResultCallback<String>() {
            @Override
            public void onFinished(int flag) {

            }
        }, isShowProgressDialog);
        // Must be set before start. stopTimeOut can overwrite it later, just before cancel.
        mTimeoutThread.isHideProgress = isHideProgressDialog;
        // The duration is set before the thread starts. resetTimeOutCheck calls startTimer again
        // on a live thread to restart the countdown.
        mTimeoutThread.startTimer(timeOut);
        mTimeoutThread.start();
    }

    public void resetTimeOutCheck() {
        resetTimeOutCheck(15 * 1000);
    }

    /**
     * Restarts the countdown only on a thread that is still alive. With no thread, or one that has
     * ended, this does nothing and starts no new check.
     */
    private void resetTimeOutCheck(int remainTime) {
        if(mTimeoutThread != null && mTimeoutThread.isAlive()) {
            mTimeoutThread.startTimer(remainTime);
        }
    }

    /**
     * Parses the thread's getElapsedTime string. It returns 0 when there is no thread or when the
     * string is "ERROR". Any other non-numeric text would make parseInt throw
     * NumberFormatException.
     */
    public int getTimeoutThreadRemainTime() {
        String remainTime = "0";
        if(mTimeoutThread != null)
            remainTime = mTimeoutThread.getElapsedTime();

        if(remainTime.equals("ERROR"))
            return 0;
        else
            return Integer.parseInt(remainTime);
    }

    public boolean isRunningTimeCheck() {
        // A cancelled thread can stay alive for up to a second while it finishes its sleep. The
        // cancelled test keeps such a thread from counting as running.
        if(mTimeoutThread == null || !mTimeoutThread.isAlive() || mTimeoutThread.cancelled)
            return false;

        else
            return true;
    }

    public void stopTimeOut() {
        LogManager.onLogStart("stopTimeOut class name = " + getClass().getSimpleName());
        // Cancels with hide set to false and then closes the progress dialog directly, so the
        // dialog goes away now rather than when the thread sees the cancel.
        stopTimeOut(false);
        closeProgressDialog();
    }

    public void stopTimeOut(boolean isHideProgressDialog) {
        LogManager.onLogStart("stopTimeOut class name = " + getClass().getSimpleName() + ", isHideProgress = " + isHideProgressDialog);
        if(mTimeoutThread != null) {
            // The flag is written before cancel so that the thread's onStopped sees the caller's
            // choice.
            mTimeoutThread.isHideProgress = isHideProgressDialog;
            mTimeoutThread.cancel();
            mTimeoutThread = null;
        }
    }

    /**
     * Replaces both the roster listener and the login listener. onCreate and onRestart call this,
     * so each screen that comes back to the front takes over these shared listeners.
     */
    public void initDefaultCallBack() {
        mReceiveChatManager = CallbackRegistry.getInstance();
        mRosterManager.listener = new RosterManager.PresenceObserver() {

            @Override
            public void OnPresenceStatus(String jid, String resources, String nickName, String subscriptionState, boolean bAvailable, int newPriority, boolean reconnect) {
                try {
                    LogManager.onLogStart("OnPresenceStatus jid = " + jid + ", resources = " + resources + ", nickName = " + nickName
                            + ", subscriptionState : " + subscriptionState + ", available = " + bAvailable + ", priority = " + newPriority + ", status = " + reconnect);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Every presence change reaches the subclass hook after it is logged. Subscription
                // requests are ignored, and buddy add and remove are only logged.
                OnViewPresenceStatus(jid, resources, nickName, subscriptionState, bAvailable, newPriority, reconnect);
            }

            @Override
            public void OnRecvSubscriptionRequest(String jid){

            }

            @Override
            public void OnRemoveBuddyState(String jid, String subscriptionState) {
                LogManager.onLogStart("OnRemoveBuddyState jid = " + jid + ", subscription = " + subscriptionState);
            }

            @Override
            public void OnAddBuddyState(String jid, String subscriptionState) {
                LogManager.onLogStart("OnAddBuddyState jid = " + jid + ", subscription = " + subscriptionState);
            }
        };


        // Screens listed in SHCConstant.preLoginActivities get a listener that only forwards to
        // onViewLoginState, with no retry or timeout. Login itself gets none, so it keeps whatever
        // listener is already set. Both cases return here, so the full listener below is set only
        // for the other screens.
        for(Class c : SHCConstant.preLoginActivities) {
            if(getClass().equals(c) ) {
                if(!getClass().equals(Login.class)) {
                    if (mLoginManager != null)
                        mLoginManager.setOnLoginStatusListener(new LoginManager.SHCLoginStatusListener() {
                            @Override
                            public void OnLoginStatus(CallManager.LoginState state, CallManager.LogoutReason reason) {
                                onViewLoginState(state, reason);
                            }
                        });
                }
                 return;
            }
        }
        mLoginManager.setOnLoginStatusListener(new LoginManager.SHCLoginStatusListener() {
            @Override
            public void OnLoginStatus(CallManager.LoginState state, CallManager.LogoutReason reason) {
                LogManager.onLogStart("LOGIN  LoginState ==> " + state.toString());
                // A close with ERROR_NONE falls through to the else branch. That branch handles
                // neither OPENING nor OPEN, so only onViewLoginState runs.
                if (state.equals(CallManager.LoginState.STATE_CLOSED) && !reason.equals(CallManager.LogoutReason.ERROR_NONE)) {//logged out

                    if (reason.equals(CallManager.LogoutReason.ERROR_UNATHORIZED)) {//Password incorrect
                        // The timeout is stopped first so that it cannot fire behind the
                        // non-cancelable dialog. OK then exits through RootActivity with the EXIT
                        // flag.
                        stopTimeOut();
                        showDefaultDialog(getString(R.string.Incorrect_Id_Password), false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("flag", RootActivity.EXIT);
                                moveTo(RootActivity.class, bundle);
                            }
                        });
                    } else {// retry the connection, then show an error
                        mRetryCount++;
                        if (mRetryCount < XMPP_SERVER_RETRY_MAX_COUNT)
                        {
                            // The 30-second check is armed before connect. If that attempt never
                            // opens, the timeout stops the login manager, shows a toast and exits
                            // through RootActivity.
                            startTimeOutCheck(XMPP_SERVER_RETRY_TIME_OUT, new TimeoutListener() {
                                @Override
                                public void onTimeOut() {
                                    mLoginManager.stop();
                                    ToastHelper.makeText(getApplicationContext(), getString(R.string.Connect_Fail_Server), Toast.LENGTH_LONG);
                                    ToastHelper.show();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("flag", RootActivity.EXIT);
                                    moveTo(RootActivity.class, bundle);
                                }
                            });
                            mLoginManager.connect(getApplicationContext(), false);
                        } else {
                            stopTimeOut();
                            ToastHelper.makeText(getApplicationContext(), getString(R.string.Connect_Fail_Server), Toast.LENGTH_LONG);
                            ToastHelper.show();
                            Bundle bundle = new Bundle();
                            bundle.putInt("flag", RootActivity.EXIT);
                            moveTo(RootActivity.class, bundle);

                            // Reset after giving up, so a later disconnect gets its own
                            // retry.
                            mRetryCount = 0;
                        }
                    }
                } else {//logging in
                    if (state.equals(CallManager.LoginState.STATE_OPENING)) {
                        // Arms a check only when none is running, so a check started by the retry
                        // branch keeps its countdown instead of being replaced.
                        if (!isRunningTimeCheck())
                        {
                            startTimeOutCheck(XMPP_SERVER_RETRY_TIME_OUT, new TimeoutListener() {
                                @Override
                                public void onTimeOut() {
                                    mLoginManager.stop();
                                    ToastHelper.makeText(getApplicationContext(), getString(R.string.Connect_Fail_Server), Toast.LENGTH_LONG);
                                    ToastHelper.show();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("flag", RootActivity.EXIT);
                                    moveTo(RootActivity.class, bundle);
                                }
                            });
                        }
                    } else {
                        if (state.equals(CallManager.LoginState.STATE_OPEN)) {
                            // A successful open clears the retry budget. stopTimeOut also closes
                            // the progress dialog that the check put up.
                            mRetryCount = 0;
                            if (isRunningTimeCheck()) {
                                stopTimeOut();
                            }
                        }
                    }
                }
                // Runs after every branch above, including the unauthorized and give-up paths, so
                // subclasses see each state.
                onViewLoginState(state, reason);
            }
        });
    }

    /**
     * On destroy the reference is dropped as well. initDefaultCallBack fetches the registry again
     * if this activity runs it later.
     */
    private void clearCallback(boolean isDestroy) {
        if(mReceiveChatManager != null)
            mReceiveChatManager.clear(isDestroy);
        if(isDestroy)
            mReceiveChatManager = null;
    }
    private void initLiveCertificate() {
        // Fetched lazily. initCertificateCallBack also fetches it when it is still null.
        if(mLiveCertificateMgr == null)
            mLiveCertificateMgr = CameraConnector.getInstance();
    }
    //////////////////////////////DIALOG//////////////////////////////////////////////
    public boolean isShowingPrivateKeyDialog() {
        if(mPrivateKeyDialog != null && mPrivateKeyDialog.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The wrong-key count resets only when a showing dialog is dismissed. The reference is cleared
     * in both cases, and any failure is only printed.
     */
    public void closePrivateKeyDialog() {
        try {
            if(isShowingPrivateKeyDialog()) {
                mInputWrongPrivateKeyCount = 0;
                mPrivateKeyDialog.dismiss();
                mPrivateKeyDialog = null;
            } else {
                mPrivateKeyDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to a cancelable dialog with no dismiss listener.
     */
    public void showDefaultDialog(String msg, DialogInterface.OnClickListener listener) {
        showDefaultDialog(msg, true, listener);
    }
    
    public void showDefaultDialog(String msg, boolean cancelable, DialogInterface.OnClickListener onClickListener) {
        showDefaultDialog(msg, cancelable, onClickListener, null);
    }

    /**
     * Only one default dialog is tracked, so any dialog already showing is closed first. The
     * message view is looked up after show, when the dialog's content exists. Any failure is
     * printed, and the dialog may then stay uncentered.
     */
    public void showDefaultDialog(String msg, boolean cancelable, DialogInterface.OnClickListener onClickListener, DialogInterface.OnDismissListener dismissListener) {
        try {
            closeDefualtDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg);
            builder.setNegativeButton(getText(R.string.OK), onClickListener);
            mDefualtDialog = builder.create();
            mDefualtDialog.setOnDismissListener(dismissListener);
            mDefualtDialog.setCancelable(cancelable);
            mDefualtDialog.show();
            
            TextView messageText = (TextView)mDefualtDialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not cancelable, so back and outside touches never reach onReset. OK calls onStop before
     * the dismiss that triggers onStart.
     */
    public void showDefaultDialog(String msg, final LifecycleListener listener) {
        try {
            closeDefualtDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg);
            builder.setNegativeButton(getText(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(listener != null)
                        listener.onStop();

                    if(mDefualtDialog != null) {
                        mDefualtDialog.dismiss();
                    }
                }

            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(listener != null)
                        listener.onReset();
                }
            });
            mDefualtDialog = builder.create();
            mDefualtDialog.setCancelable(false);
            // Fires on every dismiss. That includes closeDefualtDialog when another
            // showDefaultDialog call replaces this dialog, so onStart runs then too.
            mDefualtDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(listener != null)
                        listener.onStart();
                }
            });
            mDefualtDialog.show();

            TextView messageText = (TextView)mDefualtDialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDefaultDialog(String msg, DialogInterface.OnClickListener okClickListener, DialogInterface.OnClickListener cancelClickListener) {
        showDefaultDialog(null, msg, okClickListener, cancelClickListener);
    }

    /**
     * The title and message are each set only when not blank. The dialog is non-cancelable, so
     * only one of the two listeners ends it.
     */
    public void showDefaultDialog(String title, String msg, DialogInterface.OnClickListener okClickListener, DialogInterface.OnClickListener cancelClickListener) {
        try {
            closeDefualtDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if(!CameraUtils.isBlank(title))
                builder.setTitle(title);
            if(!CameraUtils.isBlank(msg))
                builder.setMessage(msg);
            builder.setPositiveButton(getText(R.string.Cancel), okClickListener);
            builder.setNegativeButton(getText(R.string.OK), cancelClickListener);
            mDefualtDialog = builder.create();
            mDefualtDialog.setCancelable(false);
            mDefualtDialog.show();
            
            TextView messageText = (TextView)mDefualtDialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Takes the button labels from the caller. Unlike the other variants, this one left-aligns the
     * message.
     */
    public void showDefaultDialog(String title, String msg, String okBtnText, String cancelBtnText, DialogInterface.OnClickListener okClickListener, DialogInterface.OnClickListener cancelClickListener) {
        try {
            closeDefualtDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if(!CameraUtils.isBlank(title))
                builder.setTitle(title);
            if(!CameraUtils.isBlank(msg))
                builder.setMessage(msg);
            builder.setPositiveButton(okBtnText, okClickListener);
            builder.setNegativeButton(cancelBtnText, cancelClickListener);
            mDefualtDialog = builder.create();
            mDefualtDialog.setCancelable(false);
            mDefualtDialog.show();
            
            TextView messageText = (TextView)mDefualtDialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.LEFT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowDefualtDialog() {
        if(mDefualtDialog != null && mDefualtDialog.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The field is nulled only when the dialog was showing. A dialog closed some other way stays
     * referenced until the next showDefaultDialog call replaces it.
     */
    public void closeDefualtDialog() {
        try {
            if(mDefualtDialog != null && mDefualtDialog.isShowing()) {
                mDefualtDialog.dismiss();
                mDefualtDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showChangePasswordDialog() {
        try {
            // Leaves any default dialog that is already showing in place, because replacing it
            // would dismiss it and run its own dismiss handling.
            if(mDefualtDialog != null && mDefualtDialog.isShowing()) {
                return;
            }
            // onStart runs on dismiss, which follows OK, so OK leads to MainTab.
            showDefaultDialog(getString(R.string.change_password_reconnect), new LifecycleListener() {
                @Override
                public void onStart() {
                    moveTo(MainTab.class, null);
                }

                @Override
                public void onStop() {}

                @Override
                public void onReset() {}
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getInputWrongPrivateKeyCount() {
        return mInputWrongPrivateKeyCount;
    }

    /**
     * Acts only while the key dialog is showing. The count is raised before the field lookup, so a
     * failed lookup still counts as a wrong key.
     */
    public void clearPrivateKeyDialogField() {
        if(isShowingPrivateKeyDialog()) {
            try {
                mInputWrongPrivateKeyCount++;
                EditText etPrivateKey = (EditText) mPrivateKeyDialog.findViewById(R.id.xmlPrivateEditText);
                etPrivateKey.setText("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows no dialog itself. It closes any key dialog, stops with a toast when not logged in, and
     * otherwise hands a stored key to the shared connector. The jid argument is only logged, and
     * the buddy refreshed is connector.jid.
     */
    public void showPrivateKeyDialog(String jid) {
        LogManager.onLogStop();

        LogManager.onLogStop("mContext.getClass().getSimpleName() = " + this.getClass().getSimpleName() + " for jid: " + jid);

        closePrivateKeyDialog();
        try {
            if(!mLoginManager.isLoggedIn()) {
                ToastHelper.makeText(this, getString(R.string.Connect_Fail_Server), Toast.LENGTH_SHORT);
                ToastHelper.show();
                return;
            }

            CameraConnector connector = mLiveCertificateMgr;
            try {
                // Failures in this block, including a connector context that is not a
                // BaseActivity, are printed. The steps after the failing one are then skipped.
                String privateKey = connector.userData.readString(DeviceNameRecord.slot17);
                ((BaseActivity) connector.contextHolder.context).closePrivateKeyDialog();
                // The key is stored before beginTimeOut and checkCameraUpdate so that the
                // connector's later steps can read inputPrivateKey.
                connector.inputPrivateKey = privateKey;
                RosterManager.refreshBuddy(connector.jid);
                connector.beginTimeOut();
                connector.checkCameraUpdate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void initCallback() {

    }
    public void showProgressDialog() {
        LogManager.onLogStart("showProgressDialog class name = " + getClass().getSimpleName() + "  , isShowProgressDialog = " + isShowProgressDialog);
        // When a screen has turned this off, timeout checks run with no progress dialog, even if
        // they asked for one.
        if(!isShowProgressDialog)
            return;
        try {
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setShowProgressDialog(boolean isShowProgressDialog) {
        this.isShowProgressDialog = isShowProgressDialog;
    }

    /**
     * Makes the shared dialog cancelable by back but not by an outside touch. These settings stay
     * on the dialog after this call, and only createProgressDialog sets cancelable back to false.
     */
    public void showProgressDialog(DialogInterface.OnCancelListener listener) {
        LogManager.onLogStart("showProgressDialog class name = " + getClass().getSimpleName());
        try {
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.setOnCancelListener(listener);
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeProgressDialog() {
        LogManager.onLogStart("closeProgressDialog class name = " + getClass().getSimpleName());
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                LogManager.onLogStart();
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses without clearing mFirmwarePopup. isShowingFirmwarePopup then returns false, so
     * selectFirmwareUpgrade can build a new popup.
     */
    public void closeFirmwarePopupDialog() {
        LogManager.onLogStart("closeFirmwarePopupDialog class name = " + getClass().getSimpleName());
        try {
            if (isShowingFirmwarePopup()) {
                LogManager.onLogStart();
                mFirmwarePopup.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeGDrivePopupDialog() {
        LogManager.onLogStart("closeGDrivePopupDialog class name = " + getClass().getSimpleName());
        try {
            if (isShowingGDrivePopup()) {
                LogManager.onLogStart();
                mGoogleDrivePopup.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses and replaces any earlier dialog. The new one is non-cancelable until
     * showProgressDialog with a listener changes that.
     */
    private void createProgressDialog(int string_resource_id) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(string_resource_id));
        mProgressDialog.setCancelable(false);

    }

    public boolean isShowingProgressDialog() {
        if (mProgressDialog != null) {
            return mProgressDialog.isShowing();
        } else {
            return false;
        }
    }

    public boolean isShowingFirmwarePopup() {
        if(mFirmwarePopup != null && mFirmwarePopup.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isShowingGDrivePopup() {
        if(mGoogleDrivePopup != null && mGoogleDrivePopup.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isFirmwareGoogleDrive = false;
    /**
     * Stores the versions and the mode even when a popup is already showing and the method returns
     * early. The showing popup's buttons read these fields when tapped, so they act on the newest
     * values, while its text still shows the old ones.
     */
    public void selectFirmwareUpgrade(final String jid, String strCurrentFirmwareVersion, String strNextFirmwareVersion, boolean isFirmwareGoogleDrive) {
        this.mCurrentFirmwareVersion = strCurrentFirmwareVersion;
        this.mNewFirmwareVersion = strNextFirmwareVersion;

        this.isFirmwareGoogleDrive = isFirmwareGoogleDrive;

        if (isShowingFirmwarePopup()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String updateFirmwareStr = "";
        // Only the text before the first underscore is shown. For example, "2.1.0_b7" shows as
        // "2.1.0", and a null version shows nothing.
        if(strNextFirmwareVersion != null)
            updateFirmwareStr = strNextFirmwareVersion.split("_")[0];

        String firmwareMessage = "";
        if(isFirmwareGoogleDrive)
            firmwareMessage = getResources().getString(R.string.firmware_description_for_google_drive);
        else
            firmwareMessage = getResources().getString(R.string.New_Camera_Version_show)
                    + updateFirmwareStr + getResources().getString(R.string.New_Camera_Version_action);

        // In Drive mode the positive button reads Cancel and the negative reads OK. Otherwise they
        // read later upgrade and direct upgrade.
        String strPositiveText = "";
        if(isFirmwareGoogleDrive)
            strPositiveText = getResources().getString(R.string.Cancel);
        else
            strPositiveText = getResources().getString(R.string.Later_firmware_upgrade);

        String strNegativeText = "";
        if(isFirmwareGoogleDrive)
            strNegativeText = getResources().getString(R.string.OK);
        else
            strNegativeText = getResources().getString(R.string.Direct_firmware_upgrade);

        try {
            // The notice heading, a blank line, then the text. AbsoluteSizeSpan(60) sizes the
            // heading at 60 px, covering characters 0 up to the heading's length.
            if(isFirmwareGoogleDrive) {
                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.notice)).append("\n\n").append(firmwareMessage);
                SpannableStringBuilder ssb  = new SpannableStringBuilder(sb.toString());
                AbsoluteSizeSpan titleSizeSpan = new AbsoluteSizeSpan(60);
                ssb.setSpan(titleSizeSpan, 0, getString(R.string.notice).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setMessage(ssb);
            } else {
                builder.setMessage(firmwareMessage);
            }
            builder.setPositiveButton(strPositiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clears the tapped button's click handler so a repeated tap does nothing
                    // more.
                    mFirmwarePopup.getButton(which).setOnClickListener(null);

                    // Drive mode Cancel finishes the screen when it is RootActivity, and otherwise
                    // returns to MainTab.
                    if(BaseActivity.this.isFirmwareGoogleDrive) {
                        mFirmwarePopup.dismiss();
                        if (BaseActivity.this.getClass().getSimpleName().equals(RootActivity.class.getSimpleName())) {
                            BaseActivity.this.finish();
                        } else {
                            BaseActivity.this.moveTo(MainTab.class, null);
                        }
                    } else {
                        // postpone the update and continue to the requested screen
                        CameraConnector connector = mLiveCertificateMgr;
                        try {
                            String privateKey;
                            // A key typed in this session takes precedence over the saved one.
                            if (!CameraUtils.isBlank(connector.inputPrivateKey)) {
                                privateKey = connector.inputPrivateKey;
                            } else {
                                privateKey = connector.savedPrivateKey;
                            }
                            // For nextActivity 0, a token is requested through CertificateRequest
                            // and the method returns without resetting the connector. Other
                            // targets go straight to callback.onSuccess, and the connector is
                            // reset afterwards.
                            if (connector.nextActivity == 0) {
                                connector.loginManager.getToken(true, new CertificateRequest(connector, privateKey));
                                return;
                            }
                            if (connector.callback != null) {
                                connector.callback.onSuccess(connector.nextActivity, privateKey, connector.jid,
                                        connector.cameraConfig.data);
                            }
                            connector.reset();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).setNegativeButton(strNegativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mFirmwarePopup.getButton(which).setOnClickListener(null);
                    // A 15-second check guards the update request. If no success response arrives
                    // in time, the stored firmware data for this jid is removed and the app
                    // returns to MainTab.
                    startTimeOutCheck(new TimeoutListener() {
                        @Override
                        public void onTimeOut() {
                            try {
                                ToastHelper.makeText(getApplicationContext(), BaseActivity.this.getResources().getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT);
                                ToastHelper.show();
                                UserPrefs.removeFirmwareData(getApplicationContext(), jid);

                                moveTo(MainTab.class, null);
                             } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    LogManager.onLogStart("isFirmwareGoogleDrive = " + BaseActivity.this.isFirmwareGoogleDrive);
                    // Drive mode first fetches the camera's settings. onReceiveCmdYoutubeListener
                    // then continues to requestFirmwareUpdate. Otherwise the update starts
                    // directly.
                    if(BaseActivity.this.isFirmwareGoogleDrive) {
                        BaseActivity.this.mbYoutubeDisable = true;
                        BaseActivity.this.requestGetYoutubeData(jid);
                    } else {
                        requestFirmwareUpdate(jid, BaseActivity.this.mCurrentFirmwareVersion, BaseActivity.this.mNewFirmwareVersion);
                    }
                }
            });

            mFirmwarePopup = builder.create();
            // Non-cancelable, so only the two buttons close the popup.
            mFirmwarePopup.setCancelable(false);
            mFirmwarePopup.show();
            
            TextView messageText = (TextView)mFirmwarePopup.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only result 0 stops the check and shows the info dialog. Any other result does nothing,
     * which leaves the 15-second check from the popup to run out. The 6xxx listener below behaves
     * the same way.
     */
    private ResponseDispatcher.FirmwareUpgradeListener onReceiveCmdFirmwareUpgradeListener = new ResponseDispatcher.FirmwareUpgradeListener() {
        @Override
        public void onResponse(int slot28result) {
            try {
                LogManager.onLogStart("onReceiveCmdFirmwareUpgradeListener filter = " + slot28result);
                if(slot28result == 0) {
                    stopTimeOut();
                    showUpgradeAlertInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private ResponseDispatcher.FirmwareUpgrade6xxxListener onReceiveCmdFirmwareUpgradeListener6xxx = new ResponseDispatcher.FirmwareUpgrade6xxxListener() {
        @Override
        public void onResponse(int slot28result) {
            try {
                LogManager.onLogStart("onReceiveCmdFirmwareUpgradeListener6410 filter = " + slot28result);
                if(slot28result == 0) {
                    stopTimeOut();
                    showUpgradeAlertInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Event popups are held off while this dialog shows. After it shows, both upgrade listeners
     * are removed so that later upgrade responses are ignored. OK finishes only RootActivity.
     */
    private void showUpgradeAlertInfo() {
        LogManager.onLogStart();
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
        String msg = getString(R.string.Firmware_update_describe);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LogManager.onLogStart("showUpgradeAlertInfo()  getClass().getSimpleName() = " + BaseActivity.this.getClass().getSimpleName());
                if (BaseActivity.this.getClass().getSimpleName().equals(RootActivity.class.getSimpleName()))
                    BaseActivity.this.finish();

            }
        });
        AlertDialog alertFailedUpgrade = builder.create();
        alertFailedUpgrade.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Restored to true on dismiss below.
                mPopupManager.isUse = false;
            }
        });
        alertFailedUpgrade.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mPopupManager.isUse = true;
            }
        });
        alertFailedUpgrade.show();

        try {
            ResponseDispatcher callBack = mReceiveChatManager.pushCallback;
            // With no dispatcher registered, a new empty one is registered with both upgrade
            // listeners set to null.
            if (callBack == null) {
                callBack = new ResponseDispatcher();
            }
            callBack.firmwareUpgradeListener = null;
            callBack.firmwareUpgrade6xxxListener = null;
            mReceiveChatManager.setPushCallback(this, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView messageText = (TextView)alertFailedUpgrade.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * The steps run in this order: stop the connector's pending flow, record the upgrade, register
     * the response listeners, then send the download request. The callback receives onUserStop
     * with action 9, and the callback built by initCertificateCallBack returns on 9 without
     * navigating.
     */
    public void requestFirmwareUpdate(final String jid, String currFwVer, String newFwVer) {
        try {
            CameraConnector connector = mLiveCertificateMgr;
            try {
                if(connector.callback != null) {
                    connector.callback.onUserStop(9, connector.nextActivity, connector.jid, connector.userData.data);
                }
                connector.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Saves both versions with a time 10800000 ms (three hours) after now.
            UserPrefs.saveFirmwareData(getApplicationContext(), jid, currFwVer, newFwVer, System.currentTimeMillis() + 10800000L);

            ResponseDispatcher callBack = mReceiveChatManager.pushCallback;
            if (callBack == null) {
                callBack = new ResponseDispatcher();
            }
            // The listeners are registered before the request is sent, so a fast response already
            // finds them.
            callBack.firmwareUpgradeListener = onReceiveCmdFirmwareUpgradeListener;
            callBack.firmwareUpgrade6xxxListener = onReceiveCmdFirmwareUpgradeListener6xxx;
            mReceiveChatManager.setPushCallback(this, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String modelName = mRosterManager.getModelName(jid);

            // look up the firmware download URL for this camera model
            FirmwareManager firmwareManager = FirmwareManager.getInstance();
            LogManager.onLogStop();
            int size = firmwareManager.entries.size();
            String url = null;
            // The first entry whose name appears inside the model name wins, so entry order
            // matters. For example, for model "AB-200X", entries "AB" then "AB-200" match "AB". If
            // the model name is null and there is at least one entry, contains throws, the
            // exception is caught and nothing is sent.
            for (int i = 0; i < size; i++) {
                FirmwareEntry entry = firmwareManager.entries.get(i);
                LogManager.onLogStop("name = " + entry.name + " model = " + modelName + "Version");
                if (modelName.contains(entry.name)) {
                    url = entry.file;
                    break;
                }
            }

            mXmppIPC.setCommand(1011, 4);
            LogManager.onLogStart("DESAVDV downloading file from: " + url);
            // Request block: id 11, the download URL, and an empty reserved field. url stays null
            // when no entry matches.
            KeyBlock request = new KeyBlock();
            request.writeInt(KeyBlock.idRange, 11);
            request.writeString(KeyBlock.keyRange, url);
            request.writeString(KeyBlock.reservedRange, "");
            mXmppIPC.packSendPacket(request.data, true, jid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the settings listener, remembers the jid for it, then sends the request. Each
     * failure is caught on its own, so the request is still sent when registration fails.
     */
    public void requestGetYoutubeData(final String jid) {
        try {
            ResponseDispatcher callBack = mReceiveChatManager.pushCallback;
            if (callBack == null) {
                callBack = new ResponseDispatcher();
            }
            callBack.configStringAltListener = onReceiveCmdYoutubeListener;
            mReceiveChatManager.setPushCallback(this, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mYoutubeJid = jid;
            String modelName = mRosterManager.getModelName(jid);
            LogManager.onLogStart("Get request YoutubeData jid=" + mYoutubeJid + ", modelName=" + modelName);
            PacketBuilder.sendPacketWithPrefix(jid, modelName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ResponseDispatcher.ConfigStringAltListener onReceiveCmdYoutubeListener = new ResponseDispatcher.ConfigStringAltListener() {
        @Override
        public void onResponse(int result, ConfigStringRecord settingRecord) {
            try {
                LogManager.onLogStart("onReceiveCmdYoutubeConfigListener filter = " + result);
                // Responses that arrive while no Drive-mode upgrade is pending are ignored.
                if(mbYoutubeDisable) {
                    switch (result) {
                        case 0:
                            requestFirmwareUpdate(mYoutubeJid, mCurrentFirmwareVersion, mNewFirmwareVersion);
                            mbYoutubeDisable = false;
                            break;
                        // Worked trace: result 1 with slot0 set sends the record back with slot0
                        // cleared, and the flag stays true. The next response, either 0 or 1 with
                        // slot0 already clear, starts the firmware update and ends the wait.
                        // Results other than 0 and 1 change nothing.
                        case 1:
                            if(settingRecord.isSlot0()) {
                                settingRecord.setSlot0(false);
                                String modelName = mRosterManager.getModelName(mYoutubeJid);
                                mXmppIPC.sendPacket(settingRecord, mYoutubeJid, modelName);
                            } else {
                                requestFirmwareUpdate(mYoutubeJid, mCurrentFirmwareVersion, mNewFirmwareVersion);
                                mbYoutubeDisable = false;
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * CLEAR_TOP with SINGLE_TOP finishes the activities above an existing instance of the target
     * and gives that instance the intent through onNewIntent, instead of creating another copy.
     * cls must not be null, because the log line calls getSimpleName on it.
     */
    public void moveTo(final Class<?> cls, Bundle bundle) {
        LogManager.onLogStart("getClass().getSimpleName() = " + getClass().getSimpleName() + "moveTo targetClass = " + cls.getSimpleName());
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Replaces the shared connector's callback with one tied to this activity and to isFromPopup.
     * Callers set it before each connect so that the result reaches this screen.
     */
    private void initCertificateCallBack(final boolean isFromPopup) {

        try{
            if(mLiveCertificateMgr == null)
                mLiveCertificateMgr = CameraConnector.getInstance();

            mLiveCertificateMgr.callback = new ConnectionCallback() {
                @Override
                public void onTimeOut() {
                    // The toast appears only when this screen has no timeout check running. In
                    // both cases RootActivity closes itself.
                    if(!isRunningTimeCheck())
                    {
                        ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG);
                        ToastHelper.show();
                    }
                    LogManager.onLogStart("BaseActivity CertificateCallback class name = " + BaseActivity.this.getClass().getSimpleName());
                    if (BaseActivity.this.getClass().getSimpleName().equals(RootActivity.class.getSimpleName()))
                        BaseActivity.this.finish();
                }

                @Override
                public void onSuccess(int nextActivity,String privateKey,String jid,byte[] result) {
                    Bundle bundle = new Bundle();
                    bundle.putString(BaseActivity.EXTRAS_PRIVATE_KEY, privateKey);
                    bundle.putString(BaseActivity.EXTRAS_JID, jid);
                    bundle.putByteArray(BaseActivity.EXTRAS_SYSTEM_DATA, result);
                    bundle.putBoolean(BaseActivity.EXTRAS_FROM_POPUP, isFromPopup);
                    Class<?> targetClass = null;
                    // Maps the connector's nextActivity code to a screen: 0 to MediaLive, 2 to
                    // CameraSetup, 4 to EventList and 10 to PlayBackCalendarActivity.
                    switch (nextActivity)// move to the next page
                    {
                        case 0:
                            targetClass = MediaLive.class;
                            break;
                        case 2:
                            targetClass = CameraSetup.class;
                            break;
                        case 4:
                            targetClass = EventList.class;
                            break;
                        case 10:
                            targetClass = PlayBackCalendarActivity.class;
                            break;
                    }
                    moveTo(targetClass, bundle);
                }

                @Override
                public void onFail() {
                    if(!isRunningTimeCheck())
                    {
                        ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG);
                        ToastHelper.show();
                    }
                    if (BaseActivity.this.getClass().getSimpleName().equals(RootActivity.class.getSimpleName()))
                        BaseActivity.this.finish();
                }

                @Override
                public void onUserStop(int requestedAction,int nextActivity,String jid,byte[] result)
                {
                    Bundle bundle = new Bundle();
                    Class<?> targetClass = null;
                    // Action 8 opens camera registration with initializeCamera set. Action 9, sent
                    // by requestFirmwareUpdate, and any other code do nothing.
                    switch (requestedAction) {
                        case 8:
                        {
                            bundle.putString(BaseActivity.EXTRAS_JID, jid);
                            bundle.putInt("nextActivity", nextActivity);
                            bundle.putBoolean("initializeCamera", true);
                            bundle.putBoolean(BaseActivity.EXTRAS_FROM_POPUP, isFromPopup);
                            bundle.putByteArray(AddCameraRegistration.EXTRAS_USER_DATA, result);
                            targetClass = AddCameraRegistration.class;
                            moveTo(targetClass, bundle);
                        }break;
                        case 9:
                            return;
                    }
                }
            };

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The callback is installed before connectWithKey so the connection's result comes back to
     * this screen.
     */
    public void addCameraMoveTo(int type,String privatekey,String jid, boolean isFromPopup) {
        LogManager.onLogStart("addCameraMoveTo() type = " + type + ", privatekey = " + privatekey + ", jid = " + jid);
        initCertificateCallBack(isFromPopup);
        mLiveCertificateMgr.connectWithKey(type, jid, privatekey, true);
    }

    /**
     * Always marks the flow as coming from a popup and connects without passing a key.
     */
    public void moveFromPopupTo(int type,String jid) {
        LogManager.onLogStart("moveFromPopupTo() type = " + type + ", jid = " + jid);
        initCertificateCallBack(true);
        mLiveCertificateMgr.connect(type, jid);
    }
    private void connectXmppServer()
    {
        try {
            // Runs only for classes that LoginManager allows, and only when the app is neither
            // logged in nor logging in, so a second connect is never started.
            if (mLoginManager != null && LoginManager.isAllowedClass(getClass())) {
                if (!mLoginManager.isLoggedIn()) {
                    if (!mLoginManager.isLoggingIn()) {
                        mLoginManager.connect(getApplicationContext(), false);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    private void checkLoginStatus()
    {
        // A 30-second check for a login already in progress. On timeout it sends RootActivity the
        // MOVE_TO_LOGIN flag, not EXIT, and does not stop the login manager.
        if (mLoginManager != null && LoginManager.isAllowedClass(getClass())) {
            if(mLoginManager.isLoggingIn())
            {
                startTimeOutCheck(XMPP_SERVER_RETRY_TIME_OUT, new TimeoutListener() {
                    @Override
                    public void onTimeOut() {
                        ToastHelper.makeText(getApplicationContext(), getString(R.string.Connect_Fail_Server), Toast.LENGTH_LONG);
                        ToastHelper.show();
                        Bundle bundle = new Bundle();
                        bundle.putInt("flag", RootActivity.MOVE_TO_LOGIN);
                        moveTo(RootActivity.class, bundle);
                    }
                });
            }
        }
    }

    /**
     * Non-cancelable, so OK is the only way out, and OK moves the task back and ends the process
     * with status 1.
     */
    private void showNotSupportAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon_alarm_48);
        builder.setTitle("MyCam");
        builder.setMessage(getString(R.string.DEVICE_NOT_SUPPORTED_DETAIL));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                moveTaskToBack(true);
                System.exit(1);

            }
        }).create();
        AlertDialog alert = builder.create();
        alert.show();
        TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    protected void exitApplication() {
        try {
            // Only when the application class name lacks the checked text does this store user
            // info with empty strings. Auto-login is turned off in either case.
            if(!getApplicationContext().getClass().getName().contains("MyCamApplication")){
                UserPrefs.saveUserInfo(BaseActivity.this, true, "", "");
            }
            UserPrefs.setLoginAuto(BaseActivity.this, false);
            // Both paths end the same way, by moving to RootActivity with the EXIT flag.
            if (mPopupManager.isNoTask()) {
                Bundle bundle = new Bundle();
                bundle.putInt("flag", RootActivity.EXIT);
                moveTo(RootActivity.class, bundle);
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("flag", RootActivity.EXIT);
            moveTo(RootActivity.class, bundle);
        } catch (Exception e) {
            // If any step throws, the task is moved back and the process exits with status 0.
            e.printStackTrace();
            moveTaskToBack(true);
            System.exit(0);
        }
    }

    /**
     * A countdown worker behind startTimeOutCheck. onBegin may show the progress dialog. doWork
     * sleeps in one-second steps and returns 202 when cancelled or 203 when timed out. onTimedOut
     * and onStopped close the dialog when isHideProgress is set.
     */
    final class TimeOutThread extends TimedWorker {
        private boolean isShowProgress = true;

        /**
         * Package-private so the activity can set it before start and again just before cancel.
         */
        boolean isHideProgress = true;

        public TimeOutThread(ResultCallback<String> callback, boolean isShowProgress) {
            super(callback);
            this.isShowProgress = isShowProgress;
        }

        @Override
        public void onTimedOut() {
            LogManager.onLogStart("time out target = " + TimeOutThread.this.getClass().getSimpleName());
            if(isHideProgress)
                closeProgressDialog();
            // Calls the activity's shared listener, which may belong to a newer check than the one
            // that started this thread.
            mOnTimeOutListener.onTimeOut();
        }

        @Override
        public void onStopped() {
            if(isHideProgress) {
                LogManager.onLogStart("onCancelled target = " + TimeOutThread.this.getClass().getSimpleName());
                closeProgressDialog();
            }
        }

        @Override
        public void onBegin() {
            LogManager.onLogStart("TimerThread onPreExcute isShowProgress = " + isShowProgress);
            // showProgressDialog still checks the activity's isShowProgressDialog, so both flags
            // must allow it.
            if(isShowProgress) {
                LogManager.onLogStart("onPreExcute target = " + TimeOutThread.this.getClass().getSimpleName());
                showProgressDialog();
            }
        }

        @Override
        public Object onComplete(int flag) {
            return null;
        }

        @Override
        public int doWork() throws InterruptedException {
            do {
                LogManager.onLogStop(TimeOutThread.this.getClass().getSimpleName() + " TIME OUT Remain time = " + getElapsedTime());
                // Cancellation is only seen after each sleep, so the thread can run up to about
                // one second after cancel().
                Thread.sleep(1000);

                if(cancelled)
                    return 202;
            } while (!isTimedOut());

            return 203;
        }
    }

    /**
     * Builds a web view popup where the user signs in and the page's code is pulled into the token
     * field. OK writes that token into entry and starts the dispatcher's commands. The WebView is
     * returned without a page loaded, and mGoogleDrivePopup tracks the popup.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public WebView showGoogleTokenDialog(final Context context, final DataManager entry, final CommandDispatcher dispatcher, final TimeoutListener timeoutListener, final DialogInterface.OnDismissListener dImissListener, final String checkText) {
        // Event popups are held off while the token popup is open. Nothing in this method sets
        // isUse back.
        EventNotifier.getInstance().isUse = false;
        final Activity activity = (Activity)context;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.popup_webview, null);
        final EditText ettoken = (EditText) dialogView.findViewById(R.id.etToken);
        WebView webViewGoogle = (WebView) dialogView.findViewById(R.id.webviewGoogle);
        final Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);

        // OK stays disabled, and the field accepts no clicks or long clicks, until the page
        // supplies a non-empty token.
        btnOk.setEnabled(false);
        ettoken.setClickable(false);
        ettoken.setLongClickable(false);

        webViewGoogle.getSettings().setJavaScriptEnabled(true);
        webViewGoogle.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                stopTimeOut();
            }
            @Override
            public void onPageStarted(WebView view, String Url, Bitmap favicon) {
                LogManager.onLogStart("onPageStarted Url = " + Url);
                // Pages whose URL contains checkText get a 15-second check whose timeout only
                // flushes the log. onPageFinished and onReceivedError stop it.
                if(Url.contains(checkText)) {
                    startTimeOutCheck(new TimeoutListener() {
                        @Override
                        public void onTimeOut() {
                            LogManager.flushLog();
                        }
                    });
                }
                // Adds the device language once. For example, "...?a=1&b=2" with language "en"
                // reloads as "...?a=1&b=2&hl=en". The reload then contains the parameter, so it is
                // not changed again. URLs without an ampersand load unchanged.
                if(!Url.contains("&hl="+Locale.getDefault().getLanguage())){
                    if(Url.contains("&")) {
                        Url += "&hl="+Locale.getDefault().getLanguage();
                        view.clearView();
                        view.loadUrl(Url);
                    } else {
                        super.onPageStarted(view, Url, favicon);
                    }
                } else {
                    super.onPageStarted(view, Url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String Url) {
                LogManager.onLogStart("onPageFinished Url = " + Url);
                LogManager.onLogStart("onPageFinished Url = " + Url);
                stopTimeOut();
                // On the OAuth approval page, injected script passes the value of the 'code'
                // element to getToken through the SMARTCAM interface registered below.
                if(Url.startsWith("https://accounts.google.com/o/oauth2/approval?")){
                    view.loadUrl("javascript:window.SMARTCAM.getToken(document.getElementById('code').value);");
                }
                super.onPageFinished(view, Url);
            }
        });
        webViewGoogle.addJavascriptInterface(new JSInterface() {
            @Override
            @android.webkit.JavascriptInterface
            public void getToken(final String token) {
                // JavaScript interface methods run off the UI thread, so the field and button are
                // updated through runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (token != null && !token.equals("")) {
                            ettoken.setText(token);
                            btnOk.setEnabled(true);
                        }
                    }
                });
            }
        }, "SMARTCAM");
        builder.setView(dialogView);
        mGoogleDrivePopup = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = ettoken.getText().toString();
                LogManager.onLogStart("Set GDrive Token = " + token);
                 // Creates the record block on first use, so a token can be written into a fresh
                 // entry.
                 if (entry.recordBlock == null)
                    entry.recordBlock = new RecordBlock();

                entry.recordBlock.writeString(RecordBlock.recordRange, token);
                ((BaseActivity) context).startTimeOutCheck(timeoutListener);
                ArrayList<IntRange> ranges = new ArrayList<IntRange>();
                // Arms the caller's timeout on the context activity before the dispatcher starts
                // commands over the range 0 to 167.
                ranges.add(new IntRange(0, 167));
                dispatcher.startCommands(ranges, entry);
            }
        });

        mGoogleDrivePopup.setOnDismissListener(dImissListener);
        mGoogleDrivePopup.show();

        // The width is applied after show, so the popup spans the screen width.
        WindowManager.LayoutParams lpWindow = mGoogleDrivePopup.getWindow().getAttributes();
        lpWindow.width = WindowManager.LayoutParams.MATCH_PARENT;
        mGoogleDrivePopup.getWindow().setAttributes(lpWindow);
        return webViewGoogle;
    }
    /**
     * Unlike closeGDrivePopupDialog, this dismisses without checking isShowing and does not log.
     */
    public void dismissGDrivePopup() {
        if(mGoogleDrivePopup != null)
            mGoogleDrivePopup.dismiss();
    }
    ////////////////TITTLE BAR
    protected void loadTittleBar(boolean isBack, boolean isSetting) {
        // Screens whose layout has no title bar skip all setup. The setTittleText calls then do
        // nothing.
        mTopTitleBar = (TopTitleBar) findViewById(R.id.cam_toptitlebar);
        if (mTopTitleBar != null) {
            if(isBack)
                mTopTitleBar.enableBackButton();
           else
                mTopTitleBar.disableBackButton();

            if(isSetting)
                mTopTitleBar.enableSettingButton();
           else
                mTopTitleBar.disableSettingButton();

            mTopTitleBar.setVisiableAllTextBox(true);
            mTopTitleBar.setTopTitleListener(this);
        }
    }

    public void setTittleText(int stringID) {
        if (mTopTitleBar != null)
            mTopTitleBar.setTitleText(getString(stringID));
    }

    public void setTittleText(String title) {
        if (mTopTitleBar != null)
            mTopTitleBar.setTitleText(title);
    }

    @Override
    public void onTopTitleBack() {
        // Runs the default back handling before logging.
        super.onBackPressed();
        LogManager.onLogStart("onBackPressed() ==> " + getClass().getSimpleName());
    }
    
    @Override
    public void onTopTitleSetting() {
        Bundle bundle = new Bundle();
        // Opens MainTab with selectTab set to 1 through moveTo, so an existing MainTab is reused.
        bundle.putInt("selectTab", 1);
        moveTo(MainTab.class, bundle);
    }

    /**
     * Empty hook that receives every presence change passed on by the roster listener.
     */
    protected void OnViewPresenceStatus(String jid, String resources, String nickName, String subscriptionState, boolean bAvailable, int newPriority, boolean reconnect) {
    }

    /**
     * Empty hook called with each login state that the active login listener forwards.
     */
    protected void onViewLoginState(CallManager.LoginState state, CallManager.LogoutReason reason) {
    }

}
