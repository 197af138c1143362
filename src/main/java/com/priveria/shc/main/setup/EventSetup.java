/*
 * Reads a camera's event settings through IPC commands, shows them in checkboxes and two seek bars
 * that run from 1 to 5, and writes back only the settings that changed. onCreate finds the camera
 * from the intent extras and builds the views. initCallback then wires a ResponseDispatcher whose
 * listeners each store a received block in the shared DataManager, and getRequest sends the read
 * commands under a timeout. When mIpcRequestCallBack reports a result, refreshUI copies the blocks
 * into the views and takes a snapshot of them. The apply button has isChanged compare the views
 * with that snapshot and queue command entries, and requestUpdate or requestUpdate6xxx writes the
 * views into the blocks and sends the queue. A separate path behind mbtnGoogleConnect fetches a
 * URL, shows it in a token dialog, and uses isAuthUrlGetting and isPinSetting to tell its results
 * apart from ordinary ones.
 */
package com.priveria.shc.main.setup;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Toast;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.constant.SHCConstant;
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.main.tab.MainTab;
import com.jallatec.smartcam.R;

import java.util.ArrayList;

import unnamed.AlarmFlagRecord;
import unnamed.ArmingBlock;
import unnamed.BlobBlock;
import unnamed.CameraUtils;
import unnamed.CommandDispatcher;
import unnamed.ConfigStringRecord;
import unnamed.DataManager;
import unnamed.DeviceNameRecord;
import unnamed.EnabledFlagRecord;
import unnamed.EventNotifier;
import unnamed.FlagRecord;
import unnamed.IntRange;
import unnamed.IpcCallback;
import unnamed.IpcConfigRecord;
import unnamed.LabelBlock;
import unnamed.LogManager;
import unnamed.ModeBlock;
import unnamed.PowerBlock;
import unnamed.RecordBlock;
import unnamed.ResponseDispatcher;
import unnamed.SwitchBlock;
import unnamed.TimeoutListener;
import unnamed.ToastHelper;

/**
 * Every step branches on CameraUtils.isSnhBnModel. Models for which it is true use
 * enabledFlagRecord, ipcConfigRecord and modeBlock, and the other models use switchBlock and
 * flagRecord.
 */
public class EventSetup  extends BaseActivity  {
	private static final String TAG = EventSetup.class.getSimpleName();
	private Activity mActivity = null;
	private Button mBtn_apply = null;
	
	private CheckBox mChk_push_alarm = null;
	private CheckBox mChk_motion_detection = null;
	private CheckBox mChk_audio_detection = null;
	private ViewGroup mLl_youtube_setting = null;
	private ViewGroup mCheckYoutubeLayout =  null;
	private CheckBox mChk_youtube_event = null;
	private ViewGroup mCheckGoogleDriveLayout = null;
	private CheckBox mChk_google_drvie_event = null;
	private Button mbtnGoogleConnect = null;
	private CheckBox mChk_picasa_event = null;
	private SeekBar mSb_motion_detection = null;
	private SeekBar mSb_audio_detection = null; 
	/**
	 * Snapshot of the view state, taken at the end of each refreshUI run. isChanged compares the
	 * current views against it, so after a successful apply the next refreshUI makes the saved
	 * values the new baseline.
	 */
	private boolean mInitIsPushAlarm 		= false;
	private boolean mInitMotionDetection 	= false;
	private int mInitMotionValue 			= 0;
	private boolean mInitAudioDection 		= false;
	private int mInitAudioValue 			= 0;
	/**
	 * Filled from labelBlock in refreshUI, and a null or empty read becomes "".
	 */
	private String mInitGoogleId 			= "";
	private String mInitGooglePwd 			= "";
	
	private boolean mInitIsYoutube          = false;
	private boolean mInitIsGDrive          = false;
	private boolean mInitIsPicasa           = false;
	
	/**
	 * Set true in initData and false at the end of the first refreshUI. It makes setSeekBarUI run
	 * only once and keeps the "Change_saved" toast from showing after the initial load.
	 */
	private boolean isFirstRun = false;
	
	private WebView mWebViewGoogleDrive = null;
	/**
	 * Set by gDrivePinListener before the dispatcher reports result 0. While it is true, that
	 * result dismisses the Google popup instead of refreshing the UI, and mIpcRequestCallBack
	 * clears it again.
	 */
	private boolean isPinSetting = false;
	/**
	 * Set by gDriveAuthUrlListener so that the next result 1 opens the token dialog with the
	 * received URL instead of calling refreshUI. It is cleared once that result is handled.
	 */
	private boolean isAuthUrlGetting = false;
	
	private String mPrivateKey = "";
	private String mJid = "";
	private String mCurrentFirmwareVersion = "";
	
	/**
	 * Serialized snapshots of configStringRecord and labelBlock taken in refreshUI. isChanged
	 * compares them with a fresh serialization, so text edits made through onActivityResult count
	 * as changes even when a checkbox is unchanged.
	 */
	private String mYoutubeData = "";
	private String mPicasaData = "";
	
	private static final int DIALOG_TASKING = 1;
	/**
	 * requestUpdate6xxx indexes these tables with audio bar progress minus 1, so bar position 2
	 * gives 80 here and 59 in the 6440 table. getAudioValue maps a stored value back to a bar
	 * position.
	 */
	private static final int[] AUDIO_DETECTION_TABLE_6410 = new int[] { 100, 80, 60, 40, 20 };
	private static final int[] AUDIO_DETECTION_TABLE_6440 = new int[] { 95, 59, 20, 12, 6 };
	
	private Button mBtn_cancel = null;
	/**
	 * Both are computed once in setGDriveAndYoutubeLayoutVisibility. mGDriveLayoutVisibility then
	 * decides whether command 165 is read, written and compared, and whether the Google Drive
	 * checkbox is filled.
	 */
	private int mGDriveLayoutVisibility = View.GONE;
	private int mYoutubeLayoutVisibility = View.GONE;
	/**
	 * Cleared on each apply and then filled by isChanged with (0, id) entries. An update method
	 * may then insert further entries at the front before the whole list is sent.
	 */
	private ArrayList<IntRange> mUpdateHeaderDataList = new ArrayList<IntRange>();
	
	/**
	 * Both are created together in initCallback. Every startCommands call receives mDataManager,
	 * and the listeners store their response blocks in it. onDestroy clears it and sets it to
	 * null.
	 */
	private CommandDispatcher mIpcRequestManager = null;
	private DataManager mDataManager = null;

	private RosterInfo mRosterInfo = null;
	private String mModelName = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		mActivity = this;
		initData();
		// A null roster means initData has already shown a toast and moved to MainTab, so no
		// layout is set and no requests are sent.
		if(mRosterInfo == null){
			return;
		}
		initUI();
		initUIData();
		setGDriveAndYoutubeLayoutVisibility();
		initEvent();
		initCallback();
		getRequest();
	}
	
	

	/***********************************************************************************************
	* initData
	***********************************************************************************************/
	private void initData() {
		// Without extras, mRosterInfo stays null and the activity leaves through the branch below.
		Bundle extras = getIntent().getExtras();
		
		isFirstRun = true;
		
		if (extras != null) {
			mPrivateKey = extras.getString("privateKey");
			mJid = extras.getString("JID");
			mCurrentFirmwareVersion = extras.getString("extrasFirmwareVersion");
			// The camera is looked up by its JID in the roster manager held by the base activity.
			// The model name found here drives every model branch in this class.
			mRosterInfo = mRosterManager.getRosterInfo(mJid);
			mModelName = mRosterManager.getModelName(mJid);
		}
		
		if(mRosterInfo == null){
			ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG);
			ToastHelper.show();
			moveTo(MainTab.class, null);
			return;
		}
	}
	
	
	/***********************************************************************************************
	* initUI
	***********************************************************************************************/
	private void initUI() {
		// The content view is set only here, so none of the view fields exist until initUI has
		// run.
		setContentView(R.layout.event_setup);
		mChk_push_alarm = (CheckBox) findViewById(R.id.cbPushAlarm);
		mChk_motion_detection = (CheckBox) findViewById(R.id.cbMotionDetection);
		mSb_motion_detection = (SeekBar) findViewById(R.id.sb_motion_detection);
		mChk_audio_detection = (CheckBox) findViewById(R.id.cbAudioDetection);
		mSb_audio_detection = (SeekBar) findViewById(R.id.sb_audio_detection);
		mChk_youtube_event = (CheckBox) findViewById(R.id.cbYoutube);
		mChk_picasa_event = (CheckBox) findViewById(R.id.cbPicasa);
		mChk_google_drvie_event = (CheckBox) findViewById(R.id.cbGoogleDrive);
		mbtnGoogleConnect = (Button) findViewById(R.id.googleConnectButton);
		mBtn_apply = (Button) findViewById(R.id.btn_apply);
		mBtn_cancel = (Button) findViewById(R.id.btn_cancel);
	}

	/**
	 * Google Drive shows only for an isSnh1011Model model that passes the firmware check, and
	 * YouTube is then hidden. In every other case Google Drive is hidden and YouTube shows only
	 * for isSnh1010Family. For example, a model that fails the 1011 check but is in the 1010
	 * family gets Google Drive GONE and YouTube VISIBLE.
	 */
	private void setGDriveAndYoutubeLayoutVisibility(){
		if (CameraUtils.isSnh1011Model(mModelName)) {
			if (!CameraUtils.isFirmwareVersionAtLeast(mCurrentFirmwareVersion, mModelName)) {
				mGDriveLayoutVisibility = View.GONE;
				
				if (CameraUtils.isSnh1010Family(mModelName)) {
					mYoutubeLayoutVisibility = View.VISIBLE;
				} else {
					mYoutubeLayoutVisibility = View.GONE;
				}
			} else {
				mGDriveLayoutVisibility = View.VISIBLE;
				mYoutubeLayoutVisibility = View.GONE;
			}
		} else {
			mGDriveLayoutVisibility = View.GONE;
			
			if (CameraUtils.isSnh1010Family(mModelName)) {
				mYoutubeLayoutVisibility = View.VISIBLE;
			} else {
				mYoutubeLayoutVisibility = View.GONE;
			}
		}
	}

	/***********************************************************************************************
	* initUIData
	***********************************************************************************************/
	private void initUIData(){
		try{
			// Both branches set a maximum of 5. Together with the listeners that raise 0 to 1,
			// this makes both bars run from 1 to 5.
			if(CameraUtils.isSnhBnModel(mModelName)){
				mSb_motion_detection.setMax(5);
			}else{
				mSb_motion_detection.setMax(5);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		mSb_audio_detection.setMax(5);
	}

	/***********************************************************************************************
	* initEvent
	***********************************************************************************************/
	private void initEvent() {
		
		initEventSeekBar();
		initEventYoutubeAndPicasa();
		
		
		mBtn_apply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no login, a toast is shown and nothing is queued or sent.
				if(!mLoginManager.isLoggedIn()){
					ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Network_Disconnected), Toast.LENGTH_SHORT);
					ToastHelper.show();
					return;
				}
				
				// The list is cleared first because isChanged only appends to it. Without this,
				// the entries from a previous apply would be sent again.
				mUpdateHeaderDataList.clear();
				boolean isChanged = isChanged();
				if(isChanged == false){
					// The duration is passed as the literal 1000 instead of a Toast length
					// constant.
					ToastHelper.makeText(mActivity, getString(R.string.Not_changed_item), 1000);
					ToastHelper.show();
				} else {
					// The choice of write path follows the same model test as the read path in
					// getRequest.
					if(mRosterInfo != null){
						if(CameraUtils.isSnhBnModel(mModelName)){
							requestUpdate6xxx();
						}else{
							requestUpdate();
						}
					}
				}
			}
		});
		
		mBtn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				// Cancel only finishes this screen and sends nothing. Back and the title back
				// button move to CameraSetup instead.
				finish();
			}
		});
	}	

	/***********************************************************************************************
	* initEventSeekBar
	***********************************************************************************************/
	private void initEventSeekBar(){
		try{
			mSb_motion_detection.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					LogManager.onLogStart();
					// Raising 0 to 1 keeps the bar minimum at 1. The setProgress call fires this
					// listener again with 1, and that second call changes nothing.
					if(mSb_motion_detection.getProgress()==0){
						mSb_motion_detection.setProgress(1);
					}
				}
			});
			
			mSb_audio_detection.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
					
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					LogManager.onLogStart();
					
					int detectionVal = seekBar.getProgress();
					
					// Keeping the value at 1 or above means progress minus 1 is always a valid
					// index from 0 to 4 into the audio detection tables.
					if(detectionVal==0){
						seekBar.setProgress(1);
						return;
					}
					
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/***********************************************************************************************
	* initEventYoutubeAndPicsa
	***********************************************************************************************/
	private void initEventYoutubeAndPicasa(){
		mbtnGoogleConnect.setOnClickListener(onClickGoogleConnect);
	}

	/***********************************************************************************************
	* initCallback
	***********************************************************************************************/
	public void initCallback(){
		// With a blank JID, no dispatcher or DataManager is created.
		if(CameraUtils.isBlank(mJid)){
			return;
		}
		
			
		// The dispatcher and DataManager are created only on the first call, so calling this again
		// keeps the existing pair.
		if(mIpcRequestManager == null){
			mDataManager= new DataManager();
			ResponseDispatcher responseDispatcher = new ResponseDispatcher();
			// Each dispatcher slot sends one response type to one listener, and each listener
			// stores its block in one DataManager field. The listener names do not match the block
			// types they receive, so follow the types assigned here.
			responseDispatcher.deviceNameListener = onReceiveCmdUserListener;
			responseDispatcher.flagRecordListener = vaListener;
			responseDispatcher.ipcConfigListener = vaListener6xxx;
			responseDispatcher.modeListener = adListener;
			responseDispatcher.configStringListener = youtubeListener;
			responseDispatcher.labelListener = picasaListener;
			responseDispatcher.enabledFlagListener = xmppConfigListener;
			responseDispatcher.configStringAltListener = youtubeConfigListener;
			responseDispatcher.alarmFlagListener = videoListener;
			responseDispatcher.switchListener = googleListener;
			responseDispatcher.armingListener = cmosListener;
			responseDispatcher.powerListener = gDriveListener;
			responseDispatcher.blobListener = gDriveAuthUrlListener;
			responseDispatcher.recordListener = gDrivePinListener;
			
			// mIpcRequestCallBack receives the overall result of each startCommands batch. This is
			// where the UI refresh and the Google popup steps begin.
			mIpcRequestManager = new CommandDispatcher(mIpcRequestCallBack, responseDispatcher,this, mJid);
		}
	}
	
	/***********************************************************************************************
	* OnReceiveCmdListener
	***********************************************************************************************/
	private ResponseDispatcher.DeviceNameListener onReceiveCmdUserListener = new ResponseDispatcher.DeviceNameListener(){
		@Override
		public void onResponse(int id, String path, DeviceNameRecord body) {
			switch (id) {
			case 1:
					if(body != null){
						// If the key returned for id 1 differs from the one passed in the extras,
						// the timeout is stopped and the change-password dialog opens. A null body
						// or id 0 is ignored.
						String recvKey = body.readString(DeviceNameRecord.slot17);
						if(!mPrivateKey.equals(recvKey)){
							stopTimeOut();
							showChangePasswordDialog();
		     				return;
		     			}
					}
				break;

			case 0:
				break;
			}
		}
	};
	
	private ResponseDispatcher.FlagRecordListener vaListener = new ResponseDispatcher.FlagRecordListener() {
		@Override
		public void onResponse(int id, FlagRecord body) {
			switch(id){
				case 1:{
						mDataManager.flagRecord = body;
					}
					break;
					
				case 0:
					break;
			}
			
		}
	};
	
	private ResponseDispatcher.IpcConfigListener vaListener6xxx = new ResponseDispatcher.IpcConfigListener() {
		@Override
		public void onResponse(int id, IpcConfigRecord body) {
			switch(id){
				case 1:{
						mDataManager.ipcConfigRecord = body;
					}
					break;
		  			
				case 0:
					break;
			}
		}
	};
	
	private ResponseDispatcher.ModeListener adListener = new ResponseDispatcher.ModeListener() {
		@Override
		public void onResponse(int id, ModeBlock body) {
			switch(id){
				case 1:{
						mDataManager.modeBlock = body;
					}
					break;
					
				case 0:
					break;
			}
		}
	};
	
	private ResponseDispatcher.ConfigStringListener youtubeListener = new ResponseDispatcher.ConfigStringListener() {
		@Override
		public void onResponse(int id, ConfigStringRecord body) {
			LogManager.onLogStart();
			switch(id){
				case 1:{
					mDataManager.configStringRecord = body;
				}
				break;
	  			
			case 0:
				break;
			}
		}
	};

	private ResponseDispatcher.LabelListener picasaListener = new ResponseDispatcher.LabelListener() {
		@Override
		public void onResponse(int id, LabelBlock body) {
			switch(id){
				case 1:{
						mDataManager.labelBlock = body;
					}
					break;
					
				case 0:
					break;
			}
		}
	};
	
	private ResponseDispatcher.EnabledFlagListener xmppConfigListener = new ResponseDispatcher.EnabledFlagListener() {
		
		// enabledFlagRecord holds the push alarm state on BN models.
		@Override
		public void onResponse(int id, EnabledFlagRecord body) {
			switch(id){
				case 1:{
						mDataManager.enabledFlagRecord = body;
					}
					break;
					
				case 0:
					break;
			}
		}
	};
	
	private ResponseDispatcher.ConfigStringAltListener youtubeConfigListener = new ResponseDispatcher.ConfigStringAltListener() {
		@Override
		public void onResponse(int id, ConfigStringRecord body) {
			switch(id){
				case 1:{
					try {
						mDataManager.configStringRecord = body;
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
				break;
					
				case 0:
					break;
			}
		}
	};
	
	private ResponseDispatcher.AlarmFlagListener videoListener = new ResponseDispatcher.AlarmFlagListener() {
		@Override
		public void onResponse(int id, AlarmFlagRecord body) {
			
		}
	};
	
	private ResponseDispatcher.SwitchListener googleListener = new ResponseDispatcher.SwitchListener() {
		@Override
		public void onResponse(int id, SwitchBlock body) {
			switch(id){
				case 1:{
					try{
						mDataManager.switchBlock = body;
					}catch (Exception e){
						e.printStackTrace();
					}
				}

				case 0:
					break;
			}
		}
	};
	
	private ResponseDispatcher.ArmingListener cmosListener = new ResponseDispatcher.ArmingListener() {
		@Override
		public void onResponse(int id, ArmingBlock body) {
			switch(id){
				case 1:{
					try {
						mDataManager.armingBlock = body;
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
					
				case 0:
					break;
			}
		}
	};
	
	private ResponseDispatcher.PowerListener gDriveListener = new ResponseDispatcher.PowerListener() {
		@Override
		public void onResponse(int id, PowerBlock body) {
			switch(id){
				case 1:{
					try {
						mDataManager.powerBlock = body;
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
					
				case 0:
					break;
			}
		}
	};
	

	private ResponseDispatcher.BlobListener gDriveAuthUrlListener = new ResponseDispatcher.BlobListener() {
		@Override
		public void onResponse(int id, BlobBlock body) {
			switch (id) {
				case 1: {
					try {
						isAuthUrlGetting = true;
						mDataManager.blobBlock = body;
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}

				case 0:
					break;
			}
		}
	};
	
	private ResponseDispatcher.RecordListener gDrivePinListener = new ResponseDispatcher.RecordListener() {
		@Override
		public void onResponse(int id, RecordBlock body) {
			// the pin result is reported with id 0
			switch (id) {
				// Setting the flag here sends the next result 0 in mIpcRequestCallBack to the
				// popup dismissal branch.
				case 0: {
					try {
						isPinSetting = true;
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
			}
		}
	};
	
	/***********************************************************************************************
	* IpcRequestCallBack
	***********************************************************************************************/
	IpcCallback mIpcRequestCallBack = new IpcCallback(){
		@Override
		public void onResult(final int result) {
			switch(result){
				case 0:{
						try {
							LogManager.onLogStart();
							// An ordinary read or write completion refreshes the UI. A pending pin
							// step instead stops the timeout, clears the flag and dismisses the
							// Google Drive popup.
							if(!isPinSetting){
								refreshUI();
								
							} else {
								stopTimeOut();
								isPinSetting = false;
								dismissGDrivePopup();
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
					
				case 1:{
					try {
						LogManager.onLogStart();
						if(!isAuthUrlGetting){
							refreshUI();
							
						} else {
							stopTimeOut();
							isAuthUrlGetting = false;
							// If there is no blob or the URL is blank, control falls through to
							// re-enable the connect button so the user can try again.
							if(mDataManager.blobBlock != null){
								String url = mDataManager.blobBlock.readString(BlobBlock.dataRange);
								if(!CameraUtils.isBlank(url)){
									LogManager.onLogStart();
									
									// The token dialog returns its WebView, and
									// setGoogleTokenWebView loads the URL into it. The early
									// return leaves the connect button disabled until
									// mOnDismissListener enables it again.
									mWebViewGoogleDrive = showGoogleTokenDialog(EventSetup.this, mDataManager, mIpcRequestManager, mOnTimeOutListener, mOnDismissListener, url);
									setGoogleTokenWebView(url);

									LogManager.onLogStart();
									return;
								}
							}

							if(mbtnGoogleConnect != null){
								LogManager.onLogStart();
								mbtnGoogleConnect.setEnabled(true);
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/***********************************************************************************************
	* OnClickGoogleConnect
	***********************************************************************************************/
	private View.OnClickListener onClickGoogleConnect = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			if(mbtnGoogleConnect != null){
				LogManager.onLogStart();
				mbtnGoogleConnect.setEnabled(false);
			}
			
				startTimeOutCheck(mOnTimeOutListener);
				
				ArrayList<IntRange> requests = new ArrayList<IntRange>();
				requests.add(new IntRange(1, 166));
				mIpcRequestManager.startCommands(requests, mDataManager);
		}
	};
	
	/***********************************************************************************************
	* OnDismissListener
	***********************************************************************************************/
	private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener(){
		@Override
		public void onDismiss(DialogInterface dialog) {
			mbtnGoogleConnect.setEnabled(true);
			
			EventNotifier.getInstance().isUse = true;
		}
	};
	
	/***********************************************************************************************
	* mOnTimeOutListener
	***********************************************************************************************/
	private TimeoutListener mOnTimeOutListener = new TimeoutListener(){
		@Override
		public void onTimeOut() {
				ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT);
				ToastHelper.show();
				moveTo(MainTab.class, null);
		}
	};
	
	/***********************************************************************************************
	* onBackPressed
	***********************************************************************************************/
	public void onBackPressed() {
		Bundle extras = new Bundle();
		
		extras.putString("JID", mJid);
		extras.putString("privateKey", mPrivateKey);
		moveTo(CameraSetup.class, extras);
	}
	
	/***********************************************************************************************
	* onResume
	***********************************************************************************************/
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	/***********************************************************************************************
	* onDestroy
	***********************************************************************************************/
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The DataManager is released here, together with every block the listeners stored in it.
		if(mDataManager != null){
			mDataManager.clear();
			mDataManager = null;
		}
	}

	/***********************************************************************************************
	* onActivityResult
	***********************************************************************************************/
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Each result code carries a semicolon-separated string extra that is parsed into a block.
		// For example, an "alarm" value of "1;3;0;2" sets slot1 true, slot4 to 3, slot2055 false
		// and slot2056 to 2. A missing extra or a bad number is caught and logged, and fields
		// written before the failure are kept.
		try {
			
			if (resultCode == 100) {
				String strDrivingSpeed = data.getStringExtra("alarm");
				String[] strArray = strDrivingSpeed.split(";");

				int heartBeatTime = Integer.parseInt(strArray[0].trim());
				mDataManager.flagRecord.setSlot1(heartBeatTime == 1);

				mDataManager.flagRecord.setSlot4(Integer.parseInt(strArray[1].trim()));

				int beatPitch = Integer.parseInt(strArray[2].trim());
				mDataManager.flagRecord.setSlot2055(beatPitch == 1);

				mDataManager.flagRecord.setSlot2056(Integer.parseInt(strArray[3].trim()));
			} else if (resultCode == 200) {
				String strDrivingDistance = data.getStringExtra("media");
				String[] strArray = strDrivingDistance.split(";");
				// On BN models, a start of 0 turns timerBlock off and leaves its stored start
				// unchanged, while end is always written. For example, "0;5" gives disabled with
				// end 5. Other models write both values to timeWindowBlock.
				int start = Integer.parseInt(strArray[0].trim());
				int end = Integer.parseInt(strArray[1].trim());
				
				if(mRosterInfo != null){
					if(CameraUtils.isSnhBnModel(mModelName)){	
						mDataManager.timerBlock.setEnabled(start!=0);
						if(start !=0){
							mDataManager.timerBlock.setStart(start);
						}
						mDataManager.timerBlock.setEnd(end);
					}else{
						mDataManager.timeWindowBlock.setStart(start);
						mDataManager.timeWindowBlock.setEnd(end);
					}
				}
			} else if (resultCode == 300){
				String strDrivingDistance = data.getStringExtra("youtube");
				String[] strArray = strDrivingDistance.split(";");
				int name = Integer.parseInt(strArray[0].trim());
				mDataManager.configStringRecord.setSlot0(name == 1);
				
				String id = "";
				String pw = "";
				// split never returns null. With fewer than three fields, id and password stay "",
				// so "1" sets slot0 true and empties slot2 and slot130.
				if(strArray != null && strArray.length >= 3){
					id = strArray[1].trim();
					pw = strArray[2].trim();
				}
				
				mDataManager.configStringRecord.setSlot2(id);
				mDataManager.configStringRecord.setSlot130(pw);
			} else if (resultCode == 400){
				String strDrivingDistance = data.getStringExtra("picasa");
				String[] strArray = strDrivingDistance.split(";");
				int name = Integer.parseInt(strArray[0].trim());
				mDataManager.labelBlock.setEnabled(name==1);
				
				String id = "";
				String pw = "";
				// The same parsing as above, applied to labelBlock: "0;a;b" turns it off and
				// stores the label a and the value b.
				if(strArray != null && strArray.length >= 3){
					id = strArray[1].trim();
					pw = strArray[2].trim();
				}
				
				mDataManager.labelBlock.setLabel(id);
				mDataManager.labelBlock.setValue(pw);
			}
			
		}catch (Exception e){
			e.printStackTrace();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/***********************************************************************************************
	* getRequest
	***********************************************************************************************/
	private void getRequest(){
		// The timeout is armed before sending so that a camera that never answers leads to
		// mOnTimeOutListener. Completion reaches mIpcRequestCallBack and from there refreshUI.
		startTimeOutCheck(mOnTimeOutListener);
		LogManager.onLogStart();
		
		// each entry is (request type, command id)
		ArrayList<IntRange> requests = new ArrayList<IntRange>();
		
		if(CameraUtils.isSnhBnModel(mModelName)){
			requests.add(new IntRange(1, 89));
			requests.add(new IntRange(1, 149));
			requests.add(new IntRange(1, 1001));
			
		}else{
			requests.add(new IntRange(1, 89));
			requests.add(new IntRange(1, 155));
			requests.add(new IntRange(1, 156));
			
		}
		
		
		SHCConstant.EnumCameraModel cameraModel = CameraUtils.findCameraModel(mModelName);
		// Command 1003 is read for every model except the five listed. For example, a model that
		// is not BN, is not among them, and has Google Drive visible gets the list 89, 155, 156,
		// 1003, 165.
		switch (cameraModel) {
			case MODEL_SNH_E6411BN:
			case MODEL_SNH_E6440BN:
			case MODEL_SNH_C6111BN:
			case MODEL_SNH_C6112BN:
			case MODEL_SNH_C6440BN:

				break;

			default:
				requests.add(new IntRange(1, 1003));
				break; 
		} 
		
		if(mGDriveLayoutVisibility == View.VISIBLE){
			requests.add(new IntRange(1, 165));
		}
		
		mIpcRequestManager.startCommands(requests, mDataManager);
	}

	/***********************************************************************************************
	* requestUpdate
	***********************************************************************************************/
	private void requestUpdate(){
		// This is the write path for models that are not BN. It copies the views into switchBlock
		// and flagRecord before sending.
		mDataManager.switchBlock.setSwitch(mChk_push_alarm.isChecked());
		
		// 모션 온오프
		mDataManager.flagRecord.setSlot1(mChk_motion_detection.isChecked());
		
		// Motion progress is stored unchanged, from 1 to 5, while audio is stored as progress
		// minus 1, from 0 to 4. refreshUI adds 1 back only to audio, so an audio bar at 3 stores 2
		// and later reads back as 3.
		mDataManager.flagRecord.setSlot4(mSb_motion_detection.getProgress());
		
		// 오디오 온오프
		mDataManager.flagRecord.setSlot2055(mChk_audio_detection.isChecked());
				
		mDataManager.flagRecord.setSlot2056(mSb_audio_detection.getProgress() - 1);
		
		if(mGDriveLayoutVisibility == View.VISIBLE){
			// When slot0 is set, a (0, 156) entry goes to the front of the list and slot0 is
			// cleared. The try block below then sets slot0 again from mChk_youtube_event before
			// the send.
			if(mDataManager.configStringRecord.isSlot0()){
				IntRange requestChange = new IntRange(0, 156);
				mUpdateHeaderDataList.add(0, requestChange);
				mDataManager.configStringRecord.setSlot0(false);
			}
			
			// powerBlock stays null when no response to command 165 was stored, and then the
			// checkbox is not copied.
			if(mDataManager.powerBlock != null){
				mDataManager.powerBlock.setPower(mChk_google_drvie_event.isChecked());
			}
		}
		
		try{
			mDataManager.configStringRecord.setSlot0(mChk_youtube_event.isChecked());
			mDataManager.labelBlock.setEnabled(mChk_picasa_event.isChecked());
			
		}catch(Exception e){
			// The catch branch sets the flags again and also blanks the stored id and password
			// text in both blocks.
			e.printStackTrace();
			
			mDataManager.configStringRecord.setSlot0(mChk_youtube_event.isChecked());
			mDataManager.configStringRecord.setSlot2("");
			mDataManager.configStringRecord.setSlot130("");
		    mDataManager.labelBlock.setEnabled(mChk_picasa_event.isChecked());
		    mDataManager.labelBlock.setLabel("");
		    mDataManager.labelBlock.setValue("");
		}
		
		// Inserting at index 0 after all other additions puts (1, 25) at the head of the list that
		// is sent.
		IntRange requestChange = new IntRange(1, 25);
		mUpdateHeaderDataList.add(0, requestChange);
		
		startTimeOutCheck(mOnTimeOutListener);
		mIpcRequestManager.startCommands(mUpdateHeaderDataList, mDataManager);
	}

	/***********************************************************************************************
	* requestUpdate6xxx
	***********************************************************************************************/
	private void requestUpdate6xxx(){
		try{
			mDataManager.enabledFlagRecord.setSlot0(mChk_push_alarm.isChecked());
			
			// 모션 온오프
			mDataManager.ipcConfigRecord.setMotionEnable(mChk_motion_detection.isChecked());
			int motionValue = mSb_motion_detection.getProgress() -1;
			// Motion is written as progress minus 1, from 0 to 4, into the field that selectField
			// picks. refreshUI reads the same field and adds 1.
			mDataManager.ipcConfigRecord.writeInt(mDataManager.ipcConfigRecord.selectField(IpcConfigRecord.slot4, IpcConfigRecord.slot669), motionValue);
			
			// 오디오 온오프
			int audioOn = mChk_audio_detection.isChecked()?1:0;
			mDataManager.ipcConfigRecord.writeInt(mDataManager.ipcConfigRecord.selectField(IpcConfigRecord.slot2055, IpcConfigRecord.slot1Copy), audioOn);
			
			// 오디오 디텍션
			int audioVal = mSb_audio_detection.getProgress() -1;
			mDataManager.ipcConfigRecord.writeInt(mDataManager.ipcConfigRecord.selectField(IpcConfigRecord.slot2056, IpcConfigRecord.slot4Copy), audioVal);
			
			mDataManager.modeBlock.setFlag(mChk_audio_detection.isChecked());
			// The threshold comes from the model's table at progress minus 1. For example, bar
			// position 4 gives 40 from the 6410 table and 12 from the 6440 table.
			int detectionValue = getAudioDetectionTable()[mSb_audio_detection.getProgress() -1];
			mDataManager.modeBlock.writeInt(ModeBlock.modeRange, detectionValue);
			
			LogManager.onLogStart();
			
				// labelBlock is the only Picasa state written on this path.
				mDataManager.labelBlock.setEnabled(mChk_picasa_event.isChecked());
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		IntRange requestChange = new IntRange(1, 25);
		mUpdateHeaderDataList.add(0, requestChange);
		
		startTimeOutCheck(mOnTimeOutListener);
		mIpcRequestManager.startCommands(mUpdateHeaderDataList, mDataManager);
	}

	/***********************************************************************************************
	* refreshUI
	***********************************************************************************************/
	private void refreshUI(){
		LogManager.onLogStart();
		
		// The timeout is stopped first so that a slow UI update cannot trigger the return to
		// MainTab.
		stopTimeOut();
		try {
			// Seek bar styling is applied only on the first load.
			if(isFirstRun){
				setSeekBarUI();
			}
			
			if(CameraUtils.isSnhBnModel(mModelName)){
				if(mDataManager.enabledFlagRecord != null){
					boolean isEnabled = mDataManager.enabledFlagRecord.isSlot0();
					mChk_push_alarm.setChecked(isEnabled);
				}
				if(mDataManager.ipcConfigRecord != null){
					boolean isEnabled = mDataManager.ipcConfigRecord.isMotionEnable();
					mChk_motion_detection.setChecked(isEnabled);
					
					// A stored value from 0 to 4 becomes bar position 1 to 5.
					int motionValue = mDataManager.ipcConfigRecord.readInt(mDataManager.ipcConfigRecord.selectField(IpcConfigRecord.slot4, IpcConfigRecord.slot669))+1;
					mSb_motion_detection.setProgress(motionValue);
				}
				if(mDataManager.modeBlock != null){
					
					int detectionValue = mDataManager.modeBlock.readInt(ModeBlock.modeRange);
					// The stored threshold becomes a bar position through getAudioValue, and any
					// result of 0 or less is raised to 1.
					int progress_value = getAudioValue(detectionValue);
					
					if (progress_value <= 0)
						progress_value = 1;
					
					mChk_audio_detection.setChecked(mDataManager.modeBlock.isFlag());
					mSb_audio_detection.setProgress(progress_value);
				}
				
					if(mDataManager.labelBlock != null){
						boolean isEnabled = mDataManager.labelBlock.isEnabled();
						mChk_picasa_event.setChecked(isEnabled);
						
						mInitGoogleId = mDataManager.labelBlock.readString(LabelBlock.labelRange);
						mInitGooglePwd = mDataManager.labelBlock.readString(LabelBlock.valueRange);
						
						// Null and empty reads are both stored as "", so later comparisons never
						// meet a null.
						if(mInitGoogleId == null || mInitGoogleId.length() == 0){
							mInitGoogleId = "";
						}
						if(mInitGooglePwd == null || mInitGooglePwd.length() == 0){
							mInitGooglePwd = "";
						}
					}

				// The snapshot is taken from the views and not from the blocks, so isChanged
				// compares against what the user actually sees after clamping.
				mInitIsPushAlarm        = mChk_push_alarm.isChecked();
				mInitMotionDetection 	= mChk_motion_detection.isChecked();
				mInitMotionValue     	= mSb_motion_detection.getProgress();
				mInitAudioDection    	= mChk_audio_detection.isChecked();
				mInitAudioValue     	= mSb_audio_detection.getProgress();
					// The serialized labelBlock becomes the baseline that isChanged compares for
					// Picasa text changes.
					mPicasaData = mDataManager.labelBlock.serialize();
					mInitIsPicasa = mChk_picasa_event.isChecked();
			}else{
				if(mDataManager.switchBlock != null){
					boolean isEnabled = mDataManager.switchBlock.isSwitch();
					mChk_push_alarm.setChecked(isEnabled);
				}

				if(mDataManager.flagRecord != null) {
					boolean isEnabled = mDataManager.flagRecord.isSlot1();
					// The number is turned into text, stripped of whitespace and parsed back by
					// Integer.parseInt, so the motion bar gets the raw readInt value without an
					// offset.
					String motionValue = mDataManager.flagRecord.readInt(FlagRecord.slot4) + "";
					
					boolean isEnabled2 = mDataManager.flagRecord.isSlot2055(); // audio
					
					String audioValue = mDataManager.flagRecord.readInt(FlagRecord.slot2056) + "";

					mChk_motion_detection.setChecked(isEnabled);
					mChk_audio_detection.setChecked(isEnabled2);
					
					mSb_motion_detection.setProgress(Integer.parseInt(motionValue.replaceAll("\\p{Space}", "")));
					mSb_audio_detection.setProgress(Integer.parseInt(audioValue.replaceAll("\\p{Space}", "")) + 1);//progress start 1
				}
				
				if(mDataManager.configStringRecord != null){
						boolean isEnabled = mDataManager.configStringRecord.isSlot0();
						mChk_youtube_event.setChecked(isEnabled);
				}
				
					if(mDataManager.labelBlock != null){
						boolean isEnabled = mDataManager.labelBlock.isEnabled();
						mChk_picasa_event.setChecked(isEnabled);
						
						mInitGoogleId = mDataManager.labelBlock.readString(LabelBlock.labelRange);
						mInitGooglePwd = mDataManager.labelBlock.readString(LabelBlock.valueRange);
						
						if(mInitGoogleId == null || mInitGoogleId.length() == 0){
							mInitGoogleId = "";
						}
						if(mInitGooglePwd == null || mInitGooglePwd.length() == 0){
							mInitGooglePwd = "";
						}
					}
				
				mInitIsPushAlarm        = mChk_push_alarm.isChecked();
				mInitMotionDetection 	= mChk_motion_detection.isChecked();
				mInitMotionValue     	= mSb_motion_detection.getProgress();
				mInitAudioDection    	= mChk_audio_detection.isChecked();
				mInitAudioValue     	= mSb_audio_detection.getProgress();
				// This snapshot is taken only on models that are not BN, so on BN models
				// mYoutubeData keeps its earlier value.
				mYoutubeData = mDataManager.configStringRecord.getCombinedString();

					mPicasaData = mDataManager.labelBlock.serialize();
					mInitIsPicasa = mChk_picasa_event.isChecked();
				
				mInitIsYoutube     		= mChk_youtube_event.isChecked();
			}

			// The Google Drive checkbox and its snapshot are updated only when the layout is
			// visible and powerBlock arrived.
			if(mGDriveLayoutVisibility == View.VISIBLE){
				if(mDataManager.powerBlock != null){
					mChk_google_drvie_event.setChecked(mDataManager.powerBlock.isPower());
					mInitIsGDrive = mChk_google_drvie_event.isChecked();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The "Change_saved" toast shows on every refresh after the initial load, which means
		// after each apply's results arrive.
		if(!isFirstRun){
			ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Change_saved), Toast.LENGTH_SHORT);
			ToastHelper.show();
		}
		
		isFirstRun = false;
	}
	
	/***********************************************************************************************
	* setSeekBarUI
	***********************************************************************************************/
	private void setSeekBarUI(){
		// Replacing the progress drawable keeps the left and right padding and sets top and bottom
		// to 1. The same variables are then reused for the motion bar.
		int audioDetectionPadding = mSb_audio_detection.getPaddingLeft();
		int audioDetectionPaddingRight = mSb_audio_detection.getPaddingRight();

		mSb_audio_detection.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_setting));
		mSb_audio_detection.setPadding(audioDetectionPadding, 1, audioDetectionPaddingRight, 1);
		
		audioDetectionPadding = mSb_motion_detection.getPaddingLeft();
		audioDetectionPaddingRight = mSb_motion_detection.getPaddingRight();
		mSb_motion_detection.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_setting));
		mSb_motion_detection.setPadding(audioDetectionPadding, 1, audioDetectionPaddingRight, 1);
	}
	
	/***********************************************************************************************
	* isChanged
	***********************************************************************************************/
	private boolean isChanged(){
		// Appends one (0, id) entry for each setting group that differs from the snapshot and
		// returns whether any entry was added. If an exception occurs, the entries added before it
		// are kept and still decide the result.
		try{
			if(CameraUtils.isSnhBnModel(mModelName)){
					if(mInitIsPushAlarm != mChk_push_alarm.isChecked()){
						IntRange requestChange = new IntRange(0, 1001);
						mUpdateHeaderDataList.add(requestChange);
					}
					
					// A change in either the motion checkbox or the motion value queues 89 once,
					// because the value is checked only when the checkbox is unchanged.
					if(mInitMotionDetection != mChk_motion_detection.isChecked()){
						IntRange requestChange = new IntRange(0, 89);
						mUpdateHeaderDataList.add(requestChange);
					}else{
						if(mInitMotionValue != mSb_motion_detection.getProgress()){
							IntRange requestChange = new IntRange(0, 89);
							mUpdateHeaderDataList.add(requestChange);
						}
					}

					if(mInitAudioDection != mChk_audio_detection.isChecked()){
						IntRange requestChange = new IntRange(0, 149);
						mUpdateHeaderDataList.add(requestChange);
					}else{
						if(mInitAudioValue != mSb_audio_detection.getProgress()){
							IntRange requestChange = new IntRange(0, 149);
							mUpdateHeaderDataList.add(requestChange);
						}
					}
					if(mInitIsYoutube != mChk_youtube_event.isChecked()){
						IntRange requestChange = new IntRange(0, 1002);
						mUpdateHeaderDataList.add(requestChange);
					}else{
						// The YouTube text is compared only when a snapshot was taken.
						if(!CameraUtils.isBlank(mYoutubeData)){
							String getYoutubeData = mDataManager.configStringRecord.getCombinedString();
							
							if(!mYoutubeData.equals(getYoutubeData)){
								IntRange requestChange = new IntRange(0, 1002);
								mUpdateHeaderDataList.add(requestChange);
							}
						}
					}
			}else{
				if(mInitIsPushAlarm != mChk_push_alarm.isChecked()){
					IntRange requestChange = new IntRange(0, 155);
					mUpdateHeaderDataList.add(requestChange);
				}
				
				// On models that are not BN, motion and audio share command 89, and the else-if
				// chain adds it at most once. For example, if only the audio value differs, every
				// earlier check is equal and one (0, 89) entry is added.
				if(mInitMotionDetection != mChk_motion_detection.isChecked()){
					IntRange requestChange = new IntRange(0, 89);
					mUpdateHeaderDataList.add(requestChange);
				}else{
					if(mInitMotionValue != mSb_motion_detection.getProgress()){
						IntRange requestChange = new IntRange(0, 89);
						mUpdateHeaderDataList.add(requestChange);
					}else if(mInitAudioDection != mChk_audio_detection.isChecked()){
						IntRange requestChange = new IntRange(0, 89);
						mUpdateHeaderDataList.add(requestChange);
					}else{
						if(mInitAudioValue != mSb_audio_detection.getProgress()){
							IntRange requestChange = new IntRange(0, 89);
							mUpdateHeaderDataList.add(requestChange);
						}
					}
				}
				
				if(mInitIsYoutube != mChk_youtube_event.isChecked()){
						IntRange requestChange = new IntRange(0, 156);
						mUpdateHeaderDataList.add(requestChange);
				}else{
						String getYoutubeData = mDataManager.configStringRecord.getCombinedString();
						
						if(!mYoutubeData.equals(getYoutubeData)){
							IntRange requestChange = new IntRange(0, 156);
							mUpdateHeaderDataList.add(requestChange);
						}
				}
			}
			
			// The Picasa check runs for both model paths. It compares the checkbox first and then
			// the serialized labelBlock.
			if(mInitIsPicasa != mChk_picasa_event.isChecked()){
					IntRange requestChange = new IntRange(0, 1003);
					mUpdateHeaderDataList.add(requestChange);
			}else{
					String getPicasaData = mDataManager.labelBlock.serialize();
					
					if(!mPicasaData.equals(getPicasaData)){
						IntRange requestChange = new IntRange(0, 1003);
						mUpdateHeaderDataList.add(requestChange);
					}
			}

			if(mGDriveLayoutVisibility == View.VISIBLE){
				if (mInitIsGDrive != mChk_google_drvie_event.isChecked()) {
					IntRange requestChange = new IntRange(0, 165);
					mUpdateHeaderDataList.add(requestChange);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// The list is created with the field, so this reduces to whether isChanged queued
		// anything.
		if(mUpdateHeaderDataList != null && mUpdateHeaderDataList.size() > 0){
			return true;
		}else{
			return false;
		}
	}

	/**
	* onCreateDialog
	*/
	@Override
	protected Dialog onCreateDialog(int id) {
		// DIALOG_TASKING gives a progress dialog that cannot be cancelled, and any other id
		// returns null.
		ProgressDialog dialog = null;

		switch (id) {
		case DIALOG_TASKING:
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.Connecting));
			dialog.setCancelable(false);
			break;
		default:
			break;
		}

		return dialog;
	}
	
	/***********************************************************************************************
	* setGoogleTokenWebView
	***********************************************************************************************/
	private void setGoogleTokenWebView(String url){
		// If the token dialog gave no WebView, nothing is loaded.
		if (mWebViewGoogleDrive == null)
			return;

		mWebViewGoogleDrive.loadUrl(url);
	}
	
	
	@Override
	public void onTopTitleBack() {
		Bundle extras = new Bundle();
		
		extras.putString("JID", mJid);
		extras.putString("privateKey", mPrivateKey);
		moveTo(CameraSetup.class, extras);
	}

	/**
	 * The audio thresholds of the camera's model: the 6440 models have a table of their own.
	 */
	private int[] getAudioDetectionTable() {
		SHCConstant.EnumCameraModel cameraModel = CameraUtils.findCameraModel(mModelName);
		// Every model other than these two gets the 6410 table.
		if(cameraModel == SHCConstant.EnumCameraModel.MODEL_SNH_E6440BN || cameraModel == SHCConstant.EnumCameraModel.MODEL_SNH_C6440BN){
			return AUDIO_DETECTION_TABLE_6440;
		}
		return AUDIO_DETECTION_TABLE_6410;
	}

	/**
	 * Turns a stored audio threshold back into a seek bar position as 6 - value/20, with the
	 * fraction dropped. It inverts AUDIO_DETECTION_TABLE_6410: 100 gives 1, 80 gives 2, 60 gives
	 * 3, 40 gives 4 and 20 gives 5. A value above 100 gives 0 or less, which the caller raises to
	 * 1. A value of 0 gives 6, which is above the bar maximum of 5. On the 6440 models it gives
	 * the first position of AUDIO_DETECTION_TABLE_6440 whose threshold the value reaches (95
	 * gives 1, 59 gives 2, ..., 6 gives 5), and 5 below that.
	 */
	private int getAudioValue(int audioValue) {
		// Comparing references works because getAudioDetectionTable returns one of the static
		// arrays itself.
		if(getAudioDetectionTable() == AUDIO_DETECTION_TABLE_6440){
			for(int i = 0; i < AUDIO_DETECTION_TABLE_6440.length; i++){
				// The first threshold that the value reaches wins. For example, 30 fails 95 and
				// 59, then reaches 20 at index 2 and returns 3.
				if(audioValue >= AUDIO_DETECTION_TABLE_6440[i]){
					return i + 1;
				}
			}
			return AUDIO_DETECTION_TABLE_6440.length;
		}
		// Values between the table steps round toward zero. For example, 70 gives 3.5, then 6
		// minus 3.5 is 2.5, which becomes 2.
		float value = ((float) audioValue / (float) 20);
		float audioValue2 = 6 - value;
		
		return (int) audioValue2;
	}
}
