/*
 * Shows live video from a page of cameras in a grid, or from one camera enlarged, and adds a timed
 * tour, video cropping, pan-tilt-zoom, two-way audio, camera-side recording and screen capture on
 * top. Camera slots come from a ChannelGroup and are loaded into a MonitorGroup, which calls back
 * into this activity with frames, audio samples, connection changes and errors. Those callbacks
 * post Messages to mCompleteHandler, which makes the view changes and schedules tour steps. The
 * flags mIsOneMode, isTourOn, mIsCropMode and mIsFullScreen together pick the layout, which bars
 * are shown and whether audio plays. Most view switches run the same order: restart the monitor
 * group, restart the audio streamer, retarget PTZ, then update the title.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CameraMonitorActivity extends BaseLangActivity
implements CameraMonitor.Callback,
MonitorScreenView.OnEventListener,
MonitorActionBar.OnActionListener,
TopTitleBar.OnTopTitleListener,
MonitorTitleBar.OnTitleListener,
CropControlView.OnActionListener,
PtzControlView.OnActionListener
{
    private UserSettings mSettings;
    /**
     * mScreenLayout is the grid layout saved in user settings, and mCurrentLayout is the layout
     * this activity opened with. In both, ordinal() + 1 is the number of cameras on one page, so
     * ordinal 3 means 4 cameras.
     */
    private MonitorScreenLayout mScreenLayout;
    private MonitorScreenLayout mCurrentLayout;
    private ChannelGroup mChannelGroup;
    /**
     * Page number of the grid shown last. It is used to return from one-camera mode to that page
     * and to number the "group" title (page 0 shows as 1).
     */
    private int mLastChannelGroup;
    /**
     * The activity's own intent. Page, count, layout and last page are written back into its
     * extras, which are the same extras onCreate reads.
     */
    private Intent mIntent;
    private CameraList mCameraList;

    private MonitorGroup mMonitorGroup;
    private MonitorScreenView mScreenView;
    private CameraMonitorView mView;
    private  Camera mCamera = null;
    private  CameraPtz mCameraPtz;

    /**
     * Set in onPause so that onResume restarts the monitors only after a real pause. onStart
     * already restarts them and clears this flag.
     */
    private boolean isPausedMonitor;
    private boolean isAudioRecordOn;
    private boolean isAudioOutputOn ;
    private AudioStreamer mAudioStreamer;
    private ArrayList<Camera> mCameraListTourArray;

    private boolean isTourOn;
    private boolean mIsCropMode;
    /**
     * mIsOneMode means one camera fills the screen. mIsFullScreen means the bars are hidden by a
     * tap. mConnectedCropChannel means monitor 0 is streaming the camera's crop channel and not
     * its normal stream channel.
     */
    private boolean mIsOneMode,mIsFullScreen, mConnectedCropChannel;

    /**
     * When true, monitorPictureDone skips drawing frames but still updates the clock.
     */
    private boolean mLockScreen;

    private AudioRecorder recorderInstance;
    private AudioManager mAudiomanager;
    /**
     * Music-stream volume found at creation, before onCreate raises it to the maximum. onStop puts
     * it back.
     */
    private int mUserStreamVolume;

    /**
     * Default channel numbers, used until setActionBarButtonEnable copies the camera's own
     * mChannel and mCropChannel. Cropping switches cam.mChannel between these two values.
     */
    private int mStreamChannel = 2;
    private int mCropChannel = 3;

    /**
     * Tour generation counter. Each MESSAGE_SET_TOUR carries it in arg2, and the handler acts only
     * on a message whose arg2 matches. Handling a message increments the counter and the follow-up
     * message carries the new value. If a stopped tour leaves a delayed message queued and the
     * tour restarts, two messages share the value: the first one handled wins, and the other is
     * dropped.
     */
    private int mTourIndex = 0;
    /**
     * True while monitors are being stopped on purpose. A MESSAGE_RECONNECT handled in that window
     * stops the failed monitor but does not start it again.
     */
    private boolean mMonitorToStop;
    /**
     * True while the record indicator is shown. It is set by MESSAGE_RECORD and cleared by
     * MESSAGE_STOP_RECORD, which taps and swipes also send.
     */
    private boolean mNowRecording;

    public void SetMediaStreamVolume(int volume)
    {
        // Flag 0 changes the music-stream volume without showing the system volume UI.
        mAudiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleManager lang = new LocaleManager(this);
        lang.setLocale();
        setContentView(R.layout.camera_monitor_activity);

        mIntent = getIntent();

        mSettings = new UserSettings(this);
        mScreenLayout = mSettings.screenLayout();
        isAudioOutputOn = mSettings.isAudioOutputOn();

        mCameraList = new CameraList(this);
        mChannelGroup = new ChannelGroup(this);
        // Without extras, one page holds as many cameras as the saved layout allows, and page 0 is
        // shown.
        mChannelGroup.mCount = mIntent.getIntExtra("GroupCount", mScreenLayout.ordinal() + 1);
        mChannelGroup.setNumber(mIntent.getIntExtra("GroupNumber", 0));
        mLastChannelGroup = mIntent.getIntExtra("LastGroup", 0);

        // The ScreenLayout extra is an ordinal index into the MonitorScreenLayout constants. An
        // index outside that range throws ArrayIndexOutOfBoundsException.
        mCurrentLayout = MonitorScreenLayout.class.getEnumConstants()[mIntent.getIntExtra("ScreenLayout", mScreenLayout.ordinal())];

        mMonitorGroup = new MonitorGroup();
        mMonitorGroup.setCallback(this);
        mCameraPtz = new CameraPtz();
        mCameraPtz.initialize();
        mAudioStreamer = new AudioStreamer();
        mAudiomanager=null;
        mAudiomanager=(AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        // Sends audio to the speaker and binds the hardware volume keys to the music stream. It
        // saves the user's current level, then plays at the maximum for the life of the screen.
        mAudiomanager.setSpeakerphoneOn(true);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mUserStreamVolume = mAudiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
        SetMediaStreamVolume(mAudiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        mView = (CameraMonitorView) findViewById(R.id.view);

        mView.mScreenView.setOnEventListener(this);
        mView.mPtzControl.setOnActionListener(this);
        mView.mCropControl.setOnActionListener(this);
        mView.mTopTitleBar.setTopTitleListener(this);
        mView.mTitleBar.setOnTitleListener(this);
        mView.mActionBar.setOnActionListener(this);

        mScreenView = mView.mScreenView;
        mScreenView.setLayout(mCurrentLayout);
        mScreenView.setOrientation(getOrientation());

        isAudioRecordOn = false;

        ((ImageButton)findViewById(R.id.biaudio)).setSelected(isAudioRecordOn);
        ((ImageButton)findViewById(R.id.crop)).setSelected(mIsCropMode);

        recorderInstance = null;
        isTourOn = false;
        isPausedMonitor = false;
        mIsCropMode = false;
        mConnectedCropChannel = false;

        // Clears the cached SDP data, so the next setActionBarButtonEnable asks the camera again.
        initSDPData();
        mPtz = false;
        mIsOneMode = false;
        mIsFullScreen = false;
        mNowRecording = false;

        // The clock camera starts at the last slot of the page; for example, ordinal 3 gives slot
        // 3. monitorConnected lowers it to the lowest connected slot whose camera has a nonzero
        // port, so the clock follows the first such monitor.
        mClockMonitorIndex = mCurrentLayout.ordinal();
    }

    @Override
    public void onStart() {
        super.onStart();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // onStart fills and starts the monitors, so they run before the first onResume. It also
        // clears isPausedMonitor so onResume does not restart them a second time.
        restartMonitorGroup();
        restartAudioStreamer();
        resetCameraPtz();
        updateTitle();
        isPausedMonitor = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Restores the music volume that onCreate raised to the maximum.
        SetMediaStreamVolume(mUserStreamVolume);
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isPausedMonitor = true;
        // Monitors and audio stop whenever the activity is paused. onResume or onStart brings them
        // back.
        stopMonitorGroup();
        stopAudioStreamer();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isPausedMonitor) {
            restartMonitorGroup();
            // After a pause, audio restarts here only in one-camera mode. restartAudioStreamer
            // also lets tour mode through, but this call site does not reach it in tour mode.
            if(mIsOneMode && isAudioOutputOn){
                restartAudioStreamer();
            }
            resetCameraPtz();
            updateTitle();
        }
        if(mIsOneMode){
            mView.mTopTitleBar.setTitleText(getString(R.string.ver_camera));
        }else{
            mView.mTopTitleBar.setTitleText(countActivateGroup() + "  " + getString(R.string.active_group));
        }

        // Only the orientation is set, taken from the display shape, so both bars arrange
        // themselves as if the configuration had just changed.
        Configuration cfg = new Configuration();
        cfg.orientation = getOrientation();
        mView.mTitleBar.onConfigurationChanged(cfg);
        mView.mActionBar.onConfigurationChanged(cfg);
        isPausedMonitor = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus while a tour runs ends the tour: onTitleTour toggles it off and resets to
        // the grid. Any other focus change recalculates the monitor area.
        if (isTourOn && !hasFocus) {
            onTitleTour();
        }
        else {
            setMonitorFrameSize();
        }
    }

    private void setMonitorFrameSize() {
        if(!mScreenView.mChangeFrameSize) {
            Display display = getWindowManager().getDefaultDisplay();
            TopTitleBar top = (TopTitleBar)findViewById(R.id.toptitlebar);
            int top_menu_height = top.getHeight();

            Drawable bar = getResources().getDrawable(R.drawable.bg_bottom_bar);
            Drawable menu = getResources().getDrawable(R.drawable.bg_hori_menu);
            Drawable monitor_status_bg = getResources().getDrawable(R.drawable.monitor_status_bar);

            int menu_width = menu.getIntrinsicWidth();
            int action_height = bar.getIntrinsicHeight();
            int monitor_status_bg_height = monitor_status_bg.getIntrinsicHeight();

            // The starting area is the display size less a fixed 22-pixel margin on each axis.
            int w = display.getWidth() - 22;
            int h = display.getHeight() - 22;

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeight = metrics.heightPixels;
            Rect visibleFrame = new Rect();
            this.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            // The status bar height is the full screen height minus the height of the visible
            // window frame.
            int statusbarHeight = screenHeight - visibleFrame.height();
            // The space for the bars is taken out when they are shown, and crop mode always counts
            // them. Example in portrait on 1080x1920, with a top bar of 100 and bottom and status
            // drawables of 150 and 60: h = 1898 - 100 - 210 = 1588 and w = 1058. In landscape,
            // only the side menu width comes off w.
            if (!mIsFullScreen || mIsCropMode) {
                h -= top_menu_height;
                if (display.getWidth() > display.getHeight()) { //landscape
                    w -= menu_width;
                } else { //portrait
                    h -= (action_height + monitor_status_bg_height);
                }
            }

            MonitorScreenLayout pre_layout;

            if (display.getWidth() > display.getHeight()) { //landscape
                mScreenView.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
                // Only landscape also takes the system status bar height off the monitor area.
                h -= statusbarHeight;
            } else { //portrait
                mScreenView.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            }

            // Single-camera and tour views always use one full-size slot, whatever grid is saved.
            if (mIsOneMode || isTourOn) {
                pre_layout = MonitorScreenLayout.Layout1;
            } else {
                pre_layout = mScreenLayout;
            }

            mScreenView.mChangeFrameSize = true;
            mScreenView.setLayout(pre_layout);
            Rect screenRect = new Rect(0, 0, w, h);
            mScreenView.resizeMonitorScreen(screenRect);

            // The PTZ and crop control resize is queued rather than done directly, so it runs
            // after the current work on the handler's thread.
            mCompleteHandler.sendEmptyMessage(MESSAGE_RESIZE_CONTROL);
        }
    }

    /**
     * Empties the group, then puts each camera at the same slot it has in the channel group. Null
     * slots stay empty, so slot indices still match screen positions.
     */
    private void resetMonitorGroup() {
        mMonitorGroup.reset();
        for (int i = 0; i < mChannelGroup.count(); i++) {
            Camera cam = mChannelGroup.cameraAtIndex(i);
            if (cam != null) {
                mMonitorGroup.setCameraAtIndex(cam, i);
            }
        }
    }

    /**
     * cnt becomes the index of the last non-null camera plus one, not the number of cameras. Pages
     * are cnt divided by cameras per page, rounded up. Example: cameras at 0, 1 and 5 with 4 per
     * page give cnt 6 and 2 pages. An empty list gives 0.
     */
    private int countActivateGroup() {
        int cnt = 0;
        for (int i = 0; i < mCameraList.count(mSettings.getInstallations()); i++) {
            Camera cam = mCameraList.cameraAtIndex(i, mSettings.getInstallations());
            if (cam != null) {
                cnt = i + 1;
            }
        }

        int monitor_count_per_page = mScreenView.getLayout().ordinal() + 1;
        int group = 0;
        if (cnt % monitor_count_per_page > 0) {
            group = (cnt / monitor_count_per_page) + 1;
        } else {
            group = cnt / monitor_count_per_page;
        }
        return group;
    }

    /**
     * A tour title has priority over the one-camera title, and that has priority over the "group
     * N" title. Each new title also clears the clock through updateLiveStreamClock("").
     */
    private void updateTitle() {
        String title = getString(R.string.title_group) + " " + Integer.toString(mLastChannelGroup + 1);
        if (isTourOn) {
            String tour_group = getString(R.string.setting_tour) + " ";
            title = tour_group + " (#" + Integer.toString(mChannelGroup.number() + 1) + ")";
        } else if (mIsOneMode) {
            Camera cam = mChannelGroup.cameraAtIndex(0);
            if (cam != null) {
                title = cam.mName;
            }
            else {
                title = getString(R.string.title_no_camera);
            }
        }

        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT){
            TextView view = (TextView)findViewById(R.id.monitor_title);
            view.setText(title);
        }
        else {
            mView.mTopTitleBar.setCameraGroup(title);
        }
        updateLiveStreamClock("");

    }

    /**
     * The text goes through mCompleteHandler, so monitor callbacks can call this and the TextView
     * is still changed on the handler's thread.
     */
    private void updateLiveStreamClock(String time) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("LiveTime", time);
        msg.what = MESSAGE_LIVE_TIME;
        msg.setData(bundle);
        mCompleteHandler.sendMessage(msg);
    }

    private void restartMonitorGroup() {
        if (mMonitorGroup.isRunning()) {
            // mMonitorToStop is held true while stopping, so error reconnects are ignored. It is
            // cleared only after stop() returns and before the group is refilled and started.
            mMonitorToStop = true;
            mMonitorGroup.stop();
            mScreenView.clear();
        }
        mMonitorToStop = false;
        resetMonitorGroup();
        mMonitorGroup.start();
    }

    private void stopMonitorGroup() {
        if (mMonitorGroup.isRunning()) {
            mMonitorToStop = true;
            mMonitorGroup.stop();
            mScreenView.clear();
        }
    }

    /**
     * Audio plays only in one-camera or tour mode with output enabled. A running streamer is
     * stopped and started again so it begins fresh for the new camera.
     */
    private void restartAudioStreamer() {
        if (isAudioOutputOn && (mIsOneMode || isTourOn)) {
            if(mAudioStreamer.isRunning()) {
                mAudioStreamer.stop();
            }
            mAudioStreamer.start();
        }
    }

    private void stopAudioStreamer() {
        if(mAudioStreamer.isRunning()) {
            mAudioStreamer.stop();
        }
    }

    private void resetCameraPtz() {
        // PTZ commands go to the first camera of the current group. When that slot is empty, the
        // previous PTZ camera stays set.
        Camera cam = mChannelGroup.cameraAtIndex(0);
        if (cam != null) {
            mCameraPtz.setCamera(cam);
        }
    }

    private void captureScreen() {
        Bitmap shot = mScreenView.capture();
        Date now = new Date();
        // The file name has a timestamp down to the second, so two captures in the same second get
        // the same name.
        String candate = "MyCam -" + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + ".jpg";
        if (!ImageManager.saveImage(this, shot, candate)) {
            Toast.makeText(getApplicationContext(), getString(R.string.err_failed_capture), Toast.LENGTH_SHORT).show();
            return;
        }
        // The MediaScanner broadcast needs the full path of the saved file as a file: URI.
        String fullPath = ImageManager.getPublicPictureDirectory(this).getPath() + "//" + candate;
        // We have to scan the file so it will be indexed by MediaScanner.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fullPath)));

        Toast.makeText(getApplicationContext(), candate, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on its own thread because it makes HTTPS calls, and reports back only through
     * mCompleteHandler. It first shows the record indicator, then sends ACTION=ON to the camera's
     * snapshot control page. It then reads PostRecordingSec from a reply split on ':'. Example:
     * "PostRecordingSec=10" becomes "10" after substring(17), since the key and '=' are 17
     * characters, and the indicator clears after 10000 ms.
     */
    private void snapshotRequest() {
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = MESSAGE_STOP_RECORD;
                try {
                    // Reads mCamera once into a local, so a later onActionRecord does not change
                    // the camera this request uses. With no camera, no message is sent at all.
                    Camera cam = mCamera;
                    if (cam != null) {
                        String controlUrl = "https://" + cam.mHostname + ":" + cam.mHttpsPort + "/snapshot_control.htm";
                        String baseUrl = "https://" + cam.mHostname + ":" + cam.mHttpsPort;
                        mCompleteHandler.sendEmptyMessage(MESSAGE_RECORD);
                        CHttpUtil.DownloadHtml(controlUrl, "ACTION=ON");
                        String[] entries = CHttpUtil.DownloadHtml(baseUrl, "PostRecordingSec", false).split(":");
                        String postRecordingSec = "";
                        for (String entry : entries) {
                            String item = entry.trim();
                            if (item.startsWith("PostRecordingSec=")) {
                                postRecordingSec = item.substring(17);
                            }
                        }
                        // clear the record indicator once the camera's post-recording time is over
                        if (postRecordingSec.equals("")) {
                            mCompleteHandler.sendMessageDelayed(msg, 20000);
                            return;
                        }
                        // A value that is not numeric makes parseLong throw, and the catch below
                        // then clears the indicator after 20 seconds, just as a network failure
                        // does.
                        long delay = Long.parseLong(postRecordingSec) * 1000;
                        mCompleteHandler.sendMessageDelayed(msg, delay);
                    }
                } catch (Exception e) {
                    mCompleteHandler.sendMessageDelayed(msg, 20000);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Message codes understood by mCompleteHandler. Background threads and monitor callbacks use
     * them to ask for work on the handler's thread.
     */
    private final int MESSAGE_RECORD = 0;
    private final int MESSAGE_SET_TOUR = 1;
    private final int MESSAGE_RECONNECT = 2;
    private final int MESSAGE_INDICATOR_ON = 3;
    private final int MESSAGE_SET_ACTIONBAR = 4;
    private final int MESSAGE_STOP_RECORD = 5;
    private final int MESSAGE_LIVE_TIME = 6;
    private final int MESSAGE_RESIZE_CONTROL = 7;
    private final int MESSAGE_VSCAM1_ACTIONBAR = 8;

    /**
     * The no-argument Handler is bound to the looper of the thread that builds the activity, so
     * every case below can touch views.
     */
    public Handler mCompleteHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch(msg.what) {
                case MESSAGE_RECORD:
                    LinearLayout linearLayout = (LinearLayout)findViewById(R.id.iconrecord);
                    linearLayout.setVisibility(View.VISIBLE);
                    ((ImageButton)findViewById(R.id.record)).setSelected(true);
                    mNowRecording = true;
                    break;
                // arg1 is the tour index to start searching from, and -1 means the start of the
                // list. arg2 is the tour generation. A stopped tour or a stale generation drops
                // the message without scheduling another.
                case MESSAGE_SET_TOUR:
                    if (isTourOn == false) {
                        return;
                    }
                    if (msg.arg2 != mTourIndex) {
                        return;
                    }
                    int tour_group = 0;
                    if (msg.arg1 != -1) {
                         tour_group = msg.arg1;
                    }
                    // find next available tour screen
                    for (; tour_group < mCameraListTourArray.size(); tour_group++) {
                        // Only cameras with mTour set are shown. Example with three cameras where
                        // 0 and 2 are marked: start at -1 and show 0, then arg1 1 shows 2, then
                        // arg1 3 runs past the end and wraps at once to -1, which shows 0 again.
                        if (mCameraListTourArray.get(tour_group).mTour) {
                            break;
                        }
                    }
                    mTourIndex++;
                    // At the end of the list the tour wraps: a new message with arg1 = -1 and the
                    // fresh index is sent at once, or after the tour delay when this search began at
                    // the first camera (no camera is marked for the tour).
                    if (tour_group >= mCameraListTourArray.size()) { // end of the tour
                        Message newmsg = Message.obtain(mCompleteHandler, MESSAGE_SET_TOUR, -1, mTourIndex);
                        mCompleteHandler.sendMessageDelayed(newmsg, msg.arg1 == -1 ? mSettings.getTourTime() * 1000 : 0);
                        return;
                    }
                    // goto next tour screen
                    int delay = mSettings.getTourTime() * 1000;
                    // The next step is scheduled before switching screens, and it starts searching
                    // just after the camera about to be shown.
                    Message newmsg = Message.obtain(mCompleteHandler, MESSAGE_SET_TOUR, tour_group + 1, mTourIndex);
                    mCompleteHandler.sendMessageDelayed(newmsg, delay);
                    CameraMonitorActivity.this.goNextTourScreen(tour_group);
                    break;
                // Recovers a monitor that reported an error by stopping it and starting it again
                // with audio off. Audio comes back through setActionBarButtonEnable or the
                // streamer restart below. During a deliberate stop, the monitor is only stopped.
                case MESSAGE_RECONNECT:
                    Bundle b = msg.getData();
                    int monitorIndex = b.getInt("monitorIndex");
                    CameraMonitor mon = mMonitorGroup.getCameraMonitorAtIndex(monitorIndex);
                    if(mon != null) {
                        if (mon.isRunning()) {
                            mon.stop();
                        }
                        //If Monitor is stopping, then does not restart
                        if(mMonitorToStop) {
                            break;
                        }
                        mon.setEnableAudio(false);
                        mon.start();
                        restartAudioStreamer();
                    }
                break;
                case MESSAGE_INDICATOR_ON:
                    Bundle indicator = msg.getData();
                    int index = indicator.getInt("monitorIndex");
                    boolean indicatorOn = indicator.getBoolean("indicatorOn");
                    // Negative indexes are skipped, so a callback from a monitor the group no
                    // longer lists changes nothing.
                    if(index >= 0) {
                        mScreenView.setIndicatorAtIndex(index, indicatorOn);
                    }
                    break;
                case MESSAGE_SET_ACTIONBAR:
                    Bundle msgbundle = msg.getData();
                    // monitorConnected sends this message without data, so getData() is an empty
                    // Bundle, getInt returns 0, and monitor 0 is used.
                    int camindex = msgbundle.getInt("monitorIndex");
                    CameraMonitor monitor = mMonitorGroup.getCameraMonitorAtIndex(camindex);
                    setActionBarButtonEnable(monitor);
                    if (mIsFullScreen == false) {
                        mView.enableActionBar();
                    }
                    break;
                case MESSAGE_STOP_RECORD:
                    LinearLayout linearLayout2 = (LinearLayout)findViewById(R.id.iconrecord);
                    linearLayout2.setVisibility(View.GONE);
                    ((ImageButton)findViewById(R.id.record)).setSelected(false);
                    mNowRecording = false;
                    break;
                case MESSAGE_LIVE_TIME:
                    Bundle time = msg.getData();
                    String live_time = time.getString("LiveTime");
                    if (getOrientation() == Configuration.ORIENTATION_PORTRAIT){
                        TextView view = (TextView)findViewById(R.id.live_stream_clock);
                        view.setText(live_time);
                    }
                    else {
                        mView.mTopTitleBar.setCameraTime(live_time);
                    }
                    break;

                case MESSAGE_RESIZE_CONTROL:
                    mScreenView.resizePtzControl();
                    mScreenView.resizeCropControl();
                    break;

                case MESSAGE_VSCAM1_ACTIONBAR:
                    // Cameras with port 0 get every action button through the one-argument
                    // overload, without an SDP query.
                    mView.setActionBarEnableButton(true);
                    break;
            }
        }
    };

    /**
     * Shows one tour camera by making the channel group one camera wide, so the group number
     * selects the camera directly. The intent is updated so a recreated activity reopens on this
     * camera. The frame size call keeps one full slot because isTourOn is still true.
     */
    private void goNextTourScreen(int tour_group) {
        mChannelGroup.mCount = 1;
        mChannelGroup.setNumber(tour_group);
        mScreenView.setLayout(MonitorScreenLayout.Layout1);
        //update intent to save next screen infos
        mIntent.putExtra("GroupNumber", mChannelGroup.mNumber);
        mIntent.putExtra("GroupCount", mChannelGroup.mCount);
        mIntent.putExtra("ScreenLayout", mScreenView.getLayout().ordinal());

        restartMonitorGroup();
        restartAudioStreamer();
        resetCameraPtz();
        updateTitle();
        setMonitorFrameSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-applies the app language, since a configuration change can reset it.
        LocaleManager lang = new LocaleManager(this);
        lang.setLocale();
        // Move the menu bars into the frame for the current orientation
        LinearLayout status = (LinearLayout)findViewById(R.id.monitor_status);
        FrameLayout addArea = (FrameLayout) findViewById(R.id.vertical_menu_frame);
        FrameLayout horiArea = (FrameLayout) findViewById(R.id.horizontal_menu_frame);
        MonitorTitleBar settingsbar = (MonitorTitleBar) findViewById(R.id.settingsbar);
        MonitorActionBar actionbar = (MonitorActionBar) findViewById(R.id.actionbar);

        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams();

        // Both frames are emptied first, so the two bars have no parent when addView attaches them
        // to the frame for the new orientation.
        addArea.removeAllViews();
        horiArea.removeAllViews();

        // Portrait stacks the bars full width in the vertical frame and shows the status strip.
        // Landscape puts them full height in the side frame and moves the title and clock text
        // into the top bar.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mView.mTopTitleBar.setVisiableTextBox(false);
            status.setVisibility(View.VISIBLE);
            addArea.setVisibility(View.VISIBLE);
            horiArea.setVisibility(View.GONE);

            layoutParams.width = TableLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = TableLayout.LayoutParams.WRAP_CONTENT;

            settingsbar.setLayoutParams(layoutParams);
            actionbar.setLayoutParams(layoutParams);

            addArea.addView(settingsbar);
            addArea.addView(actionbar);
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mView.mTopTitleBar.setVisiableTextBox(true);
            status.setVisibility(View.GONE);
            addArea.setVisibility(View.GONE);
            horiArea.setVisibility(View.VISIBLE);

            layoutParams.width = TableLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = TableLayout.LayoutParams.MATCH_PARENT;

            settingsbar.setLayoutParams(layoutParams);
            actionbar.setLayoutParams(layoutParams);

            horiArea.addView(settingsbar);
            horiArea.addView(actionbar);
        }

        mScreenView.setOrientation(newConfig.orientation);
        // Lays out the monitor area again for the new shape, then rewrites the title into the view
        // that this orientation uses.
        setMonitorFrameSize();
        updateTitle();
    }

    private int getOrientation() {
        Display display = getWindowManager().getDefaultDisplay();
        // Orientation is taken from the display shape, and a square display counts as portrait.
        if (display.getWidth() > display.getHeight()) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Posts the change to the handler, so monitor callbacks can call this.
     */
    private void setIndicatorOn(int index, boolean indicatorOn) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("monitorIndex", index);
        bundle.putBoolean("indicatorOn", indicatorOn);
        msg.what = MESSAGE_INDICATOR_ON;
        msg.setData(bundle);
        mCompleteHandler.sendMessage(msg);
    }

    // callbacks from CameraMonitor
    @Override
    public void monitorStarted(CameraMonitor mon) {
        // The slot indicator is on from start until connect or close turns it off.
        setIndicatorOn(mMonitorGroup.indexOf(mon), true);
    }

    @Override
    public void monitorConnected(CameraMonitor mon) {
        // In one-camera mode, a camera with a nonzero port asks for SDP-based button enabling;
        // port 0 enables every button. In grid mode, the clock moves to this slot only if it is
        // lower than the current clock slot.
        isPausedMonitor = false;
        setIndicatorOn(mMonitorGroup.indexOf(mon), false);
        if(mIsOneMode){
            Message msg = new Message();
            if (mon.getCamera().mPort != 0) {
                msg.what = MESSAGE_SET_ACTIONBAR;
            }
            else {
                msg.what = MESSAGE_VSCAM1_ACTIONBAR;
            }
            mCompleteHandler.sendMessage(msg);
        } else {
            int index = mMonitorGroup.indexOf(mon);
            if (index < mClockMonitorIndex && mon.getCamera().mPort != 0) {
                mClockMonitorIndex = index;
            }
        }
    }

    @Override
    public void monitorClosed(CameraMonitor mon) {
        setIndicatorOn(mMonitorGroup.indexOf(mon), false);
    }

    private int mResolutionWidth;
    private int mResolutionHeight;

    private int mClockMonitorIndex;
    @Override
    public void monitorPictureDone(CameraMonitor mon, FrameInfo info, VideoFrame frm, StreamTime time) {
        int index = mMonitorGroup.indexOf(mon);
        Camera cam = mon.getCamera();
        if (mLockScreen == false) {
            // Each frame is drawn into the slot matching the monitor's index, turned when the
            // camera has mRotate set.
            mScreenView.drawSurfaceAtIndex(index, info, frm, cam.mRotate);
        }
        // Only the clock camera, or the single camera in one-camera mode, updates the clock, and
        // only when its port is nonzero. Hour and minute are zero-padded, so 9 and 7 give "09:07".
        // Day, month and year are written unpadded.
        if (cam.mPort != 0 && (index == mClockMonitorIndex || mIsOneMode)) {

            String str_time = "";
            str_time += time.tm_mday;   // date
            str_time += "/" + time.tm_mon;  // month
            str_time += "/" + time.tm_year;
            str_time += "  ";
            if (time.tm_hour < 10) str_time += "0"; // hour
            str_time += time.tm_hour + ":";
            if (time.tm_min < 10) str_time += "0";  // min
            str_time += time.tm_min;

            updateLiveStreamClock(str_time);
        }
    }

    @Override
    public void monitorAudioSamples(CameraMonitor mon, byte samples[]) {
        Camera cam = mon.getCamera();
        // Samples are played only when audio output is on, the camera reports audio, and one
        // camera is shown or a tour runs. Otherwise they are dropped.
        if ((mIsOneMode || isTourOn) && isAudioOutputOn && cam.mAudio == true) {
            mAudioStreamer.feedPackets(samples);
        }
    }

    @Override
    public void monitorErrorOccured(CameraMonitor mon, int err) {
        // Errors are not handled here. They become a MESSAGE_RECONNECT for the failing slot,
        // handled on the handler's thread.
        Message mes = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("monitorIndex", mMonitorGroup.indexOf(mon));
        mes.setData(bundle);
        mes.what = MESSAGE_RECONNECT;
        mCompleteHandler.sendMessage(mes);
    }

    private boolean mPtz;
    private boolean bGetSDP;
    private boolean mBiAudio;
    private int mAudioSize;
    private int mAudioBlockSize;
    private int mAudioBlockNum;
    /**
     * Clears the SDP cache and sets default audio framing until a camera answers: 492 bytes, in 3
     * blocks of 164.
     */
    public void initSDPData() {
        bGetSDP = false;
        mBiAudio = false;
        mAudioSize = 492;
        mAudioBlockSize = 164;
        mAudioBlockNum = 3;
    }

    public void setActionBarInit(boolean able) {
        mView.setActionBarEnableButton(able, able, able, able, able, able);
    }

    /**
     * Enables action buttons for the first camera of the group. The camera's SDP is fetched only
     * once until initSDPData clears the cache. The fetch stores bi-audio, PTZ, audio framing, both
     * channel numbers and the resolution, and saves the camera through mCameraList.
     */
    public void setActionBarButtonEnable(CameraMonitor mon) {
        if (mon == null) return;
        Camera cam = mChannelGroup.cameraAtIndex(0);
        if(cam == null) return;

        // backup
        String hostname = cam.mHostname;
        int port = cam.mPort;

        boolean bi_audio;
        boolean ptz;
        int audio_size;
        int audio_block_size;
        int audio_block_count;

        if (bGetSDP) {
            bi_audio = mBiAudio;
            ptz = mPtz;
            audio_size = mAudioSize;
            audio_block_size = mAudioBlockSize;
            audio_block_count = mAudioBlockNum;
        }
        else {
            SDP newsdp = new SDP();
            newsdp.getSDP(cam);

            bi_audio = mBiAudio = newsdp.getEnableBiAudio();
            audio_size = mAudioSize = newsdp.getAudioSize();
            audio_block_size = mAudioBlockSize = newsdp.getAudioBlockSize();
            audio_block_count = mAudioBlockNum = newsdp.getAudioBlockNum();

            // The host and port saved before the query are put back, so the camera saved below
            // keeps them whatever getSDP did to those fields.
            cam.mHostname = hostname;
            cam.mPort = port;

            ptz = mPtz = newsdp.getEnablePTZ();
            mCropChannel = cam.mCropChannel;
            mStreamChannel = cam.mChannel;
            mCameraList.updateCamera(cam);

            mResolutionWidth = cam.mResolutionWidth;
            mResolutionHeight = cam.mResolutionHeight;

            bGetSDP = true;
        }

        if (cam != null) {
            mView.setOriginalResolution(mResolutionWidth, mResolutionHeight);


            // Camera audio is set up only when one slot is shown and output is enabled, using the
            // framing from SDP or the cache.
            if(mScreenView.getLayout() == MonitorScreenLayout.Layout1) {
                if(isAudioOutputOn) {
                    mon.setAudioInfo(audio_size, audio_block_count, audio_block_size);
                    mon.setEnableAudio(true);
                }
            }
            if (cam.mPort == 0) {
                mView.setActionBarEnableButton(true);
            }
            else {
                // PTZ and bi-audio buttons follow what the camera's SDP reports, and the other
                // four buttons are always enabled.
                mView.setActionBarEnableButton(ptz, bi_audio, true, true, true, true);
            }
        }
    }

    // callbacks from MonitorScreenView
    @Override
    public void onGestureTap(int tag, int index) {
        // Cameras per page in the saved grid. It maps a tapped slot to a camera and back to a
        // page.
        int layout_count = mScreenLayout.ordinal() + 1;
        // Tag 1 toggles full screen: in one-camera mode it hides or shows the action and top bars,
        // and in the grid the title and top bars. Tag 2 switches between the grid and the tapped
        // camera.
        if (tag == 1) {
            if (mIsOneMode) {
                if (mIsFullScreen) {
                    mView.enableActionBar();
                    mView.enableTopTitleBar();
                } else {
                    mView.disableActionBar();
                    mView.disableTopTitleBar();
                }
            } else {
                if (mIsFullScreen) {
                    mView.enableTitleBar();
                    mView.enableTopTitleBar();
                } else {
                    mView.disableTitleBar();
                    mView.disableTopTitleBar();
                }
            }

            mIsFullScreen = !mIsFullScreen;
        } else if (tag == 2) {
            if (mNowRecording) {
                mCompleteHandler.sendEmptyMessage(MESSAGE_STOP_RECORD);
            }
            mClockMonitorIndex = mCurrentLayout.ordinal();
            if (mIsOneMode == false) {
                mChannelGroup.mCount = 1;
                // The tapped slot becomes a single camera number. Example: with 4 per page on page
                // 1, tapping slot 3 opens camera 3 + 1 * 4 = 7.
                mChannelGroup.setNumber(index + mLastChannelGroup * layout_count);
                stopMonitorGroup();
                mScreenView.setLayout(MonitorScreenLayout.Layout1);
                CameraMonitorActivity.this.setActionBarInit(false);

                mView.enableActionBar();
                mView.mTopTitleBar.enableBackButton();

                mIsOneMode = true;
            } else {
                // Going back to the grid restores the full page count and the page remembered in
                // mLastChannelGroup.
                mChannelGroup.mCount = layout_count;
                mChannelGroup.setNumber(mLastChannelGroup);
                stopMonitorGroup();
                mScreenView.setLayout(mScreenLayout);
                mView.closePtzControl();
                mView.closeCropControl();
                mView.disableActionBar();
                onBiAudioStop();
                mIsOneMode = false;
            }

            //update intent to save next screen infos
            mIntent.putExtra("GroupNumber", mChannelGroup.mNumber);
            mIntent.putExtra("GroupCount", mChannelGroup.mCount);
            mIntent.putExtra("ScreenLayout", mScreenView.getLayout().ordinal());
            mScreenView.stopIndicator();

            restartMonitorGroup();
            restartAudioStreamer();
            resetCameraPtz();
            onBiAudioStop();
            stopTour();
            stopCropMode();
            updateTitle();

            // The next connection must fetch fresh SDP data, and crop and PTZ start off for the
            // new view.
            initSDPData();
            mIsCropMode = false;
            mPtz = false;

            if(mIsOneMode){
                mView.enableTopTitleBar();
                mView.enableActionBar();
                mView.disableTitleBar();
                String str = getString(R.string.ver_camera);
                mView.mTopTitleBar.setTitleText(str);
            }else{
                mView.enableTopTitleBar();
                mView.disableActionBar();
                mView.enableTitleBar();
                String str = countActivateGroup() + "  " + getString(R.string.active_group);
                mView.mTopTitleBar.setTitleText(str);
            }

            mIsFullScreen = false;
        }
        // Runs for both tags. It has effect only when the screen view's mChangeFrameSize is false.
        setMonitorFrameSize();
    }

    @Override
    public void onGestureSwipe(boolean dir) {
        if (mNowRecording) {
            mCompleteHandler.sendEmptyMessage(MESSAGE_STOP_RECORD);
        }
        int layout_count = mScreenLayout.ordinal() + 1;
        // dir false means next and true means previous. In the grid, the page changes and is
        // remembered. In one-camera mode, the group is one camera wide, so this moves to the
        // neighbouring camera.
        if (mScreenLayout ==  mScreenView.getLayout()) {
            if (!dir) {
                mChannelGroup.next();
            } else {
                mChannelGroup.prev();
            }
            mLastChannelGroup = mChannelGroup.mNumber;
        } else {
            if (!dir) {
                if (mChannelGroup.mNumber < (mLastChannelGroup + 1) * layout_count - 1) {
                    mChannelGroup.next();
                } else {
                    mChannelGroup.next();
                }
            } else {
                mChannelGroup.prev();
            }
        }

        //update intent to save next screen infos
        mIntent.putExtra("GroupNumber", mChannelGroup.mNumber);
        mIntent.putExtra("GroupCount", mChannelGroup.mCount);
        mIntent.putExtra("LastGroup", mLastChannelGroup);

        mScreenView.stopIndicator();

        mView.closePtzControl();
        // Action buttons stay disabled until the new camera connects and its SDP data is read.
        CameraMonitorActivity.this.setActionBarInit(false);

        restartMonitorGroup();
        restartAudioStreamer();
        resetCameraPtz();
        stopTour();
        updateTitle();
        onBiAudioStop();
        stopCropMode();
        mClockMonitorIndex = mCurrentLayout.ordinal();

        initSDPData();
        mIsCropMode = false;
        mPtz = false;
    }

    // callbacks from MonitorActionBar
    @Override
    public void onActionBiAudio() {
        if (isAudioRecordOn == false) {
            this.onBiAudioStart();
        }
        else {
            this.onBiAudioStop();
        }
    }

    /**
     * Starts two-way audio to the first camera on a new recorder thread. With no camera, the
     * button is only deselected.
     */
    public void onBiAudioStart() {
        ImageButton button = ((ImageButton)findViewById(R.id.biaudio));
        if (isAudioRecordOn == false)
        {
            try{
                Camera cam = mChannelGroup.cameraAtIndex(0);
                if (cam == null){
                    button.setSelected(isAudioRecordOn);
                    return;
                }
                isAudioRecordOn = true;
                button.setSelected(isAudioRecordOn);

                recorderInstance = new AudioRecorder();
                if (recorderThread != null) {
                    recorderThread = null;
                }
                recorderThread = new Thread(recorderInstance);
                recorderInstance.setConnectInfo(cam);
                recorderInstance.setEncodePCM(1);
                recorderThread.start();

                // Recording is switched on after the thread has started.
                recorderInstance.setRecording(isAudioRecordOn);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the flag first, then tells the recorder to stop. It waits at most 2 seconds for the
     * thread, then terminates the recording if it still reports started.
     */
    public void onBiAudioStop() {
        if (isAudioRecordOn == true)
        {
            isAudioRecordOn = false;
            ImageButton button = ((ImageButton)findViewById(R.id.biaudio));
            button.setSelected(isAudioRecordOn);

            recorderInstance.setRecording(isAudioRecordOn);

            try {
                recorderThread.join(2000);
                if (recorderInstance.isRecordStart()) {
                    recorderInstance.terminateRecord();
                }
                recorderThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private Thread recorderThread;

    @Override
    public void onActionRecord() {
        // The camera is stored in a field because snapshotRequest reads it from its background
        // thread.
        mCamera = mChannelGroup.cameraAtIndex(0);
        snapshotRequest();
    }

    @Override
    public void onActionMemory() {
        Intent intent = new Intent();
        Bundle bundle = new  Bundle();

        // Passes the camera id and the audio framing to the memory list. The framing is the cached
        // SDP values, or the defaults from initSDPData. Request code 400 routes the result back
        // through onActivityResult.
        int camid = mChannelGroup.cameraAtIndex(0).mCamid;
        bundle.putInt("CamId", camid);
        bundle.putInt("cam_auf_size", mAudioSize);
        bundle.putInt("cam_aub_size", mAudioBlockSize);
        bundle.putInt("cam_aub_cnt", mAudioBlockNum);
        intent.setClass(this, MemoryListActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent,400);
    }

    @Override
    public void onActionCapture() {
        captureScreen();
    }

    @Override
    public void onActionCrop() {
            // PTZ controls are closed before cropping toggles, so the two overlays are never open
            // together.
            mView.closePtzControl();
            mIsCropMode = !mIsCropMode;
            if (mIsCropMode) startCropMode();
            else stopCropMode();
    }

    public void startCropMode() {
        mView.toggleCropControl();
        mScreenView.resizeCropControl();
        ((ImageButton)findViewById(R.id.crop)).setSelected(mIsCropMode);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.iconcrop);
        linearLayout.setVisibility(View.VISIBLE);
    }

    public void stopCropMode() {
        Camera cam = mChannelGroup.cameraAtIndex(0);
        // If monitor 0 is on the crop channel, it reconnects on the stream channel and the camera
        // is saved with that channel. mMonitorToStop is cleared by hand because stopMonitorGroup
        // sets it and this path does not go through restartMonitorGroup.
        if (mConnectedCropChannel) {
            stopMonitorGroup();
            stopAudioStreamer();
            mMonitorToStop = false;
            cam.mChannel = mStreamChannel;
            mCameraList.updateCamera(cam);
            mMonitorGroup.setCameraAtIndex(cam, 0);
            mMonitorGroup.start();
            restartAudioStreamer();
            resetCameraPtz();
        } else if (cam != null) {
            // Without a crop connection, leaving crop mode toggles the PTZ controls for a PTZ
            // camera in one-camera mode.
            if (mPtz && mIsOneMode) {
                mView.togglePtzControl();
            }
        }
        mConnectedCropChannel = false;
        mView.setConnectedCropChannel(mConnectedCropChannel);
        mView.closeCropControl();
        ((ImageButton) findViewById(R.id.crop)).setSelected(false);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.iconcrop);
        linearLayout.setVisibility(View.GONE);
    }

    // callback from MonitorTitleBar
    @Override
    public void onTitleLayout() {
        // Request codes 200 and 300 select the matching case in onActivityResult.
        startActivityForResult(new Intent(this, ChannelListActivity.class), 200);
    }

    @Override
    public void onTitleSetting() {
        startActivityForResult(new Intent(this, SettingsActivity.class), 300);
    }

    @Override
    public void onTitleTour() {
        // Starting a tour takes a fresh list of all cameras and posts the first step with arg1 -1
        // and the current generation. Stopping resets to the grid from settings, and the handler
        // then drops any queued step because isTourOn is false.
        if (isTourOn == false) {
            mCameraListTourArray = mCameraList.all(mSettings.getInstallations());
            Message msg = Message.obtain(mCompleteHandler, MESSAGE_SET_TOUR, -1, mTourIndex);
            mCompleteHandler.sendMessage(msg);
            startTour();
        } else {
            InitMonitor();
            stopTour();
            setMonitorFrameSize();
        }
    }

    @Override
    public void onMoveLeft() {
        mCameraPtz.moveLeft();
    }
    @Override
    public void onMoveRight() {
        mCameraPtz.moveRight();
    }
    @Override
    public void onMoveUp() {
        mCameraPtz.moveUp();
    }
    @Override
    public void onMoveDown() {
        mCameraPtz.moveDown();
    }
    @Override
    public void onMoveStop() {
        mCameraPtz.moveStop();
    }
    @Override
    public void onZoomIn() {
        mCameraPtz.zoomIn();
    }
    @Override
    public void onZoomOut() {
        mCameraPtz.zoomOut();
    }
    @Override
    public void onZoomStop() {
        mCameraPtz.zoomStop();
    }
    @Override
    public void onMoveSpeedStart(int speedX, int speedY) {
        Camera cam = mMonitorGroup.cameraAtIndex(0);
        if (cam != null) {
            // A rotated camera reverses both axes, so a drag of (3, -2) is sent as (-3, 2).
            if(cam.mRotate == true) {
                mCameraPtz.moveSpeed(speedX*-1, speedY*-1);
            } else {
                mCameraPtz.moveSpeed(speedX, speedY);
            }
        }
    }
    @Override
    public void onMoveSpeedStop() {
        mCameraPtz.moveSpeedStop();
    }

    @Override
    public void videoCropping(int x, int y, int width, int height) {
        Camera cam = mChannelGroup.cameraAtIndex(0);
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.iconcrop);
        linearLayout.setVisibility(View.GONE);

        // Sends the crop region to the camera, then reconnects monitor 0 on the crop channel.
        // mMonitorToStop is cleared again because stopMonitorGroup left it true, and later
        // reconnects would otherwise be ignored.
        mCameraPtz.videoCropping(x, y, width, height);
        stopMonitorGroup();
        stopAudioStreamer();
        mMonitorToStop = false;
        cam.mChannel = mCropChannel;
        mMonitorGroup.setCameraAtIndex(cam, 0);
        mMonitorGroup.start();
        restartAudioStreamer();
        mCameraPtz.setCamera(cam);
        mView.enableTopTitleBar();
        mView.enableActionBar();
        mScreenView.resizeCropControl();
        mConnectedCropChannel = true;
        mView.setConnectedCropChannel(mConnectedCropChannel);
    }

    @Override
    public void digitalPTZ(int x, int y, int width, int height)
    {
        // Sends the region without switching channel or reconnecting.
        mCameraPtz.videoCropping(x, y, width, height);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 200: //Camera Group Page
                // Returning from the channel list leaves one-camera mode, then reloads the grid
                // from settings at page 0. A running tour is left as it is.
                if (!isTourOn) {
                    if (mIsOneMode) {
                        this.onGestureTap(2, 0);
                    }
                    this.InitMonitor();
                }
                if(resultCode == RESULT_OK){
                    isAudioOutputOn = mSettings.isAudioOutputOn();
                }
                break;

            case 300: // Settings Page
            case 400: // Memory List Page
                if(resultCode == RESULT_OK){
                    isAudioOutputOn = mSettings.isAudioOutputOn();
                }
                // onActionCrop toggles, so while crop mode is on this call turns it off after
                // settings or the memory list.
                if (mIsCropMode) onActionCrop();
                break;
        }

        // The child screens can also report a bar button press through these result codes, and it
        // is replayed here as if pressed on this screen.
        if (resultCode == MyCamDefinedConstant.RESULT_CLICK_CONTROLBAR && data != null) {
            Bundle extras = data.getExtras();
            switch (extras.getInt("controlbar_result")) {
                case MyCamDefinedConstant.ARIControlBarMosico:
                    onTitleLayout();
                    break;

                case MyCamDefinedConstant.ARIControlBarTour:
                    onTitleTour();
                    break;

                case MyCamDefinedConstant.ARIControlBarAjustes:
                    onTitleSetting();
                    break;

                default:
                    break;

            }
        }

        if (resultCode == MyCamDefinedConstant.RESULT_CLICK_ACTIONBAR && data != null) {
            Bundle extras = data.getExtras();
            switch (extras.getInt("actionbar_result")) {
                case MyCamDefinedConstant.ARIActionBarBiAudio:
                    this.onActionBiAudio();
                    break;
                case MyCamDefinedConstant.ARIActionBarGrabar:
                    this.onActionRecord();
                    break;
                case MyCamDefinedConstant.ARIActionBarMemoria:
                    this.onActionMemory();
                    break;
                case MyCamDefinedConstant.ARIActionBarCaptura:
                    this.onActionCapture();
                    break;
                case MyCamDefinedConstant.ARIActionBarZoom:
                    this.onActionCrop();
                    break;
                case MyCamDefinedConstant.ARIControlBarAjustes:
                    this.onTitleSetting();
                    break;
            }
        }
    }

    /**
     * Resets to the first page of the saved grid, closes the PTZ and crop overlays, restarts
     * streaming, and ends two-way audio and cropping. Buttons are enabled again only in one-camera
     * mode, and only when monitor 0 exists.
     */
    public void InitMonitor() {
        mScreenLayout = mSettings.screenLayout();
        mScreenView.setLayout(mScreenLayout);
        mChannelGroup.mCount = mScreenLayout.ordinal() + 1;
        mChannelGroup.setNumber(0);
        mLastChannelGroup = 0;
        mCurrentLayout = MonitorScreenLayout.class.getEnumConstants()[mScreenLayout.ordinal()];

        mView.closePtzControl();
        mView.closeCropControl();

        restartMonitorGroup();
        restartAudioStreamer();

        resetCameraPtz();
        onBiAudioStop();
        stopCropMode();
        if(!mIsOneMode){
            mView.disableActionBar();
        } else {
            CameraMonitor monitor = mMonitorGroup.getCameraMonitorAtIndex(0);
            if (monitor != null) {
                setActionBarButtonEnable(monitor);
            }
            mView.enableActionBar();
        }
    }

    public void startTour() {
        ImageButton button = ((ImageButton)findViewById(R.id.menu_tour));
        button.setSelected(true);
        // Only marks the tour as running. The MESSAGE_SET_TOUR chain does the switching.
        isTourOn = true;
    }

    public void stopTour() {
        ImageButton button = ((ImageButton)findViewById(R.id.menu_tour));
        button.setSelected(false);
        isTourOn = false;
        // Rewrites the title, which the tour had replaced.
        updateTitle();
    }

    @Override
    public  void onDestroy() {
        // stop the audio recorder thread
        onBiAudioStop();

        mMonitorGroup.reset();
        mCameraPtz.terminate();

        stopTour();
        super.onDestroy();
    }

    // callback from TopTitleBar
    @Override
    public void onTopTitleBack() {
        // Back leaves one-camera mode first, then a running tour, and only finishes the activity
        // from the plain grid.
        if (mIsOneMode) {
            this.onGestureTap(2, 0);
        } else if (isTourOn) {
            stopTour();
            this.InitMonitor();
        } else {
            finish();
        }
    }
    @Override
    public void onTopTitleSetting() {
        onTitleSetting();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeats are ignored, so holding back acts once. The method returns false for every key.
        if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.onTopTitleBack();
        }
        return false;
    }
}
