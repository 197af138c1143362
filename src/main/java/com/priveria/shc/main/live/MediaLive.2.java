package com.priveria.shc.main.live;

import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.main.tab.CameraHome;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.xmpp.XmppControlConnection;
import com.priveria.shc.xmpp.XmppControlService;
import com.jallatec.smartcam.R;
import java.util.HashMap;

import unnamed.AudioStreamThread;
import unnamed.ConfigStore;
import unnamed.ConnectionListener;
import unnamed.ControlRequest;
import unnamed.KeepAliveTimer;
import unnamed.LifecycleListener;
import unnamed.LiveRelayCallback;
import unnamed.LogManager;
import unnamed.MediaPlayer;
import unnamed.MediaStreamController;
import unnamed.RecordPlayThread;
import unnamed.ResultCallback;
import unnamed.RtspClient;
import unnamed.ScaledView;
import unnamed.StreamBuffer;
import unnamed.StreamConfig;
import unnamed.StringUtil;
import unnamed.TimedWorker;
import unnamed.TimeoutListener;
import unnamed.ToastHelper;
import unnamed.XmppRelayManager;
import unnamed.XmppRelayManager.XmppTimeoutTask;

public class MediaLive extends BaseActivity implements View.OnClickListener, ConnectionListener, LiveRelayCallback {

	private LinearLayout mTwoWayLayout = null;
	private ImageView mTwowayMicImageView = null;
	private ItemAdapter mVoiceAdapter = null;

	private TextView mTimerCounter = null;
	private TextView mRelayTextView = null;
	private TextView mTitleTextView = null;		//full screen

	private RendererView mRendererView = null;
	private LinearLayout mOptionLayout = null;
	private LinearLayout mRoiLayout = null;
	
	private LinearLayout mTitleLayout = null;		// full screen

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
	private AudioRecord mAudioRecord = null;


	private ScaledView mSwipeManager = null;

	private MediaStreamController mPhoneRecordingFileManager = null;
	
	private XmppCounterThread mXmppCounterThread = null;

	private XmppControlService mXmppControlService = null;

	private Button mRoiCancelButton;
	private Button mRoiResetButton;
	private Button mRoiOkButton;

	private String mPrivateKey = null;

	private String mJid = null;
	private boolean isForceStop = false;

	private int mWizardType;


	private int mSelectedVoiceIndex = -1;
	private boolean isNewIntent = false;

	private boolean isFromPopup = false;
    private boolean isSupportTurn = false;
    private boolean isBackPressed = false;
    private boolean isAlreadyShowPopup = false;
	private boolean isCaptureClick = false;
	
	final class PhoneRecordTimerThread extends TimedWorker {
		TickListener listener = null;
		
		public PhoneRecordTimerThread() {
			super(null);
		}

		@Override
		public final void onBegin() {

		}

		@Override
		public final int doWork() throws InterruptedException {
			// Ticks every 500 ms. Cancellation is checked after the tick, so one more tick can
			// follow a cancel. Returns 202 when cancelled and 203 when timed out.
			do {
				Thread.sleep(500);

				if (listener != null) {
					listener.onTick();
				}

				if (cancelled == true) {
					return 202;
				}

			} while (isTimedOut() == false);

			return 203;
		}

		@Override
		public final void onTimedOut() { }

		@Override
		public final void onStopped() { }

		@Override
		public final Object onComplete(int result) {
			return null;
		}
	};

	interface TickListener
	{
		void onTick();
	}

	final class IntervalWaitThread extends TimedWorker {
		public IntervalWaitThread(ResultCallback<String> callback) {
			super(callback);
		}

		@Override
		public final int doWork() {
			try {
				// Waits in 15-second steps. Cancellation or interruption returns 202; a timeout
				// returns 203.
				do {
					String tag = MediaLive.TAG;
					LogManager.onLogStart();
					Thread.sleep(15000);

					if (cancelled == true) {
						return 202;
					}

				} while (isTimedOut() == false);

				return 203;
			} catch (InterruptedException e) {
				return 202;
			} catch (Exception e) {
				e.printStackTrace();
				return 202;
			}
		}

		@Override
		public final Object onComplete(int result) {
			return null;
		}

		@Override
		public final void onBegin() { }

		@Override
		public final void onTimedOut() { }

		@Override
		public final void onStopped() { }
	}

	enum RequestType {
		SET,
		GET,
		NONE
	}

	enum FlipMode {
		/**
		 * Each flip mode carries the id of its image view.
		 */
		FLIP_NORMAL(R.id.iv_flip1),
		FLIP_WIDTH(R.id.iv_flip2),
		FLIP_HEIGHT(R.id.iv_flip3),
		FLIP_WIDTH_HEIGHT(R.id.iv_flip4);

		private int resource;

		FlipMode(int resource) {
			this.resource = resource;
		}
	}

	/**
	 * The numbers run from 0 to 14 in declaration order.
	 */
	public enum BottomOptionMenuEnum {
		PHONE_RECORD(0),
		RECORD(1),
		CLOUD(2),
		CAPTURE(3),
		IR_LED(4),
		TWO_WAY(5),
		HQ(6),
		MUSIC(7),
		BRIGHTNESS(8),
		FLIP(9),
		ROI(10),
		VOICE_PLAY(11),
		INFO(12),
		NEXT(13),
		PREV(14);

		private int resource;

		BottomOptionMenuEnum(int resource) {
			this.resource = resource;
		}
	}

	private HashMap<BottomOptionMenuEnum, ImageView> mBottomMenuMap = null;
	private HashMap<BottomOptionMenuEnum, Boolean> mBottomMenuEnableMap = null;


	

	@Override
	public void onResume() {
		super.onResume();
		LogManager.onLogStart();
		isForceStop = false;
		try {

			// Shared instances are fetched only when missing, so resuming keeps the ones already
			// held.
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
			
			// The wake lock is taken on every resume and released in onStop only while it is held.
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}

			removeNotification();
			
			if (mTimerCounter != null) {
				mTimerCounter.setVisibility(View.GONE);
			}
			
			startRendering();

	        registerScreenReciver();
	        
			setConfiguration(getResources().getConfiguration());


			// While the renderer is not ready, all option menus stay disabled until loading
			// finishes.
			if (mRendererView != null && mRendererView.isReady() == false) {
				setTotalOptionMenuEnable(false);
				checkLoadingThread();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (mAudioManager != null) {
				// Playback is unmuted on resume, undoing a mute left by sendVoice(true).
				mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		isNewIntent = false;
	}

	@Override
	public void onBackPressed() {
		LogManager.onLogStart();
		try {

			// Back closes one layer at a time in this order: voice popup, two-way popup, option
			// menu, ROI mode. Only when none of them is open does it stop playback and leave.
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

			// Set before stopping so that a later startAudio will not restart audio.
			isBackPressed = true;
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
			}
			stopTimeOut(false);
			clear();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// finish() runs even when the stop steps above threw.
		finish();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	public void onPause() {
		try {
			
			pauseAction();
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void onStop() {
		LogManager.onLogStart();
		// Set before stopAction so that callbacks during teardown see the forced stop.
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
	
		// These wizard types return to MainTab. Otherwise, coming from a popup or with a popup
		// still showing leads to CameraHome with the JID and key; only the remaining cases close
		// normally.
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
			} else if (mPopupManager != null && mPopupManager.isShowing()) {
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
		// The layout is applied before the framework handles the change.
		setConfiguration(newConfig);
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * 다른 메뉴에서 컨트롤해야 unlock 하는 타입.
	 * @param enable	false = lock
     */
	@Override
	public void setOptionMenuKeepEnable(BottomOptionMenuEnum menu, boolean enable) {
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

			// Only menus already registered in mBottomMenuMap are locked or unlocked; nothing is
			// recorded unless the enable map exists.
			if (mBottomMenuMap.containsKey(menu) == false) {
				return;
			}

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
		try {

			if (mBottomMenuEnableMap == null) {
				return;
			}

			if (mBottomMenuMap.containsKey(menu) == false) {
				return;
			}

			// Removing the entry drops the lock that setOptionMenuKeepEnable recorded.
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
					
					// ROI, voice play and HQ stay locked while relaying, until another path clears
					// these locks.
					setOptionMenuKeepEnable(BottomOptionMenuEnum.ROI, false);
					setOptionMenuKeepEnable(BottomOptionMenuEnum.VOICE_PLAY, false);
					setOptionMenuKeepEnable(BottomOptionMenuEnum.HQ, false);
					
					// A new relay manager replaces any earlier one on each call.
					mXmppRelayPlayer = new XmppRelayManager(MediaLive.this, mJid, mPrivateKey, mProfileInfo, MediaLive.this);
					XmppRelayManager relayManager = mXmppRelayPlayer;
					if (relayManager.loginManager.isConnected()) {
						String tag = XmppRelayManager.TAG;
						LogManager.logDebug();
						relayManager.status.code = 412;
						try {
							LogManager.onLogStart();
							LogManager.onLogStart();
							// The Integer.MAX_VALUE marker makes checkNetworkStatus build the
							// "profile_xmpp_relay" URL.
							relayManager.profileInfo.setProfileNumber(Integer.MAX_VALUE);
							relayManager.status.connected = false;
							relayManager.stopped = false;
							new StringBuilder("mPrivateKey  = ").append(relayManager.privateKey).append("mExpireTime = ").append(relayManager.expireTime);
							LogManager.onLogStart();
							relayManager.callback.checkNetworkStatus("XMPP", "", "");

							XmppControlService controlService = relayManager.controlService;
							String jid = relayManager.jid;
							String privateKey = relayManager.privateKey;
							XmppTimeoutTask responseListener = new XmppTimeoutTask(relayManager);

							// request an outgoing video stream that expires after 420 seconds
							ControlRequest request = XmppControlService.createRequest(XmppControlService.CommandKey.STREAM,
									XmppControlService.CommandValue.OUT);
							request.addParameter(XmppControlService.ParameterKey.XMPP_STREAM_CONNECTION_TYPE.mParameterKey, "video");
							// The camera is asked for an outgoing video stream that expires after
							// 420 seconds; the request waits up to 20000 ms for an answer.
							request.addParameter(XmppControlService.ParameterKey.XMPP_STREAM_CONNECTION_EXPIRE.mParameterKey, "420");
							XmppControlConnection connection = controlService.sendRequest(request, jid, privateKey, responseListener);
							if (connection != null) {
								connection.timeout = 20000;
							}

							// The keep-alive timer is created only once per relay manager.
							if (relayManager.keepAliveTimer == null) {
								relayManager.keepAliveTimer = new KeepAliveTimer(relayManager.timerListener);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						String tag = XmppRelayManager.TAG;
						LogManager.logDebug();
						relayManager.callback.showDisconnectDialog();
					}
					// Two-way voice is always switched off on entering relay mode, even when the
					// request failed.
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
                    // If the TURN relay has not come up within 20 seconds, the session is cleared.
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
		// Any running audio is cleared first so that at most one audio thread plays.
		clearAudio();
		try {
			new StringBuilder("mProfileInfo.isAudioEnabled() = ").append(mProfileInfo.hasAudio());
			LogManager.onLogStart();

			// Audio is skipped once back has been pressed or when the profile has no audio.
			if (isBackPressed == false && mProfileInfo != null && mProfileInfo.hasAudio()) {
				runAudioThread();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setRelayDelayed() {
        if (mXmppCounterThread != null) {
        	// Grants one more minute: the counter goes back to 60 and the disconnect count to 0,
        	// and a toast tells the user. Nothing happens without a counter thread.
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
		LogManager.flushLog();

		// This flag keeps a second dialog from stacking on one already shown; each dialog callback
		// resets it.
		if (isAlreadyShowPopup) {
			new StringBuilder("showROIConnectFailDialog isAlreadyDisconnect = ").append(isAlreadyShowPopup).append(", fail showPopup!!");
			LogManager.flushLog();
			return;
		}

		// After a forced stop or a lost login the plain disconnect dialog is shown instead.
		if (isForceStop || mLoginManager.isConnected() == false) {
			showDisconnectDialog();
			return;
		}

		isAlreadyShowPopup = true;

		try {
			// The renderer state is captured before clear(false), so the dialog text and the
			// restore step use the state at the time of failure.
			final boolean roiReady = mRendererView != null  &&  mRendererView.isReady() ? true : false;
			clear(false);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int roiMessageId = roiReady ? R.string.roi_connect_fail : R.string.not_enter_roi;
					showDefaultDialog(getString(roiMessageId), new LifecycleListener() {

						@Override
						public void onStop() {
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
		// The isSending flag and the music-stream mute both follow enable: sending mutes playback,
		// stopping unmutes it.
		if (mAudioStreamThread != null) {
			mAudioStreamThread.isSending = enable;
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
        	// Each enable starts a fresh record thread with the minimum AudioRecord buffer size.
        	mRecordPlayThread = new RecordPlayThread(mAudioStreamThread, mMediaPlayer, this, isSupportTurn);
            mRecordPlayThread.setBuffer(getAudioRecordMinBufferSize(), mAudioRecord);
            mRecordPlayThread.start();
        } else {
			try {
        		// Disabling interrupts the record thread and releases the recorder; both fields
        		// are set to null.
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

			String baseUrl = String.format("rtsp://%s:%s/", rtspClient.host, rtspClient.port);
			// When profileInfo is null the URL is left as it was, but audio still starts below.
			if (rtspClient.profileInfo == null) {
				LogManager.onLogStart();
			} else {
				// XMPP always selects the relay profile through the Integer.MAX_VALUE marker; any
				// other stream type lets the profile choose itself.
				if (sStreamType.equals("XMPP")) {
					rtspClient.profileInfo.setProfileNumber(Integer.MAX_VALUE);
				} else {
					rtspClient.profileInfo.selectProfile();
				}

				StreamConfig profile = rtspClient.profileInfo;
				RtspClient.profileName = profile.profileNumber <= 0 ? null
						: profile.profileNumber == Integer.MAX_VALUE ? "profile_xmpp_relay" : "profile" + profile.profileNumber;

				// The address reported by the caller is used only for TCP and only when both IP
				// and port are non-empty; otherwise the client's own host and port are used.
				if ("TCP".equals(sStreamType) && !StringUtil.isEmpty(sIpAddress) && !StringUtil.isEmpty(sPort)) {
					rtspClient.rtspUrl = "rtsp://" + sIpAddress + ":" + sPort + "/" + RtspClient.profileName + "/media.smp";
				} else {
					rtspClient.rtspUrl = baseUrl + RtspClient.profileName + "/media.smp";
				}

				new StringBuilder("RTSP_PROFILE = ").append(rtspClient.rtspUrl);
				LogManager.logDebug();
			}

			startAudio();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void checkPrivacyMode() {
		try {
			clear(false);
			showPrivacyAlertDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startTimeOutCheck(final TimeoutListener listener, final boolean isXMPP) {
	    runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
    			// The default timeout is 15 seconds, and the timer is always started on the UI
    			// thread.
    			startTimeOutCheck(15 * 1000, listener, isXMPP);
	        }
	    });
	}

	@Override
	public void audioSendStopped() {
		LogManager.onLogStart();
		// -1 means no voice item is selected; the list is redrawn on the UI thread.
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
        // An open voice popup is closed and swallows the click; a capture in progress also
        // swallows it.
        if (isShowVoicePopup()) {
			closeVoicePlayList(true, true);
        	return true;
        }

		if (isCaptureClick) {
			return true;
		}

        return false;
    }

    /**
     * mPhoneRecordingFileManager, mZoomControl and mSwipeManager must be set before this is
     * called, because they are dereferenced here.
     */
    private void initUIMain() {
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


		initEventTwoway();


		mTitleLayout = (LinearLayout)findViewById(R.id.titleLayout);
		mTitleTextView = (TextView)findViewById(R.id.tv_title);
		mTitleLayout.setVisibility(View.GONE);

		setStatusBarHeight();

		mZoomControl.optionLayout = mOptionLayout;
		mSwipeManager.optionLayout = mOptionLayout;
		
	}
}
