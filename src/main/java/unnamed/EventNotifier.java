/*
 * Turns camera event messages into a status-bar notification, a popup screen or a toast.
 * popupCallback receives each message, ignores senders missing from the roster and sorts the body
 * by substring. Detection, request, low-storage and SD-card bodies go to generateNotification,
 * which fills the shared eventType, eventStatus and eventDate fields before calling showDialog;
 * upload-error bodies are parsed in place. showDialog posts the notification through
 * showNotification, then starts the PushAlert activity via showEventActivity or shows a toast,
 * depending on preferences, screen state and the current screen. The single event waiting in
 * popupEvents is replayed through moveToPopupEvent by UserPresentReceiver once the device is
 * unlocked.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.AndroidRuntimeException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.constant.SHCConstant;
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.push.PushAlert;
import com.priveria.shc.xmpp.XmppService;
import com.jallatec.smartcam.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 카메라 이벤트 메시지를 알림, 팝업 화면, 토스트로 표시한다.
 */

public class EventNotifier {
    private LoginManager statusChecker = null;
    private RosterManager rosterManager = null;
    public CallbackRegistry callbacks = null;
    /**
     * Every Android call in this class runs against this Context, which may be an activity or the
     * service; it is refreshed from XmppControl on each event and in isNoTask.
     */
    public Context context;

    public MessageCallback popupCallback = new MessageCallback() {

        @Override
        public final void onEvent(String jid, String bodyMessage) {
            // Refreshing context here means string lookups, the notification and any popup use the
            // screen that is current when the message arrives.
            context = XmppControl.getInstance().context;
            // Bodies from jids not in the roster skip every branch below, and only the final log
            // step runs.
            if ((rosterManager != null) && (rosterManager.isBuddyPresent(jid))) {
                eventMessage = bodyMessage;
                // The checks run in this order, so a body containing both "Detection" and "SD
                // error" counts as a detection. Request bodies are also passed with the
                // "Detection" label, so generateNotification's first-token checks decide their
                // status.
                if ((eventMessage.contains("Detection")) || (eventMessage.contains("Request"))) {
                    new StringBuilder("eventMessage TYPE_EVENT_DETECTION jid = ").append(jid).append(", body = ")
                            .append(eventMessage);
                    LogManager.onLogStart();
                    generateNotification("Detection", eventMessage, jid);
                } else if (eventMessage.contains("Insufficient")) {
                    new StringBuilder("eventMessage TYPE_EVENT_INSUFFICIENT jid = ").append(jid).append(", body = ")
                            .append(eventMessage);
                    LogManager.onLogResume();
                    generateNotification("Insufficient", eventMessage, jid);
                } else if (eventMessage.contains("SD error")) {
                    new StringBuilder("eventMessage TYPE_EVENT_SD_CARD_ERROR jid = ").append(jid).append(", body = ")
                            .append(eventMessage);
                    LogManager.onLogResume();
                    generateNotification("SD error", eventMessage, jid);
                } else if ((eventMessage.contains("StorageFull")) || (eventMessage.contains("AuthenticationFailure"))
                        || (eventMessage.contains("Timeout")) || (eventMessage.contains("NetworkError"))) {
                    // Google Drive 업로드 오류 메시지
                    String trimmedMessage = eventMessage.trim();

                    LogManager.onLogPause();

                    // Upload errors need at least three space-separated tokens, with the second
                    // and third forming the date: "StorageFull A B" gives eventDate "A B". A body
                    // with two tokens changes nothing.
                    if ((rosterManager.isBuddyPresent(jid)) && (!CameraUtils.isBlank(trimmedMessage))) {
                        String[] tokens = trimmedMessage.split(" ");

                        if (tokens.length > 2) {
                            eventDate = (tokens[1] + " " + tokens[2]);

                            // Only StorageFull takes its status from a string resource and calls
                            // showDialog. The other three store the trimmed body as eventStatus
                            // and show nothing here.
                            if (trimmedMessage.contains("StorageFull")) {
                                eventType = "StorageFull";
                                eventStatus = context.getString(R.string.gdrive_storage_full_title);

                                showDialog(jid, eventType);
                                new StringBuilder("responseGDriveException: TYPE_EVENT_GDRIVE_STORAGE_FULL jid = ")
                                        .append(jid).append(", body = ").append(eventMessage);
                                LogManager.onLogPause();
                            } else if (trimmedMessage.contains("AuthenticationFailure")) {
                                eventType = "AuthenticationFailure";
                                eventStatus = trimmedMessage;
                                new StringBuilder("responseGDriveException: TYPE_EVENT_GDRIVE_AUTHENTICATION_FAILURE jid = ")
                                        .append(jid).append(", body = ").append(eventMessage);
                                LogManager.onLogPause();
                            } else if (trimmedMessage.contains("Timeout")) {
                                eventType = "Timeout";
                                eventStatus = trimmedMessage;

                                new StringBuilder("responseGDriveException: TYPE_EVENT_GDRIVE_TIMEOUT jid = ")
                                        .append(jid).append(", body = ").append(eventMessage);
                                LogManager.onLogPause();
                            } else if (trimmedMessage.contains("NetworkError")) {
                                eventType = "NetworkError";
                                eventStatus = trimmedMessage;

                                new StringBuilder("responseGDriveException: TYPE_EVENT_GDRIVE_NETWORK_ERROR jid = ")
                                        .append(jid).append(", body = ").append(eventMessage);
                                LogManager.onLogPause();
                            }
                        }
                    }
                } else {
                    new StringBuilder("eventMessage ==> ").append(eventMessage).append(", jid = ").append(jid);
                    LogManager.onLogResume();
                }
            }

            // Logged for every message, whether or not the sender is in the roster.
            new StringBuilder("setTypeEventCallBack onEvent jid = ").append(jid).append(", bodyMessage = ")
                    .append(bodyMessage);
            LogManager.onLogStart();
        }
    };

    private NotificationManager notificationManager = null;
    private Notification notification = null;

    private String eventMessage = "";

    /**
     * eventStatus, eventDate and eventType are written by the parsing steps and read by
     * showNotification, showEventActivity and the toast, so they must be set before showDialog
     * runs. Any field a branch does not overwrite keeps the previous event's value.
     */
    public String eventStatus = "";
    private String eventDate = "";
    private String eventType = "";

    /**
     * Holds at most one pending event, because addPopupEvent clears the list before adding.
     * UserPresentReceiver consumes it on unlock, and isEventExist reports whether it is set.
     */
    private ArrayList<CodedText> popupEvents;
    /**
     * Set true once a popup activity has been started. In this class it returns to false only when
     * both start attempts fail, and showDialog reads it to choose between a popup and a toast.
     */
    public boolean isAlive;
    /**
     * Starts true. While it is false, showDialog refuses foreground popups; it is public, so
     * outside code can switch it.
     */
    public boolean isUse;

    private static final String TAG = "en";
    private static volatile EventNotifier instance = null;

    /**
     * Lazily creates the shared instance with double-checked locking, using XmppControl.class as
     * the lock. The volatile field keeps other threads from seeing a half-built object.
     */
    public static EventNotifier getInstance() {
        if (instance == null) {
            synchronized (XmppControl.class) {
                if (instance == null)
                    instance = new EventNotifier();
            }
        }
        return instance;
    }

    /**
     * Wires only the singletons and the queue; context stays null until an event or isNoTask sets
     * it from XmppControl.
     */
    public EventNotifier() {
        statusChecker = LoginManager.getInstance();
        rosterManager = RosterManager.getInstance();
        callbacks = CallbackRegistry.getInstance();

        popupEvents = new ArrayList();

        isAlive = false;
        isUse = true;
    }

    /**
     * Starts the PushAlert popup with the current event fields as extras. It does nothing for a
     * blank jid or when the popup-alert preference (default false) is off.
     */
    private void showEventActivity(String jid, String eventType) {
        try {
            if (CameraUtils.isBlank(jid))
                return;
            if (!UserPrefs.getUsePopupAlert(context, Boolean.valueOf(false)))
                return;

            Intent popup = new Intent();

            popup.setClass(context, PushAlert.class);
            popup.putExtra("JID", jid);
            popup.putExtra("eventStatus", eventStatus);
            popup.putExtra("eventDate", eventDate);
            popup.putExtra("eventType", eventType);

            // CLEAR_TOP together with SINGLE_TOP reuses a popup already in the task instead of
            // stacking another one.
            popup.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            popup.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            "showEventActivity JID  ==> ".concat(String.valueOf(jid));
            LogManager.onLogStart();
            new StringBuilder("showEventActivity mEventStatus  ==> ").append(eventStatus);
            LogManager.onLogStart();
            new StringBuilder("showEventActivity mEventDate  ==> ").append(eventDate);
            LogManager.onLogStart();
            "showEventActivity mEventType  ==> ".concat(String.valueOf(eventType));
            LogManager.onLogStart();

            // With the screen off, a wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on. The
            // popup is then sent as a PendingIntent from a worker thread, which releases the lock
            // in its finally block after the send ends.
            if (CameraUtils.isScreenOff(context)) {
                popup.putExtra("eventbackground", true);
                LogManager.onLogStart();

                PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

                PowerManager.WakeLock wakeLock = manager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                        "MyCam");
                try {
                    wakeLock.acquire();

                    final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, popup, PendingIntent.FLAG_CANCEL_CURRENT);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                new StringBuilder("Build.MODEL ==> ").append(Build.MODEL);
                                LogManager.onLogStart();
                                new StringBuilder("Build.VERSION.SDK_INT ==> ").append(Build.VERSION.SDK_INT);
                                LogManager.onLogStart();
                                // Waits 1000 ms before sending on API levels below 16, and not at
                                // all from 16 up.
                                Thread.sleep(Build.VERSION.SDK_INT >= 16 ? 0L : 1000L);

                                pendingIntent.send();
                                EventNotifier.this.isAlive = true;
                                new StringBuilder("Build.MODEL ==> ").append(Build.MODEL);
                                LogManager.onLogStart();
                                new StringBuilder("Build.VERSION.SDK_INT ==> ").append(Build.VERSION.SDK_INT);
                                LogManager.onLogStart();
                                Thread.sleep(Build.VERSION.SDK_INT >= 16 ? 0L : 1000L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (wakeLock.isHeld())
                                    wakeLock.release();
                            }
                        }
                    }).start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With the screen on, the popup starts directly. Starting from a non-activity
                // Context throws AndroidRuntimeException, so the retry adds
                // FLAG_ACTIVITY_NEW_TASK.
                try {
                    LogManager.onLogStart();

                    context.startActivity(popup);
                    isAlive = true;
                } catch (AndroidRuntimeException e) {
                    try {
                        LogManager.onLogStart();

                        popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(popup);
                        isAlive = true;
                    } catch (Exception e1) {
                        isAlive = false;
                        e1.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the status-bar alert for jid and returns whether it was posted. A blank jid, a jid
     * missing from the roster, no NotificationManager or any exception gives false, and showDialog
     * then stops.
     */
    private boolean showNotification(String jid) {
        try {
            "ShowNotification = ".concat(String.valueOf(jid));
            LogManager.onLogStop();

            if (CameraUtils.isBlank(jid)) {
                return false;
            }
            RosterInfo info = rosterManager.getRosterInfo(jid);
            notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
            if ((info == null) || (notificationManager == null))
                return false;
            FirmwareDataSerializer serializer = new FirmwareDataSerializer();
            String data = serializer.serialize(info);
            // Tapping the alert opens RootActivity with the jid, the serialized roster entry, flag
            // 103 and notification set to true.
            Intent intent = new Intent(context, RootActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            Bundle extras = new Bundle();
            extras.putString("JID", jid);
            extras.putString("rosterInfo", data);
            extras.putInt("flag", 103);

            try {
                extras.putBoolean("notification", true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            intent.putExtras(extras);

            // The text is the status followed by the nickname in parentheses: status "S" and
            // nickname "N" give "S ( N )".
            String contentText = eventStatus + " ( " + info.getNickName() + " )";

            String Formatter = info.getNickName();
            Formatter = String.format("%s", new Object[]{Formatter});

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            notification = new NotificationCompat.Builder(context, "Default")
                    .setSmallIcon(R.drawable.icon_alarm_38)
                    .setContentTitle(context.getString(R.string.Push_Alarm))
                    .setContentText(contentText)
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .build();

            // With push alerts on, the ringer state picks the default effects. 1 adds
            // DEFAULT_VIBRATE (2), 2 adds DEFAULT_SOUND (1), and 3 adds both; any other value adds
            // none.
            if (UserPrefs.isUsePushAlert(context)) {
                int mode = CameraUtils.getRingerState(context);
                if (mode == 1)
                    notification.defaults |= 2;
                else if (mode == 2)
                    notification.defaults |= 1;
                else if (mode == 3) {
                    notification.defaults |= 3;
                }

                "push mode = ".concat(String.valueOf(mode));
                LogManager.onLogStop();
            }

            // Every event uses the same notification id, so only the latest alert remains. The old
            // one is cancelled first and the new one posted.
            notificationManager.cancel(5222);
            // From Android O a notification needs a channel, so this creates the "Default" channel
            // that the builder names.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {   //채널 등록
                CharSequence name = "Default";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel("Default", name, importance);
                notificationManager.createNotificationChannel(mChannel);
            }
            notificationManager.notify(5222, notification);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Runs after parsing. It proceeds only for a particular application class and app name, with
     * push alerts on, the notification posted and the popup preference on; if the notification
     * fails, no popup or toast follows.
     */
    private void showDialog(String jid, String eventType) {
        if (context != null && (context.getApplicationContext().getClass().getName().contains("MyCamApplication")) && (!context.getString(R.string.Application_Name).equalsIgnoreCase(("InstVeriCam")))) {

            if (!UserPrefs.isUsePushAlert(context))
                return;

            if (!showNotification(jid))
                return;
            if (!UserPrefs.getUsePopupAlert(context, Boolean.valueOf(false)))
                return;

            // Relies on context being either the service or a BaseActivity. For an activity, an
            // open private-key, progress or firmware dialog suppresses both popup and toast.
            if (((context instanceof XmppService)) || ((!((BaseActivity) context).isShowingPrivateKeyDialog()) && (!((BaseActivity) context).isShowingProgressDialog()) && (!((BaseActivity) context).isShowingFirmwarePopup()))) {
                try {

                    "showDialog ==> ".concat(String.valueOf(jid));
                    LogManager.onLogStart();
                    new StringBuilder("ActivityStatus ==> ").append(XmppControl.getInstance().ready);
                    LogManager.onLogStart();
                    new StringBuilder("mContext class name ==> ").append(context.getClass().getSimpleName());
                    LogManager.onLogStart();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                new StringBuilder("SHCPreferences.getUsePopupAlertOnScreenOff(mContext, false) = ")
                        .append(UserPrefs.getUsePopupAlertOnScreenOff(context, Boolean.valueOf(false)));
                LogManager.onLogStart();
                new StringBuilder("XmppControl.getInstance().isActiveActivityStatus() = ").append(XmppControl.getInstance().ready);
                LogManager.onLogStart();
                new StringBuilder("Tools.isScreenLock(mContext) = ").append(CameraUtils.isKeyguardLocked(context));
                LogManager.onLogStart();
                new StringBuilder("Tools.isScreenSleep(mContext) = ").append(CameraUtils.isScreenOff(context));
                LogManager.onLogStart();
                new StringBuilder("isEventExist() = ").append(isEventExist());
                LogManager.onLogStart();
                new StringBuilder("isisAlive() = ").append(isAlive);
                LogManager.onLogStart();
                new StringBuilder("isUse = ").append(isUse);
                LogManager.onLogStart();

                // Foreground case (app ready, unlocked, screen on): the popup appears only when
                // isUse is true and the current screen is one of the main screens.
                if ((XmppControl.getInstance().ready) && (!CameraUtils.isKeyguardLocked(context)) && (!CameraUtils.isScreenOff(context))) {
                    if (!isUse)
                        return;
                    if (!isAllowedActivity(context.getClass()))
                        return;

                    showEventActivity(jid, eventType);
                } else if ((CameraUtils.isKeyguardLocked(context)) || (CameraUtils.isScreenOff(context)) || (isUse)) {
                    if ((context instanceof MediaLive))
                        return;
                    if (isAlive) {
                        if (isEventExist())
                            return;
                        showEventActivity(jid, eventType);
                    } else {
                        if (CameraUtils.isScreenOff(context) || CameraUtils.isKeyguardLocked(context)) {
                            if (!UserPrefs.getUsePopupAlertOnScreenOff(context, Boolean.valueOf(false)))
                                return;
                            if (isEventExist())
                                return;
                            showEventActivity(jid, eventType);
                        } else {
                            "showToast = ".concat(String.valueOf(jid));
                            LogManager.onLogStart();
                            if ((jid == null) || (jid.trim().equals("")))
                                return;

                            RosterInfo info = rosterManager.getRosterInfo(jid);
                            if (info != null) {
                                // The toast shows the trimmed status, the nickname as "- N -" and
                                // the date; a jid missing from the roster gets no toast.
                                String statusText = eventStatus.trim();
                                String camera = String.format("- %s -", new Object[]{info.getNickName()});
                                String dateText = eventDate.trim();

                                final ToastHelper mToast = new ToastHelper(context);

                                final View toastLayout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                        .inflate(R.layout.shc_common_toast, null);

                                TextView title = (TextView) toastLayout.findViewById(R.id.common_toast_title);
                                TextView cameraName = (TextView) toastLayout.findViewById(R.id.common_toast_camera_name);
                                TextView date = (TextView) toastLayout.findViewById(R.id.common_toast_date);

                                title.setText(statusText);
                                cameraName.setText(camera);
                                date.setText(dateText);
                                try {
                                    mToast.setView(toastLayout);
                                    mToast.setLongDuration();
                                    mToast.setGravity(Gravity.CENTER_VERTICAL);
                                    mToast.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Parses the space-separated body into eventType, eventStatus and eventDate, then calls
     * showDialog. Bodies with too few tokens leave eventDate empty.
     */
    private void generateNotification(String message, String originalMsg, String jid) {
        if (!rosterManager.isBuddyPresent(jid)) {
            return;
        }

        "New event to generate notification: ".concat(String.valueOf(originalMsg));
        LogManager.onLogStop();

        // Tokens come from the trimmed body split on single spaces, so a blank body yields one
        // empty token that matches no first-token check. Example: an Insufficient body "X Y A B"
        // gives eventDate "A B".
        String[] qualifiers = originalMsg.trim().split(" ");
        if (message.equals("Insufficient")) {
            int size = qualifiers.length;

            eventType = "Insufficient";
            eventStatus = context.getString(R.string.rec_sdcard_10_percent);
            // Insufficient and SD error take the last two tokens as the date. Fewer than two
            // tokens gives an empty date.
            eventDate = size > 1 ? (qualifiers[(size - 2)] + " " + qualifiers[(size - 1)]) : "";
            new StringBuilder("PushAlert.TYPE_EVENT_INSUFFICIENT mEventDate ===> ").append(eventDate).append("!!");
            LogManager.onLogStart();
        } else if (message.equals("SD error")) {
            int size = qualifiers.length;

            eventType = "SD error";
            eventStatus = context.getString(R.string.sdcard_error_reboot_camera);
            eventDate = size > 1 ? (qualifiers[(size - 2)] + " " + qualifiers[(size - 1)]) : "";
            new StringBuilder("PushAlert.TYPE_EVENT_SD_CARD_ERROR mEventDate ===> ").append(eventDate).append("!!");
            LogManager.onLogStart();
        } else {
            if (message.equals("Request")) {
                eventType = "Request";

                // A first token other than "Customer" leaves eventStatus as it was from the
                // previous event. The date needs at least four tokens, otherwise it is empty.
                if (qualifiers[0].equals("Customer"))
                    eventStatus = context.getString(R.string.Customer_Petition);
                // Takes the third and fourth tokens: "Customer X A B" gives eventDate "A B".
                eventDate = qualifiers.length > 3 ? (qualifiers[2] + " " + qualifiers[3]) : "";

            } else {
                eventType = "Detection";

                // The first token picks the status; any other first token keeps the previous
                // eventStatus.
                if (qualifiers[0].equals("Motion"))
                    eventStatus = context.getString(R.string.Motion_Detection_Noti);
                else if (qualifiers[0].equals("Audio"))
                    eventStatus = context.getString(R.string.Audio_Detection_Noti);
                else if (qualifiers[0].equals("Customer"))
                    eventStatus = context.getString(R.string.Customer_Petition);
                // The third token passes through CameraUtils.swapFirstTwoParts before the fourth
                // token is appended.
                eventDate = qualifiers.length > 3 ? (CameraUtils.swapFirstTwoParts(qualifiers[2]) + " " + qualifiers[3]) : "";
            }
        }

        // Must run after the fields are set, because showDialog and the screens it opens read
        // them.
        showDialog(jid, eventType);
    }

    /**
     * Returns false only when the base activity of the most recent running task is RootActivity.
     * It returns true when the task list cannot be read, is empty, or has another base, and it
     * also refreshes context from XmppControl.
     */
    public final boolean isNoTask() {
        context = XmppControl.getInstance().context;
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List task = null;
        if (mActivityManager != null) {
            try {
                task = mActivityManager.getRunningTasks(1);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        ComponentName cm = null;
        if (task != null) {
            try {
                cm = ((ActivityManager.RunningTaskInfo) task.get(0)).baseActivity;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (cm != null) {
            new StringBuilder("isNoTask() base.getClassName().toString() = ").append(cm.getClassName().toString());
            LogManager.onLogStart();
            new StringBuilder("task.get(0).numActivities = ").append(((ActivityManager.RunningTaskInfo) task.get(0)).numActivities)
                    .append("       , task.get(0).numRunning = ").append(((ActivityManager.RunningTaskInfo) task.get(0)).numRunning)
                    .append("    , task.get(0).topActivity = ").append(((ActivityManager.RunningTaskInfo) task.get(0)).topActivity);
            LogManager.onLogStart();

            try {
                if (cm.getClassName().toString().equals(RootActivity.class.getName().toString())) {
                    LogManager.onLogStart();
                    return false;
                }
            } catch (Exception e) {
                LogManager.onLogStart();
                e.printStackTrace();
                return true;
            }

        }
        LogManager.onLogStart();
        return true;
    }

    /**
     * Requires an exact class match against the main-screen list, so a subclass of a listed
     * activity does not count.
     */
    private static boolean isAllowedActivity(Class<?> activity) {
        for (Class allowedActivity : SHCConstant.mainScreenActivities) {
            if (activity.equals(allowedActivity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One-shot receiver for device unlock. It unregisters itself, then replays the last queued
     * event and clears the queue; with nothing queued, it only unregisters.
     */
    final class UserPresentReceiver extends BroadcastReceiver {
        UserPresentReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.USER_PRESENT")) {
                LogManager.onLogStart();
                if (userPresentReceiver != null) {
                    try {
                        EventNotifier.this.context.getApplicationContext().unregisterReceiver(userPresentReceiver);
                        userPresentReceiver = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                LogManager.onLogStart();
                if ((popupEvents == null) || (popupEvents.size() == 0))
                    return;
                try {
                    CodedText event = (CodedText) popupEvents.get(popupEvents.size() - 1);
                    // The event's code and text are passed as the event and the jid.
                    moveToPopupEvent(event.code, event.text);
                    popupEvents.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private UserPresentReceiver userPresentReceiver;
    /**
     * Registers on the application context. An existing receiver is unregistered first so it is
     * not left registered twice; because the receiver nulls this field after firing, the next call
     * builds a new one.
     */
    public final void registerUserPresentReceiver() {
        LogManager.onLogStart();
        if (userPresentReceiver == null) {
            userPresentReceiver = new UserPresentReceiver();
        } else {
            try {
                context.getApplicationContext().unregisterReceiver(userPresentReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.USER_PRESENT");

        context.getApplicationContext().registerReceiver(userPresentReceiver, filter);
    }

    /**
     * Replaces any queued event, so only the latest survives until unlock.
     */
    public final void addPopupEvent(CodedText pushEvent) {
        "addPopupEvent = ".concat(String.valueOf(pushEvent));
        LogManager.onLogStart();
        synchronized (popupEvents) {
            popupEvents.clear();
            popupEvents.add(pushEvent);
        }
    }

    private boolean isEventExist() {
        LogManager.onLogStart();
        synchronized (popupEvents) {
            if (popupEvents.size() > 0)
                return true;
        }
        return false;
    }

    /**
     * Navigates for a replayed event. When logged in with a stored user id and password, the
     * current BaseActivity handles it; if that throws and isNoTask reports that RootActivity is
     * not the base of the top task, RootActivity is started with the event as flag and the jid.
     */
    public final void moveToPopupEvent(int event, String jid) {
        new StringBuilder("moveToPopupEvent event = ").append(event).append(", jid = ").append(jid);
        LogManager.onLogStart();

        if (statusChecker.isLoggedIn()) {
            String userId = UserPrefs.getUserId(context);
            String password = UserPrefs.getUserPassword(context);

            // Missing stored credentials lead to the same result as being logged out: RootActivity
            // with notAutoLogin and flag 100.
            if ((CameraUtils.isBlank(userId)) || (CameraUtils.isBlank(password))) {
                Bundle extras = new Bundle();
                extras.putBoolean("notAutoLogin", true);
                extras.putInt("flag", 100);
                ((BaseActivity) context).moveTo(RootActivity.class, extras);
            } else {
                try {

                    ((BaseActivity) context).moveFromPopupTo(event, jid);


                } catch (Exception e) {
                    // isNoTask also replaces context with XmppControl's current one, so the intent
                    // starts from that Context and retries with NEW_TASK if it is not an activity.
                    if (isNoTask()) {
                        new StringBuilder("moveTo event = ").append(event).append(", jid = ").append(jid);
                        LogManager.onLogStart();

                        Intent intent = new Intent();
                        intent.setClass(context, RootActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("flag", event);
                        intent.putExtra("JID", jid);
                        try {
                            context.startActivity(intent);
                        } catch (AndroidRuntimeException e1) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                    e.printStackTrace();
                }
            }
        } else {
            Bundle extras = new Bundle();
            extras.putBoolean("notAutoLogin", true);
            extras.putInt("flag", 100);
            ((BaseActivity) context).moveTo(RootActivity.class, extras);
        }
    }
}
