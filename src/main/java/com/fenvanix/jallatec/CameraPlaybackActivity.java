/*
 * Shows one camera recording from a memory list, either playing it on screen with audio (mode 1)
 * or saving it to the download path behind a horizontal progress dialog (mode 2). onCreate reads
 * the camera, file name, mode, file index and audio sizes from the intent extras; onStart restarts
 * the playback group and audio streamer, and onPause stops both. The group reports back through
 * the playback callbacks: pictures are drawn and turned into a clock string, audio samples go to
 * the streamer, and save amounts feed a ProgressThread. Clock, action-bar and progress updates
 * travel as messages to mHandler, which applies them to the views. A close of playback finishes
 * the activity unless a file change or a stop asked for by the activity set a flag first.
 */
package com.fenvanix.jallatec;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class CameraPlaybackActivity extends BaseLangActivity
	implements
		View.OnClickListener,
		CameraPlayback.Callback,
		MonitorActionBar.OnActionListener,
		PlaybackScreenView.OnEventListener,
		TopTitleBar.OnTopTitleListener {

	/**
	 * Root view; the activity wires its listeners to this view's screen view, title bar and action
	 * bar.
	 */
	private CameraPlaybackView mView;
	private PlaybackScreenView mScreenView;

	private Intent mIntent;
	private UserSettings mSettings;

	private Camera mCamera;
	private String mFileName;
	private int mPlaybackMode;
	private int mFileIndex;
	private String mDownloadPath;
	private ProgressDialog mProgSaveDlg;

	/**
	 * Audio sizes from the extras cam_auf_size, cam_aub_size and cam_aub_cnt, passed unchanged to
	 * the only PlaybackGroup.start call.
	 */
	int mAudioFrameSize;
	int mAudioBlockSize;
	int mAudioBlockCount;

	private MemoryList mMemoryList;
	private PlaybackGroup mPlaybackGroup;

	private AudioStreamer mAudioStreamer;

	/**
	 * When true, playbackPictureDone still records the stream time and updates the clock but skips
	 * drawing the picture.
	 */
	private boolean mLockScreen;
	/**
	 * Guards ProgressThread.start so the thread is started once, on the first save amount report.
	 */
	private boolean mStartThread;
	/**
	 * Set by onClick before switching files and cleared by playbackClosed, so that close keeps the
	 * activity open.
	 */
	private boolean isChangeFile;
	private boolean isAudioOutputOn;
	private boolean mIsFullScreen;

	private StreamTime mStreamTime = null;

	private ProgressThread mProgThread;
	/**
	 * True only around the stop call in the stop and restart methods, telling playbackClosed the
	 * close was requested.
	 */
	private boolean mPlaybackToStop;
	
	/**
	 * Message codes for mHandler; any code other than the first two is handled as a progress
	 * update.
	 */
	private final int MESSAGE_PLAYBACK_TIME = 0;
	private final int MESSAGE_PLAYBACK_ACTIONBAR = 1;
	private final int MESSAGE_PLAYBACK_PROGRESS = 2; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Applies the locale from LocaleManager before the layout is inflated, so resources load
		// in that language; a null locale keeps the current one.
		Locale _locale = new LocaleManager(this).getLocale();
		if( null != _locale) {
			Locale.setDefault(_locale);
			Configuration config = new Configuration();
			config.locale = _locale;
			getResources().updateConfiguration( config, getResources().getDisplayMetrics() );
		}
		
		setContentView(R.layout.camera_playback_activity);

		mIntent = getIntent();
		mSettings = new UserSettings(this);

		isAudioOutputOn = mSettings.isAudioOutputOn();
		mDownloadPath = mSettings.getSaveFilePath();

		CameraList cameraList = new CameraList(this);

		Bundle extras = mIntent.getExtras();
		// A negative CamId builds a default Camera instead of looking one up among the
		// installations.
		int camId = extras.getInt("CamId");
		if (camId < 0) {
			mCamera = new Camera();
		} else {
			mCamera = cameraList.cameraAtId(
				camId, mSettings.getInstallations());
		}
		mFileName = extras.getString("FileName");
		mPlaybackMode = extras.getInt("PlaybackMode");
		mFileIndex = extras.getInt("FileIndex");

		mAudioFrameSize = extras.getInt("cam_auf_size");
		mAudioBlockSize = extras.getInt("cam_aub_size");
		mAudioBlockCount = extras.getInt("cam_aub_cnt");

		// Used in mode 1 for the entry count that bounds the index and for onClick's lookups by
		// index.
		mMemoryList = (MemoryList) mIntent.getParcelableExtra("MemoryList");

		mPlaybackGroup = new PlaybackGroup();
		mPlaybackGroup.setCallback(CameraPlaybackActivity.this);

		mAudioStreamer = new AudioStreamer();

		mView = (CameraPlaybackView) findViewById(R.id.playbackView);
		mView.mScreenView.setOnEventListener(this);
		mScreenView = mView.mScreenView;
		mScreenView.setLayout();

		mView.mTopTitleBar.setTopTitleListener(this);
		mView.mTopTitleBar.setTitleText(getString(R.string.ver_camera));
		mView.mActionBar.setOnActionListener(this);
		// All five action-bar buttons start disabled; the handler enables the fourth once
		// playbackConnected fires.
		mView.mActionBar.setEnableButton(false, false, false, false, false);
		mView.mActionBar.setSelectedBtnMemory(true);

		mPlaybackToStop = false;
		isChangeFile = false;
		mIsFullScreen = false;

		// mode 1: play a stored file, mode 2: download it
		if (mPlaybackMode == 1) {
			// The list is walked by index: prev raises it and is disabled at the last entry, next
			// lowers it and is disabled at index 0.
			Button prev_btn = (Button) findViewById(R.id.playback_prev);
			prev_btn.setOnClickListener(this);
			if(mFileIndex == mMemoryList.count() - 1)
				prev_btn.setEnabled(false);

			Button next_btn = (Button) findViewById(R.id.playback_next);
			next_btn.setOnClickListener(this);
			if(mFileIndex == 0)
				next_btn.setEnabled(false);
		}
		else if (mPlaybackMode == 2) {
			// Replaces the last three characters of the name with avi, so clip.264 becomes
			// clip.avi; the name needs at least three characters.
			int pos = mFileName.length();
			String saveFileName = mFileName.substring(0, pos-3) + "avi";
			String strTitle = getString(R.string.dlg_title_downloading) + "  "
										+ "\n[" + getString(R.string.text_path) + " : "
										+ mDownloadPath + saveFileName + "]";

			// In download mode the video is hidden and only the progress dialog shows.
			mScreenView.setVisibility(View.INVISIBLE);

			mProgSaveDlg = new ProgressDialog(this);
			mProgSaveDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgSaveDlg.setTitle(strTitle);
			mProgSaveDlg.setCancelable(true);

			mProgSaveDlg.show();
			// Created here but started only by the first playbackSaveAmount callback.
			mProgThread = new ProgressThread(mHandler);

			mStartThread = false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		Window window = getWindow();
		// Keeps the screen on while visible; onStop clears the flag again.
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The title is updated last because updateTitle reads the camera back from the group that
		// resetPlaybackGroup just set.
		restartPlaybackGroup();
		restartAudioStreamer();
		updateTitle();
	}

	@Override
	public void onStop() {
		super.onStop();

		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The progress loop checks its state on every pass, so setting STATE_DONE ends it within
		// about 100 ms.
		if(mProgSaveDlg != null) mProgSaveDlg.dismiss();
		if(mProgThread != null && mProgThread.mState == ProgressThread.STATE_RUNNING)
			mProgThread.setState(ProgressThread.STATE_DONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Stopping here marks the stop as requested, so playbackClosed does not finish the
		// activity for it.
		stopPlaybackGroup();
		stopAudioStreamer();
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
		
		// Reapplies the stored locale to the resources after the configuration update.
		Locale _locale = new LocaleManager(this).getLocale();
		if( null != _locale) {
			Locale.setDefault(_locale);
			Configuration config = new Configuration();
			config.locale = _locale;
			getResources().updateConfiguration( config, getResources().getDisplayMetrics() );
		}

		LinearLayout bottom_status = (LinearLayout) findViewById(R.id.playback_status);
		LinearLayout actionBar = (LinearLayout) findViewById(R.id.layout_playback_actionbar);
		LinearLayout horiActionBar = (LinearLayout) findViewById(R.id.hori_layout_playback_actionbar);
		MonitorActionBar tmpActionBar = (MonitorActionBar) findViewById(R.id.playback_actionbar);

		// The one action bar is detached from both containers before being re-added to the
		// container for the new orientation; adding a view that still has a parent throws
		// IllegalStateException.
		actionBar.removeAllViews();
		horiActionBar.removeAllViews();

		// Portrait shows the bottom status row and hides the bar; landscape hides the status,
		// shows the horizontal container and shows the bar unless in full screen.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mView.mTopTitleBar.setVisiableTextBox(false);

			bottom_status.setVisibility(View.VISIBLE);
			actionBar.setVisibility(View.GONE);
			horiActionBar.setVisibility(View.GONE);
			mView.disableActionBar();

			tmpActionBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			actionBar.addView(tmpActionBar);
		} else {
			mView.mTopTitleBar.setVisiableTextBox(true);

			bottom_status.setVisibility(View.GONE);
			actionBar.setVisibility(View.GONE);
			horiActionBar.setVisibility(View.VISIBLE);
			if( !mIsFullScreen )
				mView.enableActionBar();

			tmpActionBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			horiActionBar.addView(tmpActionBar);
		}

		// setMonitorFrameSize acts only while the screen view's mChangeFrameSize is false.
		mScreenView.setOrientation(newConfig.orientation);
		setMonitorFrameSize();
		updateTitle();
	}
	
	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{
		// Runs on every focus change, gain or loss, with the same flag guard as above.
		setMonitorFrameSize();
	}
	
	/**
	 * Judges orientation from display size, not the configuration: wider than tall is landscape,
	 * and a square display counts as portrait.
	 */
	private int getOrientation()
	{
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		if( display.getWidth() > display.getHeight() )
		{
			return Configuration.ORIENTATION_LANDSCAPE;
		}
		return Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Width is the display width minus 22; height is the display height minus the status row,
	 * minus title bar and bottom buttons unless full screen, minus 22. A 1080 by 1920 display with
	 * a 100 status row, 150 title bar and 200 buttons gives 1058 by 1448, or 1058 by 1798 in full
	 * screen. The flag is set true before resizing, so the next call does nothing until it is
	 * cleared.
	 */
	private void setMonitorFrameSize()
	{
		if( !mScreenView.mChangeFrameSize )
		{
			WindowManager wm = getWindowManager();
			Display display = wm.getDefaultDisplay();
			TopTitleBar topTitleBar = (TopTitleBar)findViewById(R.id.playback_toptitlebar);
			LinearLayout buttons = (LinearLayout)findViewById(R.id.bottom_buttons);
			LinearLayout status = (LinearLayout)findViewById(R.id.playback_status);
			int h_topTitle = topTitleBar.getHeight();
			int h_buttons = buttons.getHeight();
			int h_status = status.getHeight();

			int width = display.getWidth() - 22;
			int height = display.getHeight();

			height -= h_status;

			if( !mIsFullScreen )
				height -= h_topTitle;
			if( !mIsFullScreen )
				height -= h_buttons;
			
			height -= 22;

			if( display.getWidth() > display.getHeight() )
				mScreenView.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
			else 
				mScreenView.setOrientation(Configuration.ORIENTATION_PORTRAIT);
			
			mScreenView.mChangeFrameSize = true;
			mScreenView.resizeMonitorScreen( new Rect( 0, 0, width, height ) );
		}
	}

	/**
	 * onClick changes mFileName before restarting, so this picks up the newly chosen file.
	 */
	private void resetPlaybackGroup() {
		mPlaybackGroup.setCamera(
			mCamera, mFileName, mDownloadPath, mPlaybackMode);
	}

	/**
	 * Portrait shows the camera name in the view's title text, landscape in the top title bar;
	 * either way the clock is then cleared.
	 */
	private void updateTitle() {	
		String groupName = mPlaybackGroup.getCamera().mName;

		if( getOrientation() == Configuration.ORIENTATION_PORTRAIT ) {
			mView.setTitleText(groupName);
		} else {
			mView.mTopTitleBar.setCameraGroup(groupName);
		}
		
		updateLiveStreamClock("");		
	}
	
	/**
	 * Posts the clock text to mHandler rather than setting it, so the view is changed on the
	 * handler's thread; the handler picks the portrait clock view or the title bar.
	 */
	private void updateLiveStreamClock( String clock )
	{
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString( "PlaybackTime", clock );
		msg.what = MESSAGE_PLAYBACK_TIME;
		msg.setData( data );
		mHandler.sendMessage( msg );
	}

	/**
	 * A running group is stopped and the screen cleared before the camera and file are reset, then
	 * it starts again with the intent's audio sizes.
	 */
	private void restartPlaybackGroup() {
		if (mPlaybackGroup.isRunning()) {
			mPlaybackToStop = true;
			mPlaybackGroup.stop();
			mScreenView.clear();
		}
		mPlaybackToStop = false;

		resetPlaybackGroup();

		mPlaybackGroup.start(mAudioFrameSize, mAudioBlockSize, mAudioBlockCount);
	}

	private void stopPlaybackGroup() {
		if (mPlaybackGroup.isRunning()) {
			mPlaybackToStop = true;
			mPlaybackGroup.stop();	
			mScreenView.clear();
		}
	}

	/**
	 * Always ends with a fresh start, stopping first if already running.
	 */
	private void restartAudioStreamer() {
		if (mAudioStreamer.isRunning()) {
			mAudioStreamer.stop();
		}

		mAudioStreamer.start();
	}

	private void stopAudioStreamer() {
		if (mAudioStreamer.isRunning()) {
			mAudioStreamer.stop();
		}
	}

	/**
	 * Names the JPEG from the last stream time, zero-padding month, day, hour, minute and second
	 * to two digits: month 4, day 7, hour 9, minute 5, second 3 add 0407090503 after the year.
	 * Before any picture arrives the recording's file name is used instead.
	 */
	private void captureScreen() {
		Bitmap bitmap = mScreenView.capture();
		String timeString = mFileName;

		if (mStreamTime != null) {
			timeString = Integer.toString(mStreamTime.tm_year);
			if (mStreamTime.tm_mon < 10) {
				timeString += Integer.toString(0);
			}
			timeString += Integer.toString(mStreamTime.tm_mon);

			if (mStreamTime.tm_mday < 10) {
				timeString += Integer.toString(0);
			}
			timeString += Integer.toString(mStreamTime.tm_mday);

			if (mStreamTime.tm_hour < 10) {
				timeString += Integer.toString(0);
			}
			timeString += Integer.toString(mStreamTime.tm_hour);

			if (mStreamTime.tm_min < 10) {
				timeString += Integer.toString(0);
			}
			timeString += Integer.toString(mStreamTime.tm_min);

			if (mStreamTime.tm_sec < 10) {
				timeString += Integer.toString(0);
			}
			timeString += Integer.toString(mStreamTime.tm_sec);
		}

		String fileName = "MyCam -" + timeString + ".jpg";
		// saveImage's result becomes 1 or 0; 0 shows the failure toast, 1 triggers the media scan
		// and shows the file name.
		int result = ImageManager.saveImage(this, bitmap, fileName) ? 1: 0;

		if (result == 0) {
			Toast.makeText(getApplicationContext(),
				getString(R.string.err_failed_capture),
				Toast.LENGTH_SHORT).show();
		} else {
			// Asks the media scanner to index the saved image so it becomes visible.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + ImageManager.getPublicPictureDirectory(this).getPath() + "/" + fileName)));

			Toast.makeText(
				getApplicationContext(), fileName, Toast.LENGTH_SHORT).show();
		}
	}

	// CameraPlayback.Callback
	@Override
	public void playbackStarted(CameraPlayback playback) {
	}

	// CameraPlayback.Callback
	@Override
	public void playbackConnected(CameraPlayback playback) {
		// Routes the action-bar change through mHandler so the views are changed on the handler's
		// thread.
		mHandler.sendEmptyMessage(MESSAGE_PLAYBACK_ACTIONBAR);
	}

	// CameraPlayback.Callback
	@Override
	public void playbackClosed(CameraPlayback playback) {
		// onClick sets isChangeFile before it stops the current file, so that close keeps the
		// activity open. A stop the activity asked for also keeps it open; any other close
		// finishes it.
		if (!isChangeFile && !mPlaybackToStop) {
			finish();
		}

		// Cleared after every close, so only the close right after a file switch is kept open.
		isChangeFile = false;
	}

	// CameraPlayback.Callback
	@Override
	public void playbackPictureDone(
		CameraPlayback playback,
		FrameInfo frameInfo,
		VideoFrame frame,
		StreamTime streamTime) {
		Camera camera = playback.getCamera();

		// Kept for captureScreen's file name.
		mStreamTime = streamTime;

		if (!mLockScreen) {
			mScreenView.drawSurfaceAtIndex(0, frameInfo, frame, camera.mRotate);
		}

		// Day and month are not padded but hour and minute are: day 7, month 4, hour 9, minute 5
		// gives 7/4/ then the year, two spaces and 09:05.
		String timeString = streamTime.tm_mday + "/" + streamTime.tm_mon + "/" + streamTime.tm_year;
		timeString += "  ";
		if (streamTime.tm_hour < 10) {
			timeString += "0";
		}
		timeString += streamTime.tm_hour + ":";

		if (streamTime.tm_min < 10) {
			timeString += "0";
		}
		timeString += streamTime.tm_min;

		updateLiveStreamClock(timeString);
	}

	// CameraPlayback.Callback
	@Override
	public void playbackAudioSamples(
		CameraPlayback playback, byte[] audioSample) {
		// Samples are dropped when audio output is off; the setting is read once, in onCreate.
		if (isAudioOutputOn) {
			mAudioStreamer.feedPackets(audioSample);
		}
	}

	// CameraPlayback.Callback
	@Override
	public void playbackSaveAmount(CameraPlayback playback, int fileSize, int recvSize) {
		// Stores the latest sizes on each call; the thread polls them every 100 ms, so without any
		// report the dialog never advances.
		mProgThread.setFileSize(fileSize, recvSize);

		if(!mStartThread) {
			mStartThread = true;
			mProgThread.start();
		}
	}

	// CameraPlayback.Callback
	@Override
	public void playbackErrorOccured(CameraPlayback playback, int errorCode) {
		// Every error code ends the activity without setting a result.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes only RESULT_OK on to this activity's caller; other results are ignored.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Next lowers the index toward 0 and prev raises it toward count minus 1, enabling or
		// disabling each button at its end; any other view reloads the file at the unchanged
		// index.
		final Button nextBtn = (Button) findViewById(R.id.playback_next);
		final Button prevBtn = (Button) findViewById(R.id.playback_prev);

		switch (v.getId())
		{
			case R.id.playback_next:
				mFileIndex -= 1;
				prevBtn.setEnabled( mFileIndex != mMemoryList.count() - 1 );
				nextBtn.setEnabled( mFileIndex != 0 );
				break;
			case R.id.playback_prev:
				mFileIndex += 1;
				prevBtn.setEnabled( mFileIndex != mMemoryList.count() - 1 );
				nextBtn.setEnabled( mFileIndex != 0 );
				break;

			default:
				break;
		}

		mFileName = mMemoryList.memoryAtId(mFileIndex).mFileName;
		// Set before stopping, so the close caused by the stop does not finish the activity.
		isChangeFile = true;

		stopPlaybackGroup();
		restartPlaybackGroup();
		restartAudioStreamer();
		updateTitle();
	}

	@Override
	public void onGestureTap(int size, int mode)
	{
		// Only a single tap toggles full screen; entering hides buttons, title bar and action bar,
		// and leaving shows buttons and title bar, plus the action bar only in landscape.
		if( size == 1 )
		{
			if( mIsFullScreen )
			{
				mView.enableBottomButtons();
				mView.enableTopTitleBar();
				if( getOrientation() == Configuration.ORIENTATION_LANDSCAPE )
					mView.enableActionBar();
			}
			else
			{
				mView.disableBottomButtons();
				mView.disableTopTitleBar();
				mView.disableActionBar();
			}
			mIsFullScreen = !mIsFullScreen;
			setMonitorFrameSize();
		}
	}

	@Override
	public void onGestureSwipe(boolean left) {
	}

	// TopTitleBar.OnTopTitleListener
	@Override
	public void onTopTitleBack() {
		setResult(RESULT_CANCELED);
		finish();	
	}
	
	// TopTitleBar.OnTopTitleListener
	@Override
	public void onTopTitleSetting() {
		// Returns to the caller with RESULT_CLICK_ACTIONBAR and the ARIControlBarAjustes code
		// under actionbar_result.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt( "actionbar_result", MyCamDefinedConstant.ARIControlBarAjustes );
		intent.putExtras( bundle );
		setResult( MyCamDefinedConstant.RESULT_CLICK_ACTIONBAR, intent );
		finish();
	}

	// MonitorActionBar.OnActionListener
	@Override
	public void onActionCapture() {
		captureScreen();
	}

	@Override
	public void onActionBiAudio() {
	}

	@Override
	public void onActionCrop() {
	}

	@Override
	public void onActionMemory() {
	}

	@Override
	public void onActionRecord() {
	}

	/**
	 * Built during construction on the thread that creates the activity, so handleMessage runs on
	 * that thread's looper.
	 */
	final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if( msg.what == MESSAGE_PLAYBACK_TIME )
			{
				String clock = msg.getData().getString( "PlaybackTime" );
				
				if( getOrientation() == Configuration.ORIENTATION_PORTRAIT )
				{
					TextView tv = (TextView)findViewById( R.id.playback_stream_clock );
					tv.setText( clock );
					return;
				}
				
				mView.mTopTitleBar.setCameraTime(clock);
			}
			else if( msg.what == MESSAGE_PLAYBACK_ACTIONBAR )
			{
				mView.mActionBar.setEnableButton(false, false, false,	true, false);
				mView.mActionBar.setSelectedBtnMemory(true);
			}
			else 
			{
				// Percent is received times 100 divided by total, in integer division: 512 of 2048
				// gives 25.
				int length = msg.getData().getInt("Total");
				int start = msg.getData().getInt("Recv");

				int amount = (start*100) / length;

				mProgSaveDlg.setProgress(amount);

				// Once received reaches total, the thread is stopped, the dialog closed and the
				// activity finished.
				if(start >= length) {
					mProgThread.setState(ProgressThread.STATE_DONE);
					mProgSaveDlg.dismiss();
					finish();
				}
			}
		}
	};

	/**
	 * Posts the sizes stored by setFileSize to the handler every 100 ms until mState becomes
	 * STATE_DONE, which the handler sets on completion and onStop sets early.
	 */
	class ProgressThread extends Thread {
		Handler mHandler;
		final static int STATE_DONE = 0;
		final static int STATE_RUNNING = 1;
		int mState;
		int mTotalFileSize;
		int mReceivedFileSize;

		ProgressThread(Handler h) {
			mHandler = h;
		}

		@Override
		public void run()
		{
			// run sets the state itself, so a setState(STATE_DONE) made before the thread starts
			// is overwritten.
			mState = STATE_RUNNING;
			while (mState == STATE_RUNNING) {
				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("Total", mTotalFileSize);
				b.putInt("Recv", mReceivedFileSize);
				msg.setData(b);
				msg.what = MESSAGE_PLAYBACK_PROGRESS;
				mHandler.sendMessage(msg);

				try {
					// An interrupt only prints the trace; the loop continues until the state
					// changes.
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void setState(int state) {
			mState = state;
		}

		public void setFileSize(int fileSize, int recvSize) {
			mTotalFileSize = fileSize;
			mReceivedFileSize = recvSize;
			new StringBuilder("Total = ").append(mTotalFileSize).append(", ReceivedSize = ")
					.append(mReceivedFileSize);
		}
	}
}
