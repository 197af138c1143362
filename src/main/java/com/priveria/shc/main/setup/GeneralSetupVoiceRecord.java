/*
 * Records a voice clip of up to 30 seconds into slot 99, lets the user preview it and name it, and
 * on Apply moves that recording into the slot being edited and saves the name. The activity reads
 * the slot and name from intent extras, builds the layout, then wires the play, record, name and
 * Apply listeners in setData. A TimerThread polls every 500 ms, posts the elapsed seconds to the
 * UI thread, and ends a recording or preview by performing a click on the matching button. The
 * isRecordingOrStopping flag blocks record clicks until a start or stop has settled. Pause, back
 * and title-back stop the recorder, and back and title-back also delete the new recording's slot.
 */
package com.priveria.shc.main.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.main.live.MediaLive;
import com.jallatec.smartcam.R;

import java.io.File;

import unnamed.CameraUtils;
import unnamed.LogManager;
import unnamed.TimedWorker;
import unnamed.TimeoutListener;
import unnamed.VoiceRecorder;

public class GeneralSetupVoiceRecord extends BaseActivity {

	private final static String TAG = GeneralSetupVoiceRecord.class.getSimpleName();
	public static final String EXTRAS_VOICE_INDEX = "voiceIndex";
	public static final String EXTRAS_FROM_PREV_ACTIVITY= "from";
	public static final String EXTRAS_BUNDLE_MEDIA_LIVE= "bundleMediaLive";
	public static final String EXTRAS_VOICE_NAME = "voiceName";
	public static final String EXTRAS_VOICE_EMPTY = "voiceEmpty";

	/**
	 * Shown as the current time when the slot has no saved voice.
	 */
	private static final String RESET_COUNT = "0";
	/**
	 * Limit in seconds. It is the label total, the clamp for shown times, and the basis of the
	 * 31000 ms recording timeout.
	 */
	private static final int MAX_RECORDING_TIME = 30;

	private VoiceRecorder mVoicePlayManager = null;
	private ImageView mRecordImageView = null;
	private TextView mRecordTextView = null;
	private TextView mCurrentTimeTextView = null;
	private TextView mTotalTimeTextView = null;
	private ImageButton mStopAndRecordImageButton = null;
	private ImageButton mPlayImageButton = null;
	private Button mBtnApply = null;
	private Button mBtnCancel = null;
	private EditText mVoiceNameEditText = null;

	/**
	 * Slot being edited, read from the extras; it stays -1 if the intent has no extras.
	 */
	private int mVoiceIndex = -1;
	/**
	 * Stays -1 until a recording starts, then 99. Playback uses it when it is above 0, so after
	 * recording the preview plays the new take rather than the saved one.
	 */
	private int mDummyIndex = -1;
	private String mPrevActivity = null;
	private String mVoiceName = null;

	/**
	 * True when the slot has no saved voice; it disables play and Apply. Any record click clears
	 * it.
	 */
	private boolean isEmpty = false;
	/**
	 * Set on each accepted record click and cleared only once the start or stop has settled, so
	 * extra taps in between return early.
	 */
	private boolean isRecordingOrStopping = false;

	private TimerThread mTimerThread = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getExtrasData must run before setData, because setData reads mVoiceName and isEmpty.
		super.onCreate(savedInstanceState);

		mVoicePlayManager = VoiceRecorder.getInstance();

		getExtrasData();
		initUI();
		setData();
	}

	@Override
	public void onNewIntent(Intent intent) {

		// setIntent comes first so that getExtrasData reads the new extras and not the old ones.
		// The layout is then inflated again and the views re-wired.
		setIntent(intent);
		super.onNewIntent(intent);
		getExtrasData();
		initUI();
		setData();
	}

	@Override
	public void onPause() {

		try {

            // A selected record button means recording is active. The click runs its stop branch,
            // and the button and gate are reset here at once because the stop branch releases the
            // gate only one second after the recorder finishes.
            if (mStopAndRecordImageButton.isSelected()) {

                mStopAndRecordImageButton.performClick();
                mStopAndRecordImageButton.setEnabled(true);
                isRecordingOrStopping = false;
            }

			// A selected play button means a preview is running; the click runs its stop branch
			// and cancels the timer.
			if (mPlayImageButton.isSelected()) {

				mPlayImageButton.performClick();
			}

        } catch (Exception e) {

            e.printStackTrace();
        }

		// The recorder is stopped directly as well, whatever state the buttons were in.
		if (mVoicePlayManager != null) {

			mVoicePlayManager.stopPlayMode();

			mVoicePlayManager.setRecording(false, null);
		}

	    super.onPause();
	}

	private void getExtrasData() {
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		if (bundle != null) {
			
			mVoiceIndex = bundle.getInt(EXTRAS_VOICE_INDEX);
			mPrevActivity = bundle.getString(EXTRAS_FROM_PREV_ACTIVITY);
			isEmpty = bundle.getBoolean(EXTRAS_VOICE_EMPTY);

			// For an empty slot any passed name is ignored, so the name field starts blank.
			if (isEmpty == true) {
				
				mVoiceName = "";
				
			} else {

				mVoiceName = bundle.getString(EXTRAS_VOICE_NAME);
			}
		}	
	}
    
    private void initUI() {
		// setContentView replaces the whole view tree, so every view field is looked up again.
		setContentView(R.layout.general_setup_voice_record);
		mRecordImageView = (ImageView) findViewById(R.id.iv_record);
		mRecordTextView = (TextView) findViewById(R.id.statusTextView);
		mCurrentTimeTextView = (TextView) findViewById(R.id.timeTextView);
		mTotalTimeTextView = (TextView) findViewById(R.id.durationTextView);
		mStopAndRecordImageButton = (ImageButton) findViewById(R.id.ib_record);
		mPlayImageButton = (ImageButton) findViewById(R.id.playImageButton);
		mVoiceNameEditText = (EditText) findViewById(R.id.et_voice_name);
		mBtnApply = (Button) findViewById(R.id.btn_apply);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
    }
    
	private void setData() {
		
		if (!CameraUtils.isBlank(mVoiceName)) {

			if (mVoiceNameEditText != null) {

				mVoiceNameEditText.setText(mVoiceName);
			}
		}

		if (mTotalTimeTextView != null) {

			mTotalTimeTextView.setText(String.valueOf(MAX_RECORDING_TIME));
		}

		if (mCurrentTimeTextView != null) {
			
			String currentTime = "";
			
			if(isEmpty == true) {

				currentTime = RESET_COUNT;

			} else {

				// The saved clip's duration is cast to int for the label.
				int cTime = (int) mVoicePlayManager.getVoiceDuration(mVoiceIndex);
				currentTime = cTime + "";
			}
			
			mCurrentTimeTextView.setText(currentTime);
		}

		mRecordImageView.setSelected(false);

		if (mPlayImageButton != null) {

			mPlayImageButton.setEnabled(!isEmpty);
		}

		mPlayImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// selected means a preview is running and this click stops it. The record button
				// is enabled only while no preview runs.
				boolean selected = mPlayImageButton.isSelected();

				mStopAndRecordImageButton.setEnabled(selected);
				mPlayImageButton.setSelected(!selected);

				final int recordIndex = (mDummyIndex > 0) ? mDummyIndex : mVoiceIndex;

				if (selected) {

					// stop
					int duration = (int) mVoicePlayManager.getVoiceDuration(recordIndex);

					mCurrentTimeTextView.setText(String.valueOf(duration));
					mTotalTimeTextView.setText(String.valueOf(MAX_RECORDING_TIME));
					mRecordTextView.setText(R.string.stop);

					mVoicePlayManager.stopPlayMode();
					stopTimer();
					
				} else {

					// start
					int duration = (int) mVoicePlayManager.getVoiceDuration(recordIndex);

					mRecordTextView.setText(R.string.preview);
					mCurrentTimeTextView.setText("0");
					// During preview the total label shows the clip's own length instead of the
					// 30-second limit.
					mTotalTimeTextView.setText(String.valueOf(duration));

					VoiceRecorder player = mVoicePlayManager;

					final File file = player.getVoiceFile(recordIndex);

					if (VoiceRecorder.isExistingFile(file)) {

						player.startPlayback(file, true, true, null);
					}

					// Converts seconds to the timer's milliseconds, e.g. a 5-second clip gives a
					// 5000 ms timeout.
					duration *= 1000;

					// Avoid 'invalid timeout'
					if (duration == 0) duration = 1000;

					// Timer type 1: preview
					startTimer(1, duration);
				}
			}
		});

        mStopAndRecordImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

				new StringBuilder("mStopAndRecordImageButton onClick!! ").append(isRecordingOrStopping);
				LogManager.onLogEvent();

				// Drops taps that arrive while an earlier start or stop is still in progress.
				if (isRecordingOrStopping) {

					return;
				}

                isRecordingOrStopping = true;

                // selected means recording is active, so this click takes the stop branch.
                boolean selected = mStopAndRecordImageButton.isSelected();

                mStopAndRecordImageButton.setSelected(!selected);
                mPlayImageButton.setEnabled(selected);
                mRecordImageView.setSelected(!selected);

                if (selected) {

					LogManager.onLogStart();

					showProgressDialog();
					startTimeOutCheck(new TimeoutListener() {
						@Override
						public void onTimeOut() {

						}
					}, false);

					// Stop
                    mRecordTextView.setText(R.string.stop);
                    // The finish callback posts its view updates to the UI thread.
                    mVoicePlayManager.setRecording(false, new VoiceRecorder.FinishListener() {

                        @Override
                        public void onFinished() {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                	stopTimer();

									// Reads the new take in slot mDummyIndex, not the saved slot.
									int duration = (int) mVoicePlayManager.getVoiceDuration(mDummyIndex);

									// Clamp the shown duration to the maximum recording time.
									if (duration > MAX_RECORDING_TIME) duration = MAX_RECORDING_TIME;

									mCurrentTimeTextView.setText(String.valueOf(duration));

									// The gate is released one second after the stop finishes, so
									// a tap right after stopping cannot restart recording at once.
									startTimeOutCheck(1000, new TimeoutListener() {
										@Override
										public void onTimeOut() {
											isRecordingOrStopping = false;
										}
									}, false);
                                }
                            });
                        }
                    });
                    
                } else {

					// Requires 101 MB of free space
					if (!CameraUtils.hasEnoughSpace(105906176L)) {

						showDefaultDialog(getString(R.string.lack_of_storage_record_fail), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});

						isRecordingOrStopping = false;

						return;
					}

					// Record and Apply stay disabled until the timer sees at least one recorded
					// second, so a zero-length take cannot be stopped or applied.
					mStopAndRecordImageButton.setEnabled(false);
					mBtnApply.setEnabled(false);

					mCurrentTimeTextView.setText("0");

					// Timer type 0: recording
					startTimer(0, (MAX_RECORDING_TIME + 1) * 1000);

					// Start
                    mRecordTextView.setText(R.string.recording);

					LogManager.onLogStart();

					mVoicePlayManager.setRecording(true, null);
                    // From here on, Apply, preview and back all use slot 99 as the new take.
                    mDummyIndex = 99;
                    mTotalTimeTextView.setText(String.valueOf(MAX_RECORDING_TIME));
                }

				// Once anything has been recorded, the text watcher no longer holds Apply
				// disabled.
				isEmpty = false;
            }
        });
        
        mVoiceNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Apply needs a name that is not blank after trimming, and a slot that is not
				// empty.
				String text = mVoiceNameEditText.getText().toString().trim();
				boolean enable =  (text.length() > 0);

				mBtnApply.setEnabled(enable && !isEmpty);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
        });

		mBtnApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mVoicePlayManager != null) {

					// Stop
					mVoicePlayManager.setRecording(false, new VoiceRecorder.FinishListener() {

						@Override
						public void onFinished() {

							// Adjust this voice file name!!!
							VoiceRecorder player = mVoicePlayManager;
							int voiceIndex = mVoiceIndex;
							File dummyFile = player.getVoiceFile(99);

							// Something is wrong!
							if (!VoiceRecorder.isExistingFile(dummyFile)) {

								new StringBuilder("there is no recorded voice dummy file : ").append(dummyFile.getPath());

							} else {

								File targetFile = player.getVoiceFile(voiceIndex);

								// The file already in the target slot is deleted first, so the
								// rename does not meet an existing file.
								if (VoiceRecorder.isExistingFile(targetFile)) {

									targetFile.delete();
								}

								boolean ret = dummyFile.renameTo(targetFile);

								if (!ret) {

									new StringBuilder("fail to rename(from:").append(dummyFile).append(", to:").append(targetFile).append(")");
								}
							}

							// Save Voice name
							String name = mVoiceNameEditText.getText().toString().trim();

							if (player.voiceList != null) {

								player.voiceList.put(voiceIndex, name);
								player.saveVoiceList();
							}

							runOnUiThread(new Runnable() {
								@Override
								public void run() {

									// This goes through onBackPressed, which also stops the timer
									// and recorder and deletes slot mDummyIndex; after a
									// successful rename nothing is left there.
									onBackPressed();
								}
							});
						}
					});
				}
			}
		});

		mBtnApply.setEnabled(!isEmpty);

		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});
	}

	private void startTimer(int type, int timer) {

		// Any running timer is cancelled first, so at most one TimerThread updates the labels.
		stopTimerThread();

		mTimerThread = new TimerThread();
		// The type is set before start, so doWork sees the right mode from its first pass.
		mTimerThread.mTimerType = type;
		mTimerThread.setTimeout(timer);
		mTimerThread.start();
	}

	private void stopTimer() {

		stopTimerThread();
	}

	private void stopTimerThread() {

		if (mTimerThread != null) {

			mTimerThread.cancel();
			mTimerThread = null;
		}
	}

	@Override
	public void onBackPressed() {

		stopTimerThread();

		// mDummyIndex is -1 when nothing was recorded, so that is the slot deleted in that case.
		if (mVoicePlayManager != null) {

			mVoicePlayManager.stopPlayMode();
			mVoicePlayManager.setRecording(false, null);
			mVoicePlayManager.deleteVoice(mDummyIndex);
		}

		// When the caller was MediaLive, it is reopened with the nested bundle it passed in,
		// marked checkCmdUser; otherwise the default back runs.
		if (!CameraUtils.isBlank(mPrevActivity) && MediaLive.class.getSimpleName().equals(mPrevActivity)) {

			LogManager.onLogStart();

			Bundle bundle = getIntent().getExtras().getBundle(EXTRAS_BUNDLE_MEDIA_LIVE);
			bundle.putBoolean("checkCmdUser", true);
			
			moveTo(MediaLive.class, bundle);

		} else {

			LogManager.onLogStart();

			super.onBackPressed();
		}
	}

	@Override
	public void onTopTitleBack() {

		// Does the same cleanup and navigation as onBackPressed.
		stopTimerThread();

		if (mVoicePlayManager != null) {

			mVoicePlayManager.stopPlayMode();
			mVoicePlayManager.setRecording(false, null);
			mVoicePlayManager.deleteVoice(mDummyIndex);
		}

		if (!CameraUtils.isBlank(mPrevActivity) && MediaLive.class.getSimpleName().equals(mPrevActivity)) {

			LogManager.onLogStart();

			Bundle bundle = getIntent().getExtras().getBundle(EXTRAS_BUNDLE_MEDIA_LIVE);
			bundle.putBoolean("checkCmdUser", true);

			moveTo(MediaLive.class, bundle);

		} else {

			LogManager.onLogStart();

			super.onBackPressed();
		}
	}

	final class TimerThread extends TimedWorker {

		// 0: recording, 1: preview
		int mTimerType = 0;

		public TimerThread() {

			// TimedWorker is built with a null argument; the timeout is set separately in
			// startTimer.
			super(null);
		}

		@Override
		public void onBegin() {

		}

		@Override
		public int doWork() {

			try {

				while (true) {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// This runnable can run after cancel, so it checks the flag again
							// before touching the views.
							if (cancelled) {

								return;
							}

							int run;

							if (mTimerType == 0) {

								run = (int) mVoicePlayManager.getRecordedDuration();

							} else {

								run = getElapsedSeconds();
							}

							// Shown time never exceeds 30, e.g. a read of 31 is shown as 30.
							if (run >= MAX_RECORDING_TIME) {

								run = MAX_RECORDING_TIME;
							}

							"UI thread run time = ".concat(String.valueOf(run));
							LogManager.onLogStart();

							// While recording with the record button disabled, the first second
							// above zero re-enables record and Apply (if the name field has text)
							// and releases the gate.
							if (mStopAndRecordImageButton.isSelected()) {

								if (!mStopAndRecordImageButton.isEnabled()) {

									if (run > 0) {

										String textViewStr = mVoiceNameEditText.getText().toString();
										int length = textViewStr.length();
										boolean enable = (length > 0);

										mBtnApply.setEnabled(enable);
										mStopAndRecordImageButton.setEnabled(true);
										isRecordingOrStopping = false;
									}
								}
							}

							mCurrentTimeTextView.setText(String.valueOf(run));
						}
					});

					int run;

					if (mTimerType == 0) {

						run = (int) mVoicePlayManager.getRecordedDuration();

					} else {

						run = getElapsedSeconds();
					}

					"thread run time = ".concat(String.valueOf(run));
					LogManager.onLogStart();

					// 204: completed, 202: cancelled, 203: timed out
					if (run >= MAX_RECORDING_TIME) {

						return 204;
					}

					if (cancelled) {

						return 202;
					}

					if (isTimedOut()) {

						return 203;
					}

					Thread.sleep(500);
				}

			} catch (Exception e) {

				e.printStackTrace();
			}

			// Reached after an exception, such as an interrupted sleep, and reported as cancelled.
			return 202;
		}

		@Override
		public void onTimedOut() {

			onStopped();
		}

		@Override
		public Object onComplete(int result) {

			return sendMessage(result);
		}

		private String sendMessage(int result) {

			if (result == 204) {

				onStopped();
			}

			return null;
		}

		@Override
		public void onStopped() {

			try {

				// Before the stop, the current label is set to the total, e.g. 30 for a recording.
				String totalTime = mTotalTimeTextView.getText().toString();
				mCurrentTimeTextView.setText(totalTime);

				switch(mTimerType){
					case 0:
					{
						// Runs the record button's stop branch; the click is ignored while
						// isRecordingOrStopping is still set.
						mStopAndRecordImageButton.performClick();

						break;
					}
					case 1:
					{
						mPlayImageButton.performClick();

						break;
					}
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}
}
