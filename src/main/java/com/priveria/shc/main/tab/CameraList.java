/*
 * Lists the cameras from the inherited roster manager and sends each tap to the right screen.
 * Tapping an online row asks the live certificate manager to connect;
 * mMediaLiveCertificateCallBack then opens the live view or the camera home, or a
 * password-initialisation screen whose result comes back through onActivityResult to
 * successChangePrivateKey. For cameras that pass the model and firmware checks, onSuccess first
 * calls requestYoutubeData, and the live view opens only when youtubeListener receives filter 1,
 * using the bundle kept in mMoveToLiveBundle. Presence callbacks are registered in onResume,
 * removed in onPause, and reload the adapter through updateRoster; mWizardType decides whether
 * onResume jumps straight into adding a camera.
 */
package com.priveria.shc.main.tab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnenix.jallatec.rsi.dto.UserDTO;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.main.addcamera.AddCameraRegistration;
import com.priveria.shc.main.addcamera.SelectRegistrationActivity;
import com.priveria.shc.main.event.EventList;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.wizard.WifiDirectGuideActivity;
import com.priveria.shc.main.wizard.WifiOnActivity;
import com.jallatec.smartcam.InstVeriCamApplication;
import com.jallatec.smartcam.R;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ConfigStringRecord;
import unnamed.ConnectionCallback;
import unnamed.DataManager;
import unnamed.DeleteCameraEntryTask;
import unnamed.DeviceInfoRecord;
import unnamed.CameraInfo;
import unnamed.CameraUtils;
import unnamed.CommandDispatcher;
import unnamed.EventNotifier;
import unnamed.IntRange;
import unnamed.IpcCallback;
import unnamed.LogManager;
import unnamed.ResponseDispatcher;
import unnamed.RosterManager;
import unnamed.TimeoutListener;
import unnamed.ToastHelper;
import unnamed.UserSession;

/**
 * mRosterManager, mLiveCertificateMgr, mXmppControl, the timeout helpers, moveTo, addCameraMoveTo
 * and the TYPE_WIZARD constants are not declared here and are inherited from BaseActivity.
 */
public class CameraList extends BaseActivity {

    /**
     * Menu item id that onOptionsItemSelected checks before calling refreshRoster.
     */
    private static final int MENU_ITEM_REFRESH = 0;
    private static final String TAG = "CameraList";
    /**
     * Request code that links the AddCameraRegistration launch in onUserStop to the branch in
     * onActivityResult; results with any other request code are ignored there.
     */
    private static final int REQUEST_INITALIZE_PASSWORD = 10001;

    private AlertDialog mPopupDialog = null;
    private ListView mListView = null;
    private LinearLayout mBtnAddCamera = null;
    private ArrayList<RosterInfo> mRosterInfoList = null;

    /**
     * Index of the first visible row, kept current by the scroll listener so that a long press can
     * restore the scroll position after opening the delete dialog.
     */
    private int firstVisibleList = 0;
    private CameraRosterAdapter mCameraListAdapter = null;
    private CommandDispatcher mIpcRequestManager = null;
    private DataManager mDataManager = null;

    public CameraList mActivity;

    /**
     * Holds the live-view extras while requestYoutubeData waits for a reply; youtubeListener opens
     * MediaLive with this bundle when filter 1 arrives.
     */
    private Bundle mMoveToLiveBundle = null;
    /**
     * Receives the connect outcome for the tapped camera; onSuccess and onUserStop both pass the
     * JID and the raw system data on to the next screen.
     */
    private ConnectionCallback mMediaLiveCertificateCallBack = new ConnectionCallback() {

        @Override
        public void onUserStop(int code, int nextActivity, String jid, byte[] systemData) {
            // Code 8 opens AddCameraRegistration to initialise the camera and forwards
            // nextActivity so that the original destination can resume afterwards; code 9 and any
            // other code only log.
            switch (code) {
                case 8:
                {

                    Bundle bundle = new Bundle();
                    bundle.putString("JID", jid);
                    bundle.putInt("nextActivity", nextActivity);
                    bundle.putBoolean("initializeCamera", true);
                    bundle.putByteArray("userDataIntentKey", systemData);
                    LogManager.onLogStart();
                    Intent i = new Intent();
                    i.setClass(getApplicationContext(), AddCameraRegistration.class);
                    i.putExtras(bundle);
                    // CLEAR_TOP together with SINGLE_TOP reuses a registration screen already in
                    // the task instead of stacking a second copy.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Started for a result so that the new private key comes back through
                    // onActivityResult under REQUEST_INITALIZE_PASSWORD.
                    startActivityForResult(i, REQUEST_INITALIZE_PASSWORD);
                }
                    break;
                case 9: {
                    LogManager.onLogStart();
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onSuccess(int nextActivity, String privateKey, String jid, byte[] systemData) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("privateKey", privateKey);
                bundle.putString("JID", jid);
                bundle.putByteArray("systemData", systemData);

                // nextActivity 0 leads toward MediaLive and 11 leads to CameraHome; any other
                // value leaves the user on the list.
                switch (nextActivity) {
                    case 0: {
                        String model = mRosterManager.getModelName(jid);
                        // The firmware string is read from a fixed slot of the system data bytes,
                        // and only models accepted by isSnh1011Model use it.
                        DeviceInfoRecord rec = new DeviceInfoRecord(systemData);
                        String firmware = rec.readString(DeviceInfoRecord.slot96);
                        LogManager.onLogStart();

                        // For those models, a passing isFirmwareVersionAtLeast check delays the
                        // live view until requestYoutubeData gets its reply; older firmware and
                        // all other models open MediaLive at once.
                        if (CameraUtils.isSnh1011Model(model)) {
                            if (CameraUtils.isFirmwareVersionAtLeast(firmware, model)) {
                                requestYoutubeData(jid, bundle);
                            } else {
                                moveTo(MediaLive.class, bundle);
                            }
                        } else {

                            moveTo(MediaLive.class, bundle);

                        }

                    }
                        break;

                    case 11:
                        moveTo(CameraHome.class, bundle);
                        break;
                }
            } catch (Exception e) {
                // Any exception while building the bundle or navigating is printed and swallowed,
                // leaving the user on the list.
                e.printStackTrace();
            }
        }

        @Override
        public void onFail() {

        }

        @Override
        public void onTimeOut() {
            // Shows the same not-connected toast as the other timeout listeners in this class.
            ToastHelper.makeText(CameraList.this, CameraList.this.getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT);
            ToastHelper.show();
        }

    };

    /**
     * Holds 0 until initialize maps that to TYPE_WIZARD_NONE; the intent's wizardType can then
     * override it, and onResume compares the result with TYPE_WIZARD_AUTO.
     */
    private int mWizardType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set after super.onCreate but before setContentView, so it applies to the
        // layout inflated next.
        setTheme(android.R.style.Theme_Translucent);

        setContentView(R.layout.cameralist);

        setTittleText(R.string.cam_list_tittle);
        try {

            // Exceptions from initialize are printed rather than thrown, so the activity stays
            // open even if setup stops partway.
            initialize();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first because initialize reads getIntent, and it needs to see the
        // new extras, including a fresh wizardType.
        setIntent(intent);
        try {

            // Each call builds a new list and adapter, while the existing mListView is kept
            // because of the null check inside initialize.
            initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops references held by the activity; mXmppControl is an inherited field.
        mPopupDialog = null;
        mXmppControl = null;
        mRosterInfoList = null;
        mListView = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presence observer is registered again each time the activity resumes and removed in
        // onPause, so roster changes update the list only while it is in the foreground.
        initCallback();
        LogManager.onLogStart();

        // In auto wizard mode the add-camera flow opens instead of the roster refresh;
        // moveAddCamera resets mWizardType to TYPE_WIZARD_NONE, so returning here later shows the
        // roster.
        if (mWizardType == TYPE_WIZARD_AUTO) {
            try {
                // onResume already runs on the UI thread, so runOnUiThread runs the action right
                // away rather than queueing it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        moveAddCamera();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            updateRoster();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        removeCallback();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the whole application through exitApplication instead of just finishing this
        // screen.
        exitApplication();
    }

    private void initialize() {
        mActivity = this;
        Bundle bundle = getIntent().getExtras();
        InstVeriCamApplication.setCurrentContext(this);


        // Only the unset value 0 becomes TYPE_WIZARD_NONE; a value set by an earlier initialize
        // call is kept unless the intent has extras.
        if (mWizardType == 0) {
            mWizardType = TYPE_WIZARD_NONE;
        }
        // When extras are present, a missing wizardType defaults to TYPE_WIZARD_AUTO_ADD_CAMERA,
        // and an explicit TYPE_WIZARD_NONE is replaced by it as well.
        if (bundle != null) {
            mWizardType = bundle.getInt("wizardType", TYPE_WIZARD_AUTO_ADD_CAMERA);
            LogManager.onLogStart();
            if (mWizardType == TYPE_WIZARD_NONE) {
                mWizardType = TYPE_WIZARD_AUTO_ADD_CAMERA;
            }
        }

        // The adapter starts on this empty list; updateRoster later swaps in a copy of the
        // manager's list.
        mRosterInfoList = new ArrayList<RosterInfo>();

        mBtnAddCamera = (LinearLayout) this.findViewById(R.id.ll_add_camera);
        mBtnAddCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moveAddCamera();
            }
        });
        mCameraListAdapter = new CameraRosterAdapter(this, R.layout.camera_list_item, mRosterInfoList);
        // The ListView is looked up once and then reused across onNewIntent calls, but a new
        // adapter is attached to it each time.
        if (mListView == null) {
            mListView = (ListView) this.findViewById(R.id.xmlDSLListView);
        }
        mListView.setAdapter(mCameraListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogManager.onLogStart();
                // position indexes mRosterInfoList, which updateRoster points at the manager's
                // list while the adapter shows a copy taken at the same moment.
                selectedItem(position);
            }
        });

        // When the application class name contains "MyCamApplication", rows get no long-press
        // delete and the add-camera button is hidden.
        if (!getApplicationContext().getClass().getName().contains("MyCamApplication")) {

            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        // get throws on an out-of-range position; the catch swallows that, and
                        // true is still returned, which consumes the long press so no item click
                        // follows.
                        RosterInfo item = mRosterInfoList.get(position);
                        showDeleteDialog(item);
                        // Scrolls back to the first visible row recorded by the scroll listener.
                        mListView.setSelection(firstVisibleList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });

        } else {
            mBtnAddCamera.setVisibility(View.GONE);
        }

        // Only onScroll is used, to keep firstVisibleList current.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisibleList = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
        LogManager.onLogStart();
    }

    @Override
    public void initCallback() {
        LogManager.onLogStart();
        // The dispatcher and data manager are created once for each activity instance and reused
        // on later resumes; youtubeListener is wired in here as the config-string listener.
        if (mIpcRequestManager == null) {
            mDataManager = new DataManager();
            ResponseDispatcher listeners = new ResponseDispatcher();
            listeners.configStringListener = youtubeListener;
            mIpcRequestManager = new CommandDispatcher(mIpcRequestCallBack, listeners, this, null);
        }

        // The new observer replaces whatever listener the shared manager held; buddy removal and
        // presence changes reload the list, add events only log, and subscription requests are
        // ignored.
        mRosterManager.listener = new RosterManager.PresenceObserver() {

            @Override
            public void OnRemoveBuddyState(String jid, String subscriptionState) {
                LogManager.onLogStart();
                updateRoster();

            }

            @Override
            public void OnRecvSubscriptionRequest(String jid) {

            }

            @Override
            public void OnPresenceStatus(String jid, String nickname, String statusMessage, String status, boolean isOnline, int connectionState, boolean isForce) {
                try {
                    LogManager.onLogStart();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                updateRoster();

            }

            @Override
            public void OnAddBuddyState(String jid, String subscriptionState) {
                LogManager.onLogStart();
            }
        };
    }

    private void moveAddCamera() {
        // Writes TYPE_WIZARD_NONE into this activity's own intent, so later reads of its extras no
        // longer carry the earlier wizard type.
        Intent i = getIntent();
        Bundle b = i.getExtras();
        if (b == null) {
            b = new Bundle();
        }
        b.putInt("wizardType", TYPE_WIZARD_NONE);
        i.putExtras(b);
        setIntent(i);
        Bundle args = new Bundle();
        // Example: after a plain button tap mWizardType is TYPE_WIZARD_NONE, so
        // TYPE_WIZARD_AUTO_ADD_CAMERA is sent; any other mode, such as TYPE_WIZARD_AUTO, is passed
        // on unchanged.
        args.putInt("wizardType", mWizardType == TYPE_WIZARD_NONE ? TYPE_WIZARD_AUTO_ADD_CAMERA : mWizardType);
        moveTo(SelectRegistrationActivity.class, args);
        // Reset after navigating, so onResume shows the roster when the user returns.
        mWizardType = TYPE_WIZARD_NONE;
    }

    private void removeCallback() {
        // With no observer, presence events that arrive while paused do not touch the list.
        mRosterManager.listener = null;

    }


    private void refreshRoster() {
        try {
            // This timeout only logs; the refreshed roster arrives through the presence observer,
            // which calls updateRoster.
            startTimeOutCheck(2000, new TimeoutListener() {
                @Override
                public void onTimeOut() {
                    LogManager.onLogStart();
                }
            });
            mRosterManager.refreshRosters();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateRoster() {
        try {
            // A new Handler binds to the calling thread's looper and runs the update on that
            // thread's next loop; on a thread without a looper the constructor throws, the catch
            // swallows it, and the list stays as it was.
            Handler h = new Handler();
            h.post(new Runnable() {
                @Override
                public void run() {
                    // mRosterInfoList becomes the manager's own list while the adapter receives an
                    // element-by-element copy, so the shown rows change only on the next update.
                    mRosterInfoList = mRosterManager.getRosterList();
                    // Before initialize has built the adapter, only the list reference is updated.
                    if (mCameraListAdapter != null) {
                        ArrayList<RosterInfo> data = new ArrayList<RosterInfo>();
                        Iterator<RosterInfo> i = mRosterInfoList.iterator();
                        while (i.hasNext()) {
                            RosterInfo info = i.next();
                            data.add(info);
                        }
                        mCameraListAdapter.rosterInfos = data;
                        // notifyDataSetChanged makes the ListView ask getCount again, and getCount
                        // reads rosterInfos rather than ArrayAdapter's internal list.
                        mCameraListAdapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the result of removeBuddy, or false when it throws.
     */
    public boolean deleteEntry(String jid) {
        try {
            return mRosterManager.removeBuddy(jid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    private void selectedItem(int position) {

        LogManager.onLogStart();

        // mRosterInfoList is null after onDestroy; a toast replaces the lookup.
        if (mRosterInfoList == null) {
            ToastHelper.makeText(this, getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT);
            ToastHelper.show();
            return;
        }

        RosterInfo info = mRosterInfoList.get(position);
        // Only available cameras start a connect, passing 0, the code that onSuccess routes toward
        // MediaLive; offline cameras get the Wi-Fi setup dialog, and a null mLiveCertificateMgr
        // makes the tap do nothing.
        if (info.isAvailable()) {

            if (mLiveCertificateMgr != null) {
                mLiveCertificateMgr.callback = mMediaLiveCertificateCallBack;
                mLiveCertificateMgr.connect(0, info.getJid());
            }
        } else {
            showOffCameraClickDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        LogManager.onLogStart();
        // Cancelled or failed results are ignored; only an OK result for
        // REQUEST_INITALIZE_PASSWORD continues.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_INITALIZE_PASSWORD: {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // A missing nextActivity reads as 0, which successChangePrivateKey handles through
                // addCameraMoveTo.
                int nextActivity = bundle.getInt("nextActivity");
                String jid = bundle.getString("JID");
                String privateKey = bundle.getString("privateKey");
                successChangePrivateKey(nextActivity, privateKey, jid);

            }
                break;
        }
        return;
    }

    private void successChangePrivateKey(final int nextActivity, final String privateKey, String jid) {
        // Any running timeout is stopped before a new one starts, so only this step's timer can
        // show the not-connected toast.
        stopTimeOut();
        startTimeOutCheck(new TimeoutListener() {

            @Override
            public void onTimeOut() {

                ToastHelper.makeText(CameraList.this, CameraList.this.getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT);
                ToastHelper.show();

            }
        });
        LogManager.onLogStart();

        // Codes 0, 2 and 4 all call addCameraMoveTo with the same arguments, and 11 opens
        // CameraHome with the JID and new key; any other code only leaves the timeout running.
        switch (nextActivity) {
            case 0:
                addCameraMoveTo(nextActivity, privateKey, jid, false);
                break;

            case 2:
                addCameraMoveTo(nextActivity, privateKey, jid, false);
                break;

            case 4:
                addCameraMoveTo(nextActivity, privateKey, jid, false);
                break;

            case 11: {
                Bundle args = new Bundle();
                args.putString("JID", jid);
                args.putString("privateKey", privateKey);
                moveTo(CameraHome.class, args);
                break;
            }
        }
    }

    public void showDeleteDialog(final RosterInfo rosterInfo) {

        // EventNotifier is switched off while the dialog is open; the dismiss listener switches it
        // back on after either button or a back-press cancel.
        EventNotifier.getInstance().isUse = false;

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getResources().getString(R.string.Remove_Camera));

        // The positive slot is labelled Cancel and does nothing; only the negative slot, labelled
        // Delete, removes the camera.
        mPopupDialog = alert.setPositiveButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setNegativeButton(getResources().getString(R.string.Delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                final String macAddress = rosterInfo.getJid();
                UserSession user = ((InstVeriCamApplication) mActivity.getApplicationContext()).getUserSession();
                CameraInfo camera = new CameraInfo();
                mRosterManager.getRosterInfo(macAddress);
                camera.serial = rosterInfo.getSerial();
                camera.installationId = "" + user.getInstallation().installationId;
                // A null or blank model name is sent as "UNKNOWN", and the manufacturer is always
                // a fixed string.
                camera.modelName = rosterInfo.getModelName() != null && !rosterInfo.getModelName().trim().equals("") ? rosterInfo.getModelName() : "UNKNOWN";
                camera.manufacturer = "examplevendor";
                camera.nickName = rosterInfo.getNickName();

                LogManager.onLogStop();

                UserDTO userDTO = new UserDTO();

                // Removal is handed to DeleteCameraEntryTask with the installation, camera
                // details, session, this activity and the JID; the dialog itself does not update
                // the list.
                DeleteCameraEntryTask deleteCameraEntryTask = new DeleteCameraEntryTask(user.getInstallation(), camera, userDTO, user, mActivity, macAddress);
                deleteCameraEntryTask.start();
            }
        }).create();
        mPopupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventNotifier.getInstance().isUse = true;
            }
        });
        mPopupDialog.show();
        // The message view exists only after show, so it is centred here; the field is then
        // cleared while the dialog stays on screen.
        TextView msg = (TextView) mPopupDialog.findViewById(android.R.id.message);
        msg.setGravity(Gravity.CENTER);
        mPopupDialog = null;

    }

    public void showOffCameraClickDialog() {

        EventNotifier.getInstance().isUse = false;

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // The two strings are joined with a blank line between them.
        String msg = getString(R.string.not_connect_camera_set_wifi) + "\n\n" + getString(R.string.select_off_camera_popup_describe);
        alert.setMessage(msg);

        mPopupDialog = alert.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Clears the wizard type in the intent the same way moveAddCamera does before
                // leaving the list.
                Intent i = getIntent();
                Bundle b = i.getExtras();
                if (b == null) {
                    b = new Bundle();
                }
                b.putInt("wizardType", TYPE_WIZARD_NONE);
                i.putExtras(b);
                setIntent(i);
                Bundle bundle = new Bundle();
                bundle.putInt("wizardType", TYPE_CAMERA_LIST_OFF_CAMERA_CLICK);
                // With Wi-Fi connected the Wi-Fi Direct guide opens, otherwise the Wi-Fi-on
                // screen; both receive TYPE_CAMERA_LIST_OFF_CAMERA_CLICK.
                if (CameraUtils.isWifiConnected(getApplicationContext())) {
                    moveTo(WifiDirectGuideActivity.class, bundle);
                } else {
                    moveTo(WifiOnActivity.class, bundle);
                }
                mWizardType = TYPE_WIZARD_NONE;
            }
        }).create();
        mPopupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventNotifier.getInstance().isUse = true;
            }
        });
        mPopupDialog.show();
        TextView messageText = (TextView) mPopupDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        mPopupDialog = null;

    }

    private void requestYoutubeData(String jid, Bundle moveToLiveBundle) {
        // If no filter 1 reply stops this timeout, the not-connected toast appears.
        startTimeOutCheck(new TimeoutListener() {

            @Override
            public void onTimeOut() {
                ToastHelper.makeText(CameraList.this, CameraList.this.getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT);
                ToastHelper.show();
            }
        });
        // Sends one IntRange(1, 156) with no data manager; replies go to the listeners given to
        // the dispatcher in initCallback, including youtubeListener.
        IntRange range = new IntRange(1, 156);
        ArrayList<IntRange> intList = new ArrayList<IntRange>();
        intList.add(range);
        // mAccountKey is set to the JID before startCommands runs.
        mIpcRequestManager.mAccountKey = jid;
        mIpcRequestManager.startCommands(intList, null);
        mMoveToLiveBundle = moveToLiveBundle;
    }



    /**
     * Reads its own rosterInfos field, not ArrayAdapter's backing list, for both row count and row
     * contents; updateRoster replaces that field with each new snapshot.
     */
    final class CameraRosterAdapter extends ArrayAdapter<RosterInfo> {

        private Context context;
        private final LayoutInflater inflater;
        private final int layoutResId;
        ArrayList<RosterInfo> rosterInfos;


        public CameraRosterAdapter(Context context, int textViewResourceId, ArrayList<RosterInfo> arrayList) {
            super(context, textViewResourceId, arrayList);
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.layoutResId = textViewResourceId;
            rosterInfos = arrayList;

        }

        @Override
        public int getCount() {
            int count = 0;
            try {
                // A null rosterInfos throws here, and the catch turns that into a count of 0.
                count = rosterInfos.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return count;
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and a new one is inflated only when none is offered.
            if (convertView == null) {
                convertView = inflater.inflate(layoutResId, parent, false);
            }
            // With no data, the bare inflated row is returned.
            if (rosterInfos == null || rosterInfos.isEmpty()) {
                return convertView;
            }

            RosterInfo info = rosterInfos.get(position);

            ImageView image = (ImageView) convertView.findViewById(R.id.xmlEntryImage);

            TextView textView = (TextView) convertView.findViewById(R.id.xmlCamName);

            ImageView imgNext = (ImageView) convertView.findViewById(R.id.xmlNextIcon);

            textView.setText(info.getNickName());

            // Availability sets both the camera icon's enabled state and the arrow's selected
            // state.
            boolean enabled = info.isAvailable();
            image.setEnabled(enabled);
            imgNext.setSelected(enabled);

            final String jid = info.getJid();
            imgNext.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The camera is looked up again at click time, so the choice reflects the
                    // current roster rather than the state when the row was drawn; a missing entry
                    // counts as offline.
                    RosterInfo rosterInfo = mRosterManager.getRosterInfo(jid);
                    boolean isLive = rosterInfo == null ? false : rosterInfo.isAvailable();
                    if (isLive) {
                        if (mLiveCertificateMgr != null) {
                            mLiveCertificateMgr.callback = mMediaLiveCertificateCallBack;
                            // Passes 11, the code that onSuccess routes to CameraHome.
                            mLiveCertificateMgr.connectWithKey(11, jid, null, false);
                        }
                    } else {
                        // Offline cameras open EventList instead.
                        Bundle extras = new Bundle();
                        // The camera may have left the roster since the list was drawn
                        extras.putString("JID", rosterInfo != null ? rosterInfo.getJid() : jid);
                        moveTo(EventList.class, extras);
                    }
                }
            });

            return convertView;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the single Refresh item.
        menu.add(0, MENU_ITEM_REFRESH, 0, getResources().getString(R.string.Refresh));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both branches return the superclass result; the refresh item also triggers
        // refreshRoster.
        if (item.getItemId() == MENU_ITEM_REFRESH) {
            refreshRoster();
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Filter 0 only logs; filter 1 completes the request begun in requestYoutubeData.
     */
    private ResponseDispatcher.ConfigStringListener youtubeListener = new ResponseDispatcher.ConfigStringListener() {

        @Override
        public void onResponse(int filter, ConfigStringRecord youtubeAuth) {
            LogManager.onLogStart();
            switch (filter) {
                case 0: {
                    LogManager.onLogStart();
                }
                    break;

                case 1: {
                    // The order matters: the pending request is marked cancelled and its timeout
                    // stopped, and the record is changed and stored in mDataManager before a
                    // second batch, IntRange(0, 156), is started with that manager.
                    mIpcRequestManager.mCancelled = true;
                    stopTimeOut();
                    youtubeAuth.setSlot0(false);
                    mDataManager.configStringRecord = youtubeAuth;
                    IntRange range = new IntRange(0, 156);
                    ArrayList<IntRange> intList = new ArrayList<IntRange>();
                    intList.add(range);
                    mIpcRequestManager.startCommands(intList, mDataManager);

                    // If requestYoutubeData never stored a bundle, nothing opens.
                    if (mMoveToLiveBundle != null) {
                        moveTo(MediaLive.class, mMoveToLiveBundle);
                        LogManager.onLogStart();
                    }
                }
                    break;
            }
        }

    };

    /**
     * Receives dispatcher results: 1 stops the running timeout, 0 only logs.
     */
    private IpcCallback mIpcRequestCallBack = new IpcCallback() {

        @Override
        public void onResult(int registCount) {
            switch (registCount) {
                case 0: {
                    try {
                        LogManager.onLogStart();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                    break;
                case 1: {
                    try {
                        LogManager.onLogStart();
                        stopTimeOut();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                    break;
            }
        }
    };



}
