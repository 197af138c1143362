package com.priveria.shc.main.live;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.constant.SHCConstant;
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.main.setup.GeneralSetupVoiceRecord;
import com.priveria.shc.xmpp.XmppControlService;
import com.jallatec.smartcam.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import unnamed.ConfigStore;
import unnamed.ConnectionListener;
import unnamed.DeviceInfoRecord;
import unnamed.LiveRelayCallback;
import unnamed.LogManager;
import unnamed.LiveMediaPlayer;
import unnamed.MediaStreamController;
import unnamed.RecordingListener;
import unnamed.ResultCallback;
import unnamed.RosterManager;
import unnamed.RtspClient;
import unnamed.ScaledView;
import unnamed.StreamBuffer;
import unnamed.TimedWorker;
import unnamed.ToastHelper;
import unnamed.ToggledText;
import unnamed.CameraUtils;
import unnamed.VoiceRecorder;

public class MediaLive extends BaseActivity implements View.OnClickListener, ConnectionListener,
		LiveRelayCallback {
	private static final String TAG;

	final class PhoneRecordTimerThread extends TimedWorker {
		TickListener listener = null;

		public PhoneRecordTimerThread() {
			super(null);
		}

		@Override public final void onBegin() {}
		@Override
		public final int doWork() throws InterruptedException {
			while (true) {
				// The listener is ticked before the cancel check, so one more tick can arrive
				// after cancellation. Results: 202 when cancelled, 203 when the timeout expires.
				// An interrupt is not caught and leaves doWork as an InterruptedException.
				Thread.sleep(500L);
				if (listener != null) listener.onTick();
				if (cancelled)
					return 202;
				if (isTimedOut())
					return 203;
			}
		}
		@Override public final void onStopped() {}
		@Override public final void onTimedOut() {}
		@Override public final Object onComplete(int result) { return null; }
	}
	interface TickListener {
		void onTick();
	}

	final class IrLedTimer extends TimedWorker {
		public IrLedTimer(ResultCallback<String> callback) { super(callback); }
		@Override public final void onBegin() {}
		@Override
		public final int doWork() {
			try {
				// The body runs at least once. Cancellation and timeout are checked only after
				// each full 15 second sleep, so a cancel can take up to 15 s to be seen unless the
				// thread is interrupted.
				do {
					LogManager.onLogStart();
					Thread.sleep(15000L);
					if (cancelled)
						return 202;
				} while (!isTimedOut());
				return 203;
			} catch (InterruptedException e) {
				return 202;
			} catch (Exception e2) {
				e2.printStackTrace();
				return 202;
			}
		}
		@Override public final void onStopped() {}
		@Override public final void onTimedOut() {}
		@Override public final Object onComplete(int result) { return null; }
	}

	enum AccessMode { SET, GET, NONE }
	/**
	 * Each mode holds the id of its view in popup_flip.
	 */
	enum FlipMode { FLIP_NORMAL(R.id.iv_flip1), FLIP_WIDTH(R.id.iv_flip2), FLIP_HEIGHT(R.id.iv_flip3), FLIP_WIDTH_HEIGHT(R.id.iv_flip4);
		private int resource;
		FlipMode(int resId) { this.resource = resId; }
	}
	private int mWizardType;
	private PopupWindow mPopupBrightness = null;
	private LinearLayout mPopupBrightnessLayout = null;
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
	private ListView mVoicePlayPopupListView = null;
	private ItemAdapter mVoiceAdapter = null;
	private LinearLayout mOptionLayout = null;
	private LiveMediaPlayer mMediaPlayer = null;
	private RtspClient mTransportRtspPacket = null;
	private ConfigStore mZoomControl = null;
	private RegionOfInterest mRegionOfInterest = null;
	private StreamBuffer mStreamBufferItem = null;
	private VoiceRecorder mVoicePlayManager = null;
	private ScaledView mSwipeManager = null;
	private MediaStreamController mPhoneRecordingFileManager = null;
	private DeviceInfoRecord mSystemData = null;
	private XmppControlService mXmppControlService = null;
	private String mSelectedModel = null;
	private String mPrivateKey = null;
	private String mJid = null;
	private String mCameraName = null;
	private int mSelectedVoiceIndex = -1;
	private boolean isFromPopup = false;
	private boolean isSupportTurn = false;
	private boolean isBackPressed = false;
	private boolean isMicTouchStatus = false;
	private boolean isCheckCmdUser = false;
	private boolean isChangeLocale = false;
	private HashMap<BottomOptionMenuEnum, ImageView> mBottomMenuMap = null;
	private HashMap<BottomOptionMenuEnum, Boolean> mBottomMenuEnableMap = null;
	private HashMap<FlipMode, ImageView> mFlipPopupMenuMap = null;
	private AccessMode mROIRequestStatusEnum = null;
	/**
	 * Swipes are only logged.
	 */
	ScaledView.SwipeListener onSwipeListener = new ScaledView.SwipeListener() {
		@Override
		public final void onSwipeLeft() {
			LogManager.onLogStart();
		}

		@Override
		public final void onSwipeRight() {
			LogManager.onLogStart();
		}
	};
	/**
	 * The values 0 to 14 follow declaration order. They are indices, not resource ids.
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
		BottomOptionMenuEnum(int resId) {
			this.resource = resId;
		}
	}

	/**
	 * With keepGlobal, an item that has a stored state in mBottomMenuEnableMap keeps that state,
	 * and every other item gets `enabled`. Without it, the stored states are discarded and every
	 * item gets `enabled`. Only items present in mBottomMenuMap are touched, and a missing map
	 * makes the call a no-op.
	 */
	private void setTotalOptionMenuEnable(boolean enabled, boolean keepGlobal) {
		new StringBuilder("setTotalOptionMenuEnable isEnable= ").append(enabled).append(" , isStatusKeep= ").append(keepGlobal);
		LogManager.onLogStart();
		try {
			if((mBottomMenuMap != null) && (mBottomMenuEnableMap != null)){
				for(BottomOptionMenuEnum bottomOptionMenuEnum : BottomOptionMenuEnum.values()){
					if(mBottomMenuMap.containsKey(bottomOptionMenuEnum)){
						if(keepGlobal){
							boolean isEnabledItem = true;
							ImageView menuItem = mBottomMenuMap.get(bottomOptionMenuEnum);
							if(mBottomMenuEnableMap.containsKey(bottomOptionMenuEnum)){
								isEnabledItem = ((Boolean)mBottomMenuEnableMap.get(bottomOptionMenuEnum)).booleanValue();
								if(menuItem != null)
									menuItem.setEnabled(isEnabledItem);
							} else {
								if(menuItem != null)
									menuItem.setEnabled(enabled);
							}
						} else {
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
			// 0 is View.VISIBLE and 8 is View.GONE, so a hidden menu takes no layout space.
			mOptionLayout.setVisibility((isOption) ? 0 : 8);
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
		// A finished phone recording clears the phone-recording state on this screen.
		mPhoneRecordingFileManager.recordingListener = new RecordingListener() {
			@Override public final void onRecordingFinished(double value) {
		        LogManager.onLogStart();
		        clearPhoneRecording();
			}
		};
		mSwipeManager = new ScaledView();
		mSwipeManager.listener = onSwipeListener;
		isBackPressed = false;
		
		// 10000 is the wizard type used when there are no extras or no "wizardType" key.
		mWizardType = 10000;
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			mPrivateKey = bundle.getString("privateKey");
			mJid        = bundle.getString("JID");
			mWizardType = bundle.getInt("wizardType", 10000);
			isFromPopup = bundle.getBoolean("fromPopup", false);
			isCheckCmdUser = bundle.getBoolean("checkCmdUser",false);
			isChangeLocale = bundle.getBoolean("extrasChangeLanguage", false);
			byte[] buf = bundle.getByteArray("systemData");
			mSystemData = new DeviceInfoRecord(buf);
		}
		// This stays "" when no extras were passed, which makes checkSupportTurnLibrary compare
		// against an empty version.
		String systemData = "";
		if (mSystemData != null) systemData = mSystemData
				.readString(DeviceInfoRecord.slot96);
		
		RosterInfo item = mRosterManager.getRosterInfo(mJid);
		if(item != null){
			mSelectedModel = mRosterManager.getModelName2(mJid);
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
		
		mROIRequestStatusEnum = AccessMode.NONE;
		// This must run after mSelectedModel is resolved above, because the comparison is skipped
		// while the model is blank.
		checkSupportTurnLibrary(systemData);
		isMicTouchStatus = true;
	}

	/**
	 * isSupportTurn is true only when the model's firmware version compares strictly lower than
	 * the camera's reported version. Equal versions, a blank model or a missing systemData all
	 * leave it false. For strings, compareTo works character by character, so "1.10" sorts before
	 * "1.9".
	 */
	private void checkSupportTurnLibrary(String firmwareVersion) {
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

	/**
	 * The popups are built in this order. An exception in one skips every popup after it, and its
	 * fields stay null.
	 */
	private void initPopup() {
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
		// The popup is built focusable. The background drawable is set together with
		// outside-touchable so that a touch outside dismisses it.
		mPopupFlip.setBackgroundDrawable(new BitmapDrawable());
		mPopupFlip.setOutsideTouchable(true);

		mFlipPopupMenuMap = new HashMap<FlipMode, ImageView>();
		// Only flip views found in popup_flip are mapped, so a missing view simply gets no click
		// handler.
		for (FlipMode flipPopupMenu : FlipMode.values()) {
			View view = mPopupFlipLayout.findViewById(flipPopupMenu.resource);
			if (view != null) {
				mFlipPopupMenuMap.put(flipPopupMenu, (ImageView) view);
			}
		}

		// On dismiss, the progress indicator is hidden, the bottom menu is enabled again and the
		// FLIP button is deselected.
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
						// The popup is disabled, then the choice is highlighted before the mode
						// change is requested.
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
			mVoicePlayPopupListView = (ListView) findViewById(R.id.popupListView);
			Hashtable<Integer, String> table = mVoicePlayManager.voiceList;

			ToggledText item;
			String text;
			final ArrayList<ToggledText> voicePlayList = new ArrayList<ToggledText>();
			// There are always ten slots, keyed 0 to 9 in voiceList. A blank slot shows the "no
			// voice" text and is marked enabled. Here enabled means the slot is empty, and
			// moveToVoiceEdit passes it on as "voiceEmpty".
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

			mVoiceAdapter = new ItemAdapter(this,
					R.layout.popup_voice_play_item, voicePlayList);
			mVoicePlayPopupListView.setAdapter(mVoiceAdapter);

			mVoicePlayPopupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					// Tapping the slot that is already selected stops playback and clears the
					// selection. -1 means no slot is selected.
					if (mSelectedVoiceIndex == position) {
						if (mMediaPlayer != null && isSupportTurn)
							mMediaPlayer.stopVoicePlay();
						else {
							ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, 1);
							ToastHelper.show();
						}
						
						mSelectedVoiceIndex = -1;
						mVoiceAdapter.notifyDataSetChanged();
					} else {
						mSelectedVoiceIndex = position;
						final ToggledText selectedVoice = voicePlayList.get(position);
						// For an empty slot, any current playback is stopped and the user is asked
						// to record. Cancelling clears the selection, and confirming closes the
						// list and opens the editor for this slot.
						if (selectedVoice.enabled) {
							if (mMediaPlayer != null && isSupportTurn)
								mMediaPlayer.stopVoicePlay();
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
							// Playback needs both a player and TURN support. Without them the
							// selection is dropped so no slot stays highlighted.
							if (mMediaPlayer != null && isSupportTurn)
								mMediaPlayer.playVoice(position);
							else {
								ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, 1);
								ToastHelper.show();
								mSelectedVoiceIndex = -1;
							}
						}
					}

					// This refreshes the adapter after every branch so the highlight follows
					// mSelectedVoiceIndex.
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
				// The list is scrolled back to the first slot each time it is shown.
				if (isOption)
					mVoicePlayPopupListView.setSelection(0);

				mVoicePlayPopupListView.setVisibility((isOption) ? 0 : 8);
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
		// This screen's own launch extras are carried along under "bundleMediaLive".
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
		// The range is 0 to 10, but 0 is snapped to 1, so the value sent is always 1 to 10.
		mBrightnessSeekBar.setMax(10);
		mBrightnessSeekBar.incrementProgressBy(1);
		mBrightnessSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int values,
							boolean flag) {
						// setProgress here calls onProgressChanged again with 1, which ends the
						// snapping.
						if (values == 0)
							seekBar.setProgress(1);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					// Brightness is applied only when the drag ends, not on every step.
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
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
		// Unlike the flip and brightness popups, dismissing this one only deselects the INFO
		// button. Progress and menu enable state are left as they are.
		mPopupInfo.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override public void onDismiss() {
				        if(mBottomMenuMap == null)  return;
				        ImageView imageView = null;
				        imageView = (ImageView)mBottomMenuMap.get(BottomOptionMenuEnum.INFO);
				        if(imageView != null) imageView.setSelected(false);
				    }
        });
		
		mPopupInfo.setBackgroundDrawable(new BitmapDrawable());
		mPopupInfo.setOutsideTouchable(true);
		// A tap anywhere on the info content closes the popup.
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
}
