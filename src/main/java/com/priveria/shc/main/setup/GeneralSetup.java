/*
 * Loads one camera's settings into a form, lets the user edit them, and writes back only the
 * settings that changed. The camera is identified by the JID and password passed in the intent. On
 * start, a firmware check runs first. For cameras where CameraUtils.isSnhBnModel is true, the LED
 * state is then fetched over XMPP before the setting blocks are read; other cameras go straight to
 * the block reads. The ResponseDispatcher listeners store each block returned into mDataManager,
 * and the IPC callback then calls refreshUi, which fills the controls and records their starting
 * values. Apply uses isChanged to build a list of commands and to set step flags, writes the
 * edited values into the blocks, and sends them. Each later call to requestUpdate performs one
 * pending step (nickname, LED, saved password, queued command) until updateRefreshUI sets a new
 * baseline.
 */
package com.priveria.shc.main.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talnenix.jallatec.rsi.dto.UserDTO;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.xmpp.XmppControlResponse;
import com.priveria.shc.xmpp.XmppControlService;
import com.jallatec.smartcam.InstVeriCamApplication;
import com.jallatec.smartcam.R;

import java.util.ArrayList;

import unnamed.ArmingBlock;
import unnamed.CameraInfo;
import unnamed.CameraUtils;
import unnamed.CommandDispatcher;
import unnamed.DataManager;
import unnamed.DeviceInfoRecord;
import unnamed.DeviceNameRecord;
import unnamed.FieldDescriptor;
import unnamed.FirmwareManager;
import unnamed.FlagBlock;
import unnamed.IntRange;
import unnamed.IpcCallback;
import unnamed.Listeners;
import unnamed.LogManager;
import unnamed.ResponseCallback;
import unnamed.ResponseDispatcher;
import unnamed.ResultCallback;
import unnamed.RosterManager;
import unnamed.StatusBlock;
import unnamed.TimeWindowBlock;
import unnamed.TimeoutListener;
import unnamed.TimerBlock;
import unnamed.ToastHelper;
import unnamed.UpdateCameraTask;
import unnamed.UserPrefs;
import unnamed.UserSession;

public class GeneralSetup extends BaseActivity {
	public static final String EXTRAS_PRIVATE_KEY = "privateKey";
	/**
	 * The mic seek bar runs 0..3 and is multiplied by this rate when written, so index 2 becomes
	 * level 6. refreshUi turns the level back into an index through getIPCMicDataToViewIndex.
	 */
	private static final int MIC_VALUE_RATE = 3;
	private static final String TAG = "GeneralSetup";
	private Activity mActivity = null;
	private GeneralSetup mSpActivity = null;
	private EditText mEtName = null;
	private SeekBar mSbSpeaker = null;
	private SeekBar mSbMic = null;
	private CheckBox mChk_night_vision = null;
	private CheckBox mChk_display_date = null;
	private CheckBox mChkCameraPassword = null;
	private LinearLayout mLl_change_camera_password = null;
	private CheckBox mChk_status_led = null;
	private LinearLayout mLl_confirm_firmware = null;
	private TextView mTv_firmware_current_version = null;
	private TextView mTvNewVersion = null;
	private Button mBtn_apply = null;
	/**
	 * The camera password sent with every XMPP LED call and compared against the password in each
	 * user response. sendPrivateKey replaces it, and both back paths hand the current value to
	 * CameraSetup.
	 */
	private String mPrivateKey = "";
	private String mNewFirmwareVersion = "";
	/**
	 * Holds the confirmed new password from the change-password dialog. It is cleared when the two
	 * new entries differ.
	 */
	private String mNewPrivateKey = "";
	private LinearLayout mLl_night_vision = null;
	private LinearLayout mLl_wdr = null;
	private CheckBox mChk_wdr = null;
	private LinearLayout mLl_sdcard_overwrite = null;
	private CheckBox mChk_sdcard_overwrite = null;
	private LinearLayout mLl_display_date = null;
	private LinearLayout mLl_status_led = null;
	private LinearLayout mVoiceRecordLinearLayout = null;
	private String mJid = "";
	private String mModelName = "";
	private String mInitalName = "";
	/**
	 * The mInit and isInit values are the baseline that isChanged compares the controls against.
	 * refreshUi loads them from the camera, and updateRefreshUI resets them after a save.
	 */
	private int mInitSpeaker = 0;
	private int mInitMic = 0;
	private boolean isInitIsNightVision = false;
	private boolean isInitIsSavePassword = false;
	/**
	 * Stays false until refreshUi finishes the first load. userListener uses it to decide whether
	 * a user response is stored (during loading) or treated as a trigger for requestUpdate (after
	 * loading).
	 */
	private boolean isRunActivity = false;
	private boolean isInitIsWdr = false;
	private boolean isInitIsSDCardOverWrite = false;
	private boolean isInitIsDisplayDate = false;
	private boolean isInitIsStatusLED = false;
	/**
	 * Set by sendPrivateKey so that the next updateRefreshUI skips re-taking the baseline. It is
	 * cleared there and in handleTimeOut.
	 */
	private boolean isChangePrivateKey = false;
	private Button mBtn_cancel = null;
	private CommandDispatcher mIpcRequestManager = null;
	private DataManager mDataManager = null;
	private Dialog mFirmwareDialog = null;
	/**
	 * Each entry's min is the request type and its max is the command id, as requestUpdate reads
	 * them. Type 0 is sent with sendCommand and type 1 with requestCommand.
	 */
	private ArrayList<IntRange> mUpdateHeaderDataList = new ArrayList<IntRange>();
	private XmppControlService mXmppControlService = null;
	/**
	 * Step flags set by isChanged. requestUpdate clears each flag before performing its step, so
	 * the next call moves on to the following step.
	 */
	private boolean isChangeLED = false;
	private boolean isChangeNickName = false;

	@Override
	public void onCreate(Bundle bundle) {
		// The order of these steps matters: initData sets mJid before initUIData and initCallback
		// use it, initUI binds the views before they are filled, and initCallback builds the
		// dispatcher that initAction's callbacks depend on.
		super.onCreate(bundle);
		try {
			initData();
			initUI();
			initUIData();
			initEvent();
			initPopup();
			initCallback();
			initAction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		try {
			mActivity = this;
			mSpActivity = this;
			InstVeriCamApplication.setCurrentContext(this);
			isRunActivity = false;
			if (getIntent() != null) {
				// Both extras may be absent. In that case mJid becomes null and initCallback
				// returns without building the managers.
				mPrivateKey = getIntent().getStringExtra("privateKey");
				mJid = getIntent().getStringExtra("JID");
				mModelName = mRosterManager.getModelName(mJid);
			}
			if (mXmppControlService == null) {
				mXmppControlService = XmppControlService.getInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initUIData() {
		try {
			// The roster nickname becomes the baseline that isChanged and the apply handler
			// compare the edited name against.
			mInitalName = mRosterManager.getRosterInfo(mJid).getNickName();
			mEtName.setText(mInitalName);
			mEtName.setPrivateImeOptions("defaultInputmode=spanish;");
			// The mic bar has four steps (0..3), which MIC_VALUE_RATE scales to camera levels. The
			// speaker bar's 0..10 is written to the camera unchanged.
			mSbMic.setMax(3);
			mSbSpeaker.setMax(10);
			mSbMic.incrementProgressBy(1);
			mSbSpeaker.incrementProgressBy(1);
			mTvNewVersion.setVisibility(View.INVISIBLE);
			// The checkbox starts from whether a password is already stored for the bare JID, and
			// that state becomes the baseline for the save-password setting.
			boolean isSavePassword = UserPrefs.hasPrivateKey(this, RosterManager.getBareJid(mJid));
			mChkCameraPassword.setChecked(isSavePassword);
			isInitIsSavePassword = isSavePassword;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initEvent() {
		try {
			mEtName.setFilters(CameraUtils.nameFilters);
			mSbSpeaker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// speaker volume never goes below 1
					if (mSbSpeaker.getProgress() == 0) {
						mSbSpeaker.setProgress(1);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});

			// Opens a change-password dialog with three filtered fields. A single "show" checkbox
			// toggles visibility for all three fields together.
			mLl_change_camera_password.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					View dialogView = View.inflate(mActivity, R.layout.slice_camera_password, null);
					final EditText etCurrentPwd = (EditText) dialogView.findViewById(R.id.et_current_pwd);
					final EditText etNewPwd1 = (EditText) dialogView.findViewById(R.id.et_new_pwd1);
					final EditText etNewPwd2 = (EditText) dialogView.findViewById(R.id.et_new_pwd2);
					etCurrentPwd.setFilters(CameraUtils.passwordFilters);
					etNewPwd1.setFilters(CameraUtils.passwordFilters);
					etNewPwd2.setFilters(CameraUtils.passwordFilters);
					CheckBox chkShowPwd = (CheckBox) dialogView.findViewById(R.id.chk_show_pwd);
					Button btnOk = (Button) dialogView.findViewById(R.id.btn_ok);
					Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);

					chkShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							LogManager.onLogStop();
							CameraUtils.setPasswordVisible(etCurrentPwd, isChecked);
							CameraUtils.setPasswordVisible(etNewPwd1, isChecked);
							CameraUtils.setPasswordVisible(etNewPwd2, isChecked);
						}
					});

					builder.setView(dialogView);
					final AlertDialog dialog = builder.show();
					WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
					attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
					dialog.getWindow().setAttributes(attributes);

					btnOk.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String currentPwd = etCurrentPwd.getText().toString().trim();
							String newPwd1 = etNewPwd1.getText().toString().trim();
							String newPwd2 = etNewPwd2.getText().toString().trim();
							// The password currently on the camera is read from slot17 of the
							// device name record that userListener stored during the initial load.
							String savedPwd = mDataManager.deviceNameRecord.readString(DeviceNameRecord.slot17);

							// The checks run in this order: current password entered, current
							// password matches the camera, both new fields filled, new password
							// differs from the current one. Each failure shows a toast, focuses
							// the offending field and leaves the dialog open.
							if (currentPwd.equals("")) {
								ToastHelper.makeText(GeneralSetup.this, getString(R.string.Input_Camera_Present_Password), Toast.LENGTH_SHORT);
								ToastHelper.show();
								etCurrentPwd.requestFocus();
								return;
							}
							if (!currentPwd.equals(savedPwd)) {
								ToastHelper.makeText(GeneralSetup.this, getString(R.string.Camera_Present_Password_not_same), Toast.LENGTH_SHORT);
								ToastHelper.show();
								etCurrentPwd.requestFocus();
								return;
							}
							if (newPwd1.equals("")) {
								ToastHelper.makeText(GeneralSetup.this, getString(R.string.Input_Camera_New_Password), Toast.LENGTH_SHORT);
								ToastHelper.show();
								etNewPwd1.requestFocus();
								return;
							}
							if (newPwd2.equals("")) {
								ToastHelper.makeText(GeneralSetup.this, getString(R.string.Confirm_Camera_New_Password), Toast.LENGTH_SHORT);
								ToastHelper.show();
								etNewPwd2.requestFocus();
								return;
							}
							if (currentPwd.equals(newPwd1)) {
								ToastHelper.makeText(GeneralSetup.this, getString(R.string.Password_Duplicated), Toast.LENGTH_SHORT);
								ToastHelper.show();
								etNewPwd1.requestFocus();
								return;
							}
							// Only when both new entries match does the dialog close and the key
							// get sent. For a mismatch the toast below shows and the dialog stays
							// open for another try.
							if (newPwd1.equals(newPwd2)) {
								mNewPrivateKey = newPwd1;
								dialog.dismiss();
								sendPrivateKey(mNewPrivateKey);
								return;
							}
							ToastHelper.makeText(GeneralSetup.this, getString(R.string.Camera_New_Password_not_same), Toast.LENGTH_SHORT);
							ToastHelper.show();
							mNewPrivateKey = "";
						}
					});

					btnCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			});

			mVoiceRecordLinearLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					moveTo(GeneralSetupVoice.class, null);
				}
			});

			mBtn_apply.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// When the session is not logged in, nothing is written. The user is sent back
					// to the main tab.
					if (!mLoginManager.isLoggedIn()) {
						ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Network_Disconnected), Toast.LENGTH_SHORT);
						ToastHelper.show();
						moveTo(MainTab.class, null);
						return;
					}
					// isChanged appends to the list and sets flags, so these are reset first.
					// Otherwise entries from an earlier apply would be sent again.
					isChangeNickName = false;
					isChangeLED = false;
					mUpdateHeaderDataList.clear();
					String name = mEtName.getText().toString().trim();
					LogManager.onLogStop();
					if (!name.trim().equals("")) {
						// isChanged also fills mUpdateHeaderDataList and sets the step flags that
						// setIpcRequestUpdate and requestUpdate use later.
						if (!isChanged()) {
							ToastHelper.makeText(mActivity, getString(R.string.Not_changed_item), Toast.LENGTH_SHORT);
							ToastHelper.show();
							return;
						}
						// When the name changed, this handler starts UpdateCameraTask with this
						// activity and the old name, then returns without writing any blocks
						// itself.
						if (!mInitalName.equals(mEtName.getText().toString().trim())) {
							UserSession user = ((InstVeriCamApplication) mActivity.getApplicationContext()).getUserSession();
							CameraInfo cameraInfo = new CameraInfo();
							RosterInfo info = mRosterManager.getRosterInfo(mJid);
							cameraInfo.nickName = mEtName.getText().toString();
							// The installation id is turned into a string by concatenating it with
							// an empty string.
							cameraInfo.installationId = "" + user.getInstallation().installationId;
							cameraInfo.manufacturer = "examplevendor";
							cameraInfo.modelName = info.getModelName();
							cameraInfo.serial = info.getSerial();
							UserDTO dto = new UserDTO();
							new UpdateCameraTask(user.getInstallation(), cameraInfo, dto, user, mSpActivity, mInitalName).start();
							return;
						}
						setIpcRequestUpdate();
						return;
					}
					ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Enter_Camera_Name), Toast.LENGTH_SHORT);
					ToastHelper.show();
				}
			});

			mBtn_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					onBackPressed();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestLedOnOff(boolean isLedOn) {
		try {
			XmppControlService.CommandValue commandValue = isLedOn ? XmppControlService.CommandValue.ON : XmppControlService.CommandValue.OFF;

			// The progress dialog opened here is closed in the callback only on an error. On
			// success it stays open while requestUpdate continues with the next step.
			showProgressDialog();

			this.mXmppControlService.setLed(commandValue, mJid, mPrivateKey, new ResponseCallback() {

					@Override
					public void onResponse(XmppControlResponse response) {
						if (!(response.errorNumber == XmppControlResponse.XmppControlErrorNumber.XmppControlErrorNone)) {
							closeProgressDialog();
						}
						switch (response.errorNumber) {
						// On success the LED baseline is updated first, so a later isChanged does
						// not report the LED as changed again. Then the update chain resumes.
						case XmppControlErrorNone:
							setStatusChangedLed();
							requestUpdate();
							break;

						// A permission-denied response shows the change-password dialog. A timeout
						// leaves the screen through handleTimeOut.
						case XmppControlErrorPermissionDenied:
							showChangePasswordDialog();
							break;

						case XmppControlErrorTimeout:
							handleTimeOut();
							break;

						default:
							break;
						}
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestUpdate() {
		// Each call performs one step and returns; later steps run from callbacks. The nickname
		// step resumes from the roster presence callback in changeName, the LED step from
		// requestLedOnOff's response, and queued commands from userListener, which calls back in.
		resetTimeOutCheck();

		if (isChangeNickName) {
			isChangeNickName = false;
			// The nickname is always handled first. When the presence observer sees the new name,
			// it calls back here, and the flag is already cleared.
			changeName(mEtName.getText().toString().trim());
			return;
		}

		if (isChangeLED) {
			isChangeLED = false;
			stopTimeOut(false);
			// The timeout guard is stopped because the XMPP LED call delivers its own timeout
			// through its response callback.
			requestLedOnOff(mChk_status_led.isChecked());
			return;
		}

		String jid = RosterManager.getBareJid(mJid);
		// The password is stored when the save box is ticked and overwritten with an empty value
		// when it is not. The store call happens on every call that reaches this point.
		if(mChkCameraPassword.isChecked()){
			UserPrefs.setPrivateKeyValue(getApplicationContext(), jid, mPrivateKey);
		}else{
			UserPrefs.setPrivateKeyValue(getApplicationContext(), jid, "");
		}

		CommandDispatcher requestManager = this.mIpcRequestManager;
		boolean isPending = requestManager != null && requestManager.mPendingQueue != null && requestManager.mPendingQueue.size() > 0;
		if (isPending) {
			stopTimeOut(false);
			startTimeOutCheck(mOnTimeOutListener);

			requestManager = this.mIpcRequestManager;
			// Resets mCancelled, which userListener sets to true on each matching user response and
			// on a key mismatch.
			requestManager.mCancelled = false;
			if (requestManager.mPendingQueue != null && requestManager.mPendingQueue.size() > 0) {
				// Only one queued request is sent per call. For example, a queue holding (0,38)
				// then (0,80) sends 38 now and sends 80 on the next requestUpdate.
				IntRange request = requestManager.mPendingQueue.poll();
				int requestType = request.min;
				int commandId = request.max;
				switch (requestType) {
				case 0:
					requestManager.sendCommand(commandId);
					return;
				case 1:
					requestManager.requestCommand(commandId);
					break;
				default:
					break;
				}
			}
		} else {
			// With nothing left to send, the save is complete and the baseline is refreshed.
			updateRefreshUI();
		}
	}

	public void setIpcRequestUpdate() {
		try {
			// Copies the control values into the cached blocks in mDataManager. startCommands then
			// sends the commands listed in mUpdateHeaderDataList together with those blocks.
			if(CameraUtils.isSnhBnModel(mModelName)) {
				TimerBlock t = mDataManager.timerBlock;

				int progress = mSbMic.getProgress();
				// For example, mic index 3 becomes 9. Index 0 becomes 0, which turns the mic off
				// and leaves its previous start value in place.
				progress = (progress * MIC_VALUE_RATE);
				boolean isEnableMicData = (progress != 0);
				t.setEnabled(isEnableMicData);

				if(isEnableMicData) {
					t.setStart(progress);
				}

				t.setEnd(mSbSpeaker.getProgress());

				LogManager.onLogStart();
				new StringBuilder().append("(mSb_mic.getProgress() * MIC_VALUE_RATE) = ").append(progress).toString();
				LogManager.onLogStart();
				new StringBuilder().append("mSb_speaker.getProgress() = ").append(mSbSpeaker.getProgress()).toString();
				LogManager.onLogStart();

				FlagBlock fg = mDataManager.flagBlock;
				boolean isChecked = mChk_sdcard_overwrite.isChecked();
				// The SD-overwrite checkbox is stored through the flag block's setVibrate field.
				fg.setVibrate(isChecked);

				StatusBlock sb = mDataManager.statusBlock;
				// Night vision writes mode 2 when on and 0 when off. refreshUi reads back any
				// non-zero mode as "on".
				int ledMode = 0;
				if(mChk_night_vision.isChecked()) {
					ledMode = 2;
				}
				sb.writeInt(sb.selectField(StatusBlock.irModeRange, StatusBlock.irModeReadRange), ledMode);

				isChecked = mChk_wdr.isChecked();
				// WDR is written as 3 when on and 0 when off.
				sb.writeInt(sb.selectField(StatusBlock.wdrModeRange, StatusBlock.wdrModeReadRange), (isChecked ? 3 : 0));

				isChecked = mChk_display_date.isChecked();
				// Turning date display on also writes 1 into the time and offset fields. Turning
				// it off clears only the date field.
				if(isChecked){
					sb.writeInt(sb.selectField(StatusBlock.timeRange, StatusBlock.extraRange), 1);
					sb.writeInt(sb.selectField(StatusBlock.offsetRange, StatusBlock.extraRange2), 1);
				}
				FieldDescriptor dateField = sb.selectField(StatusBlock.dateModeRange, StatusBlock.dateOnRange);
				int dateValue = isChecked ? 1 : 0;
				new StringBuilder().append("getByteArrayData() = ").append(sb.data).toString();
				sb.writeInt(dateField, dateValue);
			} else {
				ArmingBlock ab = mDataManager.armingBlock;

				boolean ledOn = mChk_night_vision.isChecked();
				// On these models, night vision is stored in the arming block as 1 or 0.
				ab.writeInt(ArmingBlock.armedRange, (ledOn ? 1: 0 ));

				TimeWindowBlock time = mDataManager.timeWindowBlock;
				// Unlike the other model branch, the mic index is written here without scaling.
				time.setStart(mSbMic.getProgress());
				time.setEnd(mSbSpeaker.getProgress());

				LogManager.onLogStart();
				new StringBuilder().append("mSb_mic.getProgress() = ").append(mSbMic.getProgress()).toString();
				LogManager.onLogStart();
				new StringBuilder().append("mSb_speaker.getProgress() = ").append(mSbSpeaker.getProgress()).toString();
				LogManager.onLogStart();
			}
			// The timeout guard starts before the commands go out, so a silent camera ends in
			// handleTimeOut.
			startTimeOutCheck(mOnTimeOutListener);
			mIpcRequestManager.startCommands(mUpdateHeaderDataList, mDataManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * IPC 설정값과 변경값을 비교하여 변경된 부분이 있으면 true 반환, 아니면 false
	 */
	public boolean isChanged(){
		try {
			// The first entry (type 1, command 25) is always present. Because of that, the final
			// test treats "more than one entry" as meaning a write is pending.
			IntRange header = new IntRange(1, 25);
			mUpdateHeaderDataList.add(header);
			if(CameraUtils.isSnhBnModel(mModelName)){
				if(!mInitalName.equals(mEtName.getText().toString().trim())){
					isChangeNickName = true;
				}
				// The else-if means that changing both mic and speaker still adds the (0,38) entry
				// only once.
				if(mInitMic != mSbMic.getProgress()){
					header = new IntRange(0, 38);
					mUpdateHeaderDataList.add(header);
				}else if (mInitSpeaker != mSbSpeaker.getProgress()){
					header = new IntRange(0, 38);
					mUpdateHeaderDataList.add(header);
				}
				// Night vision, WDR and date display share command 80, so at most one entry for 80
				// is added.
				if(isInitIsNightVision != mChk_night_vision.isChecked()){
					header = new IntRange(0, 80);
					mUpdateHeaderDataList.add(header);
				}else if(isInitIsWdr != mChk_wdr.isChecked()){
					header = new IntRange(0, 80);
					mUpdateHeaderDataList.add(header);
				}else if(isInitIsDisplayDate != mChk_display_date.isChecked()){
					header = new IntRange(0, 80);
					mUpdateHeaderDataList.add(header);
				}
				if(isInitIsSDCardOverWrite != mChk_sdcard_overwrite.isChecked()){
					header = new IntRange(0, 46);
					mUpdateHeaderDataList.add(header);
				}
				// Only this model branch checks the LED. In the other branch, isChangeLED stays
				// false.
				if(isInitIsStatusLED != mChk_status_led.isChecked()){
					isChangeLED = true;
				}
				// A change to the save-password setting alone counts as a change, even when no
				// camera setting differs.
				if(isInitIsSavePassword != mChkCameraPassword.isChecked()){
					return true;
				}
			}else{
				if(!mInitalName.equals(mEtName.getText().toString().trim())){
					isChangeNickName = true;
				}
				if(mInitMic != mSbMic.getProgress()){
					header = new IntRange(0, 38);
					mUpdateHeaderDataList.add(header);
				}else if (mInitSpeaker != mSbSpeaker.getProgress()){
					header = new IntRange(0, 38);
					mUpdateHeaderDataList.add(header);
				}
				if(isInitIsNightVision != mChk_night_vision.isChecked()){
					// On these models night vision goes through command 154, which matches the
					// arming block read in getRequest.
					header = new IntRange(0, 154);
					mUpdateHeaderDataList.add(header);
				}
				if(isInitIsSavePassword != mChkCameraPassword.isChecked()){
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result is true when any step flag is set or the list has grown past its first entry.
		// For example, a list of [(1,25),(0,46)] gives true. This line is also reached after a
		// caught exception.
		return isChangeNickName || isChangeLED || (mUpdateHeaderDataList != null && mUpdateHeaderDataList.size() > 1) ? true : false;
	}

	/**
	 * 단말과의 연결을 위한 초기 요청을 수행한다
	 */
	private void initAction() {

		// The progress dialog stays up through the firmware check and the first reads.
		showProgressDialog();

		FirmwareManager.getInstance().checkFirmware(new ResultCallback<Integer>() {

			@Override
			public void onFinished(int newFirmwareVersionCode) {
				String modelName = mRosterManager.getModelName(mJid);
				boolean isSnhBn = CameraUtils.isSnhBnModel(modelName);

				if (isSnhBn) {
					requestGetLedOnOff();
				} else {
					getRequest(false);
				}
			}
		});
	}

	/**
	 * Get LED on/off 요청
	 */
	private void requestGetLedOnOff() {
		try {
			mXmppControlService.setLed(XmppControlService.CommandValue.GET, mJid, mPrivateKey, new ResponseCallback() {

					@Override
					public void onResponse(XmppControlResponse response) {
						// On any error the timeout guard is stopped. Permission denied then shows
						// the change-password dialog, and a timeout leaves the screen.
						if (!(response.errorNumber == XmppControlResponse.XmppControlErrorNumber.XmppControlErrorNone)) {
							stopTimeOut();
						}
						switch (response.errorNumber) {
						case XmppControlErrorNone:
							String status = response.params.getValue("status");
							// The checkbox is set only when the status equals the ON or OFF
							// command value. A blank or other value leaves it as it was, and
							// loading continues either way.
							if (!CameraUtils.isBlank(status)) {
								String onValue = XmppControlService.CommandValue.ON.mCommandValue;
								String offValue = XmppControlService.CommandValue.OFF.mCommandValue;
								if (status.equals(onValue)) {
									setStatusLed(true);
								} else if (status.equals(offValue)) {
									setStatusLed(false);
								}
							}
							getRequest(true);
							break;

						case XmppControlErrorPermissionDenied:
							showChangePasswordDialog();
							break;

						case XmppControlErrorTimeout:
							handleTimeOut();
							break;

						default:
							break;
						}
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param isLedResult lED 값을 가져왔는지 여부
	 */
	private void getRequest(boolean isLedResult){
		// Every entry here has type 1, so each one is a read. The command ids match the ones
		// isChanged uses for writes, so every block that apply may rewrite is first read into
		// mDataManager.
		ArrayList<IntRange> readRequestCommandList = new ArrayList<IntRange>();
		if(isLedResult){
			IntRange header = new IntRange(1, 80);
			IntRange header2 = new IntRange(1, 46);
			IntRange header3 = new IntRange(1, 38);
			IntRange header4 = new IntRange(1, 24);
			IntRange header5 = new IntRange(1, 25);
			readRequestCommandList.add(header);
			readRequestCommandList.add(header2);
			readRequestCommandList.add(header3);
			readRequestCommandList.add(header4);
			readRequestCommandList.add(header5);
		}else{
			IntRange header = new IntRange(1, 154);
			IntRange header2 = new IntRange(1, 38);
			IntRange header3 = new IntRange(1, 24);
			IntRange header4 = new IntRange(1, 25);
			readRequestCommandList.add(header);
			readRequestCommandList.add(header2);
			readRequestCommandList.add(header3);
			readRequestCommandList.add(header4);
		}

		// The timeout guard starts here and is stopped in refreshUi once the callback reports the
		// read results.
		startTimeOutCheck(mOnTimeOutListener);
		mIpcRequestManager.startCommands(readRequestCommandList, mDataManager);
	}

	private void handleTimeOut(){
		try{
			// Clears the password-change flag, shows a not-connected toast and leaves for the main
			// tab. Any pending step chain is abandoned.
			isChangePrivateKey = false;
			ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT);
			ToastHelper.show();
			moveTo(MainTab.class, null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Shared by every startTimeOutCheck call on this screen, so all timeouts end the same way.
	 */
	private TimeoutListener mOnTimeOutListener = new TimeoutListener() {

		@Override
		public void onTimeOut() {
			handleTimeOut();
		}
	};

	/**
	 * IPC 콜백
	 */
	private IpcCallback mIpcRequestCallBack = new IpcCallback() {

			@Override
			public void onResult(int command) {
				// Result 0 runs updateRefreshUI (baseline plus a "saved" toast). Result 1 runs
				// refreshUi (fill the controls from the stored blocks). Other results are ignored.
				switch (command) {
				case 0:
					updateRefreshUI();
					break;

				case 1:
					refreshUi();
					break;

				default:
					break;
				}
			}
		};

	// @명령어용 Listener
	Listeners.DataListener ledListener = new Listeners.DataListener() {
	};

		// #STATUS
		private ResponseDispatcher.StatusListener imageListener = new ResponseDispatcher.StatusListener() {

				@Override
				public void onResponse(int command, StatusBlock data) {
					switch (command) {
					case 0:
						break;

					case 1:
						try {
							mDataManager.statusBlock = data;
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					default:
						break;
					}
				}
			};

		    // #RECORD
		private ResponseDispatcher.FlagBlockListener recordListener = new ResponseDispatcher.FlagBlockListener() {

				@Override
				public void onResponse(int command, FlagBlock data) {
					switch (command) {
					case 0:
						break;

					case 1:
						try {
							mDataManager.flagBlock = data;
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					default:
						break;
					}
				}
			};

		    // #MEDIA
		private ResponseDispatcher.TimeWindowListener mediaListener = new ResponseDispatcher.TimeWindowListener() {

				@Override
				public void onResponse(int command, TimeWindowBlock data) {
					switch (command) {
					case 0:
						break;

					case 1:
						try {
							mDataManager.timeWindowBlock = data;
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					default:
						break;
					}
				}
			};

		private ResponseDispatcher.TimerListener mediaListener6xxx = new ResponseDispatcher.TimerListener() {

				@Override
				public void onResponse(int command, TimerBlock data) {
					switch (command) {
					case 0:
						break;

					case 1:
						try {
							mDataManager.timerBlock = data;
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					default:
						break;
					}
				}
			};

		    // #SYSTEM
		private ResponseDispatcher.DeviceInfoListener systemListener = new ResponseDispatcher.DeviceInfoListener() {

				@Override
				public void onResponse(int command, DeviceInfoRecord data) {
					switch (command) {
					case 0:
						break;

					case 1:
						mDataManager.deviceInfoRecord = data;
						break;

					default:
						break;
					}
				}
			};

		    // #CMOS
		private ResponseDispatcher.ArmingListener cmosListener = new ResponseDispatcher.ArmingListener() {

				@Override
				public void onResponse(int command, ArmingBlock data) {
					switch (command) {
					case 0:
						break;

					case 1:
						try {
							mDataManager.armingBlock = data;
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					default:
						break;
					}
				}
			};

		    // #USER
		private ResponseDispatcher.DeviceNameListener userListener = new ResponseDispatcher.DeviceNameListener() {

				@Override
				public void onResponse(int command, String data, DeviceNameRecord deviceName) {
					switch (command) {
					case 0:
						break;

					case 1:
						try {
							if(deviceName != null) {
								// A password different from mPrivateKey stops the load and cancels
								// the dispatcher. The user is then asked for the password.
								String privateKey = deviceName.readString(DeviceNameRecord.slot17);
								if(!mPrivateKey.equals(privateKey)) {
									stopTimeOut();
									showChangePasswordDialog();
									if(mIpcRequestManager != null) {
										mIpcRequestManager.mCancelled = true;
									}
								} else {
									// Once loading has finished, a matching response does not
									// replace the cached record. It only cancels the current
									// dispatch and moves requestUpdate to its next step.
									if(isRunActivity) {
										if(mIpcRequestManager != null) {
											mIpcRequestManager.mCancelled = true;
										}
										requestUpdate();
									} else {
										// During loading, this record provides the saved password
										// for the change dialog and the record that sendPrivateKey
										// edits.
										mDataManager.deviceNameRecord = deviceName;
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					default:
						break;
					}
				}
			};

		// #Firmware
		private ResponseDispatcher.FirmwareUpgradeListener firmwareListener = new ResponseDispatcher.FirmwareUpgradeListener() {

				@Override
				public void onResponse(int command) {
					// Both firmware listeners only show a toast for command 0. Other commands are
					// ignored.
					switch (command) {
					case 0:
						try {
							ToastHelper.makeText(getApplicationContext(), mActivity.getResources().getText(R.string.Firmware_to_be_upgrade), Toast.LENGTH_SHORT);
							ToastHelper.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}
			};

		// #Firmware
		private ResponseDispatcher.FirmwareUpgrade6xxxListener firmwareListener6xxx = new ResponseDispatcher.FirmwareUpgrade6xxxListener() {

				@Override
				public void onResponse(int command) {
					switch (command) {
					case 0:
						try {
							ToastHelper.makeText(getApplicationContext(), mActivity.getResources().getText(R.string.Firmware_to_be_upgrade), Toast.LENGTH_SHORT);
							ToastHelper.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}
			};

	@Override
	public void initCallback() {
		// With a blank JID, both managers stay null. The null checks make the setup run at most
		// once per instance.
		if (CameraUtils.isBlank(mJid)) {
			return;
		}
		if (mDataManager == null) {
			mDataManager = new DataManager();
		}
		if (mIpcRequestManager == null) {
			ResponseDispatcher dispatcher = new ResponseDispatcher();
			dispatcher.statusListener = imageListener;
			dispatcher.flagBlockListener = recordListener;
			dispatcher.timeWindowListener = mediaListener;
			dispatcher.timerListener = mediaListener6xxx;
			dispatcher.deviceInfoListener = systemListener;
			dispatcher.armingListener = cmosListener;
			dispatcher.deviceNameListener = userListener;
			dispatcher.firmwareUpgradeListener = firmwareListener;
			dispatcher.firmwareUpgrade6xxxListener = firmwareListener6xxx;
			// The dispatcher routes each response type to the matching listener field above. The
			// CommandDispatcher reports overall progress through mIpcRequestCallBack.
			mIpcRequestManager = new CommandDispatcher(mIpcRequestCallBack, dispatcher, this, mJid);
		}
	}

	@Override
	public void onBackPressed() {
		// The current mPrivateKey is passed back, so a password changed on this screen carries
		// over to CameraSetup.
		Bundle bundle = new Bundle();
		bundle.putString("JID", mJid);
		bundle.putString("privateKey", mPrivateKey);
		moveTo(CameraSetup.class, bundle);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any firmware dialog still showing when the screen resumes is closed and dropped.
		if (mFirmwareDialog != null && mFirmwareDialog.isShowing()) {
			mFirmwareDialog.dismiss();
			mFirmwareDialog = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void sendPrivateKey(String privateKey) {
		// The timeout guard starts before sending, so a camera that never answers ends in
		// handleTimeOut.
		startTimeOutCheck(mOnTimeOutListener);
		try {
			DeviceNameRecord deviceName = mDataManager.deviceNameRecord;
			// The cached device name record is edited in place, and the whole record is sent with
			// the new key in slot17.
			deviceName.setSlot17(privateKey);
			isChangePrivateKey = true;
			// mPrivateKey is updated at once, so later userListener comparisons and LED calls use
			// the new key.
			mPrivateKey = privateKey;
			String command = mXmppIPC.buildFilePacket(deviceName, mJid, mModelName, false);
			mLoginManager.sendChat(mJid, "ipc://" + command);
			String bareJid = RosterManager.getBareJid(mJid);
			// The stored password is replaced only when one was already saved. A camera whose
			// password the user chose not to save stays unsaved.
			if (UserPrefs.hasPrivateKey(getApplicationContext(), bareJid)) {
				UserPrefs.setPrivateKeyValue(getApplicationContext(), bareJid, mPrivateKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void changeName(final String name) {
		LogManager.onLogStop();
		try {
			if (!mLoginManager.isLoggedIn()) {
				ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Network_Disconnected), Toast.LENGTH_SHORT);
				ToastHelper.show();
				return;
			}
			// The observer is installed before the rename request, so the presence report cannot
			// arrive before it exists. Only a report carrying exactly the new name continues the
			// chain.
			mRosterManager.listener = new RosterManager.PresenceObserver() {

				@Override
				public void OnPresenceStatus(String jid, String presence, String nickName, String message, boolean available, int type, boolean flag) {
					// continue the update once the roster reports the new nickname
					if (!CameraUtils.isBlank(nickName) && nickName.equals(name)) {
						requestUpdate();
					}
				}

				@Override
				public void OnAddBuddyState(String jid, String state) {
				}

				@Override
				public void OnRecvSubscriptionRequest(String jid) {
				}

				@Override
				public void OnRemoveBuddyState(String jid, String state) {
				}
			};
			mRosterManager.changeNickName(mJid, CameraUtils.identity(name));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshUi() {
		try {
			// The read chain is complete, so the guard started in getRequest is stopped before the
			// controls are filled.
			stopTimeOut();
			if (CameraUtils.isSnhBnModel(mModelName)) {
				TimerBlock timer = mDataManager.timerBlock;
				int micEnable = timer.readInt(TimerBlock.enabledRange);
				int micSize = timer.readInt(TimerBlock.startRange);
				int speakerSize = timer.readInt(TimerBlock.endRange);
				LogManager.onLogStop();
				"micEnable ==> ".concat(String.valueOf(micEnable));
				LogManager.onLogStop();
				"micSize ==> ".concat(String.valueOf(micSize));
				LogManager.onLogStop();
				"speakerSize ==> ".concat(String.valueOf(speakerSize));
				LogManager.onLogStop();
				int micIndex;
				// A disabled mic maps to index 0 whatever level is stored. Otherwise, for example,
				// level 6 maps to index 2.
				if (micEnable == 0) {
					micIndex = 0;
				} else {
					micIndex = getIPCMicDataToViewIndex(micSize);
				}
				"micSize ==> ".concat(String.valueOf(micIndex));
				LogManager.onLogStart();
				mInitMic = micIndex;
				mInitSpeaker = speakerSize;
				mSbMic.setProgress(micIndex);
				mSbSpeaker.setProgress(speakerSize);
				StatusBlock status = mDataManager.statusBlock;
				// Any non-zero IR mode counts as night vision on. This is why the writer's mode 2
				// reads back as checked.
				boolean isNightVision = status.getIrMode() != 0;
				isInitIsNightVision = isNightVision;
				mChk_night_vision.setChecked(isNightVision);
				boolean isWdr = status.isWdrMode();
				mChk_wdr.setChecked(isWdr);
				isInitIsWdr = isWdr;
				FlagBlock flag = mDataManager.flagBlock;
				boolean isOverwrite;
				// A missing flag block is treated as overwrite off instead of stopping the fill.
				if (flag != null) {
					isOverwrite = flag.isVibrate();
				} else {
					isOverwrite = false;
				}
				mChk_sdcard_overwrite.setChecked(isOverwrite);
				isInitIsSDCardOverWrite = isOverwrite;
				boolean isDisplayDate = status.isDateOn();
				mChk_display_date.setChecked(isDisplayDate);
				isInitIsDisplayDate = isDisplayDate;
			} else {
				TimeWindowBlock media = mDataManager.timeWindowBlock;
				int mediaMic = media.readInt(TimeWindowBlock.startRange);
				int mediaSpeaker = media.readInt(TimeWindowBlock.endRange);
				LogManager.onLogStop();
				"mediaMic = ".concat(String.valueOf(mediaMic));
				LogManager.onLogStop();
				"mediaSpeaker = ".concat(String.valueOf(mediaSpeaker));
				LogManager.onLogStop();
				// On these models the stored values go straight to the seek bars without scaling,
				// matching setIpcRequestUpdate.
				mSbMic.setProgress(mediaMic);
				mSbSpeaker.setProgress(mediaSpeaker);
				boolean isNightVision = mDataManager.armingBlock.isArmed();
				mChk_night_vision.setChecked(isNightVision);
				mInitMic = mediaMic;
				mInitSpeaker = mediaSpeaker;
				isInitIsNightVision = isNightVision;
			}
			// Only the part before the first underscore is shown. For example, "2.1.0_b3" is
			// displayed as "v.2.1.0".
			String[] versionParts = mDataManager.deviceInfoRecord.readString(DeviceInfoRecord.slot96).split("_");
			mTv_firmware_current_version.setText("v." + versionParts[0]);
			mNewFirmwareVersion = FirmwareManager.getInstance().getVersionFor(mModelName);
			mTvNewVersion.setVisibility(View.INVISIBLE);
			// This is set last, so an exception earlier in the fill leaves the screen in loading
			// mode for userListener.
			isRunActivity = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateRefreshUI() {
		stopTimeOut();
		try {
			// After a password change the other controls did not change, so the baseline is kept.
			// Only the flag is cleared.
			if (isChangePrivateKey) {
				isChangePrivateKey = false;
			} else {
				// The values just saved become the new baseline, so an immediate second apply
				// reports "not changed". The LED baseline is kept by setStatusChangedLed instead.
				mInitalName = mEtName.getText().toString().trim();
				mInitMic = mSbMic.getProgress();
				mInitSpeaker = mSbSpeaker.getProgress();
				isInitIsNightVision = mChk_night_vision.isChecked();
				isInitIsSavePassword = mChkCameraPassword.isChecked();
				if (CameraUtils.isSnhBnModel(mModelName)) {
					isInitIsWdr = mChk_wdr.isChecked();
					isInitIsSDCardOverWrite = mChk_sdcard_overwrite.isChecked();
					isInitIsDisplayDate = mChk_display_date.isChecked();
				}
			}
			ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Change_saved), Toast.LENGTH_SHORT);
			ToastHelper.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setStatusChangedLed() {
		try {
			// Called after a successful LED write, so the checked state becomes the LED baseline.
			isInitIsStatusLED = mChk_status_led.isChecked();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setStatusLed(boolean isInitIsStatusLED) {
		try {
			// Sets both the checkbox and its baseline from the camera's reported LED state, so
			// loading does not count as a change.
			mChk_status_led.setChecked(isInitIsStatusLED);
			this.isInitIsStatusLED = isInitIsStatusLED;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTopTitleBack() {
		Bundle bundle = new Bundle();
		bundle.putString("JID", mJid);
		bundle.putString("privateKey", mPrivateKey);
		moveTo(CameraSetup.class, bundle);
	}

	/**
	 * Maps the camera's mic level (0..10) to the seek bar index (0..3).
	 */
	private int getIPCMicDataToViewIndex(int micData) {
		// The starting value of 3 covers levels 8..10 and anything above 10. Levels 1..3 map to 1,
		// 4..7 map to 2, and zero or negative values map to 0.
		int index = 3;
		switch (micData) {
		case 1:
		case 2:
		case 3:
			index = 1;
			break;
		case 4:
		case 5:
		case 6:
		case 7:
			index = 2;
			break;
		case 8:
		case 9:
		case 10:
			break;
		default:
			if (micData <= 0) {
				index = 0;
				break;
			}
			if (micData >= 10) {
				break;
			}
			index = 0;
			break;
		}
		return index;
	}

	private void initPopup() {
	}

	private void initUI() {
		// The view ids bound here must exist in the general_setup layout, because initUIData and
		// initEvent use these fields without null checks.
		setContentView(R.layout.general_setup);
		mEtName = (EditText) findViewById(R.id.et_name);
		mSbSpeaker = (SeekBar) findViewById(R.id.sb_speaker);
		mSbMic = (SeekBar) findViewById(R.id.sb_mic);
		mChk_night_vision = (CheckBox) findViewById(R.id.chk_night_vision);
		mChk_wdr = (CheckBox) findViewById(R.id.chk_wdr);
		mChk_display_date = (CheckBox) findViewById(R.id.chk_display_date);
		mChk_sdcard_overwrite = (CheckBox) findViewById(R.id.chk_sdcard_overwrite);
		mChk_status_led = (CheckBox) findViewById(R.id.chk_status_led);
		mChkCameraPassword = (CheckBox) findViewById(R.id.chk_camera_password);
		mLl_change_camera_password = (LinearLayout) findViewById(R.id.ll_change_camera_password);
		mVoiceRecordLinearLayout = (LinearLayout) findViewById(R.id.ll_voice_record);
		mTv_firmware_current_version = (TextView) findViewById(R.id.tv_cur_version);
		mTvNewVersion = (TextView) findViewById(R.id.tv_latest_version);
		mBtn_apply = (Button) findViewById(R.id.btn_apply);
		mBtn_cancel = (Button) findViewById(R.id.btn_cancel);
	}
}
