/*
 * Shows one camera's live stream. It reads the camera's JID, key and system data from the intent,
 * picks MediaLiveSession or LiveStreamSession by comparing firmware strings, and draws frames in a
 * RendererView. onCreate and onNewIntent run one init sequence, then either start the call or
 * first check the key with sendCmdUser. onResume starts rendering and a thread that re-enables the
 * bottom menu once frames arrive. Stop, screen-off, a ringing call, back and disconnects all tear
 * down through clear. Menu taps send XMPP control requests or IPC packets, and replies return
 * through ResponseDispatcher listeners that store blocks in mDataManager for the next step.
 */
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
import android.content.res.Configuration;
import android.view.WindowManager;
import com.priveria.shc.main.tab.CameraHome;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.xmpp.XmppControlConnection;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AdapterView;
import com.priveria.shc.constant.SHCConstant;
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.main.setup.GeneralSetupVoiceRecord;
import java.util.ArrayList;
import java.util.Hashtable;
import android.app.NotificationManager;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import com.priveria.shc.xmpp.XmppControlResponse;
import android.view.Gravity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Vibrator;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import unnamed.TimedWorker;
import unnamed.FieldDescriptor;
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
import unnamed.XmppRelaySessionCallback;
import unnamed.ResultListener;
import unnamed.StreamBuffer;
import unnamed.RtspClient;
import unnamed.AudioStreamThread;
import unnamed.RecordPlayThread;
import unnamed.LogManager;
import unnamed.ToastHelper;
import unnamed.CameraUtils;
import unnamed.ResponseDispatcher;
import unnamed.ControlRequest;
import unnamed.LifecycleListener;
import unnamed.TimeoutListener;
import unnamed.CallbackRegistry;
import unnamed.RosterManager;
import unnamed.UserPrefs;
import unnamed.ValueCallbackHolder;
import unnamed.RelayCallbackHolder;
import unnamed.XmppControl;
import unnamed.RecordingListener;
import unnamed.ToggledText;
import unnamed.LiveStreamSession;
import unnamed.MediaLiveSession;
import unnamed.ResponseCallback;
import unnamed.PacketBuilder;
import unnamed.RecordTimerCallback;
import unnamed.XmppRelayStateCallback;

public class MediaLive extends BaseActivity implements View.OnClickListener,
		ConnectionListener, LiveRelayCallback {
	/**
	 * PhoneRecordTimerThread calls this after each 500 ms sleep and before it checks its cancelled
	 * flag. A tick that cancels the worker therefore still finishes its own work, and the loop
	 * then returns 202.
	 */
	interface TickListener {
		void onTick();
	}

	/**
	 * Tells mIpcVideoListener what the next flip reply is for. GET, set by the ROI menu tap,
	 * applies the flip to ROI and restarts the profile. SET, set by the ROI OK button, applies it
	 * and uploads the areas. NONE only refreshes the flip popup. The listener sets it back to NONE
	 * after every such reply.
	 */
	enum AccessMode {
		SET, GET, NONE
	}

	/**
	 * Keeps night vision marked as running after changeIR sends it. changeIR gives it a 120 s
	 * timeout and a callback that clears isRunIr and isStatusIr for codes 200, 202 and 203, so the
	 * IR icon turns off when the worker ends.
	 */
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
				// The flags are read only after each 15 s sleep. A cancel or timeout is therefore
				// noticed up to 15 s late, unless the thread is interrupted, which returns 202 at
				// once.
				while (true) {
					LogManager.onLogStart();
					Thread.sleep(15000L);
					if (cancelled) {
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

	/**
	 * Each mode carries the view id of its image in the flip popup, and initPopupFlip maps the
	 * views it finds by mode. changeCmosMode matches the camera's numeric mode against ordinal(),
	 * and changeFlipMode writes 0 to 3 in this same order. The declared order NORMAL, WIDTH,
	 * HEIGHT, WIDTH_HEIGHT must stay as it is.
	 */
	enum FlipMode {
		FLIP_NORMAL(R.id.iv_flip1), FLIP_WIDTH(R.id.iv_flip2), FLIP_HEIGHT(
				R.id.iv_flip3), FLIP_WIDTH_HEIGHT(R.id.iv_flip4);
		private FlipMode(int aResource) {
			resource = aResource;
		}

		private int resource;
	}

	/**
	 * resource is a child index in the bottom option bar, not a resource id. initUIOption passes
	 * it to getChildAt, so the numbers must follow the order of the bar's children in the layout.
	 */
	public enum BottomOptionMenuEnum {

		PHONE_RECORD(0), RECORD(1), CLOUD(2), CAPTURE(3), IR_LED(4), TWO_WAY(
				5), HQ(6), MUSIC(7), BRIGHTNESS(8), FLIP(9), ROI(10), VOICE_PLAY(
				11), INFO(12), NEXT(13), PREV(14);
		private BottomOptionMenuEnum(int aResource) {
			resource = aResource;
		}

		private int resource;

	}

	/**
	 * In ms. RECORD_TIME_OUT adds one second and is the timeout given to ManualRecordThread, which
	 * setResetRecordTimeOut restarts before each repeated record request.
	 */
	private static final int LOADING_TIME_OUT = 15000;
	private static final int RECORD_TIME_OUT = LOADING_TIME_OUT + 1000;
	/**
	 * How long, in ms, isCaptureClick blocks all menu taps and the capture icon stays selected
	 * after a snapshot.
	 */
	private static final int CAPTURE_DELAY_TIME = 1000;
	/**
	 * Delay, in ms, on a background thread before the progress dialog closes and the toast shows
	 * after a record on or off answer.
	 */
	private static final int RECORD_XMPP_CALLBACK_DISSMISS_DIALOG_DELAY_TIME = 2000;
	/**
	 * Limit, in ms, set on IrLedTimer. With its 15 s wake-ups, the IR icon stays on for at least
	 * 120 s and at most about 135 s.
	 */
	private static final int IR_LED_TIME_OUT = 120 * 1000;
	/**
	 * In seconds. ManualRecordThread compares whole elapsed seconds against it before it sends the
	 * next record-on request.
	 */
	private static final int MANUAL_RECORD_REQUEST_CONTROL_ROOP_TIME = 15;
	/**
	 * In dp. The renderer touch handler converts it to px. A touch whose down-to-up distance is
	 * larger counts as a drag: it returns early, before the menu toggle and the zoom control.
	 */
	private static final double MOVE_MINIMUM = 15;

	public static final String EXTRAS_MODE_PLAY_BACK = "modePlayback";
	public static final String EXTRAS_CHANGE_LANGUAGE = "extrasChangeLanguage";
	public static final String EXTRAS_PLAY_BACK_START_TIME = "playbackStartTime";
	public static final String EXTRAS_PLAY_BACK_END_TIME = "playbackEndTime";
	private static final String TAG = MediaLive.class.getSimpleName();
	public static final String DEFAULT_PAGE_NUMBER = "100";
	/**
	 * Stream type strings for checkNetworkStatus. XMPP selects the relay profile name, and TCP
	 * with an address and port builds a direct RTSP URL to that host.
	 */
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

	/**
	 * Set when the STREAM IN request sent on a mic press fails. The next release clears it and
	 * skips the session-off request, since no session was opened.
	 */
	private boolean isMicResponseError = false;
	private PopupWindow mPopupMusic = null;
	private LinearLayout mPopupMusicLayout = null;

	/**
	 * Names sent as the music file parameter. A music list child at index i plays entry i, and
	 * children past the third do nothing.
	 */
	private static final String[] MUSIC_FILE_NAME = new String[] {
			"pcm_s16_8k_mono_brahms.wav",
			"pcm_s16_8k_mono_brahms_orgel.wav",
			"pcm_s16_8k_mono_over_the_rainbow.wav" };
	private ListView mVoicePlayPopupListView = null;

	private VoiceListAdapter mVoiceAdapter = null;
	/**
	 * Shows the remaining relay seconds once the XmppCounterThread count reaches 60 or less. It is
	 * hidden again whenever the counter is cleared or restarted.
	 */
	private TextView mTimerCounter = null;

	/**
	 * Enables the stop tap once a phone recording passes 5 s. It is null when no recording timer
	 * runs, and clearPhoneRecording cancels it.
	 */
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
	/**
	 * Shared ConfigStore from getInstance. Renderer touches that are not returned early reach it,
	 * and it is reset on profile changes and in onStopSub.
	 */
	private ConfigStore mZoomControl = null;
	/**
	 * Shared ROI state. When its enabled flag is true and the renderer is ready, renderer touches
	 * draw and move areas instead of toggling the menu or zooming.
	 */
	private RegionOfInterest mRegionOfInterest = null;
	private StreamBuffer mStreamBufferItem = null;
	private VoiceRecorder mVoicePlayManager = null;
	private PhoneCallStateListener mPhoneListener = null;
	private AudioRecord mAudioRecord = null;
	/**
	 * Its selected flag is cleared when loading starts and set by loadingCompleteCallback, so
	 * swipes are only read once the stream draws.
	 */
	private ScaledView mSwipeManager = null;

	private MediaStreamController mPhoneRecordingFileManager = null;
	/**
	 * Holds the last block of each kind the camera sent to the IPC listeners. The flip, brightness
	 * and recording steps read these same objects, write fields into them and send them back, so a
	 * block must have arrived before it is changed.
	 */
	private DataManager mDataManager = null;
	private DeviceInfoRecord mSystemData = null;
	/**
	 * Areas read from the camera when ROI is tapped. They are kept until the renderer has been
	 * measured in loadingCompleteCallback, which passes them to setPosition and then clears the
	 * field.
	 */
	private IpcConfigRecord mROIData = null;
	private Thread mLoadingThread = null;
	private IrLedTimer mIrLedTimer = null;
	/**
	 * From the wizardType extra, default 10000. finish() moves to MainTab for 10002, 10003 and
	 * 10005 instead of closing.
	 */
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
	/**
	 * Session number from the sno parameter of the STREAM IN answer. cancelMicTouch sends it to
	 * close the talk session and skips the request while it is negative.
	 */
	private int mMicSessionNum = 0;
	/**
	 * Index of the voice row being played, or -1 for none. VoiceListAdapter colours the matching
	 * row.
	 */
	private int mSelectedVoiceIndex = -1;
	/**
	 * True from onNewIntent until the next onResume ends. While it is set, onRestart skips the
	 * disconnect dialog and onStart closes the default dialog left from the previous camera.
	 */
	private boolean isNewIntent = false;
	private boolean isRelayMode = false;
	private boolean isFromPopup = false;
	/**
	 * True when the model's reference firmware string sorts before the camera's. It selects
	 * MediaLiveSession, plays audio and sends the mic straight over the session, and lets profile
	 * changes keep the session.
	 */
	private boolean isSupportTurn = false;
	/**
	 * Once set, the loading thread stops polling, runAudioThread clears audio instead of starting
	 * it, and showDisconnectDialog does nothing, so teardown after back shows no dialog.
	 */
	private boolean isBackPressed = false;
	/**
	 * True while the mic button is released. doneMicTouch and cancelMicTouch flip it, so the
	 * camera request runs once per press and once per release.
	 */
	private boolean isMicTouchStatus = false;
	private boolean isCheckCmdUser = false;
	/**
	 * Keeps disconnect and ROI-failure dialogs from stacking. It is set when one is shown and
	 * cleared from that dialog's listener, or by the screen-off receiver before it shows its own.
	 */
	private boolean isAlreadyShowPopup = false;
	/**
	 * isStatusIr is the IR state the user asked for. isRunIr is true while IrLedTimer runs, and
	 * setIrLed ignores taps until then.
	 */
	private boolean isStatusIr = false;
	private boolean isRunIr = false;
	/**
	 * Set in onStop, on screen-off with the screen locked or off, and when a call rings. Cleared
	 * on resume and new intent. showROIConnectFailDialog falls back to the plain disconnect dialog
	 * while it is set.
	 */
	private boolean isForceStop = false;
	private boolean isCaptureClick = false;

	private boolean isChangeLocale = false;
	/**
	 * False for the first 5 s of a phone recording. A stop tap is ignored until then, and
	 * clearPhoneRecording deletes the record directory while it is still false.
	 */
	private boolean isPhoneRecordStopable = false;

	private HashMap<BottomOptionMenuEnum, ImageView> mBottomMenuMap = null;
	/**
	 * Per-menu locks set by setOptionMenuKeepEnable. While any entry exists,
	 * setTotalOptionMenuEnable gives those menus their stored value and only the others the new
	 * one. With no entries it sets every menu the same.
	 */
	private HashMap<BottomOptionMenuEnum, Boolean> mBottomMenuEnableMap = null;

	private HashMap<FlipMode, ImageView> mFlipPopupMenuMap = null;
	/**
	 * Starts as NONE in initData. GET and SET are set by the ROI flow just before getRequestFlip,
	 * so the flip reply knows which step follows.
	 */
	private AccessMode mROIRequestStatusEnum = null;

	/**
	 * The renderer touch handler calls onShow for a rightward swipe and onHide for a leftward one.
	 * Both only log.
	 */
	ScaledView.ViewListener onSwipeListener = new ScaledView.ViewListener() {
		@Override
		public void onShow() {
			LogManager.onLogStart();
		}

		@Override
		public void onHide() {
			LogManager.onLogStart();
		}
	};
	/**
	 * Registered in onResume through registerScreenReciver and unregistered in stopAction, so it
	 * only sees screen events while the activity is visible.
	 */
	private final BroadcastReceiver brScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				new StringBuilder().append("ScreenReceiver : ")
						.append(intent.getAction());
				LogManager.onLogStart();
				// Only screen-off with the screen off or locked acts. It closes any default dialog
				// and clears isAlreadyShowPopup so the disconnect dialog can show, then tears down
				// as pause and stop would.
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					if (CameraUtils.isScreenOff(MediaLive.this)
							|| CameraUtils.isKeyguardLocked(MediaLive.this)) {
						closeDefualtDialog();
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
	/**
	 * Used only as the key when audio focus is requested in startRendering and abandoned there or
	 * in stopAudio. Focus changes are ignored.
	 */
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};

	/**
	 * Buttons of the ROI bar. Cancel and Reset work on local state only. OK reads the camera's
	 * config before anything is sent.
	 */
	private View.OnClickListener onRoiClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int viewId = v.getId();
			// Cancel drops the drawn areas, leaves ROI mode with the option bar hidden and
			// restarts the normal-quality profile, the same steps as back in ROI mode.
			if (viewId == R.id.roiCancelButton) {
				if (mRegionOfInterest != null) {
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
				// OK first reads the camera's current config. If motion detection is off, the user
				// chooses, and either dialog button sets ROI's enable flag, false or true, before
				// the flip state is asked for in SET mode. The flip reply then uploads the areas
				// through sendRoiData.
				mRegionOfInterest.getDataRequestSdk(mJid,
						new RegionOfInterest.Callback() {
							@Override
							public void onResult(IpcConfigRecord aResult,
									int aRequestCode) {
								switch (aRequestCode) {
								case 1000: {
									boolean isMotionEnable = aResult
											.isMotionEnable();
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
									// Motion detection already on: ROI stays enabled and the flip
									// request goes out with no dialog.
									stopTimeOut(false);

									mRegionOfInterest.setEnable(true);
									mROIRequestStatusEnum = AccessMode.SET;
									getRequestFlip();
									return;
								}
								// Code 1001 sends nothing, so ROI mode stays open with a
								// not-connected toast.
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
	/**
	 * Marks the current intent with EXTRAS_CHANGE_LANGUAGE. initData reads that flag into
	 * isChangeLocale, and onCreate then shows the disconnect dialog instead of connecting.
	 * onNewIntent writes false to it so a fresh camera intent is not taken as a locale change.
	 */
	private BroadcastReceiver changeLocaleDetector = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
				Intent i = getIntent();
				i.putExtra(EXTRAS_CHANGE_LANGUAGE, true);
				MediaLive.this.setIntent(i);
				LogManager.onLogStart();
			}

		}
	};
	private ResponseDispatcher.StatusListener mIpcImageListener = new ResponseDispatcher.StatusListener() {

		@Override
		public void onResponse(final int filter, final StatusBlock deviceInfoRecord) {
			"onReceiveCmdImage()  filter = ".concat(String.valueOf(filter));
			LogManager.onLogStart();
			// Filter 0 refreshes the slider from the block already stored. Filter 1 stores the new
			// status block first, so setBrightness6xxx reads it.
			switch (filter) {
			case 0:

				setBrightness6xxx();
				break;
			case 1:
				mDataManager.statusBlock = deviceInfoRecord;
				setBrightness6xxx();
				break;
			}
		}
	};
	private ResponseDispatcher.AlarmFlagListener mIpcVideoListener = new ResponseDispatcher.AlarmFlagListener() {
		@Override
		public void onResponse(int filter, final AlarmFlagRecord deviceInfoRecord) {
			"onReceiveCmdVideo   filter = ".concat(String.valueOf(filter));
			LogManager.onLogStart();
			// Filter 0 only refreshes the flip popup from the stored record. Filter 1 stores the
			// new record and then follows mROIRequestStatusEnum.
			switch (filter) {
			case 0:
				setFlip6xxx();
				break;
			case 1:
				mDataManager.alarmFlagRecord = deviceInfoRecord;
				new StringBuilder("mROIRequestStatusEnum.toString() = ")
						.append(mROIRequestStatusEnum.toString());
				LogManager.onLogStart();
				// GET, from a ROI tap: the flip goes into ROI, the stream restarts with the
				// current HQ flag, and loadingCompleteCallback then enters ROI mode because ROI is
				// enabled. SET, from OK: the flip goes into ROI and the areas are uploaded.
				// Anything else only updates the flip popup.
				if (mROIRequestStatusEnum != null
						&& mROIRequestStatusEnum.equals(AccessMode.GET)) {
					LogManager.onLogStart();
					setROIFlipStatus();
					if (mProfileInfo != null) {
						changeProfile(mProfileInfo.isLive);
					}

					ImageView iv = mBottomMenuMap.get(BottomOptionMenuEnum.ROI);
					if (iv != null) {
						iv.setSelected(false);
					}
				} else if (mROIRequestStatusEnum != null
						&& mROIRequestStatusEnum.equals(AccessMode.SET)) {
					LogManager.onLogStart();
					setROIFlipStatus();
					sendRoiData();
				} else {
					LogManager.onLogStart();
					setFlip6xxx();
				}

				// Reset after every filter-1 reply, so a later flip reply with no ROI request only
				// refreshes the popup.
				mROIRequestStatusEnum = AccessMode.NONE;
				break;
			}

		}
	};
	private ResponseDispatcher.ArmingListener mIpcCmosListener = new ResponseDispatcher.ArmingListener() {
		@Override
		public void onResponse(int filter, final ArmingBlock resultEntry) {
			"onReceiveCmdCmos()  filter = ".concat(String.valueOf(filter));
			LogManager.onLogStart();
			// Both filters end in changeCmosMode. Filter 1 stores the new arming block first.
			switch (filter) {
			case 0:

				changeCmosMode();
				break;
			case 1:
				mDataManager.armingBlock = resultEntry;
				changeCmosMode();
				break;
			}
		}
	};
	private ResponseDispatcher.DeviceNameListener mIpcUserListener = new ResponseDispatcher.DeviceNameListener() {
		@Override
		public void onResponse(int filter, String id,
				final DeviceNameRecord deviceInfoRecord) {
			"onReceiveCmdUser filter = ".concat(String.valueOf(filter));
			LogManager.onLogStart();
			// Filter 1 answers sendCmdUser. The listener detaches itself from the push callback
			// and stops the timeout that sendCmdUser started.
			switch (filter) {
			case 0:
				break;
			case 1:
				try {
					mReceiveChatManager.pushCallback.deviceNameListener = null;
					stopTimeOut();
					if (deviceInfoRecord != null) {
						final String privateKey = deviceInfoRecord
								.readString(DeviceNameRecord.slot17);
						// Compares the key in the reply with mPrivateKey. A match starts the call,
						// or restarts the existing player with the current profile. A mismatch or
						// a missing record shows the password dialog. A blank key does neither, so
						// the view stays waiting.
						if (!CameraUtils.isBlank(privateKey)) {
							if (privateKey.equals(mPrivateKey)) {
								if (mMediaPlayer != null) {
									LogManager.onLogInfo();
									mMediaPlayer.setProfileInfo(mProfileInfo);
									mMediaPlayer.startCall();
								} else {
									start();
								}
							} else {
								LogManager.onLogInfo();
								showChangePasswordDialog();
							}
						}
					} else {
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
	/**
	 * Filter 1 stores the flag block and asks the camera for packet 45. onReceivedRECInfomation
	 * reads this block together with the name record, so it must be stored before the storage
	 * reply is handled.
	 */
	private ResponseDispatcher.FlagBlockListener mIpcRecordListener = new ResponseDispatcher.FlagBlockListener() {
		@Override
		public void onResponse(int filter, final FlagBlock deviceInfoRecord) {
			new StringBuilder().append("onReceiveCmdRecord filter = ").append(
					filter);
			LogManager.onLogStart();
			switch (filter) {
			case 0:
				break;
			case 1:
				mDataManager.flagBlock = deviceInfoRecord;
				mXmppIPC.requestGetPacket(45, 0, mJid);
				break;
			}
		}
	};
	private ResponseDispatcher.NameListener mIpcStorageListener = new ResponseDispatcher.NameListener() {
		@Override
		public void onResponse(int filter, final NameRecord deviceInfoRecord) {
			new StringBuilder().append("onReceiveCmdStorage filter = ").append(
					filter);
			LogManager.onLogStart();

			// Filter 1 stores the name record and runs the SD card check that decides whether
			// manual recording may start.
			switch (filter) {
			case 0:
				break;
			case 1:
				mDataManager.nameRecord = deviceInfoRecord;
				onReceivedRECInfomation();
				break;
			}
		}
	};

	/**
	 * Init order matters. initData fills the singletons and ids that initUIMain uses, including
	 * mPhoneRecordingFileManager, mZoomControl and mSwipeManager. initUIMain sets the layout that
	 * initPopup, initUIOption and initEventMain look views up in. setProfile needs
	 * mTransportRtspPacket from initData.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPhoneListener = new PhoneCallStateListener();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Screen-bright wake lock, acquired in onResume and released in onStop, so the screen
		// stays on only while the stream is visible.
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
			// When the intent carries the locale flag from changeLocaleDetector, no session starts
			// and the disconnect dialog ends the view.
			if (isChangeLocale) {
				showDisconnectDialog();
				return;
			}
			// With the newer firmware and the checkCmdUser extra, the key is first checked by
			// sendCmdUser, and mIpcUserListener starts the call. Otherwise the call starts at
			// once.
			if (isSupportTurn && isCheckCmdUser) {
				sendCmdUser();
			} else {
				start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Outside the first try, so the call listener is registered even when init throws.
		try {
			registerPhoneStateListener();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		intent.putExtra(EXTRAS_CHANGE_LANGUAGE, false);
		setIntent(intent);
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

	/**
	 * Coming back from the background without a new intent ends the view with the disconnect
	 * dialog, because onStop already tore down the stream.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		try {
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
		// A new intent may leave the previous camera's dialog open, and it is closed here.
		if (isNewIntent) {
			closeDefualtDialog();
		}
	}

	/**
	 * Polls every 500 ms and calls the listener. clickPhoneRecord gives it a 50 s timeout, and the
	 * listener cancels it once the recording passes 5 s.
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
			// The cancel check follows the tick, so cancel() called inside onTick ends the loop on
			// that pass with 202. Running past the timeout ends it with 203.
			do {
				Thread.sleep(500);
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



	

	/**
	 * Fetches again singletons that stopAudio or earlier teardown may have cleared, such as
	 * mAudioStreamThread, then restarts rendering. If the renderer has no picture yet, the menu is
	 * disabled and the loading thread re-enables it once frames arrive.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LogManager.onLogStart();
		isForceStop = false;
		try {

			if (mTransportRtspPacket == null) {
				mTransportRtspPacket = RtspClient.getInstance();
			}
			
			if (mStreamBufferItem == null) {
				mStreamBufferItem = StreamBuffer.getInstance();	
			}
			
			if (mAudioStreamThread == null) {
				mAudioStreamThread = new AudioStreamThread();
			}
			
			if (mXmppControlService == null) {
				mXmppControlService = XmppControlService.getInstance();
			}
			
			// The wake lock is taken on resume when not already held and released in onStop only while it is held.
			if (mWakeLock != null && !mWakeLock.isHeld()) {
				mWakeLock.acquire();
			}

			// Clears notification id 5222 so it does not stay while the stream is open.
			removeNotification();
			
			if (mTimerCounter != null) {
				mTimerCounter.setVisibility(View.GONE);
			}
			
			startRendering();

	        // Unregisters before registering, so repeated resumes never register the receiver
	        // twice.
	        registerScreenReciver();
	        
			// The display size is applied again in case the orientation changed while the activity
			// was away.
			setConfiguration(getResources().getConfiguration());


			if (mRendererView != null && mRendererView.isReady() == false) {
				setTotalOptionMenuEnable(false);
				checkLoadingThread();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Unmutes STREAM_MUSIC, which a ringing call or two-way talk may have muted.
			if (mAudioManager != null) {
				mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		isNewIntent = false;
	}

	/**
	 * Back closes one layer at a time: the voice list, then the two-way panel, the option bar and
	 * ROI mode. Only when none is open does it hang up, clear everything and finish.
	 */
	@Override
	public void onBackPressed() {
		LogManager.onLogStart();
		try {

			if (isShowVoicePopup()) {
				closeVoicePlayList(true, true);
				return;
			}

			if (isShowingTwoWayPopup()) {
				clickTwoWay();
				return;
			}

			if (mOptionLayout != null) {
				if (mOptionLayout.getVisibility() == View.VISIBLE) {
					showTotalOptionMenu(false);
					mTitleLayout.setVisibility(View.GONE);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					return;
				}
			}

			if (mRegionOfInterest != null) {
				if (mRegionOfInterest.enabled == true) {
					mRegionOfInterest.reset();
					mRegionOfInterest.enabled = false;

					setRoiMode(false);

					showTotalOptionMenu(false);

					if (mProfileInfo != null) {
						changeProfile(false);
					}

					return;
				}
			}

			// Set before teardown so the loading thread stops polling, audio will not restart, and
			// clear's own callbacks cannot open a disconnect dialog.
			isBackPressed = true;
			if (mMediaPlayer != null) {
				mMediaPlayer.hangUp();
			}
			stopTimeOut(false);
			clear();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Outside the try, so the activity finishes even when the teardown throws.
		finish();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			
			// Rotation is applied here, and the stream is torn down only when the screen is off or
			// locked.
			pauseAction();
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void onStop() {
		LogManager.onLogStart();
		// Set before the wake lock release and teardown so callbacks fired during them see the
		// activity as stopped.
		isForceStop = true;
		try {
			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
				LogManager.onLogStart();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			stopAction();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onStop();
	}

	@Override
	public void onDestroy() {
		LogManager.onLogStart();
	
		try {
			unRegisterPhoneStateListener();
			unregisterChangeLocale();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		new StringBuilder("finish()  mWizardType = ").append(mWizardType).append("   , isFromPopup = ").append(isFromPopup);
		LogManager.onLogStart();
	
		// Wizard types 10002, 10003 and 10005 go to MainTab. Views opened from a popup, or with a
		// live popup manager, go to CameraHome with the JID and key. Only otherwise does the
		// activity close normally.
		switch (mWizardType) {
		case 10002:
		case 10003:
		case 10005:
			
			moveTo(MainTab.class, null);
			break;

		default:
			if (isFromPopup == true) {
				Bundle bundle = new Bundle();
				bundle.putString("JID",	mJid);
				bundle.putString("privateKey", mPrivateKey);
				moveTo(CameraHome.class, bundle);
			} else if (mPopupManager != null && mPopupManager.isAlive) {
				Bundle bundle = new Bundle();
				bundle.putString("JID",	mJid);
				bundle.putString("privateKey", mPrivateKey);
				moveTo(CameraHome.class, bundle);
			} else {
				super.finish();
			}
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The layout is adjusted before the superclass handles the change.
		setConfiguration(newConfig);
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * 다른 메뉴에서 컨트롤해야 unlock 하는 타입.
	 * @param enable	false = lock
     */
	@Override
	public void setOptionMenuKeepEnable(BottomOptionMenuEnum menu, boolean enable) {
		// Stores the lock and applies it to the view at once. A menu missing from the bar, or a
		// call made before initUIOption created the lock map, is ignored. The lock stays through
		// setTotalOptionMenuEnable calls until clearOptionMenuKeepEnable removes it.
		try {

			if (mBottomMenuMap == null) {
				mBottomMenuMap = new HashMap<BottomOptionMenuEnum, ImageView>();
			}

			if (mBottomMenuMap == null) {
				return;
			}

			if (mBottomMenuEnableMap == null) {
				return;
			}

			if (mBottomMenuMap.containsKey(menu) == false) {
				return;
			}

			// Writing the entry makes the map non-empty, so every later bulk enable or disable
			// keeps this menu at the stored value.
			mBottomMenuEnableMap.put(menu, enable);
			ImageView imageView = mBottomMenuMap.get(menu);
			if (imageView != null) {
				imageView.setEnabled(enable);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 다른 메뉴에서 컨트롤해야 unlock 하는 타입.
     */
	@Override
	public void clearOptionMenuKeepEnable(BottomOptionMenuEnum menu) {
		// Removes only the lock. The view keeps its current state until the next
		// setTotalOptionMenuEnable call sets it like the other menus.
		try {

			if (mBottomMenuEnableMap == null) {
				return;
			}

			if (mBottomMenuMap.containsKey(menu) == false) {
				return;
			}

			mBottomMenuEnableMap.remove(menu);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isForceStop() {
		return isForceStop;
	}

	@Override
	public void startXmppRelay() {
        // Called when the stream moves to a relay over XMPP. The work runs on the UI thread
        // because it touches menu views.
        LogManager.onLogStart();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mBottomMenuMap != null) {
						ImageView highQualityImageView = mBottomMenuMap.get(BottomOptionMenuEnum.HQ);
						if (highQualityImageView != null) {
							highQualityImageView.setSelected(false);
						}
					}
					
					// ROI, voice play and HQ stay locked during the relay, even when the rest of
					// the bar is re-enabled.
					setOptionMenuKeepEnable(BottomOptionMenuEnum.ROI, false);
					setOptionMenuKeepEnable(BottomOptionMenuEnum.VOICE_PLAY, false);
					setOptionMenuKeepEnable(BottomOptionMenuEnum.HQ, false);
					
					// A fresh relay manager each time. Its login manager decides whether the
					// stream request is sent or the disconnect dialog is shown.
					mXmppRelayPlayer = new XmppRelayManager(MediaLive.this, mJid, mPrivateKey, mProfileInfo, MediaLive.this);
					XmppRelayManager relayManager = mXmppRelayPlayer;
					if (relayManager.loginManager.isLoggedIn()) {
						LogManager.logDebug();
						relayManager.streamBuffer.count = 412;
						try {
							LogManager.onLogStart();
							LogManager.onLogStart();
							// Integer.MAX_VALUE is the stream type that checkNetworkStatus maps to
							// the profile name profile_xmpp_relay.
							relayManager.streamConfig.setStreamType(Integer.MAX_VALUE);
							relayManager.connected = false;
							relayManager.disconnecting = false;
							new StringBuilder("mPrivateKey  = ").append(relayManager.sessionKey).append("mExpireTime = ").append(relayManager.expireTime);
							LogManager.onLogStart();
							// Reports the XMPP stream type with empty address and port to the
							// relay callback before the stream request is sent.
							relayManager.relayCallback.checkNetworkStatus(TYPE_STREAM_XMPP, "", "");

							XmppControlService controlService = relayManager.xmppService;
							String jid = relayManager.serverAddress;
							String privateKey = relayManager.sessionKey;
							XmppRelaySessionCallback responseListener = new XmppRelaySessionCallback(relayManager);

							// request an outgoing video stream that expires after 420 seconds
							ControlRequest request = XmppControlService.buildCommand(XmppControlService.CommandKey.STREAM,
									XmppControlService.CommandValue.OUT);
							request.addParam(XmppControlService.ParameterKey.XMPP_STREAM_CONNECTION_TYPE.mParameterKey, "video");
							request.addParam(XmppControlService.ParameterKey.XMPP_STREAM_CONNECTION_EXPIRE.mParameterKey, "420");
							XmppControlConnection connection = controlService.sendRequest(request, jid, privateKey, responseListener);
							// The sent connection waits 20 000 ms for the camera's answer.
							if (connection != null) {
								connection.timeout = 20000;
							}

							// The timeout task is created only if the manager has none.
							if (relayManager.timeoutTask == null) {
								relayManager.timeoutTask = relayManager.new XmppTimeoutTask();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						LogManager.logDebug();
						relayManager.relayCallback.showDisconnectDialog();
					}
					// Stops two-way talk and releases the recorder in both the logged-in and the
					// logged-out paths.
					sendVoice(false);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});		
	}

	@Override
	public void startTurnRelay() {
        LogManager.onLogStart();
		
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 20 s limit for the TURN relay to deliver. receiveIceRelayPacket stops it on
                    // the first relay packet. If it runs out, the whole session is cleared.
                    startTimeOutCheck(20 * 1000, new TimeoutListener() {
						@Override
						public void onTimeOut() {
							clear();
						}
					}, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
	}

	@Override
	public void startAudio() {
		// Stops the current audio first, so every call restarts audio from a clean state.
		clearAudio();
		try {
			new StringBuilder("mProfileInfo.isAudioEnabled() = ").append(mProfileInfo.hasAudio());
			LogManager.onLogStart();

			// Audio runs only when back was not pressed and the profile reports audio. Otherwise
			// it stays cleared.
			if (isBackPressed == false && mProfileInfo != null && mProfileInfo.hasAudio()) {
				runAudioThread();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setRelayDelayed() {
        // Without a counter thread nothing happens. Otherwise the remaining count is set to 60 and
        // the missed-packet count to 0, and the extension toast is shown.
        if (mXmppCounterThread != null) {
        	mXmppCounterThread.disconnectCount = 0;
        	mXmppCounterThread.xmppCount = 60;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        ToastHelper.makeText(MediaLive.this, getResources().getString(R.string.Xmpp_Stream_Extension_One_Minute), Toast.LENGTH_SHORT);
                        ToastHelper.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
	}

	@Override
	public void showDisconnectDialog() {
		try {			
			StringBuilder exceptionInfo = new StringBuilder();
	        exceptionInfo.append("DISCONNECT_DIALOG isForceStop = ");	        
	        exceptionInfo.append(isForceStop);
	        LogManager.onLogStart();
	        
			showDisconnectDialog(R.string.Disconnected);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	@Override
	public void showChangePasswordDialog() {
		super.showChangePasswordDialog();
	}

	@Override
	public void showROIConnectFailDialog() {
		// For a failed ROI start. While the activity is stopped or logged out, the plain
		// disconnect dialog is shown instead, and a dialog already on screen blocks this one.
		LogManager.flushLog();

		if (isAlreadyShowPopup) {
			new StringBuilder("showROIConnectFailDialog isAlreadyDisconnect = ").append(isAlreadyShowPopup).append(", fail showPopup!!");
			LogManager.flushLog();
			return;
		}

		if (isForceStop || mLoginManager.isLoggedIn() == false) {
			showDisconnectDialog();
			return;
		}

		isAlreadyShowPopup = true;

		try {
			// Read before clear, so the message and the later steps depend on whether a picture
			// was showing when ROI failed.
			final boolean roiReady = mRendererView != null  &&  mRendererView.isReady() ? true : false;
			// Clears the session without pausing the renderer.
			clear(false);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// roi_connect_fail when a picture was showing, not_enter_roi when the renderer
					// never got ready.
					int roiMessageId = roiReady ? R.string.roi_connect_fail : R.string.not_enter_roi;
					showDefaultDialog(getString(roiMessageId), new LifecycleListener() {

						@Override
						public void onStop() {
							// Closing the dialog leaves ROI mode and restarts the normal profile.
							// If a picture was showing, the option bar and title are hidden too.
							// Any dialog callback clears isAlreadyShowPopup.
							if (mMediaPlayer != null) {
								setRoiMode(false);
								changeProfile(false);

								if (roiReady) {
									showBottomLayoutFirst(true);
									showTotalOptionMenu(false);
									mTitleLayout.setVisibility(View.GONE);
									getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
								}
							}

							isAlreadyShowPopup = false;
						}

						@Override
						public void onStart() {
							isAlreadyShowPopup = false;
						}

						@Override
						public void onReset() {
							isAlreadyShowPopup = false;
						}
					});
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendVoice(boolean enable) {
		// true starts two-way talk: the audio thread is muted and STREAM_MUSIC muted, and a
		// RecordPlayThread is started. false lifts both mutes and stops and releases the recording
		// side.
		if (mAudioStreamThread != null) {
			mAudioStreamThread.muted = enable;
		}

		try {
			if (mAudioManager != null) {
				StringBuilder exceptionInfo = new StringBuilder();
	        	exceptionInfo.append("mAudioManager setStreamMute = ");
	        	exceptionInfo.append(enable);
	    		LogManager.onLogStart();
	    		
				mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, enable);
			} else {
				LogManager.flushLog();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

        if (enable) {
        	mRecordPlayThread = new RecordPlayThread(mAudioStreamThread, mMediaPlayer, this, isSupportTurn);
            // getAudioRecordMinBufferSize creates mAudioRecord as a side effect. Java evaluates
            // arguments left to right, so the second argument already sees the new recorder.
            mRecordPlayThread.setBuffer(getAudioRecordMinBufferSize(), mAudioRecord);
            mRecordPlayThread.start();
        } else {
			// Interrupts the thread before the recorder it reads from is released.
			try {
        		if (mRecordPlayThread != null) {
        			mRecordPlayThread.interrupt();
        			mRecordPlayThread = null;
	        	}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}

        	try {
        		if (mAudioRecord != null) {
					mAudioRecord.release();
	            	mAudioRecord = null;
	        	}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }	// end - if (enable) { }
	}

	@Override
	public void checkNetworkStatus(String sStreamType, String sIpAddress, String sPort) {
		try {
			RtspClient rtspClient = mTransportRtspPacket;
			new StringBuilder("[setNetworkStatus] sStreamType = ").append(sStreamType);
			LogManager.logDebug();

			// Default URL base from the client's serverName and port. It is used unless a TCP call
			// supplies both an address and a port.
			String baseUrl = String.format("rtsp://%s:%s/", rtspClient.serverName, rtspClient.port);
			if (rtspClient.streamInfo == null) {
				LogManager.onLogStart();
			} else {
				// XMPP forces the relay stream type. Other types let the stream config choose its
				// own.
				if (sStreamType.equals(TYPE_STREAM_XMPP)) {
					rtspClient.streamInfo.setStreamType(Integer.MAX_VALUE);
				} else {
					rtspClient.streamInfo.updateStreamType();
				}

				StreamConfig profile = rtspClient.streamInfo;
				RtspClient.profileName = profile.streamType <= 0 ? null
						: profile.streamType == Integer.MAX_VALUE ? "profile_xmpp_relay" : "profile" + profile.streamType;

				if (TYPE_STREAM_TCP.equals(sStreamType) && !CameraUtils.isBlank(sIpAddress) && !CameraUtils.isBlank(sPort)) {
					rtspClient.url = "rtsp://" + sIpAddress + ":" + sPort + "/" + RtspClient.profileName + "/media.smp";
				} else {
					rtspClient.url = baseUrl + RtspClient.profileName + "/media.smp";
				}

				new StringBuilder("RTSP_PROFILE = ").append(rtspClient.url);
				LogManager.logDebug();
			}

			// Audio restarts after every network report, even when the RTSP client has no stream
			// info.
			startAudio();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void checkPrivacyMode() {
		// Stops the session without pausing the renderer, then shows the privacy dialog, which
		// cannot be cancelled and finishes on OK.
		try {
			clear(false);
			showPrivacyAlertDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startTimeOutCheck(final TimeoutListener listener, final boolean isXMPP) {
	    // Posts the inherited three-argument overload to the UI thread with a fixed 15 s limit, so
	    // callers on other threads can use it.
	    runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
    			startTimeOutCheck(15 * 1000, listener, isXMPP);
	        }
	    });
	}

	@Override
	public void audioSendStopped() {
		LogManager.onLogStart();
		// Clears the played row when the camera stops sending audio. The list is redrawn on the UI
		// thread so the highlight goes away.
		mSelectedVoiceIndex = -1;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mVoiceAdapter != null) {
						mVoiceAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
     * 동작이 필요한 click event를 제외한다.
     */
    private boolean isNotWorkClickEvent() {
        // With the voice list open, a menu tap only closes the list and sends the event
        // notification again. During the 1 s after a capture every menu tap is dropped.
        if (isShowVoicePopup()) {
			closeVoicePlayList(true, true);
        	return true;
        }

		if (isCaptureClick) {
			return true;
		}

        return false;
    }

    private void initUIMain() {
    	// Must run after initData: it hands the new views to mPhoneRecordingFileManager,
    	// mZoomControl and mSwipeManager, which initData created. The views are looked up again
    	// each time the layout is set, so onNewIntent gets fresh views.
    	setContentView(R.layout.media_live);

    	mRendererView = (RendererView)findViewById(R.id.MediaView_Frame);
    	mPhoneRecordingFileManager.setRendererView(mRendererView);


    	mTimerCounter = (TextView)findViewById(R.id.Xmpp_Stream_Counter);

    	mRelayTextView = (TextView)findViewById(R.id.tv_relaymode);
    	mRelayTextView.setVisibility(View.GONE);

		mOptionLayout = (LinearLayout)findViewById(R.id.optionBottomLayout);

		mTimerCounter = (TextView)findViewById(R.id.Xmpp_Stream_Counter);
		mTimerCounter.setVisibility(View.GONE);



		mRoiLayout = (LinearLayout)findViewById(R.id.roiLayout);
		mRoiLayout.setVisibility(View.GONE);

		mRoiCancelButton = (Button)findViewById(R.id.roiCancelButton);
		mRoiResetButton = (Button)findViewById(R.id.roiResetButton);
		mRoiOkButton = (Button)findViewById(R.id.roiOkButton);


		mRoiCancelButton.setOnClickListener(onRoiClickListener);
		mRoiResetButton.setOnClickListener(onRoiClickListener);
		mRoiOkButton.setOnClickListener(onRoiClickListener);
		

		mTwoWayLayout = (LinearLayout)findViewById(R.id.ll_twoway);
		mTwowayMicImageView = (ImageView)mTwoWayLayout.findViewById(R.id.iv_twoway_mic);
		mTwoWayLayout.setVisibility(View.GONE);


		// Needs mTwowayMicImageView, found just above, to attach the press and release handler.
		initEventTwoway();


		mTitleLayout = (LinearLayout)findViewById(R.id.titleLayout);
		mTitleTextView = (TextView)findViewById(R.id.tv_title);
		mTitleLayout.setVisibility(View.GONE);

		// Posted to the decor view so the title's top margin uses the status bar height after
		// layout.
		setStatusBarHeight();

		// Both objects keep a reference to the option bar: the zoom control for its touch handling
		// and the swipe manager to read the bar's visibility.
		mZoomControl.optionLayout = mOptionLayout;
		mSwipeManager.view = mOptionLayout;
		
	}

    private void initEventMain() {
        if (this.mRendererView == null) {
            this.mRendererView = (RendererView) findViewById(R.id.MediaView_Frame);
        }
        // Consumes every touch on the option bar, so taps on the gaps between icons never reach
        // the video view below.
        if (this.mOptionLayout != null) {
            this.mOptionLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
        // Every touch on the video comes here and is consumed. In ROI mode touches draw, move and
        // resize areas and nothing else runs. Otherwise they feed swipe detection, then the tap
        // that toggles the menu, and finally the zoom control.
        this.mRendererView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent != null) {
                    if (MediaLive.this.mZoomControl == null) {
                        MediaLive.this.mZoomControl = ConfigStore.getInstance();
                    }
                    MediaLive.this.mZoomControl.optionLayout = MediaLive.this.mOptionLayout;
                    // ROI editing needs the renderer to be ready, because the touch maths uses
                    // sizes measured in loadingCompleteCallback.
                    if (MediaLive.this.mRegionOfInterest != null && MediaLive.this.mRegionOfInterest.enabled && MediaLive.this.mRendererView.isReady()) {
                        RegionOfInterest regionOfInterest = MediaLive.this.mRegionOfInterest;
                        if (regionOfInterest.enabled && motionEvent != null) {
                            // ROI editing takes one finger only. Multi-touch events are logged and
                            // ignored.
                            if (motionEvent.getPointerCount() > 1) {
                                StringBuilder sb = new StringBuilder("setEvent support only one touch event, getPointerCount = ");
                                sb.append(motionEvent.getPointerCount());
                                LogManager.flushLog();
                            } else {
                                try {
                                    switch (motionEvent.getAction()) {
                                        case MotionEvent.ACTION_DOWN:
                                            StringBuilder sb2 = new StringBuilder("MotionEvent.ACTION_DOWN mROICount = ");
                                            sb2.append(regionOfInterest.mROICount);
                                            LogManager.onLogStart();
                                            // Down stores the point for the move deltas. If
                                            // checkTouchArea returns false, a new area starts in
                                            // slot mROICount as a zero-size box at the finger.
                                            regionOfInterest.touchX = motionEvent.getX();
                                            regionOfInterest.touchY = motionEvent.getY();
                                            if (!regionOfInterest.checkTouchArea(motionEvent)) {
                                                // Slots 0 to 2 hold areas. With three in use,
                                                // mIsReset blocks drawing a new one and a dialog
                                                // tells the user so.
                                                if (regionOfInterest.mROICount >= 3) {
                                                    regionOfInterest.mIsReset = true;
                                                    try {
                                                        // The dialog is shown through the shared XmppControl
                                                        // context cast to BaseActivity, not through this
                                                        // activity directly.
                                                        Context context = XmppControl.getInstance().context;
                                                        ((BaseActivity) context).showDefaultDialog(context.getString(R.string.roi_max_area), new DialogInterface.OnClickListener() {
                                                            // Keeps the region but takes no action on click.
                                                            @Override
                                                            public final void onClick(DialogInterface dialog, int which) {
                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    StringBuilder sb3 = new StringBuilder("setEvent mROICount is over value error !! = ");
                                                    sb3.append(regionOfInterest.mROICount);
                                                    LogManager.flushLog();
                                                    break;
                                                } else {
                                                    regionOfInterest.mLeft[regionOfInterest.mROICount] = motionEvent.getX();
                                                    regionOfInterest.mTop[regionOfInterest.mROICount] = motionEvent.getY();
                                                    regionOfInterest.mRight[regionOfInterest.mROICount] = motionEvent.getX();
                                                    regionOfInterest.mBottom[regionOfInterest.mROICount] = motionEvent.getY();
                                                    break;
                                                }
                                            }
                                            break;
                                        case MotionEvent.ACTION_UP:
                                            StringBuilder sb4 = new StringBuilder("MotionEvent.ACTION_UP mROICount = ");
                                            sb4.append(regionOfInterest.mROICount);
                                            LogManager.onLogStart();
                                            // Index of the finished box: the dragged area mapped
                                            // through order when mTargetPoint is set, otherwise
                                            // the area being drawn.
                                            int i = regionOfInterest.mTargetPoint >= 0 ? regionOfInterest.order[regionOfInterest.mTargetPoint] : regionOfInterest.mROICount;
                                            // Edges are converted with mRateX and mRateY, image
                                            // size over view size, then checked against a
                                            // 1920x1080 frame below. convertRate with false at the
                                            // end converts back.
                                            int left = regionOfInterest.convertRate(regionOfInterest.mLeft[i], regionOfInterest.mRateX, true);
                                            int right = regionOfInterest.convertRate(regionOfInterest.mRight[i], regionOfInterest.mRateX, true);
                                            int top = regionOfInterest.convertRate(regionOfInterest.mTop[i], regionOfInterest.mRateY, true);
                                            int bottom = regionOfInterest.convertRate(regionOfInterest.mBottom[i], regionOfInterest.mRateY, true);
                                            StringBuilder sb5 = new StringBuilder("before compensateArea convert 1920x1080 index = ");
                                            sb5.append(i);
                                            sb5.append(", left = ");
                                            sb5.append(left);
                                            sb5.append(", right = ");
                                            sb5.append(right);
                                            sb5.append(", top = ");
                                            sb5.append(top);
                                            sb5.append(", bottom = ");
                                            sb5.append(bottom);
                                            LogManager.onLogStart();
                                            // Widen areas smaller than 24 in 1920x1080 space, keeping them inside the frame
                                            boolean widened = false;
                                            // Example: left 5, right 15, width 10. leftOverflow is
                                            // 12 - 5 = 7, raised to 19, so right becomes 34 and
                                            // left 0. Near the middle, left 100 and right 110
                                            // become 88 and 122. Each case gives width 34.
                                            if (right - left < 24) {
                                                int leftOverflow = 12 - left;
                                                int rightOverflow = 12 - (1920 - right);
                                                if (leftOverflow > 0) {
                                                    leftOverflow += 12;
                                                    right += leftOverflow;
                                                    left = 0;
                                                } else if (rightOverflow > 0) {
                                                    rightOverflow += 12;
                                                    left -= rightOverflow;
                                                    right = 1920;
                                                } else {
                                                    left -= 12;
                                                    right += 12;
                                                }
                                                widened = true;
                                            }
                                            // Same rule against 1080. Example: top 1075, bottom
                                            // 1078. bottomOverflow is 12 - 2 = 10, raised to 22,
                                            // so top becomes 1053 and bottom 1080.
                                            if (bottom - top < 24) {
                                                int topOverflow = 12 - top;
                                                int bottomOverflow = 12 - (1080 - bottom);
                                                if (topOverflow > 0) {
                                                    topOverflow += 12;
                                                    bottom += topOverflow;
                                                    top = 0;
                                                } else if (bottomOverflow > 0) {
                                                    bottomOverflow += 12;
                                                    top -= bottomOverflow;
                                                    bottom = 1080;
                                                } else {
                                                    bottom += 12;
                                                    top -= 12;
                                                }
                                                widened = true;
                                            }
                                            // Only a widened box is written back in view
                                            // coordinates. Otherwise the float edges stay exactly
                                            // as drawn.
                                            if (widened) {
                                                regionOfInterest.mLeft[i] = regionOfInterest.convertRate(left, regionOfInterest.mRateX, false);
                                                regionOfInterest.mRight[i] = regionOfInterest.convertRate(right, regionOfInterest.mRateX, false);
                                                regionOfInterest.mTop[i] = regionOfInterest.convertRate(top, regionOfInterest.mRateY, false);
                                                regionOfInterest.mBottom[i] = regionOfInterest.convertRate(bottom, regionOfInterest.mRateY, false);
                                            }
                                            StringBuilder sb6 = new StringBuilder("after compensateArea convert 1920x1080 index = ");
                                            sb6.append(i);
                                            sb6.append(", left = ");
                                            sb6.append(left);
                                            sb6.append(", right = ");
                                            sb6.append(right);
                                            sb6.append(", top = ");
                                            sb6.append(top);
                                            sb6.append(", bottom = ");
                                            sb6.append(bottom);
                                            LogManager.onLogStart();
                                            // A new area counts only when drawing was not blocked,
                                            // fewer than three exist, and its slot has any
                                            // non-zero edge. A plain tap that stored its down
                                            // point becomes a minimum-size area.
                                            if (!regionOfInterest.mIsReset && regionOfInterest.mROICount < 3 && (regionOfInterest.mLeft[regionOfInterest.mROICount] != 0.0f || regionOfInterest.mTop[regionOfInterest.mROICount] != 0.0f || regionOfInterest.mRight[regionOfInterest.mROICount] != 0.0f || regionOfInterest.mBottom[regionOfInterest.mROICount] != 0.0f)) {
                                                StringBuilder sb7 = new StringBuilder("MotionEvent.ACTION_UP mROICount 2 = ");
                                                sb7.append(regionOfInterest.mROICount);
                                                LogManager.onLogStart();
                                                regionOfInterest.mROICount++;
                                            }
                                            // Clears which edges and which area the finger held,
                                            // so the next down starts fresh.
                                            regionOfInterest.mStartCorner = -1;
                                            regionOfInterest.mEndCorner = -1;
                                            regionOfInterest.mTargetPoint = -1;
                                            break;
                                        case MotionEvent.ACTION_MOVE:
                                            // Moves act while drawing is allowed, or when an
                                            // existing area is being dragged even after the limit
                                            // of three.
                                            if (!regionOfInterest.mIsReset || regionOfInterest.mTargetPoint >= 0) {
                                                int index = regionOfInterest.mTargetPoint >= 0 ? regionOfInterest.order[regionOfInterest.mTargetPoint] : regionOfInterest.mROICount;
                                                float x = motionEvent.getX();
                                                float y = motionEvent.getY();
                                                // The delta is taken from the previous event, not
                                                // the down point, and newLeft to newBottom are the
                                                // edges after translating by it. touchX/Y are updated
                                                // before the bounds check, so a rejected step is
                                                // dropped, not carried over.
                                                float dx = regionOfInterest.touchX - x;
                                                float dy = regionOfInterest.touchY - y;
                                                float newLeft = regionOfInterest.mLeft[index] - dx;
                                                float newRight = regionOfInterest.mRight[index] - dx;
                                                float newTop = regionOfInterest.mTop[index] - dy;
                                                float newBottom = regionOfInterest.mBottom[index] - dy;
                                                regionOfInterest.touchX = x;
                                                regionOfInterest.touchY = y;
                                                StringBuilder sb8 = new StringBuilder("isChangeArea = ");
                                                sb8.append(regionOfInterest.mIsChangeArea);
                                                LogManager.onLogStart();
                                                // Dragging an existing area, not resizing it, moves
                                                // all four edges by the delta. A step that would
                                                // touch or cross a view edge is dropped whole.
                                                if (regionOfInterest.mTargetPoint >= 0 && !regionOfInterest.mIsChangeArea) {
                                                    if (newLeft <= 0.0f || newRight >= regionOfInterest.mScreenWidth || newTop <= 0.0f || newBottom >= regionOfInterest.mScreenHeight) {
                                                        break;
                                                    } else {
                                                        regionOfInterest.mLeft[index] = newLeft;
                                                        regionOfInterest.mRight[index] = newRight;
                                                        regionOfInterest.mTop[index] = newTop;
                                                        regionOfInterest.mBottom[index] = newBottom;
                                                        break;
                                                    }
                                                } else {
                                                    // Drawing or resizing. mStartCorner 0 means the
                                                    // finger drives the left edge and 1 the right. When
                                                    // the finger passes the far edge the box collapses
                                                    // to the old edge and ownership flips. Example: left
                                                    // 100, right 200, corner 0, finger at 250: left
                                                    // becomes 200, right 250, corner 1.
                                                    if (x == regionOfInterest.mLeft[index] && x == regionOfInterest.mRight[index]) {
                                                        regionOfInterest.mLeft[index] = x;
                                                        regionOfInterest.mRight[index] = x;
                                                    } else if (x < regionOfInterest.mLeft[index] && x < regionOfInterest.mRight[index]) {
                                                        if (regionOfInterest.mStartCorner == 1) {
                                                            regionOfInterest.mRight[index] = regionOfInterest.mLeft[index];
                                                        }
                                                        regionOfInterest.mLeft[index] = x;
                                                        regionOfInterest.mStartCorner = 0;
                                                    } else if (x > regionOfInterest.mLeft[index] && x < regionOfInterest.mRight[index]) {
                                                        switch (regionOfInterest.mStartCorner) {
                                                            case 0:
                                                                regionOfInterest.mLeft[index] = x;
                                                                break;
                                                            case 1:
                                                                regionOfInterest.mRight[index] = x;
                                                                break;
                                                        }
                                                    } else if (x > regionOfInterest.mLeft[index] && x > regionOfInterest.mRight[index]) {
                                                        if (regionOfInterest.mStartCorner == 0) {
                                                            regionOfInterest.mLeft[index] = regionOfInterest.mRight[index];
                                                        }
                                                        regionOfInterest.mRight[index] = x;
                                                        regionOfInterest.mStartCorner = 1;
                                                    }
                                                    // Vertical counterpart. mEndCorner 2 means the
                                                    // finger drives the top edge and 3 the bottom, with
                                                    // the same collapse and flip when it passes the far
                                                    // edge.
                                                    if (y == regionOfInterest.mTop[index] && y == regionOfInterest.mBottom[index]) {
                                                        regionOfInterest.mTop[index] = y;
                                                        regionOfInterest.mBottom[index] = y;
                                                    } else if (y < regionOfInterest.mTop[index] && y < regionOfInterest.mBottom[index]) {
                                                        if (regionOfInterest.mEndCorner == 3) {
                                                            regionOfInterest.mBottom[index] = regionOfInterest.mTop[index];
                                                        }
                                                        regionOfInterest.mTop[index] = y;
                                                        regionOfInterest.mEndCorner = 2;
                                                    } else if (y > regionOfInterest.mTop[index] && y < regionOfInterest.mBottom[index]) {
                                                        switch (regionOfInterest.mEndCorner) {
                                                            case 2:
                                                                regionOfInterest.mTop[index] = y;
                                                                break;
                                                            case 3:
                                                                regionOfInterest.mBottom[index] = y;
                                                                break;
                                                        }
                                                    } else if (y > regionOfInterest.mTop[index] && y > regionOfInterest.mBottom[index]) {
                                                        if (regionOfInterest.mEndCorner == 2) {
                                                            regionOfInterest.mTop[index] = regionOfInterest.mBottom[index];
                                                        }
                                                        regionOfInterest.mBottom[index] = y;
                                                        regionOfInterest.mEndCorner = 3;
                                                    }
                                                    // The swaps keep left at most right and top at most
                                                    // bottom even if the corner rules crossed them.
                                                    if (regionOfInterest.mLeft[index] > regionOfInterest.mRight[index]) {
                                                        StringBuilder sb9 = new StringBuilder("mouse move swap mLeft[");
                                                        sb9.append(index);
                                                        sb9.append("] = ");
                                                        sb9.append(regionOfInterest.mLeft[index]);
                                                        sb9.append(", mRight[");
                                                        sb9.append(index);
                                                        sb9.append("] = ");
                                                        sb9.append(regionOfInterest.mRight[index]);
                                                        LogManager.flushLog();
                                                        float oldLeft = regionOfInterest.mLeft[index];
                                                        regionOfInterest.mLeft[index] = regionOfInterest.mRight[index];
                                                        regionOfInterest.mRight[index] = oldLeft;
                                                    }
                                                    if (regionOfInterest.mTop[index] > regionOfInterest.mBottom[index]) {
                                                        StringBuilder sb10 = new StringBuilder("mouse move swap mTop[");
                                                        sb10.append(index);
                                                        sb10.append("] = ");
                                                        sb10.append(regionOfInterest.mTop[index]);
                                                        sb10.append(", mBottom[");
                                                        sb10.append(index);
                                                        sb10.append("] = ");
                                                        sb10.append(regionOfInterest.mBottom[index]);
                                                        LogManager.flushLog();
                                                        float oldTop = regionOfInterest.mTop[index];
                                                        regionOfInterest.mTop[index] = regionOfInterest.mBottom[index];
                                                        regionOfInterest.mBottom[index] = oldTop;
                                                    }
                                                    // The bounds test uses the translated edges. When
                                                    // the finger runs past the view, bottom and right
                                                    // are clamped to the view size, and left and top are
                                                    // left as set.
                                                    if (newLeft <= 0.0f || newRight >= regionOfInterest.mScreenWidth || newTop <= 0.0f || newBottom >= regionOfInterest.mScreenHeight) {
                                                        if (newBottom >= regionOfInterest.mScreenHeight) {
                                                            regionOfInterest.mBottom[index] = regionOfInterest.mScreenHeight;
                                                        }
                                                        if (newRight >= regionOfInterest.mScreenWidth) {
                                                            regionOfInterest.mRight[index] = regionOfInterest.mScreenWidth;
                                                        }
                                                        break;
                                                    } else {
                                                        break;
                                                    }
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            StringBuilder sb11 = new StringBuilder("setEvent isEnable!! = ");
                            sb11.append(regionOfInterest.enabled);
                            LogManager.flushLog();
                        }
                        return true;
                    }
                    if (MediaLive.this.mSwipeManager != null) {
                        ScaledView scaledView = MediaLive.this.mSwipeManager;
                        // Swipe detection runs only while the swipe manager's view is not VISIBLE
                        // and the manager is selected. zoomLevel holds the swipe's start x, and 0
                        // means no swipe in progress.
                        if (scaledView.view != null && scaledView.view.getVisibility() != View.VISIBLE && scaledView.selected) {
                            int action = motionEvent.getAction();
                            // ACTION_POINTER_DOWN: a second finger cancels the swipe, so a
                            // pinch is not read as a swipe.
                            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                                scaledView.zoomLevel = 0.0f;
                            } else {
                                switch (action) {
                                    case MotionEvent.ACTION_DOWN:
                                        // A swipe only starts at scale 1.0, so panning a zoomed
                                        // picture is not read as a swipe.
                                        if (scaledView.settings.scale == 1.0f) {
                                            scaledView.zoomLevel = motionEvent.getX();
                                        }
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        if (scaledView.zoomLevel != 0.0f) {
                                            if (scaledView.settings != null && !(scaledView.settings.scale > 1.0f)) {
                                                float deltaX = scaledView.zoomLevel - motionEvent.getX();
                                                // More than 60 px of horizontal travel counts as a
                                                // swipe. A finger moving right gives a negative deltaX
                                                // and calls onSwipeRight. When zoomed in, or with
                                                // null settings, the pending swipe is dropped.
                                                if (Math.abs(deltaX) > 60.0f) {
                                                    scaledView.zoomLevel = 0.0f;
                                                    if (deltaX < 0.0f) {
                                                        scaledView.listener.onShow();
                                                    } else {
                                                        scaledView.listener.onHide();
                                                    }
                                                }
                                            } else {
                                                scaledView.zoomLevel = 0.0f;
                                            }
                                        }
                                        break;
                                }
                            }
                        }
                        // Pointed back at the option bar after every event, so the visibility test
                        // above always reads that bar.
                        MediaLive.this.mSwipeManager.view = MediaLive.this.mOptionLayout;
                    }
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            MediaLive.this.mStartX = motionEvent.getX();
                            MediaLive.this.mStartY = motionEvent.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            MediaLive.this.mEndX = motionEvent.getX();
                            MediaLive.this.mEndY = motionEvent.getY();
                            // A tap on the video while the voice list is open only closes the
                            // list, and the zoom control does not get the up event.
                            if (MediaLive.this.isShowVoicePopup()) {
                                MediaLive.this.closeVoicePlayList(true, true);
                                return true;
                            }
                            try {
                                // A drag longer than MOVE_MINIMUM converted to px returns here.
                                // The menu does not toggle and the zoom control never sees this up
                                // event.
                                double distance = ConfigStore.getDistance(MediaLive.this.mStartX, MediaLive.this.mEndX, MediaLive.this.mStartY, MediaLive.this.mEndY);
                                double moveMinimum = CameraUtils.dpToPx((float) MOVE_MINIMUM, MediaLive.this.getApplicationContext());
                                StringBuilder sb12 = new StringBuilder("setOnTouchListener distance = ");
                                sb12.append(distance);
                                sb12.append(", moveMinimum = ");
                                sb12.append(moveMinimum);
                                LogManager.onLogStart();
                                if (distance > moveMinimum) {
                                    return true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            boolean wasShowingMenu = MediaLive.this.isShowingTotalOptionMenu();
                            // While the two-way panel is open, taps on the video do not toggle the
                            // menu.
                            if (MediaLive.this.isShowingTwoWayPopup()) {
                                return true;
                            }
                            // The visibility is read before the toggle, so the branches below act
                            // on the old state. Showing adds the window flag
                            // FLAG_FORCE_NOT_FULLSCREEN and the title, and hiding removes them.
                            MediaLive.this.showTotalOptionMenu(!wasShowingMenu);
                            if (!wasShowingMenu) {
                                LogManager.onLogStart();
                                MediaLive.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                                MediaLive.this.mTitleTextView.setText(MediaLive.this.mCameraName);
                                MediaLive.this.mTitleLayout.setVisibility(View.VISIBLE);
                                MediaLive.this.mRendererView.setOptionVisible(true);
                                if (MediaLive.this.mRelayTextView != null && MediaLive.this.mRelayTextView.getVisibility() == View.VISIBLE) {
                                    MediaLive.this.setRelayModeIcon();
                                }
                            } else if (MediaLive.this.mOptionLayout != null) {
                                LogManager.onLogStart();
                                if (MediaLive.this.mRelayTextView != null && MediaLive.this.mRelayTextView.getVisibility() == View.VISIBLE) {
                                    MediaLive.this.setRelayModeIcon();
                                }
                                MediaLive.this.mTitleLayout.setVisibility(View.GONE);
                                MediaLive.this.mRendererView.setOptionVisible(false);
                                MediaLive.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                            }
                            break;
                    }
                    // Reached for down, move and short taps, but not for the early returns above.
                    MediaLive.this.mZoomControl.handleTouchEvent(motionEvent);
                }
                return true;
            }
        });
    }

    @Override
    public void initCallback() {
        if (this.mDataManager == null) {
            this.mDataManager = new DataManager();
        }
        // Each reply type from the camera is routed to one listener above. The dispatcher replaces
        // the previous one each time init runs.
        ResponseDispatcher responseDispatcher = new ResponseDispatcher();
        responseDispatcher.deviceNameListener = this.mIpcUserListener;
        responseDispatcher.statusListener = this.mIpcImageListener;
        responseDispatcher.alarmFlagListener = this.mIpcVideoListener;
        responseDispatcher.flagBlockListener = this.mIpcRecordListener;
        responseDispatcher.nameListener = this.mIpcStorageListener;
        responseDispatcher.armingListener = this.mIpcCmosListener;
        if (this.mRegionOfInterest != null) {
            // ROI's own listener takes ROI config replies. initData always creates the ROI object
            // first, so this branch always runs.
            responseDispatcher.ipcConfigListener = this.mRegionOfInterest.eventListener;
        }
        this.mReceiveChatManager.setPushCallback(this, responseDispatcher);
        // The relay and player callbacks are registered only if those objects already exist. On
        // the first onCreate both are still null, because start runs later. On a new intent the
        // previous objects are used.
        if (this.mXmppRelayPlayer != null) {
            RelayCallbackHolder relayCallbackHolder = new RelayCallbackHolder();
            relayCallbackHolder.callback = this.mXmppRelayPlayer.playbackListener;
            this.mReceiveChatManager.setStatusCallback(this, relayCallbackHolder);
        }
        if (this.mMediaPlayer != null) {
            ValueCallbackHolder valueCallbackHolder = new ValueCallbackHolder();
            valueCallbackHolder.callback = this.mMediaPlayer.getDataListener();
            CallbackRegistry callbackRegistry = this.mReceiveChatManager;
            // Registers this activity under id 1002, then routes data to the player's listener.
            callbackRegistry.registerCallbackId(this, 1002);
            callbackRegistry.dataCallback = valueCallbackHolder;
        }
        this.mRosterManager.listener = new RosterManager.PresenceObserver() {
            @Override
            public void OnRecvSubscriptionRequest(String jid) {
            }

            @Override
            public final void OnAddBuddyState(String jid, String subscription) {
                StringBuilder sb = new StringBuilder("OnAddBuddyState jid = ");
                sb.append(jid);
                sb.append(", subscription = ");
                sb.append(subscription);
                LogManager.onLogStart();
            }

            @Override
            public final void OnRemoveBuddyState(String jid, String subscription) {
                StringBuilder sb = new StringBuilder("OnRemoveBuddyState jid = ");
                sb.append(jid);
                sb.append(", subscription = ");
                sb.append(subscription);
                LogManager.onLogStart();
            }

            @Override
            public final void OnPresenceStatus(String jid, String resources, String nickName, String subscriptionState, boolean available, int priority, boolean status) {
                try {
                    StringBuilder sb = new StringBuilder("OnPresenceStatus jid = ");
                    sb.append(jid);
                    sb.append(", resources = ");
                    sb.append(resources);
                    sb.append(", nickName = ");
                    sb.append(nickName);
                    sb.append(", subscriptionState : ");
                    sb.append(subscriptionState);
                    sb.append(", available = ");
                    sb.append(available);
                    sb.append(", priority = ");
                    sb.append(priority);
                    sb.append(", status = ");
                    sb.append(status);
                    LogManager.onLogStart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Bare JIDs are compared, so a presence from any resource of this camera updates
                // mCameraName and the title.
                if (RosterManager.getBareJid(jid).equals(RosterManager.getBareJid(MediaLive.this.mJid))) {
                    MediaLive.this.mCameraName = nickName;
                    if (MediaLive.this.mTitleTextView != null) {
                        MediaLive.this.mTitleTextView.setText(MediaLive.this.mCameraName);
                    }
                }
            }
        };
    }

    private void initEventTwoway() {
        if (this.mTwowayMicImageView != null) {
            // ACTION_DOWN calls doneMicTouch, and ACTION_UP or ACTION_CANCEL calls
            // cancelMicTouch. All events are consumed, so the mic button never passes touches on.
            this.mTwowayMicImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    try {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            MediaLive.this.doneMicTouch();
                        } else {
                            if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                                if (motionEvent.getAction() != MotionEvent.ACTION_CANCEL) {
                                    return true;
                                }
                            }
                            MediaLive.this.cancelMicTouch();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }
    }

    private void setStatusBarHeight() {
        // Copies the current params. The margin is applied later, on the decor view's message
        // queue, when the status bar height can be read.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.mTitleLayout.getLayoutParams());
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public final void run() {
                int statusBarHeight = UserPrefs.getStatusBarHeight(MediaLive.this.getApplicationContext());
                layoutParams.setMargins(0, statusBarHeight, 0, 0);
                MediaLive.this.mTitleLayout.setLayoutParams(layoutParams);
            }
        });
    }

    private void setTotalOptionMenuEnable(boolean enabled) {
        // keepGlobal is true while any lock exists, so locked menus keep their stored state
        // through bulk enables.
        boolean keepGlobal = false;
        try {
            if (this.mBottomMenuEnableMap != null && this.mBottomMenuEnableMap.size() > 0) {
                keepGlobal = true;
            } else {
                keepGlobal = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setTotalOptionMenuEnable(enabled, keepGlobal);
    }

	private void setTotalOptionMenuEnable(boolean enabled, boolean keepGlobal) {
		new StringBuilder("setTotalOptionMenuEnable isEnable= ").append(enabled).append(" , isStatusKeep= ").append(keepGlobal);
		LogManager.onLogStart();
		try {
			if((mBottomMenuMap != null) && (mBottomMenuEnableMap != null)){
				// Example: locks {RECORD=false} and enabled true. RECORD stays disabled and every
				// other mapped menu is enabled. With no locks, each menu is set to enabled.
				for(BottomOptionMenuEnum bottomOptionMenuEnum : BottomOptionMenuEnum.values()){
					if(mBottomMenuMap.containsKey(bottomOptionMenuEnum)){
						if(keepGlobal){
							boolean isEnabledItem = true;
							ImageView menuItem = mBottomMenuMap.get(bottomOptionMenuEnum);
							if(mBottomMenuEnableMap.containsKey(bottomOptionMenuEnum)){
								isEnabledItem = mBottomMenuEnableMap.get(bottomOptionMenuEnum).booleanValue();
								if(menuItem != null)
									menuItem.setEnabled(isEnabledItem);
							} else {
								if(menuItem != null)
									menuItem.setEnabled(enabled);
							}
						} else {
							// Without locks, clears the lock map before each menu is set.
							mBottomMenuEnableMap.clear();
							ImageView menuItem = mBottomMenuMap.get(bottomOptionMenuEnum);
							if(menuItem != null)
								menuItem.setEnabled(enabled);
						}
					}
				}
			}
		} catch(Exception exception) {
			exception.printStackTrace();
		}
	}

	private void showTotalOptionMenu(boolean isOption) {
		LogManager.onLogStart();
		if (mOptionLayout != null) {
			LogManager.onLogStart();
			// Hidden with View.GONE, so a hidden menu takes no layout space.
			mOptionLayout.setVisibility((isOption) ? View.VISIBLE : View.GONE);
		}
	}

	private boolean isShowingTotalOptionMenu() {
		if(mOptionLayout != null){
			return mOptionLayout.getVisibility() == android.view.View.VISIBLE;
		}else{
			return false;
		}
	}

	private void initData() {
		// Resets ROI and fetches the shared singletons. The recording listener is replaced each
		// time, so only this instance handles finished recordings.
		mZoomControl = ConfigStore.getInstance();
		mRegionOfInterest = RegionOfInterest.getInstance();
		mRegionOfInterest.enabled = false;
		mRegionOfInterest.reset();
		mStreamBufferItem = StreamBuffer.getInstance();
		mTransportRtspPacket = RtspClient.getInstance();
		mVoicePlayManager = VoiceRecorder.getInstance();
		mXmppControlService = XmppControlService.getInstance();
		mPhoneRecordingFileManager = MediaStreamController.getInstance();
		MediaStreamController.initDirectories(getApplicationContext());
		// When the recorder finishes on its own, the same cleanup as a stop tap runs, and short
		// recordings are deleted.
		mPhoneRecordingFileManager.recordingListener = new RecordingListener() {
			@Override public final void onRecordingFinished(double value) {
		        LogManager.onLogStart();
		        clearPhoneRecording();
			}
		};
		mSwipeManager = new ScaledView();
		mSwipeManager.listener = onSwipeListener;
		isBackPressed = false;
		
		// Default wizard type for intents without extras.
		mWizardType = 10000;
		Bundle bundle = getIntent().getExtras();
		// Reads the JID, key, wizard type, popup origin, key-check flag, locale flag and
		// systemData bytes, wrapped in a DeviceInfoRecord.
		if(bundle != null) {
			mPrivateKey = bundle.getString("privateKey");
			mJid        = bundle.getString("JID");
			mWizardType = bundle.getInt("wizardType", 10000);
			isFromPopup = bundle.getBoolean("fromPopup", false);
			isCheckCmdUser = bundle.getBoolean("checkCmdUser",false);
			isChangeLocale = bundle.getBoolean(EXTRAS_CHANGE_LANGUAGE, false);
			byte[] buf = bundle.getByteArray("systemData");
			mSystemData = new DeviceInfoRecord(buf);
		}
		// Firmware string read from system data. It stays empty without a record, and
		// checkSupportTurnLibrary compares against it.
		String systemData = "";
		if (mSystemData != null) systemData = mSystemData
				.readString(DeviceInfoRecord.slot96);
		
		// The model comes from the roster, else from system data. The camera name comes from the
		// roster nickname, else from RosterManager.getUserName.
		RosterInfo item = mRosterManager.getRosterInfo(mJid);
		if(item != null){
			mSelectedModel = mRosterManager.getModelName(mJid);
			mCameraName = item.getNickName();
			if(CameraUtils.isBlank(mSelectedModel)){
				mSelectedModel = mSystemData.readString(DeviceInfoRecord.slot64);
			}
		} else {
			if(CameraUtils.isBlank(mSelectedModel)){
				mSelectedModel = mSystemData.readString(DeviceInfoRecord.slot64);
			}
			if(CameraUtils.isBlank(mCameraName)){
				mCameraName = RosterManager.getUserName(mJid);
			}
		}

		new StringBuilder("initData mSelectedModel = ").append(mSelectedModel);
		LogManager.onLogStop();
		
		// Starts with no pending ROI step, so the first flip reply only refreshes the popup.
		mROIRequestStatusEnum = AccessMode.NONE;
		checkSupportTurnLibrary(systemData);
		// The mic starts released.
		isMicTouchStatus = true;
	}

	private void checkSupportTurnLibrary(String firmwareVersion) {
		// Plain string comparison. isSupportTurn is true only when the model's reference version
		// sorts before the camera's firmware. Example: "1.10" against "1.20" gives a negative
		// value, so it is true. A blank model keeps 0, so it is false.
		int compareValue = 0;
		if(!CameraUtils.isBlank(mSelectedModel)) {
			compareValue = SHCConstant
					.getModelFirmwareVersion(mSelectedModel).compareTo(
							firmwareVersion);
		}
		
		new StringBuilder("mcameraFirmwareVersion : ").append(firmwareVersion).append(", compareValue = ").append(compareValue);
		LogManager.onLogStart();
		isSupportTurn = (compareValue < 0);
		new StringBuilder("isSupportTurn : ").append(isSupportTurn);
		LogManager.onLogStart();
	}

	private void initPopup() {
		// A failure in one popup skips the ones after it, which stay null, and the show methods
		// check for null.
		try {
			initPopupInfo();
			initPopupFlip();
			initPopupBrightness();
			initPopupMusic();
			initPopupVoicePlay();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initPopupFlip() {
		mPopupFlipLayout = (LinearLayout) View.inflate(this,
				R.layout.popup_flip, null);
		mPopupFlip = new PopupWindow(mPopupFlipLayout,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// An empty BitmapDrawable background lets setOutsideTouchable close the popup on taps
		// outside it.
		mPopupFlip.setBackgroundDrawable(new BitmapDrawable());
		mPopupFlip.setOutsideTouchable(true);

		// Only the flip images found in the inflated layout enter the map. Lookups for missing
		// ones return null and are skipped.
		mFlipPopupMenuMap = new HashMap<FlipMode, ImageView>();
		for (FlipMode flipPopupMenu : FlipMode.values()) {
			View view = mPopupFlipLayout.findViewById(flipPopupMenu.resource);
			if (view != null) {
				mFlipPopupMenuMap.put(flipPopupMenu, (ImageView) view);
			}
		}

		// On any dismiss, the progress state and its timeout end, the bar is re-enabled subject to
		// locks, and the FLIP icon is deselected.
		mPopupFlip.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				showPopupProgress(false);
				setTotalOptionMenuEnable(true);
				if (mBottomMenuMap != null) {
					ImageView imageView = null;
					imageView = mBottomMenuMap.get(BottomOptionMenuEnum.FLIP);
					if (imageView != null)
						imageView.setSelected(false);
				}
			}
		});

		ImageView flipView = mFlipPopupMenuMap.get(FlipMode.FLIP_NORMAL);
		if (flipView != null) {
			flipView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// A tap disables the popup, selects only the tapped image and sends that
						// mode. The reply refreshes the selection.
						mPopupFlipLayout.setEnabled(false);
						resetPoupFlipImage();
						view.setSelected(true);
						changeFlipMode(FlipMode.FLIP_NORMAL);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
		}

		flipView = mFlipPopupMenuMap.get(FlipMode.FLIP_WIDTH);
		if (flipView != null) {
			flipView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						mPopupFlipLayout.setEnabled(false);
						resetPoupFlipImage();
						view.setSelected(true);
						changeFlipMode(FlipMode.FLIP_WIDTH);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		flipView = mFlipPopupMenuMap.get(FlipMode.FLIP_WIDTH_HEIGHT);
		if (flipView != null) {
			flipView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						mPopupFlipLayout.setEnabled(false);
						resetPoupFlipImage();
						view.setSelected(true);
						changeFlipMode(FlipMode.FLIP_WIDTH_HEIGHT);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
		}

		flipView = mFlipPopupMenuMap.get(FlipMode.FLIP_HEIGHT);
		if (flipView != null) {
			flipView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						mPopupFlipLayout.setEnabled(false);
						resetPoupFlipImage();
						view.setSelected(true);
						changeFlipMode(FlipMode.FLIP_HEIGHT);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
		}

	}

	private void initPopupVoicePlay() {
		try {
			// The list lives in the main layout, not in a PopupWindow, and is shown by toggling
			// its visibility.
			mVoicePlayPopupListView = (ListView) findViewById(R.id.popupListView);
			Hashtable<Integer, String> table = mVoicePlayManager.voiceList;

			ToggledText item;
			String text;
			final ArrayList<ToggledText> voicePlayList = new ArrayList<ToggledText>();
			// Ten slots, keys 0 to 9 of the recorder's voiceList. A blank entry shows the no-voice
			// text with enabled true, so here enabled means the slot is empty.
			for (int i = 0; i < 10; i++) {
				item = new ToggledText();
				text = table.get(i);
				if (CameraUtils.isBlank(text)) {
					item.text = getString(R.string.no_voice);
					item.enabled = true;
				}
				else {
					item.text = text;
					item.enabled = false;
				}

				voicePlayList.add(item);
			}

			mVoiceAdapter = new VoiceListAdapter(this,
					R.layout.popup_voice_play_item, voicePlayList);
			mVoicePlayPopupListView.setAdapter(mVoiceAdapter);

			// Tapping the row already playing stops it. An empty slot offers to record. A recorded
			// slot plays through onStateChanged(position). Both playing and stopping need a player
			// and isSupportTurn, or a not-connected toast appears.
			mVoicePlayPopupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					if (mSelectedVoiceIndex == position) {
						if (mMediaPlayer != null && isSupportTurn)
							mMediaPlayer.onReset();
						else {
							ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG);
							ToastHelper.show();
						}
						
						mSelectedVoiceIndex = -1;
						mVoiceAdapter.notifyDataSetChanged();
					} else {
						mSelectedVoiceIndex = position;
						final ToggledText selectedVoice = voicePlayList.get(position);
						if (selectedVoice.enabled) {
							if (mMediaPlayer != null && isSupportTurn)
								mMediaPlayer.onReset();
							// The first dialog button only clears the selection. The second closes
							// the list without re-sending the event notification and opens the
							// recording screen for this slot.
							showDefaultDialog(
									getString(R.string.no_recorded_voice_rec),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											mSelectedVoiceIndex = -1;
											if (mVoiceAdapter != null) {
												mVoiceAdapter.notifyDataSetChanged();
											}
										}
									},
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											closeVoicePlayList(true, false);
											moveToVoiceEdit(position, selectedVoice);
										}
									});
						}
						else {
							if (mMediaPlayer != null && isSupportTurn)
								mMediaPlayer.onStateChanged(position);
							else {
								ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG);
								ToastHelper.show();
								mSelectedVoiceIndex = -1;
							}
						}
					}

					// Redraws in every case, so the selected colour follows mSelectedVoiceIndex.
					mVoiceAdapter.notifyDataSetChanged();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isShowVoicePopup() {
		return mVoicePlayPopupListView != null
				&& mVoicePlayPopupListView.getVisibility() == View.VISIBLE;
	}

	private void showVoicePopup(boolean isOption) {
		try {
			if (mVoiceAdapter != null && isOption)
				mVoiceAdapter.notifyDataSetChanged();

			if (mVoicePlayPopupListView != null) {
				// Scrolls to the first row when the list opens.
				if (isOption)
					mVoicePlayPopupListView.setSelection(0);

				mVoicePlayPopupListView.setVisibility((isOption) ? View.VISIBLE : View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void moveToVoiceEdit(int index, ToggledText item) {
		Bundle bundle = new Bundle();
		bundle.putInt("voiceIndex", index);
		bundle.putString("voiceName", item.text);
		bundle.putBoolean("voiceEmpty", item.enabled);
		bundle.putString("from", getClass().getSimpleName());
		// Passes this screen's own extras along so the recording screen has the camera's JID, key
		// and system data.
		bundle.putBundle("bundleMediaLive", getIntent().getExtras());
		moveTo(GeneralSetupVoiceRecord.class, bundle);
	}

	private void initPopupBrightness() {
		mPopupBrightnessLayout = (LinearLayout) View.inflate(this,
				R.layout.popup_brightness, null);
		mPopupBrightness = new PopupWindow(mPopupBrightnessLayout,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupBrightness.setBackgroundDrawable(new BitmapDrawable());
		mPopupBrightness.setOutsideTouchable(true);

		mPopupBrightness.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				showPopupProgress(false);
				setTotalOptionMenuEnable(true);
				if (mBottomMenuMap != null) {
					ImageView imageView = null;
					imageView = mBottomMenuMap
							.get(BottomOptionMenuEnum.BRIGHTNESS);
					if (imageView != null)
						imageView.setSelected(false);
				}
			}
		});

		mBrightnessSeekBar = (SeekBar) mPopupBrightnessLayout
				.findViewById(R.id.sb_brightness);
		mBrightnessSizeTextView = (TextView) mPopupBrightnessLayout
				.findViewById(R.id.tv_brightness_size);
		// The slider runs from 0 to 10 in steps of 1.
		mBrightnessSeekBar.setMax(10);
		mBrightnessSeekBar.incrementProgressBy(1);
		mBrightnessSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int values,
							boolean flag) {
						// 0 is pushed back to 1, so the lowest brightness that can be sent is 1.
						if (values == 0)
							seekBar.setProgress(1);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// The camera gets one request when the finger lifts, not one per step.
						try {
							int progress = seekBar.getProgress();
							changeBrightnessMode(progress);
							mBrightnessSizeTextView.setText(Integer
									.toString(seekBar.getProgress()));
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				});
	}

	private void initPopupInfo() {
		mPopupInfoLayout = (ViewGroup) View.inflate(this,
				R.layout.popup_camera_info, null);
		mPopupInfo = new PopupWindow(mPopupInfoLayout,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupInfo.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override public void onDismiss() {
				        if(mBottomMenuMap == null)  return;
				        ImageView imageView = null;
				        imageView = mBottomMenuMap.get(BottomOptionMenuEnum.INFO);
				        if(imageView != null) imageView.setSelected(false);
				    }
        });
		
		mPopupInfo.setBackgroundDrawable(new BitmapDrawable());
		mPopupInfo.setOutsideTouchable(true);
		// A tap anywhere on the info popup closes it. Its dismiss listener deselects the INFO
		// icon.
		mPopupInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPopupInfo.dismiss();
			}
		});
		mVideoCodecTextView = ((TextView) mPopupInfoLayout
				.findViewById(R.id.tv_video_codec));
		mAudioCodecTextView = ((TextView) mPopupInfoLayout
				.findViewById(R.id.tv_audio_codec));
		mResolutionTextView = ((TextView) mPopupInfoLayout
				.findViewById(R.id.tv_resolution));
		mFramerateTextView = ((TextView) mPopupInfoLayout
				.findViewById(R.id.tv_framerate));
	}
	
	/**
	 * Initialize Music list popup
	 */
	private void initPopupMusic(){
		try {
			// The click handler checks the index against the file count, so only the first three
			// list children can play.
			final int musicCount = MUSIC_FILE_NAME.length;
			mPopupMusicLayout = (LinearLayout)View.inflate(this, R.layout.popup_music, null);
			mPopupMusic = new PopupWindow(mPopupMusicLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopupMusic.setBackgroundDrawable(new BitmapDrawable());
			mPopupMusic.setOutsideTouchable(true);
			
			final TextView[] musicViews = new TextView[]{
					(TextView)mPopupMusicLayout.findViewById(R.id.firstMusicTextView),
					(TextView)mPopupMusicLayout.findViewById(R.id.secondMusicTextView),
					(TextView)mPopupMusicLayout.findViewById(R.id.thirdMusicTextView)
			};
			
			mPopupMusic.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					setTotalOptionMenuEnable(true);
					if(null != mBottomMenuMap){
						ImageView imageView = mBottomMenuMap.get(BottomOptionMenuEnum.MUSIC);
						if(null != imageView){
							imageView.setSelected(false);
						}
					}
				}
			});
			
			LinearLayout musicLayout = (LinearLayout)mPopupMusicLayout.findViewById(R.id.ll_list);
			if(null != musicLayout){
				int childCount = musicLayout.getChildCount();
				// Each child's index is captured as musicIndex and selects that entry of
				// MUSIC_FILE_NAME.
				for(int cc = 0; cc < childCount; cc++){
					if(null != musicLayout.getChildAt(cc)){
						final int musicIndex = cc;
						musicLayout.getChildAt(cc).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(null != musicViews && musicViews.length > musicIndex && musicIndex < musicCount){
									requestMusicPlay(true, MUSIC_FILE_NAME[musicIndex]);
								}
							}
						});
					}
				}
			}
			
			// Music stop button
			((RelativeLayout)mPopupMusicLayout.findViewById(R.id.stopMusicLayout)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogManager.onLogStart();
					requestMusicPlay(false, "");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests music playback on or off on the camera
	 */
	private void requestMusicPlay(boolean useMusic, final String music){
		// ON with a file name plays it, and OFF with an empty name stops. Any answer closes the
		// progress dialog, and a permission error opens the password dialog.
		XmppControlService.CommandValue commandValue = useMusic ? XmppControlService.CommandValue.ON : XmppControlService.CommandValue.OFF;
		showProgressDialog();
		ResponseCallback callback = new ResponseCallback(){
			@Override
			public void onResponse(XmppControlResponse res) {
				closeProgressDialog();
				switch (res.errorNumber) {
				case XmppControlErrorNone:
					break;
				case XmppControlErrorPermissionDenied:
					showChangePasswordDialog();
					break;
				default:
					ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG);
					ToastHelper.show();
					break;
				}
			}
		};
		if (music != null) {
			ControlRequest request = XmppControlService.buildCommand(XmppControlService.CommandKey.MUSIC_PLAYBACK, commandValue);
			request.addParam(XmppControlService.ParameterKey.MUSIC_FILE_NAME.mParameterKey, music);
			mXmppControlService.sendRequest(request, mJid, mPrivateKey, callback);
		}
	}

	/**
	 * Reset popup flip image
	 */
	private void resetPoupFlipImage(){
		// Deselects every flip image before one is selected again.
		if(null != mFlipPopupMenuMap){
			ImageView imageView = null;
			for(FlipMode flipMode : FlipMode.values()){
				imageView = mFlipPopupMenuMap.get(flipMode);
				if(null != imageView){
					imageView.setSelected(false);
				}
			}
		}
	}
	
	private void changeFlipMode(final FlipMode flipMode){
		try {
			showPopupProgress(true);

			final boolean isSnhBnModel	= CameraUtils.isSnhBnModel(mSelectedModel);
			// Example: FLIP_WIDTH sets slot80 to 0 and slot81 to 1, and on other models writes
			// mode 1. WIDTH_HEIGHT sets both slots, or writes 3.
			final boolean isSlot80On	= FlipMode.FLIP_HEIGHT == flipMode || FlipMode.FLIP_WIDTH_HEIGHT == flipMode;
			final boolean isSlot81On	= FlipMode.FLIP_WIDTH == flipMode || FlipMode.FLIP_WIDTH_HEIGHT == flipMode;
			
			// Models accepted by isSnhBnModel keep flip and mirror as two on/off slots and send
			// them with command 101. The others keep one 0 to 3 value in chimeRange of the arming
			// block. Either way the block must already be in mDataManager.
			if(isSnhBnModel){
				AlarmFlagRecord alarmFlagRecord	= mDataManager.alarmFlagRecord;
				alarmFlagRecord.writeInt(AlarmFlagRecord.slot80, isSlot80On ? 1 : 0);
				alarmFlagRecord.writeInt(AlarmFlagRecord.slot81, isSlot81On ? 1 : 0);
				
				mXmppIPC.setCommand(101, 4);
				mXmppIPC.packSendPacket(alarmFlagRecord.data, true, mJid);
			} else {
				ArmingBlock armingBlock	= mDataManager.armingBlock;
				int mode = 0;
				switch (flipMode) {
				case FLIP_NORMAL:		mode = 0; break;
				case FLIP_WIDTH:		mode = 1; break;
				case FLIP_HEIGHT:		mode = 2; break;
				case FLIP_WIDTH_HEIGHT:	mode = 3; break;
				}
				armingBlock.writeInt(ArmingBlock.chimeRange, mode);
				mXmppIPC.sendPacket(armingBlock, mJid);
			}
		} catch (Exception e) { e.printStackTrace();
		}
	}
	
	private void registerPhoneStateListener() {
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void unRegisterPhoneStateListener() {
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
	}

	private void setProfile() {
		// A new live stream config for this model. The RTSP client and the renderer are given the
		// same object, so later changes to isLive are seen by both.
		mProfileInfo 			= new StreamConfig(this, mSelectedModel);
		mProfileInfo.isPlayback = false;
		mTransportRtspPacket.streamInfo = mProfileInfo;
		if (mRendererView != null) {
			mRendererView.setProfileInfo(mProfileInfo);
		}	
	}

	private void start() {
		// For the model constant checked here, the arming block is requested first so
		// changeCmosMode can lock the IR menu.
		if (mSelectedModel.contains(SHCConstant.EnumCameraModel.MODEL_SNH_1010N.model)) {
			getRequestCmos();
		}
		// MediaLiveSession for the newer firmware, LiveStreamSession otherwise. The choice decides
		// how mic, audio and profile changes work later.
		if (isSupportTurn) {
			mMediaPlayer = new MediaLiveSession(this, mJid, mPrivateKey, mProfileInfo, this);
		} else {
			mMediaPlayer = new LiveStreamSession(mJid, mPrivateKey, mProfileInfo, this);
		}
		mMediaPlayer.startCall();
	}

	private void registerScreenReciver() {
		// unregisterReceiver throws when the receiver is not registered. That exception is ignored
		// here.
		try {
			unregisterReceiver(brScreenReceiver);
		} catch (Exception e) {
		}
		try {
			IntentFilter intentFilter= new IntentFilter(Intent.ACTION_SCREEN_ON);
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(brScreenReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void removeNotification() {
		try {
			((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(5222);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startRendering() {
		try {
			if (mRendererView == null) {
				LogManager.flushLog();
				return;
			}

			mRendererView.startDrawThread();

			mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			// Focus is abandoned before the request, so the same listener never holds two
			// requests.
			try {
				mAudioManager.abandonAudioFocus(afChangeListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

			// Sets the device volume control to STREAM_MUSIC
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void pauseAction() {
		try {
			// Applies the current system configuration so layout and popups follow a rotation made
			// while paused.
			onConfigurationChanged(Resources.getSystem().getConfiguration());
			// A pause with the screen still on and unlocked keeps the stream until onStop. A
			// screen off or lock tears it down now.
			if (CameraUtils.isScreenOff(this) || CameraUtils.isKeyguardLocked(this)) {
				onPauseSub();
				isForceStop = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopAction() {
		// The receiver goes first so a screen event cannot start a second teardown while this one
		// runs.
		try {
			unregisterReceiver(brScreenReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
            onStopSub();
            clearSurface();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	private void clearSurface() {
		// Releases the renderer after onStopSub, so nothing is still drawing into it.
		LogManager.onLogStart();
		try {
			if (mRendererView != null) {
				mRendererView.release();
                mRendererView.clearFocus();
				mRendererView.destroyDrawingCache(); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void clearAllPopupWindow() {
		// Dismisses and drops every PopupWindow before a disconnect dialog. They are not built
		// again until init runs, and the show methods then do nothing.
		try {
			if (mPopupBrightness != null) {
				mPopupBrightness.dismiss();
				mPopupBrightness = null;
			}

			if (mPopupInfo != null) {
				mPopupInfo.dismiss();
				mPopupInfo = null;
			}

			if (mPopupFlip != null) {
				mPopupFlip.dismiss();
				mPopupFlip = null;
			}
			
			if (mPopupMusic != null) {
				mPopupMusic.dismiss();
				mPopupMusic = null;
			}
		} catch (Exception e) { }
	}

	private void onPauseSub() {
		// With the two-way panel open, the mic event notification request is sent without a
		// callback before the session is cleared.
		try {
			if (isShowingTwoWayPopup()) {
				LogManager.onLogStop();
				requestEventNotiOn(false, false);
			}
			mTransportRtspPacket.useServerAddress = false;
			LogManager.onLogStart();
			clear();
		} catch (Exception e) { e.printStackTrace();
		}
	}

	private void onStopSub(){
		LogManager.onLogStart();
		// Clears without pausing the renderer, then sends the mic event notification request if
		// two-way or voice play was open.
		clear(false);
		
		boolean isOn2Way = isShowingTwoWayPopup();
		boolean isOnVoicePlay = isShowVoicePopup();
		if (isOn2Way || isOnVoicePlay) {
			LogManager.onLogStop();
			requestEventNotiOn(false, false);
		}

		closeProgressDialog();

		try{
			mZoomControl.reset();
		} catch (Exception e) { e.printStackTrace(); }

		// Marks the RTSP client inactive and not ready so the next start begins fresh.
		if(mTransportRtspPacket != null){
			mTransportRtspPacket.useServerAddress = false;
			mTransportRtspPacket.active = false;
			mTransportRtspPacket.ready = false;
		}

		try {
			System.gc();
		} catch (Exception e) { e.printStackTrace();
		}
	}

	private void changeProfile(boolean isHQMode) {
		// Switches live quality. Timeouts and the relay stop first. Sessions without TURN are
		// cleared fully, while TURN sessions are only restarted.
		try {
			stopTimeOut();
		} catch (Exception e) { e.printStackTrace(); }
		clearRelayMode();

		if (!isSupportTurn) {
			try {
				clear(false);
			} catch (Exception e) { e.printStackTrace(); }
		}

		try{
			mZoomControl.reset();
			if (mProfileInfo != null) {
				mProfileInfo.isLive = isHQMode; 
			}
			new StringBuilder("changeProfile mProfileInfo.isHqModeOn() = ").append(mProfileInfo.isLive); 
			LogManager.onLogStart();
			// Marks video not ready before the restart, so no old frames are taken as the new
			// stream.
			mStreamBufferItem.videoReady = false;
			
			new StringBuilder("changeProfile isHQMode = ").append(isHQMode);
			LogManager.onLogStart();
			if(null != mBottomMenuMap){
				ImageView imageView = mBottomMenuMap.get(BottomOptionMenuEnum.HQ);
				if(null != imageView){
					imageView.setSelected(isHQMode);
				}
			}

			// The bar stays disabled, subject to locks, until the loading thread sees the new
			// stream draw.
			setTotalOptionMenuEnable(false);
			if (isShowingTotalOptionMenu()) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				mTitleTextView.setText(mCameraName);			
				mTitleLayout.setVisibility(View.VISIBLE);
			}

			new StringBuilder("changeProfile isSupportTurn = ").append(isSupportTurn);
			LogManager.onLogStart();
			mProfileInfo.resetFormat();
			new StringBuilder("changeProfile mMediaPlayer = ").append(mMediaPlayer); 
			LogManager.onLogStart();
			// Restarts the player with the reset format and turns drawing off on the renderer.
			// checkLoadingThread then waits for isReady again.
			if(mMediaPlayer != null){
				LogManager.onLogStart(); 
				mMediaPlayer.restart();
				if(mRendererView != null){
					mRendererView.setDraw(false);
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
		checkLoadingThread();
	}

	private void clearCheckLoadingThread() {
		// The interrupt ends the 100 ms sleep and the thread returns without calling back.
		if (mLoadingThread != null) {
			mLoadingThread.interrupt();
			mLoadingThread = null;
		}
	}

	private void checkLoadingThread() {
		// Only one loading thread runs at a time. Swipes are off and the info text is white until
		// it completes.
		clearCheckLoadingThread();
		mSwipeManager.selected = false;
		updateInfoPopupTextColor(false);

		mLoadingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mRendererView == null) {
						mRendererView = (RendererView)findViewById(R.id.MediaView_Frame);
					}
					
					// Polls isReady every 100 ms. Back or an interrupt ends the thread without
					// calling back.
					while(mRendererView != null && !mRendererView.isReady()){
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) { return; }
						if(isBackPressed){
							return;
						}
					}
					
					// The completion runs on the UI thread because it changes views and the
					// requested orientation.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingCompleteCallback();
						}
					}); 
				} catch (Exception e) { e.printStackTrace(); }
			}
		});
		
		mLoadingThread.start();	
	}
	
    /**
     * Clear the phone recording
     */
	private void clearPhoneRecording(){
		// Runs on every teardown and when recording ends. A recording still under 5 s, with
		// isPhoneRecordStopable false, has its directory deleted. The icon change is posted to the
		// UI thread so any caller thread can use this.
		LogManager.onLogStart();
		if (mPhoneRecordingFileManager != null) {
			if (mPhoneRecordingFileManager.isPhoneRecording) {
				mPhoneRecordingFileManager.setPhoneRecording(false);
			}
			if (!isPhoneRecordStopable) {
				new StringBuilder("deletePhoneRecordFile ").append(mPhoneRecordingFileManager.recordDir);
				LogManager.onLogStart();
				if (mPhoneRecordingFileManager.recordDir != null) {
					CameraUtils.deletePath(mPhoneRecordingFileManager.recordDir, true);
				}
			}
			 
			mPhoneRecordingFileManager.reset();
		}
		if(null != mPhoneRecordTimerThread){
			mPhoneRecordTimerThread.cancel();
			mPhoneRecordTimerThread = null;
		}
		final ImageView imageView = mBottomMenuMap.get(BottomOptionMenuEnum.PHONE_RECORD);
		if(null != imageView){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					imageView.setSelected(false);
				}
			});
		}
	}

    private void loadingCompleteCallback() {
        // The recorder learns the JID and profile once the stream is ready, so its size and rates
        // match the frames.
        mPhoneRecordingFileManager.setDevice(mJid, mProfileInfo);
        // ROI enabled means the load was started by the ROI flow. The view enters ROI mode in
        // landscape instead of re-enabling the bar.
        if (mRegionOfInterest != null && mRegionOfInterest.enabled) {
            showBottomLayoutFirst(true);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mTitleLayout.setVisibility(View.GONE);
            setRoiMode(true);
            if (mRendererView != null) {
                // Posted so the renderer has its landscape size before it is measured.
                mRendererView.post(new Runnable() {
                    public void run() {
                        RegionOfInterest interest = mRegionOfInterest;
                        final int width = mProfileInfo.width;
                        final int height = mProfileInfo.height;
                        interest.mImageWidth = width;
                        interest.mImageHeight = height;
                        interest.mScreenWidth = mRendererView.getWidth();
                        interest.mScreenHeight = mRendererView.getHeight();
                        LogManager.onLogStart();
                        try {
                            // Example: image 1920x1080 on a 960x540 view gives rates 2.0 and 2.0,
                            // so a touch at x 480 maps to 960 in image space.
                            interest.mRateX = (float) interest.mImageWidth / interest.mScreenWidth;
                            interest.mRateY = (float) interest.mImageHeight / interest.mScreenHeight;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        LogManager.onLogStart();
                        LogManager.onLogStart();
                        // The areas read from the camera are drawn once, then dropped.
                        mRegionOfInterest.setPosition(mROIData);
                        mROIData = null;
                    }
                });
            }
        } else {
            // Normal load: ROI widgets are hidden without touching the option bar's visibility,
            // the bar is enabled subject to locks, and swipes are allowed again.
            setRoiMode(false, false);
            setTotalOptionMenuEnable(true);
            if (isShowingTotalOptionMenu()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                mTitleTextView.setText(mCameraName);
                mTitleLayout.setVisibility(View.VISIBLE);
            }
            if (mSwipeManager != null) { mSwipeManager.selected = true; }
        }
    }

    private void showPopupInfo() {
        // Placed 55 dp above the bottom edge, then the background image is sized to the measured
        // popup.
        try {
            if (mPopupBrightness != null) {
                mPopupInfo.showAtLocation(mOptionLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int)CameraUtils.dpToPxFromActivity(55, this));
                mPopupInfoLayout.measure(0, 0); // measure with wrap_content
                int popuplayoutWidth = mPopupInfoLayout.getMeasuredWidth();
                int popuplayoutHeight = mPopupInfoLayout.getMeasuredHeight();
                ImageView temp = (ImageView) mPopupInfoLayout.findViewById(R.id.cameraInfoBackground);
                ViewGroup.LayoutParams tempParams = temp.getLayoutParams();
                tempParams.width = popuplayoutWidth;
                tempParams.height = popuplayoutHeight;
                temp.setLayoutParams(tempParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateInfoPopupTextColor(boolean isTalkback) {
        // info_popup_text_color in relay mode, white otherwise.
        int colorId = isTalkback ? R.color.info_popup_text_color : R.color.white;
        if (mVideoCodecTextView != null) { mVideoCodecTextView.setTextColor(getResources().getColor(colorId)); }
        if (mAudioCodecTextView != null) { mAudioCodecTextView.setTextColor(getResources().getColor(colorId)); }
        if (mResolutionTextView != null) { mResolutionTextView.setTextColor(getResources().getColor(colorId)); }
        if (mFramerateTextView != null) { mFramerateTextView.setTextColor(getResources().getColor(colorId)); }
    }

    private void updateInfo() {
        // Fills the info popup from the current stream config, then shows it.
        try {
            final String width = mProfileInfo.width + "";
            final String height = mProfileInfo.height + "";
            final String framerate = mProfileInfo.frameRate + "";
            mVideoCodecTextView.setText(getVideoCodecText());
            mAudioCodecTextView.setText(getAudioCodecText());
            mResolutionTextView.setText(width + "x" + height);
            mFramerateTextView.setText(framerate + "fps");
            showPopupInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getVideoCodecText() {
        // "H264" is shown as "H.264". Other codec names pass through unchanged.
        String videoText = mProfileInfo.codecName;
        String resultText = videoText;
        if (videoText.equals("H264")) { resultText = "H.264"; }
        return resultText;
    }

    private String getAudioCodecText() {
        String audio = mProfileInfo.audioCodec;
        String protocol = TYPE_STREAM_TCP;
        // LiveStreamSession is the player start creates when isSupportTurn is false, so the cast
        // matches.
        if (!isSupportTurn && mMediaPlayer != null) { // except turn
            protocol = ((LiveStreamSession) mMediaPlayer).getTransportProtocol();
        }
        // Shows "  -" for a session without TURN on UDP over a 3G connection, or when no codec is
        // known. PCMU is shown as G.711.
        if (!isSupportTurn && TYPE_STREAM_UDP.equals(protocol) && CameraUtils.is3gConnected(getApplicationContext())) {
            return "  -";
        } else {
            if (audio == null || audio.length() == 0) {
                return "  -";
            } else if (audio.equals("PCMU")) {
                audio = "G.711";
                return audio;
            } else {
                return audio;
            }
        }
    }

    private void clickFlip() {
        // NONE makes the flip reply only refresh the popup. The progress state keeps the controls
        // disabled until the reply or its 15 s timeout.
        try {
            mROIRequestStatusEnum = MediaLive.AccessMode.NONE;
            showPopupFlip();
            showPopupProgress(true);
            getRequestFlip();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getRequestFlip() {
        // Packet 101 for models accepted by isSnhBnModel, 154 for the others. ROI uses the same
        // request.
        try {
            if (CameraUtils.isSnhBnModel(mSelectedModel)) {
                mXmppIPC.requestGetPacket(101, 0, mJid);
            } else {
                mXmppIPC.requestGetPacket(154, 0, mJid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPopupROI(boolean isShow) {
        mRoiLayout.setVisibility((isShow) ? View.VISIBLE : View.GONE);
    }

    private void clearXmppCounterThread() {
        // The counter is hidden in all cases, but only a thread that is alive is stopped and
        // dropped.
        try {
            if (mTimerCounter != null) {
                mTimerCounter.setVisibility(View.GONE);
            }
            // stopCounter only sets a flag, so the thread ends after the sleep it is in, up to
            // about one second later.
            if (mXmppCounterThread != null && mXmppCounterThread.isAlive()) {
                mXmppCounterThread.stopCounter();
                mXmppCounterThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearIrLedThread() {
        // Only a timer that is alive is cancelled and dropped. The worker notices the cancel on
        // its next 15 s wake-up.
        try {
            if (mIrLedTimer != null && mIrLedTimer.isAlive()) {
                mIrLedTimer.cancel();
                mIrLedTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPopupVoicePlay() {
        // The list opens only in the answer to mic events off. Until then the progress dialog
        // shows and the icon is highlighted.
        showProgressDialog();
        String sPrivateKey = mPrivateKey;
        LogManager.onLogStop();
        setVoicePlayButtonHighlight(true);
        if (!CameraUtils.isBlank(sPrivateKey)) {
            LogManager.onLogStop();
            LogManager.onLogStop();
            requestEventNotiOff(false);
        }
    }

    private void setVoicePlayButtonHighlight(boolean highlighted) {
        if (mBottomMenuMap != null) {
            ImageView img = mBottomMenuMap.get(BottomOptionMenuEnum.VOICE_PLAY);
            if (img != null) {
                img.setSelected(highlighted);
            }
        }
    }

    private void closeVoicePlayList(final boolean restartEventNotiOn, final boolean showProgress) {
        // Closing stops any voice sending and clears the highlight. restartEventNotiOn sends mic
        // events ON again, and showProgress shows a dialog that the answer closes.
        try {
            if (isShowVoicePopup()) {
                showVoicePopup(false);
                mSelectedVoiceIndex = -1;
                if (mVoicePlayManager != null) {
                    mVoicePlayManager.stopSendMode();
                }
                setVoicePlayButtonHighlight(false);

                if (restartEventNotiOn) {
                    if (showProgress) {
                        showProgressDialog();
                    }
                    requestEventNotiOn(true, showProgress);
                }
            }
            // Runs even when the list was not open, so the bar always ends enabled subject to
            // locks.
            setTotalOptionMenuEnable(true);
            if (mBottomMenuMap != null) {
                ImageView img = mBottomMenuMap.get(BottomOptionMenuEnum.FLIP);
                if (img != null) {
                    img.setSelected(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPopupFlip() {
        // Keeps the FLIP icon enabled and selected while the rest of the bar may be disabled.
        try {
            if (mPopupFlip != null) {
                mPopupFlip.showAtLocation(mOptionLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int)CameraUtils.dpToPxFromActivity(55, this));
                if (mBottomMenuMap != null) {
                    ImageView img = mBottomMenuMap.get(BottomOptionMenuEnum.FLIP);
                    if (img != null) {
                        img.setEnabled(true);
                        img.setSelected(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clickBrightness() {
        // Opens the popup in the progress state, then asks for packet 80 or 154 by model. The
        // reply fills the slider.
        try {
            showPopupBrightness();
            showPopupProgress(true);

            if (CameraUtils.isSnhBnModel(mSelectedModel)) {
                mXmppIPC.requestGetPacket(80, 0, mJid);

            } else {
                mXmppIPC.requestGetPacket(154, 0, mJid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPopupBrightness() {
        try {
            if (mPopupBrightness != null) {
                mPopupBrightness.showAtLocation(mOptionLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int)CameraUtils.dpToPxFromActivity(55, this));
                if (mBottomMenuMap != null) {
                    ImageView img = mBottomMenuMap.get(BottomOptionMenuEnum.BRIGHTNESS);
                    if (img != null) {
                        img.setEnabled(true);
                        img.setSelected(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeCmosMode() {
        // Nothing happens until an arming block has arrived.
        ArmingBlock ab = mDataManager.armingBlock;
        if (ab == null) return;
        try {
            // For the model constant checked here, IR_LED is locked off while the block is not
            // armed.
            if (mSelectedModel.contains(SHCConstant.EnumCameraModel.MODEL_SNH_1010N.model) && !ab.isArmed())  {
                setOptionMenuKeepEnable(BottomOptionMenuEnum.IR_LED, false);
            }

            // Models accepted by isSnhBnModel keep flip in another record, so here they always
            // show normal.
            int mode = FlipMode.FLIP_NORMAL.ordinal(); // 0;
            if (!CameraUtils.isSnhBnModel(mSelectedModel)) {
                mode = ab.readInt(ArmingBlock.chimeRange);
            }
            FlipMode currentFlipMode = null;
            if (mode == FlipMode.FLIP_NORMAL.ordinal()) {
                currentFlipMode = FlipMode.FLIP_NORMAL;
            } else if (mode == FlipMode.FLIP_WIDTH.ordinal()) {
                currentFlipMode = FlipMode.FLIP_WIDTH;
            } else if (mode == FlipMode.FLIP_HEIGHT.ordinal()) {
                currentFlipMode = FlipMode.FLIP_HEIGHT;
            } else if (mode == FlipMode.FLIP_WIDTH_HEIGHT.ordinal()) {
                currentFlipMode = FlipMode.FLIP_WIDTH_HEIGHT;
            }

            resetPoupFlipImage();
            ImageView iv = mFlipPopupMenuMap.get(currentFlipMode);
            if (iv != null) {
                iv.setSelected(true);
            }
            // The slider shows bypassRange directly, on the same 1 to 10 scale that
            // changeBrightnessMode writes for these models.
            int brightness = ab.readInt(ArmingBlock.bypassRange);
            mBrightnessSeekBar.setProgress(brightness);
            mBrightnessSizeTextView.setText(Integer.toString(brightness * 10 / 10));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A 1 s timeout then ends the progress state, replacing the 15 s one from
        // showPopupProgress.
        startTimeOutCheck(1000,  new TimeoutListener() {
            public void onTimeOut() {
                showPopupProgress(false);
            }
        }, false);
    }

    private void setROIFlipStatus() {
        boolean flipmode, mirrormode;
        RegionOfInterest.FlipMirrorEnum mode = null;
        try {
            // Turns the camera's flip state into ROI's enum. slot80 alone means HEIGHT, slot81
            // alone WIDTH, both WIDTH_HEIGHT, none NORMAL. This is the same mapping changeFlipMode
            // writes.
            if (CameraUtils.isSnhBnModel(mSelectedModel)) {
                AlarmFlagRecord af = mDataManager.alarmFlagRecord;
                if (af != null) {
                    flipmode = af.isSlot80();
                    mirrormode = af.isSlot81();
                    LogManager.onLogStart();
                    if (!flipmode && !mirrormode) {
                        mode = RegionOfInterest.FlipMirrorEnum.FLIP_NORMAL;
                    } else if (!flipmode && mirrormode) {
                        mode = RegionOfInterest.FlipMirrorEnum.FLIP_WIDTH;
                    } else if (flipmode && !mirrormode) {
                        mode = RegionOfInterest.FlipMirrorEnum.FLIP_HEIGHT;
                    } else if (flipmode && mirrormode) {
                        mode = RegionOfInterest.FlipMirrorEnum.FLIP_WIDTH_HEIGHT;
                    }
                }
            } else {
                // Other models store one value 0 to 3 in chimeRange, matched against the ROI
                // enum's ordinal.
                ArmingBlock ab = mDataManager.armingBlock;
                if (ab != null) {
                    int mirror = RegionOfInterest.FlipMirrorEnum.FLIP_NORMAL.ordinal(); // 0;
                    if (!CameraUtils.isSnhBnModel(mSelectedModel)) {
                        mirror = ab.readInt(ArmingBlock.chimeRange);
                    }
                    if (mirror == RegionOfInterest.FlipMirrorEnum.FLIP_NORMAL.ordinal()) {
                        mode = RegionOfInterest.FlipMirrorEnum.FLIP_NORMAL;
                    } else if (mirror == RegionOfInterest.FlipMirrorEnum.FLIP_WIDTH.ordinal()) {
                        mode = RegionOfInterest.FlipMirrorEnum.FLIP_WIDTH;
                    } else if (mirror == RegionOfInterest.FlipMirrorEnum.FLIP_HEIGHT.ordinal()) {
                        mode = RegionOfInterest.FlipMirrorEnum.FLIP_HEIGHT;
                    } else if (mirror == RegionOfInterest.FlipMirrorEnum.FLIP_WIDTH_HEIGHT.ordinal()) {
                        mode = RegionOfInterest.FlipMirrorEnum.FLIP_WIDTH_HEIGHT;
                    }
                }
            }
            // Left unchanged when no block has arrived or the value is outside 0 to 3.
            if (mRegionOfInterest != null && mode != null) {
                mRegionOfInterest.flipMode = mode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFlip6xxx() {
        // Same slot mapping as setROIFlipStatus, applied to the popup images.
        if (CameraUtils.isSnhBnModel(mSelectedModel)) {
            AlarmFlagRecord af = mDataManager.alarmFlagRecord;
                boolean isFlipmode = af.isSlot80();
                boolean isMirrormode = af.isSlot81();
                LogManager.onLogStart();
                FlipMode flip = null;
                if (!isFlipmode && !isMirrormode) {
                    flip = FlipMode.FLIP_NORMAL;
                } else if (!isFlipmode && isMirrormode) {
                    flip = FlipMode.FLIP_WIDTH;
                } else if (isFlipmode && !isMirrormode) {
                    flip = FlipMode.FLIP_HEIGHT;
                } else if (isFlipmode && isMirrormode) {
                    flip = FlipMode.FLIP_WIDTH_HEIGHT;
                }
                resetPoupFlipImage();
                ImageView iv = mFlipPopupMenuMap.get(flip);
                if (iv != null) {
                    iv.setSelected(true);
                }
        }
        // Every model then gets a 1 s timeout that ends the popup's progress state.
        startTimeOutCheck(1000,  new TimeoutListener() {
            public void onTimeOut() {
                showPopupProgress(false);
            }
        }, false);
    }

    private void changeBrightnessMode(int progress) {
        // Slider 1 to 10. Models accepted by isSnhBnModel take ten times that in the status block,
        // others take it as is in bypassRange. Example: slider 7 sends 70 or 7.
        try {
            showPopupProgress(true);
            if (CameraUtils.isSnhBnModel(mSelectedModel)) {
                StatusBlock in = mDataManager.statusBlock;
                FieldDescriptor op = in.selectField(StatusBlock.brightnessRange, StatusBlock.brightnessReadRange);
                in.writeInt(op, (progress * 10));
                mXmppIPC.sendPacket(in, mJid);
            } else {
                ArmingBlock block = mDataManager.armingBlock;
                block.writeInt(ArmingBlock.bypassRange, progress);
                mXmppIPC.sendPacket(block, mJid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setBrightness6xxx() {
        if (CameraUtils.isSnhBnModel(mSelectedModel)) {
            StatusBlock block = mDataManager.statusBlock;
            int brightnessValue = block.getBrightness();
            int irmode = block.getIrMode();
            boolean iswdrmode = block.isWdrMode();
            boolean isonDate = block.isDateOn();
            // Back to the slider: ceil(value / 10), so 65 and 70 both show 7.
            brightnessValue = (int) Math.ceil(brightnessValue / 10f);
            mBrightnessSeekBar.setProgress(brightnessValue);
            mBrightnessSizeTextView.setText(String.valueOf(brightnessValue));
        }
        startTimeOutCheck(1000,  new TimeoutListener() {
            public void onTimeOut() {
                showPopupProgress(false);
            }
        }, false);
    }

    private void showPopupProgress(boolean show) {
        // Showing disables the flip images and slider and starts a 15 s timeout that re-enables
        // them with a not-connected toast. Hiding re-enables them and stops the timeout.
        boolean willEnable = !show;
        try {
            setEnabledTouch(willEnable);
            if (show) {
                startTimeOutCheck(15000,  new TimeoutListener() {
                    public void onTimeOut() {
                        showPopupProgress(false);
                        try {
                            ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_SHORT);
                            ToastHelper.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, true);
            } else {
                stopTimeOut();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setEnabledTouch(boolean enable) {
        // Runs only after the flip popup exists. The slider is changed in the same step.
        if (mFlipPopupMenuMap != null) {
            mPopupFlipLayout.setEnabled(enable);
            for(FlipMode fm: FlipMode.values()) {
                ImageView iv = mFlipPopupMenuMap.get(fm);
                if (iv != null) {
                    iv.setEnabled(enable);
                }
            }
            mBrightnessSeekBar.setEnabled(enable);
        }
    }

    private void clickMusic() {
        try {
            showPopupMusic();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setConfiguration(Configuration config) {
        // Hands the renderer the display size, minus the status bar only on API 11 to 13 with a
        // status bar and no navigation bar.
        try {
            if (mRendererView != null) {
                int width = getWindowManager().getDefaultDisplay().getWidth();
                int height = getWindowManager().getDefaultDisplay().getHeight();

                new StringBuilder("setConfiguration() Tools.getStatusBarHeight(this) = ").append(CameraUtils.getStatusBarHeight(this));
                LogManager.onLogStart();
                new StringBuilder("setConfiguration() Tools.getNavigationBarHeight(this) = ").append(CameraUtils.getNavigationBarHeight(this));
                LogManager.onLogStart();
                int statusHeight = CameraUtils.getStatusBarHeight(this);
                int navHeight = CameraUtils.getNavigationBarHeight(this);

                int oHeight = height;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    if (statusHeight > 0 && navHeight == 0) {
                        oHeight = height - CameraUtils.getStatusBarHeight(this);
                    }
                }
                mRendererView.setDisplaySize(width, oHeight);
            }

            // StreamBuffer.running is true in portrait and false in landscape.
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mStreamBufferItem.running = true;
            } else {
                mStreamBufferItem.running = false;
            }

            // 양방향 팝업 관련
            {
                // Portrait puts the two-way panel at bottom centre with 20 dp bottom padding.
                // Landscape puts it at right centre with 55 dp top and 40 dp right padding. Both
                // use a 50 dp bottom margin.
                if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mTwoWayLayout.getLayoutParams();
                    params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
                    params.bottomMargin = (int)CameraUtils.dpToPx(50, this);
                    mTwoWayLayout.setLayoutParams(params);
                    mTwoWayLayout.setPadding(0, 0, 0, (int)CameraUtils.dpToPx(20, this));
                    mTwoWayLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                } else {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mTwoWayLayout.getLayoutParams();
                    params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
                    params.bottomMargin = (int)CameraUtils.dpToPx(50, this);
                    mTwoWayLayout.setLayoutParams(params);
                    mTwoWayLayout.setPadding(0, (int)CameraUtils.dpToPx(55, this), (int)CameraUtils.dpToPx(40, this), 0);
                    mTwoWayLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
            }
            // Any popup on screen is closed and shown again, so it is placed for the new
            // orientation.
            try {
                if (mPopupInfo != null && mPopupInfo.isShowing()) {
                    mPopupInfo.dismiss();
                    showPopupInfo();
                }
                if (mPopupMusic != null && mPopupMusic.isShowing()) {
                    mPopupMusic.dismiss();
                    showPopupMusic();
                }
                if (mPopupFlip != null && mPopupFlip.isShowing()) {
                    mPopupFlip.dismiss();
                    showPopupFlip();
                }
                if (mPopupBrightness != null && mPopupBrightness.isShowing()) {
                    mPopupBrightness.dismiss();
                    showPopupBrightness();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setRoiMode(boolean start) {
        // Also hides the option bar when ROI starts and shows it when ROI ends.
        setRoiMode(start, true);
    }

    private void setRoiMode(boolean start, boolean isOption) {
        try {
            if (isOption) {
                showTotalOptionMenu(!start);
            }
            showPopupROI(start);

            // ROI locks the screen to landscape, and leaving it returns the orientation to the
            // user's choice.
            if (!start) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendRoiData() {
        new StringBuilder("sendRoiData mRegionOfInterest = ").append(mRegionOfInterest);
        LogManager.onLogStart();
        if (mRegionOfInterest != null) {
            mRegionOfInterest.sendData(mJid, new RegionOfInterest.Callback() {
                @Override
                public void onResult(IpcConfigRecord record, int ret) {
                    new StringBuilder("sendRoiData OnResult = ").append(ret);
                    LogManager.onLogStart();
                    stopTimeOut();
                    // Code 1000 ends ROI mode and restarts the normal profile. Code 1001 shows a
                    // not-connected toast and keeps ROI mode open to try again.
                    switch (ret) {
                        case 1000: {
                            mRegionOfInterest.reset();
                            mRegionOfInterest.enabled = false;
                            setRoiMode(false);
                            showTotalOptionMenu(false);
                            if (mProfileInfo != null) {
                                changeProfile(false);
                            }
                            break;
                        }
                        case 1001: {
                            ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG);
                            ToastHelper.show();
                            break;
                        }
                    }
                }
            });
        }
    }

    private void clickPhoneRecord() {
        if (mBottomMenuMap != null) {
            ImageView view = mBottomMenuMap.get(BottomOptionMenuEnum.PHONE_RECORD);
            // A selected icon means recording, and a tap stops it only after the first 5 s.
            // Otherwise a new recording starts.
            if (view != null && view.isSelected()) {
                if (isPhoneRecordStopable) {
                    clearPhoneRecording();
                }
            } else {
                // 120 MiB, 125 829 120 bytes, must be free before recording starts.
                long requiredSpace = 1024 * 1024 * 120;
                boolean hasEnoughSpace = CameraUtils.hasEnoughSpace(requiredSpace);
                if (!hasEnoughSpace) {
                    String message = getString(R.string.lack_of_storage_record_fail);
                    ToastHelper.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                    ToastHelper.show();
                    return;
                }

                // 녹화시작 Toast메세지
                ToastHelper.makeText(getApplicationContext(), getString(R.string.phone_recording_start_message), Toast.LENGTH_LONG);
                ToastHelper.show();
                // The icon is disabled until the timer sees 5 s recorded, so it cannot be stopped
                // before then.
                view.setSelected(true);
                view.setEnabled(false);

                isPhoneRecordStopable = false;

                String userId = UserPrefs.getUserId(getApplicationContext());
                mPhoneRecordingFileManager.setPhoneRecording(true);

                // Set up the recorder library for this camera
                MediaStreamController manager = mPhoneRecordingFileManager;
                // The recorder is set up with the record directory, 30.0 and the manager before
                // ownership, audio and video details are set.
                manager.streamManager.initRecorder(manager.recordDir, 30.0, manager);
                String nickName = manager.rosterInfo.getNickName();
                String serial = manager.rosterInfo.getSerial();
                long width = manager.recordConfig.width;
                long height = manager.recordConfig.height;
                long videoSamplingRate = manager.recordConfig.videoClockRate;
                long audioSamplingRate = manager.recordConfig.audioSampleRate;
                long frameRate = manager.recordConfig.frameRate;
                new StringBuilder("initLibData() name = ").append(nickName).append("   , serial = ").append(serial)
                        .append("   , width = ").append(width).append("   , height = ").append(height)
                        .append("   , videoSamplingRate = ").append(videoSamplingRate).append("   , audioSamplingRate = ").append(audioSamplingRate)
                        .append("   , frameRate = ").append(frameRate);
                LogManager.onLogStart();
                manager.streamManager.setOwnershipInformation(mSelectedModel, serial, userId);
                // Mono PCMU: 8 bits a sample. The video bit rate is not known here (0).
                manager.streamManager.setAudioInformation(audioSamplingRate, 1L, audioSamplingRate * 8);
                manager.streamManager.setVideoInformation(width, height, frameRate, videoSamplingRate, 0L);
                // getInstance clears the buffered video and audio queues of the existing instance.
                MediaStreamController.getInstance();

                mPhoneRecordTimerThread = new PhoneRecordTimerThread();
                // 50 s timeout. If 5 s are never recorded within it, the timer ends and the icon
                // stays disabled until teardown.
                mPhoneRecordTimerThread.setTimeout(1000 * 50);
                mPhoneRecordTimerThread.listener = new TickListener() {
                    @Override
                    public void onTick() {
                        MediaStreamController recordingManager = mPhoneRecordingFileManager;
                        // getCurrentDuration is scaled from seconds to ms, and 0 without a stream
                        // manager.
                        double duration = (recordingManager.streamManager != null ? recordingManager.streamManager.getCurrentDuration() : 0.0) * 1000.0;
                        new StringBuilder("currentDuration = ").append(duration);
                        LogManager.onLogStart();
                        // Stopping is allowed once more than 5 seconds have been recorded
                        if (duration > 5000) {
                            mPhoneRecordTimerThread.cancel();
                            isPhoneRecordStopable = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The icon is not re-enabled while the two-way panel has the
                                    // bar locked.
                                    if (!isShowingTwoWayPopup()) {
                                        view.setEnabled(true);
                                    }
                                }
                            });
                        }
                    }
                };
                mPhoneRecordTimerThread.start();
            }
        }
    }

    /**
     * 녹화 Method.
     */
    private void clickRecord() {
        if (mBottomMenuMap != null) {
            ImageView view = mBottomMenuMap.get(BottomOptionMenuEnum.RECORD);

            // A selected icon means recording, so a tap sends the stop request.
            if (view != null && view.isSelected()) {
                // 녹화 중지 API...
                requestRecordOnOff(false, true);
            } else {
                // Starting begins with packet 46 and a 15 s timeout. The check continues in the
                // IPC listeners that end in onReceivedRECInfomation.
                mXmppIPC.requestGetPacket(46, 0, mJid);
                startTimeOutCheck(new TimeoutListener() {
                    @Override
                    public void onTimeOut() {
                        try {
                            ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_SHORT);
                            ToastHelper.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        setTotalOptionMenuEnable(true);
                    }
                });
            }
        }
    }

    /**
     * 클라우드 Method.
     */
    private void clickCloud() {
        if (mBottomMenuMap != null) {
            mBottomMenuMap.get(BottomOptionMenuEnum.CLOUD);
            // Sends command 1023 to the camera and confirms with a toast. No answer is awaited.
            PacketBuilder.sendCommand1023(mJid);
            ToastHelper.makeText(getApplicationContext(), R.string.rec_cloud_text, Toast.LENGTH_SHORT);
            ToastHelper.show();
        }
    }

    /**
     * 캡쳐 Method.
     */
    private void setCapture() {
        try {
            // The snapshot is saved from the renderer's draw thread. On success, menu taps are
            // blocked, the icon is selected and the phone vibrates for 1 s.
            if (!mRendererView.drawThread.saveSnapshot()) { // 캡쳐
                ToastHelper.makeText(this, getString(R.string.Failed_To_Save), Toast.LENGTH_SHORT);
                ToastHelper.show();
            } else {
                isCaptureClick = true;

                if (mBottomMenuMap != null) {
                    ImageView view = mBottomMenuMap.get(BottomOptionMenuEnum.CAPTURE);
                    if (view != null) {
                        view.setSelected(true);
                    }
                }

                ToastHelper.makeText(this, getString(R.string.Picture_Saved), Toast.LENGTH_SHORT);
                ToastHelper.show();

                startVibrator();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // default 1sec.
            startTimeOutCheck(CAPTURE_DELAY_TIME, new TimeoutListener() {
                @Override
                public void onTimeOut() {
                    isCaptureClick = false;
                    if (mBottomMenuMap != null) {
                        ImageView view = mBottomMenuMap.get(BottomOptionMenuEnum.CAPTURE);
                        if (view != null) {
                            view.setSelected(false);
                        }
                    }
                }
            }, false);
        }
    }

    /**
     * 적외선 켜기 및 끄기 Method.
     */
    private void setIrLed() {
        // Ignored while the two-way panel is open.
        try {
            if (isShowingTwoWayPopup()) {
                return;
            }
            // Taps while the timer runs are ignored. Otherwise the wanted state flips and changeIR
            // applies it.
            if (!isRunIr) {
                isStatusIr = !isStatusIr;
                changeIR();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeIR() {
        try {
            // Sends NIGHT_VISION ON and marks IR running. The IR icon stays on until IrLedTimer
            // ends and its callback clears both flags.
            if (isStatusIr && !isRunIr) {
                System.out.println(" Ir Mode Start !!");
                LogManager.onLogStart();
                mXmppControlService.sendRequest(XmppControlService.buildCommand(XmppControlService.CommandKey.NIGHT_VISION, XmppControlService.CommandValue.ON), mJid, mPrivateKey, new ResponseCallback() {
                    @Override
                    public void onResponse(XmppControlResponse response) {
                        switch (response.errorNumber) {
                            case XmppControlErrorPermissionDenied: {
                                showChangePasswordDialog();
                                break;
                            }
                            case XmppControlErrorNone: {
                                // Nothing
                                break;
                            }
                            default: {
                                // Nothing
                                break;
                            }
                        }
                    }
                });
                isRunIr = true;
                changeIrImageStatus(isRunIr);

                mIrLedTimer = new IrLedTimer(new ResultCallback<String>() {
                    @Override
                    public void onFinished(int reason) {
                        // 200 only logs and falls through, so 200, 202 and 203 all clear the flags
                        // and the icon.
                        switch (reason) {
                            case 200:
                                LogManager.onLogStart();
                            case 202:
                            case 203: {
                                isRunIr = false;
                                isStatusIr = false;
                                changeIrImageStatus(isRunIr);
                                break;
                            }
                        }
                    }
                });
                mIrLedTimer.setTimeout(IR_LED_TIME_OUT);
                mIrLedTimer.start();
            } else if (isStatusIr && isRunIr) {
                LogManager.onLogStart();
            } else if (!isStatusIr && !isRunIr) {
                LogManager.onLogStart();
            }

            // The icon always ends matching isRunIr, including the branches that only log.
            changeIrImageStatus(isRunIr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clickTwoWay() {
        try {
            LogManager.onLogStart();
            boolean isShowingTwoWayPopup = isShowingTwoWayPopup();
            // The bar is re-enabled only when the panel is closing. Opening leaves it disabled.
            setTotalOptionMenuEnable(isShowingTwoWayPopup);
            setTwowayButtonHighlight(!isShowingTwoWayPopup);
            showProgressDialog();
            // Closing hides the panel and sends mic events ON again. Opening asks for mic events
            // off, and the panel appears in that answer.
            if (isShowingTwoWayPopup) {
                showPopupTwoWay(false);
                requestEventNotiOn(true, true);
            } else {
                requestEventNotiOff(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTwowayButtonHighlight(boolean highlight) {
        if (mBottomMenuMap != null) {
            ImageView view = mBottomMenuMap.get(BottomOptionMenuEnum.TWO_WAY);
            if (view != null) {
                view.setSelected(highlight);
                // The two-way button stays enabled so the panel can be closed while the rest of
                // the bar is disabled.
                view.setEnabled(true);
            }
        }
    }

    /**
     * 리소스 변경하는 Method.
     * @param enabled 적외선 상태..
     */
    private void changeIrImageStatus(boolean enabled) {
        try {
            if (mBottomMenuMap != null) {
                ImageView view = mBottomMenuMap.get(BottomOptionMenuEnum.IR_LED);
                if (view != null) {
                    view.setSelected(enabled);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestEventNotiOn(boolean on, final boolean showDialogs) {
        if (on) {
            mXmppControlService.setMicEventNotification(XmppControlService.CommandValue.ON, mJid, mPrivateKey, new ResponseCallback() {
                @Override
                public void onResponse(XmppControlResponse response) {
                    // showDialogs closes the progress dialog on the answer and allows the
                    // not-connected toast. A busy camera or permission error is always reported.
                    if (showDialogs) {
                        closeProgressDialog();
                    }
                    switch (response.errorNumber) {
                        case XmppControlErrorNone:
                            // Nothing
                            break;
                        case XmppControlErrorPermissionDenied:
                            showChangePasswordDialog();
                            break;
                        case XmppControlErrorResourceBusy:
                            ToastHelper.makeText(getApplicationContext(), getString(R.string.Not_Response_TwoWay), Toast.LENGTH_LONG);
                            ToastHelper.show();
                            break;
                        default:
                            if (showDialogs) {
                                ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_SHORT);
                                ToastHelper.show();
                            }
                            break;
                    }
                }
            });
        } else {
            mXmppControlService.setMicEventNotification(XmppControlService.CommandValue.ON, mJid, mPrivateKey, null);
        }
    }

    private void requestEventNotiOff(final boolean isTwoWay) {
        String privateKey = mPrivateKey;
        if (!CameraUtils.isBlank(privateKey)) {
            mXmppControlService.setMicEventNotification(XmppControlService.CommandValue.OFF, mJid, privateKey, new ResponseCallback() {
                @Override
                public void onResponse(XmppControlResponse response) {
                    new StringBuilder("onReceiveResponse : ").append(response.toString());
                    LogManager.onLogStart();
                    // Any error undoes the opening. For two-way the highlight clears, the bar is
                    // re-enabled and the mic stops. For voice play only its highlight clears.
                    if (response.errorNumber != XmppControlResponse.XmppControlErrorNumber.XmppControlErrorNone) {
                        if (isTwoWay) {
                            setTwowayButtonHighlight(false);
                            setTotalOptionMenuEnable(true);
                            playMic(false);
                        } else {
                            setVoicePlayButtonHighlight(false);
                        }
                    }
                    // Success shows the two-way panel or the voice list. A timeout also sends mic
                    // events ON again before the toast.
                    switch (response.errorNumber) {
                        case XmppControlErrorNone: {
                            if (isTwoWay) {
                                showPopupTwoWay(true);
                            } else {
                                showVoicePopup(true);
                            }
                            break;
                        }
                        case XmppControlErrorResourceBusy:
                            ToastHelper.makeText(getApplicationContext(), getString(R.string.Not_Response_TwoWay), Toast.LENGTH_LONG);
                            ToastHelper.show();
                            break;
                        case XmppControlErrorPermissionDenied:
                            showChangePasswordDialog();
                            break;
                        case XmppControlErrorTimeout:
                            requestEventNotiOn(false, false);
                            ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG);
                            ToastHelper.show();
                            break;
                        default:
                            ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG);
                            ToastHelper.show();
                            break;
                    }
                    // The progress dialog closes on every answer.
                    closeProgressDialog();
                }
            });
        }
    }

    private void playMic(boolean on) {
        LogManager.onLogStop();
        try {
            if (on) {
                LogManager.onLogStop();
                sendVoice(on);
            } else {
                LogManager.onLogStop();
                sendVoice(on);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 진동주는 Method.
     */
    private void startVibrator() {
        // Vibrates for 1000 ms after a snapshot is saved.
        Vibrator vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(1000);
    }

    private void stopAudio() {
        // Focus is abandoned first, then the thread stops through its running flag.
        if (mAudioManager != null) {
            try {
                mAudioManager.abandonAudioFocus(afChangeListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (mAudioStreamThread != null) {
                mAudioStreamThread.muted = false;
                mAudioStreamThread.running = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Dropped in finally, so runAudioThread builds a new thread next time.
            mAudioStreamThread = null;
        }

        // Also ends two-way talk and releases the recorder.
        sendVoice(false);
    }

    private int getAudioRecordMinBufferSize() {
        // 8 kHz mono 16-bit PCM. The voice communication source above API 10, voice recognition
        // otherwise.
        int sampleRate = 8000;
        int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        int format = AudioFormat.ENCODING_PCM_16BIT;

        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, format);
        int source = MediaRecorder.AudioSource.VOICE_RECOGNITION;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            source = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        }
        // Creates mAudioRecord with the minimum buffer as a side effect and returns that size for
        // RecordPlayThread.
        mAudioRecord = new AudioRecord(source, sampleRate, channelConfig, format, minBufferSize);
        return minBufferSize;
    }

    private void doneMicTouch() {
        try {
            String rosterId = mJid;
            String deviceKey = mPrivateKey;

            // Only the first press after a release reaches the camera. A press while already held
            // only calls playMic again at the end.
            if (isMicTouchStatus) {
                isMicTouchStatus = false;

                // TURN sessions send audio over the session at once, with no camera request.
                if (isSupportTurn) {
                    playMic(true); 
                    return;
                }

                LogManager.onLogStart();
                showProgressDialog();
                
                // Others ask the camera to open an incoming stream. Audio starts at the end
                // without waiting for the answer, and an error undoes the panel.
                mXmppControlService.sendRequest(XmppControlService.buildCommand(XmppControlService.CommandKey.STREAM, XmppControlService.CommandValue.IN),
                        rosterId, deviceKey, new ResponseCallback() {
                            @Override
                            public void onResponse(XmppControlResponse response) {
                                XmppControlResponse.XmppControlErrorNumber errorNumber = response.errorNumber;
                                closeProgressDialog();
                                
                                switch (errorNumber) {
                                    case XmppControlErrorNone:
                                        // The session number from sno is stored for the release.
                                        mMicSessionNum = Integer.parseInt(response.params.getParam("sno"));
                                        
                                        break;
                                    case XmppControlErrorPermissionDenied:
                                        isMicResponseError = true ;
                                        
                                        showChangePasswordDialog();
                                        break;
                                        
                                    case XmppControlErrorResourceBusy:
                                        isMicResponseError = true ;
                                        
                                        showPopupTwoWay(false);
                                        setTwowayButtonHighlight(false);
                                        setTotalOptionMenuEnable(true);

                                        ToastHelper.makeText(getApplicationContext(), getString(R.string.Not_Response_TwoWay), Toast.LENGTH_SHORT);
                                        ToastHelper.show();
                                        break;
                                    // Other errors close the panel, send the mic event
                                    // notification request and re-enable the bar.
                                    default:
                                    	isMicResponseError = true ;
                                    	
                                        showPopupTwoWay(false);
                                        setTwowayButtonHighlight(false);
                                        requestEventNotiOn(false, false);
                                        setTotalOptionMenuEnable(true);

                                        ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG);
                                        ToastHelper.show();
                                        break;
                                }
                            }
                        });
            }

            playMic(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelMicTouch() {
        LogManager.onLogStop();
        
        try {
            // Only the first release after a press is handled. Each path stops the mic once
            // through playMic(false).
            if (!isMicTouchStatus) {
            	LogManager.onLogStop();
            	
            	isMicTouchStatus = true;

                // TURN sessions only stop sending audio.
                if (isSupportTurn) {
                    playMic(false);
                    return;
                }

                final String rosterId    = mJid;
                final String deviceKey   = mPrivateKey;

                // Without a session number, or after a failed open, the camera is not asked to
                // close anything.
                if (mMicSessionNum < 0) {
                    playMic(false);
                    return;
                }

                if (isMicResponseError){
                	isMicResponseError = false ;
                	
                	playMic(false);
                	return;
                }
                
                new StringBuilder("cancelMicTouch() sendMicEventMessage strm=off  , sno = ").append(mMicSessionNum);
                LogManager.onLogStop();
                showProgressDialog();
                // Asks the camera to close session mMicSessionNum. The mic stops below without
                // waiting for the answer.
                mXmppControlService.requestTwoWaySession(mMicSessionNum, false, rosterId, deviceKey, new ResponseCallback() {
                    @Override
                    public void onResponse(XmppControlResponse response) {
                        XmppControlResponse.XmppControlErrorNumber errorNumber = response.errorNumber;
                        closeProgressDialog();
                        
                        switch (errorNumber) {
                            case XmppControlErrorNone:
                            	
                            	new StringBuilder("Success -> strm off (session number : ").append(mMicSessionNum).append(")");
                            	LogManager.onLogStart();

                                break;
                            case XmppControlErrorPermissionDenied:
                                showChangePasswordDialog();
                                break;
                            // A busy camera closes the panel and re-enables the bar.
                            case XmppControlErrorResourceBusy:
                            	showPopupTwoWay(false);
                                setTwowayButtonHighlight(false);
                                setTotalOptionMenuEnable(true);

                                ToastHelper.makeText(getApplicationContext(), getString(R.string.Not_Response_TwoWay), Toast.LENGTH_SHORT);
                                ToastHelper.show();
                                break;
                            default:
                            	
                            	new StringBuilder("Fail -> strm off (session number : ").append(mMicSessionNum).append(")");
                            	LogManager.onLogStart();

                                break;
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        playMic(false);
    }

    private boolean isShowingTwoWayPopup() {
        if (mTwoWayLayout != null && mTwoWayLayout.getVisibility() == View.VISIBLE) {
            return true;
        }

        return false;
    }

    private void showPopupTwoWay(boolean isShow) {
        if (mTwoWayLayout != null) {
            mTwoWayLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    private void onReceivedRECInfomation() {
        try {
        	
        	// Reads the two blocks stored by the record and storage listeners. Both must have
        	// arrived before this runs.
        	FlagBlock mFlagBlock = mDataManager.flagBlock;
            NameRecord mNameRecord = mDataManager.nameRecord;
            
            boolean isRewriteCyclic = mFlagBlock.isVibrate(); // 덮어쓰기 on/off
            
            int totalMemory = mNameRecord.readInt(NameRecord.slot10);
            
            
            int freeMemory = mNameRecord.readInt(NameRecord.slot14);
            
            
            "sd card totalMemory ==> ".concat(String.valueOf(totalMemory));
            LogManager.onLogStart();
            "sd card freeMemory ==> ".concat(String.valueOf(freeMemory));
            LogManager.onLogStart();
            "sd card canOverwrite ==> ".concat(String.valueOf(isRewriteCyclic));
            LogManager.onLogStart();
            new StringBuilder("sd card status ==> ").append(mNameRecord.readInt(NameRecord.slot18));
            LogManager.onLogStart();
            
            // Strict comparison. Total 1000 and free 150 gives 100 < 150, which is enough. Free
            // 100 is not.
            boolean isSdcardMemoryEnough = (totalMemory / 10 < freeMemory);
            
            
            String modelName = mRosterManager.getModelName(mJid);
            SHCConstant.EnumCameraModel cameraModel = CameraUtils.findCameraModel(modelName);
            
            new StringBuilder("onReceivedRECInfomation() rosterInfo.getModelName() = ").append(modelName).append(", mJid = ").append(mJid);
            LogManager.onLogStart();
            
            // The three models listed check SD status first. Status 1 with no size asks for a
            // card. Any status other than 11 or 13 shows an SD error and stops.
            switch (cameraModel) {
                case MODEL_SNH_E6411BN:
                case MODEL_SNH_E6440BN:
                case MODEL_SNH_C6440BN:
                    int sdcardStatus = mNameRecord.readInt(NameRecord.slot18);
                    if (sdcardStatus == 1 && totalMemory <= 0) {
                    	stopTimeOut();
                    	
                        showDefaultDialog(getString(R.string.Record_insert_sdcard), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}
                        });
                        return;
                    }
                    else if (sdcardStatus != 11 && sdcardStatus != 13 ){
                    	stopTimeOut();
                    	
                    	ToastHelper.makeText(this, getResources().getText(R.string.sd_card_error_in_live), Toast.LENGTH_SHORT);
                        ToastHelper.show();
                    	
                    	return;
                    }
                    
                    break;
                default:
                    break;
            }

            // Then: no size asks for a card. Enough free space starts recording. Otherwise
            // recording starts only with cyclic overwrite on, after the Record_delete_from_first
            // toast.
            if (totalMemory <= 0) {
            	stopTimeOut();
            	
                showDefaultDialog(getString(R.string.Record_insert_sdcard), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
                });
            }
            else if (isSdcardMemoryEnough) {
            	stopTimeOut(false);

                requestRecordOnOff(true, true);
            }
            else {
                if (isRewriteCyclic) {
                	stopTimeOut(false);
                    ToastHelper.makeText(this, getResources().getText(R.string.Record_delete_from_first), Toast.LENGTH_SHORT);
                    ToastHelper.show();

                    requestRecordOnOff(true, true);
                }
                else {
                	stopTimeOut();
                	ToastHelper.makeText(this, getResources().getText(R.string.Record_cannot_record), Toast.LENGTH_SHORT);
                    ToastHelper.show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	// In finally, so the bar is re-enabled on every path, including exceptions.
        	setTotalOptionMenuEnable(true);
        }
    }

    private void requestRecordOnOff(boolean onOff, boolean progressDialog) {
        "requestRecordOnOff() onOff = ".concat(String.valueOf(onOff));
        LogManager.onLogStart();
        
        if (onOff) {
            requestRecordOn(progressDialog);
        } else {
            requestRecordOff();
        }
    }

    private void requestCloudOnOff(boolean onOff, boolean progressDialog) {
        "requestCloudOnOff() onOff = ".concat(String.valueOf(onOff));
        // Sends the same record requests as requestRecordOnOff.
        LogManager.onLogStart();
        
        if (onOff) {
            requestRecordOn(progressDialog);
        } else {
            requestRecordOff();
        }
    }

    private void requestRecordOn(boolean progressDialog) {
        // Used for the first start and, with no dialog, for the 15 s repeats from
        // ManualRecordThread.
        if (progressDialog) {
            showProgressDialog();
        }

        mXmppControlService.startManualRecording(mJid, mPrivateKey, new ResponseCallback() {
            @Override
            public void onResponse(XmppControlResponse response) {
                XmppControlResponse.XmppControlErrorNumber errorNumber = response.errorNumber;
                
                // With no live thread this answer is a first start. With a live thread it answers
                // a repeat.
                if (mManualRecordThread == null || !mManualRecordThread.isAlive()) {
                    switch (errorNumber) {
                        case XmppControlErrorCancel:
                            break;
                        case XmppControlErrorNone:
                        	// The thread must exist before setRecordNumber, which stores the
                        	// number on it.
                        	startManualRecordThread();
                        	
                            setRecordNumber(response.params.getParam(XmppControlService.ParameterKey.MANUAL_RECORDING_RECORD_NUMBER.mParameterKey));
                            
                            // After 2 s: the dialog closes, the SD toast shows and the icon is
                            // selected.
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
										Thread.sleep(RECORD_XMPP_CALLBACK_DISSMISS_DIALOG_DELAY_TIME);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
                                    
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											closeProgressDialog();
											
											ToastHelper.makeText(getApplicationContext(), getString(R.string.LIVE_SAVE_ON_SD_CARD), Toast.LENGTH_LONG);
	                                        ToastHelper.show();
	                                        
	                                        if (mBottomMenuMap != null) {
	                                            ImageView view = mBottomMenuMap.get(BottomOptionMenuEnum.RECORD);
	                                            if (view != null) {
	                                                view.setSelected(true);
	                                            }
	                                        }
										}
									});
                                    
                                }
                            }.start();
                            
                            // Tells the thread an answer came, so the next repeat may go in 15 s.
                            setResultRecordCallBack(true);
                            
                            break;
                        case XmppControlErrorPermissionDenied:
                            showChangePasswordDialog();
                            break;
                        case XmppControlErrorResourceBusy:
                            ToastHelper.makeText(MediaLive.this, getResources().getText(R.string.rec_sdcard_saving_event), Toast.LENGTH_SHORT);
                            ToastHelper.show();
                            break;
                        default:
                            ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_SHORT);
                            ToastHelper.show();
                            break;
                    }
                } else {
                    
                    switch (errorNumber) {
                        case XmppControlErrorNone:
                            setResultRecordCallBack(true);
                            break;
                        // A permission error on a repeat stops the thread. Other errors end
                        // recording and tell the user.
                        case XmppControlErrorPermissionDenied:
                            stopManualRecordThread();
                            showChangePasswordDialog();
                            break;
                        default:
                            ToastHelper.makeText(getApplicationContext(), getString(R.string.finish_record), Toast.LENGTH_LONG);
                            ToastHelper.show();
                            clearManualRecordButton();
                            stopManualRecordThread();
                            break;
                    }
                }

                // Error answers close the dialog at once. On success the delayed thread closes it.
                if (errorNumber != XmppControlResponse.XmppControlErrorNumber.XmppControlErrorNone) {
                    closeProgressDialog();
                }
            }
        });
    }

    private void requestRecordOff() {
        // The number comes from the thread. It is "" if the thread never got one, and the stop is
        // skipped. With no thread it is "100".
        String number = getRecordNumber();
        
        if (CameraUtils.isBlank(number)) 
        {
        	LogManager.flushLog();
        	return ;
        }
        
        int recordNumber = Integer.valueOf(number);

        // Stops the repeat thread first, so no record-on request follows the off.
        stopManualRecordThread();
        showProgressDialog();

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(XmppControlResponse response) {
                XmppControlResponse.XmppControlErrorNumber errorNumber = response.errorNumber;
                
                switch (errorNumber) {
                    // Success and other errors both show finish_record after 2 s and deselect the
                    // icon. Only a permission error differs.
                    case XmppControlErrorNone:
                        setResultRecordCallBack(true);
                        
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                            	
                            	try {
                            		Thread.sleep(RECORD_XMPP_CALLBACK_DISSMISS_DIALOG_DELAY_TIME);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
                            	
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeProgressDialog();
                                        ToastHelper.makeText(getApplicationContext(), getString(R.string.finish_record), Toast.LENGTH_LONG);
                                        ToastHelper.show();
                                        clearManualRecordButton();
                                    }
                                });
                            }
                        }).start();
                        
                        break;
                        
                    case XmppControlErrorPermissionDenied:
                        closeProgressDialog();
                        showChangePasswordDialog();
                        break;
                        
                    default:
                        setResultRecordCallBack(true);
                        
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                            	
                            	try {
                            		Thread.sleep(RECORD_XMPP_CALLBACK_DISSMISS_DIALOG_DELAY_TIME);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
                                
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeProgressDialog();
                                        ToastHelper.makeText(getApplicationContext(), getString(R.string.finish_record), Toast.LENGTH_LONG);
                                        ToastHelper.show();
                                        clearManualRecordButton();
                                    }
                                });
                            }
                        }).start();
                        
                        break;
                }
            }
        };

        ControlRequest controlRequest = XmppControlService.buildCommand(XmppControlService.CommandKey.MANUAL_RECORDING, XmppControlService.CommandValue.OFF);
        controlRequest.addParam(XmppControlService.ParameterKey.MANUAL_RECORDING_RECORD_NUMBER.mParameterKey, String.valueOf(recordNumber));
        
        mXmppControlService.sendRequest(controlRequest, mJid, mPrivateKey, callback);
    }

    /**
	 * finish, ctrl, strm, ipc
	 */
    @Override
    public void requestXmppMessage(String sTitle, String sMsg) {
    	
    	// Sends a message to the camera over chat when logged in. finish is sent as is. strm and
    	// ctrl get CameraUtils.withSchemeSuffix of their title in front.
    	LogManager.onLogStop();
    	
        try {
            if (!mLoginManager.isLoggedIn()) {
                return;
            }
            
            String sJID = mJid;
            
            "requestXmppMessage sTitle = ".concat(String.valueOf(sTitle));
            LogManager.onLogStop();
            "requestXmppMessage sJID = ".concat(String.valueOf(sJID));
            LogManager.onLogStop();
            "requestXmppMessage sMsg = ".concat(String.valueOf(sMsg));
            LogManager.onLogStop();
            
            // A null JID sends nothing.
            if (sJID == null)
            {
                return;
            }

            if ("finish".equals(sTitle)) {
                if (mLoginManager.isLoggedIn()) {
                    mLoginManager.sendChat(sJID, sMsg);
                }
            } else if ("strm".equals(sTitle)) {
                if (mLoginManager.isLoggedIn()) {
                    
                    sMsg = CameraUtils.withSchemeSuffix("strm") + sMsg;
                    mLoginManager.sendChat(sJID, sMsg);
                    LogManager.onLogStop();
                }
                else
                {
                	LogManager.onLogStop();
                }
            } else if ("ctrl".equals(sTitle)) 
            {

                    new StringBuilder().append(CameraUtils.withSchemeSuffix("ctrl")).append(sMsg);
                    LogManager.onLogStop();
                    
                if (mLoginManager.isLoggedIn()) 
                {
                	LogManager.onLogStop();
                	sMsg = CameraUtils.withSchemeSuffix("ctrl") + sMsg;
                    mLoginManager.sendChat(sJID, sMsg);
                }
                else
                {
                	LogManager.onLogStop();
                }
            } else if (CameraUtils.withSchemeSuffix("ipc").equals(sTitle)) {
                if (mLoginManager.isLoggedIn()) {
                    
                    sMsg = CameraUtils.withSchemeSuffix("ipc") + sMsg;
                    mLoginManager.sendChat(sJID, sMsg);
                }
            } else {
            	LogManager.flushLog();
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void showPopupMusic()
    {
        // Shown 55 dp above the bottom. The MUSIC icon stays selected until dismiss.
        try {
            if (mPopupMusic != null) {
                mPopupMusic.showAtLocation(mOptionLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) CameraUtils.dpToPxFromActivity(55f, this));
                if (mBottomMenuMap != null) {
                    ImageView view = mBottomMenuMap.get(BottomOptionMenuEnum.MUSIC);
                    if (view != null) {
                        view.setSelected(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRelayUI(int relayCounter) {
        setRelayUI(relayCounter, false);
    }

    private void setRelayUI(int relayCounter, boolean isNeedColorCheck) {

        "setRelayUI expireTime = ".concat(String.valueOf(relayCounter));
        LogManager.onLogStart();
        
        try {
            // Marks relay mode so setRelayModeIcon shows the badge.
            isRelayMode = true;

            // For playback the counter runs paused, with no visible countdown and no extension
            // dialog.
            boolean isHQForVideoOnDemand = mProfileInfo.isPlayback;
            

            if (mTimerCounter != null) {
                mTimerCounter.setVisibility(View.GONE);
            }

            // Xmpp counter Ready on current Relay Status
            if (mXmppCounterThread == null) {
                mXmppCounterThread = new XmppCounterThread();
            } else if (mXmppCounterThread != null && !mXmppCounterThread.isAlive()) {
                mXmppCounterThread.stopCounter();
                mXmppCounterThread = new XmppCounterThread();
            }

            mXmppCounterThread.isPaused = isHQForVideoOnDemand;
            mXmppCounterThread.xmppCount = relayCounter;
            mXmppCounterThread.streamDuration = relayCounter;
            mXmppCounterThread.start();
            
            new StringBuilder("setRelayUI mRegionOfInterest.isEnable() = ").append(mRegionOfInterest != null && mRegionOfInterest.enabled);
            LogManager.onLogStart();
            // The relay UI shows only outside playback and ROI. isNeedColorCheck, from the ICE
            // path, only recolours the info text. Otherwise the badge and a relay toast appear.
            if (!isHQForVideoOnDemand && (mRegionOfInterest == null || !mRegionOfInterest.enabled)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isNeedColorCheck) {
                            updateInfoPopupTextColor(true);
                        } else {
                            setRelayModeIcon();
                            ToastHelper.makeText(getApplicationContext(), R.string.Relay_Mode, Toast.LENGTH_LONG);
                            ToastHelper.show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearRelayMode() {
        // Clears the flag and stops the counter. The badge is hidden on the UI thread.
        isRelayMode = false;
        
        clearXmppCounterThread();
        
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mRelayTextView != null) {
                        mRelayTextView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    private void setRelayModeIcon()
    {
    	new StringBuilder("setRelayModeIcon isRelayMode = ").append(isRelayMode).append(", mRelayTextView = ").append(mRelayTextView);
    	LogManager.onLogStart();
    	// The badge only shows while in relay mode.
    	if (isRelayMode && mRelayTextView != null) 
        {
            mRelayTextView.setVisibility(View.VISIBLE);
        }
    }

	private void registerChangeLocale() {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_LOCALE_CHANGED);
			registerReceiver(changeLocaleDetector, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unregisterChangeLocale() {
		try {
			unregisterReceiver(changeLocaleDetector);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showDisconnectDialog(final int messageId) {
		new StringBuilder("showDisconnectDialog   isAlreadyShowPopup = ").append(this.isAlreadyShowPopup).append("  ,isBackPressed = ").append(this.isBackPressed).toString();
		LogManager.onLogStart();

		// Only one dialog at a time, and none after back.
		if (this.isAlreadyShowPopup || this.isBackPressed) {
			return;
		}
		// Relay mode ends and popups are dropped before the dialog.
		this.isRelayMode = false;
		this.isAlreadyShowPopup = true;
		try {
			this.clearAllPopupWindow();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Closing the dialog finishes the activity. Starting it clears the guard.
					showDefaultDialog(getString(messageId), new LifecycleListener() {
						@Override
						public void onStop() {
							MediaLive.this.finish();
							MediaLive.this.isAlreadyShowPopup = false;
						}

						@Override
						public void onStart() {
							MediaLive.this.isAlreadyShowPopup = false;
						}

						@Override
						public void onReset() {

						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both steps go through runOnUiThread, so the dialog shows before clear runs from either
		// the UI thread or the counter thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MediaLive.this.clear();
			}
		});
	}

	private void runAudioThread() {
		// After back, audio is cleared instead of started.
		if (this.isBackPressed) {
			this.clearAudio();
			return;
		}
		try {
			// A thread that is alive is left running.
			if (this.mAudioStreamThread != null) {
				if (!this.mAudioStreamThread.isAlive())
					this.mAudioStreamThread.start();
			} else {
				this.mAudioStreamThread = new AudioStreamThread();
				this.mAudioStreamThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearAudio() {
		// Marks audio not ready before the thread stops.
		if (this.mStreamBufferItem != null)
			this.mStreamBufferItem.audioReady = false;
		stopAudio();
	}

	public void clear() {
		clear(true);
	}

	private void clear(boolean stopRendering) {
		new StringBuilder("clear isSupportTurn  : ").append(this.isSupportTurn).append(", mMediaPlayer : ").append(this.mMediaPlayer).toString();
		LogManager.onLogStart();

		// Teardown order: audio, relay, manual recording, locks, loading thread, counter, phone
		// recording, IR timer, then all control connections.
		clearAudio();
		clearRelayMode();
		// Sends record off if the record thread is alive, and deselects the record icon.
		clearManualRecord();

		clearAllOptionMenuKeepEnable();
		clearCheckLoadingThread();

		clearXmppCounterThread();
		clearPhoneRecording();

		clearIrLedThread();

		// Cancels all control connections, so pending answers do not reach torn-down views.
		mXmppControlService.cancelAllConnections();

		// true pauses drawing, and false keeps the renderer drawing.
		if (this.mRendererView != null) {
			if (stopRendering)
				this.mRendererView.pauseDraw();
			else
				this.mRendererView.resumeDraw();
		}

		if (this.mMediaPlayer != null) {
			this.mMediaPlayer.hangUp();
		}

		// The relay manager is shut down and dropped, so startXmppRelay builds a new one.
		if (this.mXmppRelayPlayer != null) {
			this.mXmppRelayPlayer.shutdown();
			this.mXmppRelayPlayer = null;
		}
	}

	/**
	 * Each bottom menu is the option bar's child at its BottomOptionMenuEnum position (0 to 14);
	 * positions the bar does not hold stay out of the map. The enable map starts empty: it only
	 * holds the locks that setOptionMenuKeepEnable records.
	 */
	private void initUIOption() {
		mBottomMenuMap = new HashMap<BottomOptionMenuEnum, ImageView>();
		mBottomMenuEnableMap = new HashMap<BottomOptionMenuEnum, Boolean>();
		for (BottomOptionMenuEnum menu : BottomOptionMenuEnum.values()) {
			// A child at the enum's index that is not an ImageView stays out of the map.
			View child = mOptionLayout.getChildAt(menu.resource);
			if (child instanceof ImageView) {
				child.setTag(menu);
				child.setOnClickListener(this);
				mBottomMenuMap.put(menu, (ImageView) child);
			}
		}
	}

	private void showBottomLayoutFirst(boolean state) {

	}

	/**
	 * Bottom menu taps, told apart by the BottomOptionMenuEnum tag initUIOption set. ROI asks the
	 * camera for the flip state in GET mode; its answer restarts the profile, after which
	 * loadingCompleteCallback enters ROI mode.
	 */
	@Override
	public void onClick(View view) {
		// Taps without the menu tag are ignored.
		if (isNotWorkClickEvent() || !(view.getTag() instanceof BottomOptionMenuEnum)) {
			return;
		}
		switch ((BottomOptionMenuEnum) view.getTag()) {
		case PHONE_RECORD: clickPhoneRecord(); break;
		case RECORD: clickRecord(); break;
		case CLOUD: clickCloud(); break;
		case CAPTURE: setCapture(); break;
		case IR_LED: setIrLed(); break;
		case TWO_WAY: clickTwoWay(); break;
		case HQ: changeProfile(!mProfileInfo.isLive); break;
		case MUSIC: clickMusic(); break;
		case BRIGHTNESS: clickBrightness(); break;
		case FLIP: clickFlip(); break;
		case ROI:
			view.setSelected(true);
			// Enabling before the reply makes loadingCompleteCallback enter ROI mode. GET makes
			// the flip reply restart the profile.
			mRegionOfInterest.enabled = true;
			mROIRequestStatusEnum = AccessMode.GET;
			// The camera's areas are read first; loadingCompleteCallback shows them.
			mRegionOfInterest.getDataRequestSdk(mJid, new RegionOfInterest.Callback() {
				@Override
				public void onResult(IpcConfigRecord channel, int result) {
					stopTimeOut();
					mROIData = channel;
					getRequestFlip();
				}
			});
			break;
		case VOICE_PLAY: showPopupVoicePlay(); break;
		case INFO: updateInfo(); break;
		case NEXT: showBottomLayoutFirst(false); break;
		case PREV: showBottomLayoutFirst(true); break;
		}
	}

	@Override
	public void receiveIceRelayPacket() {
		try {
			// The first ICE relay packet stops the startTurnRelay timeout and starts a 420 s
			// countdown that only recolours the info text.
			if (this.mXmppCounterThread == null) {
				stopTimeOut();
				setRelayUI(420, true);
			}
			// Each packet resets the missed count, so XmppCounterThread does not disconnect.
			if (this.mXmppCounterThread != null)
				this.mXmppCounterThread.disconnectCount = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void receiveXmppRelayPacket() {
		try {
			// XMPP relay packets only reset the missed count.
			if (this.mXmppCounterThread != null)
				this.mXmppCounterThread.disconnectCount = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stopTurnRelay() {
		// The TURN relay ending stops the relay state and the counter.
		clearRelayMode();
	}

	@Override
	public void onSessionDeinit() {
		showDisconnectDialog();
	}

	@Override
	public void sendCmdUser() {
		// 15 s for the key check. It ends with a not-connected disconnect dialog.
		startTimeOutCheck(new TimeoutListener() {
			@Override
			public void onTimeOut() {
				showDisconnectDialog(R.string.Camera_Not_Connected);
			}
		}, false);

		// mIpcUserListener handles the answer and detaches itself.
		this.mReceiveChatManager.pushCallback.deviceNameListener = this.mIpcUserListener;

		String packet = this.mXmppIPC.requestGetPacket(25, 1, this.mJid);
		try {
			this.mLoginManager.sendChat(this.mJid, "ipc://" + packet);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showPrivacyAlertDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MediaLive.this);
				builder.setIcon(R.drawable.icon_alarm_48);
				builder.setTitle(MediaLive.this.getResources().getString(R.string.Privacy_Mode_Title));
				builder.setMessage(MediaLive.this.getResources().getString(R.string.Privacy_Mode));
				// The dialog cannot be cancelled, and OK finishes the activity.
				builder.setCancelable(false);
				builder.setPositiveButton(MediaLive.this.getResources().getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								try {
									MediaLive.this.finish();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).create();
				builder.show();
			}
		});
	}


	private void showXmppCounter(int timerCount) {
		if (this.mTimerCounter != null) {
			this.mTimerCounter.setVisibility(View.VISIBLE);
			// A negative count keeps the text shown before.
			if (timerCount >= 0)
				this.mTimerCounter.setText(String.valueOf(timerCount));
		}
	}



	private void XmppStreamExtensionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MediaLive.this);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});

		// The negative button, labelled OK, raises extensionCount, resets the missed count and
		// asks for more time. The positive button, labelled Cancel, does nothing.
		builder.setMessage(getResources().getString(R.string.Xmpp_Stream_Extension_Monitoring)).setNegativeButton(
				R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						try {
							if (mXmppCounterThread != null) {
								mXmppCounterThread.extensionCount++;
								mXmppCounterThread.disconnectCount = 0;
							}
							if (mXmppRelayPlayer != null) {
								XmppRelayManager relayManager = mXmppRelayPlayer;
								// Ask the camera to extend the running relay stream
								try {
									// Sent only with a session number and a live connection.
									if (relayManager.sequenceNo != -1 && relayManager.connected) {
										new StringBuilder("extensionXmppStream() sendMicEventMessage strm=off , sno = ").append(relayManager.sequenceNo);
										LogManager.onLogStop();
										relayManager.xmppService.requestTwoWaySession(relayManager.sequenceNo, true,
												relayManager.serverAddress, relayManager.sessionKey,
												new XmppRelayStateCallback(relayManager));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		builder.setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
					}
				}
		);

		AlertDialog dialog = builder.create();
		dialog.show();

		// The message view exists only after show, so it is centred then.
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		textView.setGravity(Gravity.CENTER);
	}

	private void startManualRecordThread() {
		try {
			// No-op if a thread exists.
			if (mManualRecordThread != null)
				return;
			mManualRecordThread = new ManualRecordThread(new RecordTimerCallback() {
				@Override
				public void onStop() {
					LogManager.onLogStart();

					// When the thread stops, record state is cleared.
					MediaLive.this.clearManualRecord();
				}

				@Override
				public void onTimerCallback() {
					LogManager.onLogStart();

					// A repeat restarts the worker's timer with RECORD_TIME_OUT, then sends
					// record-on without a dialog.
					setResetRecordTimeOut();
					requestRecordOnOff(true, false);
				}
			});
			mManualRecordThread.setTimeout(RECORD_TIME_OUT);
			mManualRecordThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void clearManualRecord() {
		clearManualRecordButton();
		// The number is read before stopManualRecordThread drops the thread. Otherwise
		// getRecordNumber would return "100".
		if (mManualRecordThread != null && mManualRecordThread.isAlive()) {
			ControlRequest request = XmppControlService.buildCommand(XmppControlService.CommandKey.MANUAL_RECORDING, XmppControlService.CommandValue.OFF);
			request.addParam(XmppControlService.ParameterKey.MANUAL_RECORDING_RECORD_NUMBER.mParameterKey, getRecordNumber());
			mXmppControlService.sendRequest(request, mJid, mPrivateKey, null);
		}
		stopManualRecordThread();
	}

	private void clearManualRecordButton() {
		if (this.mBottomMenuMap != null) {
			ImageView mImageView = this.mBottomMenuMap.get(BottomOptionMenuEnum.RECORD);
			if (mImageView != null) {
				mImageView.setSelected(false);
				// Removes RECORD's lock as well as deselecting it.
				clearOptionMenuKeepEnable(BottomOptionMenuEnum.RECORD);
			}
		}
	}

	private void clearAllOptionMenuKeepEnable() {
		BottomOptionMenuEnum[] menuEnums = BottomOptionMenuEnum.values();
		for (BottomOptionMenuEnum menuEnum : menuEnums) {
			clearOptionMenuKeepEnable(menuEnum);
		}
	}

	private void stopManualRecordThread() {
		try {
			if (mManualRecordThread != null) {
				mManualRecordThread.cancel();
				mManualRecordThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setResultRecordCallBack(boolean result) {
		try {
			// Tells ManualRecordThread the last request was answered. The next repeat waits for
			// this.
			if (mManualRecordThread != null)
				mManualRecordThread.callbackSucceeded = result;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setResetRecordTimeOut() {
		try {
			// Restarts the worker's timer with RECORD_TIME_OUT, 16 000 ms.
			if (mManualRecordThread != null)
				mManualRecordThread.startTimer(RECORD_TIME_OUT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setRecordNumber(String number) {
		try {
			// A blank number keeps the one stored before.
			if (mManualRecordThread != null && !CameraUtils.isBlank(number))
				mManualRecordThread.recordNumber = number;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getRecordNumber() {
		if (mManualRecordThread != null)
			return mManualRecordThread.recordNumber;
		return "100";
	}


	// Fires the timer callback every 15 seconds once the previous record request has been answered
	class ManualRecordThread extends TimedWorker {
		private RecordTimerCallback timerCallback = null;
		String recordNumber = "";
		/**
		 * Set when the camera answers. The worker clears it before each repeat, so at most one
		 * request is outstanding.
		 */
		boolean callbackSucceeded = false;
		private long intervalStartTime = 0;

		public ManualRecordThread(RecordTimerCallback callback) {
			super(null);
			this.timerCallback = callback;
			callbackSucceeded = false;
			intervalStartTime = System.currentTimeMillis();
		}

		@Override
		public int doWork() {
			int result = 0;

			try {
				while (true) {
					new StringBuilder("ManualRecordThread run = ").append(callbackSucceeded).toString();
					LogManager.onLogStart();

					// Polls every 1.5 s. The callback fires at the first poll at least 15 s
					// after the start or the previous callback.
					Thread.sleep(1500L);
					if (cancelled) {
						result = 202;
						break;
					}
					if (isTimedOut()) {
						result = 203;
						break;
					}

					new StringBuilder("isCallBackSuccess = ").append(callbackSucceeded).append("  mIManualRecordTimerCallback = ").append(timerCallback).toString();
					LogManager.onLogStart();

					if (callbackSucceeded && timerCallback != null) {
						// Whole seconds since the last repeat. 14.9 s gives 14, no repeat. The
						// next 1.5 s poll reaches 15 and fires.
						int callbackTime = (int) ((System.currentTimeMillis() - intervalStartTime) / 1000L);
						if (callbackTime >= MANUAL_RECORD_REQUEST_CONTROL_ROOP_TIME) {
							intervalStartTime = System.currentTimeMillis();
							callbackSucceeded = false;
							timerCallback.onTimerCallback();
						}
					}
				}

			} catch (InterruptedException e) {
				result = 202;
			} catch (Exception e) {
				result = 202;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onTimedOut() {
		}

		@Override
		public void onStopped() {
			// Calls onStop on the callback, which clears record state.
			if (this.timerCallback != null)
				this.timerCallback.onStop();
		}

		@Override
		public void onBegin() {
		}

		@Override
		public Object onComplete(int aResult) {
			return null;
		}
	}



	private void getRequestCmos() {
		// 15 s for the arming block to arrive. Otherwise a not-connected toast shows.
		MediaLive.this.startTimeOutCheck(new TimeoutListener() {
			@Override
			public void onTimeOut() {
				ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG);
				ToastHelper.show();
			}
		}, false);

		this.mXmppIPC.requestGetPacket(154, 0, this.mJid);
	}

	// Counts the remaining stream time down and closes the live view when relay packets stop arriving
	final class XmppCounterThread extends Thread {
		/**
		 * xmppCount: remaining seconds. disconnectCount: seconds since the last relay packet.
		 * extensionCount: extensions granted. streamDuration: starting length, and 180 allows the
		 * extension dialog.
		 */
		int xmppCount = 0;
		int disconnectCount = 0;
		int extensionCount = 0;
		private int streamDuration = 0;
		boolean isPaused = false;
		private boolean isStopped = false;

		private XmppCounterThread() {
		}

		@Override
		public final void run() {
			// One pass per second: count a missed second, count down, show the countdown at 60 or
			// less, and at 15 left offer an extension or warn.
			while (!isStopped) {
				try {
					disconnectCount++;
					xmppCount--;
					new StringBuilder("TrXSCounterThread  mDisConnCount = ").append(disconnectCount).append(" ,mXmppCount = ").append(xmppCount);
					LogManager.onLogStart();

					if (!isPaused && (MediaLive.this.mRegionOfInterest == null || !MediaLive.this.mRegionOfInterest.enabled)) {
						if (xmppCount <= 60) {
							MediaLive.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MediaLive.this.showXmppCounter(XmppCounterThread.this.xmppCount);
								}
							});
						}
						// A 180 s stream offers the extension up to three times. After three, or
						// for other lengths, only a closing toast shows.
						if (xmppCount == 15 && extensionCount < 3 && streamDuration == 180) {
							MediaLive.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MediaLive.this.XmppStreamExtensionDialog();
								}
							});
						} else if (xmppCount == 15 && extensionCount == 3 && streamDuration == 180) {
							MediaLive.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastHelper.makeText(MediaLive.this, MediaLive.this.getResources().getText(R.string.Close_15_second), Toast.LENGTH_LONG);
									ToastHelper.show();
								}
							});
						} else if (xmppCount == 15) {
							MediaLive.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastHelper.makeText(MediaLive.this, MediaLive.this.getResources().getText(R.string.Close_15_second), Toast.LENGTH_LONG);
									ToastHelper.show();
								}
							});
						}
					}
					// 20 missed seconds with more than 20 left: ROI hangs up, otherwise the
					// disconnect dialog shows. The test is == 20, so it fires once unless the
					// count is reset.
					if (xmppCount > 20 && disconnectCount == 20) {
						if (MediaLive.this.mRegionOfInterest != null && MediaLive.this.mRegionOfInterest.enabled) {
							MediaLive.this.mMediaPlayer.hangUp();
						} else {
							MediaLive.this.showDisconnectDialog();
						}
					}
					// Logged out: disconnect every second. isAlreadyShowPopup stops repeats.
					if (MediaLive.this.mLoginManager != null && !MediaLive.this.mLoginManager.isLoggedIn()) {
						MediaLive.this.showDisconnectDialog();
					}
					Thread.sleep(1000L);
					// At zero, after the sleep, the view ends with Xmpp_Stream_Err_400, or hangs
					// up in ROI, and the thread exits.
					if (xmppCount == 0) {
						MediaLive.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								XmppCounterThread.this.disconnectCount = 0;
								if (MediaLive.this.mRegionOfInterest != null && MediaLive.this.mRegionOfInterest.enabled) {
									MediaLive.this.mMediaPlayer.hangUp();
									return;
								}
								MediaLive.this.showDisconnectDialog(R.string.Xmpp_Stream_Err_400);
							}
						});
						return;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt ends the loop.
					break;
				}
			}
		}

		public final void stopCounter() {
			try {
				isStopped = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	final class VoiceListAdapter extends ArrayAdapter<ToggledText> {
		private final int selectedColor;
		private final int normalColor;
		private final int disabledColor;
		private final LayoutInflater inflater;
		private final int resource;
		private ArrayList<ToggledText> items;

		public VoiceListAdapter(Context context, int resource, ArrayList<ToggledText> items) {
			super(context, resource, items);
			// Colours for the selected row, normal rows and empty slots.
			selectedColor = -16736513;
			normalColor = -1;
			disabledColor = -6710887;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.resource = resource;
			this.items = items;
		}

		@Override
		public final int getCount() {
			if (items == null) {
				return 0;
			}
			return items.size();
		}

		@Override
		public final View getView(int position, View view, ViewGroup group) {
			if (view == null) {
				view = inflater.inflate(resource, group, false);
			}
			ToggledText item = items.get(position);
			TextView indexView = (TextView) view.findViewById(R.id.indexTextView);
			TextView contentView = (TextView) view.findViewById(R.id.contentTextView);
			int color;
			// enabled means empty here, so it gets disabledColor. The playing row gets
			// selectedColor.
			if (item.enabled) {
				color = disabledColor;
			} else {
				color = normalColor;
			}
			if (MediaLive.this.mSelectedVoiceIndex == position) {
				color = selectedColor;
			}
			String index = String.valueOf(position + 1);
			if (!CameraUtils.isBlank(index)) {
				// Position 0 gives "01.", position 9 gives "10.".
				indexView.setText((index.length() == 1 ? new StringBuilder("0") : new StringBuilder()).append(index).append(".").toString());
				indexView.setTextColor(color);
			}
			String text = item.text;
			if (!CameraUtils.isBlank(text)) {
				contentView.setText(text);
				contentView.setTextColor(color);
			}
			return view;
		}
	}

	final class PhoneCallStateListener extends PhoneStateListener {
		private PhoneCallStateListener() {
		}

		@Override
		public final void onCallStateChanged(int state, String incomingNumber) {
			// Idle only logs.
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				"PhoneState STATE_IDLE : Incoming number ".concat(String.valueOf(incomingNumber));
				LogManager.onLogStop();
				return;
			}
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				"PhoneState STATE_RINGING : Incoming number ".concat(String.valueOf(incomingNumber));
				LogManager.onLogStop();
				// Ringing mutes music, marks force stop and ends the view with the disconnect
				// dialog.
				MediaLive.this.isForceStop = true;
				try {
					if (MediaLive.this.mAudioManager != null) {
						MediaLive.this.mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
					}
					MediaLive.this.showDisconnectDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			// Off-hook unmutes music.
			if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				"PhoneState STATE_OFFHOOK : Incoming number ".concat(String.valueOf(incomingNumber));
				LogManager.onLogStop();
				try {
					if (MediaLive.this.mAudioManager != null) {
						MediaLive.this.mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
