/*
 * Plays back one recorded clip, picked by a numeric id from the launching intent, on a
 * RendererView through the shared MediaStreamController, with a seek bar, a pause/play check box
 * and a finish or disconnect dialog. onCreate reads the clip's duration, starts the draw thread
 * and audio focus, starts a thread that waits for the renderer to be ready, and asks the
 * controller to play from zero. Once the renderer is ready, loadingCompleteCallback starts a
 * TimerThread whose half-second ticks turn the renderer's play time plus mSaveTime into a 0–100
 * seek position. Seeking and resuming both go through restart, which tears playback down with
 * clear and starts again at mSaveTime, either at once or from onPlaybackFinished. Screen off, a
 * ringing call, onStop and the end of the clip all lead to showDisconnectDialog, whose dialog
 * finishes the activity.
 */
package com.priveria.shc.main.playback;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.main.live.RendererView;
import com.jallatec.smartcam.R;

import unnamed.TimedWorker;
import unnamed.LifecycleListener;
import unnamed.TimeoutListener;
import unnamed.UserPrefs;
import unnamed.DeviceInfoRecord;
import unnamed.MediaStreamController;
import unnamed.StreamConfig;
import unnamed.PlaybackListener;
import unnamed.StreamBuffer;
import unnamed.AudioStreamThread;
import unnamed.LogManager;
import unnamed.CameraUtils;

/**
 * <pre>
 * PhoneRecordPlayBack
 * 설명 : Phone Record PlayBack 페이지
 * </pre>
 * 
 */
public class PhoneRecordPlayBack extends BaseActivity implements PlaybackListener {

	private final static String TAG = PhoneRecordPlayBack.class.getSimpleName();

	/**
	 * Set to true in the activity's own intent by changeLocaleDetector; initData reads it back
	 * into isChangeLocale, so onCreate shows the disconnect dialog at once.
	 */
	public static final String EXTRAS_CHANGE_LANGUAGE = "extrasChangeLanguage";
	public static final String EXTRAS_TITLE_NAME = "titleName";
	public static final String EXTRAS_PLAY_BACK_DATA = "extrasPlayBackData";
	public static final String EXTRAS_PLAY_BACK_START_TIME = "playbackStartTime";
	public static final String EXTRAS_PLAY_BACK_END_TIME = "playbackEndTime";

	private CallStateListener mPhoneListener = null;
	private PowerManager.WakeLock mWakeLock = null;
	private StreamBuffer mStreamBufferItem = null;
	private AudioManager mAudioManager = null;
	private StreamConfig mProfileInfo = null;
	private AudioStreamThread mAudioStreamThread = null;
	private Thread mLoadingThread = null;
	private TimerThread mTimerThread = null;
	private DeviceInfoRecord mSystemData = null;

	private String mSelectedModel = null;
	private String mCameraName = null;
	private String mJid = null;

	/**
	 * Identifies the recording; it is turned into a string for every MediaStreamController call.
	 */
	private long mSelectPhoneRecordDirName = 0;

	/**
	 * When true, showDisconnectDialog shows the Disconnected message even after the clip has
	 * finished. onResume clears it; onStop, screen off, screen lock and a ringing call set it.
	 */
	private boolean isForceStop = false;
	/**
	 * Set once the clip has played to its end; together with isForceStop it chooses between the
	 * finished and the disconnected message.
	 */
	private boolean isPlaybackTimeOut = false;
	private boolean isChangeLocale = false;
	/**
	 * True while the user drags the seek bar, so timer ticks stop moving the thumb under the
	 * finger.
	 */
	private boolean isSeekBarTouch = false;
	/**
	 * True while paused through the check box; restart uses it to start playback at once instead
	 * of leaving that to onPlaybackFinished.
	 */
	private boolean isPlayPause = false;
	/**
	 * True from the start of restart until playback is started again; onPlaybackFinished restarts
	 * at mSaveTime only while it is set.
	 */
	private boolean isRestart = false;
	/**
	 * Set when a seek lands at or past the end; onPlaybackFinished then shows the finished dialog
	 * instead of playing.
	 */
	private boolean isMoveLastSeekBar = false;
	private boolean isBackPressed = false;

	private RendererView mRendererView = null;
	private RelativeLayout mPlayBackProgressbarRelativeLayout = null;
	private LinearLayout mOptionLayout = null;
	private LinearLayout mTitleLayout = null;
	private TextView mTitleTextView = null;
	private TextView mStartTimeTextView = null;
	private TextView mEndTimeTextView = null;
	private SeekBar mPlayBackSeekBar = null;
	private CheckBox mPauseAndPlayCheckBox = null;

	/**
	 * Clip length in seconds, as reported by the controller's stream info; the timer and the
	 * percent conversions multiply it by 1000.
	 */
	private double mStreamDuration = 0;

	private MediaStreamController mPhoneRecordingFileManager = null;

	/**
	 * mSaveTime is the position in milliseconds where the current run of playback began, and
	 * mCurrentTime is that offset plus the renderer's play time. For example, a seek to 40% of a
	 * 10 s clip sets mSaveTime to 4000, and a renderer time of 1500 then gives mCurrentTime 5500.
	 */
	private long mCurrentTime = 0;
	private long mSaveTime = 0;
	private long mPrevTime = 0;

	/**
	 * Focus changes are ignored; the listener exists so that the same object is passed to
	 * requestAudioFocus and abandonAudioFocus.
	 */
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};

	/**
	 * Registered in onResume for screen on and off, but only screen off is acted on. Even then it
	 * acts only when the screen is really off or the keyguard is locked: playback is marked as
	 * forced to stop and the disconnect dialog ends it.
	 */
	private final BroadcastReceiver brScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				LogManager.onLogStart();
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					if (CameraUtils.isScreenOff(PhoneRecordPlayBack.this) || CameraUtils.isKeyguardLocked(PhoneRecordPlayBack.this)) {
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
	 * LOCALE BROADCASTRECEIVER
	 * 
	 * @see : locale listener
	 */
	private BroadcastReceiver changeLocaleDetector = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
				// The flag goes into the activity's intent so that it is still there if the
				// activity is created again from this intent after the locale change.
				Intent inte = getIntent();
				inte.putExtra(EXTRAS_CHANGE_LANGUAGE, true);
				setIntent(inte);
				LogManager.onLogStart();
			}
		}
	};

	/**
	 * Checked means pause; unchecked means resume from where the pause left the clip.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			LogManager.onLogStart();
			if (isChecked) {
				// The timeout check is started only when the controller reports that it stopped;
				// when that check fires, the disconnect dialog is shown.
				boolean isStop = mPhoneRecordingFileManager.stopPlayback();
				if (isStop) {
					startTimeOutCheck(new TimeoutListener() {
						@Override
						public void onTimeOut() {
							LogManager.onLogStop();
							showDisconnectDialog();
						}
					});
				}
				isPlayPause = true;
				if (mPlayBackSeekBar != null) {
					mPlayBackSeekBar.setEnabled(false);
				}
				// clear(true) drops audio, the loading and timer threads and the controller's
				// state, and pauses drawing so the last frame stays. mSaveTime keeps the position
				// reached, so restart resumes there.
				clear(true);
				mSaveTime = mCurrentTime;
			} else {
				// Resuming goes through the same restart path as a seek, starting at mSaveTime.
				restart();
			}
			LogManager.onLogStart();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The wake lock is only created here; onResume acquires it and onStop releases it.
		mPhoneListener = new CallStateListener();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyCam");

		// Order matters: initData must run before initUIMain, because initUIMain hands the
		// renderer to the controller that initData fetched, and the listeners need the views found
		// by the two init methods. A failure at any step skips every later step, but the phone
		// listener below is still registered.
		try {
			initData();

			initUIMain();

			initPopupPlaybackProgressBar();

			initEventMain();

			initCallback();

			registerChangeLocale();

			if (isChangeLocale) {
				showDisconnectDialog();
			}

			setPlayTime();

			// startRendering starts the draw thread. If the renderer is not ready yet, a polling
			// thread waits for it and then calls loadingCompleteCallback, which starts the
			// progress timer; when it is already ready here, onCreate starts no timer.
			startRendering();

			if (mRendererView != null && mRendererView.isReady() == false) {
				checkLoadingThread();
			}

			// Plays from 0 ms; when the controller calls onStartPlayback, that records the start
			// and starts audio.
			startPlayback();

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			registerPhoneStateListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		LogManager.onLogStart();

		// With the screen visible again, later dialogs choose their message by isPlaybackTimeOut
		// alone.
		this.isForceStop = false;

		try {
			// stopAudio sets mAudioStreamThread to null, so a new thread object is made here for
			// the next runAudioThread.
			if (mStreamBufferItem == null) {
				mStreamBufferItem = StreamBuffer.getInstance();
			}
			if (mAudioStreamThread == null) {
				mAudioStreamThread = new AudioStreamThread();
			}
			if (mWakeLock != null && !mWakeLock.isHeld()) {
				mWakeLock.acquire();
			}

			removeNotification();
			registerScreenReciver();
			setConfiguration(getResources().getConfiguration());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (mAudioManager != null) {
				// Undoes any mute that a ringing call or sendVoice(true) left on the music stream.
				mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		LogManager.onLogStart();

		try {
			pauseAction();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onPause();
	}

	@Override
	public void onStop() {
		LogManager.onLogStart();

		// Marking a forced stop before stopAction makes its dialog read Disconnected. Clearing
		// isPlayPause and mSaveTime means a later restart begins at the start of the clip.
		this.isForceStop = true;
		isPlayPause = false;
		mSaveTime = 0;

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
			closeDefualtDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		setConfiguration(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// Read by runAudioThread and startAudio so audio is not started again while the activity
		// is leaving.
		isBackPressed = true;

		super.onBackPressed();
	}

	/**
	 * Called once from onCreate. Reads the jid, system data bytes, recording id and title from the
	 * intent, and takes the model name from mRosterManager, falling back to the system data when
	 * that is blank. It then asks the controller for the duration and prepares its player for this
	 * recording.
	 */
	private void initData() {
		isBackPressed = false;

		mStreamBufferItem = StreamBuffer.getInstance();

		mPhoneRecordingFileManager = MediaStreamController.getInstance();
		MediaStreamController.initDirectories(getApplicationContext());
		// Makes this activity the controller's listener so onStartPlayback and onPlaybackFinished
		// reach it.
		mPhoneRecordingFileManager.playbackListener = this;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mJid = extras.getString("JID");
			isChangeLocale = extras.getBoolean(EXTRAS_CHANGE_LANGUAGE, false);
			byte[] data = extras.getByteArray("systemData");
			mSystemData = new DeviceInfoRecord(data);
			mSelectPhoneRecordDirName = extras.getLong(EXTRAS_PLAY_BACK_DATA);
			mCameraName = extras.getString(EXTRAS_TITLE_NAME);
		}

		mSelectedModel = mRosterManager.getModelName(mJid);
		if (CameraUtils.isBlank(mSelectedModel)) {
			mSelectedModel = mSystemData.readString(DeviceInfoRecord.slot64);
		}

		LogManager.onLogStop();

		this.isPlaybackTimeOut = false;

		// Stream Information
		mStreamDuration = mPhoneRecordingFileManager.getStreamInfo(String.valueOf(mSelectPhoneRecordDirName)).getDuration();
		mPhoneRecordingFileManager.setDevice(mJid, mProfileInfo);
		mPhoneRecordingFileManager.initPlayer(PhoneRecordPlayBack.this, String.valueOf(mSelectPhoneRecordDirName));

		LogManager.onLogStop();

		LogManager.onLogStop();
	}

	/**
	 * init Main Layout
	 */
	private void initUIMain() {
		// The renderer must be handed to the controller before playback starts. The title bar and
		// check box start hidden, and a tap on the renderer shows them.
		setContentView(R.layout.phone_record_playback);
		mRendererView = (RendererView) findViewById(R.id.MediaView_Frame);
		mPhoneRecordingFileManager.setRendererView(mRendererView);
		mOptionLayout = (LinearLayout) findViewById(R.id.optionBottomLayout);
		mTitleLayout = (LinearLayout) findViewById(R.id.titleLayout);
		mTitleTextView = (TextView) findViewById(R.id.tv_title);
		mTitleLayout.setVisibility(View.GONE);
		setStatusBarHeight();
		mStartTimeTextView = (TextView) findViewById(R.id.startTimeTextView);
		mEndTimeTextView = (TextView) findViewById(R.id.endTimeTextView);
		mPauseAndPlayCheckBox = (CheckBox) findViewById(R.id.pauseAndPlayCheckBox);
		mPauseAndPlayCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
		mPauseAndPlayCheckBox.setVisibility(View.GONE);
	}

	/**
	 * init Popup Playback Progress Bar
	 */
	private void initPopupPlaybackProgressBar() {
		// The overlay starts hidden and the seek bar disabled; the first timer tick enables the
		// bar, so a seek cannot begin before playback is under way.
		mPlayBackProgressbarRelativeLayout = (RelativeLayout) findViewById(R.id.playBackProgressbarRelativeLayout);
		mPlayBackSeekBar = (SeekBar) findViewById(R.id.playBackSeekbar);
		mPlayBackSeekBar.setEnabled(false);
		showPlayBackProgressBar(false);
		// Consumes every touch on the bar's container so taps there do not fall through to the
		// renderer, whose tap toggles the controls.
		mPlayBackProgressbarRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});

		mPlayBackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				LogManager.onLogStart();
				isSeekBarTouch = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				LogManager.onLogStart();
				isSeekBarTouch = false;

				// A disabled bar means a restart is already under way, so a drag that ends then is
				// ignored, as is one made while a dialog is shown.
				boolean isSeckBarEnable = false;
				if (mPlayBackSeekBar != null) {
					isSeckBarEnable = mPlayBackSeekBar.isEnabled();
				}

				if (!isShowDefualtDialog() && isSeckBarEnable) {
					if (mPlayBackSeekBar != null) {
						// Disabling at once blocks another seek until a timer tick enables the bar
						// again.
						mPlayBackSeekBar.setEnabled(false);
					}

					// The progress is a percent because each tick sets the maximum to 100; for a
					// 12.4 s clip, progress 50 gives 12400 × 50 / 100 = 6200 ms.
					mSaveTime = convertPercentToTime(mPlayBackSeekBar.getProgress());

					LogManager.onLogStart();

					restart();
				}
				LogManager.onLogStart();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				LogManager.onLogStart();
			}
		});
	}

	/**
	 * init Main Event
	 */
	private void initEventMain() {
		if (mRendererView == null) {
			mRendererView = (RendererView) findViewById(R.id.MediaView_Frame);
		}
		if (mOptionLayout != null) {
			mOptionLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return true;
				}
			});
		}
		// A tap (on ACTION_UP) toggles the title bar, the seek overlay and the check box together.
		// FLAG_FORCE_NOT_FULLSCREEN shows the system status bar while they are up. Every event is
		// consumed.
		mRendererView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event != null) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						if (mTitleLayout != null) {
							boolean isOption = (mTitleLayout.getVisibility() == View.VISIBLE) ? true : false;
							if (!isOption) {
								getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
								mTitleTextView.setText(mCameraName);
								mTitleLayout.setVisibility(View.VISIBLE);
								showPlayBackProgressBar(true);
								// The check box is offered only once frames are drawing or while
								// paused, so play cannot be pressed before the renderer has
								// started.
								if (mRendererView.isReady() || isPlayPause) {
									showPauseAndPlayCheckBox(true);
								}
							} else {
								getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
								mTitleLayout.setVisibility(View.GONE);
								showPlayBackProgressBar(false);
								showPauseAndPlayCheckBox(false);
							}
						}
						break;
					}
				}
				return true;
			}
		});
	}

	private void setStatusBarHeight() {
		// Copies the current parameters so only the top margin changes. The post runs the update
		// after the window is laid out, pushing the title bar below the status bar.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mTitleLayout.getLayoutParams());
		View parentView = getWindow().getDecorView();
		parentView.post(new Runnable() {
			@Override
			public void run() {
				int statusBarHeight = UserPrefs.getStatusBarHeight(getApplicationContext());
				params.setMargins(0, statusBarHeight, 0, 0);
				mTitleLayout.setLayoutParams(params);
			}
		});
	}

	private void setPlayTime() {
		// Rounds the duration to whole seconds and shows it after a fixed minutes field, padding
		// one digit: 7.6 s shows 00:08 and 12.4 s shows 00:12.
		int durationToSec = (int) Math.round(mStreamDuration);
		String startTime = "00:00";
		String endTime = "";
		if (durationToSec >= 10) {
			endTime = "00:" + durationToSec;
		} else {
			endTime = "00:0" + durationToSec;
		}
		setStartAndEndTime(startTime, endTime);
	}

	private void startPlayback() {
		startPlayback(0);
	}

	private void startPlayback(double startTime) {
		// Positions arrive in milliseconds and the controller takes seconds, so 6200 becomes 6.2.
		// The player is prepared again each time because clear resets the controller.
		double phoneRecordingStartTime = startTime / 1000;

		LogManager.onLogStart();

		if (mPhoneRecordingFileManager != null) {
			mPhoneRecordingFileManager.initPlayer(PhoneRecordPlayBack.this, String.valueOf(mSelectPhoneRecordDirName));
			mPhoneRecordingFileManager.streamManager.startPlay(phoneRecordingStartTime);
		} else {
			LogManager.flushLog();
		}
	}

	/**
	 * phone state listener (etc. incomming call..)
	 */
	private void registerPhoneStateListener() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * unRegister phone state listener
	 */
	private void unRegisterPhoneStateListener() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * Reapplies the system configuration. Only when the pause came from the screen going off or
	 * being locked does it tear playback down and mark it as forced to stop; other pauses leave
	 * playback running.
	 */
	private void pauseAction() {
		try {
			onConfigurationChanged(Resources.getSystem().getConfiguration());
			if (CameraUtils.isScreenOff(this) || CameraUtils.isKeyguardLocked(PhoneRecordPlayBack.this)) {
				clear();
				this.isForceStop = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopAction() {
		try {
			// unregisterReceiver throws if the receiver is not registered, for example when
			// onResume failed before registering it; the exception is caught so teardown
			// continues.
			unregisterReceiver(this.brScreenReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			LogManager.onLogStart();

			// Stopping always ends the screen, because the dialog's onStop callback calls finish.
			// clear(false) resumes drawing rather than pausing it, after which clearSurface
			// releases the renderer.
			if (!isShowDefualtDialog()) {
				showDisconnectDialog();
			}

			clear(false);
			closeProgressDialog();

			try {
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}

			clearSurface();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void clearSurface() {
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

	/**
	 * registering changing changeLocale receiver
	 */
	private void registerChangeLocale() {
		try {
			IntentFilter localeFilter = new IntentFilter();
			localeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
			registerReceiver(changeLocaleDetector, localeFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * unregister changing changeLocale receiver
	 */
	private void unregisterChangeLocale() {
		try {
			unregisterReceiver(changeLocaleDetector);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * show or hide playBackPopupLayout
	 * 
	 * @param show : boolean
	 */
	private void showPlayBackProgressBar(boolean show) {
		if (mPlayBackProgressbarRelativeLayout != null) {
			mPlayBackProgressbarRelativeLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	private void showPauseAndPlayCheckBox(boolean isShow) {
		if (mPauseAndPlayCheckBox != null) {
			mPauseAndPlayCheckBox.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * remove PS notification
	 */
	private void removeNotification() {
		try {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(5222);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the renderer's draw thread and takes audio focus for the music stream. Focus held by
	 * the same listener is abandoned first, so each call from restart or onPlaybackFinished makes
	 * a fresh request. setVolumeControlStream makes the hardware volume keys adjust music.
	 */
	private void startRendering() {
		try {
			if (mRendererView == null) {
				LogManager.flushLog();
				return;
			}

			mRendererView.startDrawThread();

			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			try {
				mAudioManager.abandonAudioFocus(afChangeListener);
			} catch (Exception e) {
				e.printStackTrace();
			}

			mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * register Screen ON/OFF Receiver
	 */
	private void registerScreenReciver() {
		try {
			// Unregistering first keeps onResume from registering the receiver twice; the
			// exception thrown when it was not registered is expected and ignored.
			unregisterReceiver(brScreenReceiver);
		} catch (Exception e) {

		}

		try {
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(brScreenReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void clearPlaybackTimerThread() {
		// Nulling the field matters: a tick already posted to the UI thread checks mTimerThread
		// and does nothing once it is null.
		if (mTimerThread != null) {
			mTimerThread.cancel();
			mTimerThread = null;
		}
	}

	/**
	 * reset values after player have a new source
	 */
	private void loadingCompleteCallback() {
		LogManager.onLogStart();

		// Runs on the UI thread once the renderer is ready. It syncs mCurrentTime with the start
		// offset and shows the overlay only if the title bar is up.
		stopTimeOut();
		mCurrentTime = mSaveTime;

		if (mTitleLayout != null) {
			boolean isOption = (mTitleLayout.getVisibility() == View.VISIBLE) ? true : false;
			showPlayBackProgressBar(isOption);
			showPauseAndPlayCheckBox(isOption);
		}

		// After a seek or resume the bar is enabled again here; the posted runnable waits one
		// second before doing so.
		if (mPlayBackSeekBar != null && isRestart) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
						mPlayBackSeekBar.setEnabled(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		isPlayPause = false;
		isRestart = false;

		stopTimeOut();
		// Start Timer
		clearPlaybackTimerThread();
		// The timer's limit is the clip length minus one second, plus the 6000 margin. For 12.4 s,
		// realTimeOut is 11, resultCode is 11000 and setTimeout gets 17000. Ticks usually end
		// playback first, when the percent reaches 100.
		final long realTimeOut = (long) (mStreamDuration - 1);

		LogManager.onLogStart();

		mTimerThread = new TimerThread();
		mTimerThread.resultCode = (int) (realTimeOut * 1000);
		mTimerThread.setTimeout(mTimerThread.resultCode + mTimerThread.timeoutMs);

		LogManager.onLogStop();

		mTimerThread.callback = new TimerCallback() {
			@Override
			public void onTick() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (mRendererView != null && mTimerThread != null) {
								// The renderer's time counts from the current start, so mSaveTime
								// is added to get the clip position. For example, 1500 after a
								// start at 4000 gives 5500, which is 44% of a 12.4 s clip (550000
								// / 12400, truncated).
								mCurrentTime = mRendererView.getCurrentPlayTime();
								int timeOut = mPlayBackSeekBar.getMax();
								mCurrentTime = mCurrentTime + mSaveTime;
								int percent = convertTimeToPercent(mCurrentTime);

								LogManager.onLogStop();

								if (PhoneRecordPlayBack.this.mPlayBackSeekBar != null && !isSeekBarTouch) {
									// The maximum is forced to 100 on each tick so progress is a
									// percent that convertPercentToTime can read back.
									mPlayBackSeekBar.setMax(100);
									mPlayBackSeekBar.setProgress(percent);
								}

								LogManager.onLogStop();

								if (mPrevTime != mCurrentTime) {
									mPrevTime = mCurrentTime;
								}

								// These calls already run on the UI thread, so the nested posts
								// run at once. They re-enable the controls disabled by a seek,
								// pause or restart once frames are flowing.
								if (mPlayBackSeekBar != null && !mPlayBackSeekBar.isEnabled()) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mPlayBackSeekBar.setEnabled(true);
										}
									});
								}

								if (mPauseAndPlayCheckBox != null && !mPauseAndPlayCheckBox.isEnabled()) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mPauseAndPlayCheckBox.setEnabled(true);
										}
									});
								}

								// At 100% the clip is over: the timer is cancelled and the
								// finished state is shown.
								if (percent >= 100) {
									mTimerThread.cancel();
									playTimeOutUi();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

			}

			@Override
			public void onTimedOut() {
				// Reached through TimerThread.onStopped.
				playTimeOutUi();
			}
		};
		mTimerThread.start();
	}

	/**
	 * Polls every 500 ms and reports each tick through callback. It returns 202 when cancel was
	 * called and 203 when the timeout set in loadingCompleteCallback runs out. The cancel flag is
	 * read after the tick, so one more tick can fire after cancel.
	 */
	final class TimerThread extends TimedWorker {
		/**
		 * Added to resultCode in loadingCompleteCallback as extra time before the timer gives up.
		 */
		int timeoutMs = 6000;
		/**
		 * Holds the clip length minus one second, in milliseconds; it is used only to compute the
		 * timeout.
		 */
		int resultCode = -1;
		TimerCallback callback = null;

		public TimerThread() {
			super(null);
		}

		@Override
		public final int doWork() throws InterruptedException {
			do {
				Thread.sleep(500);

				if (this.callback != null) {
					this.callback.onTick();
				}

				if (cancelled) {
					return 202; // Notify this is cancelled
				}
			} while (!isTimedOut());
			return 203;
		}

		@Override
		public final Object onComplete(int retCode) {
			return null; // Not implemented
		}

		@Override
		public final void onBegin() {
			// Nothing to do
		}

		@Override
		public final void onTimedOut() {
			// Nothing to do
		}

		@Override
		public final void onStopped() {
			// Forwards to the callback's onTimedOut, which in loadingCompleteCallback shows the
			// end of playback.
			if (this.callback != null) {
				this.callback.onTimedOut();
			}
		}

	}

	/**
	 * onTick arrives on the timer's own thread, so the implementation in loadingCompleteCallback
	 * posts its work to the UI thread.
	 */
	interface TimerCallback {
		/**
		 * This method will be called by every half second
		 */
		void onTick();

		/**
		 * This method will be called when the timer is timed out
		 */
		void onTimedOut();
	}

	private int convertTimeToPercent(long time) {
		// Converts milliseconds to a whole percent of the clip, truncated: 6200 of a 12.4 s clip
		// gives 620000 / 12400 = 50.
		return (int) ((time * 100) / (long) (mStreamDuration * 1000));
	}

	private long convertPercentToTime(int percent) {
		// Inverse of convertTimeToPercent at percent granularity: 25 on a 12.4 s clip gives 3100
		// ms.
		return (long) ((mStreamDuration * 1000) * percent / 100);
	}

	/**
	 * release audio
	 */
	private void stopAudio() {
		// Releases audio focus and tells the audio thread to stop by clearing its running flag.
		// The reference is dropped in every case, so the next start builds a new thread, and
		// sendVoice(false) then unmutes the music stream.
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
			mAudioStreamThread = null;
		}

		sendVoice(false);
	}

	private void sendVoice(boolean isSendVoice) {
		if (mAudioStreamThread != null) {
			// True mutes both the audio thread and the music stream; false unmutes both.
			mAudioStreamThread.muted = isSendVoice;
		}

		try {
			if (mAudioManager != null) {
				LogManager.onLogStart();
				mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, isSendVoice);
			} else {
				LogManager.flushLog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * get Audio Buffer and run audio thread if audio thread is running, play audio
	 */
	private void runAudioThread() {
		// Once back is pressed, audio is torn down instead. Otherwise an existing thread is
		// started if it is not alive, or a new one is made and started.
		if (isBackPressed) {
			clearAudio();
			return;
		}

		try {
			if (mAudioStreamThread != null) {
				if (!mAudioStreamThread.isAlive()) {
					mAudioStreamThread.start();
				}
			} else {
				mAudioStreamThread = new AudioStreamThread();
				mAudioStreamThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * release audio
	 */
	public void clearAudio() {
		// Marks the shared buffer's audio as not ready before stopping the thread.
		if (mStreamBufferItem != null) {
			mStreamBufferItem.audioReady = false;
		}
		stopAudio();
	}

	private void clearCheckLoadingThread() {
		if (mLoadingThread != null) {
			// Interrupting makes the polling loop return without calling loadingCompleteCallback,
			// so a cleared wait never starts a timer.
			mLoadingThread.interrupt();
			mLoadingThread = null;
		}
	}

	/**
	 * check player is loaded
	 */
	private void checkLoadingThread() {
		LogManager.onLogStart();

		clearCheckLoadingThread();

		mLoadingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mRendererView == null) {
						mRendererView = (RendererView) findViewById(R.id.MediaView_Frame);
					}

					// Polls every 100 ms until the renderer is ready, then runs
					// loadingCompleteCallback on the UI thread. Exceptions other than interruption
					// during the sleep are logged and the loop keeps polling.
					while (mRendererView != null && !mRendererView.isReady()) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingCompleteCallback();
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mLoadingThread.start();
	}

	private void setConfiguration(Configuration newConfig) {
		try {
			if (mRendererView != null) {
				// On API 11 to 13 with a status bar and no navigation bar, the status bar height
				// is taken off the height given to the renderer; otherwise the full display height
				// is used. For example, 800 with a 25 bar gives 775.
				int widthScreenSize = getWindowManager().getDefaultDisplay().getWidth();
				int heightScreenSize = getWindowManager().getDefaultDisplay().getHeight();

				LogManager.onLogStart();

				LogManager.onLogStart();

				int statusBarHeight = CameraUtils.getStatusBarHeight(this);
				int navigationBarHeight = CameraUtils.getNavigationBarHeight(this);

				int realHeight = heightScreenSize;
				if ((Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT <= 13) && statusBarHeight > 0 && navigationBarHeight == 0) {
					realHeight = heightScreenSize - CameraUtils.getStatusBarHeight(this);
				}

				mRendererView.setDisplaySize(widthScreenSize, realHeight);
			}

			// Portrait sets running and landscape clears it on the shared StreamBuffer.
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				mStreamBufferItem.running = true;
			} else {
				mStreamBufferItem.running = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * clear all items
	 * 
	 * @param isClearSurface : boolean
	 */
	private void clear(boolean isClearSurface) {
		// Clear Audio
		clearAudio();
		// Clear Thread
		clearCheckLoadingThread();
		// Clear Playback Timer Thread
		clearPlaybackTimerThread();
		// Clear Media
		if (mPhoneRecordingFileManager != null) {
			// Every caller resets the controller, including pause, seek and the dialog path, which
			// is why startPlayback prepares the player again.
			mPhoneRecordingFileManager.reset();
		}
		// Surface Clear
		if (mRendererView != null) {
			// True pauses drawing so the last frame stays; pause, seek and dialogs use it. False
			// resumes drawing and is used only by stopAction, before the renderer is released.
			if (isClearSurface) {
				mRendererView.pauseDraw();
			} else {
				mRendererView.resumeDraw();
			}
		}
	}

	/**
	 * clear & init UI
	 */
	private void restart() {
		LogManager.onLogStart();
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs on the UI thread. The check box stays disabled until a timer tick
					// re-enables it, and cancelling the progress dialog clears playback and leaves
					// the screen through onBackPressed.
					mPauseAndPlayCheckBox.setEnabled(false);
					isRestart = true;
					showProgressDialog(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							clear();
							onBackPressed();
						}
					});

					// This check shows the disconnect dialog when it fires.
					// loadingCompleteCallback and showDisconnectDialog both call stopTimeOut.
					startTimeOutCheck(25000, new TimeoutListener() {
						@Override
						public void onTimeOut() {
							LogManager.onLogStop();
							showDisconnectDialog();
						}
					}, false);

					LogManager.onLogStart();

					// A target at or past the end cannot be played: with a 12.4 s clip, a seek to
					// 100% gives 12400. Playback is then cleared, and isMoveLastSeekBar lets
					// onPlaybackFinished show the finished dialog.
					if (mSaveTime >= (mStreamDuration * 1000)) {
						isMoveLastSeekBar = true;
						isPlayPause = true;
						isRestart = false;
						clear();
						return;
					}

					boolean isStop = mPhoneRecordingFileManager.stopPlayback();
					// While playing, if the stop succeeds, only clearing is done here and
					// isRestart stays true, so onPlaybackFinished restarts at mSaveTime. When
					// paused, or when the stop fails, playback starts again right here.
					if (isPlayPause == false && isStop) {
						clear(true);
					} else {
						clear(true);

						isRestart = false;
						isPlayPause = false;

						if (mPlayBackSeekBar != null) {
							mPlayBackSeekBar.setEnabled(false);
						}

						startRendering();

						checkLoadingThread();

						startPlayback(mSaveTime);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * set Start and End Time
	 * 
	 * @param start : START TIME
	 * @param end : END TIME
	 */
	private void setStartAndEndTime(String start, String end) {
		if (mStartTimeTextView != null) {
			mStartTimeTextView.setText(start);
		}
		if (mEndTimeTextView != null) {
			mEndTimeTextView.setText(end);
		}
	}

	private void playTimeOutUi() {
		// Ends the bar at its maximum and disables it. isPlaybackTimeOut selects the finished
		// message unless playback was forced to stop. A timer cleared when the screen stopped reports here
		// once it has seen that (onStopped), with none left to cancel.
		if (mTimerThread != null) {
			mTimerThread.cancel();
		}
		if (mPlayBackSeekBar != null) {
			int timeOut = mPlayBackSeekBar.getMax();
			mPlayBackSeekBar.setProgress(timeOut);
			mPlayBackSeekBar.setEnabled(false);
		}

		isPlaybackTimeOut = true;
		showDisconnectDialog();
	}

	private void startAudio() {
		// clearAudio drops any old audio thread first, so runAudioThread always builds and starts
		// a new one unless back was pressed.
		clearAudio();

		try {
			if (!isBackPressed) {
				runAudioThread();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * PlaybackListener interface start
	 */
	@Override
	public void onStartPlayback(double startTime) {

		LogManager.onLogStart();

		// The controller gives the start in seconds; 6.2 becomes 6200 ms, the offset the timer
		// adds to the renderer's time.
		mSaveTime = (long) (startTime * 1000);
		startAudio();
	}

	@Override
	public void onPlaybackFinished(boolean isErrorOccured) {
		LogManager.onLogStart();
		
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// There are three outcomes. A seek past the end shows the finished dialog, and
					// a pending restart starts playback again at mSaveTime. Any other end only
					// stops the timeout check.
					if (isMoveLastSeekBar) {
						isMoveLastSeekBar = false;
						isRestart = false;
						isPlayPause = false;
						isPlaybackTimeOut = true;
						showDisconnectDialog();
						return;
					}

					if (isRestart) {
						isPlayPause = false;

						if (mPlayBackSeekBar != null) {
							mPlayBackSeekBar.setEnabled(false);
						}

						isRestart = false;

						startRendering();

						checkLoadingThread();

						startPlayback(mSaveTime);

					} else {
						stopTimeOut();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showDisconnectDialog() {
		try {
			LogManager.onLogStart();

			if (mPauseAndPlayCheckBox != null) {
				mPauseAndPlayCheckBox.setEnabled(false);
			}

			// The finished message needs isPlaybackTimeOut set and no forced stop. A clip that
			// ends normally shows playback_finish, while one cut by a ringing call shows
			// Disconnected even after its end.
			if (this.isForceStop || !this.isPlaybackTimeOut) {
				showDisconnectDialog(R.string.Disconnected);
			} else {
				showDisconnectDialog(R.string.playback_finish);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * show Disconnect Dialog
	 * 
	 * @param resId : resid
	 */
	public void showDisconnectDialog(final int resId) {
		LogManager.onLogStart();

		// Only the first dialog is shown; later calls return before clearing, since the first call
		// already posted a clear.
		if (isShowDefualtDialog()) {
			return;
		}

		try {
			stopTimeOut();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The listener's onStop callback finishes the activity, so each disconnect or
					// finish path closes this screen.
					showDefaultDialog(getString(resId), new LifecycleListener() {
						@Override
						public void onStop() {
							finish();
						}

						@Override
						public void onStart() {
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
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clearing is posted after the dialog and outside its try, so it is queued even if
				// showing the dialog threw.
				clear();
			}
		});
	}

	public void clear() {
		clear(true);
	}

	/*
	 * PlaybackListener interface end
	 */

	/**
	 * phone call state listener
	 */
	final class CallStateListener extends PhoneStateListener {
		@Override
		public final void onCallStateChanged(int state, String incomingNumber) {
			// Idle is ignored. Ringing forces a stop, mutes music and shows the disconnect dialog,
			// and off-hook unmutes music, undoing the mute set while ringing.
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				LogManager.onLogStop();
				return;
			}
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				LogManager.onLogStop();
				isForceStop = true;
				try {
					if (mAudioManager != null) {
						mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
					}
					showDisconnectDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				LogManager.onLogStop();
				try {
					if (mAudioManager != null) {
						mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
