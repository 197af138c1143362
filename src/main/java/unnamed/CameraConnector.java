/*
 * Runs a camera connection handshake through one shared instance whose state lives in fields. A
 * connect call records the jid, the key and two flags, registers loginListener with the callback
 * registry, starts a timeout on the current activity and then runs checkPrivateKey.
 * checkPrivateKey asks the device for its name record if none is stored yet. When the reply
 * arrives, the listener stores it and runs the check again. Once a key matches, checkCameraUpdate
 * fetches the device info record the same way, then either offers a firmware upgrade or reports
 * success through ConnectionCallback, first getting a token when nextActivity is 0. Timeouts and
 * finished attempts call reset, which clears the callback and sets nextActivity back to -1.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.main.tab.CameraList;
import com.jallatec.smartcam.R;

public class CameraConnector {
	private final String tag = CameraConnector.class.getSimpleName();

	/**
	 * Created once when the class loads and handed out by getInstance; the constructor collects
	 * the other managers' shared instances.
	 */
	private static final CameraConnector instance = new CameraConnector();

	public static CameraConnector getInstance() {
		return instance;
	}

	private final int lastStatus = -1;
	/**
	 * A value of -1 means no attempt is pending, and checkPrivateKey returns at once in that case;
	 * 0 sends success through a token request in checkCameraUpdate; every other value is passed
	 * back unchanged in the callbacks.
	 */
	public int nextActivity = -1;

	private PacketBuilder commandManager = null;
	/**
	 * Both records stay null until the device replies, and checkNextActivity clears them so a
	 * record from an earlier jid is never reused.
	 */
	public DeviceNameRecord userData = null;
	public DeviceInfoRecord cameraConfig = null;

	public ConnectionCallback callback = null;
	public String savedPrivateKey = null;
	public String inputPrivateKey = null;
	public String jid = null;

	public LoginManager loginManager = null;
	private CallbackRegistry sessionManager = null;
	public XmppControl contextHolder = null;
	private RosterManager firmwareStore = null;

	/**
	 * When updateEnabled is false, no firmware upgrade is offered; when strictCheck is false and a
	 * callback is set, a key mismatch ends in onFail instead of the key dialog.
	 */
	private boolean updateEnabled = true;
	private boolean strictCheck = true;

	public CameraConnector() {
		LogManager.onLogStart();
		this.commandManager = PacketBuilder.getInstance();
		this.loginManager = LoginManager.getInstance();
		this.sessionManager = CallbackRegistry.getInstance();
		this.contextHolder = XmppControl.getInstance();
		this.firmwareStore = RosterManager.getInstance();
		LogManager.onLogStart();
	}

	/**
	 * Because nextActivity becomes -1 here, a late device-name reply stops at the guard in
	 * checkPrivateKey; a late info reply does nothing because callback is null.
	 */
	public final void clearCallback() {
		LogManager.onLogStart();
		this.nextActivity = -1;
		new StringBuilder("clearXmppCallBack mNextActivity = ").append(this.nextActivity);
		LogManager.onLogStart();
		this.callback = null;
	}

	/**
	 * Also removes loginListener, which checkNextActivity installed in the registry.
	 */
	public final void reset() {
		this.clearCallback();
		this.sessionManager.deviceCallback = null;
	}

	/**
	 * Key-based connect with no input key, so only the key saved in preferences can match; update
	 * check and strict mode are both on.
	 */
	public final void connect(int nextActivity, String jid) {
		connectWithKey(nextActivity, jid, null, true);
	}

	public final void connectWithKey(int nextActivity, String jid, String privateKey, boolean isUpdate) {
		this.checkNextActivity(nextActivity, jid, privateKey, isUpdate, true);
	}

	/**
	 * The password is treated as the input key, with no firmware offer; a mismatch calls onFail
	 * when a callback is set and shows the key dialog when none is.
	 */
	public final void connectWithPassword(int nextActivity, String jid, String password) {
		this.checkNextActivity(nextActivity, jid, password, false, false);
	}

	public final void checkNextActivity(int nextActivity, String jid, String privateKey, boolean isUpdate, boolean isStrict) {
		this.nextActivity = nextActivity;
		new StringBuilder("checkNextActivity mNextActivity = ").append(this.nextActivity);
		LogManager.onLogStart();
		this.jid = jid;
		this.savedPrivateKey = null;
		this.inputPrivateKey = null;
		this.userData = null;
		this.cameraConfig = null;
		this.inputPrivateKey = privateKey;
		this.updateEnabled = isUpdate;
		this.strictCheck = isStrict;

		// Pushed replies are cleared before the listener is installed, so device replies for this
		// attempt reach loginListener.
		this.sessionManager.clearPushCallback();
		this.sessionManager.deviceCallback = loginListener;

		// The timer starts before the first request, so a device that never answers still ends the
		// attempt in onTimeOut.
		this.beginTimeOut();
		this.checkPrivateKey();
	}

	public final void beginTimeOut() {
		// Stops any timer left over from an earlier attempt before a new one starts.
		stopTimeOutCheck(true);
		Context context = this.contextHolder.context;
		// If the context is not a BaseActivity, the cast throws; the exception is only printed and
		// no timer runs.
		try {
			BaseActivity activity = (BaseActivity) context;
			activity.startTimeOutCheck(timeOutListener, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void stopTimeOutCheck(boolean resetStatus) {
		Context context = this.contextHolder.context;
		try {
			BaseActivity activity = (BaseActivity) context;
			// true calls the no-argument stopTimeOut, false calls the boolean overload with false.
			if (resetStatus) {
				activity.stopTimeOut();
			} else {
				activity.stopTimeOut(resetStatus);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the device's name and info records. Replies that arrive while the key dialog or
	 * firmware popup is showing are dropped, so a re-run cannot override what the user is doing.
	 */
	private ResponseListener loginListener = new ResponseListener() {

		@Override
		public final void onDeviceName(DeviceNameRecord userData) {
			String tag = CameraConnector.this.tag;
			LogManager.onLogStop();
			tag = CameraConnector.this.tag;
			new StringBuilder("mInputPrivateKey = ").append(CameraConnector.this.inputPrivateKey);
			LogManager.onLogStop();
			tag = CameraConnector.this.tag;
			new StringBuilder("mNextActivity = ").append(CameraConnector.this.nextActivity);
			LogManager.onLogStop();
			tag = CameraConnector.this.tag;
			"userData = ".concat(String.valueOf(userData));
			LogManager.onLogStop();
			BaseActivity activity = (BaseActivity) CameraConnector.this.contextHolder.context;
			// Storing the record first means the re-entered check finds userData non-null and goes
			// on to compare keys instead of requesting again.
			if (!activity.isShowingPrivateKeyDialog() && !activity.isShowingFirmwarePopup()) {
				CameraConnector.this.userData = userData;
				CameraConnector.this.checkPrivateKey();
			} else {
				tag = CameraConnector.this.tag;
				new StringBuilder("isShowingPrivateKeyDialog() = ").append(activity.isShowingPrivateKeyDialog());
				LogManager.onLogStart();
				tag = CameraConnector.this.tag;
				new StringBuilder("isShowingFirmwarePopup() = ").append(activity.isShowingFirmwarePopup());
				LogManager.onLogStart();
			}

		}

		@Override
		public final void onDeviceInfo(DeviceInfoRecord systemData6410) {

			BaseActivity activity = (BaseActivity) CameraConnector.this.contextHolder.context;
			if (!activity.isShowingPrivateKeyDialog() && !activity.isShowingFirmwarePopup()) {
				String tag = CameraConnector.this.tag;
				"requestCmdSystemConfiguration GET systemData6410 = ".concat(String.valueOf(systemData6410));
				LogManager.onLogStart();
				// The stored record lets the re-entered checkCameraUpdate skip the request and
				// decide on the firmware version.
				CameraConnector.this.cameraConfig = systemData6410;
				CameraConnector.this.checkCameraUpdate();
			} else {
				String tag = CameraConnector.this.tag;
				new StringBuilder("isShowingPrivateKeyDialog() = ").append(activity.isShowingPrivateKeyDialog());
				LogManager.onLogStart();
				tag = CameraConnector.this.tag;
				new StringBuilder("isShowingFirmwarePopup() = ").append(activity.isShowingFirmwarePopup());
				LogManager.onLogStart();
			}
		}

	};

	private TimeoutListener timeOutListener = new TimeoutListener() {
		@Override
		public final void onTimeOut() {
			String tag = CameraConnector.this.tag;
			LogManager.onLogStart();
			try {
				// If the callback throws, reset is skipped and the exception is only printed.
				if(CameraConnector.this.callback != null) {
					CameraConnector.this.callback.onTimeOut();
				}

				CameraConnector.this.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Decides whether the key is accepted. With a non-blank input key: a match moves on to the
	 * update check, a mismatch in non-strict mode with a callback calls onFail, and any other case
	 * shows the key dialog and stops the timer. With a blank input key, the saved key must match.
	 * Example: input blank, saved "abc", device value "xyz", so the saved key is overwritten with
	 * "", a toast is shown and the dialog opens.
	 */
	private void checkPrivateKey() {
		String bareJid;
		try {
			LogManager.onLogStart();
			Context context = this.contextHolder.context;

			Class clazz = context.getClass();
			String contextName = clazz.getSimpleName();
			new StringBuilder(" mContext.getClass().getSimpleName() = ").append(contextName);
			LogManager.onLogStart();
			if (this.nextActivity == -1) {
				new StringBuilder("checkPrivateKey mNextActivity = ").append(this.nextActivity);
				LogManager.flushLog();
				return;
			}
			// The first pass after a connect always ends here, because checkNextActivity cleared
			// userData.
			if (this.userData == null) {
				LogManager.onLogStart();
				this.requestUser();
				return;
			}
			LogManager.onLogStart();
			DeviceNameRecord data = this.userData;
			FieldDescriptor key = DeviceNameRecord.slot17;
			String val = data.readString(key);
			new StringBuilder("mUserData.getCurrentKey() = ").append(val);
			LogManager.onLogStart();
			// A blank slot17 value from the device ends the attempt with onUserStop reason 8
			// before any key is compared.
			if (this.userData != null && CameraUtils.isBlank(this.userData.readString(DeviceNameRecord.slot17))) {
				if (this.callback != null) {
					this.callback.onUserStop(8, this.nextActivity, this.jid, this.userData.data);
				}
				this.reset();
				stopTimeOutCheck(true);
				return;
			}
			// Saved keys are stored under the bare form of the jid.
			bareJid = RosterManager.getBareJid(this.jid);
			this.savedPrivateKey = UserPrefs.getPrivateKeyValue(context, bareJid);
			new StringBuilder("mJid  = ").append(this.jid).append(" , mPreferencesPrivateKey = ").append(this.savedPrivateKey)
					.append(" , mInputPrivateKey = ").append(this.inputPrivateKey);

			LogManager.onLogStart();
			if (!CameraUtils.isBlank(this.inputPrivateKey)) {
				if (this.inputPrivateKey.equals(this.userData.readString(DeviceNameRecord.slot17))) {
					this.checkCameraUpdate();
					return;
				} else if (!this.strictCheck && this.callback != null) {
					this.callback.onFail();
					return;
				} else {
					BaseActivity activity = (BaseActivity) context;
					activity.showPrivateKeyDialog(this.jid);
					this.stopTimeOutCheck(true);
				}
			} else if (!CameraUtils.isBlank(this.savedPrivateKey) && this.savedPrivateKey.equals(this.userData.readString(DeviceNameRecord.slot17))) {
				this.checkCameraUpdate();
				return;
			} else {
				// The saved key is erased and the user told to reconnect only when one existed;
				// with none saved, only the dialog opens.
				if (!CameraUtils.isBlank(this.savedPrivateKey)) {
					UserPrefs.setPrivateKeyValue(context, bareJid, "");
					ToastHelper.makeText(context, context.getString(R.string.change_password_reconnect), Toast.LENGTH_LONG);
					ToastHelper.show();
				}
				BaseActivity activity = (BaseActivity) context;
				activity.showPrivateKeyDialog(this.jid);
				this.stopTimeOutCheck(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogManager.onLogStart();
	}

	/**
	 * If no info record is stored yet, sends packet 24 and returns; onDeviceInfo stores the reply
	 * and calls back in. With a record stored but no callback, nothing happens.
	 */
	public final void checkCameraUpdate() {
		LogManager.onLogStart();
		try {
			if (this.cameraConfig != null) {
				if (this.callback != null && this.cameraConfig != null) {
					this.firmwareStore.setModelName(this.jid, this.cameraConfig.readString(DeviceInfoRecord.slot64));
					LogManager.onLogStart();
					// null unless the firmware list has a newer version for the camera's model
					String newVersion = FirmwareManager.getInstance().getNewerVersionFor(
							this.cameraConfig.readString(DeviceInfoRecord.slot64), this.cameraConfig.readString(DeviceInfoRecord.slot96));
					new StringBuilder("checkCameraUpdate()   ====update====  newVersion = ").append(newVersion);
					LogManager.onLogStart();
					// Success is reported when there is no newer firmware or when the caller
					// turned updates off.
					if (CameraUtils.isBlank(newVersion) || !this.updateEnabled) {
						String privateKey;
						// A non-blank input key can only get here after it matched, so it is
						// preferred; otherwise the matching saved key is used.
						if (!CameraUtils.isBlank(this.inputPrivateKey)) {
							privateKey = this.inputPrivateKey;
						} else {
							privateKey = this.savedPrivateKey;
						}
						if (this.nextActivity == 0) {
							final String lastPrivateKey = privateKey;
							final DeviceInfoRecord lastConfig = this.cameraConfig;
							this.loginManager.getToken(true, new LoginManager.TokenCallback() {
								@Override
								public final void onRequestFailed() {

									((BaseActivity) XmppControl.getInstance().context).resetTimeOutCheck();
								}

								@Override
								public final void onTokenReady() {
									// Compares by reference: if a new connect has replaced or
									// cleared the record while the token was pending, this stale
									// response is dropped.
									if (CameraConnector.this.cameraConfig != lastConfig) {
										return;
									}
									CameraConnector.this.cameraConfig.readString(DeviceInfoRecord.slot64);
									CameraConnector.this.contextHolder.context.getClass().getSimpleName().equals(CameraList.class.getSimpleName());
									CameraConnector.this.stopTimeOutCheck(true);
									if (CameraConnector.this.callback != null) {
										ConnectionCallback callback = CameraConnector.this.callback;
										int nextActivity = CameraConnector.this.nextActivity;
										String jid = CameraConnector.this.jid;
										byte[] systemData6410 = CameraConnector.this.cameraConfig.data;
										callback.onSuccess(nextActivity, lastPrivateKey, jid, systemData6410);
									}
									CameraConnector.this.reset();
								}
							});
						} else {
							if (this.callback != null) {
								this.callback.onSuccess(this.nextActivity, privateKey, this.jid, this.cameraConfig.data);
							}
							this.reset();
						}
					} else {
						// An upgrade is offered instead of success; the timer is stopped, but
						// callback and nextActivity stay set because reset is not called.
						try {
							String modelName = this.cameraConfig.readString(DeviceInfoRecord.slot64);
							String currentVersion = this.cameraConfig.readString(DeviceInfoRecord.slot96);
							Context context = this.contextHolder.context;
							new StringBuilder("CameraUpdate()  modelName = ").append(modelName).append("  , currentVersion = ")
									.append(currentVersion).append("  , isGoogleDriveUpdate = false");
							LogManager.onLogStart();
							BaseActivity activity = (BaseActivity) context;
							activity.selectFirmwareUpgrade(this.jid, currentVersion, newVersion, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
						this.stopTimeOutCheck(true);
					}
				}

				return;
			}
			LogManager.onLogStart();
			this.commandManager.requestGetPacket(24, 0, this.jid);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestUser() {
		LogManager.onLogStop();
		try {
			int packetType = 25;
			int fromDevice = 1;

			String reqNum = this.commandManager.requestGetPacket(packetType, fromDevice, this.jid);
			String request = "ipc://" + reqNum;
			new StringBuilder("requestCmdUser mLoginManager.isConnected() = ").append(this.loginManager.isLoggedIn());
			LogManager.onLogStop();
			new StringBuilder("requestCmdUser  mNextActivity =").append(this.nextActivity);
			LogManager.onLogStop();
			if (this.loginManager.isLoggedIn()) {
				this.loginManager.sendChat(this.jid, request);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static String getMinimumFirmwareVersion() {
		LogManager.onLogStart();
		return null;
	}

}
