/*
 * Once a camera's network settings have been applied, this screen polls the camera over the
 * messaging channel until it reports the expected network, then shows a success or failure dialog.
 * onCreate reads the intent extras and binds the layout. It then creates a Handler that starts a
 * NetworkStatusTask for every message, and registers three reply listeners that store camera
 * replies in a fresh DataManager. The first poll is posted after one second. Each task sends a
 * request and then repeatedly checks the DataManager fields the listeners fill. Its "get_success"
 * or "get_timeout" result tells onPostExecute whether to poll again, show a model-specific failure
 * dialog or show success. Success leads either to the certificate check or to CameraSetup,
 * depending on the wizard type.
 */
package com.priveria.shc.main.setup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.constant.SHCConstant;
import com.priveria.shc.main.addcamera.AddCameraRegistration;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.tab.MainTab;
import com.jallatec.smartcam.R;

import unnamed.CameraUtils;
import unnamed.ConnectionCallback;
import unnamed.CredentialBlock;
import unnamed.DataManager;
import unnamed.HashBlock;
import unnamed.LogManager;
import unnamed.ResponseDispatcher;
import unnamed.RosterManager;
import unnamed.SerialBlock;

public class NetworkSetupComplete extends BaseActivity {
	private final String TAG = NetworkSetupComplete.class.getSimpleName();

	/**
	 * Extras keys are read from this activity's intent in initData, and EXTRAS_PRIVATE_KEY is also
	 * used when passing the key on to CameraSetup.
	 */
	public static final String EXTRAS_PRIVATE_KEY = "privateKey";
	public static final String EXTRAS_PREV_WIRED_SETTING_TOKEN_KEY = "prevWiredSettingTokenKey";
	public static final String EXTRAS_PREV_WIRELESS_SETTING_TOKEN_KEY = "prevWirelessSettingTokenKey";

	/**
	 * Sleep between checks in every wait loop here. With 50 or so checks per round, one round
	 * lasts about 5 seconds.
	 */
	private static final int SLEEP_THREAD_TIME = 100;
	private static final int DELAY_FAIL_TIME = 5000;
	private static final int DELAY_CONNECT_TIME = 180000;
	private static final int DELAY_CONNECT_TIME_1010 = 90000;
	private static final int DELAY_RETRY_CONNECT_TIME = 5000;

	private static final int HANDLER_REQUEST_GET_STATUS = 0;
	/**
	 * 180000 / 5000 = 36 rounds of about 5 s each, so polling gives up after roughly three
	 * minutes.
	 */
	private int mMaxTryCount = DELAY_CONNECT_TIME / 5000;
	/**
	 * Created in initNetwork on the main thread, so every poll round is started from the main
	 * looper.
	 */
	private Handler mHandler = null;

	private ProgressBar mProgress_delay = null;

	private ViewGroup mRl_model_background = null;

	/**
	 * Counts timed-out "get" rounds. It is only ever incremented and is compared against
	 * mMaxTryCount in onPostExecute.
	 */
	private int mTryCount = 0;
	private String mSelectedSSID = "";
	private String mPrivateKey = "";

	/**
	 * Identifies the camera in every request and is used to look up mModelName.
	 */
	private String mJid = null;
	/**
	 * The previous tokens are compared against the tokens the camera reports. The wireless token
	 * decides polling success, and the wired token decides the showFail6410 retry.
	 */
	private String mPrevWiredSettingToken = null;
	private String mPrevWirelessSettingToken = null;

	/**
	 * 10002 and 10003 select the certificate path in successAction and the alternate success text.
	 * initData sets 10000 when there are no extras and 10002 when the key is missing.
	 */
	private int mWizardType;
	private PowerManager.WakeLock mWakeLock = null;

	private String mModelName = "";
	private DataManager mDataManager = null;

	/**
	 * Installed on mLiveCertificateMgr by successAction. Timeout and failure both toast and return
	 * to MainTab. Only a success of type 0 opens MediaLive with the key, JID, system data and
	 * wizard type.
	 */
	ConnectionCallback certificateCallBack = new ConnectionCallback() {
		@Override
		public void onTimeOut() {
			LogManager.onLogStart();
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.Camera_Not_Connected),
					Toast.LENGTH_SHORT).show();
			moveTo(MainTab.class, null);
		}

		@Override
		public void onSuccess(int type, String privateKey, String jid, byte[] systemData) {
			LogManager.onLogStart();
			if (type == 0) {
				try {
					Bundle bundle = new Bundle();
					bundle.putString("privateKey", privateKey);
					bundle.putString("JID", jid);
					bundle.putByteArray("systemData", systemData);
					bundle.putInt("wizardType", mWizardType);
					moveTo(MediaLive.class, bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFail() {
			LogManager.onLogStart();
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.Camera_Not_Connected),
					Toast.LENGTH_SHORT).show();
			moveTo(MainTab.class, null);
		}

		@Override
		public void onUserStop(int action, int nextActivity, String jid, byte[] userData) {
			LogManager.onLogStart();
			// Action 8 reopens camera registration with initializeCamera set. Action 9 and any
			// other action leave the user on this screen.
			switch (action) {
			case 8:
				Bundle bundle = new Bundle();
				bundle.putString("JID", jid);
				bundle.putInt("nextActivity", nextActivity);
				bundle.putBoolean("initializeCamera", true);
				bundle.putByteArray("userDataIntentKey", userData);
				bundle.putInt("wizardType", mWizardType);
				moveTo(AddCameraRegistration.class, bundle);
				break;
			case 9:
				return;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		switch (mWizardType) {
		case 10002:
		case 10003:
			try {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		// ////////////////////////////////
		// Data Set
		// ////////////////////////////////
		try {
			// The order matters. initUI binds mProgress_delay, which later steps touch.
			// initNetwork creates the mHandler that initAction posts to. initCallback creates
			// mDataManager before the first poll reads it. If any step throws, the remaining steps
			// are skipped.
			initData();
			initUI();
			initNetwork();
			initCallback();
			initAction();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// The new intent replaces the old one so initData reads its extras. The handler, listeners
		// and any running poll stay in place and pick up the new JID, SSID and tokens.
		setIntent(intent);

		initData();
	}

	@Override
	public void onWindowFocusChanged(boolean isFocus) {
		super.onWindowFocusChanged(isFocus);
	}

	@Override
	public void onResume() {
		LogManager.onLogStop();
		super.onResume();

		try {
			// Acquired only once across resumes and released in onDestroy. This keeps the screen
			// from sleeping during a poll that can last minutes.
			if (mWakeLock == null) {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
						"wakelock");
				mWakeLock.acquire();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		try {
			// Wrapped because mProgress_delay stays null if onCreate stopped before initUI.
			mProgress_delay.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (mWakeLock != null) {
				mWakeLock.release();
				mWakeLock = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	/**
	 * Back does nothing, so the screen is left only through the dialogs or the success and failure
	 * paths.
	 */
	@Override
	public void onBackPressed() {
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();

		// ////////////////////////////////
		// Initialize
		// ////////////////////////////////
		mWizardType = 10000;

		// Without extras only mWizardType changes, and the other fields keep their earlier values.
		// With extras, a missing wizardType falls back to 10002.
		if (bundle != null) {
			mWizardType = bundle.getInt("wizardType", 10002);
			mSelectedSSID = getIntent()
					.getStringExtra("extras_ssid");// 카메라가 선택한
																	// 와이파이
																	// SSID
			mJid = getIntent().getStringExtra("JID");

			// app한테 보낼 privateKey(암호)
			mPrivateKey = getIntent().getStringExtra(EXTRAS_PRIVATE_KEY);

			mPrevWiredSettingToken = getIntent().getStringExtra(
					EXTRAS_PREV_WIRED_SETTING_TOKEN_KEY);
			mPrevWirelessSettingToken = getIntent().getStringExtra(
					EXTRAS_PREV_WIRELESS_SETTING_TOKEN_KEY);

			// The model name decides whether pollStatus uses the token-based or the
			// credential-based check, and which failure dialog appears.
			mModelName = RosterManager.getInstance().getModelName(mJid);
		}
	}

	private void initNetwork() {
		LogManager.onLogStart();

		// Every message starts a new "get" round, whatever its what value.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				requestGetStatus();
			};
		};
	}

	private void initAction() {

		// The first round is delayed one second. Later rounds are sent with no delay from
		// onPostExecute.
		mHandler.sendEmptyMessageDelayed(HANDLER_REQUEST_GET_STATUS, 1000);

	}

	@Override
	public void initCallback() {
		// Each call discards the previous DataManager, so replies received earlier are forgotten.
		// The failure dialogs call this so their re-check waits for a fresh reply.
		if (mDataManager != null) {
			mDataManager = null;
		}

		mDataManager = new DataManager();

		// ////////////////////
		ResponseDispatcher rh = new ResponseDispatcher();

		// Reply routing is set up as follows. Credential replies fill credentialBlock, hash
		// replies fill hashBlock and trigger a follow-up request, and device config replies fill
		// serialBlock.
		rh.credentialListener = mNetworkListener;
		rh.hashListener = mDot11Listener6xxx;
		rh.deviceConfigListener = mCurrentInterfaceListener;

		mReceiveChatManager.setPushCallback(this, rh);

	}

	/**
	 * 카메라 wifi세팅 완료후. 5초마다 status 가져옴. 최대 3분
	 */
	private void requestGetStatus() {
		LogManager.onLogStop();

		// "get" becomes the prefix of the result string that onPostExecute splits.
		new NetworkStatusTask().execute("get");
	}

	/**
	 * Pressing OK closes this activity.
	 */
	public void showMessage(String strMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(strMsg);

		builder.setPositiveButton(getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}).create();

		AlertDialog alert = builder.create();
		alert.show();

		// The message view is looked up after show(), when the dialog's views exist, and centered.
		TextView messageText = (TextView) alert
				.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}

	private void requestSetEnable(boolean _isEnable) {
		LogManager.onLogStop();
	}
	
	/**
	 * 연결 실패 다이얼로그를 띄우고, 확인 시 네트워크 상태를 다시 확인한다.
	 * @param title
	 * @param strMsg
	 */
	public void showFail(final String title, final String strMsg) {
		// DataManager is reset so the re-check below cannot see a stale credential reply.
		initCallback();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		TextView titleView = new TextView(this);
		int left = (int) CameraUtils.pxToDp(40, this);
		int padding = (int) CameraUtils.pxToDp(16, this);
		titleView.setPadding(left, padding, padding, padding);
		titleView.setTextAppearance(this, android.R.style.TextAppearance_DialogWindowTitle);
		titleView.setText(title);
		builder.setCustomTitle(titleView);
		
		// Not cancelable, so only OK dismisses it and starts the re-check.
		builder.setCancelable(false);

		builder.setMessage(strMsg);

		builder.setPositiveButton(getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						mProgress_delay.setVisibility(View.VISIBLE);
						mProgress_delay.requestLayout();

						// The re-check runs off the UI thread. It sends request 15, then waits up
						// to 52 checks at 100 ms (about 5.2 s) for credentialBlock. The count
						// reaches 51 on the 52nd pass, which triggers the timeout.
						new Thread(new Runnable() {
							public void run() {
								// NETWORK 정보 요청
								mXmppIPC.requestGetPacket(15, 0, mJid);

								CredentialBlock networkData;

								int networkCount = 0;
								boolean isTimeOut = false;

								// NETWORK_STATUS 값이 오기를 기다린다
								do {
									try {
										Thread.sleep(SLEEP_THREAD_TIME);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									networkData = mDataManager.credentialBlock;

									if (networkCount > 50) {
										isTimeOut = true;
									}

									networkCount++;

								} while ((networkData == null) && !isTimeOut);

								// On retry the dialog shows this timeout message and keeps the
								// original title.
								String strMsg = getString(R.string.network_setup_complete_tell_timeout_failed3);

								LogManager.onLogStart();

								// A confirmed reply or a timeout shows the dialog again on the UI
								// thread. An unconfirmed reply finishes the activity.
								if (!isTimeOut && networkData != null) {
									if (networkData != null) {
										boolean isWifi = networkData
												.isConfirmed();

										LogManager.onLogStart();

										if (isWifi) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// 프로그레스 해제
													mProgress_delay.setVisibility(View.GONE);
													showFail(title, strMsg);
												}
											});
										} else {
											finish();
										}

									}
								} else {
									LogManager.onLogStart();

									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// 프로그레스 해제
											mProgress_delay.setVisibility(View.GONE);
											showFail(title, strMsg);
										}
									});
								}
							}

						}).start();

					}
				}).create();

		AlertDialog alert = builder.create();
		alert.show();

		TextView messageText = (TextView) alert
				.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}

	
	
	/**
	 * 
	 * @param title
	 * @param message
	 */
	public void showFail6410(final String title, final String message) {
		// Same retry pattern as showFail, but for the token-based models. Both hashBlock and
		// serialBlock must arrive before the loop ends early.
		initCallback();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		TextView titleView = new TextView(this);
		int left = (int) CameraUtils.pxToDp(40, this);
		int padding = (int) CameraUtils.pxToDp(16, this);
		titleView.setPadding(left, padding, padding, padding);
		titleView.setTextAppearance(this, android.R.style.TextAppearance_DialogWindowTitle);
		titleView.setText(title);
		builder.setCustomTitle(titleView);
		
		builder.setMessage(message);

		builder.setCancelable(false);

		builder.setPositiveButton(getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						mProgress_delay.setVisibility(View.VISIBLE);
						mProgress_delay.requestLayout();
						new Thread(new Runnable() {
							@Override
							public void run() {
										mDataManager.clear();

										// The hash listener sends a further request when its reply
										// arrives, so serialBlock can follow hashBlock.
										mXmppIPC.requestTokenPacket(mJid,
												mPrevWirelessSettingToken);

								boolean isTimeOut = false;
								int networkCount = 0;

								
								// These first reads are overwritten on every pass of the loop
								// below.
								HashBlock data6410 = mDataManager.hashBlock;
								SerialBlock currentInterfaceData = mDataManager.serialBlock;
								

								do  {
									try {
										Thread.sleep(SLEEP_THREAD_TIME);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									data6410 = mDataManager.hashBlock;
									currentInterfaceData = mDataManager.serialBlock;

									if (networkCount > 50) {
										isTimeOut = true;
									}

									networkCount++;

								} while ((data6410 == null || currentInterfaceData == null) && !isTimeOut);

								String strMsg = getString(R.string.network_setup_complete_tell_timeout_failed3);

								LogManager.onLogStart();

								if (!isTimeOut && data6410 != null
										&& currentInterfaceData != null) {
									if (data6410 != null
											&& currentInterfaceData != null) {
										// A serial token that differs from the previous wired
										// token shows the dialog again. A matching token finishes
										// the activity.
										if (!currentInterfaceData
												.readString(SerialBlock.valueRange)
												.equals(mPrevWiredSettingToken)) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// 프로그레스 해제
													mProgress_delay.setVisibility(View.GONE);
													showFail6410(title, strMsg);
												}
											});
										} else {
											finish();// 현재 Activiy destroy
										}

									}
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// 프로그레스 해제
											mProgress_delay.setVisibility(View.GONE);
											showFail6410(title, strMsg);
										}
									});
								}
							}
						}).start();
					}
				}).create();

		AlertDialog alert = builder.create();
		alert.show();

		TextView messageText = (TextView) alert
				.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}

	/**
	 * The listener passed to showDefaultDialog returns to MainTab.
	 */
	public void showFail6110(String strMsg) {
		DialogInterface.OnClickListener dialogLisener;
		boolean oneBt = false;
		dialogLisener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				moveTo(MainTab.class, null);
			}
		};

		showDefaultDialog(strMsg, oneBt, dialogLisener);

	}

	/**
	 * status가 왔을 때 정상적으로가져와서 카메라정보와 같을 때
	 */
	private void showSuccess(String strMsg) {
		LogManager.onLogStop();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Not cancelable, so OK is the only way on, and it runs successAction.
		builder.setCancelable(false);

		builder.setMessage(strMsg);

		builder.setPositiveButton(getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						successAction();

					}
				}).create();

		AlertDialog alert = builder.create();
		alert.show();

		TextView messageText = (TextView) alert
				.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}

	/**
	 * 타입에 따라 인증서를 가져오거나 카메라 설정 화면으로 이동
	 */
	private void successAction() {
		// 10002 and 10003 go through the certificate manager. Every other wizard type opens
		// CameraSetup with the JID and private key.
		switch (mWizardType) {
		case 10002:
		case 10003:
			// The callback is assigned before checkNextActivity so that its result reaches
			// certificateCallBack.
			mLiveCertificateMgr.callback = certificateCallBack;
			mLiveCertificateMgr.checkNextActivity(0, mJid, mPrivateKey, false, false);
			break;
		default:

			Bundle b = new Bundle();
			b.putString("JID", mJid);
			b.putString(EXTRAS_PRIVATE_KEY, mPrivateKey);
			moveTo(CameraSetup.class, b);
			break;
		}
	}

	private void failAction() {
		finish();
	}

	/**
	 * For all three listeners, only fmSet 1 stores data. The newest reply replaces the field that
	 * the poll loops read.
	 */
	private ResponseDispatcher.CredentialListener mNetworkListener = new ResponseDispatcher.CredentialListener() {
		@Override
		public void onResponse(int fmSet, CredentialBlock data) {
			switch (fmSet) {
			case 0:
				break;

			case 1:
				LogManager.onLogPause();
				mDataManager.credentialBlock = data;
				break;
			default:
				break;
			}
		}
	};

	private ResponseDispatcher.HashListener mDot11Listener6xxx = new ResponseDispatcher.HashListener() {
		@Override
		public void onResponse(int fmSet, HashBlock data) {

			switch (fmSet) {
			case 0:
				break;

			case 1:
				mDataManager.hashBlock = data;

				// After storing the hash reply, request 1016 goes to the same camera.
				mXmppIPC.requestGetPacket(1016, 0, mJid);

				break;

			default:
				break;
			}
		}
	};

	private ResponseDispatcher.DeviceConfigListener mCurrentInterfaceListener = new ResponseDispatcher.DeviceConfigListener() {
		@Override
		public void onResponse(int fmSet, SerialBlock data) {

			switch (fmSet) {
			case 0:
				break;

			case 1:
				mDataManager.serialBlock = data;

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each execute() is one polling round. Its result string "<param>_success" or
	 * "<param>_timeout" drives the next step.
	 */
	class NetworkStatusTask extends AsyncTask<String, Integer, String> {
		/**
		 * The loop returns a timeout once networkCount reaches 51, after 50 sleeps of 100 ms,
		 * which is about 5 s.
		 */
		private final int pollLimit = 50;

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			try {
				// onPreExecute runs on the UI thread, so the progress bar can be shown here.
				mProgress_delay.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... param) {
			return pollStatus(param);
		}

		@Override
		protected void onPostExecute(String results) {
			super.onPostExecute(results);

			try {
				LogManager.onLogStop();

				LogManager.onLogStop();

				// For "get_timeout", result[0] is "get" and result[1] is "timeout". A malformed
				// string throws and is only logged.
				String[] result = results.split("_");

				if (result[1].equals("timeout")) {
					if (result[0].equals("get")) {
						LogManager.onLogStop();

						mTryCount++;
						// ////////////////////////////////////////////////////
						if (mTryCount > mMaxTryCount) {
							LogManager.onLogStop();

							// 프로그레스 해제
							mProgress_delay.setVisibility(View.GONE);

							// 6110-type models get the MainTab dialog, the 6410 family gets the
							// token re-check, and the 1010 family and all other models get the
							// credential re-check.
							SHCConstant.EnumCameraModel model = CameraUtils
									.findCameraModel(mModelName);

							switch (model) {
							case MODEL_SNH_E6110BN:
							case MODEL_SNH_C6111BN:
								showFail6110(getString(R.string.wifi_not_connected_check_wifi_setup));
								break;
							case MODEL_SNH_E6411BN:
							case MODEL_SNH_E6440BN:
							case MODEL_SNH_P6410BN:
							case MODEL_SNH_C6440BN:
							case MODEL_SNH_C6430BN_SD:
								showFail6410(
										getString(R.string.Wifi_not_connected),
										getString(R.string.Wifi_not_connected_action));
								break;
							case MODEL_SNH_1010N:
							case MODEL_SNH_1011N:
							case MODEL_SNH_1011NV:
								showFail(getString(R.string.Wifi_not_connected),
										getString(R.string.Wifi_not_connected_action));
								break;

							default:
								showFail(getString(R.string.Wifi_not_connected),
										getString(R.string.Wifi_not_connected_action));
								break;
							}
						} else {
							// 재요청
							mHandler.sendEmptyMessage(HANDLER_REQUEST_GET_STATUS);
						}
					} else {
						// A timed-out round that was not "get" only finishes the activity for
						// token-based models.
						if (CameraUtils.isSnhBnModel(mModelName)) {
							LogManager.onLogStop();
							failAction();
						}
					}
				} else if (result[1].equals("success")) {

					// For "set", success runs successAction directly. For "get", success first
					// shows a dialog whose text depends on the wizard type.
					mProgress_delay.setVisibility(View.GONE);

					if (result[0].equals("set")) {
						LogManager.onLogStop();
						successAction();
					}

					if (result[0].equals("get")) {
						String strMsg = getString(R.string.Wifi_connected);

						switch (mWizardType) {
						case 10003:
						case 10002:
							strMsg = getString(R.string.add_camera_setting_complete_text);
							break;
						}
						showSuccess(strMsg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Runs on the background thread. It sends the request once, then checks the DataManager
		 * fields every 100 ms until a match breaks the loop or the limit is passed.
		 */
		private String pollStatus(String... param) {

			try {
				SerialBlock currentInterfaceData = null;
				HashBlock dot11Data = null;

				// ////////////////////////////////////////////////
				// 상태 요청
				// ////////////////////////////////////////////////
				if (param[0].equals("get")) {

					// Token-based models are queried with the previous wireless token. The others
					// are queried with request 15.
					if (CameraUtils.isSnhBnModel(mModelName)) {

						mXmppIPC.requestTokenPacket(mJid,
								mPrevWirelessSettingToken);

					} else {

						mXmppIPC.requestGetPacket(15, 0, mJid);
					}

				} else {
					// For a non-"get" round, param[1] "0" or "1" picks the argument, and only for
					// token-based models.
					if (CameraUtils.isSnhBnModel(mModelName)) {
						if (param[1].equals("0")) {
							requestSetEnable(false);
						} else if (param[1].equals("1")) {
							requestSetEnable(true);
						}
					}

				}

				int networkCount = 0;
				CredentialBlock networkData;

				do {

					if (CameraUtils.isSnhBnModel(mModelName)) {

						currentInterfaceData = mDataManager.serialBlock;

						dot11Data = mDataManager.hashBlock;

						// Both replies are needed. The round ends with "_success" only when the
						// SSID matches mSelectedSSID and the token is the previous wireless token;
						// anything else keeps polling.
						if (dot11Data != null && currentInterfaceData != null) {
							try {
								// A failed read is logged and the round keeps polling.
								String mSSID = dot11Data.readString(HashBlock.hashRange);
								String token = currentInterfaceData
										.readString(SerialBlock.valueRange);

								if (!mSSID.equals("")) {
									LogManager.onLogStart();

									LogManager.onLogStart();
									if (mSSID.equals(mSelectedSSID)
											&& token.equals(mPrevWirelessSettingToken)) {
										break;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} else {
						// networkData는 networkState를 의미
						networkData = mDataManager.credentialBlock;					

						// The credential path succeeds only when the reply is confirmed and its
						// SSID equals mSelectedSSID ignoring case. For example, "HomeNet" matches
						// "homenet".
						if (networkData != null) {
							try {
								boolean isWifi = networkData.isConfirmed();

								String ssId = networkData
										.readString(CredentialBlock.emailRange);

								LogManager.onLogStart();

								// SSID 값이 set하는 값과 일치할 경우 => 끝남
								if (isWifi) {
									if (mSelectedSSID
											.equalsIgnoreCase(ssId)) {
										break;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							LogManager.onLogStop();
						}
					}

					// A match breaks out before this point, so only non-matching passes are
					// counted.
					networkCount++;

					if (networkCount > pollLimit) {
						return String.format("%s_timeout", param[0]);
					}

					try {
						Thread.sleep(SLEEP_THREAD_TIME);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (true);
			} catch (Exception e) {
				e.printStackTrace();
				// Any other exception ends the round as a timeout, which onPostExecute counts as a
				// failed attempt.
				return String.format("%s_timeout", param[0]);
			}

			// Reached only through a break, which means a match was found.
			return String.format("%s_success", param[0]);
		}
	}

	/**
	 * The top title back button also does nothing.
	 */
	@Override
	public void onTopTitleBack() {
	}

	private void initUI() {
		// mProgress_delay is bound here, and the other lifecycle and dialog code depends on it.
		setContentView(R.layout.network_setup_complete);
		mProgress_delay = (ProgressBar) findViewById(R.id.progress_delay);
	}
}
