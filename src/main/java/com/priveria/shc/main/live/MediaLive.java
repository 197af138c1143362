package com.priveria.shc.main.live;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.xmpp.XmppControlService;
import com.jallatec.smartcam.R;
import java.util.HashMap;

import unnamed.TimedWorker;
import unnamed.ResultCallback;
import unnamed.DataManager;
import unnamed.ArmingBlock;
import unnamed.StatusBlock;
import unnamed.FlagBlock;
import unnamed.NameRecord;
import unnamed.DeviceInfoRecord;
import unnamed.DeviceNameRecord;
import unnamed.IpcConfigRecord;
import unnamed.AlarmFlagRecord;
import unnamed.ConfigStore;
import unnamed.ConnectionListener;
import unnamed.MediaPlayer;
import unnamed.MediaStreamController;
import unnamed.StreamConfig;
import unnamed.ScaledView;
import unnamed.VoiceRecorder;
import unnamed.LiveRelayCallback;
import unnamed.XmppRelayManager;
import unnamed.ResultListener;
import unnamed.StreamBuffer;
import unnamed.RtspClient;
import unnamed.AudioStreamThread;
import unnamed.RecordPlayThread;
import unnamed.LogManager;
import unnamed.ToastHelper;
import unnamed.CameraUtils;
import unnamed.ResponseDispatcher;

public class MediaLive extends BaseActivity implements View.OnClickListener,
		ConnectionListener, LiveRelayCallback {
	interface TickListener {
		void onTick();
	}

	/**
	 * Tracks which ROI request the next video response belongs to.
	 */
	enum AccessMode {
		SET, GET, NONE
	}

	final class IrLedTimer extends TimedWorker {

		public IrLedTimer(ResultCallback<String> aCallback) {
			super(aCallback);
		}

		@Override
		public void onBegin() {
		}

		@Override
		public int doWork() {
			try {
				// Cancel and timeout are only checked after each 15 s sleep, so stopping can lag
				// by up to 15 s; an interrupt ends the wait at once.
				while (true) {
					String debugString = TAG;
					LogManager.onLogStart();
					Thread.sleep(15000L);
					if (cancelled) {
						// Cancel, interrupt and any other exception all return 202; only a timeout
						// returns 203.
						return 202;
					}

					if (isTimedOut()) {
						return 203;
					}
				}
			} catch (InterruptedException ie) {
				return 202;
			} catch (Exception e) {
				e.printStackTrace();
				return 202;
			}
		}

		@Override
		public void onStopped() {
		}

		@Override
		public void onTimedOut() {
		}

		@Override
		public Object onComplete(int aResult) {
			return null;
		}
	}

	enum FlipPopupItem {
		/**
		 * Each entry holds the view id of its flip icon in the popup.
		 */
		FLIP_NORMAL(R.id.iv_flip1), FLIP_WIDTH(R.id.iv_flip2), FLIP_HEIGHT(
				R.id.iv_flip3), FLIP_WIDTH_HEIGHT(R.id.iv_flip4);
		private FlipPopupItem(int aResource) {
			resource = aResource;
		}

		private int resource;
	}

	public enum BottomOptionMenuEnum {

		/**
		 * The value is a position from 0 to 14, not a resource id; NEXT and PREV come last.
		 */
		PHONE_RECORD(0), RECORD(1), CLOUD(2), CAPTURE(3), IR_LED(4), TWO_WAY(
				5), HQ(6), MUSIC(7), BRIGHTNESS(8), FLIP(9), ROI(10), VOICE_PLAY(
				11), INFO(12), NEXT(13), PREV(14);
		private BottomOptionMenuEnum(int aResource) {
			resource = aResource;
		}

		private int resource;

	}

	private static final int LOADING_TIME_OUT = 15000;
	/**
	 * One second longer than the loading timeout: 15000 + 1000 = 16000 ms.
	 */
	private static final int RECORD_TIME_OUT = LOADING_TIME_OUT + 1000;
	private static final int CAPTURE_DELAY_TIME = 1000;
	private static final int RECORD_XMPP_CALLBACK_DISSMISS_DIALOG_DELAY_TIME = 2000;
	/**
	 * 120 * 1000 ms, that is two minutes.
	 */
	private static final int IR_LED_TIME_OUT = 120 * 1000;
	private static final int MANUAL_RECORD_REQUEST_CONTROL_ROOP_TIME = 15;
	private static final double MOVE_MINIMUM = 15;

	public static final String EXTRAS_MODE_PLAY_BACK = "modePlayback";
	public static final String EXTRAS_CHANGE_LANGUAGE = "extrasChangeLanguage";
	public static final String EXTRAS_PLAY_BACK_START_TIME = "playbackStartTime";
	public static final String EXTRAS_PLAY_BACK_END_TIME = "playbackEndTime";
	private static final String TAG = MediaLive.class.getSimpleName();
	public static final String DEFAULT_PAGE_NUMBER = "100";
	public static final String TYPE_STREAM_TCP = "TCP";
	public static final String TYPE_STREAM_UDP = "UDP";
	public static final String TYPE_STREAM_XMPP = "XMPP";

	private Button mRoiCancelButton;
	private Button mRoiOkButton;
	private Button mRoiResetButton;

	private LinearLayout mPopupBrightnessLayout = null;
	private PopupWindow mPopupBrightness = null;
	private SeekBar mBrightnessSeekBar = null;
	private TextView mBrightnessSizeTextView = null;

	private PopupWindow mPopupInfo = null;
	private ViewGroup mPopupInfoLayout = null;
	private TextView mVideoCodecTextView = null;
	private TextView mAudioCodecTextView = null;
	private TextView mResolutionTextView = null;
	private TextView mFramerateTextView = null;

	private PopupWindow mPopupFlip = null;
	private LinearLayout mPopupFlipLayout = null;

	private LinearLayout mTwoWayLayout = null;

	private ImageView mTwowayMicImageView = null;

	private boolean isMicResponseError = false;
	private PopupWindow mPopupMusic = null;
	private LinearLayout mPopupMusicLayout = null;

	private static final String[] MUSIC_FILE_NAME = new String[] {
			"pcm_s16_8k_mono_brahms.wav",
			"pcm_s16_8k_mono_brahms_orgel.wav",
			"pcm_s16_8k_mono_over_the_rainbow.wav" };
	private ListView mVoicePlayPopupListView = null;

	private ItemAdapter mVoiceAdapter = null;
	private TextView mTimerCounter = null;

	private PhoneRecordTimerThread mPhoneRecordTimerThread;

	private TextView mRelayTextView = null;

	private TextView mTitleTextView = null;
	private RendererView mRendererView = null;
	private LinearLayout mOptionLayout = null;
	private LinearLayout mRoiLayout = null;
	private LinearLayout mTitleLayout = null;
	private MediaPlayer mMediaPlayer = null;
	private XmppRelayManager mXmppRelayPlayer = null;
	private StreamConfig mProfileInfo = null;
	private RtspClient mTransportRtspPacket = null;
	private AudioStreamThread mAudioStreamThread = null;
	private PowerManager.WakeLock mWakeLock = null;
	private AudioManager mAudioManager = null;
	private RecordPlayThread mRecordPlayThread = null;
	private ConfigStore mZoomControl = null;
	private RegionOfInterest mRegionOfInterest = null;
	private StreamBuffer mStreamBufferItem = null;
	private VoiceRecorder mVoicePlayManager = null;
	private PhoneCallListener mPhoneListener = null;
	private AudioRecord mAudioRecord = null;
	private ScaledView mSwipeManager = null;

	private MediaStreamController mPhoneRecordingFileManager = null;
	private DataManager mDataManager = null;
	private DeviceInfoRecord mSystemData = null;
	private IpcConfigRecord mROIData = null;
	private Thread mLoadingThread = null;
	private IrLedTimer mIrLedTimer = null;
	private int mWizardType;
	private ManualRecordThread mManualRecordThread = null;
	private XmppCounterThread mXmppCounterThread = null;
	private ResultListener mPTView = null;
	private XmppControlService mXmppControlService = null;
	private String mSelectedModel = null;
	private String mPrivateKey = null;
	private String mJid = null;
	private String mCameraName = null;
	private float mStartX = 0.0f;
	private float mStartY = 0.0f;
	private float mEndX = 0.0f;
	private float mEndY = 0.0f;
	private int mMicSessionNum = 0;
	/**
	 * Starts at -1, before any entry of the list is chosen.
	 */
	private int mSelectedVoiceIndex = -1;
	private boolean isNewIntent = false;
	private boolean isRelayMode = false;
	private boolean isFromPopup = false;
	private boolean isSupportTurn = false;
	private boolean isBackPressed = false;
	private boolean isMicTouchStatus = false;
	private boolean isCheckCmdUser = false;
	private boolean isAlreadyShowPopup = false;
	private boolean isStatusIr = false;
	private boolean isRunIr = false;
	private boolean isForceStop = false;
	private boolean isCaptureClick = false;

	private boolean isChangeLocale = false;
	private boolean isPhoneRecordStopable = false;

	private HashMap<BottomOptionMenuEnum, ImageView> mBottomMenuMap = null;
	private HashMap<BottomOptionMenuEnum, Boolean> mBottomMenuEnableMap = null;

	private HashMap<FlipPopupItem, ImageView> mFlipPopupMenuMap = null;
	private AccessMode mROIRequestStatusEnum = null;

	ScaledView.ViewListener onSwipeListener = new ScaledView.ViewListener() {
		@Override
		public void onShow() {
			String debugString = TAG;
			LogManager.onLogStart();
		}

		@Override
		public void onHide() {
			String debugString = TAG;
			LogManager.onLogStart();
		}
	};
	private final BroadcastReceiver brScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				final String debugString = TAG;
				new StringBuilder().append("ScreenReceiver : ")
						.append(intent.getAction());
				LogManager.onLogStart();
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					// Tears down only when the screen is really off or locked; the stream is
					// paused and stopped before isForceStop is set, and a dialog failure is
					// printed and ignored.
					if (CameraUtils.isScreenOff(MediaLive.this)
							|| CameraUtils.isKeyguardLocked(MediaLive.this)) {
						closeDefualtDialog();
						// Reset before the dialog so the disconnect popup is treated as not yet
						// shown.
						isAlreadyShowPopup = false;
						onPauseSub();
						onStopSub();
						isForceStop = true;
						try {
							showDisconnectDialog();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};

	private View.OnClickListener onRoiClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int viewId = v.getId();
			if (viewId == R.id.roiCancelButton) {
				if (mRegionOfInterest != null) {
					// Cancel drops the drawn region, leaves ROI mode, brings back the full menu
					// and returns to the non-high profile.
					mRegionOfInterest.reset();
					mRegionOfInterest.enabled = false;
					setRoiMode(false);
					showTotalOptionMenu(false);
					if (mProfileInfo != null) {
						changeProfile(false);
					}
				}
			} else if (viewId == R.id.roiResetButton) {
				if (mRegionOfInterest != null) {
					mRegionOfInterest.reset();
				}
			} else if (viewId == R.id.roiOkButton) {
				mRegionOfInterest.getDataRequestSdk(mJid,
						new RegionOfInterest.Callback() {
							@Override
							public void onResult(IpcConfigRecord aResult,
									int aRequestCode) {
								switch (aRequestCode) {
								case 1000: {
									boolean isMotionEnable = aResult
											.isMotionEnable();
									String debugString = TAG;
									"mRegionOfInterest.getData  isMotionEnable = "
											.concat(String.valueOf(isMotionEnable));
									LogManager.onLogStart();
									if (!isMotionEnable) {
										stopTimeOut();
										showDefaultDialog(
												getString(R.string.need_enable_motion_detection_for_roi),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														mRegionOfInterest
																.setEnable(false);
														// Either answer still submits the ROI: the choice
														// only decides whether it is sent enabled, and the
														// SET mode makes the next video response with filter
														// 1 call sendRoiData.
														mROIRequestStatusEnum = AccessMode.SET;
														getRequestFlip();

													}
												},
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														mRegionOfInterest
																.setEnable(true);
														mROIRequestStatusEnum = AccessMode.SET;
														getRequestFlip();
													}

												});
										return;
									}
									// Motion detection is already on, so no question is asked and
									// the ROI goes out enabled through the same SET path.
									stopTimeOut(false);

									mRegionOfInterest.setEnable(true);
									mROIRequestStatusEnum = AccessMode.SET;
									getRequestFlip();
									return;
								}
								// The camera did not answer, so the timeout ends and only a toast
								// is shown; the ROI stays unsent.
								case 1001:
									stopTimeOut();
									ToastHelper
											.makeText(
													getApplicationContext(),
													R.string.Camera_Not_Connected,
													Toast.LENGTH_LONG);
									ToastHelper.show();
									break;
								default:
									break;
								}
							}
						});

			}
		}
	};
	private BroadcastReceiver changeLocaleDetector = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
				Intent i = getIntent();
				// Only marks the intent; onCreate reads this flag on the next creation and shows
				// the disconnect dialog there.
				i.putExtra(EXTRAS_CHANGE_LANGUAGE, true);
				MediaLive.this.setIntent(i);
				String debugString = TAG;
				LogManager.onLogStart();
			}

		}
	};
	private ResponseDispatcher.ImageListener mIpcImageListener = new ResponseDispatcher.ImageListener() {

		@Override
		public void onReceiveCmd(final int filter, final StatusBlock deviceInfoRecord) {
			String debugString = TAG;
			"onReceiveCmdImage()  filter = ".concat(String.valueOf(filter));
			LogManager.onLogStart();
			switch (filter) {
			case 0:

				// Filter 0 reapplies the stored image data; filter 1 stores the new data first,
				// since the brightness update reads it.
				setBrightness6xxx();
				break;
			case 1:
				mDataManager.imageData = deviceInfoRecord;
				setBrightness6xxx();
				break;
			}
		}
	};
	private ResponseDispatcher.VideoListener mIpcVideoListener = new ResponseDispatcher.VideoListener() {
		@Override
		public void onReceiveCmd(int filter, final AlarmFlagRecord deviceInfoRecord) {
			String debugString = TAG;
			"onReceiveCmdVideo   filter = ".concat(String.valueOf(filter));
			LogManager.onLogStart();
			switch (filter) {
			case 0:
				setFlip6xxx();
				break;
			case 1:
				mDataManager.videoData = deviceInfoRecord;
				debugString = TAG;
				new StringBuilder("mROIRequestStatusEnum.toString() = ")
						.append(mROIRequestStatusEnum.toString());
				LogManager.onLogStart();
				// The ROI request mode picks what this video data is used for: GET applies the ROI
				// flip state, restores the profile and deselects the ROI button; SET applies the
				// flip state and sends the ROI data; anything else only applies the flip.
				if (mROIRequestStatusEnum != null
						&& mROIRequestStatusEnum.equals(AccessMode.GET)) {
					debugString = TAG;
					LogManager.onLogStart();
					setROIFlipStatus();
					if (mProfileInfo != null) {
						changeProfile(mProfileInfo.highProfile);
					}

					ImageView iv = mBottomMenuMap.get(BottomOptionMenuEnum.ROI);
					if (iv != null) {
						iv.setSelected(false);
					}
				} else if (mROIRequestStatusEnum != null
						&& mROIRequestStatusEnum.equals(AccessMode.SET)) {
					debugString = TAG;
					LogManager.onLogStart();
					setROIFlipStatus();
					sendRoiData();
				} else {
					debugString = TAG;
					LogManager.onLogStart();
					setFlip6xxx();
				}

				// Always drops back to NONE after one video response, so a GET or SET request is
				// acted on once and later video data only applies the flip.
				mROIRequestStatusEnum = AccessMode.NONE;
				break;
			}

		}
	};
	private ResponseDispatcher.CmosListener mIpcCmosListener = new ResponseDispatcher.CmosListener() {
		@Override
		public void onReceiveCmd(int filter, final ArmingBlock resultEntry) {
			String debugString = TAG;
			"onReceiveCmdCmos()  filter = ".concat(String.valueOf(filter));
			LogManager.onLogStart();
			switch (filter) {
			case 0:

				// Same order as for image data: store the new CMOS data before the mode change
				// reads it.
				changeCmosMode();
				break;
			case 1:
				mDataManager.cmosData = resultEntry;
				changeCmosMode();
				break;
			}
		}
	};
	private ResponseDispatcher.UserListener mIpcUserListener = new ResponseDispatcher.UserListener() {
		@Override
		public void onReceiveCmd(int filter, String id,
				final DeviceNameRecord deviceInfoRecord) {
			String debugString = TAG;
			"onReceiveCmdUser filter = ".concat(String.valueOf(filter));
			LogManager.onLogStart();
			switch (filter) {
			case 0:
				break;
			case 1:
				try {
					// Clears the receiver callback and stops the timeout before checking the key,
					// so the same answer is not handled twice.
					mReceiveChatManager.receiver.callback = null;
					stopTimeOut();
					if (deviceInfoRecord != null) {
						final String privateKey = deviceInfoRecord
								.getValue(DeviceNameRecord.PRIVATE_KEY);
						// A blank key does nothing, so playback does not start and no dialog
						// appears; a missing record shows the password dialog.
						if (!CameraUtils.isBlank(privateKey)) {
							// A matching key resumes the existing player with the current profile,
							// or starts a new one if there is none.
							if (privateKey.equals(mPrivateKey)) {
								if (mMediaPlayer != null) {
									debugString = TAG;
									LogManager.onLogInfo();
									mMediaPlayer.setProfileInfo(mProfileInfo);
									mMediaPlayer.play();
								} else {
									start();
								}
							} else {
								debugString = TAG;
								LogManager.onLogInfo();
								showChangePasswordDialog();
							}
						}
					} else {
						debugString = TAG;
						LogManager.onLogInfo();
						showChangePasswordDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	private ResponseDispatcher.RecordListener mIpcRecordListener = new ResponseDispatcher.RecordListener() {
		@Override
		public void onReceiveCmd(int filter, final FlagBlock deviceInfoRecord) {
			final String debugString = TAG;
			new StringBuilder().append("onReceiveCmdRecord filter = ").append(
					filter);
			LogManager.onLogStart();
			switch (filter) {
			case 0:
				break;
			case 1:
				// Stored before the next request goes out, so the data is already in place when
				// its answer arrives.
				mDataManager.recordData = deviceInfoRecord;
				mXmppIPC.sendRequest(45, 0, mJid);
				break;
			}
		}
	};
	private ResponseDispatcher.StorageListener mIpcStorageListener = new ResponseDispatcher.StorageListener() {
		@Override
		public void onReceiveCmd(int filter, final NameRecord deviceInfoRecord) {
			final String debugString = TAG;
			new StringBuilder().append("onReceiveCmdStorage filter = ").append(
					filter);
			LogManager.onLogStart();

			switch (filter) {
			case 0:
				break;
			case 1:
				// Stored first because onReceivedRECInfomation runs right after it.
				mDataManager.storageData = deviceInfoRecord;
				onReceivedRECInfomation();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPhoneListener = new PhoneCallListener();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Only created here; this method never acquires it.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyCam");
		try {
			isNewIntent = false;
			initData();
			initUIMain();
			initPopup();
			initUIOption();
			initEventMain();
			initCallback();
			setProfile();
			registerChangeLocale();
			// After a language change the stream is not started; the disconnect dialog is shown
			// and the return also skips registering the phone listener.
			if (isChangeLocale) {
				showDisconnectDialog();
				return;
			}
			// With both flags set, the camera user is checked first and playback waits for that
			// answer; otherwise playback starts at once.
			if (isSupportTurn && isCheckCmdUser) {
				sendCmdUser();
			} else {
				start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Kept in its own try so the phone listener is still registered when setup above throws.
		try {
			registerPhoneStateListener();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Clears the language flag so a relaunch through here never takes the locale-change path
		// from onCreate.
		intent.putExtra(EXTRAS_CHANGE_LANGUAGE, false);
		setIntent(intent);
		// Marks this launch as a new intent, so onRestart skips the disconnect dialog and onStart
		// closes any open dialog.
		isNewIntent = true;
		isRelayMode = false;
		isForceStop = false;
		initData();
		initUIMain();

		initPopup();
		initUIOption();
		initEventMain();
		initCallback();
		setProfile();
		if (isSupportTurn && isCheckCmdUser) {
			sendCmdUser();
		} else {

			start();
		}

		try {
			registerPhoneStateListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// Returning to this screen without a new intent always asks about the disconnected
			// stream instead of resuming it.
			if (!isNewIntent) {
				showDisconnectDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (isNewIntent) {
			closeDefualtDialog();
		}
	}

	/**
	 * Built with no result callback; reports progress only through the tick listener.
	 */
	final class PhoneRecordTimerThread extends TimedWorker {
		TickListener listener = null;

		public PhoneRecordTimerThread() {
			super(null);
		}

		@Override
		public void onBegin() {
		}

		@Override
		public int doWork() throws InterruptedException {
			// Sleeps before the first tick and checks the timeout only after it, so at least one
			// 500 ms tick runs even when already timed out.
			do {
				Thread.sleep(500);
				// The tick fires before the cancel check, so a cancel during the sleep still gets
				// one more tick.
				if (listener != null) {
					listener.onTick();
				}
				if (cancelled) {
					return 202;
				}
			} while (!isTimedOut());

			return 203;
		}

		@Override
		public void onStopped() {

		}

		@Override
		public void onTimedOut() {

		}

		@Override
		public Object onComplete(int aResult) {
			return null;
		}
	}

}
