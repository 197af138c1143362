/*
 * Plays back one recorded camera segment and lets the user pause, seek and move on to the next
 * segment of a timeline list. onCreate reads the intent extras and builds a playback StreamConfig.
 * requestPlayback then sets RTSP headers holding the segment's clock range, and start opens a
 * MediaLiveSession that reports back through the ConnectionListener methods. onResume starts the
 * renderer and a loading thread that waits for the first frame; loadingCompleteCallback then runs
 * a PlaybackTimer that moves the seek bar every 500 ms and detects the end. Pausing and seeking
 * hang up the session and request it again from a saved offset, steered by the shared flags
 * isPlayPause, isRestart and isMoveLastSeekBar and by mSaveTime.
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
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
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
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.live.RendererView;
import com.jallatec.smartcam.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import unnamed.AudioStreamThread;
import unnamed.CameraUtils;
import unnamed.ConfigStore;
import unnamed.ConnectionListener;
import unnamed.DeviceInfoRecord;
import unnamed.LifecycleListener;
import unnamed.LogManager;
import unnamed.MediaLiveSession;
import unnamed.MediaPlayer;
import unnamed.RecordPlayThread;
import unnamed.RosterManager;
import unnamed.RtspClient;
import unnamed.StreamBuffer;
import unnamed.StreamConfig;
import unnamed.TimedWorker;
import unnamed.TimeoutListener;
import unnamed.UserPrefs;
import unnamed.VoiceRecorder;

/**********************************************************
 * @file   PlayBackLive.java
 * @brief  이 클래스는 비디오 재생 Activity Class 이다.
 **********************************************************/
public class PlayBackLive extends BaseActivity implements ConnectionListener
{
	private static final String TAG = "PlayBackLive";
	/**
	 * Distance in dp, turned into pixels in the renderer's touch listener. A touch that travels
	 * farther than this between down and up counts as a drag and does not toggle the overlay.
	 */
	private static final double MOVE_MINIMUM     = 15.0;
	public static final String EXTRAS_PLAY_BACK_PLAY_POSITION = "extrasPlayBackPlayPosition";
	public static final String EXTRAS_DATE                    = "extrasDate";
	public static final String EXTRAS_CHANGE_LANGUAGE         = "extrasChangeLanguage";
	/**
	 * Both timestamps are a date part, a 'T', six HHmmss digits and a 'Z', as setPlayTime builds
	 * them. When either one is missing, onCreate builds both from mTimeList.
	 */
	public static final String EXTRAS_PLAY_BACK_START_TIME    = "playbackStartTime";
	public static final String EXTRAS_PLAY_BACK_END_TIME      = "playbackEndTime";
	// ---------------------------------------------------------
	private int mPlayPosition = 0;
	/**
	 * Registered for call-state changes in onCreate and set back to LISTEN_NONE in onDestroy.
	 */
	private PhoneCallListener mPhoneListener = null;
	/**
	 * Keeps the screen bright during playback. onResume acquires it only when it is not held, and
	 * onStop releases it only when it is held.
	 */
	private android.os.PowerManager.WakeLock mWakeLock = null;
	private ConfigStore mZoomControl       = null;
    /**
     * Shared singletons. initData fetches them, and onResume fetches them again only if a
     * reference is null.
     */
    private StreamBuffer mStreamBufferItem = null;
    private RtspClient mTransportRtspPacket   = null;
    private VoiceRecorder mVoicePlayManager = null;
    private AudioRecord mAudioRecord = null;
    private AudioManager mAudioManager = null;
    private StreamConfig mProfileInfo = null;
    /**
     * stopAudio sets this to null, so runAudioThread or onResume creates a fresh thread instead of
     * starting a finished one again.
     */
    private AudioStreamThread mAudioStreamThread = null;
	/**
	 * Filled by setStringDate from EXTRAS_DATE. setPlayTime uses these values as the date part of
	 * the built timestamps.
	 */
	private int mYear  = 0;
	private int mMonth = 0;
	private int mDay   = 0;
	// ---------------------------------------------------------
	private boolean isNewIntent       = false;
	private String  mSelectedModel    = null;
    private String  mCameraName       = null;
	private String  mPlaybackStartTime = null;
	private String  mPlaybackEndTime   = null;
	private String  mPrivateKey        = null;
	private String  mJid               = null;
	// ---------------------------------------------------------
	private MediaPlayer mMediaPlayer = null;
	private PlaybackTimer mTimerThread = null;
	private RecordPlayThread mRecordPlayThread = null;
    private DeviceInfoRecord mSystemData = null;
	/**
	 * Set by onStop, by a ringing call, by screen-off and by a locked screen during pause, and
	 * cleared in onResume. While it is true, showDisconnectDialog shows the generic disconnected
	 * message even after the last segment.
	 */
	private boolean isForceStop  = false;
	/**
	 * Set when the final segment ends. Unless a forced stop happened, it makes
	 * showDisconnectDialog use the last-play text.
	 */
	private boolean isLastPlayback = false;
	private boolean isCheckCmdUser = false;
	/**
	 * Comes from the intent. changeLocaleDetector sets the same extra, so a later onCreate on that
	 * intent opens straight into the disconnect dialog.
	 */
	private boolean isChangeLocale = false;
	/**
	 * True while the user drags the seek bar. Timer ticks then leave the bar alone, so they do not
	 * overwrite the thumb position.
	 */
	private boolean isSeekBarTouch = false;
	/**
	 * True while the session is being torn down on purpose (pause, seek or next segment).
	 * onSessionDeinit reads it to decide between reconnecting or ending quietly and showing the
	 * disconnect dialog.
	 */
	private boolean isPlayPause    = false;
	/**
	 * Set by restart so that onSessionDeinit requests the stream again from mSaveTime.
	 * loadingCompleteCallback uses it to enable the seek bar, then clears it.
	 */
	private boolean isRestart      = false;
	/**
	 * Set when a seek lands on the end time. The next onSessionDeinit then offers the next segment
	 * or ends playback.
	 */
	private boolean isMoveLastSeekBar = false;
	private boolean isBackPressed    = false;
	// ---------------------------------------------------------
	private int mCurrentTime = 0;
	/**
	 * Offset in seconds from which the current stream was requested. Seeking, pausing and the
	 * checkbox set it, playNextLive and onStop reset it to 0, and restart hands it to
	 * getCurrentPlayTime.
	 */
	private int mSaveTime    = 0;
	/**
	 * Used together for stall detection: the last position seen, and how many timer ticks in a row
	 * it stayed the same.
	 */
	private int mPrevTime    = 0;
	private int mCurrentTimeSameCount = 0;
	private RendererView mRendererView = null;
	private RelativeLayout mPlayBackProgressbarRelativeLayout = null;
	private LinearLayout mOptionLayout   = null;
	private LinearLayout mTitleLayout    = null;
	private TextView     mTitleTextView  = null;
	private TextView     mStartTimeTextView = null;
	private TextView     mEndTimeTextView   = null;
	private SeekBar      mPlayBackSeekBar   = null;
	private CheckBox     mPauseAndPlayCheckBox = null;
    // ---------------------------------------------------------
    private ArrayList<TimeLineData> mTimeList = new ArrayList<TimeLineData>();
    // ---------------------------------------------------------
    // Thread
    private Thread mLoadingThread = null;
    // ---------------------------------------------------------
	private float mStartX = 0;
	private float mStartY = 0;
	private float mEndX = 0;
	private float mEndY = 0;
	
	/** @brief : onCreate() **/
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // ---------------------------------------------------------
        mPhoneListener = new PhoneCallListener();
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyCam");
        // ---------------------------------------------------------
        try { 
        	isNewIntent = false;
        	// initData has to run first: initUIMain stores the option layout in the mZoomControl
        	// it fetches, and setProfile needs the model name and the RtspClient it sets.
        	initData();
        	initUIMain();
        	initPopupPlaybackProgressBar();
        	initEventMain();
        	initCallback();
        	// ---------------------------------------------------------
        	setProfile();
        	registerChangeLocale();
        	// ---------------------------------------------------------
        	if (isChangeLocale) {
        		showDisconnectDialog();
        	}
        	// When no explicit range came in, the range is built from the mTimeList entry at
        	// mPlayPosition and the EXTRAS_DATE date. A position outside the list throws, and the
        	// catch below then skips the playback request.
        	if ((CameraUtils.isBlank(mPlaybackStartTime)==true)||(CameraUtils.isBlank(mPlaybackEndTime)==true)) {
        		setPlayTime(mPlayPosition);
        	}
            setStartAndEndTime(mPlaybackStartTime, mPlaybackEndTime);
        	// Runs after setProfile because start hands the new mProfileInfo to the session.
        	requestPlayback(mPlaybackStartTime, mPlaybackEndTime);
        } catch (Exception e) { 
        	e.printStackTrace(); 
        }
        // ---------------------------------------------------------
        try { registerPhoneStateListener(); } catch (Exception e) { e.printStackTrace(); }
    }
    
    /** @brief : onResume **/
    @Override
    public void onResume()
    {
    	super.onResume();
    	LogManager.onLogStart();

    	// ---------------------------------------------------------
    	isForceStop = false;
    	// ---------------------------------------------------------
    	try {
            // Resume only for a paused session that has a saved position and no dialog showing.
            // onStop sets mSaveTime to 0, so after a stop the player is not resumed here. restart()
            // plays on from mSaveTime.
            if ((isShowDefualtDialog() == false) && (mSaveTime > 0)) {
        		this.restart();
        	}
        	// Only null references are refilled, so existing singletons and a running audio thread
        	// are kept.
        	if (mTransportRtspPacket == null) {
        		mTransportRtspPacket = RtspClient.getInstance();
        	}
        	if (this.mStreamBufferItem == null) {
        		this.mStreamBufferItem = StreamBuffer.getInstance();
        	}
        	if (this.mAudioStreamThread == null) {
        		this.mAudioStreamThread = new AudioStreamThread();
        	}
	        if ((mWakeLock != null) && (mWakeLock.isHeld() == false)) {
	        	mWakeLock.acquire();
	        }
	        // ---------------------------------------------------------
	        removeNotification();
	        // ---------------------------------------------------------
	        startRendering();
	        // Registered again on each resume. stopAction unregisters it on stop.
	        registerScreenReciver();
	        // Sizes the renderer to the display and sets StreamBuffer.running from the
	        // orientation.
	        setConfiguration(getResources().getConfiguration());
	        // ---------------------------------------------------------
        	if (mRendererView != null) {
        		// Until the first frame is ready, a polling thread waits for it and then starts
        		// the position timer through loadingCompleteCallback.
        		if (mRendererView.isReady() == false) {
        			checkLoadingThread();
        		}
        	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	try {
        	// Unmutes the music stream, undoing a mute left by a ringing call.
        	if (this.mAudioManager != null) {
        		this.mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	isNewIntent = false;
    }
    
    /** @brief : onPause() **/
    @Override
    public void onPause()
    {
    	// pauseAction saves the seek position and stops the timer before the base class pause
    	// runs.
    	LogManager.onLogStart();
    	// ---------------------------------------------------------
        try { this.pauseAction(); } catch (Exception e) { e.printStackTrace(); }
        // ---------------------------------------------------------
    	super.onPause();
    }
    
    /** @brief : onStop() **/
    @Override
    public void onStop()
    {
    	// onResume only restarts when mSaveTime > 0, so zeroing it stops any resume after a stop.
    	// Clearing isPlayPause makes a later onSessionDeinit show the disconnect dialog instead of
    	// reconnecting.
    	LogManager.onLogStart();
    	// ---------------------------------------------------------
    	this.isForceStop = true;
    	this.isPlayPause = false;
        this.mSaveTime   = 0;
    	// ---------------------------------------------------------
        try {
	    	if ((this.mWakeLock != null) && (this.mWakeLock.isHeld() == true)) {
	    		this.mWakeLock.release();
	    		LogManager.onLogStart();
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	// ---------------------------------------------------------
    	try {
    		// Tears down the receiver, any dialog, the session and the renderer surface. Failures
    		// are caught, so super.onStop still runs.
    		this.stopAction();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        // ---------------------------------------------------------
    	super.onStop();
    }
    
    /** @brief : onDestroy() **/
    @Override
    public void onDestroy()
    {
        LogManager.onLogStart();
    	// ---------------------------------------------------------
        // unregister phone state listener
        try {
        	this.unRegisterPhoneStateListener();
        	this.unregisterChangeLocale();
        } catch (Exception e) { 
        	e.printStackTrace(); 
        }
    	// ---------------------------------------------------------
        super.onDestroy();
    }

    /** @brief : onConfigurationChanged() **/
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	// Resizes the renderer before the base class handles the change.
    	this.setConfiguration(newConfig);
    	super.onConfigurationChanged(newConfig);
    }
    
    /** @brief : onBackPressed() **/
    @Override
    public void onBackPressed()
    {
    	// Marking back as pressed stops runAudioThread and startAudio from starting audio while
    	// the screen closes. The session is told before the base class finishes.
    	this.isBackPressed = true;
    	// ---------------------------------------------------------
    	if (this.mMediaPlayer != null) {
    		this.mMediaPlayer.onBackPressed();
    	}
    	super.onBackPressed();
    }

    /** @brief  : 초기 데이터 값을 설정한다. **/
    private void initData() 
    {
    	this.isBackPressed = false;
    	this.mZoomControl = ConfigStore.getInstance();
        this.mStreamBufferItem   = StreamBuffer.getInstance();
        this.mTransportRtspPacket   = RtspClient.getInstance();
        this.mVoicePlayManager  = VoiceRecorder.getInstance();
        
        // ---------------------------------------------------------
        if (PlayBackTimeLineActivity.mTimeList != null) {
            // Takes the timeline screen's list by reference, so mPlayPosition indexes the same
            // entries the user picked from.
            mTimeList = PlayBackTimeLineActivity.mTimeList;
            new StringBuilder("PlayBackTimeLineActivity.mTimeList.size() = ").append(PlayBackTimeLineActivity.mTimeList.size());
            LogManager.onLogStart();
        } else {
        	LogManager.flushLog();
        }
    	// ---------------------------------------------------------
        Bundle bundle = getIntent().getExtras();
    	if (bundle != null) {
    		// Bundle.getInt gives 0 when the key is missing, so the first segment is the default.
    		mPlayPosition     = bundle.getInt(EXTRAS_PLAY_BACK_PLAY_POSITION);
    		// A missing date makes the split in setStringDate throw. onCreate's catch then skips
    		// the rest of setup.
    		setStringDate(bundle.getString(EXTRAS_DATE));
    		mPrivateKey       = bundle.getString("privateKey");
    		mJid               = bundle.getString("JID");
            isCheckCmdUser     = bundle.getBoolean("checkCmdUser", false);
            isChangeLocale     = bundle.getBoolean(EXTRAS_CHANGE_LANGUAGE, false);
            mPlaybackStartTime = bundle.getString(EXTRAS_PLAY_BACK_START_TIME);
            mPlaybackEndTime   = bundle.getString(EXTRAS_PLAY_BACK_END_TIME );
            // ---------------------------------------------------------
            byte[] buffer = bundle.getByteArray("systemData");
            mSystemData = new DeviceInfoRecord(buffer);
    	}
    	// ---------------------------------------------------------
    	RosterInfo rosterInfo = this.mRosterManager.getRosterInfo(this.mJid);
    	if (rosterInfo != null) {
    		// ---------------------------------------------------------
        	this.mSelectedModel = this.mRosterManager.getModelName(this.mJid);
        	this.mCameraName    = rosterInfo.getNickName();
        	// ---------------------------------------------------------
        	if (CameraUtils.isBlank(this.mSelectedModel)== true) {
        		this.mSelectedModel = this.mSystemData.readString(DeviceInfoRecord.slot64);
        	}
    	} else {
    		// With no roster entry, the name falls back to RosterManager.getUserName for the JID.
    		if (CameraUtils.isBlank(this.mSelectedModel)== true) {
    			this.mSelectedModel = this.mSystemData.readString(DeviceInfoRecord.slot64);
        	}
    		if (CameraUtils.isBlank(this.mCameraName)== true) {
    			this.mCameraName = RosterManager.getUserName(this.mJid);
        	}
    	}
    	new StringBuilder("initData mSelectedModel = ").append(mSelectedModel);
    	LogManager.onLogStop();
    	// ---------------------------------------------------------
        this.isLastPlayback = false;
    }
    
    /** @brief  : Media UI 정보를 설정한다. **/
    private void initUIMain() 
    {
    	setContentView(R.layout.playback_live);
    	// ---------------------------------------------------------
    	this.mRendererView   = (RendererView)findViewById(R.id.MediaView_Frame);
    	this.mOptionLayout   = (LinearLayout)findViewById(R.id.optionBottomLayout);
		this.mTitleLayout    = (LinearLayout)findViewById(R.id.titleLayout);
		this.mTitleTextView  = (TextView    )findViewById(R.id.tv_title     );
	    // The title bar starts hidden, and a tap on the renderer toggles it together with the
	    // progress bar.
	    this.mTitleLayout.setVisibility(View.GONE);
	    // ---------------------------------------------------------
	    setStatusBarHeight();
	    // ---------------------------------------------------------
	    this.mStartTimeTextView    = (TextView)findViewById(R.id.startTimeTextView);
	    this.mEndTimeTextView      = (TextView)findViewById(R.id.endTimeTextView);
		this.mPauseAndPlayCheckBox = (CheckBox)findViewById(R.id.pauseAndPlayCheckBox);
		// The checkbox stays hidden until a tap shows the overlay while the renderer is ready or
		// playback is paused.
		this.mPauseAndPlayCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
		this.mPauseAndPlayCheckBox.setVisibility(View.GONE);
		// ---------------------------------------------------------
		this.mZoomControl.optionLayout = this.mOptionLayout;
    }
    
    /** @brief  : 하단 Play Bar 정보를 설정한다.. **/
    private void initPopupPlaybackProgressBar() 
    {
    	this.mPlayBackProgressbarRelativeLayout = (RelativeLayout)findViewById(R.id.playBackProgressbarRelativeLayout);
    	this.mPlayBackSeekBar = (SeekBar)findViewById(R.id.playBackSeekbar);
    	// Stays disabled until the first timer tick, or until loading finishes after a restart, so
    	// no seek is possible before a stream is playing.
    	this.mPlayBackSeekBar.setEnabled(false);
    	// ---------------------------------------------------------
    	this.mPlayBackProgressbarRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
    	// ---------------------------------------------------------
    	this.mPlayBackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				LogManager.onLogStart();
				isSeekBarTouch = false;
				// ---------------------------------------------------------
				if (isShowDefualtDialog() == false) {
					mSaveTime = mPlayBackSeekBar.getProgress();
					restart();
				}
				new StringBuilder("mPlayBackSeekBar.getProgress() = ").append(mPlayBackSeekBar.getProgress());
				LogManager.onLogStart();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				LogManager.onLogStart();
				// Pauses the timer's updates of the seek bar for as long as the thumb is held.
				isSeekBarTouch = true;
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				LogManager.onLogStart();
			}
    	}); 
    }
    
    /** @brief  : Event 정보를 설정한다. **/
    private void initEventMain() 
    {
    	if (mRendererView == null) {
    		mRendererView = (RendererView) findViewById(R.id.MediaView_Frame);
    	}
    	if (mOptionLayout != null) {
    		// Consumes touches on the option bar, so they are not handled further.
    		mOptionLayout.setOnTouchListener(new View.OnTouchListener() {
    			@Override
    			public boolean onTouch(View v, MotionEvent event)
    			{
    				return true;
    			}
    		});

    	}
    	// ---------------------------------------------------------
    	mRendererView.setOnTouchListener(new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			
    			if (event != null) {
    				if (mZoomControl == null) {
    					mZoomControl = ConfigStore.getInstance();
    				}

    				switch (event.getAction()) {
    				case MotionEvent.ACTION_DOWN:
    					mStartX = event.getX();
    					mStartY = event.getY();
    					break;

    				case MotionEvent.ACTION_MOVE:
    		 			break;

    				case MotionEvent.ACTION_UP:
    					mEndX = event.getX();
    					mEndY = event.getY();
    					
    					// ---------------------------------------------------------
    		    		try 
    		    		{
    		    			// Straight-line distance in pixels between the down and up points.
    		    			double moveDistance = ConfigStore.getDistance(mStartX, mEndX, mStartY, mEndY);
    		    			double moveMinimumDpToPx = CameraUtils.dpToPx((float)MOVE_MINIMUM, getApplicationContext());

    		    			// >>>> Debug Log
    		        		new StringBuilder("setOnTouchListener distance = ").append(moveDistance)
    		        			.append(", moveMinimum = ").append(moveMinimumDpToPx);
    		        		LogManager.onLogStart();
    		        		
    		        		// A drag is not treated as a tap
    		        		if (moveDistance > moveMinimumDpToPx) {
    		        			return true;
    		    			}
    		        		
    		    		} catch (Exception e) {
    		    			e.printStackTrace();
    		    		}
    		    		// ---------------------------------------------------------
    					
    		        	if (mTitleLayout != null) {

    		        		boolean isShow = (mTitleLayout.getVisibility() == View.VISIBLE);

    		        		if (isShow == false) {
    		        			// While the overlay is visible the window leaves fullscreen, so
    		        			// the status bar shows above the title layout.
    		        			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    		        			mTitleTextView.setText(mCameraName);
    		        			mTitleLayout.setVisibility(View.VISIBLE);
    		        			showPlayBackProgressBar(true);

    		        			// The pause button is offered only once a frame is ready or while
    		        			// paused, so a load in progress cannot be paused.
    		        			if ((mRendererView.isReady() == true) || (isPlayPause == true)) {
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

    		        	default:
    		        		break;
    		        	}
    		        }
    		        // Every action is consumed. Android only sends ACTION_UP to a listener that
    		        // consumed ACTION_DOWN.
    		        return true;
    		    }
    		});
    }
    
	/** @brief : 상태바 높이를 구한다. **/
    private void setStatusBarHeight()
    {
    	// ---------------------------------------------------------
    	final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mTitleLayout.getLayoutParams());

    	getWindow().getDecorView().post(new Runnable() {
    		@Override
    		public void run() {
    			int statusBarHeight = UserPrefs.getStatusBarHeight(getApplicationContext());
    			layoutParams.setMargins(0, statusBarHeight, 0, 0);
        		mTitleLayout.setLayoutParams(layoutParams);
    		}
    	});
    	// ---------------------------------------------------------
    }
    
	/** @brief : Profile정보를 설정한다.. **/
    private void setProfile()
    {
        // ---------------------------------------------------------
        this.mProfileInfo = new StreamConfig(this, this.mSelectedModel);
        this.mProfileInfo.isLive     = false;
        this.mProfileInfo.isPlayback = true;
        // The RtspClient and the renderer get the same profile object.
        this.mTransportRtspPacket.streamInfo = this.mProfileInfo;
        // ---------------------------------------------------------
        if (this.mRendererView != null) {
            this.mRendererView.setProfileInfo(mProfileInfo);
        }
    }

    private void requestPlayback(String startTime, String endTime) 
    {
    	LogManager.onLogStart();
    	// ---------------------------------------------------------
    	new StringBuilder("startTime = ").append(startTime).append(" , endTime = ").append(endTime); 
    	LogManager.onLogStart();
    	// ---------------------------------------------------------
    	mCallManager.clearRtspHeader();
    	mCallManager.addRtspHeader("Frames", "all");
    	mCallManager.addRtspHeader("Range" , "clock="+startTime+"-"+endTime);
    	mCallManager.setRtspUri("/recording/play.smp");
    	start();
    	// ---------------------------------------------------------
    }

    /**
     * Adds lastTime seconds to the time-of-day part of mPlaybackStartTime and keeps the date part.
     * For example, a start time ending in T101550Z with lastTime 20 gives 10:16:10, which is
     * returned as the same date part followed by T101610Z. If parsing fails, an empty string is
     * returned.
     */
    private String getCurrentPlayTime(int lastTime) 
    {
    	String[] timeArray = null;
    	String resultTime  = "";

    	String tempTime  = "";
    	String timeStr   = "";
    	String getTime   = "";
    	String dst       = "";
    	String secStr    = "";
    	String minuteStr = "";
    	String hourStr   = "";
    	
    	int mSec  = 0;
    	int mHour   = 0;
    	int mMimute = 0;
    	int mSecond = 0;
    	
    	SimpleDateFormat stateDateFormat = null;
    	Calendar date = null;

    	try {
    		timeArray = mPlaybackStartTime.split("T");
    		tempTime  = timeArray[0];
    		timeStr   = timeArray[1];
    		getTime   = timeStr.split("Z")[0];
    		hourStr   = getTime.substring(0,2);
    		minuteStr = getTime.substring(2,4);
    		// The seconds are everything after the first four digits of the HHmmss part.
    		secStr    = getTime.substring(4, getTime.length());

    		int mPlayLastSecond = 1000;
    		mHour   = Integer.parseInt(hourStr);
    		mMimute = Integer.parseInt(minuteStr);
    		mSecond = Integer.parseInt(secStr);
    		mSec    = mPlayLastSecond*lastTime;
    		date    = Calendar.getInstance();

    		// Only the hour, minute and second matter here, because the result is formatted back
    		// as HHmmss.
    		date.set(1, 1, 1, mHour, mMimute, mSecond);
    		date.setTimeInMillis(date.getTimeInMillis()+mSec);
    		// ---------------------------------------------------------
    		stateDateFormat = new SimpleDateFormat("HHmmss");
    		dst             = stateDateFormat.format(date.getTime());
    		resultTime      = tempTime+"T"+dst+"Z";
    		// ---------------------------------------------------------
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	new StringBuilder("getCurrentPlayTime()  lastTime = ").append(lastTime).append("  ,resultTime = ").append(resultTime);
    	LogManager.onLogStart();   	
    	// ---------------------------------------------------------
    	return resultTime;
    }
    
    private void registerPhoneStateListener()
    {
    	TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
    	// Phone call state changes are delivered to PhoneCallListener from here on.
    	tm.listen(this.mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    
    private void unRegisterPhoneStateListener()
    {
    	TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
    	tm.listen(this.mPhoneListener, PhoneStateListener.LISTEN_NONE);
    }
    
    /**
     * A ringing call mutes music, marks a forced stop and shows the disconnect dialog, which also
     * clears the session. Going off-hook unmutes music again.
     */
    final class PhoneCallListener extends PhoneStateListener 
    {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) 
        {
        	if (state == TelephonyManager.CALL_STATE_IDLE) {
	    		new StringBuilder("PhoneState STATE_IDLE : Incoming number ").append(incomingNumber);
	    		LogManager.onLogStop();
        	} else if (state == TelephonyManager.CALL_STATE_RINGING) {
	    		new StringBuilder("PhoneState STATE_RINGING : Incoming number ").append(incomingNumber);
	    		LogManager.onLogStop();
	    		// ---------------------------------------------------------
	        	isForceStop = true;
	        	try {
	        		if (mAudioManager != null) {
	    	    		mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
		    		}
	        		showDisconnectDialog();
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
        	} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
	    		new StringBuilder("PhoneState STATE_OFFHOOK : Incoming number ").append(incomingNumber);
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
    };
    
    private void pauseAction()
    {
    	try 
    	{
	    	// ---------------------------------------------------------
        	this.onConfigurationChanged(Resources.getSystem().getConfiguration());
	    	// ---------------------------------------------------------
	        if (CameraUtils.isScreenOff(this) == true || CameraUtils.isKeyguardLocked(this) == true) {
	        	this.mTransportRtspPacket.useServerAddress = false;
	            this.clear();
	            this.isForceStop = true;
	            return;
	        }
	    	// ---------------------------------------------------------
	    	if (this.isShowDefualtDialog() == false) {
	    		this.isPlayPause = true;
	    		this.mSaveTime   = this.mPlayBackSeekBar.getProgress();
	    		// ---------------------------------------------------------
	    		if (this.mTimerThread != null) {
	    			this.mTimerThread.cancel();
	    			this.mTimerThread = null;
	    		}
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /** @brief : Action */
    private void stopAction()
    {
    	// ---------------------------------------------------------
    	try {
    		// Throws if the receiver is not registered. The exception is caught, so the teardown
    		// below still runs.
    		unregisterReceiver(brScreenReceiver);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	// ---------------------------------------------------------
    	try {
    		LogManager.onLogStart();
	    	// Any open dialog is swapped for the disconnect dialog, whose dismissal finishes the
	    	// activity.
	    	if (this.isShowDefualtDialog() == true) {
	    		this.closeDefualtDialog();
	    		this.showDisconnectDialog();
	    	}
	    	// The false argument calls resumeDraw on the renderer instead of pauseDraw, then hangs
	    	// up and clears the RTSP headers.
	    	this.clear( false );
	    	this.closeProgressDialog();
	    	try {
	    		this.mZoomControl.reset();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	// ---------------------------------------------------------
	    	if (mTransportRtspPacket != null) {
	    		// Resets the shared RTSP client's flags so it starts inactive when it is used
	    		// next.
	    		this.mTransportRtspPacket.useServerAddress = false;
	    		this.mTransportRtspPacket.active = false;
	    		this.mTransportRtspPacket.ready  = false;
	    	}
	    	try {
	    		System.gc();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	// ---------------------------------------------------------
	    	this.clearSurface();
	    	// ---------------------------------------------------------
    	} catch (Exception e) {
    		e.printStackTrace();
        }
    }

    /** @brief   : Clear Surface */
    private void clearSurface() 
    {
    	LogManager.onLogStart();
    	try {
    		if (this.mRendererView != null) {
    	    	// ---------------------------------------------------------
    			this.mRendererView.release();
    	    	// ---------------------------------------------------------
    			this.mRendererView.clearFocus();
    			this.mRendererView.destroyDrawingCache();
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /** @brief : Start **/
    private void start() 
    { 
        // ---------------------------------------------------------
        this.mMediaPlayer = new MediaLiveSession(this, mJid, mPrivateKey, this.mProfileInfo, this);

    	// Each call makes a new session with this activity as its listener, replacing the previous
    	// one. On the restart and next-segment paths, clear has already hung that one up.
    	this.mMediaPlayer.startCall();
    	// ---------------------------------------------------------
    }
    
    /**
     * Marks the current intent when the locale changes. The next onCreate with that intent reads
     * EXTRAS_CHANGE_LANGUAGE as true.
     */
    private BroadcastReceiver changeLocaleDetector = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                Intent i = getIntent();
                i.putExtra(EXTRAS_CHANGE_LANGUAGE, true);
                setIntent(i);
                LogManager.onLogStart();
            }
		}
    };
    
    /** @brief : Register Change Locale */
    private void registerChangeLocale() 
    {
    	try {
    		IntentFilter filter = new IntentFilter();
    		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
    		registerReceiver(changeLocaleDetector, filter);
    	} catch (Exception e) { 
    		e.printStackTrace(); 
    	}
    }
    
    /** @brief : Unregister Change Locale */
    private void unregisterChangeLocale() 
    {
    	try {
    		unregisterReceiver(changeLocaleDetector);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /** @brief : Media Play Bar를 보여 준다. **/
    private void showPlayBackProgressBar(boolean isShow)
    {
    	if (this.mPlayBackProgressbarRelativeLayout != null) {
    		this.mPlayBackProgressbarRelativeLayout.setVisibility((isShow == true) ? View.VISIBLE : View.GONE);
    	}
    }
    
    /** @brief : Media Pause&Play CheckBox를 보여 준다. **/
    private void showPauseAndPlayCheckBox(boolean isShow)
    {
    	if (this.mPauseAndPlayCheckBox != null) {
    		this.mPauseAndPlayCheckBox.setVisibility((isShow == true) ? View.VISIBLE : View.GONE);
    	}
    }
    
    private void removeNotification()
    {
        try {
			NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels the notification posted under this fixed id, if any, on every resume.
			notificationManager.cancel(5222);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /** @brief : Start Rendering(초기 값 등록) **/
    private void startRendering() 
    {
		try {    	
	    	if (this.mRendererView == null) {
	    		LogManager.flushLog();
	    		return;
	    	}
	    	// ---------------------------------------------------------
	    	this.mRendererView.startDrawThread();
	    	// ---------------------------------------------------------
	    	this.mAudioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
	    	try {
		    	// Abandoning first means repeated calls from restart and playNextLive keep a
		    	// single focus request for the same listener.
		    	this.mAudioManager.abandonAudioFocus(this.afChangeListener);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	this.mAudioManager.requestAudioFocus(this.afChangeListener, 
	    			AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	    	// Volume keys control the music stream while this screen is in front.
	    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    	// ---------------------------------------------------------
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    private void registerScreenReciver()
    {
    	try {
    		//-----------------------------------------------
    		try {
    			// Unregistering first stops repeated resumes from registering twice. The exception
    			// when nothing is registered is ignored.
    			unregisterReceiver(this.brScreenReceiver);
    		} catch (Exception e) {
    		}
    		//-----------------------------------------------
    		IntentFilter iFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    		iFilter.addAction(Intent.ACTION_SCREEN_OFF);
    		registerReceiver(this.brScreenReceiver, iFilter);
    		//-----------------------------------------------
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
	private final BroadcastReceiver brScreenReceiver = new BroadcastReceiver()
	{
		@Override
	    public void onReceive(Context context, Intent intent)
		{
			try 
			{
				new StringBuilder("ScreenReceiver : ").append(intent.getAction());
				LogManager.onLogStart();
				
                // Only screen-off is acted on. If the screen really is off or locked, any dialog
                // is replaced by the disconnect dialog after a forced stop is marked.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
                {
                	if ((CameraUtils.isScreenOff(PlayBackLive.this) == true) || (CameraUtils.isKeyguardLocked(PlayBackLive.this) == true)) {
						closeDefualtDialog();
						
                		isForceStop = true;
            			try 
            			{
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
   
   private void clearPlaybackTimerThread() 
   {
	   if (this.mTimerThread != null) {
		   this.mTimerThread.cancel();
		   this.mTimerThread = null;
	   }
   }
   
   /**
    * Runs on the UI thread once the renderer has a frame. It syncs the position, sets the overlay
    * and seek bar state, and starts a new PlaybackTimer for the segment.
    */
   private void loadingCompleteCallback() 
   {
	   LogManager.onLogStart();
		// ---------------------------------------------------------
	   	stopTimeOut();
	   	// ---------------------------------------------------------
	   	this.mCurrentTime = this.mSaveTime;
	   	// ---------------------------------------------------------
	   	if (this.mTitleLayout != null) {
	   		boolean isShow = (this.mTitleLayout.getVisibility() == View.VISIBLE);
	   		this.showPlayBackProgressBar(isShow);
	   		this.showPauseAndPlayCheckBox(isShow);
	   	}
	   	// ---------------------------------------------------------
	   	if ((this.mPlayBackSeekBar != null) && (this.isRestart == true)) {
	   		this.mPlayBackSeekBar.setEnabled(true);
	   	}
	   	// ---------------------------------------------------------
	   	this.isPlayPause   = false;
	   	this.isRestart     = false;
	   	// ---------------------------------------------------------
	   	stopTimeOut();
	   	// ---------------------------------------------------------
   	    this.clearPlaybackTimerThread();
   	    // ---------------------------------------------------------
   	    this.mTimerThread = new PlaybackTimer();
   	    int startMs = PlaybackTimer.getTimeMs(this.mPlaybackStartTime);
   	    // The segment length in milliseconds is end minus start. For 10:00:00 to 10:05:00 that is
   	    // 300000 ms, and the timer's timeout is 306000 ms once the 6 s lead is added.
   	    this.mTimerThread.durationMs = PlaybackTimer.getTimeMs(this.mPlaybackEndTime) - startMs;
   	    this.mTimerThread.setTimeout(this.mTimerThread.durationMs + this.mTimerThread.leadMs);
   	    new StringBuilder("Thread Start Play mCurrentTime = ").append(this.mRendererView.getCurrentPlayTime() / 1000);
   	    LogManager.onLogStop();
   	    // ---------------------------------------------------------
   	    this.mTimerThread.listener = new TimeUpdateListener() {
   		@Override
   		public void onTimeUpdate() {
   			// Ticks arrive on the timer's thread, so the view updates are posted to the UI thread.
   			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if ((mRendererView != null) && (mTimerThread != null)) {
						   	if ((mPlayBackSeekBar != null) && (mPlayBackSeekBar.isEnabled() == false)) {
						   		mPlayBackSeekBar.setEnabled(true);
						   	}
						   	int timeOut = -1;
						   	// The renderer reports milliseconds since this stream began. Adding
						   	// the offset gives the segment position: after a seek to 30 s, a
						   	// renderer time of 5000 ms gives 35.
						   	mCurrentTime = (int)mRendererView.getCurrentPlayTime() / 1000;
						   	timeOut      = mTimerThread.durationMs / 1000;
						   	mCurrentTime = mSaveTime + mCurrentTime;
						   	// ---------------------------------------------------------
						   	if ((mPlayBackSeekBar != null) && (isSeekBarTouch == false)) {
						   		mPlayBackSeekBar.setMax(timeOut);
						   		mPlayBackSeekBar.setProgress(mCurrentTime);
	                     	}
						   	// ---------------------------------------------------------
		                    new StringBuilder("Play mCurrentTime = ").append(mCurrentTime)
		                    .append(", mSaveTime = ").append(mSaveTime)
		                    .append(", timeOut = ").append(timeOut);
		                	LogManager.onLogStop();
		                	
		                	boolean isLastTimePlaying = false;
		                	// ---------------------------------------------------------
		                	// Play Time이 끝 났는지 확인 한다.
		                	if (mPrevTime == mCurrentTime) {
		                		mCurrentTimeSameCount++;
		                	} else {
		                		mPrevTime = mCurrentTime;
		                		mCurrentTimeSameCount = 0;
		                	}
		                	// ---------------------------------------------------------
		                	final int CHECK_TIME_COUNT = 6;
		                	// Counts as finished when within 6 s of the end and unchanged for at
		                	// least 12 ticks (about 6 s at 500 ms per tick). For example, with
		                	// timeOut 300 and the position stuck at 296 for 12 ticks, playback is
		                	// treated as done.
		                	if (((timeOut - mCurrentTime) <= CHECK_TIME_COUNT) && (CHECK_TIME_COUNT <= mCurrentTimeSameCount/2)) {
		                		isLastTimePlaying = true;
		                	}
		                	// ---------------------------------------------------------
		                	if (((mCurrentTime >= timeOut)) || (isLastTimePlaying == true)) {
		                		mTimerThread.cancel();
		                		if (mPlayBackSeekBar != null) {
		                			mPlayBackSeekBar.setEnabled(false);
	                            	mPlayBackSeekBar.setProgress(mPlayBackSeekBar.getMax());
	                            }
		                		if (isNextPlay()) {
		                			isPlayPause = true;
		                			clear();
		                			showNextPlayDialog();
		                		} else {
		                			isLastPlayback = true;
		                			showDisconnectDialog();
		                		}
		                	}
					   }
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
   			});
   		}

   		@Override
   		public void onFinished() {
        	if (mPlayBackSeekBar != null) {
           		// The timer ran out (the segment's length and the lead): the seek bar shows it complete.
           		int timeOut = mPlayBackSeekBar.getMax();
           		mPlayBackSeekBar.setProgress(timeOut);
           	}
        	// Same ending as in the tick handler, except that the last-play message is passed
        	// directly and does not depend on isForceStop.
        	if (isNextPlay()) {
    			isPlayPause = true;
    			clear();
    			showNextPlayDialog();
    		} else {
    			isLastPlayback = true;
    			showDisconnectDialog(R.string.playback_last_play);
    		}
   		}	 
		  
	   };
 	   // ---------------------------------------------------------
 	   this.mTimerThread.start();
   }
	    
   private int getAudioRecordMinBufferSize() 
   {
	    // Minimum buffer for 8 kHz, mono, 16-bit PCM.
	    int mBufferSize = AudioRecord.getMinBufferSize(8000, 
	    		AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
	    // VOICE_COMMUNICATION (7) on newer platforms
	    int audioSource = Build.VERSION.SDK_INT > 10 ? 7 : MediaRecorder.AudioSource.VOICE_RECOGNITION;
	    // Creating the recorder here is a side effect. In sendVoice this method is called as the
	    // first argument of setBuffer, so the mAudioRecord read for the second argument is already
	    // the new one.
	    this.mAudioRecord = new AudioRecord(audioSource, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, 
	    		AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
		return mBufferSize;
   }
   
   private void stopAudio() 
   {
       // Gives up the focus requested in startRendering.
       if (this.mAudioManager != null) {
    	   try {
    		   this.mAudioManager.abandonAudioFocus(this.afChangeListener);
    	   } catch (Exception e) {
    		   e.printStackTrace();
    	   }
       }
		try {
			if (this.mAudioStreamThread != null) {
				// ---------------------------------------------------------
				this.mAudioStreamThread.muted = false;
	    		this.mAudioStreamThread.running = false;
			}
       	} catch (Exception e) {
       		e.printStackTrace();
       	} finally {
       		this.mAudioStreamThread = null;
       	}
		// Unmutes music and stops and releases any microphone recording.
		this.sendVoice(false);
   }
   
    /**
     * With true, music is muted and a RecordPlayThread starts feeding microphone audio into the
     * session. With false, music is unmuted, and the record thread is interrupted and the recorder
     * released.
     */
    private void sendVoice(boolean isMuted) 
    {
    	if (this.mAudioStreamThread != null) {
    		this.mAudioStreamThread.muted = isMuted;
    	}
		try {
			if (this.mAudioManager != null) {
				new StringBuilder("mAudioManager setStreamMute = ").append(isMuted);
	    		LogManager.onLogStart();
	    		this.mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, isMuted);
	    	} else {
	    		LogManager.flushLog();
	    	}
		} catch (Exception e) {
			e.printStackTrace();
    	}
		if (isMuted == true) {
			this.mRecordPlayThread = new RecordPlayThread(this.mAudioStreamThread, this.mMediaPlayer, this, true);
			this.mRecordPlayThread.setBuffer(this.getAudioRecordMinBufferSize(), this.mAudioRecord);
			this.mRecordPlayThread.start();
		} else {
			try {
		    	if (this.mRecordPlayThread != null) {
		    		this.mRecordPlayThread.interrupt();
		    		this.mRecordPlayThread = null;
		    	}
			} catch (Exception e) {
				e.printStackTrace();
	    	}
			try {
				if (this.mAudioRecord != null) {
			    	this.mAudioRecord.release();
			    	this.mAudioRecord = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    } 
    
	private void runAudioThread() 
	{
		// After back has been pressed, any audio is torn down instead of started.
		if (this.isBackPressed == true) {
			this.clearAudio();
			return;
		}
		try 
		{
			if (this.mAudioStreamThread != null) {
				// A thread that exists but is not running is started. When there is none, a new
				// one is created and started.
				if (this.mAudioStreamThread.isAlive() == false) {
					this.mAudioStreamThread.start();
				}
			} else {
				this.mAudioStreamThread = new AudioStreamThread();
				this.mAudioStreamThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /** @brief: AUDIO 처리를 멈춘다. **/
	public void clearAudio() 
	{
		// ---------------------------------------------------------
		if (this.mStreamBufferItem != null) {
      	   // Marks the shared buffer as having no audio before the audio thread and recorder are
      	   // stopped.
      	   this.mStreamBufferItem.audioReady = false;
         }
		this.stopAudio();
	}
	
	 private void clearCheckLoadingThread() 
	 {
		 // Interrupting wakes the thread from its sleep. It then returns without calling
		 // loadingCompleteCallback.
		 if (this.mLoadingThread != null) {
			 this.mLoadingThread.interrupt();
			 this.mLoadingThread = null;
		 }
	 }
	 
   private void checkLoadingThread() 
   {
   	LogManager.onLogStart();
   	// ---------------------------------------------------------
   	clearCheckLoadingThread();
   	// ---------------------------------------------------------
   	this.mLoadingThread = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				if (mRendererView == null) {
					mRendererView = (RendererView)findViewById(R.id.MediaView_Frame);
		        }
		        while ((mRendererView != null) && (mRendererView.isReady() == false)) {
		        	try {
		        		Thread.sleep(100);
		        	} catch (Exception e) {
		        		e.printStackTrace();
		        		return;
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
   	this.mLoadingThread.start();
   }
   
    /** @brief : 화면 구성을 설정한다. **/
	private void setConfiguration(Configuration newConfig) 
	{
		try {
			if (this.mRendererView != null) {
				int widht  = this.getWindowManager().getDefaultDisplay().getWidth();
				int height = this.getWindowManager().getDefaultDisplay().getHeight();
				// ---------------------------------------------------------
            	new StringBuilder("setConfiguration() Tools.getStatusBarHeight(this) = ").append(CameraUtils.getStatusBarHeight(this));
            	LogManager.onLogStart();
            	
            	new StringBuilder("setConfiguration() Tools.getNavigationBarHeight(this) = ").append(CameraUtils.getNavigationBarHeight(this));
            	LogManager.onLogStart();
            	
        		int statusBarHeight     = CameraUtils.getStatusBarHeight(this);
        		int navigationBarHeight = CameraUtils.getNavigationBarHeight(this);
        		
        		// On API levels 11 to 13, with a status bar and no navigation bar, the status bar
        		// height is subtracted from the display height given to the renderer.
        		if ((Build.VERSION.SDK_INT >= 11) && (Build.VERSION.SDK_INT <= 13) && (statusBarHeight > 0) && (navigationBarHeight==0)) {
        			height = height-CameraUtils.getStatusBarHeight(this);
        		}
				// ---------------------------------------------------------
				this.mRendererView.setDisplaySize(widht, height);
			}
			// StreamBuffer.running is true in portrait and false in any other orientation.
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				this.mStreamBufferItem.running = true;
	    	} else {
	    		this.mStreamBufferItem.running = false;
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showDisconnectDialog() 
	{
		try {
			new StringBuilder("DISCONNECT_DIALOG isForceStop = ").append(this.isForceStop)
					.append("  , isPlaybackTimeOut = ").append(this.isLastPlayback)
					.append("   , isRestart = ").append(this.isRestart);
    		LogManager.onLogStart();
			// The last-play text is used only when playback really reached its end without a
			// forced stop; every other case shows the generic disconnected text.
			if ((this.isForceStop == false) && (this.isLastPlayback == true)) {
				this.showDisconnectDialog(R.string.playback_last_play);
			} else {
				this.showDisconnectDialog(R.string.Disconnected);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void showDisconnectDialog(final int resId) 
	{
		LogManager.onLogStart();
		// Only one default dialog is shown at a time. Returning here also skips the clear below.
		if (this.isShowDefualtDialog() == true) {
			return;
		}
		try {
			this.stopTimeOut();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Closing the dialog ends the activity through the onStop callback.
					showDefaultDialog(getString(resId), new LifecycleListener() {
				        @Override
				    	public void onReset() {}
				        @Override
				    	public void onStart() {}
				        @Override
				        public void onStop() { finish();}
				     });
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Posted after the dialog, so both run on the UI thread in that order and the session is
		// cleared while the dialog shows.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				clear();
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
					// Gives a relay connection 20 s. If that runs out, the session is cleared, and
					// receiveIceRelayPacket cancels the timeout when relay data arrives.
					startTimeOutCheck(20000, new TimeoutListener() {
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
		// Any earlier audio is stopped first, so a second call does not leave two audio threads or
		// recorders.
		this.clearAudio();
		try {
			new StringBuilder("mProfileInfo.isAudioEnabled() = ").append(this.mProfileInfo.hasAudio());
		
			LogManager.onLogStart();
			// ---------------------------------------------------------
			if (this.isBackPressed == false) {
				if (this.mProfileInfo != null) {
					if (this.mProfileInfo.hasAudio() == true) {
						this.runAudioThread();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stopTurnRelay() {}
	
	@Override
	public void requestXmppMessage(String bodyDoc, String privateKey) {}

	@Override
	public void receiveIceRelayPacket() 
	{
		this.stopTimeOut();
	}
    
    /** @brief      : clear **/
	public void clear() {
		// The public form pauses drawing. stopAction uses the private form with false to resume
		// drawing instead.
		this.clear(true);
	}
    /**
     * Stops audio, the loading poll and the timer, sets the renderer's drawing state, hangs up the
     * session, and empties the RTSP headers and URI, so the next requestPlayback starts from a
     * blank request.
     */
    private void clear(boolean isPause)
    {
        // ---------------------------------------------------------
    	this.clearAudio();
    	// ---------------------------------------------------------
    	this.clearCheckLoadingThread();
    	// ---------------------------------------------------------
    	this.clearPlaybackTimerThread();
    	// ---------------------------------------------------------
    	if (this.mRendererView != null) {
    		if (isPause == true) {
        		this.mRendererView.pauseDraw();
    		} else {
    			this.mRendererView.resumeDraw();
    		}
    	}
    	// ---------------------------------------------------------
    	if (this.mMediaPlayer != null) {
    		this.mMediaPlayer.hangUp();
    	}
    	// ---------------------------------------------------------
		mCallManager.clearRtspHeader();
		mCallManager.setRtspUri("");
    }

    private void restart() 
    {
    	LogManager.onLogStart();
    	// ---------------------------------------------------------
    	this.isRestart = true;
    	// isRestart is set before the hang-up, so onSessionDeinit knows to reconnect from
    	// mSaveTime.
    	this.clear();
    	// ---------------------------------------------------------
    	this.showProgressDialog(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog)
			{
				clear();
				onBackPressed();
			}
		});
    	// ---------------------------------------------------------
    	startTimeOutCheck(25000, new TimeoutListener() {
			@Override
			public void onTimeOut() 
			{
				LogManager.onLogStop();
				showDisconnectDialog();
			}
		}, false);
    	// ---------------------------------------------------------
    	if (this.mPlayBackSeekBar != null) {
    		this.mPlayBackSeekBar.setEnabled(false);
    	}
    	// The new start time is the segment start plus mSaveTime seconds.
    	String startTime = getCurrentPlayTime(mSaveTime);
    	new StringBuilder("startTime = ").append(startTime).append("  , mPlaybackEndTime = ").append(mPlaybackEndTime);
    	LogManager.onLogStart();
    	// ---------------------------------------------------------
    	if (startTime.equals(mPlaybackEndTime)) {
    		isMoveLastSeekBar = true;
    		isPlayPause = true;
    		isRestart = false;
    		return;
    	}
    	// ---------------------------------------------------------
    	if (isPlayPause == true) {
    		this.isRestart = false;
    		this.setProfile();
    		this.requestPlayback(startTime, mPlaybackEndTime);
    		this.startRendering();
    		checkLoadingThread();
    	} else {
    		isPlayPause = true;
    		clear();
    	}
    }
    
    /** @brief      : onSessionDeinit **/
    @Override
    public void onSessionDeinit() 
    {
    	LogManager.onLogStart();
    	// ---------------------------------------------------------
    	new StringBuilder("isPlayPause = ").append(isPlayPause).append("  , isRestart = ").append(isRestart)
    	.append("  , isNextPlay() = ").append(isNextPlay());
    	LogManager.onLogStart();
    	
    	// Only an intentional teardown is handled quietly here: a reconnect for a restart, the
    	// end-of-segment choice after a seek to the end, or simply closing the progress dialog.
    	if (this.isPlayPause == true) {
    		if (this.isRestart == true) {
    			this.setProfile();
    			this.requestPlayback(this.getCurrentPlayTime(this.mSaveTime), this.mPlaybackEndTime);
    			this.startRendering();
        		checkLoadingThread();
        		// ---------------------------------------------------------
    			return;
    		}
    		if (this.isMoveLastSeekBar == true) {
    			this.isMoveLastSeekBar = false;
    			if (this.isNextPlay()) {
    				this.showNextPlayDialog();
    			} else {
    				this.isLastPlayback = true;
    				this.showDisconnectDialog();
    			}
    		}
    		this.closeProgressDialog();
    		// ---------------------------------------------------------
    	} else {
    		// The session ended without a pause, seek or next-segment request, so the user is told
    		// it disconnected.
    		this.showDisconnectDialog();
    	}
    }

    /**
     * Callbacks from PlaybackTimer: onTimeUpdate on every tick and onFinished when the timeout
     * passes.
     */
    interface TimeUpdateListener {
		void onFinished();
		void onTimeUpdate();
	}

	/**
	 * Tick source for the playback position. durationMs is set by loadingCompleteCallback, and the
	 * timeout adds leadMs so the stall check in the tick handler gets a margin past the nominal
	 * end.
	 */
	static final class PlaybackTimer extends TimedWorker 
    {
		int leadMs     = 6*1000;
		int durationMs = -1;
		TimeUpdateListener listener = null;
		
		public PlaybackTimer() {
			super(null);
		}
		
 		/**
 		 * Converts the HHmmss part after 'T' into milliseconds since midnight. For a string ending
 		 * in T013005Z this is 3600 + 1800 + 5 = 5405 s, so 5405000. A parse failure yields 0,
 		 * while too few digits makes substring throw to the caller.
 		 */
 		static int getTimeMs(String date) {
 			String timeStr = date.split("T")[1];
        	String timeWithoutZ = timeStr.split("Z")[0];
         
	 		int seconds = 0;
 			String h = timeWithoutZ.substring(0, 2);
	 		String m = timeWithoutZ.substring(2, 4);
	 		String s = timeWithoutZ.substring(4, 6);
	 		try {
	 			// ---------------------------------------------------------
	 			int intH = Integer.valueOf(h).intValue() * 60 * 60;
	 			int intM = Integer.valueOf(m).intValue() * 60;
	 			seconds = Integer.valueOf(s).intValue() + intH + intM;
	 			// ---------------------------------------------------------
	 		} catch (Exception e) {
	 			e.printStackTrace();
	 		}
	 		return seconds * 1000;
 		}
 		
 		@Override
 		public final void onBegin() {
 		}
 		
 		/** Polls every 500 ms; returns 202 when cancelled, 203 when timed out. */
 		@Override
 		public final int doWork() throws InterruptedException {
      		// The listener is called before the cancel check, so one more tick can arrive after
      		// cancel.
      		do
      		{
      		   	Thread.sleep(500);
      		   	if (listener != null) {
      		   		listener.onTimeUpdate();	
      		   	}
                // ---------------------------------------------------------
      		   	if (cancelled) {
      		   		return 202;
      		   	}
      		} while (!isTimedOut());
      		return 203;
 		}
 		
 		@Override
 		public final void onStopped() {
 		}

 		@Override
 		public final Object onComplete(int condition) {
 			return null;
 		}
 		
 		@Override
 		public final void onTimedOut() {
      		if (listener != null) {
      			listener.onFinished();	
      		}
 		}
 	};
    
    private void setPlayTime(int playTime)
    {
        // Builds both timestamps from the list entry at playTime and the stored date, zero-padding
        // each field. Month 3 becomes "03" and 09:05:03 becomes "090503". An index outside the
        // list throws.
        TimeLineData data = mTimeList.get(playTime);
        GregorianCalendar startCal = data.startTime;
        GregorianCalendar endCal   = data.endTime;
        // ---------------------------------------------------------
    	int startH = startCal.get(GregorianCalendar.HOUR_OF_DAY);
    	int startM = startCal.get(GregorianCalendar.MINUTE);
    	int startS = startCal.get(GregorianCalendar.SECOND);
        int endH   = endCal.get(GregorianCalendar.HOUR_OF_DAY);
        int endM   = endCal.get(GregorianCalendar.MINUTE);
        int endS   = endCal.get(GregorianCalendar.SECOND);
        // ---------------------------------------------------------
        String month = String.valueOf(this.mMonth);
        String day   = String.valueOf(this.mDay);
        if (this.mMonth < 10) {
        	month = "0"+this.mMonth;
        }
        if (this.mDay < 10) {
        	day = "0"+this.mDay;
        }
        // ---------------------------------------------------------
        String startHour   = (startH<10) ? "0"+String.valueOf(startH) : String.valueOf(startH);
        String startMinute = (startM<10) ? "0"+String.valueOf(startM) : String.valueOf(startM);
        String startSecond = (startS<10) ? "0"+String.valueOf(startS) : String.valueOf(startS);
        String endHour     = (endH<10) ? "0"+String.valueOf(endH) : String.valueOf(endH);
        String endMinute   = (endM<10) ? "0"+String.valueOf(endM) : String.valueOf(endM);
        String endSecond   = (endS<10) ? "0"+String.valueOf(endS) : String.valueOf(endS);
        // ---------------------------------------------------------
        String startTime = String.format("%s%s%sT%s%s%sZ", mYear, month, day, startHour, startMinute, startSecond);
        String endTime   = String.format("%s%s%sT%s%s%sZ", mYear, month, day, endHour, endMinute, endSecond);
        // ---------------------------------------------------------
        this.mPlaybackStartTime = startTime;
        this.mPlaybackEndTime   = endTime;
    }
    
    private void setStringDate(String day)
    {
		 // Expects three dot-separated numbers: year, month, day. The dot is escaped because split
		 // takes a regular expression.
		 String[] strArry = day.split("\\.");
		 this.mYear  = Integer.parseInt(strArry[0]);
		 this.mMonth = Integer.parseInt(strArry[1]);
		 this.mDay   = Integer.parseInt(strArry[2]);
    }
    
    private void setStartAndEndTime(String startDay, String endDay)
    {
    	if (mStartTimeTextView != null) {
    		String dstStart = getTimeParser(startDay);
    		mStartTimeTextView.setText(dstStart);
    	}
    	if (mEndTimeTextView != null) {
    		String dstEnd = getTimeParser(endDay);
    		mEndTimeTextView.setText(dstEnd);
    	}
    }
    
    private String getTimeParser(String timeStr)
    {
    	String[] timeArray = null;
    	String dstTime     = "";

		// For a value ending in T090503Z this returns "09:05:03". It returns null when there is no
		// 'T' part.
		timeArray = timeStr.split("T");
		
		if ((timeArray != null) && (timeArray.length > 1)) {
			String timeStrTemp = timeArray[1];
			String time        = timeStrTemp.split("Z")[0];
			dstTime = time.substring(0,2)+":";
			dstTime +=time.substring(2,4)+":";
			dstTime +=time.substring(4,6);
		} else {
			dstTime = null;
		}
    	
    	return dstTime;
    }
    
    /**
     * There is a next segment only when mTimeList has an entry after the current position. When
     * there is no list, this always answers true.
     */
    private boolean isNextPlay()
    {
    	boolean isNextPlayable = false;
    	
    	if (this.mTimeList != null) {
    		int lastPlay = mTimeList.size()-1;
    		// For example, with three entries the last index is 2, so positions 0 and 1 have a
    		// next segment and position 2 does not.
    		isNextPlayable = (this.mPlayPosition < lastPlay) ? true : false;
    	} else {
    		isNextPlayable = true;
    	}
    	
    	return isNextPlayable;
    }
    
    private void playNextLive()
    {
    	// The next segment starts from its beginning, so the offset and the bar go back to 0.
    	this.mSaveTime = 0;
    	this.mPlayBackSeekBar.setProgress(this.mSaveTime);
    	this.clear();
    	showProgressDialog(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog)
			{
				clear();
				onBackPressed();
			}
		});
    	
    	// If the next segment does not load within 25 s, a stream error message is shown.
    	startTimeOutCheck(25000, new TimeoutListener() {
			@Override
			public void onTimeOut() 
			{
				LogManager.onLogStop();
				showDisconnectDialog(R.string.Xmpp_Stream_Err_401);
			}
		}, false);
    	setProfile();
    	// Advances to the next list entry and rebuilds the start and end times from it before the
    	// labels and the request use them.
    	setPlayTime(++mPlayPosition);
        setStartAndEndTime(mPlaybackStartTime, mPlaybackEndTime);
    	requestPlayback(mPlaybackStartTime, mPlaybackEndTime);
    	startRendering();
    	checkLoadingThread();
    }
    
    private void showNextPlayDialog() 
    {
    	if (isShowDefualtDialog() == true) {
    		return;
    	}
    	// The first listener clears and leaves the screen. The second plays the next segment.
    	showDefaultDialog(getString(R.string.playback_next_play), 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				clear();
				onBackPressed();
			}
		}, 
		new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				playNextLive();
			}
		});
    }
    
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			new StringBuilder("isChecked = ").append(isChecked);
    		LogManager.onLogStart();
    		// Checking pauses: the bar is frozen, the session is cleared with isPlayPause set, and
    		// the current second is saved. Unchecking calls restart, which sees isPlayPause and
    		// requests the stream again from that second.
    		if (isChecked == true) {
				showProgressDialog();
				isPlayPause = true;
				if (mPlayBackSeekBar != null) {
					mPlayBackSeekBar.setEnabled(false);
				}
				clear();
				mSaveTime = mCurrentTime;
			} else {
				restart();
			}
		}
	};
    
    /**
     * Has no body. It serves only as the listener passed to both requestAudioFocus and
     * abandonAudioFocus.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {}
	};

	@Override
	public void checkNetworkStatus(String allNetworkCnt, String useNatCnt, String useProxyCnt) {}

	@Override
	public void checkPrivacyMode() {}

    @Override
	public void audioSendStopped() {}
	
	@Override
	public void clearOptionMenuKeepEnable(MediaLive.BottomOptionMenuEnum MENU_ID) {}

	@Override
	public boolean isForceStop() {
		return false;
	}

	@Override
	public void sendCmdUser() {}

	@Override
	public void setOptionMenuKeepEnable(MediaLive.BottomOptionMenuEnum MENU_ID,
			boolean enable) {}
	
	@Override
	public void showROIConnectFailDialog() {}
	@Override
	public void startXmppRelay() {}
}
