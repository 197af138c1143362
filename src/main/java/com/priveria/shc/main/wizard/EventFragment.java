/*
 * Lets the user view and change three camera event switches (push alarm, motion detection, audio
 * detection) during the setup wizard, and writes back only when a box differs from what was read
 * from the camera at mJid. Each show registers a ResponseDispatcher whose five listeners run a
 * chain: each received record is stored in the shared DataManager and triggers the next get
 * request, and the last one calls refreshUi. Saving walks the same records in order: each set
 * reply sends the next record, and the final reply advances the wizard. is6xxxModel decides which
 * records are used. A timeout started before each chain shows a not-connected dialog if no reply
 * ends it.
 */
package com.priveria.shc.main.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.main.tab.MainTab;
import com.jallatec.smartcam.R;

import unnamed.CallbackRegistry;
import unnamed.CameraUtils;
import unnamed.DataManager;
import unnamed.EnabledFlagRecord;
import unnamed.FlagRecord;
import unnamed.IpcConfigRecord;
import unnamed.LifecycleListener;
import unnamed.ModeBlock;
import unnamed.PacketBuilder;
import unnamed.ResponseDispatcher;
import unnamed.RosterManager;
import unnamed.SwitchBlock;
import unnamed.TimeoutListener;

/**
 * Event 설정 페이지
 */
public class EventFragment extends BaseWizardFragment {
	private static final String TAG = "EventFragment";

	/**
	 * Bound in initUi. Their checked states are compared with mDefaultData and copied into the
	 * records by requestSetData.
	 */
	private CheckBox mCheckBoxPushAlarm = null;
	private CheckBox mCheckBoxMotionDetection = null;
	private CheckBox mCheckBoxAudioDetection = null;
	private Button mBtnNext = null;
	
	/**
	 * Service singletons fetched in initCallBack. mDataManager holds the records received from the
	 * camera and is kept across shows, so a later show can refresh from it without a new request.
	 */
	private PacketBuilder mXmppIPC = null;
	private DataManager mDataManager = null;
	private RosterManager mRosterManager = null;
	private CallbackRegistry mReceiveChatManager = null;
	/**
	 * Snapshot of the three values last read from the camera. It stays null until refreshUi runs,
	 * and while it is null isChangeCheck reports no change.
	 */
	private DefaultSettings mDefaultData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_event_wifi_direct, container, false);
		return view;
	}

	/**
	 * initUi needs getView(), which is only non-null after onCreateView has returned, so the views
	 * are bound here rather than in onCreate.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUi();
	}

	/**
	 * The listeners are registered before the get request is sent, so the first reply has a
	 * handler.
	 */
	@Override
	public void onShowView() {
		initCallBack();
		requestCreateData();
	}

	/**
	 * UI 초기화
	 */
	private void initUi() {
		mCheckBoxPushAlarm = (CheckBox) getView().findViewById(R.id.cbPushAlarm);
		mCheckBoxPushAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// nothing
			}
		});

		mCheckBoxMotionDetection = (CheckBox) getView().findViewById(R.id.cbMotionDetection);
		mCheckBoxAudioDetection = (CheckBox) getView().findViewById(R.id.cbAudioDetection);

		// Next saves only when a box differs from the values read; otherwise it moves on without
		// contacting the camera.
		mBtnNext = (Button) getView().findViewById(R.id.btnNext);
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isChangeCheck()) {
					requestSetData();
				} else {
					nextStep();
				}
			}
		});
		// Next stays disabled until refreshUi has loaded values, so isChangeCheck and
		// requestSetData cannot run before the records exist.
		mBtnNext.setEnabled(false);
	}
	
	/**
	 * callback 함수 등록
	 */
	private void initCallBack() {
		// A new dispatcher is built and registered on every show, replacing the push callback for
		// this activity. The DataManager is created only once, so its records persist.
		mXmppIPC = PacketBuilder.getInstance();
		mRosterManager = RosterManager.getInstance();
		mReceiveChatManager = CallbackRegistry.getInstance();
		if(mDataManager == null) {
			mDataManager = new DataManager();
		}

		ResponseDispatcher netIPC = new ResponseDispatcher();
		netIPC.flagRecordListener = vaListener;
		netIPC.ipcConfigListener = vaListener6xxx;
		netIPC.switchListener = googleListener;
		netIPC.modeListener = adListener;
		netIPC.enabledFlagListener = xmppConfigListener;
		mReceiveChatManager.setPushCallback(getActivity(), netIPC);
	}

	/**
	 * Ipc에 Get 요청
	 */
	private void requestCreateData() {
		try {
			// If either first record is present, the get chain already ran on an earlier show. No
			// new request is sent and no timeout is started; the view is refreshed from the stored records.
			if(mDataManager != null && mDataManager.enabledFlagRecord != null) {
				refreshUi();
				return;
			}
			if(mDataManager != null && mDataManager.switchBlock != null) {
				refreshUi();
				return;
			}

			// refreshUi stops this timeout when the get chain finishes. If no reply comes,
			// onTimeOutListener fires.
			startTimeOutCheck(onTimeOutListener);

			if(is6xxxModel()) { //6xxx series: CMD_XMPP_CONFIG
				mXmppIPC.requestGetPacket(1001, 0, mJid);
			} else { // other models: CMD_GOOGLE_CONFIGURATION
				mXmppIPC.requestGetPacket(155, 0, mJid);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * event checkbox 값이 change된 상태인지 확인
	 *
	 * @return 값이 바뀌었으면 true, 동일하면 false
	 */
	private boolean isChangeCheck() {
		// Any one of the three boxes differing is enough. Example: the read values are push on,
		// motion off, audio off; the user ticks motion, so the second test sets result to true and
		// Next calls requestSetData.
		boolean result = false;

		try {
			if(mDefaultData != null) {
				boolean defaultPushAlarm = mDefaultData.pushAlarm;
				boolean defaultMotionDetection = mDefaultData.motionDetection;
				boolean defaultAudioDetection = mDefaultData.audioDetection;

				boolean isCheckedPushAlarm = mCheckBoxPushAlarm.isChecked();
				boolean isCheckedMotionDetection = mCheckBoxMotionDetection.isChecked();
				boolean isCheckedAudioDetection = mCheckBoxAudioDetection.isChecked();

				if(defaultPushAlarm != isCheckedPushAlarm) {
					result = true;
				}
				if(defaultMotionDetection != isCheckedMotionDetection) {
					result = true;
				}
				if(defaultAudioDetection != isCheckedAudioDetection) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Ipc에 Set요청
	 */
	private void requestSetData() {
		try {
			// Only the first record is sent here; the listeners' set-complete branches send the
			// others, so every record must already be in mDataManager from the get chain. If one
			// is missing, the exception is caught and printed, and the timeout started above is
			// left to fire.
			startTimeOutCheck(onTimeOutListener);

			if (is6xxxModel()) {
				// The records are changed in place, so the listeners that send the later ones pick
				// up the new values from the same DataManager fields.
				EnabledFlagRecord enabledFlagRecord = mDataManager.enabledFlagRecord;
				IpcConfigRecord ipcConfigRecord = mDataManager.ipcConfigRecord;
				ModeBlock modeBlock = mDataManager.modeBlock;
				
				enabledFlagRecord.setSlot0(mCheckBoxPushAlarm.isChecked());
				ipcConfigRecord.setMotionEnable(mCheckBoxMotionDetection.isChecked());
				modeBlock.setFlag(mCheckBoxAudioDetection.isChecked());

				mXmppIPC.sendPacket(enabledFlagRecord, mJid);
			} else {
				SwitchBlock switchBlock = mDataManager.switchBlock;
				FlagRecord flagRecord = mDataManager.flagRecord;

				switchBlock.setSwitch(mCheckBoxPushAlarm.isChecked());
				flagRecord.setSlot1(mCheckBoxMotionDetection.isChecked());
				flagRecord.setSlot2055(mCheckBoxAudioDetection.isChecked());

				mXmppIPC.sendPacket(switchBlock, mJid);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Data Parsing 후 UI 갱신요청
	 */
	private void refreshUi() {
		try {
			// The snapshot is rebuilt from exactly the values shown, so a later isChangeCheck
			// compares against what the camera reported. Each branch reads several records, so it
			// must run only after the last of them has arrived.
			mDefaultData = new DefaultSettings();
			if(is6xxxModel()) {
				EnabledFlagRecord enabledFlagRecord = mDataManager.enabledFlagRecord;
				IpcConfigRecord ipcConfigRecord = mDataManager.ipcConfigRecord;
				ModeBlock modeBlock = mDataManager.modeBlock;
				
				boolean pushAlarm = enabledFlagRecord.isSlot0();
				boolean motionDetection = ipcConfigRecord.isMotionEnable();
				boolean audioDetection = modeBlock.isFlag();

				mCheckBoxPushAlarm.setChecked(pushAlarm);
				mCheckBoxMotionDetection.setChecked(motionDetection);
				mCheckBoxAudioDetection.setChecked(audioDetection);
				
				mDefaultData.pushAlarm = pushAlarm;
				mDefaultData.motionDetection = motionDetection;
				mDefaultData.audioDetection = audioDetection;
			} else {
				SwitchBlock switchBlock = mDataManager.switchBlock;
				FlagRecord flagRecord = mDataManager.flagRecord;

				boolean pushAlarm = switchBlock.isSwitch() ;
				boolean motionDetection = flagRecord.isSlot1();
				boolean audioDetection = flagRecord.isSlot2055();

				mCheckBoxPushAlarm.setChecked(pushAlarm);
				mCheckBoxMotionDetection.setChecked(motionDetection);
				mCheckBoxAudioDetection.setChecked(audioDetection);
				
				mDefaultData.pushAlarm = pushAlarm;
				mDefaultData.motionDetection = motionDetection;
				mDefaultData.audioDetection = audioDetection;
			}
			
			// Enabling Next and stopping the timeout mark the end of the get chain.
			mBtnNext.setEnabled(true);
			stopTimeOut();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Google Config callback
	 * - CMD_GOOGLE_CONFIGURATION
	 */
	private ResponseDispatcher.SwitchListener googleListener = new ResponseDispatcher.SwitchListener() {
		// For other models, a set reply means the switch block was accepted, so the flag record is
		// sent next. A received switch block is stored before request 89 is sent.
		@Override
		public void onResponse(int result, SwitchBlock switchBlock) {
			try {
				switch (result) {
				case 0: // set 완료
					FlagRecord flagRecord = mDataManager.flagRecord;
					mXmppIPC.sendPacket(flagRecord, mJid);
					break;
				case 1: // 값 수신
					mDataManager.switchBlock = switchBlock;
					mXmppIPC.requestGetPacket(89, 0, mJid);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Motion callback
	 * - 6xxx series 외 모델만 해당
	 */
	private ResponseDispatcher.FlagRecordListener vaListener = new ResponseDispatcher.FlagRecordListener() {
		// Ends both chains for other models: a set reply advances the wizard, and a received flag
		// record completes the data refreshUi needs.
		@Override
		public void onResponse(int result, FlagRecord flagRecord) {
			try {
				switch (result) {
				case 0: // set 완료
					nextStep();
					break;
				case 1: // 값 수신
					mDataManager.flagRecord = flagRecord;
					refreshUi();
					break;
				default:
					break;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * XMPP Config callback
	 * - CMD_XMPP_CONFIG
	 */
	private ResponseDispatcher.EnabledFlagListener xmppConfigListener = new ResponseDispatcher.EnabledFlagListener() {
		// For 6xxx models, a set reply continues by sending the ipc config record. A received
		// record is kept only when the roster reports an SnhBn model for mJid, and only then is
		// request 89 sent; otherwise the chain stops and the timeout runs out.
		@Override
		public void onResponse(int result, EnabledFlagRecord enabledFlagRecord) {
			try {
				switch (result) {
				case 0: // set 완료
					IpcConfigRecord ipcConfigRecord = mDataManager.ipcConfigRecord;
					mXmppIPC.sendPacket(ipcConfigRecord, mJid);
					break;
				case 1: // 값 수신
					if (CameraUtils.isSnhBnModel(mRosterManager.getModelName(mJid))) {
						mDataManager.enabledFlagRecord = enabledFlagRecord;
						mXmppIPC.requestGetPacket(89, 0, mJid);
					}
					break;
				default:
					break;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Motion callback
	 * - 6xxx series만 해당
	 */
	private ResponseDispatcher.IpcConfigListener vaListener6xxx = new ResponseDispatcher.IpcConfigListener() {
		// Middle step for 6xxx models: after the ipc config record is accepted, the mode block is
		// sent. After it is received and stored, request 149 follows.
		@Override
		public void onResponse(int result, IpcConfigRecord ipcConfigRecord) {
			try {
				switch (result) {
				case 0: // set 완료
					ModeBlock modeBlock = mDataManager.modeBlock;
					mXmppIPC.sendPacket(modeBlock, mJid);
					break;
				case 1: // 값 수신
					mDataManager.ipcConfigRecord = ipcConfigRecord;
					mXmppIPC.requestGetPacket(149, 0, mJid);
					break;
				default:
					break;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * AudioDetection callback
	 * - 6xxx series만 해당
	 */
	private ResponseDispatcher.ModeListener adListener = new ResponseDispatcher.ModeListener() {
		// Ends both chains for 6xxx models: a set reply advances the wizard, and a received mode
		// block is the last record refreshUi reads.
		@Override
		public void onResponse(int result, ModeBlock modeBlock) {
			try {
				switch (result) {
				case 0: // set 완료
					nextStep();
					break;
				case 1: // 값 수신
					mDataManager.modeBlock = modeBlock;
					refreshUi();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Default setting을 위한 class
	 */
	final class DefaultSettings {
		/**
		 * Baseline values that isChangeCheck compares the checkboxes with.
		 */
		boolean pushAlarm;
		boolean motionDetection;
		boolean audioDetection;
	}

	/**
	 * TimeOut 체크
	 */
	private TimeoutListener onTimeOutListener = new TimeoutListener() {
		// Fires when a get or set chain does not finish in time. The cast needs the host activity
		// to be a BaseActivity; otherwise the exception is caught and printed.
		@Override
		public void onTimeOut() {
			try {
				((BaseActivity)(getActivity())).showDefaultDialog(getString(R.string.Camera_Not_Connected), mIDefaultDialogClickListenter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Default dialog에서 click event가 발생했을때 호출
	 */
	private LifecycleListener mIDefaultDialogClickListenter = new LifecycleListener() {
		// onStop from the dialog abandons the wizard and moves the user to MainTab.
		@Override
		public void onStop() {
			((BaseActivity)(getActivity())).moveTo(MainTab.class, null);
		}

		@Override
		public void onReset() {
		}

		@Override
		public void onStart() {
		}
	};

}
