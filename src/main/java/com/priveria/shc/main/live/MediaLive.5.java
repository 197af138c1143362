package com.priveria.shc.main.live;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.constant.SHCConstant;
import com.priveria.shc.xmpp.XmppControlResponse;
import com.priveria.shc.xmpp.XmppControlService;
import com.jallatec.smartcam.R;
import java.util.HashMap;

import unnamed.AlarmFlagRecord;
import unnamed.ArmingBlock;
import unnamed.CameraUtils;
import unnamed.CondControlPtzRequestHandler;
import unnamed.ConnectionListener;
import unnamed.ControlRequest;
import unnamed.DataManager;
import unnamed.LiveRelayCallback;
import unnamed.LiveStreamSession;
import unnamed.LogManager;
import unnamed.MediaLiveSession;
import unnamed.MediaPlayer;
import unnamed.MediaStreamController;
import unnamed.ResponseCallback;
import unnamed.ResultCallback;
import unnamed.RtspClient;
import unnamed.ScaledView;
import unnamed.StreamBuffer;
import unnamed.StreamConfig;
import unnamed.TimedWorker;
import unnamed.ToastHelper;

public class MediaLive 
extends BaseActivity
implements View.OnClickListener, ConnectionListener, LiveRelayCallback {
	private static final String TAG;

	private static final String[] MUSIC_FILE_NAME;

	/**
	 * Total bottom make icon enum
	 */
	public enum BottomOptionMenuEnum {
		PHONE_RECORD	(0),
		RECORD			(1),
		CLOUD			(2),
		CAPTURE			(3),
		IR_LED			(4),
		TWO_WAY			(5),
		HQ				(6),
		MUSIC			(7),
		BRIGHTNESS		(8),
		FLIP			(9),
		ROI				(10),
		VOICE_PLAY		(11),
		INFO			(12),
		NEXT			(13),
		PREV			(14),
		;

		private int resource;
		BottomOptionMenuEnum(int id){ this.resource = id; }
	};

	/** Popup */
	private PopupWindow mPopupBrightness = null, mPopupInfo = null, mPopupFlip = null, mPopupMusic = null;

	/** Popup - Music */
	private LinearLayout mPopupMusicLayout = null;

	/** Layout */
	private TextView mTitleTextView = null;
	private RendererView mRendererView = null;
	private LinearLayout mTitleLayout = null;

	/** Class */
	private MediaPlayer mMediaPlayer = null;
	private StreamConfig mProfileInfo = null;
	private RtspClient mTransportRtspPacket = null;
	private AudioManager mAudioManager = null;
	private CondControlPtzRequestHandler mZoomControl = null;
	private StreamBuffer mStreamBufferItem = null;

	/** Define */
	private PhoneCallListener mPhoneListener = null;
	private ScaledView mSwipeManager = null;
	private MediaStreamController mPhoneRecordingFileManager = null;
	private DataManager mDataManager = null;
	private Thread mLoadingThread = null;

	private XmppControlService mXmppControlService = null;

	private String mSelectedModel = null;
	private String mPrivateKey = null;
	private String mJid = null;
	private String mCameraName = null;
	private boolean isSupportTurn = false;
	private boolean isBackPressed = false;
	private boolean isForceStop = false;
	private boolean isPhoneRecordStopable = false;

	private HashMap<BottomOptionMenuEnum, ImageView> mBottomMenuMap = null;
	private HashMap<FlipMode, ImageView> mFlipPopupMenuMap = null;
	
	private PhoneRecordTimerThread mPhoneRecordTimerThread;

	/**
	 * MediaLive flip enum
	 */
	enum FlipMode {
		FLIP_NORMAL			(R.id.iv_flip1),
		FLIP_WIDTH			(R.id.iv_flip2),
		FLIP_HEIGHT			(R.id.iv_flip3),
		FLIP_WIDTH_HEIGHT	(R.id.iv_flip4),
		;
		
		private int resource;
		FlipMode(int id){ this.resource = id; }
	}
	
	/**
	 * Initialize Music list popup
	 */
	private void initPopupMusic(){
		try {
			final int musicCount = MUSIC_FILE_NAME.length;
			mPopupMusicLayout = (LinearLayout)View.inflate(this, R.layout.popup_music, null);
			// The popup is focusable and outside touchable with a background set, so a tap outside
			// it dismisses it.
			mPopupMusic = new PopupWindow(mPopupMusicLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopupMusic.setBackgroundDrawable(new BitmapDrawable());
			mPopupMusic.setOutsideTouchable(true);
			
			final TextView[] musicViews = new TextView[]{
					(TextView)mPopupMusicLayout.findViewById(R.id.firstMusicTextView),
					(TextView)mPopupMusicLayout.findViewById(R.id.secondMusicTextView),
					(TextView)mPopupMusicLayout.findViewById(R.id.thirdMusicTextView)
			};
			
			// Every dismissal re-enables the option menu and deselects the music icon, whichever
			// way the popup closed.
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
				for(int cc = 0; cc < childCount; cc++){
					if(null != musicLayout.getChildAt(cc)){
						final int musicIndex = cc;
						musicLayout.getChildAt(cc).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A row plays music only if its index is below both the text view
								// count and MUSIC_FILE_NAME.length. With three rows and two names,
								// the third row does nothing.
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
		XmppControlService.CommandValue commandValue = useMusic ? XmppControlService.CommandValue.ON : XmppControlService.CommandValue.OFF;
		showProgressDialog();
		ResponseCallback callback = new ResponseCallback(){
			@Override
			public void onResponse(XmppControlResponse res) {
				closeProgressDialog();
				// Permission denied opens the password dialog. Any other error is shown as the
				// camera not being connected.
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
		// A null name sends no request. An empty name is still sent, and the stop button relies on
		// that to send OFF.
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
		// All flip items are deselected. Modes with no view in the map are skipped.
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
			// FLIP_HEIGHT and FLIP_WIDTH_HEIGHT turn slot80 on, FLIP_WIDTH and FLIP_WIDTH_HEIGHT
			// turn slot81 on. For example, FLIP_WIDTH_HEIGHT writes 1 and 1, and FLIP_NORMAL
			// writes 0 and 0.
			final boolean isSlot80On	= FlipMode.FLIP_HEIGHT == flipMode || FlipMode.FLIP_WIDTH_HEIGHT == flipMode;
			final boolean isSlot81On	= FlipMode.FLIP_WIDTH == flipMode || FlipMode.FLIP_WIDTH_HEIGHT == flipMode;
			
			// SNH BN models take two on/off flags in the alarm flag record. Other models take one
			// mode value in the arming block.
			if(isSnhBnModel){
				AlarmFlagRecord alarmFlagRecord	= mDataManager.alarmFlagRecord;
				alarmFlagRecord.writeInt(AlarmFlagRecord.slot80, isSlot80On ? 1 : 0);
				alarmFlagRecord.writeInt(AlarmFlagRecord.slot81, isSlot81On ? 1 : 0);
				
				// The command must be set before packing, because the packet is sent as the
				// record's raw data.
				mXmppIPC.setCommand(101, 4);
				mXmppIPC.packSendPacket(alarmFlagRecord.data, true, mJid);
			} else {
				ArmingBlock armingBlock	= mDataManager.armingBlock;
				// The mode follows declaration order: FLIP_NORMAL=0, FLIP_WIDTH=1, FLIP_HEIGHT=2,
				// FLIP_WIDTH_HEIGHT=3.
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
		// The transport and the renderer share this one live (non-playback) config.
		// mTransportRtspPacket must already exist.
		mProfileInfo 			= new StreamConfig(this, mSelectedModel);
		mProfileInfo.isPlayback = false;
		mTransportRtspPacket.profileInfo = mProfileInfo;
		if (mRendererView != null) {
			mRendererView.setProfileInfo(mProfileInfo);
		}	
	}

	/**
	 * SNH-1010N models request the CMOS setting first. TURN support selects MediaLiveSession;
	 * otherwise LiveStreamSession is used.
	 */
	private void start() {
		if (mSelectedModel.contains(SHCConstant.EnumCameraModel.MODEL_SNH_1010N.model)) {
			getRequestCmos();
		}
		if (isSupportTurn) {
			mMediaPlayer = new MediaLiveSession(this, mJid, mPrivateKey, mProfileInfo, this);
		} else {
			mMediaPlayer = new LiveStreamSession(mJid, mPrivateKey, mProfileInfo, this);
		}
		mMediaPlayer.start();
	}

	private void registerScreenReciver() {
		// Unregistering first keeps the receiver from being registered twice. The exception raised
		// when it was not registered is ignored.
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
			// Without a renderer there is nothing to draw, so audio focus is not requested.
			if (mRendererView == null) {
				LogManager.flushLog();
				return;
			}

			mRendererView.startDrawThread();

			mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			try {
				// Any earlier focus request by this listener is released before asking again. A
				// failure here does not stop the new request.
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

	/**
	 * Audio manager
	 */
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};

	private void pauseAction() {
		try {
			// The current system configuration is re-applied. Playback is torn down and
			// isForceStop set only when the screen is off or the keyguard is locked.
			onConfigurationChanged(Resources.getSystem().getConfiguration());
			if (CameraUtils.isScreenOff(this) || CameraUtils.isKeyguardLocked(this)) {
				onPauseSub();
				isForceStop = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopAction() {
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
	 * Each popup is dismissed and then nulled, so it has to be rebuilt before reuse. Dismissing
	 * the music popup also runs its listener.
	 */
	private void clearAllPopupWindow() {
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
		try {
			if (isShowingTwoWayPopup()) {
				LogManager.onLogStop();
				requestEventNotiOn(false, false);
			}
			// Pausing drops the server address, then clears the stream.
			mTransportRtspPacket.useServerAddress = false;
			LogManager.onLogStart();
			clear();
		} catch (Exception e) { e.printStackTrace();
		}
	}

	/**
	 * The stream is cleared first. Event notifications are then turned off only if the two-way or
	 * voice popup is showing.
	 */
	private void onStopSub(){
		LogManager.onLogStart();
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

		// The transport is left inactive, not ready and without a server address.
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

	/**
	 * Timeout, relay mode and zoom are reset before the HQ flag changes. A non-TURN session is
	 * also cleared, and the player is then restarted.
	 */
	private void changeProfile(boolean isHQMode) {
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
			// The video is marked not ready so the loading check waits for new frames in the new
			// profile.
			mStreamBufferItem.videoReady = false;
			
			new StringBuilder("changeProfile isHQMode = ").append(isHQMode);
			LogManager.onLogStart();
			if(null != mBottomMenuMap){
				ImageView imageView = mBottomMenuMap.get(BottomOptionMenuEnum.HQ);
				if(null != imageView){
					imageView.setSelected(isHQMode);
				}
			}

			setTotalOptionMenuEnable(false);
			// While the option menu is showing, the title bar is forced visible with the camera
			// name.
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
			if(mMediaPlayer != null){
				LogManager.onLogStart(); 
				mMediaPlayer.restart();
				if(mRendererView != null){
					// Drawing stays off until checkLoadingThread reports the renderer ready.
					mRendererView.setDraw(false);
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
		checkLoadingThread();
	}

	private void clearCheckLoadingThread() {
		if (mLoadingThread != null) {
			mLoadingThread.interrupt();
			mLoadingThread = null;
		}
	}

	/**
	 * Only one loader runs at a time, because any previous one is interrupted first. The swipe
	 * selection is cleared before loading begins.
	 */
	private void checkLoadingThread() {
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
					
					// The loop polls every 100 ms until the renderer is ready and stops without
					// calling back once back is pressed. If no renderer is found, the callback
					// runs at once.
					while(mRendererView != null && !mRendererView.isReady()){
						try {
							Thread.sleep(100);
						} catch (Exception e) { e.printStackTrace(); }
						if(isBackPressed){
							return;
						}
					}
					
					// The completion callback touches views, so it is posted to the UI thread.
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
     * Phone recording
     */
	final class PhoneRecordTimerThread extends TimedWorker {
		
		TickListener listener = null;
		
		@Override public void onBegin() { }
		@Override public void onStopped() { }
		@Override public void onTimedOut() { }

		/**
		 * This ticks every 500 ms. The tick fires before the cancel check, so one last tick can
		 * follow a cancel. It returns 202 on cancel and 203 on timeout.
		 */
		@Override
		public int doWork() throws InterruptedException {
			while(true){
				Thread.sleep(500);
				if(null != listener){
					listener.onTick();
				}
				if(cancelled){
					return 202;
				}
				if(isTimedOut()){
					return 203;
				}
			}
		}
		
		@Override
		public Object onComplete(int reason) { return null; }
		
		public PhoneRecordTimerThread() { 
			// This worker has no result callback.
			super(null); 
		}
	}
	
	interface TickListener {
		void onTick();
	}
	
    /**
     * Clear the phone recording
     */
	private void clearPhoneRecording(){
		LogManager.onLogStart();
		if (mPhoneRecordingFileManager != null) {
			if (mPhoneRecordingFileManager.isPhoneRecording) {
				mPhoneRecordingFileManager.setPhoneRecording(false);
			}
			if (!isPhoneRecordStopable) {
				new StringBuilder("deletePhoneRecordFile ").append(mPhoneRecordingFileManager.recordFile);
				LogManager.onLogStart();
				if (mPhoneRecordingFileManager.recordFile != null) {
					CameraUtils.deleteFile(mPhoneRecordingFileManager.recordFile, true);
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
			// The icon is reset on the UI thread, so this method can be called from any thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					imageView.setSelected(false);
				}
			});
		}
	}
	
    final class IrLedTimer
    extends TimedWorker {

		public IrLedTimer(ResultCallback<String> callback) { super(callback); }

		@Override
		public int doWork() {
           try {
                do{
                	LogManager.onLogStart();
                    Thread.sleep(15000);
                    if (cancelled) {
                    	return 202;
                    }
                } while(!isTimedOut());
            } catch (InterruptedException e) {
            	return 202;
	        } catch (Exception e) {
	            e.printStackTrace();
	            return 202;
	        }
            return 203;
		}

		@Override
		public Object onComplete(int reason) {
			return null;
		}

		@Override
		public void onBegin() {
		}

		@Override
		public void onTimedOut() {
		}

		@Override
		public void onStopped(){}
    }
}
