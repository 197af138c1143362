package com.priveria.shc.main.live;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.xmpp.XmppControlService;
import com.jallatec.smartcam.R;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ConnectionListener;
import unnamed.LifecycleListener;
import unnamed.LiveRelayCallback;
import unnamed.LogManager;
import unnamed.MediaPlayer;
import unnamed.RecordTimerCallback;
import unnamed.ResultCallback;
import unnamed.StreamBuffer;
import unnamed.TimedWorker;
import unnamed.TimeoutListener;
import unnamed.ToastHelper;
import unnamed.ToggledText;
import unnamed.XmppRelayManager;
import unnamed.XmppRelayStateCallback;
import unnamed.AudioStreamThread;
import unnamed.CameraUtils;

public class MediaLive extends BaseActivity implements View.OnClickListener, ConnectionListener, LiveRelayCallback {
	private static final String TAG;

	private void registerChangeLocale() {
		// Registering or unregistering twice throws. The exception is caught so lifecycle calls
		// can repeat.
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

	private TextView mTimerCounter = null;

	private RendererView mRendererView = null;

	private MediaPlayer mMediaPlayer = null;

	private XmppRelayManager mXmppRelayPlayer = null;

	private AudioStreamThread mAudioStreamThread = null;

	private AudioManager mAudioManager = null;

	private RegionOfInterest mRegionOfInterest = null;

	private StreamBuffer mStreamBufferItem = null;

	private ManualRecordThread mManualRecordThread = null;

	private XmppCounterThread mXmppCounterThread = null;

	private XmppControlService mXmppControlService = null;

	private String mPrivateKey = null;

	private String mJid = null;

	private int mSelectedVoiceIndex = -1;

	private boolean isRelayMode = false;
	private boolean isSupportTurn = false;
	private boolean isBackPressed = false;
	private boolean isAlreadyShowPopup = false;
	private boolean isForceStop = false;

	private HashMap<BottomOptionMenuEnum, ImageView> mBottomMenuMap = null;

	/**
	 * Many callers can reach this: the counter thread each second, the phone listener, and
	 * timeouts. The two flags keep it to a single dialog, and none at all after back was pressed.
	 */
	@Override
	public void showDisconnectDialog(final int messageId) {
		new StringBuilder("showDisconnectDialog   isAlreadyShowPopup = ").append(this.isAlreadyShowPopup).append("  ,isBackPressed = ").append(this.isBackPressed).toString();
		LogManager.onLogStart();

		if (this.isAlreadyShowPopup || this.isBackPressed) {
			return;
		}
		this.isRelayMode = false;
		this.isAlreadyShowPopup = true;
		try {
			this.clearAllPopupWindow();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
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

		// Outside the try, so teardown still runs if posting the dialog threw. It is queued after
		// the dialog.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MediaLive.this.clear();
			}
		});
	}

	/**
	 * Once back was pressed, audio is torn down instead of started. A running thread is left as
	 * is.
	 */
	private void runAudioThread() {
		if (this.isBackPressed) {
			this.clearAudio();
			return;
		}
		try {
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
		if (this.mStreamBufferItem != null)
			this.mStreamBufferItem.audioReady = false;
		stopAudio();
	}

	public void clear() {
		clear(true);
	}

	/**
	 * Audio, relay, record and the helper threads are stopped before connections are cancelled.
	 * The player and relay manager are stopped last. stopRendering false resumes drawing instead
	 * of pausing it.
	 */
	private void clear(boolean stopRendering) {
		new StringBuilder("clear isSupportTurn  : ").append(this.isSupportTurn).append(", mMediaPlayer : ").append(this.mMediaPlayer).toString();
		LogManager.onLogStart();

		clearAudio();
		clearRelayMode();
		clearManualRecord();

		clearAllOptionMenuKeepEnable();
		clearCheckLoadingThread();

		clearXmppCounterThread();
		clearPhoneRecording();

		clearIrLedThread();

		mXmppControlService.cancelAllConnections();

		if (this.mRendererView != null) {
			if (stopRendering)
				this.mRendererView.pauseDraw();
			else
				this.mRendererView.resumeDraw();
		}

		if (this.mMediaPlayer != null) {
			this.mMediaPlayer.stop();
		}

		if (this.mXmppRelayPlayer != null) {
			this.mXmppRelayPlayer.shutdown();
			this.mXmppRelayPlayer = null;
		}
	}

	private void initUIOption() {

	}

	private void showBottomLayoutFirst(boolean state) {

	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * The first ICE packet, arriving before any counter exists, stops the timeout and switches to
	 * relay UI. Later packets only reset the silence count.
	 */
	@Override
	public void receiveIceRelayPacket() {
		try {
			if (this.mXmppCounterThread == null) {
				stopTimeOut();
				setRelayUI(420, true);
			}
			// This is not an else. mXmppCounterThread is read again after setRelayUI.
			if (this.mXmppCounterThread != null)
				this.mXmppCounterThread.disconnectCount = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void receiveXmppRelayPacket() {
		try {
			if (this.mXmppCounterThread != null)
				this.mXmppCounterThread.disconnectCount = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stopTurnRelay() {
		clearRelayMode();
	}

	@Override
	public void onSessionDeinit() {
		showDisconnectDialog();
	}

	/**
	 * The timeout is armed and the listener attached before sending, so a reply is not missed. A
	 * send that throws is only printed, and the timeout still closes the view.
	 */
	@Override
	public void sendCmdUser() {
		startTimeOutCheck(new TimeoutListener() {
			@Override
			public void onTimeOut() {
				showDisconnectDialog(R.string.Camera_Not_Connected);
			}
		}, false);

		this.mReceiveChatManager.chatHandler.ipcUserListener = this.mIpcUserListener;

		String str = this.mXmppIPC.makeMessage(25, 1, this.mJid);
		try {
			this.mLoginManager.sendMessage(this.mJid, "ipc://" + str);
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
				// Not cancelable. The only way out is OK, which finishes the activity.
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


	class PhoneRecordTimerThread extends TimedWorker {
		TickListener listener;

		public PhoneRecordTimerThread() {
			super(null);
			this.listener = null;
		}

		@Override
		public int doWork() throws InterruptedException {
			int i = 0;
			while (true) {
				// The listener ticks every 500 ms before the checks, so one more tick can follow a
				// cancel. Returns 202 on cancel and 203 on timeout.
				Thread.sleep(500L);
				if (listener != null)
					listener.onTick();
				if (cancelled) {
					i = 202;
					break;
				}
				if (isTimedOut()) {
					i = 203;
					break;
				}
			}
			return i;
		}

		@Override
		public void onTimedOut() {
		}

		@Override
		public void onStopped() {
		}

		@Override
		public void onBegin() {
		}

		@Override
		public Object onComplete(int param1Int) {
			return null;
		}
	}

	interface TickListener {
		public void onTick();
	}


	private void showXmppCounter(int timerCount) {
		// Negative counts make the view visible but leave its text unchanged.
		if (this.mTimerCounter != null) {
			this.mTimerCounter.setVisibility(View.VISIBLE);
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

		builder.setMessage(getResources().getString(R.string.Xmpp_Stream_Extension_Monitoring)).setNegativeButton(
				R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int paramAnonymousInt) {
						// OK also counts as an extension and resets the silence counter. The mic
						// event goes only when a stream number is set (-1 means none) and the
						// stream has started.
						try {
							if (mXmppCounterThread != null) {
								mXmppCounterThread.extensionCount++;
								mXmppCounterThread.disconnectCount = 0;
							}
							if (mXmppRelayPlayer != null) {
								XmppRelayManager relayManager = mXmppRelayPlayer;
								// Ask the camera to extend the running relay stream
								try {
									if (relayManager.streamNo != -1 && relayManager.isStreamStarted) {
										new StringBuilder("extensionXmppStream() sendMicEventMessage strm=off , sno = ").append(relayManager.streamNo);
										LogManager.onLogStop();
										relayManager.controlService.sendMicEventMessage(relayManager.streamNo, true,
												relayManager.jid, relayManager.privateKey,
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
		// OK is on the negative button and Cancel on the positive one. Cancel only dismisses.
		builder.setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int paramAnonymousInt) {
					}
				}
		);

		AlertDialog dialog = builder.create();
		dialog.show();

		// The message view exists only once the dialog is shown, so centering happens after
		// show().
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		textView.setGravity(Gravity.CENTER);
	}

	private void startManualRecordThread() {
		try {
			if (mManualRecordThread != null)
				return;
			mManualRecordThread = new ManualRecordThread(new RecordTimerCallback() {
				@Override
				public void onStop() {
					LogManager.onLogStart();

					MediaLive.this.clearManualRecord();
				}

				@Override
				public void onTimerCallback() {
					LogManager.onLogStart();

					setResetRecordTimeOut();
					requestRecordOnOff(true, false);
				}
			});
			// 16000 ms sits just above the 15-second request interval. setResetRecordTimeOut
			// restarts it with the same value each time the callback fires.
			mManualRecordThread.setTimeout(16000);
			mManualRecordThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void clearManualRecord() {
		clearManualRecordButton();
		// The record-off request goes only while the thread is alive. It therefore has to come
		// before stopManualRecordThread, which nulls the thread.
		if (mManualRecordThread != null && mManualRecordThread.isAlive())
			mXmppControlService.requestRecordOff(mJid, mPrivateKey, null);
		stopManualRecordThread();
	}

	private void clearManualRecordButton() {
		if (this.mBottomMenuMap != null) {
			ImageView mImageView = (ImageView) this.mBottomMenuMap.get(BottomOptionMenuEnum.RECORD);
			if (mImageView != null) {
				mImageView.setSelected(false);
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
				mManualRecordThread.cancel2();
				mManualRecordThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setResultRecordCallBack(boolean result) {
		try {
			if (mManualRecordThread != null)
				mManualRecordThread.callbackSucceeded = result;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setResetRecordTimeOut() {
		try {
			if (mManualRecordThread != null)
				mManualRecordThread.startTimer2(16000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blank numbers are ignored, so the previous value stays.
	 */
	private void setRecordNumber(String number) {
		try {
			if (mManualRecordThread != null && !CameraUtils.isBlank(number))
				mManualRecordThread.recordNumber = number;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getRecordNumber() {
		if (mManualRecordThread != null)
			return mManualRecordThread.recordNumber;
		// Used when no record thread exists.
		return "100";
	}


	// Fires the timer callback every 15 seconds once the previous record request has been answered
	class ManualRecordThread extends TimedWorker {
		private RecordTimerCallback callback2 = null;
		String recordNumber = "";
		boolean callbackSucceeded = false;
		private long startTime2 = 0;

		public ManualRecordThread(RecordTimerCallback callback) {
			super(null);
			this.callback2 = callback;
			callbackSucceeded = false;
			startTime2 = System.currentTimeMillis();
		}

		@Override
		public int doWork() {
			int i = 0;

			try {
				while (true) {
					new StringBuilder("ManualRecordThread run = ").append(callbackSucceeded).toString();
					LogManager.onLogStart();

					// Polls every 1.5 s. Example: 15 000 ms after start, 15 % 15 == 0 and the
					// callback fires. At 16 500 ms elapsed is 16 and nothing happens.
					Thread.sleep(1500L);
					if (cancelled) {
						i = 202;
						break;
					}
					if (isTimedOut()) {
						i = 203;
						break;
					}

					new StringBuilder("isCallBackSuccess = ").append(callbackSucceeded).append("  mIManualRecordTimerCallback = ").append(callback2).toString();
					LogManager.onLogStart();

					if (callbackSucceeded && callback2 != null) {
						int callbackTime = (int) ((System.currentTimeMillis() - startTime2) / 1000L);
						if ((callbackTime % 15) == 0) {
							// Cleared before calling, so the next call waits until
							// setResultRecordCallBack(true) reports another success.
							callbackSucceeded = false;
							callback2.onTimerCallback();
						}
					}
				}

			} catch (InterruptedException localInterruptedException) {
				i = 202;
			} catch (Exception localException) {
				i = 202;
				localException.printStackTrace();
			}
			return i;
		}

		@Override
		public void onTimedOut() {
		}

		@Override
		public void onStopped() {
			if (this.callback2 != null)
				this.callback2.onStop();
		}

		@Override
		public void onBegin() {
		}

		@Override
		public Object onComplete(int param1Int) {
			return null;
		}
	}



	private void getRequestCmos() {
		// On timeout this only toasts. The live view stays open.
		MediaLive.this.startTimeOutCheck(new TimeoutListener() {
			@Override
			public void onTimeOut() {
				ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG);
				ToastHelper.show();
			}
		}, false);

		this.mXmppIPC.makeMessage(154, 0, this.mJid);
	}

	class IrLedTimer extends TimedWorker {
		public IrLedTimer(ResultCallback<String> callback) {
			super(callback);
		}

		@Override
		public int doWork() {
			int rc = 0;
			try {
				while (true) {
					LogManager.onLogStart();

					// Cancel and timeout are seen only after each 15-second sleep unless the
					// thread is interrupted. An interrupt yields 202.
					Thread.sleep(15000L);
					if (cancelled) {
						rc = 202;
						break;
					}
					if (isTimedOut()) {
						rc = 203;
						break;
					}
				}
			} catch (InterruptedException e) {
				rc = 202;
			} catch (Exception e) {
				e.printStackTrace();
				rc = 202;
			}
			return rc;
		}

		@Override
		public void onTimedOut() {
		}

		@Override
		public void onStopped() {
		}

		@Override
		public void onBegin() {
		}

		@Override
		public Object onComplete(int state) {
			return null;
		}
	}

	// Counts the remaining stream time down and closes the live view when relay packets stop arriving
	final class XmppCounterThread extends Thread {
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
			// Each pass takes about one second. It raises disconnectCount and lowers xmppCount,
			// the seconds left. Relay packets and the extension dialog's OK reset disconnectCount
			// to 0, so it counts the seconds since the last sign of life.
			while (!isStopped) {
				try {
					disconnectCount++;
					xmppCount--;
					new StringBuilder("TrXSCounterThread  mDisConnCount = ").append(disconnectCount).append(" ,mXmppCount = ").append(xmppCount);
					LogManager.onLogStart();

					// The countdown and the 15-second prompts are suppressed while paused or while
					// region of interest is on. The silence and login checks below still run.
					if (!isPaused && (MediaLive.this.mRegionOfInterest == null || !MediaLive.this.mRegionOfInterest.enabled)) {
						if (xmppCount <= 60) {
							MediaLive.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MediaLive.this.showXmppCounter(XmppCounterThread.this.xmppCount);
								}
							});
						}
						// For a 180-second stream, the first three times xmppCount reaches 15
						// (extensionCount 0, 1, 2) the extension dialog is offered. After the
						// third extension only the closing toast appears. Other stream lengths
						// always get the toast.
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
					// Uses == so it fires only once, on the 20th silent second. Once it passes 20
					// it keeps rising until a packet resets it. The xmppCount > 20 guard leaves
					// the last 20 seconds to the countdown's own close at zero.
					if (xmppCount > 20 && disconnectCount == 20) {
						if (MediaLive.this.mRegionOfInterest != null && MediaLive.this.mRegionOfInterest.enabled) {
							MediaLive.this.mMediaPlayer.stop();
						} else {
							MediaLive.this.showDisconnectDialog();
						}
					}
					// This can repeat every second while logged out. showDisconnectDialog's
					// isAlreadyShowPopup guard keeps it to one dialog.
					if (MediaLive.this.mLoginManager != null && !MediaLive.this.mLoginManager.isConnected()) {
						MediaLive.this.showDisconnectDialog();
					}
					Thread.sleep(1000L);
					// Checked after the sleep, so zero is handled a full second after it was last
					// shown. Returning ends the thread.
					if (xmppCount == 0) {
						MediaLive.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								XmppCounterThread.this.disconnectCount = 0;
								if (MediaLive.this.mRegionOfInterest != null && MediaLive.this.mRegionOfInterest.enabled) {
									MediaLive.this.mMediaPlayer.stop();
									return;
								}
								MediaLive.this.showDisconnectDialog(R.string.Xmpp_Stream_Err_400);
							}
						});
						return;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}

		/**
		 * Only sets the flag and does not interrupt. The loop sees it after the current sleep of
		 * up to one second.
		 */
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
			selectedColor = -16736513;
			normalColor = -1;
			disabledColor = -6710887;
			inflater = (LayoutInflater) context.getSystemService("layout_inflater");
			this.resource = resource;
			this.items = items;
		}

		@Override
		public final int getCount() {
			// A null list shows as empty instead of failing.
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
			if (item.toggled) {
				color = -6710887;
			} else {
				color = -1;
			}
			// The selected row's color overrides the toggled/normal choice.
			if (MediaLive.this.mSelectedVoiceIndex == position) {
				color = -16736513;
			}
			// Zero-padded to two digits: position 0 gives "01.", 11 gives "12.", 99 gives "100.".
			String index = String.valueOf(position + 1);
			if (!CameraUtils.isBlank(index)) {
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
			// 0, 1 and 2 are the platform's idle, ringing and off-hook call states.
			if (state == 0) {
				"PhoneState STATE_IDLE : Incoming number ".concat(String.valueOf(incomingNumber));
				LogManager.onLogStop();
				return;
			}
			// On ringing, media audio is muted and the live view closes. isForceStop records that
			// the stop was forced.
			if (state == 1) {
				"PhoneState STATE_RINGING : Incoming number ".concat(String.valueOf(incomingNumber));
				LogManager.onLogStop();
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
			// Off-hook unmutes the music stream that ringing muted.
			if (state == 2) {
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

	enum RequestMode {
		SET,
		GET,
		NONE
	}

	enum FlipType {
		FLIP_NORMAL(R.id.iv_flip1),
		FLIP_WIDTH(R.id.iv_flip2),
		FLIP_HEIGHT(R.id.iv_flip3),
		FLIP_WIDTH_HEIGHT(R.id.iv_flip4);

		private int resource;

		FlipType(int resource) {
			this.resource = resource;
		}
	}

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
}
