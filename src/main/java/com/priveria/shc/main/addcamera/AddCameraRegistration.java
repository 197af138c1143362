/*
 * Registers a camera in the user's roster over the messaging channel. init generates an
 * eight-character random key, writes it into hidden key fields and shows the nickname field. The
 * register button requests device info from the camera, and the reply sends the user data carrying
 * that key. Later steps are driven by callbacks: a device-name reply adds the camera as a buddy
 * and schedules the key send, a mutual subscription triggers the rename, and a presence update
 * with the new nickname stores the key and starts the add-camera task. The flags isSuccess,
 * isMoveNext and isShowRegisterFailPopup are shared across these callbacks so that each step runs
 * once. Timeouts armed through the base class either remove the camera or move to a fallback
 * screen.
 */
package com.priveria.shc.main.addcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talnenix.jallatec.rsi.dto.UserDTO;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.main.wizard.WifiDirectCameraRegistrationFailActivity;
import com.jallatec.smartcam.InstVeriCamApplication;
import com.jallatec.smartcam.R;

import java.util.UUID;

import unnamed.AddCameraListener;
import unnamed.AddCameraPollTask;
import unnamed.AddCameraTask;
import unnamed.CameraConnector;
import unnamed.CameraInfo;
import unnamed.CameraUtils;
import unnamed.DeviceInfoRecord;
import unnamed.DeviceNameRecord;
import unnamed.LifecycleListener;
import unnamed.LogManager;
import unnamed.ResponseDispatcher;
import unnamed.RosterManager;
import unnamed.TimeoutListener;
import unnamed.ToastHelper;
import unnamed.UserPrefs;
import unnamed.UserSession;

public class AddCameraRegistration extends BaseActivity implements View.OnClickListener
{
	private final String TAG = AddCameraRegistration.class.getSimpleName();

	/**
	 * Intent extra holding the camera serial. init trims and lower-cases it so that the substring
	 * match in OnPresenceStatus can compare it against a lower-cased JID.
	 */
	public static final String EXTRAS_SERIAL = "serial";

	/**
	 * When true, the screen only resets the camera's key: the nickname is prefilled from the
	 * roster and hidden, and a device-name reply returns the key to the caller instead of adding a
	 * buddy.
	 */
	public static final String EXTRAS_INITIALIZE_PASSWORD = "initializeCamera";

	/**
	 * When false, the screen shows the reset message, hides the register button and relabels
	 * cancel as Continue.
	 */
	public static final String EXTRAS_NEW_CAMERA = "newCamera";

	/**
	 * Copied unchanged into the result bundle on the reinitialize path; defaults to
	 * NOT_NEXT_ACTIVITY (-1).
	 */
	public static final String EXTRAS_NEXT_ACTIVITY = "nextActivity";

	/**
	 * Byte array decoded into mUserData. onClick writes the new key into that record before it is
	 * sent, so without this extra mUserData stays null.
	 */
	public static final String EXTRAS_USER_DATA = "userDataIntentKey";

	private final static int HANDLER_SEND_PRIVATE_KEY = 2;

	/**
	 * Delay in milliseconds before the key is sent after the camera asks for it with a
	 * "PrivateKey:" message.
	 */
	private final static int SEND_PRIVATE_KEY_TIME = 4000;

	/**
	 * Delay in milliseconds before the key is sent after addBuddy subscribes to the camera.
	 */
	private final static int NOT_RESPONSE_SEND_PRIVATE_DELAY_TIME = 3000;

	private final static String PARAM_PRIVATE_KEY = "privateKey";

	private boolean isNewCamera = false;

	private boolean isInitializePassword = false;

	private boolean isFromPopup = false;

	private InputMethodManager imm = null;

	private EditText mPrivateKeyEditText;

	private EditText mPrivateKeyConfirmEditText;

	private EditText mNicknameEditText;

	private String mSerial;

	/**
	 * Set once the subscription becomes "both". It gates the presence check and keeps onDestroy
	 * from removing the buddy.
	 */
	private boolean isSuccess = false;

	/**
	 * Lets the presence callback and the nickname-fail popup reach moveToNext only once between
	 * them; init resets it.
	 */
	private boolean isMoveNext = false;

	/**
	 * While true, add-buddy updates are ignored; only the fail dialog's dismiss listener clears
	 * it.
	 */
	private boolean isShowRegisterFailPopup = false;

	private Activity mActivity;

	private TextView mTv_AddCam_Registration_Description_Text = null;

	private CheckBox mChk_show = null;

	private TextView mAddCam_Registration_CamName_text;

	private Button mBtn_cancel = null;

	private String mJid;

	private DeviceNameRecord mUserData = null;

	private DeviceInfoRecord mSystemData = null;

	/**
	 * Value 1000 sends back, cancel and the removal paths to MainTab or the Wi-Fi Direct fail
	 * screen; any other value finishes. It defaults to 1001 when extras exist and stays 0 when
	 * they do not.
	 */
	private int mWhereAcitivy;

	private int mWizardType;

	private static final int NOT_NEXT_ACTIVITY = -1;

	private int mNextActivity = NOT_NEXT_ACTIVITY;

	private String mSwVersion = null;

	private String mModelName;

	/**
	 * Replaced in init from extras; a missing or blank value becomes "eth".
	 */
	private String mConnType = "cable";

	/**
	 * The key actually sent to the camera. init regenerates it on each call, and the edit texts
	 * only mirror it.
	 */
	private String mRandomPassword = "";

	/**
	 * Set once the add-camera task starts. While it is true, a "remove" roster event on the 1000
	 * path does not open the fail screen.
	 */
	private boolean isAddinCameraSD = false;

	/**
	 * Bound to the thread that creates the activity. The only message it handles is the delayed
	 * key send posted by requestPrivateKey.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public final void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			LogManager.trace();

			if (msg.what == HANDLER_SEND_PRIVATE_KEY)
			{
				// Detaching the camera callback first means a later "PrivateKey:" message no
				// longer schedules another send.
				clearPrivateKeyCallback();
				final String privateKey = msg.getData().getString(PARAM_PRIVATE_KEY);
				sendPrivateKey(privateKey);
			}
		}
	};

	/**
	 * Armed when registration starts. It resets the call priority, removes the camera, and arms a
	 * second timeout that shows a toast and leaves the screen.
	 */
	private TimeoutListener mOnTimeOutListener = new TimeoutListener()
	{
		@Override
		public final void onTimeOut()
		{
			LogManager.trace();
			mCallManager.setPriority(0);
			removeBuddy(true);

			ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Camera_Not_Connected),
			            Toast.LENGTH_SHORT);
			ToastHelper.show();
		}
	};

	private RosterManager.PresenceObserver onPresenceListener = new RosterManager.PresenceObserver()
	{
		@Override
		public final void OnRecvSubscriptionRequest(String address)
		{
		}

		@Override
		public final void OnRemoveBuddyState(String jid, String type)
		{
			LogManager.trace();

			if (CameraUtils.isBlank(type)
			            || CameraUtils.isBlank(jid))
			{
				return;
			}

			// Only the removal of this screen's camera counts; removals of other roster entries
			// are ignored.
			if (type.equals("remove") && jid.equals(mJid))
			{
				stopTimeOut();
				if (mWhereAcitivy == 1000)
				{
					Intent intent = getIntent();
					Bundle extras = null;
					if (intent != null)
						extras = intent.getExtras();
					// Once the add-camera task has started, the removal is left to that task and
					// no fail screen opens.
					if (!isAddinCameraSD)
					{
						moveTo(WifiDirectCameraRegistrationFailActivity.class,
						            extras);
					}

				} else
				{
					finish();
				}
			}
		}

		@Override
		public final void OnPresenceStatus(String jid, String type, String nickName, String status, boolean savedStatus,
		            int showStatus,
		            boolean currentCall)
		{
			LogManager.traceWithEndMark();

			try
			{
				// Acts only after the subscription succeeded and before the screen has moved on. A
				// presence carrying the new nickname is what confirms the rename.
				if (isSuccess && !isMoveNext)
				{
					if (CameraUtils.isBlank(jid))
					{
						return;
					}

					// mSerial is already lower case, so the JID is lowered too before the
					// substring match.
					if (jid.toLowerCase().contains(mSerial))
					{
						final String token = mNicknameEditText.getText().toString().trim();
						// A presence with any other name is ignored; if none matches, the second
						// nickname timeout shows the fail popup instead.
						if (token.equals(nickName))
						{
							stopTimeOut();

							final String privateKey = mPrivateKeyEditText.getText().toString().trim();

							moveToNext(mJid, privateKey);
							isMoveNext = true;

						}
						LogManager.flushLog();
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public final void OnAddBuddyState(String jid, String subscription)
		{
			LogManager.traceWithEndMark();

			if (isShowRegisterFailPopup)
			{
				return;
			}
			if (subscription.equals("both"))
			{
				isSuccess = true;
				stopTimeOut(false);
				// Arms a chain of two timeouts. The first refreshes the rosters and retries the
				// rename; the second shows the nickname-fail popup if no matching presence has
				// arrived by then.
				startTimeOutCheck(new TimeoutListener()
				{
					@Override
					public void onTimeOut()
					{
						LogManager.traceWithEndMark();

						if (mRosterManager != null)
						{
							mRosterManager.refreshRosters();
						}

						changeNickName();
						startTimeOutCheck(new TimeoutListener()
						{
							@Override
							public void onTimeOut()
							{
								LogManager.traceWithEndMark();
								showNicknameChangeFailPopup();

							}
						});
					}
				});
				// The rename is sent right away; the timeout above only retries it.
				changeNickName();
			}
		}
	};

	/**
	 * Continues registration even though the rename was never confirmed: both the stop and reset
	 * outcomes of the dialog call moveToNext with the current key.
	 */
	private void showNicknameChangeFailPopup()
	{
		if (isMoveNext)
		{
			LogManager.flushLog();
			return;
		}

		// Set before the dialog appears so that a late matching presence cannot call moveToNext a
		// second time.
		isMoveNext = true;

		final String privateKey = mPrivateKeyEditText.getText().toString().trim();
		showDefaultDialog(getString(R.string.change_camera_nickname_fail), new LifecycleListener()
		{

			@Override
			public void onStart()
			{
				LogManager.trace();
			}

			@Override
			public void onStop()
			{
				LogManager.trace();

				moveToNext(mJid, privateKey);
			}

			@Override
			public void onReset()
			{
				LogManager.trace();

				moveToNext(mJid, privateKey);
			}
		});

	}

	ResponseDispatcher.DeviceInfoListener mSystemListener = new ResponseDispatcher.DeviceInfoListener()
	{
		@Override
		public void onResponse(int retValue, DeviceInfoRecord record)
		{
			switch (retValue)
			{
				// Only result 1 with a record continues. The camera's user name is resolved to a
				// full JID and the user data (with the new key) is sent; its length depends on the
				// camera's model.
				case 1:
					LogManager.traceWithEndMark();
					if (record != null)
					{
						mSystemData = record;

						String userName = record.readString(DeviceInfoRecord.slot176);

						final String jid = mRosterManager.findFullJid(userName);

						mXmppIPC.buildFilePacket(mUserData, jid, record.readString(DeviceInfoRecord.slot64), true);
					}
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Only result 0 is acted on; every other result leaves the screen waiting for its timeout.
	 */
	ResponseDispatcher.DeviceNameListener mUserListenr = new ResponseDispatcher.DeviceNameListener()
	{
		@Override
		public void onResponse(int retValue, String jid, DeviceNameRecord userData)
		{
			switch (retValue)
			{
				case 0:
					LogManager.trace();
					// On normal registration this subscribes to the camera and schedules the key
					// send.
					if (!isInitializePassword)
					{
						addBuddy();
						return;
					}
					
					// This is the key that onClick wrote into mUserData with setSlot17.
					final String privateKey = mUserData.readString(DeviceNameRecord.slot17);
		
		
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt(EXTRAS_NEXT_ACTIVITY, mNextActivity);
					bundle.putString("privateKey", privateKey);
					bundle.putString("JID", mJid);
					intent.putExtras(bundle);
		
					// The caller receives the key, the JID and mNextActivity, and nothing is added
					// to the roster on this path.
					setResult(RESULT_OK, intent);
		
					finish();
					break;
				default:
		
					break;
			}
		}
	};

	/**
	 * Connects the show-key checkbox to both key fields and sets the cancel button's handler.
	 * onNewIntent calls it again, and each call replaces the earlier listeners.
	 */
	private void initEvent()
	{

		mChk_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
			            boolean isChecked)
			{
				CameraUtils.setPasswordVisible(
				            mPrivateKeyEditText,
				            isChecked);
				CameraUtils.setPasswordVisible(mPrivateKeyConfirmEditText, isChecked);
			}
		});

		mBtn_cancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (mWhereAcitivy == 1000)
				{
					moveTo(MainTab.class, null);
				} else if (mWhereAcitivy == 1001
				            && isInitializePassword)
				{
					UserSession session = ((InstVeriCamApplication) getApplicationContext())
					            .getUserSession();

					CameraInfo camera = new CameraInfo();

					RosterInfo mRosterInfo = mRosterManager.getRosterInfo(mJid);

					try
					{
						camera.nickName = mRosterInfo.getNickName();
						camera.installationId = ""
						            + session.getInstallation().installationId;
						camera.brand = "samsung";
						camera.modelName = mRosterInfo.getModelName();
						camera.serial = mRosterInfo.getSerial();
						camera.password = mRandomPassword;
						camera.swVersion = mSwVersion;
						camera.jid = mJid;
						UserDTO result = new UserDTO();

						new AddCameraPollTask(
						            session.getInstallation(), camera,
						            result, mActivity)
						            .start();

					} catch (Exception e)
					{
						finish();
					}

				} else
				{
					finish();
				}
			}
		});
	}

	/**
	 * Routes the camera's chat messages to mAddCameraCallBack, so a "PrivateKey:" request
	 * schedules the delayed key send.
	 */
	private void initPrivateKeyCallback()
	{
		if (mReceiveChatManager != null)
		{
			mReceiveChatManager.setMotionCallback(this, mAddCameraCallBack);
		}
	}

	private void clearPrivateKeyCallback()
	{
		if (mRosterManager != null)
		{
			mReceiveChatManager.setMotionCallback(this, null);
		}
	}

	private void clearOnPresenceListener()
	{
		if (mRosterManager != null)
		{
			mRosterManager.listener = null;
		}
	}

	/**
	 * Installs the roster observer, then the response dispatcher; onClick installs the dispatcher
	 * once more just before sending its request.
	 */
	private void initOnPresenceListener()
	{
		if (mRosterManager != null)
		{
			mRosterManager.listener = onPresenceListener;
		}
		initIPCCallBack();
	}
	
	/**
	 * Builds a new dispatcher on each call that sends device-name replies to mUserListenr and
	 * device-info replies to mSystemListener.
	 */
	private void initIPCCallBack(){
		
		ResponseDispatcher xmppListener = new ResponseDispatcher();
		xmppListener.deviceNameListener = mUserListenr;
		xmppListener.deviceInfoListener = mSystemListener;
		mReceiveChatManager.setPushCallback(this, xmppListener);
	}

	private AddCameraListener mAddCameraCallBack = new AddCameraListener()
	{
		@Override
		public final void onAddCamera(final String serial)
		{
			try
			{
				String msg = serial.trim();
				LogManager.trace();
				// Only the exact text "PrivateKey:", after trimming, triggers the send. It is
				// delayed by 4000 ms and replaces any send still pending.
				if (msg.equals("PrivateKey:"))
				{
					requestPrivateKey(SEND_PRIVATE_KEY_TIME);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_camera_registration);
		LogManager.trace();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		InstVeriCamApplication.setCurrentContext(this);
		// init must run before initEvent, because initEvent uses the views that init looks up.
		init();
		initEvent();
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// The new intent has to be stored before init reads its extras. As a result init also
		// generates a fresh random key here.
		setIntent(intent);

		init();
		initEvent();
	}

	@Override
	public void onBackPressed()
	{
		if (mWhereAcitivy == 1000)
		{
			moveTo(MainTab.class, null);
		} else
		{
			super.onBackPressed();
		}
	}

	/**
	 * Drops any pending key send and detaches the roster observer; pressing the register button
	 * installs the observer again.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		try
		{
			if (mHandler != null)
			{
				mHandler.removeMessages(HANDLER_SEND_PRIVATE_KEY);
			}

			clearOnPresenceListener();

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		initCallback();
		showKeypad();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	
		// If registration never reached a mutual subscription, the camera is removed from the
		// roster without arming a timeout.
		if( !isSuccess && !isInitializePassword )
		{
			LogManager.trace();
			removeBuddy();
			isMoveNext = false;
		}
	}

	private void init()
	{
		mActivity = this;
		// Example: a UUID string starting "e4b1c2d0-" gives "e4b1c2d0". The first hyphen sits at
		// index 8, so the key is always eight hex digits.
		mRandomPassword = UUID.randomUUID().toString().substring(0, 8);
		InstVeriCamApplication.setCurrentContext(this);
		isMoveNext = false;
	
		Intent intent = getIntent();
		mSerial = intent.getStringExtra(EXTRAS_SERIAL);
		if (!CameraUtils.isBlank(mSerial))
		{
			mSerial = mSerial.trim().toLowerCase();
		}
		mModelName = intent.getStringExtra("modelName");
		mJid = intent.getStringExtra("JID");
		isFromPopup = intent.getBooleanExtra("fromPopup", false);
		// Without a JID extra, the JID is looked up from the serial in the roster.
		if (mJid == null || mJid.length() == 0)
		{
			mJid = mRosterManager.findFullJid(mSerial);
		}
	
		isNewCamera = intent.getBooleanExtra(EXTRAS_NEW_CAMERA, false);
		isInitializePassword = intent.getBooleanExtra(EXTRAS_INITIALIZE_PASSWORD, false);
		mNextActivity = intent.getIntExtra(EXTRAS_NEXT_ACTIVITY, NOT_NEXT_ACTIVITY);
	
		byte[] byteArray = intent.getByteArrayExtra(EXTRAS_USER_DATA);
	
		if (byteArray != null)
		{
			mUserData = new DeviceNameRecord(byteArray);
	
			LogManager.trace();
		}
	
		LogManager.trace();
		LogManager.trace();
		LogManager.trace();
	
		Bundle bundle = intent.getExtras();
	
		if (bundle != null)
		{
			mSwVersion = bundle.getString("intent_sw_version");
	
			mConnType = bundle.getString("intent_conn_type");
	
			if (CameraUtils.isBlank(mConnType) || mConnType.trim().equals(""))
			{
				mConnType = "eth";
			}
	
			mWizardType = bundle.getInt("wizardType", TYPE_WIZARD_AUTO_ADD_CAMERA);
			mWhereAcitivy = bundle.getInt("whereActivity", 1001);
		} else
		{
			mWizardType = TYPE_WIZARD_AUTO_ADD_CAMERA;
		}
	
		mTv_AddCam_Registration_Description_Text = (TextView) findViewById(R.id.AddCam_Registration_Description_Text);
	
		mChk_show = (CheckBox) findViewById(R.id.chk_show);
	
		mPrivateKeyEditText = (EditText) findViewById(R.id.AddCam_Registration_EditText);
	
		mPrivateKeyConfirmEditText = (EditText) findViewById(R.id.AddCam_Registration_Confirm_EditText);
	
		mAddCam_Registration_CamName_text = (TextView) findViewById(R.id.AddCam_Registration_CamName_text);
	
		mNicknameEditText = (EditText) findViewById(R.id.AddCam_Registration_CamName_EditText);
	
		final TextView accountTextView = (TextView) findViewById(R.id.addCameraResetDurationTextView);
	
		accountTextView.setText(R.string.camera_reset_after_account);
	
		// The key fields hold the random key but stay hidden, so the user only types a nickname.
		mPrivateKeyEditText.setVisibility(View.GONE);
	
		mPrivateKeyConfirmEditText.setVisibility(View.GONE);
	
		mPrivateKeyEditText.setText(mRandomPassword);
	
		mPrivateKeyConfirmEditText.setText(mRandomPassword);
	
		mChk_show.setVisibility(View.GONE);
	
		mNicknameEditText.setPrivateImeOptions("defaultInputmode=spanish;");
	
		mBtn_cancel = (Button) findViewById(R.id.btn_cancel);
	
		if (isNewCamera)
		{
			accountTextView.setVisibility(View.GONE);
	
			int desc = R.string.add_camera_pass_screen;
	
			mTv_AddCam_Registration_Description_Text.setText(desc);
	
		} else
		{
			mPrivateKeyConfirmEditText.setVisibility(View.GONE);
	
			mNicknameEditText.setVisibility(View.GONE);
	
			((Button) findViewById(R.id.AddCam_Registration_Button)).setVisibility(View.GONE);
	
			mBtn_cancel.setText(R.string.continue_text);
	
			((TextView) findViewById(R.id.AddCam_Registration_CamName_text)).setVisibility(View.GONE);
	
			int desc = R.string.input_reset_cam_messagge;
	
			mTv_AddCam_Registration_Description_Text.setVisibility(View.VISIBLE);
	
			mTv_AddCam_Registration_Description_Text.setText(desc);
		}
	
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
	
		((Button) findViewById(R.id.AddCam_Registration_Button)).setOnClickListener(this);
	
		mNicknameEditText.setFilters(CameraUtils.nameFilters);
	
		// On the reset path the nickname comes from the roster and is locked. If the roster has no
		// entry, init returns early and skips this branch's text and visibility changes.
		if (isInitializePassword)
		{
			String jid = mRosterManager.findFullJid(mSerial);
	
			if (jid == null)
			{
				jid = mJid;
			}
	
			RosterInfo rosterInfo = mRosterManager.getRosterInfo(jid);
	
			if (rosterInfo == null)
			{
				return;
			}
	
			String userNameToUse = rosterInfo.getNickName();
	
			mNicknameEditText.setText(userNameToUse);
	
			mNicknameEditText.setEnabled(false);
	
			mNicknameEditText.setVisibility(View.GONE);
			mAddCam_Registration_CamName_text.setVisibility(View.GONE);
	
			accountTextView.setVisibility(View.GONE);
	
			int desc = R.string.Input_new_camera_pwd_after_factory_init;
	
			mTv_AddCam_Registration_Description_Text.setText(desc);
		}
	}

	/**
	 * Stores the key under the bare JID and starts the add-camera task with a bundle for the next
	 * screen. On the reinitialize path the stored key is cleared, and addCameraMoveTo receives the
	 * key instead.
	 */
	private void moveToNext(String jid, String targetKey)
	{
		try
		{
			String bareJid = RosterManager.getBareJid(jid);
			if (isInitializePassword)
			{
				UserPrefs.setPrivateKeyValue(getApplicationContext(), bareJid, "");

				addCameraMoveTo(0, targetKey, jid, isFromPopup);
				return;
			}

			UserPrefs.setPrivateKeyValue(getApplicationContext(), bareJid, targetKey);

			LogManager.trace();
			Bundle bundle = new Bundle();
			bundle.putString("JID", mJid);
			bundle.putString("privateKey", targetKey);
			bundle.putString("modelName", mModelName);
			bundle.putInt("wizardType", mWizardType);
			bundle.putInt("whereActivity", mWhereAcitivy);

			UserSession session = ((InstVeriCamApplication) getApplicationContext())
			            .getUserSession();

			CameraInfo camera = new CameraInfo();

			RosterInfo mRosterInfo = mRosterManager.getRosterInfo(jid);

			try
			{
				camera.nickName = mRosterInfo.getNickName();
				camera.installationId = ""
				            + session.getInstallation().installationId;
				camera.brand = "samsung";
				camera.modelName = mRosterInfo.getModelName();
				camera.serial = mRosterInfo.getSerial();
				camera.password = mRandomPassword;
				// Without a software-version extra, a default is chosen by substring match on the
				// roster's model name; a model not listed, or no model, gets the last default.
				if (mSwVersion == null || mSwVersion.trim().equals(""))
				{
					if (mRosterInfo.getModelName() != null && mRosterInfo.getModelName().contains("6110"))
						mSwVersion = "1.1_141109";
					else if (mRosterInfo.getModelName() != null && mRosterInfo.getModelName().contains("6440"))
						mSwVersion = "1.0_150709";
					else if (mRosterInfo.getModelName() != null && mRosterInfo.getModelName().contains("6430"))
						mSwVersion = "1.0_161124";
					else
						mSwVersion = "0.10_141028";
				}
				camera.swVersion = mSwVersion;
				camera.jid = jid;
				camera.connType = mConnType;

				UserDTO result = new UserDTO();

				AddCameraTask task = new AddCameraTask(
				            session.getInstallation(), camera,
				            result, session, this, bundle);
				task.start();
				isAddinCameraSD = true;
			} catch (Exception e)
			{
				e.printStackTrace();
				try
				{
					// 카메라 삭제
					mRosterManager.removeBuddy(jid);

				} catch (Exception E)
				{
					E.printStackTrace();
				}
				isAddinCameraSD = false;
				moveTo(WifiDirectCameraRegistrationFailActivity.class,
				            bundle);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Asks the input method to show the keyboard for the key field 200 ms later, on a handler
	 * bound to the calling thread.
	 */
	private void showKeypad()
	{
		if (imm == null)
		{
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}

		Handler handler = new Handler();
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{

				if (imm != null)
				{
					imm.showSoftInput(mPrivateKeyEditText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		};
		handler.postDelayed(r, 200);
	}

	/**
	 * Removes the camera, found by its serial, from the roster. With isTimeOutCheck set, it first
	 * arms a timeout that shows a not-connected toast and leaves the screen; the removal runs
	 * either way.
	 */
	private void removeBuddy(final boolean isTimeOutCheck)
	{
		try
		{
			LogManager.trace();
			if (isTimeOutCheck)
			{
				startTimeOutCheck(new TimeoutListener()
				{
					@Override
					public void onTimeOut()
					{
						LogManager.trace();
						ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected),
						            Toast.LENGTH_SHORT);
						ToastHelper.show();
						if( mWhereAcitivy == 1000 )
						{
							moveTo( MainTab.class, null  );
						}
						else
						{
							finish();
						}
					}
				});
			}
			String jid = mRosterManager.findFullJid(mSerial);
			mRosterManager.removeBuddy(jid);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void removeBuddy()
	{
		removeBuddy(false);
	}

	/**
	 * Sends the key as a chat message to the camera's full JID, using mJid when the roster has
	 * none, then resets the roster priority to 0.
	 */
	private void sendPrivateKey(final String privateKey)
	{
		try
		{
			String jid = mRosterManager.findFullJid(mSerial);
			jid = CameraUtils.isBlank(jid) ? mJid : jid;
			mLoginManager.sendChat(jid, privateKey);
			mRosterManager.setPriority(0);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void changeNickName()
	{

		String nickName = mNicknameEditText.getText().toString().trim();

		String rename;

		if (CameraUtils.isBlank(nickName))
		{
			// 카메라 이름창에 아무것도 없는 경우는 카메라 시리얼 넘버가 이름이 된다.

			rename = mSerial;
		} else
		{
			rename = nickName;
		}

		// The target JID is looked up from the serial rather than taken from mJid.
		String jid = mRosterManager.findFullJid(mSerial);

		mRosterManager.changeNickName(jid, CameraUtils.identity(rename));

		LogManager.traceWithEndMark();

	}

	/**
	 * Subscribes to the camera and schedules the key send after 3000 ms. A later "PrivateKey:"
	 * request replaces that with a 4000 ms send.
	 */
	private void addBuddy()
	{
		LogManager.traceWithEndMark();
		try
		{
			String jid = mRosterManager.findFullJid(mSerial);
			mRosterManager.addBuddy(jid);

			requestPrivateKey(NOT_RESPONSE_SEND_PRIVATE_DELAY_TIME);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.AddCam_Registration_Button:
				try
				{
					if (!mLoginManager.isLoggedIn())
					{
						showEmptyDialog(getResources()
						            .getString(R.string.Network_Disconnected));
						return;
					}

					final String nickName = mNicknameEditText.getText().toString().trim();
					// Both values are mRandomPassword, so they always match and are never blank
					// after init.
					final String privateKey = mRandomPassword;
					final String confirm = mRandomPassword;

					// A blank nickname is accepted only on the reset path, and in that case the
					// key checks are skipped.
					if (CameraUtils.isBlank(nickName))
					{
						if (!isInitializePassword)
						{
							mNicknameEditText.requestFocus();
							showEmptyDialog(getResources().getString(R.string.Enter_Camera_Name));
							return;
						}
					} else
					{
						if (CameraUtils.isBlank(privateKey))
						{
							mPrivateKeyEditText.requestFocus();
							showEmptyDialog(getResources().getString(R.string.Enter_PW));
							return;
						}

						if (CameraUtils.isBlank(confirm)
						            && mPrivateKeyConfirmEditText.getVisibility() == View.VISIBLE)
						{
							mPrivateKeyConfirmEditText.requestFocus();
							showEmptyDialog(getResources()
							            .getString(R.string.Enter_pwd_confirm));
							return;

						} else
						{
							if (mPrivateKeyConfirmEditText.getVisibility() == View.VISIBLE
							            && !privateKey.equals(confirm))
							{
								mPrivateKeyConfirmEditText.requestFocus();
								showEmptyDialog(getResources()
								            .getString(R.string.PW_Do_Not_Match));
								return;
							}
						}
					}

					// The observers are installed before the request below so that the replies
					// reach this screen.
					initOnPresenceListener();
					initPrivateKeyCallback();

					if (isNewCamera)
					{
						if (privateKey.equals(confirm))
						{

							startTimeOutCheck(mOnTimeOutListener);

							// mUserData comes from the intent extra. The key written here is sent
							// once the device-info reply arrives.
							mUserData.setSlot17(privateKey);

							final String jid = mRosterManager.findFullJid(mSerial);

							CameraConnector.getInstance().clearCallback();

							mReceiveChatManager.setRegistrationMode(true);
							initIPCCallBack();
							LogManager.trace();

							// Starts the registration chain; the reply is handled by the
							// dispatcher installed just above.
							mXmppIPC.requestGetPacket(24, 0, jid);

						} else
						{
							mPrivateKeyEditText.setText("");
							mPrivateKeyConfirmEditText.setText("");
							mPrivateKeyEditText.requestFocus();
							showEmptyDialog(getResources()
							            .getString(R.string.PW_Do_Not_Match));
							clearOnPresenceListener();
						}
					} else
					{

						LogManager.trace();
						// An existing camera needs no registration, so the button just returns to
						// MainTab.
						moveTo(MainTab.class, null);
					}

				} catch (Exception e)
				{
					e.printStackTrace();
				}

				break;
			default:
				break;
		}
	}

	/**
	 * If the camera is still a buddy, it is removed and the not-connected timeout is armed;
	 * otherwise the Wi-Fi Direct fail screen opens with the original extras.
	 */
	private void wifiDirectAddBuddyTimeOutAction()
	{
		mCallManager.setPriority(0);

		if (mRosterManager.isBuddyPresent(mJid))
		{
			removeBuddy(true);
		} else
		{
			Intent intent = getIntent();
			Bundle extras = null;
			if (intent != null)
				extras = intent.getExtras();
			moveTo(WifiDirectCameraRegistrationFailActivity.class,
			            extras);
		}
	}

	/**
	 * Shows the registration-fail dialog. Confirming it removes the camera if it is a buddy, or
	 * finishes otherwise, and dismissing it re-enables add-buddy updates.
	 */
	private void addBuddyTimeOutAction()
	{
		showDefaultDialog(getString(R.string.CAMERA_REGISTER_FAIL), false, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				mCallManager.setPriority(0);

				if (mRosterManager.isBuddyPresent(mJid))
				{
					removeBuddy(true);
				} else
				{
					finish();
				}
			}
		}, new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				isShowRegisterFailPopup = false;
			}
		});
	}


	/**
	 * Hides the keyboard for all three fields first. The Cancel-labelled button connects with the
	 * current key, while the OK-labelled button finishes the screen.
	 */
	private void showDialogOnRegistration()
	{
		CameraUtils.hideKeyboard(this, mNicknameEditText);
		CameraUtils.hideKeyboard(this, mPrivateKeyEditText);
		CameraUtils.hideKeyboard(this, mPrivateKeyConfirmEditText);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.camera_setup_intro_tell_camera_registered);
		builder.setMessage(R.string.camera_setup_intro_ask_change_remote_network);

		builder.setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				LogManager.trace();

				final String privateKey = mPrivateKeyEditText.getText().toString().trim();
				String jid = mRosterManager.findFullJid(mSerial);
				mLiveCertificateMgr.connectWithKey(0, jid, privateKey,
				            false);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Shows a message whose OK and cancel actions only close the dialog. The message view is
	 * looked up after show() so that it can be centered.
	 */
	private void showEmptyDialog(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
			}
		});
		builder.setMessage(msg).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
		TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}

	/**
	 * Reads the key from the hidden field when the send is scheduled and posts it after delay ms.
	 * removeMessages drops any earlier pending send, so at most one is queued.
	 */
	private void requestPrivateKey(int delay)
	{
		LogManager.trace();
		mHandler.removeMessages(HANDLER_SEND_PRIVATE_KEY);

		final String privateKey = mPrivateKeyEditText.getText().toString().trim();

		Bundle data = new Bundle();
		data.putString(PARAM_PRIVATE_KEY, privateKey);

		Message message = new Message();
		message.setData(data);
		message.what = HANDLER_SEND_PRIVATE_KEY;
		mHandler.sendMessageDelayed(message, delay);
	}
}
