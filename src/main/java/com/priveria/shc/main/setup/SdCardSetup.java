/*
 * Shows and edits a camera's storage-card settings (use on/off, overwrite, continuous recording,
 * recording quality, event recording state and free/total memory) by sending lists of IntRange
 * commands through a CommandDispatcher and reading the replies into one shared DataManager.
 * onCreate wires one ResponseDispatcher listener per reply type; each listener stores its block in
 * mDataManager, and refreshUi later paints the screen from those blocks. On Apply, isChangeData
 * compares the widgets with the stored blocks and collects the ranges to send, then setDataUpdate
 * writes the widget values into the blocks and sends them. Formatting sends one command, after
 * which StorageFormatCheckThread polls the card status once a second until a status reply cancels
 * it or 60 seconds pass. The flags isOffToOn, isRunFormat, isOther6410SetOn and isDataUpdate carry
 * the state of these flows between the asynchronous callbacks.
 */
package com.priveria.shc.main.setup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.main.tab.MainTab;
import com.jallatec.smartcam.R;

import java.util.ArrayList;

import unnamed.ChannelBlock;
import unnamed.CameraUtils;
import unnamed.CommandDispatcher;
import unnamed.DataManager;
import unnamed.DeviceNameRecord;
import unnamed.EventNotifier;
import unnamed.FlagBlock;
import unnamed.IntRange;
import unnamed.IpcCallback;
import unnamed.IpcConfigRecord;
import unnamed.LifecycleListener;
import unnamed.LogManager;
import unnamed.ModeBlock;
import unnamed.NameRecord;
import unnamed.ReadyBlock;
import unnamed.ResponseDispatcher;
import unnamed.ResultCallback;
import unnamed.TimedWorker;
import unnamed.TimeoutListener;
import unnamed.ToastHelper;

public class SdCardSetup extends BaseActivity {
    private static final String TAG = SdCardSetup.class.getSimpleName();

    private String mJid; // Exsting Camara(= user Jabber id)
    /**
     * Key passed in with the JID. onReceiveCmdUserListener compares it with the key in the
     * device-name reply, and on a mismatch stops the read and shows the change-password dialog. It
     * is also handed back to CameraSetup when leaving.
     */
    private String mPrivateKey;
    private TextView mTotalMemoryTextView, mFreeMemoryTextView;
    private CheckBox mContinuousRecordingCheckBox, mSdcardUseCheckBox, mOverWriteCheckBox;
    private Spinner mQuailitySpinner;
    private Button mSdcardFormatButton, mCancelButton, mApplyButton;
    private ProgressBar mSdcardProgressbar;
    private View mDimView;

    private String mModelName;

    /**
     * Spinner positions 0, 1 and 2 are used directly as these values, and setQuailityRecord maps
     * them to the third, second and first channel slots respectively. High is also the value
     * getQuailityRecord falls back to.
     */
    private final int QUAILITY_HIGH = 0;
    private final int QUAILITY_MIDDLE = 1;
    private final int QUAILITY_LOW = 2;
    private final int QUAILITY_DEFAULT_DATA = QUAILITY_HIGH;

    /**
     * Timeouts in milliseconds: 30 s for an ordinary command list, and 60 s for the format poll
     * thread as a whole.
     */
    private static final int IPC_TIME_OUT = 30 * 1000;
    private static final int FORMAT_TIME_OUT = 60 * 1000;
    /**
     * Shown in the event-recording text view and returned by getEventOnOffCheck, so adListener
     * tests that method's result against TRUE.
     */
    private static final String TRUE = "ON";
    private static final String FALSE = "OFF";
    /**
     * Delay of 5 s after a switch-on or switch-off before the screen re-reads the camera or
     * repaints.
     */
    private static final int SET_RECORD_ON_GET_REQUEST_TIME = 5 * 1000;

    private CommandDispatcher mIpcRequestManager = null;
    private DataManager        mDataManager        = null;

    /**
     * Ranges to write. isChangeData builds this list and setDataUpdate sends it with a (1, 25)
     * range put in front. The Apply click clears it first, so each Apply starts from an empty
     * list.
     */
    private ArrayList<IntRange> mUpdateHeaderDataList = new ArrayList<IntRange>();
    /**
     * Polling thread started once a format is under way. It is null when none has been started, or
     * after clearStorageDataLoopThread.
     */
    private StorageFormatCheckThread mStorageFormatCheckThread = null;

    /**
     * Quality chosen in the spinner. It is sent to the camera only when Apply runs setDataUpdate,
     * and every refreshUi that has a channel block overwrites it from the camera.
     */
    private int mQuailityType = QUAILITY_DEFAULT_DATA;
    /**
     * Last card status read from slot18 of the status reply. It starts at 4, one of the values
     * isStorageStop accepts, so until the first reply the card is treated as stopped.
     */
    private int mSdCardStatus = 4;
    /**
     * Whether the card counted as present at the previous refreshUi. It starts true, so the
     * not-inserted dialog appears only when two refreshes in a row find the card stopped: the
     * first refresh sets this to false and the second shows the dialog.
     */
    private boolean isSdCardOn    = true;
    /**
     * Set when the format reply arrives, or when status 5 or 6 is seen during a switch-on. While
     * it is set, dispatcher result 0 starts the poll thread, the poll thread keeps sending status
     * reads, and the next refreshUi that reaches its last branch shows the format-complete toast
     * and clears it.
     */
    private boolean isRunFormat   = false;
    /**
     * Set by Apply when use is checked but the card status is a stopped one. While set, the status
     * listener ignores stopped statuses, dispatcher result 1 runs the write, and dispatcher result
     * 0 schedules the delayed re-read.
     */
    private boolean isOffToOn     = false;
    /**
     * Set after a switch-on on a model that is not a P6410 one. The next stopped status reply then
     * schedules another read 5 s later instead of repainting. It is cleared by that retry and by
     * every dispatcher result 1.
     */
    private boolean isOther6410SetOn = false;

    private TextView mContinousDurationTextView = null;
    private TextView mEventRecordOnOffTextView = null;
    private RelativeLayout mEventRecordRelativeLayout = null;
    private TextView mEventRecordDurationTextView = null;
    private LinearLayout mRemoveSdcardLinearLayout = null;

    private ScrollView mScrollView = null;
    private RelativeLayout mSdcardUseRelativeLayout = null;
    /**
     * Set once widget values have been written into the blocks for sending. The next refreshUi
     * that reaches a message branch shows the saved toast once and clears it.
     */
    private boolean isDataUpdate = false;


    /**
     * The order matters. initData supplies mJid and mModelName, which initCallback and the result
     * handlers use. initUI finds the spinner before initQuailitySpinner fills it. initCallback
     * builds mIpcRequestManager before getRequest sends the first read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdcard_setup);

        initData();
        initUI();
        initQuailitySpinner();
        initCallback();
        getRequest();
    }

    /**
     * Returns to CameraSetup with the same JID and key, so that screen reopens for the same
     * camera. The title-bar back button below does the same.
     */
    @Override
    public void onBackPressed() {
        Bundle extras = new Bundle();
        extras.putString("JID", mJid);
        extras.putString("privateKey", mPrivateKey);
        moveTo(CameraSetup.class, extras);
    }

    @Override
    public void onTopTitleBack() {
        Bundle extras = new Bundle();
        extras.putString("JID", mJid);
        extras.putString("privateKey", mPrivateKey);
        moveTo(CameraSetup.class, extras);
    }

    /**
     * The extras may be absent. The model name is looked up only for a non-blank JID; isP6410Model
     * later uses it to choose between the 5 s retry and the fallback status values.
     */
    private void initData() {
        try {
            if (getIntent() != null) {
                mJid = getIntent().getStringExtra("JID");
                mPrivateKey = getIntent().getStringExtra("privateKey");
            }

            if (!CameraUtils.isBlank(mJid)) {
                mModelName = mRosterManager.getModelName(mJid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The event-recording rows and the remove-card row are always shown here, and the
     * continuous-duration text is hidden. The dim view also gets the click listener, but its id
     * matches no branch of onClickListener, so clicking it does nothing; as a clickable view it
     * still takes the touches over the dimmed controls.
     */
    private void initUI() {
        mDimView = (View)findViewById(R.id.dimView);
        loadTittleBar(true, false);
        setTittleText(R.string.sd_configuration_tittle);

        mScrollView = (ScrollView)findViewById(R.id.sdCardScrollView);
        mSdcardUseCheckBox            = (CheckBox)findViewById(R.id.sdcardUseCheckBox);
        mContinuousRecordingCheckBox  = (CheckBox)findViewById(R.id.continuousRecordingCheckBox);
        mOverWriteCheckBox            = (CheckBox)findViewById(R.id.overWriteCheckBox);
        mFreeMemoryTextView           = (TextView)findViewById(R.id.freeMemoryTextView);
        mTotalMemoryTextView          = (TextView)findViewById(R.id.totalMemoryTextView);
        mQuailitySpinner              = (Spinner)findViewById(R.id.quailitySpinner);
        mSdcardFormatButton           = (Button)findViewById(R.id.sdcardFormatButton);
        mCancelButton                 = (Button)findViewById(R.id.cancelButton);
        mApplyButton                  = (Button)findViewById(R.id.applyButton);
        mSdcardProgressbar            = (ProgressBar)findViewById(R.id.sdcardProgresbar);

        mContinousDurationTextView    = (TextView)findViewById(R.id.continousDurationTextView);
        mEventRecordRelativeLayout    = (RelativeLayout)findViewById(R.id.eventRecordRelativeLayout);
        mRemoveSdcardLinearLayout     = (LinearLayout)findViewById(R.id.removeSdcardLinearLayout);
        mEventRecordOnOffTextView     = (TextView)findViewById(R.id.eventRecordOnOffTextView);
        mEventRecordDurationTextView  = (TextView)findViewById(R.id.eventRecordDurationTextView);

        mEventRecordRelativeLayout.setVisibility(View.VISIBLE);
        mEventRecordDurationTextView.setVisibility(View.VISIBLE);
        mRemoveSdcardLinearLayout.setVisibility(View.VISIBLE);
        mContinousDurationTextView.setVisibility(View.GONE);

        mSdcardFormatButton.setOnClickListener(onClickListener);
        mCancelButton.setOnClickListener(onClickListener);
        mApplyButton.setOnClickListener(onClickListener);
        mDimView.setOnClickListener(onClickListener);
    }

    /**
     * Read with the progress indicator shown. It is used on create and by the retry after a
     * non-P6410 stopped reply.
     */
    private void getRequest() {
        getRequest(true);
    }

    /**
     * Starts the 30 s timeout before sending, so mOnTimeOutListener leaves the screen if the read
     * never completes. The six ranges go out as one ordered list into mDataManager, and each reply
     * reaches its listener in initCallback's dispatcher. A listener sets mCancelled once it has
     * seen enough. Any exception is printed and the screen is left as it is.
     */
    private void getRequest(boolean isShowProgress) {
        try {
            "getRequest() isShowProgress = ".concat(String.valueOf(isShowProgress));
            LogManager.onLogStop();
            startTimeOutCheck(IPC_TIME_OUT, mOnTimeOutListener, isShowProgress);
            ArrayList<IntRange> list = new ArrayList<IntRange>();
            IntRange range1 = new IntRange(1, 46);
            IntRange range2 = new IntRange(1, 45);
            IntRange range3 = new IntRange(1, 94);
            IntRange range6 = new IntRange(1, 36);
            IntRange range4 = new IntRange(1, 149);
            IntRange range5 = new IntRange(1, 89);
            list.add(range1);
            list.add(range2);
            list.add(range3);
            // quality before 149, whose reply can end the sequence early
            list.add(range6);
            list.add(range4);
            list.add(range5);
            mIpcRequestManager.startCommands(list, mDataManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Item positions 0 to 2 are High, Middle and Low, the same order as the QUAILITY constants, so
     * a position is stored as the type without any mapping. Selecting an item only records the
     * choice; nothing is sent until Apply.
     */
    private void initQuailitySpinner() {
        String[] quailityTypeArray = {
            getString(R.string.high), getString(R.string.middle), getString(R.string.low)
        };

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, quailityTypeArray);
        spinnerAdapter.setDropDownViewResource(R.layout.mutiline_spinner_dropdown_item);
        mQuailitySpinner.setAdapter(spinnerAdapter);

        mQuailitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mQuailityType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Handles the format, cancel and apply buttons. Any other id, including the dim view's, falls
     * through.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.sdcardFormatButton) {
                // EventNotifier's isUse is off while the confirm dialog is up, and either button
                // turns it back on. Only the second listener relabels the button and sends the
                // format command.
                EventNotifier.getInstance().isUse = false;
                showDefaultDialog(getString(R.string.formatting_sd_card),
                                  new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        EventNotifier.getInstance().isUse = true;
                                    }
                                  },
                                  new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        EventNotifier.getInstance().isUse = true;
                                        mSdcardFormatButton.setText(getString(R.string.formatting));
                                        setRequestSdcardFormat();
                                    }
                                  });
            } else if(id == R.id.cancelButton) {
                onBackPressed();
            } else if(id == R.id.applyButton) {
                // Cleared here because isChangeData only appends to the list.
                mUpdateHeaderDataList.clear();
                boolean isChangeData  = isChangeData(); // 값 비교 후 다를 경우 Header만 넣어준다.
                boolean isUseSdCard   = mSdcardUseCheckBox.isChecked();

                if(isUseSdCard && isStorageStop(mSdCardStatus)) { // 사용 ON일 때, 스토리지 인식 되지 않은 경우 상태 요청
                    // Nothing is written yet; the card status is read alone first. With isOffToOn
                    // set, the status listener ignores stopped statuses, and dispatcher result 1
                    // then runs isChangeData and setDataUpdate. Example: the card status is 4 and
                    // use is checked, so this read goes out. Result 1 finds that use differs from
                    // the camera and writes (1, 25),(0, 46). Result 0 then clears isOffToOn and
                    // re-reads everything 5 s later.
                    isOffToOn = true;
                    startTimeOutCheck(IPC_TIME_OUT, mOnTimeOutListener);
                    ArrayList<IntRange> list = new ArrayList<IntRange>();
                    IntRange range1 = new IntRange(1, 45);
                    list.add(range1);

                    mIpcRequestManager.startCommands(list, mDataManager);
                } else {
                    // When nothing changed, only the toast is shown and nothing is sent.
                    if(isChangeData) {
                        setDataUpdate();
                    } else {
                        ToastHelper.makeText(SdCardSetup.this, getString(R.string.Not_changed_item), Toast.LENGTH_SHORT);
                        ToastHelper.show();
                    }
                }
            }
        }
    };

    /**
     * Writes the widget values into the blocks held by mDataManager and sends
     * mUpdateHeaderDataList. When the use checkbox disagrees with the card state, only the use
     * flag is written. Otherwise quality, continuous recording, use and overwrite are all written,
     * and the ranges chosen by isChangeData are kept.
     */
    private void setDataUpdate() {
        try {
            if(mDataManager != null) {
                ChannelBlock channelBlock = mDataManager.channelBlock;
                FlagBlock flagBlock     = mDataManager.flagBlock;
                ReadyBlock readyBlock   = mDataManager.readyBlock;
                boolean isUseSdCard = mSdcardUseCheckBox.isChecked();
                new StringBuilder("setDataUpdate() isUseSdCard = ").append(isUseSdCard).append(" , mSdCardStatus = ").append(mSdCardStatus);
                LogManager.onLogStart();
                if((isUseSdCard && isStorageStop(mSdCardStatus)) || (!isUseSdCard && isStorageWorking(mSdCardStatus))) { // 사용 ON 상태 스토리지 오프이거나,사용 OFF상태인데 스토리지 작동 중인 경우
                    if(flagBlock != null) {
                        flagBlock.setSound(mSdcardUseCheckBox.isChecked()); // 사용 ON/OFF 값 Setting
                        isDataUpdate = true;
                        // Clearing the list drops any quality or continuous ranges isChangeData
                        // added, so in this case only the (0, 46) use range goes out.
                        mUpdateHeaderDataList.clear();
                        IntRange storageHeader = new IntRange(0, 46);
                        mUpdateHeaderDataList.add(storageHeader);
                    }
                } else {
                    // A block is null if its reply never arrived, and a missing block is simply
                    // not written.
                    if(channelBlock != null) {
                        setQuailityRecord(mQuailityType);
                    }

                    if(readyBlock != null) {
                        boolean isContinuous = mContinuousRecordingCheckBox.isChecked();
                        // The continuous checkbox is stored as 1 or 0.
                        readyBlock.writeInt(ReadyBlock.readyRange, isContinuous ? 1 : 0);
                    }

                    if(flagBlock != null) {
                        boolean isUseSdcard   = mSdcardUseCheckBox.isChecked();
                        boolean isCanOverwrite = mOverWriteCheckBox.isChecked();
                        flagBlock.setSound(isUseSdcard);
                        if(!isStorageStop(mSdCardStatus)) { // storage가 멈춘 상태에서는 OverWrite를 변경하지 않음
                            flagBlock.setVibrate(isCanOverwrite);
                        }
                        isDataUpdate = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The (1, 25) range goes first on every send, even when mDataManager was null and nothing
        // else was written. Example: if only the quality changed, the list [(0, 36)] goes out as
        // [(1, 25), (0, 36)].
        IntRange header = new IntRange(1, 25);
        mUpdateHeaderDataList.add(0, header);

        new StringBuilder("mUpdateHeaderDataList.size() = ").append(mUpdateHeaderDataList.size());
        LogManager.onLogStart();
        // Each send restarts the 30 s timeout.
        startTimeOutCheck(IPC_TIME_OUT, mOnTimeOutListener);
        mIpcRequestManager.startCommands(mUpdateHeaderDataList, mDataManager);
    }

    /**
     * Compares each widget with its stored block and appends one range for each group that differs
     * to mUpdateHeaderDataList. It returns true only if the list is non-empty afterwards. Because
     * it appends without clearing, the Apply click clears the list before calling it.
     */
    private boolean isChangeData() {
        boolean isChangeData = false;
        try {
            if(mDataManager != null) {
                ChannelBlock channelBlock = mDataManager.channelBlock;
                FlagBlock flagBlock     = mDataManager.flagBlock;
                ReadyBlock readyBlock = mDataManager.readyBlock;
                if(flagBlock != null) {
                    boolean isUseSdcard   = mSdcardUseCheckBox.isChecked();
                    boolean isCanOverwrite = mOverWriteCheckBox.isChecked();

                    boolean isFlagSound    = flagBlock.isSound();
                    boolean isFlagVibrate  = flagBlock.isVibrate();

                    // When use is off both on screen and on the camera, nothing else is compared.
                    // Quality or continuous edits made while use stays off count as no change, so
                    // the method returns false with the list untouched.
                    if(!isUseSdcard && !isFlagSound) {
                        return false;
                    }

                    // The three conditions form one else-if chain, so at most one (0, 46) range is
                    // added per call.
                    if(isUseSdcard != isFlagSound) { // 사용 유무  변경도 업데이트 작업 필요함.
                        IntRange storageHeader = new IntRange(0, 46);
                        mUpdateHeaderDataList.add(storageHeader);
                    } else if(isCanOverwrite != isFlagVibrate) { // OverWrite값이 변경된 경우
                        IntRange storageHeader = new IntRange(0, 46);
                        mUpdateHeaderDataList.add(storageHeader);
                    } else if(isStorageStop(mSdCardStatus) && isUseSdcard && isFlagSound) {
                        IntRange storageHeader = new IntRange(0, 46);
                        mUpdateHeaderDataList.add(storageHeader);
                    }
                }

                if(channelBlock != null) {
                    // High, Middle and Low match the third, second and first slot, and a range is
                    // added when the slot for the chosen quality is not set. Example: Middle is
                    // chosen while the camera has the third slot set, so isSecondSlot is false and
                    // (0, 36) is added.
                    switch(mQuailityType) {
                        case QUAILITY_HIGH:
                            if(!channelBlock.isThirdSlot()) {
                                IntRange storageHeader = new IntRange(0, 36);
                                mUpdateHeaderDataList.add(storageHeader);
                            }
                            break;
                        case QUAILITY_MIDDLE:
                            if(!channelBlock.isSecondSlot()) {
                                IntRange storageHeader = new IntRange(0, 36);
                                mUpdateHeaderDataList.add(storageHeader);
                            }
                            break;
                        case QUAILITY_LOW:
                            if(!channelBlock.isFirstSlot()) {
                                IntRange storageHeader = new IntRange(0, 36);
                                mUpdateHeaderDataList.add(storageHeader);
                            }
                            break;
                        default:break;
                    }
                }

                if(readyBlock != null) {
                    // When continuous recording differs between the camera and the checkbox, (0,
                    // 94) is queued.
                    boolean isContinuous = readyBlock.isReady();
                    boolean isCheckBoxContinuous = mContinuousRecordingCheckBox.isChecked();
                    if(isContinuous != isCheckBoxContinuous) {
                        IntRange header = new IntRange(0, 94);
                        mUpdateHeaderDataList.add(header);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(mUpdateHeaderDataList != null && mUpdateHeaderDataList.size() > 0) { // 값이 변경된 값이 있을 때만
            isChangeData = true;
        }

        return isChangeData;
    }

    /**
     * Shared by reads, writes and the format command. It shows the not-connected toast and leaves
     * for MainTab.
     */
    private TimeoutListener mOnTimeOutListener = new TimeoutListener() {
        @Override
        public void onTimeOut() {
            try{
                ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT);
                ToastHelper.show();
                moveTo(MainTab.class, null);
            } catch (Exception e) {e.printStackTrace();}
        }
    };

    /**
     * Needs mJid: with a blank JID, neither the DataManager nor the dispatcher is created. The
     * null checks build each one once, so later calls keep the same instances. Each listener
     * assigned below stores one kind of reply into mDataManager.
     */
    @Override
    public void initCallback() {
        if(CameraUtils.isBlank(mJid)) return;

        if(mDataManager == null) {
            mDataManager = new DataManager();
        }

        if(mIpcRequestManager == null) {
            ResponseDispatcher dispatcher    = new ResponseDispatcher();
            dispatcher.deviceNameListener = onReceiveCmdUserListener;
            dispatcher.nameListener = mIpcStorageListener;
            dispatcher.flagBlockListener = mIpcRecordListener;
            dispatcher.resultListener = mStorageFormatListener;
            dispatcher.readyListener = mContinuousListener;
            dispatcher.channelListener = mQuailityListener;
            dispatcher.modeListener = adListener;
            dispatcher.ipcConfigListener = vaListener6xxx;

            mIpcRequestManager = new CommandDispatcher(mIpcRequestCallBack, dispatcher, SdCardSetup.this, mJid);
        }
    }

    /**
     * Only filter 1 is handled. If the key differs from the one this screen was opened with, the
     * listener stops the timeout, sets mCancelled on the dispatcher and shows the change-password
     * dialog.
     */
    private ResponseDispatcher.DeviceNameListener onReceiveCmdUserListener = new ResponseDispatcher.DeviceNameListener() {
        @Override
        public void onResponse(int filter, String message, DeviceNameRecord userData) {
            switch(filter) {
                case 0:
                    break;
                case 1:
                    if(userData != null) {
                        try {
                            String privateKey = userData.readString(DeviceNameRecord.slot17);
                            if(!mPrivateKey.equals(privateKey)) {
                                stopTimeOut();
                                mIpcRequestManager.mCancelled = true;
                                showChangePasswordDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Filter 0 only marks the format as running. The poll thread itself starts when the dispatcher
     * reports result 0.
     */
    private ResponseDispatcher.ResultListener mStorageFormatListener = new ResponseDispatcher.ResultListener() {
        @Override
        public void onResponse(int filter) {
            switch(filter) {
                case 0:
                    isRunFormat = true;
                break;
            }
        }
    };

    /**
     * Filter 1 stores the status record and reads the card status from slot18. The branches below
     * decide whether the screen repaints, waits, polls or shows an error.
     */
    private ResponseDispatcher.NameListener mIpcStorageListener = new ResponseDispatcher.NameListener() {
        @Override
        public void onResponse(int filter, NameRecord storageData) {
            "OnReceiveCmdStorageListener   filter = ".concat(String.valueOf(filter));
            LogManager.onLogStart();
            switch(filter) {
                case 0:
                    break;
                case 1:
                    mDataManager.nameRecord = storageData;
                    boolean isInSdCard = checkTotalSdCardMemory();
                    mSdCardStatus = storageData.readInt(NameRecord.slot18);
                    new StringBuilder("isInSdCard = ").append(isInSdCard).append(" , sdCardStatus = ").append(mSdCardStatus);
                    LogManager.onLogStop();
                    switch (mSdCardStatus) {
                        // Statuses 1 and 4 are stopped ones, and during a switch-on they are
                        // ignored because the flow continues through dispatcher result 1. After a
                        // non-P6410 switch-on, the first stopped reply clears the flag, stops the
                        // timeout without touching progress, cancels the list and reads everything
                        // again 5 s later. Otherwise the use flag is cleared locally so refreshUi
                        // shows use off, and the list is cancelled.
                        case 1:
                        case 4:

                            if(isOffToOn)
                                break;

                            if(isOther6410SetOn) {
                                // 6410 외의 모델은 일정 시간 후 GET 요청을 다시 보냄
                                isOther6410SetOn = false;
                                stopTimeOut(false);
                                mIpcRequestManager.mCancelled = true;
                                startTimeOutCheck(SET_RECORD_ON_GET_REQUEST_TIME, new TimeoutListener(){
                                    @Override
                                    public void onTimeOut() {
                                        getRequest();
                                    }
                                }, false, false);

                                break;
                            }

                            mSdCardStatus = storageData.readInt(NameRecord.slot18);

                            if(mDataManager != null)
                                mDataManager.flagBlock.setSound(false);

                            refreshUi();
                            mIpcRequestManager.mCancelled = true;

                            break;
                        // Status 2: use is cleared locally, the list is cancelled and the screen
                        // is repainted before the error dialog. refreshUi itself skips the
                        // not-inserted dialog for this status.
                        case 2:

                            FlagBlock flagBlock = mDataManager.flagBlock;
                            if(flagBlock != null) {
                                flagBlock.setSound(false);
                            }

                            mIpcRequestManager.mCancelled = true;
                            refreshUi();
                            showDefaultDialog(getString(R.string.sd_card_error_in_sd_card_setting), new LifecycleListener() {
                                @Override
                                public void onStart() {}

                                @Override
                                public void onStop() {}

                                @Override
                                public void onReset() {}});
                            break;
                        // Statuses 5 and 6, the values isStorageFormat accepts, matter only during
                        // a switch-on. There they mark a format as running and start the poll
                        // thread without progress.
                        case 5:
                        case 6:

                            new StringBuilder("STORAGE_FORMAT isOffToOn = ").append(isOffToOn);
                            LogManager.onLogStart();
                            if(isOffToOn) { // off -> on 만 진행
                                isRunFormat = true;
                                getRequestStorageDataLoopThread(false);
                                mIpcRequestManager.mCancelled = true;
                            }
                            break;
                        // Statuses 9, 11 and 13 end a running format, and the poll thread is
                        // cancelled. During a switch-on only isRunFormat is cleared, so dispatcher
                        // result 0 takes the switch-on path. Otherwise refreshUi runs with
                        // isRunFormat still set and shows the format-complete toast.
                        case 9:
                        case 11:
                        case 13:
                            if(isRunFormat) {
                                clearStorageDataLoopThread();

                                new StringBuilder("STORAGE_WORKING isOffToOn = ").append(isOffToOn);
                                LogManager.onLogStart();
                                if(isOffToOn) {
                                    isRunFormat = false;
                                } else {
                                    refreshUi();
                                    mIpcRequestManager.mCancelled = true;
                                }
                            }
                            break;
                        // Any other status is handled like a stopped one but without the retry: it
                        // is ignored during a switch-on; otherwise use is cleared locally, the
                        // screen repaints and the list is cancelled.
                        default:
                            if(isOffToOn)
                                break;

                            mSdCardStatus = storageData.readInt(NameRecord.slot18);

                            if(mDataManager != null)
                                mDataManager.flagBlock.setSound(false);
                            refreshUi();
                            mIpcRequestManager.mCancelled = true;
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Filter 1 stores the block even when it is null. When the camera reports use off, mCancelled
     * is set and the screen is painted at once from whatever has arrived.
     */
    private ResponseDispatcher.FlagBlockListener mIpcRecordListener = new ResponseDispatcher.FlagBlockListener() {
        @Override
        public void onResponse(int filter, FlagBlock recordData6410) {
            "OnReceiveCmdRecordListener   filter = ".concat(String.valueOf(filter));
            LogManager.onLogStart();
            switch(filter) {
                case 0:
                    break;
                case 1:
                    if(recordData6410 != null) {
                        new StringBuilder("recordData6410.isOverwrite() = ").append(recordData6410.isVibrate());
                        LogManager.onLogStart();
                    } else {
                        LogManager.flushLog();
                    }

                    mDataManager.flagBlock = recordData6410;

                    if(recordData6410 != null && !recordData6410.isSound()) {
                        refreshUi();
                        mIpcRequestManager.mCancelled = true;
                    }
                    break;
            }
        }
    };

    /**
     * Stores the continuous-recording block that isChangeData and refreshUi read.
     */
    private ResponseDispatcher.ReadyListener mContinuousListener = new ResponseDispatcher.ReadyListener() {
        @Override
        public void onResponse(int filter, ReadyBlock continuousData) {
            "OnReceiveCmdContinuousListener   filter = ".concat(String.valueOf(filter));
            LogManager.onLogStart();
            switch(filter) {
                case 0:
                    break;
                case 1:
                    mDataManager.readyBlock = continuousData;

                    if(continuousData != null) {
                        new StringBuilder("continuousData.isContinuous() = ").append(continuousData.isReady());
                        LogManager.onLogStart();
                    } else {
                        LogManager.flushLog();
                    }
                    break;
            }
        }
    };

    /**
     * Stores the quality block, which refreshUi turns into the spinner position through
     * getQuailityRecord.
     */
    private ResponseDispatcher.ChannelListener mQuailityListener = new ResponseDispatcher.ChannelListener() {
        @Override
        public void onResponse(int filter, ChannelBlock quailityData) {
            switch(filter) {
                case 0:
                    break;
                case 1:
                    mDataManager.channelBlock = quailityData;
                    break;
            }
        }
    };

    /**
     * Filter 1 stores the event block. When the event state already works out to ON, this listener
     * calls the dispatcher callback's result 1 directly and sets mCancelled, ending the read from
     * here.
     */
    private ResponseDispatcher.ModeListener adListener = new ResponseDispatcher.ModeListener() {
        @Override
        public void onResponse(int filter, ModeBlock eventData) {
            LogManager.onLogStart();
            switch(filter) {
                case 0:
                    break;
                case 1:
                    mDataManager.modeBlock = eventData;

                    if(getEventOnOffCheck() == TRUE) {
                        mIpcRequestCallBack.onResult(1);
                        mIpcRequestManager.mCancelled = true;
                    }

                    break;
            }
        }
    };

    /**
     * Stores the IPC config block. getEventOnOffCheck uses its motion flag when the event block is
     * absent or off.
     */
    private ResponseDispatcher.IpcConfigListener vaListener6xxx = new ResponseDispatcher.IpcConfigListener() {
        @Override
        public void onResponse(int filter, IpcConfigRecord ipcConfigRecord) {
            LogManager.onLogStart();
            switch(filter) {
                case 0:
                    break;
                case 1:
                    mDataManager.ipcConfigRecord = ipcConfigRecord;
                    break;
            }
        }
    };

    /**
     * Receives the end of each command list. Result 0 either starts the format poll or settles the
     * screen after a switch: after a switch-on it schedules a full re-read, after use is switched
     * off it sets a stopped status and repaints 5 s later, and otherwise it repaints now. Result 1
     * either continues a switch-on with the write or repaints.
     */
    private IpcCallback mIpcRequestCallBack = new IpcCallback() {
        @Override
        public void onResult(int filter) {
            switch (filter) {
                case 0:
                    LogManager.onLogStart();

                    if(isRunFormat) {
                        // A new poll thread is asked for only when none exists or the last one has
                        // ended.
                        if(mStorageFormatCheckThread == null || !mStorageFormatCheckThread.isAlive()) {
                            getRequestStorageDataLoopThread();
                        }
                    } else {
                        boolean isUiUseSdCard = false;
                        if(mSdcardUseCheckBox != null) {
                            isUiUseSdCard = mSdcardUseCheckBox.isChecked();
                        }
                        new StringBuilder("isUiUseSdCard = ").append(isUiUseSdCard).append("  , isOffToOn = ").append(isOffToOn);
                        LogManager.onLogStop();
                        if(isUiUseSdCard && isOffToOn) {

                            // The switch-on is over. isOffToOn is cleared so stopped statuses are
                            // handled again, non-P6410 models get one more retry through
                            // isOther6410SetOn, and the full read runs after 5 s without progress.
                            isOffToOn = false;
                            isOther6410SetOn = !CameraUtils.isP6410Model(mModelName);
                            stopTimeOut(false);
                            startTimeOutCheck(SET_RECORD_ON_GET_REQUEST_TIME, new TimeoutListener(){
                                @Override
                                public void onTimeOut() {
                                    getRequest(false);
                                }
                            }, false, false);
                        } else {
                            if(!isUiUseSdCard) {
                                // With use switched off, the status is set to 4 on P6410 models
                                // and 1 on others. Both are stopped values, so refreshUi treats
                                // the card as absent when it runs 5 s later.
                                mSdCardStatus = CameraUtils.isP6410Model(mModelName) ? 4 : 1;
                                LogManager.onLogStart();
                                stopTimeOut(false);
                                startTimeOutCheck(SET_RECORD_ON_GET_REQUEST_TIME, new TimeoutListener(){
                                    @Override
                                    public void onTimeOut() {
                                        refreshUi();
                                    }
                                }, false, false);
                            } else {
                                refreshUi();
                            }
                        }
                    }
                    break;
                case 1:
                    new StringBuilder("IpcRequestCallBack  GET isOffToOn = ").append(isOffToOn).append("  ,  isRunFormat = ").append(isRunFormat);
                    LogManager.onLogStart();
                    // A completed read ends any pending non-P6410 retry.
                    isOther6410SetOn = false;
                    // During a switch-on, the status read just done leads to the write if anything
                    // differs. Otherwise the screen repaints, unless a format is still being
                    // polled.
                    if(isOffToOn) {
                        if(isChangeData())
                            setDataUpdate();
                    } else {
                        if(!isRunFormat)
                            refreshUi();
                    }

                    break;
            }
        }
    };

    /**
     * Returns false only when mDataManager is null or the total size in slot10 is 0 or less. An
     * exception, for example from a missing record, ends with true.
     */
    private boolean checkTotalSdCardMemory() {
        try {
            if(mDataManager == null)
                return false;

            int totalMemory = mDataManager.nameRecord.readInt(NameRecord.slot10);
            "totalMemory = ".concat(String.valueOf(totalMemory));
            LogManager.onLogStart();

            if(totalMemory <= 0) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Shows used space as a whole percent: (total − free) × 100 / total, truncated. Example: free
     * 3,000 and total 8,000 give 5,000 × 100 / 8,000 = 62.5, shown as 62. With both values 0, as
     * setDimLayout passes them, the result is NaN and the int cast yields 0.
     */
    private void showProgressBarPercent(double freeMemory, double totalMemory) {
        double remainMemory = totalMemory - freeMemory;
        int progress = (int) (remainMemory * 100.0 / totalMemory);
        try {
            if(mSdcardProgressbar != null) {
                mSdcardProgressbar.setProgress(progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All three slots are cleared first, so exactly one is set for 0, 1 or 2. Any other value
     * leaves all three at 0.
     */
    private void setQuailityRecord(int quaility) {
        try {
            if(mDataManager == null) {
                return;
            }

            ChannelBlock channelBlock = mDataManager.channelBlock;
            if(channelBlock != null) {
                channelBlock.setThirdSlot(0); // Hight
                channelBlock.setSecondSlot(0); // Middle
                channelBlock.setFirstSlot(0); // Low
                switch(quaility) {
                    case QUAILITY_HIGH:
                        channelBlock.setThirdSlot(1);
                        break;
                    case QUAILITY_MIDDLE:
                        channelBlock.setSecondSlot(1);
                        break;
                    case QUAILITY_LOW:
                        channelBlock.setFirstSlot(1);
                        break;
                    default:break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the slots in the order third, second, first and takes the first one that is set. With
     * no block, or no slot set, the result is High.
     */
    private int getQuailityRecord() {
        int quailityType = QUAILITY_HIGH;
        try {
            if(mDataManager == null) {
                return quailityType;
            }

            ChannelBlock channelBlock = mDataManager.channelBlock;
            if(channelBlock != null) {
                boolean isThirdSlot  = channelBlock.isThirdSlot();
                boolean isSecondSlot = channelBlock.isSecondSlot();
                boolean isFirstSlot  = channelBlock.isFirstSlot();
                if(isThirdSlot) { // 1. Hight
                    quailityType = QUAILITY_HIGH;
                } else if(isSecondSlot) { // 2. Middle
                    quailityType = QUAILITY_MIDDLE;
                } else if(isFirstSlot) { // 3. Low
                    quailityType = QUAILITY_LOW;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quailityType;
    }

    /**
     * Dimming also clears the continuous and overwrite checkboxes, shows 0.00 for both sizes and
     * puts 0 on the progress bar. Undimming only hides the overlay.
     */
    private void setDimLayout(boolean isShowDim) {
        setShowDimLayout(isShowDim);

        if(isShowDim) {
            mContinuousRecordingCheckBox.setChecked(false);
            mOverWriteCheckBox.setChecked(false);

            double totalMemory = 0;
            double freeMemory = 0;
            showProgressBarPercent(freeMemory, totalMemory);

            String showFreeMemory   = String.format("%.2f", freeMemory);
            String showTotalMemory  = String.format("%.2f", totalMemory);

            mFreeMemoryTextView.setText(showFreeMemory);
            mTotalMemoryTextView.setText(showTotalMemory);
        }
    }

    private void setShowDimLayout(boolean isShow) {
        if(mDimView != null) {
            mDimView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Polls the card status during a format: every second it sends the single (1, 45) read while
     * isRunFormat is set. It stops only when cancelled (202) or when the timeout set by
     * getRequestStorageDataLoopThread has passed (203). Its status replies reach
     * mIpcStorageListener, whose 9/11/13 branch cancels it. StorageFormatCheckCallback, passed in
     * as the constructor's callback, acts on 203.
     */
    final class StorageFormatCheckThread extends TimedWorker {
        private ArrayList<IntRange> pendingRequests = null;

        public StorageFormatCheckThread(ResultCallback<String> timeOutCallback) {
            super(timeOutCallback);
            pendingRequests = new ArrayList<IntRange>();

            IntRange header = new IntRange(1, 45);
            pendingRequests.add(header);
        }

        @Override
        public void onBegin() {}

        @Override
        public int doWork() throws InterruptedException {
            // The sleep comes before each check, so the first poll goes out about a second after
            // start. Cancel and timeout are tested before sending, so no poll follows either one.
            while (true) {
                Thread.sleep(1000);
                if (cancelled) {
                    return 202;
                }
                if (isTimedOut()) {
                    return 203;
                }

                if(isRunFormat) {
                    if(pendingRequests != null && pendingRequests.size() > 0) {
                        mIpcRequestManager.startCommands(pendingRequests, mDataManager);
                    }
                }
            }
        }

        @Override
        public Object onComplete(int resultCode) {
            return null;
        }

        @Override
        public void onTimedOut() {}

        @Override
        public void onStopped() {}
    }

    /**
     * Paints the screen from the blocks in mDataManager after stopping the timeout and resizing
     * the dim overlay. When use is off but the card status is 9 or 11, the controls are dimmed and
     * painting stops there. Otherwise sizes and quality are set, plus the checkboxes when use is
     * on and the card is present. Then one message is chosen: the not-inserted dialog first, then
     * the saved toast, then the format-complete toast. Finally the overlay follows card presence.
     */
    private void refreshUi() {
        LogManager.onLogStart();
        stopTimeOut();
        createDimView();

        try {
            NameRecord nameRecord       = mDataManager.nameRecord;
            FlagBlock flagBlock       = mDataManager.flagBlock;
            ReadyBlock continuousRecord = mDataManager.readyBlock;
            ChannelBlock channelRecord    = mDataManager.channelBlock;

            String showIsModeOnOff = getEventOnOffCheck();
            mEventRecordOnOffTextView.setText(showIsModeOnOff);

            boolean isUseSdcard = false;
            boolean isCanOverwrite = false;
            if(flagBlock != null) {
                isUseSdcard = flagBlock.isSound();
                isCanOverwrite = flagBlock.isVibrate();

                new StringBuilder("isUseSdcard = ").append(isUseSdcard).append(" ,isCanOverwrite = ")
                        .append(isCanOverwrite).append(" ,mSdCardStatus = ").append(mSdCardStatus);
                LogManager.onLogStart();
            }

            // 사용 유무가 off 이고 스토리지가 녹화 중이면 나머지 UI 비활성화
            if(!isUseSdcard && isStorageWorking(mSdCardStatus)) {
                setDimLayout(true);

                if(isDataUpdate) {
                    isDataUpdate = false;
                    ToastHelper.makeText(this, getString(R.string.Change_saved), Toast.LENGTH_LONG);
                    ToastHelper.show();
                }
                return;
            }

            boolean isContinuous = false;
            // A card counts as present unless its status is 1, 2 or 4.
            boolean isInSdcard = !isStorageStop(mSdCardStatus);

            int totalMemory = 0;
            int freeMemory  = 0;
            if(nameRecord != null) {
                freeMemory  = nameRecord.readInt(NameRecord.slot14);
                totalMemory = nameRecord.readInt(NameRecord.slot10);
                new StringBuilder("storageData.getStatus() = ").append(nameRecord.readInt(NameRecord.slot18));
                LogManager.onLogStart();
                new StringBuilder("totalMemory = ").append(totalMemory).append(" , freeMemory = ").append(freeMemory);
                LogManager.onLogStart();
            }

            if(continuousRecord != null) {
                isContinuous = continuousRecord.isReady();
                "isCanOverwrite = ".concat(String.valueOf(isCanOverwrite));
                LogManager.onLogStart();
            }

            if(channelRecord != null) {
                // The spinner follows the camera here, replacing any choice that was not yet sent.
                mQuailityType = getQuailityRecord();
                mQuailitySpinner.setSelection(mQuailityType);
            }

            // With use on but the card stopped, isUseSdcard becomes false. The checkbox block
            // below is then skipped, and the boxes keep their current state.
            if(isUseSdcard) {
                if(!isInSdcard) { // 사용 유무가 ON 일 때 SDCARD가 켜졌는지 확인
                    isUseSdcard = false;
                }
            }

            showProgressBarPercent(freeMemory, totalMemory);
            // Sizes are divided by 1024 and shown with two decimals. Example: 8,192 becomes 8.00
            // and 3,000 becomes 2.93.
            double freeMemoryMb = freeMemory / 1024.0;
            double totalMemoryMb = totalMemory / 1024.0;

            String showFreeMemory   = String.format("%.2f", freeMemoryMb);
            String showTotalMemory  = String.format("%.2f", totalMemoryMb);
            mFreeMemoryTextView.setText(showFreeMemory);
            mTotalMemoryTextView.setText(showTotalMemory);

            if (isUseSdcard) {
                mSdcardUseCheckBox.setChecked(isUseSdcard);
                mOverWriteCheckBox.setChecked(isCanOverwrite);
                mContinuousRecordingCheckBox.setChecked(isContinuous);
                new StringBuilder("refreshUi() isUseSdcard = ").append(isUseSdcard)
                        .append("  , isCanOverwrite = ").append(isCanOverwrite)
                        .append("   , isContinuous = ").append(isContinuous);
                LogManager.onLogStart();
            }

            mSdcardFormatButton.setEnabled(true);
            mSdcardFormatButton.setText(getString(R.string.format));

            new StringBuilder("isSdCardOn = ").append(isSdCardOn).append(" , isInSdCard = ").append(isInSdcard);
            LogManager.onLogStart();

            // The not-inserted dialog appears only when this refresh and the previous one both
            // found the card stopped. It is not shown for status 2, which has its own error
            // dialog.
            if(!isSdCardOn && !isInSdcard) {
                mSdcardUseCheckBox.setChecked(false);
                if(mSdCardStatus != 2) { // 2는 에러 다이알로그를 따로 띄움
                    showDefaultDialog(getString(R.string.not_input_sdcard), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
            } else if(isDataUpdate) {
                isDataUpdate = false;
                ToastHelper.makeText(this, getString(R.string.Change_saved), Toast.LENGTH_LONG);
                ToastHelper.show();
            } else {
                // The format-complete toast is shown only when no other message applied, and it
                // clears isRunFormat.
                if(isRunFormat) {
                    isRunFormat = false;
                    mSdcardFormatButton.setText(getString(R.string.format));
                    ToastHelper.makeText(this, getString(R.string.complete_format), Toast.LENGTH_LONG);
                    ToastHelper.show();
                }
            }

            // The overlay is shown whenever the card is not present. The presence is kept for the
            // next refresh's comparison.
            setDimLayout(!isInSdcard);
            isSdCardOn = isInSdcard;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the overlay to cover everything below the use row, leaving the use checkbox reachable:
     * height = max(top of line5, scroll view height) − use-row height, with a top margin of the
     * use-row height. Example: line5 top 1,200, scroll height 900 and use row 150 give height
     * 1,050 and margin 150. Before the first layout pass, getTop and getHeight return 0.
     */
    private void createDimView() {
        if (mScrollView == null) {
            mScrollView = (ScrollView)findViewById(R.id.sdCardScrollView);
        }

        if(mSdcardUseRelativeLayout == null) {
            mSdcardUseRelativeLayout = (RelativeLayout)findViewById(R.id.sdcardUseRelativeLayout);
        }

        if(mDimView == null) {
            mDimView = (View)findViewById(R.id.dimView);
        }

        int bottomTop           = findViewById(R.id.line5).getTop();
        int scollHeight         = mScrollView.getHeight();

        if(scollHeight > bottomTop) {
            bottomTop = scollHeight;
        }

        int sdcardUseLayoutBottomTop = mSdcardUseRelativeLayout.getHeight();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (bottomTop-sdcardUseLayoutBottomTop));
        layoutParams.setMargins(0, sdcardUseLayoutBottomTop, 0, 0);
        mDimView.setLayoutParams(layoutParams);
    }

    /**
     * Sends the single (0, 50) command under the default timeout, but only when the inherited
     * mXmppIPC exists. Its reply reaches mStorageFormatListener, which marks the format running.
     */
    private void setRequestSdcardFormat() {
        try {
            if(mXmppIPC != null) {
                startTimeOutCheck(mOnTimeOutListener);
                ArrayList<IntRange> list = new ArrayList<IntRange>();
                IntRange format = new IntRange(0, 50);
                list.add(format);

                mIpcRequestManager.startCommands(list, mDataManager);
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    // ---------------------------------------------------------------------------------------
    // StorageFormatCheckThread
    private void clearStorageDataLoopThread() {
        // Cancels the poll thread and drops the reference, so a later format can start a new one.
        if(mStorageFormatCheckThread != null) {
            mStorageFormatCheckThread.cancel();
            mStorageFormatCheckThread = null;
        }
    }

    /**
     * True only while a poll thread exists and is running.
     */
    private boolean isRunStorageFormatCheckThread() {
        return (mStorageFormatCheckThread != null && mStorageFormatCheckThread.isAlive());
    }

    private void getRequestStorageDataLoopThread() {
        getRequestStorageDataLoopThread(true);
    }

    /**
     * If a thread object already exists, whether alive or ended, no new one is made and only the
     * timeout is stopped. Otherwise the current timeout is stopped without progress and a new
     * thread starts with the 60 s limit.
     */
    private void getRequestStorageDataLoopThread(boolean isShowProgress) {
        if(mStorageFormatCheckThread != null) {
            new StringBuilder("!mStorageFormatCheckThread.isAlive() = ").append(!mStorageFormatCheckThread.isAlive());
            LogManager.onLogStart();
            stopTimeOut(isShowProgress);
        } else {
            if(mStorageFormatCheckThread == null) {
                stopTimeOut(false);
                mStorageFormatCheckThread = new StorageFormatCheckThread(new StorageFormatCheckCallback(this));
                mStorageFormatCheckThread.setTimeout(FORMAT_TIME_OUT);
                mStorageFormatCheckThread.start();
                LogManager.onLogStart();
            }
        }
    }

    // ----------------------------------------------------------------------------------------------
    private String getEventOnOffCheck() {
        ModeBlock eventRecord = mDataManager.modeBlock;
        IpcConfigRecord ipcConfigRecord = mDataManager.ipcConfigRecord;
        NameRecord nameRecord = mDataManager.nameRecord;

        FlagBlock flagBlock = mDataManager.flagBlock;
        if(flagBlock != null && !flagBlock.isSound()) {
            return FALSE;
        }

        if(nameRecord != null && isStorageStop(nameRecord.readInt(NameRecord.slot18))) {
            return FALSE;
        }

        if(eventRecord != null && eventRecord.isFlag()) {
            return TRUE;
        } else if(ipcConfigRecord != null && ipcConfigRecord.isMotionEnable()) {
            return TRUE;
        }

        return FALSE;
    }

    /**
     * Card status groups: 5 and 6 for formatting, 1, 2 and 4 for stopped, 9 and 11 for working.
     * Status 13 is in none of them, though the status listener handles it together with 9 and 11.
     */
    private  boolean isStorageFormat(int status) {
        return (status == 6 || status == 5);
    }

    private  boolean isStorageStop(int status) {
        return (status == 4 || status == 1 || status == 2);
    }

    private  boolean isStorageWorking(int status) {
        return (status == 9 || status == 11);
    }
}
