/*
 * Lists the phone-side recordings for one camera serial, and lets the user delete them, export one
 * to the device gallery as an MP4, or open one for playback. initData reads the launch extras and
 * the shared MediaStreamController; initPhoneRecordDataList then fetches a list that the activity
 * and PhoneRecordAdapter hold as the same object. The list listeners and the options menu branch
 * on mFromType and mDeleteMode. Exporting runs through the controller's stream manager, whose
 * MuxingListener callbacks feed mProgressHandler to drive the progress dialog, the toasts and the
 * wake lock. Every dialog turns EventNotifier's isUse off while it is open and back on when it is
 * dismissed.
 */
package com.priveria.shc.main.playback;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.main.tab.CameraHome;
import com.jallatec.smartcam.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import unnamed.CameraUtils;
import unnamed.ConnectionCallback;
import unnamed.EventNotifier;
import unnamed.FrameInfo;
import unnamed.LogManager;
import unnamed.MediaStreamController;
import unnamed.ToastHelper;

public class PhoneRecordDataListActivity extends BaseActivity {

    private ListView mListView;
    private PhoneRecordAdapter mPhoneRecordAdapter = null;
    private DisplayImageOptions mOptions;
    private TextView mEmptyText;

    public static final String EXTRAS_FROM_TYPE = "fromType";
    public static final int FROM_TYPE_CAMERA_HOME = 0;
    public static final int FROM_TYPE_USER_SETUP = 1;
    /**
     * Decides which behaviour the list uses. With FROM_TYPE_USER_SETUP the menu offers Delete and
     * rows become checkable. With FROM_TYPE_CAMERA_HOME a row click opens playback and the menu
     * offers Delete All. It stays FROM_TYPE_USER_SETUP only when the intent carries no extras at
     * all.
     */
    private int mFromType = FROM_TYPE_USER_SETUP;

    private static final int OPTION_MENU_REMOVE = 0;
    private static final int OPTION_MENU_ALL_REMOVE = 1;

    private String mJid = null;
    private String mPrivateKey = null;
    private String mSerial = null;

    /**
     * True while the checkbox selection bar is shown; getView, the click listeners, the menu and
     * back handling all read it.
     */
    private boolean mDeleteMode = false;

    private LinearLayout mButtonLayout;
    private Button mDeleteButton;
    private Button mCancelButton;

    private MediaStreamController mPhoneRecordingFileManager = null;
    /**
     * The same ArrayList object is given to PhoneRecordAdapter as recordList, so removing or
     * clearing items here changes what the adapter shows.
     */
    private ArrayList<FrameInfo> mRecordDataList = null;

    private SimpleDateFormat mDayFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", new Locale("ES_es"));
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private static final String TAG = PlayBackCalendarActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: initData must run first so that mSerial and the controller exist
        // before initUIData builds the list, and initUI must find the views before initUIData
        // configures them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_record_data_list);
        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        // A screen-bright wake lock, acquired only while an export is muxing and released when
        // PROGRESS_FINISH is handled.
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyCam");
        initData();
        initUI();
        initUIData();
        initEvent();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replaces the stored intent so that later getIntent calls, such as the extras copied in
        // moveToPlayback, see the newest launch data.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    private void initData() {
        mPhoneRecordingFileManager = MediaStreamController.getInstance();
        // Sets up the directories whose paths, filesDirPath and cacheDirPath, are later used to
        // build the muxing input and output paths.
        MediaStreamController.initDirectories(getApplicationContext());
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is absent, and 0 equals FROM_TYPE_CAMERA_HOME.
            // So a bundle without fromType selects camera-home behaviour.
            mFromType = extras.getInt(EXTRAS_FROM_TYPE);
            mJid = extras.getString("JID");
            mPrivateKey = extras.getString("privateKey");
            mSerial = extras.getString("serial");
        }

        // The thumbnail loader shows a transparent placeholder while loading and keeps decoded
        // images in memory, so scrolled-back rows reuse them.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(new ColorDrawable(android.R.color.transparent))
                .cacheInMemory(true).build();
    }

    private void initUI() {

        loadTittleBar(true, false);
        setTittleText(R.string.memory_events_phone_tittle);

        mButtonLayout = (LinearLayout) findViewById(R.id.ButtonLayout);
        mListView = (ListView) findViewById(R.id.phoneRecordDataListView);
        mEmptyText = (TextView) findViewById(R.id.empty);

        mDeleteButton = (Button) findViewById(R.id.btn_delete);
        mCancelButton = (Button) findViewById(R.id.btn_cancel);
    }

    private void initUIData() {

        if (mFromType == FROM_TYPE_CAMERA_HOME) {
            setTitle(R.string.play);
        }
        // The Delete/Cancel bar starts hidden; changeDeleteMode is the only place that shows it.
        mButtonLayout.setVisibility(View.GONE);
        initPhoneRecordDataList();
        mListView.setEmptyView(mEmptyText);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnItemLongClickListener(mOnItemLongClickListener);
        // Multiple choice mode makes the ListView keep a per-position checked state. Delete mode
        // reads that state, and the rows' checkboxes mirror it.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(mPhoneRecordAdapter);
    }

    private void initEvent() {

        mDeleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The delete button only asks for confirmation; the files are removed in the
                // dialog's yes handler.
                showSelectDeleteDialog();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving delete mode reloads the list from the controller and hides the selection
                // bar.
                changeDeleteMode(false);
            }
        });
    }

    /**
     * The muxing callbacks only post messages here, so every dialog, toast and wake-lock change
     * happens on the thread that created this handler, the main thread where the activity is
     * constructed.
     */
    private Handler mProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_UPDATE:
                    mMuxingProgressDialog.setProgress(mProgress);
                    break;
                case PROGRESS_FINISH:
                    mMuxingProgressDialog.dismiss();

                    // Success is judged from mProgress, the last value stored by onProgress, not
                    // from the progress argument given to onFinished.
                    if (mProgress == MAX_PROGRESS) {
                        ToastHelper.makeText(getApplicationContext(), R.string.success_to_save, Toast.LENGTH_SHORT);
                        ToastHelper.show();
                    } else {
                        ToastHelper.makeText(getApplicationContext(), R.string.Failed_To_Save, Toast.LENGTH_SHORT);
                        ToastHelper.show();
                    }

                    if (mWakeLock != null && mWakeLock.isHeld())
                        mWakeLock.release();
                    break;
            }
        }
    };

    private ProgressDialog mMuxingProgressDialog;

    /**
     * Receives muxing progress as a fraction and stores it as a whole percent.
     */
    private MediaStreamController.MuxingListener mOnMuxingListener = new MediaStreamController.MuxingListener() {

        @Override
        public void onProgress(final double progress) {
            // For example, a progress of 0.456 gives (int) 45.6 = 45, which the dialog shows
            // against its maximum of 100.
            mProgress = (int) (progress * MAX_PROGRESS);
            mProgressHandler.sendEmptyMessage(PROGRESS_UPDATE);
        }

        @Override
        public void onFinished(String inPutFile, double progress) {

            // Only a full run, where progress times 100 truncates to exactly 100, counts as
            // complete. The finished MP4 is then copied into a MyCam folder under the external
            // storage root and handed to the media scanner so the gallery lists it. Otherwise the
            // partial output in the cache directory is deleted.
            if ((int) (progress * MAX_PROGRESS) == MAX_PROGRESS) {
                File inPut = new File(inPutFile);
                String exportPath = CameraUtils.getExternalStorageRoot() + File.separator + "MyCam";
                File exportDir = new File(exportPath);
                if (!exportDir.exists()) {
                    // mkdir creates only the last folder level, which is enough because the parent
                    // is the storage root.
                    exportDir.mkdir();
                }
                String exportFullPath = exportPath + File.separator + inPut.getName();
                CameraUtils.copyFile(inPutFile, exportFullPath);
                CameraUtils.scanMediaFile(getApplicationContext(), exportFullPath);
            } else {
                CameraUtils.deletePath(inPutFile, true);
            }
            // This is sent in both branches, so the progress dialog is always dismissed and a
            // toast is shown whether the export worked or not.
            mProgressHandler.sendEmptyMessage(PROGRESS_FINISH);
        }
    };

    /**
     * MAX_PROGRESS is both the dialog's maximum and the multiplier that turns the listener's
     * fraction into a percent.
     */
    private static final int MAX_PROGRESS = 100;
    private static final int PROGRESS_UPDATE = 0;
    private static final int PROGRESS_FINISH = 1;
    private int mProgress;

    /**
     * Exports the recording at position to the gallery. Export is refused while a progress dialog
     * is showing, while the activity is finishing, or while the shared controller is already
     * muxing.
     */
    private void onClickSendGallery(View v, final int position) {
        if (isShowingProgressDialog() || isFinishing() || mPhoneRecordingFileManager.muxing) {
            LogManager.info();
            new StringBuilder("isShowingProgressDialog : ").append(isShowingProgressDialog()).append(", isFinishing : ")
                    .append(isFinishing()).append(", isMuxing : ").append(mPhoneRecordingFileManager.muxing);
            LogManager.info();
            return;
        }

        // The export stops with a storage toast unless hasEnoughSpace accepts 157286400, which is
        // 150 × 1024 × 1024.
        if (!CameraUtils.hasEnoughSpace(157286400L)) {
            ToastHelper.makeText(getApplicationContext(), getString(R.string.lack_storage), Toast.LENGTH_LONG);
            ToastHelper.show();
            return;
        }

        showMuxingDialog();
        FrameInfo record = mPhoneRecordAdapter.getRecord(position);
        // The source is a file named after the record's timestamp in filesDirPath. The output is a
        // new cache file named serial, underscore, current milliseconds, for example
        // ABC_123456.mp4, so repeated exports do not collide.
        String inputPath = MediaStreamController.filesDirPath + File.separator + record.timestamp;
        String outputPath = MediaStreamController.cacheDirPath + File.separator + record.streamInfo.getSerial() + "_"
                + System.currentTimeMillis() + ".mp4";
        // The listener is set before muxing starts so that no progress or finish callback is
        // missed.
        mPhoneRecordingFileManager.muxingListener = mOnMuxingListener;
        if (mPhoneRecordingFileManager.streamManager != null) {
            mPhoneRecordingFileManager.streamManager.initMuxer(inputPath, outputPath, mPhoneRecordingFileManager);
        }
        LogManager.info();
        if (mPhoneRecordingFileManager.streamManager != null) {
            boolean readyToMuxing = mPhoneRecordingFileManager.streamManager.isReadyToMuxing();
            "isReadyToMuxing ".concat(String.valueOf(readyToMuxing));
            LogManager.info();
            if (readyToMuxing) {
                // The muxing flag is only set to startMuxing's result when the stream manager
                // reports it is ready. It stays false when there is no stream manager.
                mPhoneRecordingFileManager.muxing = mPhoneRecordingFileManager.streamManager.startMuxing();
            }
        }
        // If muxing did not start, the dialog is closed and the method returns before the wake
        // lock is taken, so no release is needed.
        if (!mPhoneRecordingFileManager.muxing) {
            mMuxingProgressDialog.dismiss();
            return;
        }
        if (mWakeLock != null)
            mWakeLock.acquire();

    }

    private PowerManager.WakeLock mWakeLock = null;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every preparation, so its entries always follow the current mode
        // and list size.
        menu.clear();
        if ((mFromType == FROM_TYPE_USER_SETUP) && !mDeleteMode) {
            // Delete is offered only when there is at least one recording to select.
            if (!mDeleteMode && mRecordDataList != null && mRecordDataList.size() > 0) {
                menu.add(0, OPTION_MENU_REMOVE, 0, R.string.Delete);
            }
        } else if (mFromType == FROM_TYPE_CAMERA_HOME && (mRecordDataList != null) && mRecordDataList.size() > 0) {
            // In camera-home mode Delete All replaces the per-item delete mode.
            menu.add(0, OPTION_MENU_ALL_REMOVE, 0, R.string.Delete_All);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case OPTION_MENU_REMOVE:
                changeDeleteMode(true);
                break;
            case OPTION_MENU_ALL_REMOVE:
                showAllDeleteDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Enables delete only if some entry in checkItem is true. The array can keep false entries for
     * unchecked rows, so a non-zero size alone is not enough. For example, {2:false, 5:true}
     * enables the button and {2:false} disables it.
     */
    private void enableDeleteButton(SparseBooleanArray checkItem) {
        boolean enable = false;
        for (int i = 0; i < checkItem.size(); i++) {
            boolean selectItem = checkItem.get(checkItem.keyAt(i));
            if (selectItem) {
                enable = true;
                break;
            }
        }
        mDeleteButton.setEnabled(enable);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // In multiple choice mode the ListView toggles the row's checked state before calling
            // this listener, so checkItems already holds the new value. Setting it again keeps
            // that value, and the delete button is then re-evaluated.
            if (mFromType == FROM_TYPE_USER_SETUP && mDeleteMode) {
                ListView listView = (ListView) parent;
                SparseBooleanArray checkItems = listView.getCheckedItemPositions();
                boolean isCheck = checkItems.get(position);
                listView.setItemChecked(position, isCheck);
                enableDeleteButton(checkItems);
            } else if (mFromType == FROM_TYPE_CAMERA_HOME) {
                // In camera-home mode a click connects to the camera and opens playback of the
                // clicked recording.
                FrameInfo info = (FrameInfo) parent.getItemAtPosition(position);
                moveToPlayback(info);
            }
        }
    };

    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // A long click opens the single-item delete dialog in camera-home mode, and in setup
            // mode only outside delete mode.
            if (mFromType != FROM_TYPE_CAMERA_HOME && mFromType != FROM_TYPE_USER_SETUP) {
                return false;
            }

            // Returning false in delete mode leaves the event unconsumed, so a long press does not
            // delete a single item during multi-selection.
            if (mFromType == FROM_TYPE_USER_SETUP && mDeleteMode)
                return false;

            FrameInfo data = (FrameInfo) parent.getItemAtPosition(position);
            showDeleteDialog(data, position);
            return true;
        }
    };

    private void showMuxingDialog() {
        // Event notifications are switched off while the dialog is visible; the dismiss listener
        // switches them back on.
        EventNotifier.getInstance().isUse = false;
        // The dialog is built once and reused across exports, with a horizontal bar from 0 to
        // MAX_PROGRESS that the user cannot cancel.
        if (mMuxingProgressDialog == null) {
            mMuxingProgressDialog = new ProgressDialog(this);
            mMuxingProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mMuxingProgressDialog.setMax(MAX_PROGRESS);
            mMuxingProgressDialog.setMessage(getString(R.string.downloading_start));
            mMuxingProgressDialog.setCancelable(false);
        }

        mMuxingProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                EventNotifier.getInstance().isUse = true;
            }
        });
        // Returns early if the dialog is already visible, so a second call does not show it twice.
        if (mMuxingProgressDialog.isShowing())
            return;

        mMuxingProgressDialog.show();
    }

    private void showAllDeleteDialog() {
        EventNotifier.getInstance().isUse = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.confirm_delete_all_media));
        // The negative button carries the yes label and performs the deletion, while the positive
        // button, labelled no, only closes the dialog.
        builder.setPositiveButton(getResources().getString(R.string.no), null).setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Each row's record file is deleted by its timestamp string, and then the shared
                // list is cleared so the adapter shows the empty view.
                int totalCount = mListView.getCount();
                for (int i = 0; i < totalCount; i++) {
                    FrameInfo frameInfo = (FrameInfo) mListView.getItemAtPosition(i);
                    mPhoneRecordingFileManager.deleteRecordFile(String.valueOf(frameInfo.timestamp));
                }

                if (mRecordDataList != null && mRecordDataList.size() > 0) {
                    mRecordDataList.clear();
                    mPhoneRecordAdapter.notifyDataSetChanged();
                }
            }
        });
        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                EventNotifier.getInstance().isUse = true;
            }
        });
        // The message view is looked up after show() so that the dialog's content exists, then
        // centred.
        TextView messageTextView = (TextView) mAlertDialog.findViewById(android.R.id.message);
        messageTextView.setGravity(Gravity.CENTER);
    }

    private void showDeleteDialog(final FrameInfo data, final int position) {
        EventNotifier.getInstance().isUse = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.confirm_delete_saved_media));
        builder.setPositiveButton(getResources().getString(R.string.no), null).setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The file is deleted first, then the item at position is removed from the shared
                // list. The removal uses the position captured when the long click happened.
                mPhoneRecordingFileManager.deleteRecordFile(String.valueOf(data.timestamp));
                if (mRecordDataList != null && mRecordDataList.size() > 0) {
                    mRecordDataList.remove(position);
                    mPhoneRecordAdapter.notifyDataSetChanged();
                }
            }
        });
        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                EventNotifier.getInstance().isUse = true;
            }
        });
        TextView messageTextView = (TextView) mAlertDialog.findViewById(android.R.id.message);
        messageTextView.setGravity(Gravity.CENTER);
    }

    private void showSelectDeleteDialog() {
        EventNotifier.getInstance().isUse = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.confirm_delete_selected_media));
        builder.setPositiveButton(getResources().getString(R.string.no), null).setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only positions whose checked value is true are deleted. The list is then
                // refreshed by changeDeleteMode(false), which reloads it from the controller
                // instead of removing items locally.
                SparseBooleanArray checkItems = mListView.getCheckedItemPositions();
                for (int i = 0; i < checkItems.size(); i++) {
                    int pos = checkItems.keyAt(i);
                    boolean isCheck = checkItems.get(pos);
                    if (isCheck) {
                        FrameInfo frameInfo = (FrameInfo) mListView.getItemAtPosition(pos);
                        mPhoneRecordingFileManager.deleteRecordFile(String.valueOf(frameInfo.timestamp));
                    }
                }
                changeDeleteMode(false);
            }
        });
        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                EventNotifier.getInstance().isUse = true;
            }
        });
        TextView messageTextView = (TextView) mAlertDialog.findViewById(android.R.id.message);
        messageTextView.setGravity(Gravity.CENTER);
    }

    @Override
    public void onStop() {
        // Leaving the screen cancels any export in progress on the stream manager.
        if (mPhoneRecordingFileManager.muxing) {
            LogManager.info();
            if (mPhoneRecordingFileManager.streamManager != null) {
                mPhoneRecordingFileManager.streamManager.cancelMuxing();
            }
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // From camera home, Back opens CameraHome with the stored JID and private key, and then
        // still cleans up the controller and finishes normally.
        if (mFromType == FROM_TYPE_CAMERA_HOME) {
            Bundle bundle = new Bundle();
            bundle.putString("JID", mJid);
            bundle.putString("privateKey", mPrivateKey);
            moveTo(CameraHome.class, bundle);
        } else {
            // In setup delete mode, Back only leaves delete mode and keeps the activity open.
            if (mFromType == FROM_TYPE_USER_SETUP && mDeleteMode) {
                changeDeleteMode(false);
                return;
            }
        }
        mPhoneRecordingFileManager.cleanUp();
        super.onBackPressed();
    }

    private void changeDeleteMode(boolean enable) {
        if (enable) {
            // Delete stays disabled until a row is checked. Old checks are cleared so that a new
            // selection starts empty, and notifying the adapter redraws the rows with checkboxes.
            mDeleteButton.setEnabled(false);
            mButtonLayout.setVisibility(View.VISIBLE);
            mDeleteMode = true;
            mListView.getCheckedItemPositions().clear();
            mPhoneRecordAdapter.notifyDataSetChanged();
        } else {
            mButtonLayout.setVisibility(View.GONE);
            mDeleteMode = false;
            // Reloading here is also how deletions from showSelectDeleteDialog become visible.
            initPhoneRecordDataList();
        }
    }

    private void initPhoneRecordDataList() {
        // Fetches the recordings for mSerial. The first call creates the adapter; later calls swap
        // in the new list so the adapter and mRecordDataList keep referring to the same object.
        mRecordDataList = mPhoneRecordingFileManager.getRecordList(mSerial);
        if (mPhoneRecordAdapter == null) {
            mPhoneRecordAdapter = new PhoneRecordAdapter(this, mRecordDataList);
        } else {
            mPhoneRecordAdapter.recordList = mRecordDataList;
            mPhoneRecordAdapter.notifyDataSetChanged();
        }
    }

    private void moveToPlayback(final FrameInfo data) {

        // Nothing happens when mLiveCertificateMgr is null. Otherwise a callback is installed
        // before connectWithPassword so that the connection result reaches it.
        if (mLiveCertificateMgr != null) {
            mLiveCertificateMgr.callback = new ConnectionCallback() {

                @Override
                public void onTimeOut() {
                    ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT);
                    ToastHelper.show();
                }

                @Override
                public void onSuccess(int cloudVersion, String privacyPwd, String jid, byte[] systemData) {
                    try {
                        // getExtras returns a copy of the intent's extras, so the added keys go
                        // only into the bundle passed to moveTo. If the intent has no extras,
                        // extras is null and the resulting exception is caught and printed, and no
                        // navigation happens.
                        Bundle extras = getIntent().getExtras();
                        extras.putString("privateKey", privacyPwd);
                        extras.putString("JID", jid);
                        extras.putLong("extrasPlayBackData", data.timestamp);
                        extras.putBoolean("modePlayback", true);
                        extras.putByteArray("systemData", systemData);
                        extras.putString("titleName", data.sessionId);
                        moveTo(PhoneRecordPlayBack.class, extras);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail() {
                    // A failed connection and a user stop both lead to the password-change dialog.
                    showChangePasswordDialog();
                }

                @Override
                public void onUserStop(int kind, int code, String message, byte[] systemData) {
                    showChangePasswordDialog();
                }
            };
            mLiveCertificateMgr.connectWithPassword(0, mJid, mPrivateKey);
        }
    }

    /**
     * Formats a millisecond timestamp as year.month.day hours:minutes:seconds using the shared
     * mDayFormat.
     */
    private String getDateString(long timestamp) {
        Date date = new Date(timestamp);
        String strDate = mDayFormat.format(date);

        return strDate;
    }

    /**
     * Presents the records in recordList. This list is the same object the activity edits, so
     * callers must call notifyDataSetChanged after changing it.
     */
    final class PhoneRecordAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        ArrayList<FrameInfo> recordList;

        public PhoneRecordAdapter(Context context, ArrayList<FrameInfo> record) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.recordList = record;
        }

        @Override
        public int getCount() {
            return recordList.size();
        }

        @Override
        public Object getItem(int i) {
            return getRecord(i);
        }

        public FrameInfo getRecord(int position) {
            return recordList.get(position);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and then recycled. The ViewHolder stored in the tag avoids
            // repeating the findViewById lookups.
            if (view == null) {
                view = inflater.inflate(R.layout.phone_record_data_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.thumbImageView = (ImageView) view.findViewById(R.id.phoneRecordThumbImageView);
                viewHolder.nickNameTextView = (TextView) view.findViewById(R.id.nickNameTextView);
                viewHolder.timeTextView = (TextView) view.findViewById(R.id.timeTextView);
                viewHolder.sendGalleryButton = (Button) view.findViewById(R.id.sendGalleryButton);
                viewHolder.deleteCheck = (CheckBox) view.findViewById(R.id.deleteCheck);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            FrameInfo record = getRecord(position);
            String filePath = "file://" + record.serverUrl;

            // Loads the thumbnail, taking it from the memory cache when available
            mImageLoader.displayImage(filePath, viewHolder.thumbImageView, mOptions);

            viewHolder.nickNameTextView.setText(record.sessionId);
            viewHolder.timeTextView.setText(getDateString(record.timestamp));
            if (mDeleteMode) {
                viewHolder.sendGalleryButton.setVisibility(View.GONE);
                viewHolder.deleteCheck.setVisibility(View.VISIBLE);
                // The checkbox only mirrors the ListView's checked state for this position. It is
                // made non-focusable and non-clickable so that taps reach the list row and
                // toggling goes through the list's choice state.
                viewHolder.deleteCheck.setChecked(((ListView) parent).isItemChecked(position));
                viewHolder.deleteCheck.setFocusable(false);
                viewHolder.deleteCheck.setClickable(false);
            } else {
                viewHolder.sendGalleryButton.setVisibility(View.VISIBLE);
                viewHolder.deleteCheck.setVisibility(View.GONE);
            }

            // The listener is attached on every bind because a recycled view may now show a
            // different position.
            viewHolder.sendGalleryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new StringBuilder("sendGalleryButton click!! ").append(position);
                    LogManager.debug();
                    onClickSendGallery(v, position);
                }
            });
            return view;
        }

        final class ViewHolder {
            ImageView thumbImageView;
            TextView nickNameTextView;
            TextView timeTextView;
            Button sendGalleryButton;
            CheckBox deleteCheck;
        }
    }

    @Override
    public void onTopTitleBack() {
        // The toolbar back arrow mirrors onBackPressed, calling the superclass back handling after
        // the same mode checks.
        if (mFromType == FROM_TYPE_CAMERA_HOME) {
            Bundle bundle = new Bundle();
            bundle.putString("JID", mJid);
            bundle.putString("privateKey", mPrivateKey);
            moveTo(CameraHome.class, bundle);
        } else {
            if (mFromType == FROM_TYPE_USER_SETUP && mDeleteMode) {
                changeDeleteMode(false);
                return;
            }
        }

        mPhoneRecordingFileManager.cleanUp();
        super.onBackPressed();
    }

}
