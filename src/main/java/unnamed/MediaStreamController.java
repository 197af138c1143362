/*
 * Coordinates recording and playback of a camera stream through the MediaStreamManager singleton,
 * and also acts as that manager's callback. While recording is on, enqueueFrame queues incoming
 * video and drainQueues writes it to the manager, placing first any queued audio whose elapsed
 * time has come due. setPhoneRecording(true) starts a session in a new directory named by the
 * time, and setPhoneRecording(false) asks the manager to finish it. For playback, initPlayer opens
 * a recorded directory; onParseMediaFrame then sends parsed video to an RtpStream decode queue and
 * sends PCMU audio, decoded to PCM, to a StreamBuffer. getRecordList scans filesDirPath for
 * recordings and deletes incomplete ones, and reset clears the per-session state.
 */
package unnamed;

import android.content.Context;

import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.main.live.RendererView;
import com.priveria.shc.mediastream.MediaFrame;
import com.priveria.shc.mediastream.MediaStreamCallback;
import com.priveria.shc.mediastream.MediaStreamLogLevel;
import com.priveria.shc.mediastream.MediaStreamManager;
import com.priveria.shc.mediastream.StreamInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MediaStreamController extends MediaStreamCallback implements FrameCallback
{
    /**
     * Single shared instance, built on the first getInstance call.
     */
    private static MediaStreamController instance;
    /**
     * Absolute path of the current recording's directory, named by epoch milliseconds at creation;
     * null until setPhoneRecording(true) and again after reset.
     */
    public String recordDir;
    private StreamBuffer audioSync;
    private RendererView rendererView;
    /**
     * Video frames waiting for drainQueues, in arrival order; emptied by repeat getInstance calls,
     * onPlaybackStart and reset.
     */
    public ConcurrentLinkedQueue<VideoFrame> videoQueue;
    /**
     * Audio packets that drainQueues writes ahead of the video frames they precede in elapsed
     * time.
     */
    public ConcurrentLinkedQueue<AudioPacket> audioQueue;
    /**
     * Clones of the latest SPS and PPS frames seen by enqueueFrame, held apart from the queue so
     * they remain after draining; reset sets both to null.
     */
    public VideoFrame spsFrame;
    public VideoFrame ppsFrame;
    private ArrayList<FrameInfo> recordList;
    public boolean isPhoneRecording;
    /**
     * True until onParseMediaFrame records the first audio timestamp into audioSync; reset makes
     * it true again.
     */
    public boolean isFirstAudio;
    /**
     * Limits captureThumbnail to the first key frame of a session; cleared by reset.
     */
    private boolean thumbnailCaptured;
    public MediaStreamManager streamManager;
    public StreamConfig recordConfig;
    public MuxingListener muxingListener;
    private RtpStream videoSender;
    private RosterManager rosterStore;
    /**
     * While true, onParseMediaFrame ignores every frame; reset sets it and setPhoneRecording(true)
     * clears it.
     */
    public boolean stopped;
    public boolean muxing;
    public PlaybackListener playbackListener;
    public RecordingListener recordingListener;
    public RosterInfo rosterInfo;
    private String cameraId;
    private StreamBuffer clock;
    /**
     * Replaced by a new array for each audio frame, twice the PCMU payload length because each
     * encoded byte decodes to one 16-bit sample.
     */
    private byte[] pcmBuffer;

    public static String TAG = "hb";
    /**
     * Filled from the Context by initDirectories; record paths are built as filesDirPath +
     * separator + directory name, so initDirectories has to run before recording, listing or
     * playback.
     */
    public static String cacheDirPath = "";
    public static String filesDirPath = "";

    public interface MuxingListener
    {
        void onProgress(final double offset);
        
        void onFinished(final String path, final double duration);
    }
    
    /**
     * Private so that getInstance controls creation; the queues start empty and the manager is
     * switched to verbose logging.
     */
    private MediaStreamController() {
        this.recordDir = null;
        this.audioSync = null;
        this.rendererView = null;
        this.videoQueue = null;
        this.audioQueue = null;
        this.spsFrame = null;
        this.ppsFrame = null;
        this.recordList = new ArrayList<FrameInfo>();
        this.isPhoneRecording = false;
        this.isFirstAudio = true;
        this.thumbnailCaptured = false;
        this.streamManager = null;
        this.recordConfig = null;
        this.muxingListener = null;
        this.videoSender = null;
        this.rosterStore = null;
        this.stopped = false;
        this.muxing = false;
        this.playbackListener = null;
        this.recordingListener = null;
        this.rosterInfo = null;
        this.cameraId = null;
        this.clock = null;
        this.pcmBuffer = null;
        if (this.audioSync == null) {
            this.audioSync = StreamBuffer.getInstance();
        }
        if (this.videoQueue == null) {
            this.videoQueue = new ConcurrentLinkedQueue<VideoFrame>();
        }
        if (this.audioQueue == null) {
            this.audioQueue = new ConcurrentLinkedQueue<AudioPacket>();
        }
        if (this.rosterStore == null) {
            this.rosterStore = RosterManager.getInstance();
        }
        if (this.clock == null) {
            this.clock = StreamBuffer.getInstance();
        }
        if (this.streamManager == null) {
            (this.streamManager = MediaStreamManager.getInstance()).setLogLevel(MediaStreamLogLevel.MediaStreamLogLevelVerbose);
            this.streamManager.testLog("=============  message from Android     =============");
        }
    }
    
    /**
     * The first call builds the instance and returns it with empty queues; each later call empties
     * both queues before returning the same instance, so calling it mid-recording discards frames
     * not yet drained.
     */
    public static MediaStreamController getInstance() {
        MediaStreamController mediaStreamController;
        if ((mediaStreamController = MediaStreamController.instance) == null) {
            return MediaStreamController.instance = new MediaStreamController();
        }
        if (mediaStreamController.videoQueue != null) {
            "clearQueueData mQueueData.size() = ".concat(String.valueOf(mediaStreamController.videoQueue.size()));
            LogManager.flushLog();
            mediaStreamController.videoQueue.clear();
        }
        if (mediaStreamController.audioQueue != null) {
            "clearQueueData mAudioQueueData.size() = ".concat(String.valueOf(mediaStreamController.audioQueue.size()));
            LogManager.flushLog();
            mediaStreamController.audioQueue.clear();
        }
        return MediaStreamController.instance;
    }
    
    /**
     * Stores the camera id, its roster entry and the config whose videoClockRate drainQueues uses
     * and initPlayer overwrites; call before setRendererView so the view receives this config.
     */
    public final void setDevice(final String cameraId, final StreamConfig recordConfig) {
        LogManager.onLogStart();
        this.cameraId = cameraId;
        this.rosterInfo = this.rosterStore.getRosterInfo(cameraId);
        this.recordConfig = recordConfig;
    }
    
    /**
     * The view gets the recordConfig held at this moment; a config replaced later is not pushed to
     * the view here.
     */
    public final void setRendererView(final RendererView rendererView) {
        this.rendererView = rendererView;
        this.rendererView.setProfileInfo(this.recordConfig);
    }
    
    /**
     * Turning recording on clears stopped and creates a fresh directory; turning it off only asks
     * the manager to finish, and isPhoneRecording itself is set false in onRecordingFinished.
     */
    public final void setPhoneRecording(final boolean recording) {
        "setPhoneRecordStatus() isPhoneRecord = ".concat(String.valueOf(recording));
        LogManager.onLogStart();
        this.isPhoneRecording = recording;
        if (recording) {
            this.stopped = false;
            this.createRecordDir();
            return;
        }
        this.streamManager.finishRecording();
    }
    
    /**
     * The directory name is the current epoch milliseconds, which getRecordList parses back with
     * Long.valueOf as the recording time; the result of mkdir is not checked.
     */
    private void createRecordDir() {
        final File file = new File(this.recordDir = MediaStreamController.filesDirPath + File.separator + Calendar.getInstance().getTimeInMillis());
        if (!file.exists()) {
            file.mkdir();
        }
    }
    
    /**
     * SPS and PPS frames are kept as separate clones because the queued object is later polled
     * away by drainQueues; the frame itself is queued in every case.
     */
    public final void enqueueFrame(final VideoFrame videoFrame) {
        if (videoFrame.isSps) {
            this.spsFrame = (VideoFrame)videoFrame.clone();
        }
        if (videoFrame.isPps) {
            this.ppsFrame = (VideoFrame)videoFrame.clone();
        }
        this.videoQueue.offer(videoFrame);
    }
    
    /**
     * Drops what a queue holds, so a recording starts from the frames that arrive after it.
     */
    public final void flushBuffer(final ConcurrentLinkedQueue<?> queue) {
        if (queue != null) {
            queue.clear();
        }
    }
    
    // Writes every queued video frame older than the given timestamp, preceded by the audio frames already due.
    final void drainQueues(final long videoTimestamp) {
        try {
            if (this.videoQueue != null && this.videoQueue.size() > 0 && this.videoQueue.peek() == null) {
                return;
            }
            boolean draining = true;
            while (draining) {
                final VideoFrame head = this.videoQueue.peek();
                if (head == null) {
                    break;
                }
                // Frames are taken strictly in queue order, so the first one at or past
                // videoTimestamp ends the pass even if frames behind it are older.
                if (head.timestamp >= videoTimestamp) {
                    draining = false;
                }
                else {
                    final VideoFrame videoFrame = this.videoQueue.poll();
                    boolean writingAudio = true;
                    while (writingAudio) {
                        final AudioPacket audioHead = this.audioQueue.peek();
                        // Without a config there is no clock rate to compare with, so queued audio
                        // stays for a later pass.
                        if (audioHead == null || this.recordConfig == null) {
                            writingAudio = false;
                        }
                        else {
                            // Elapsed audio, in the same units as the video figure below: a packet
                            // 1600 ticks after the first audio timestamp gives 200.
                            final long audioOffset = (audioHead.timestamp - this.audioSync.firstAudioTimeStamp) / 8L;
                            // Elapsed video in milliseconds is taken from videoTimestamp, not from
                            // the polled frame: with a 90000 clock rate the divisor is 90, so
                            // 18000 ticks give 200; audio at 200 is written (200 - 200 = 0) while
                            // audio at 201 waits.
                            if ((videoTimestamp - this.audioSync.firstVideoTimeStamp) / (this.recordConfig.videoClockRate / 1000L) - audioOffset < 0L) {
                                writingAudio = false;
                            }
                            else {
                                final AudioPacket poll = this.audioQueue.poll();
                                // Audio that comes due while not recording is still polled, so it
                                // is dropped rather than kept.
                                if (this.isPhoneRecording) {
                                    this.streamManager.writeAudioFrame(poll.payload, poll.payload.length, poll.timestamp);
                                    LogManager.onLogStart();
                                }
                            }
                        }
                    }
                    // A video frame taken while not recording is likewise discarded once its audio
                    // has been handled.
                    if (!this.isPhoneRecording) {
                        continue;
                    }
                    this.writeVideoFrame(videoFrame);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Passes the frame's bytes and flags straight to the manager; a null frame is ignored.
     */
    public final void writeVideoFrame(final VideoFrame videoFrame) {
        if (videoFrame == null) {
            return;
        }
        final byte[] data = videoFrame.data;
        final long length = data.length;
        final long timestamp = videoFrame.timestamp;
        final boolean keyFrame = videoFrame.isKeyFrame;
        final boolean sps = videoFrame.isSps;
        final boolean pps = videoFrame.isPps;
        new StringBuilder("isKeyFrame = ").append(keyFrame).append("  , timestamp = ").append(timestamp).append("  , isSPS = ").append(sps).append("  , isPPS = ").append(pps);
        LogManager.flushLog();
        // thumbnailCaptured is set even when captureThumbnail did nothing (no renderer view, or
        // not recording), so the session gets no later attempt.
        if (!this.thumbnailCaptured && keyFrame) {
            this.captureThumbnail();
            this.thumbnailCaptured = true;
        }
        this.streamManager.writeVideoFrame(data, length, timestamp, keyFrame, sps, pps);
    }
    
    /**
     * Gives the renderer view recordDir and the file name phone_record_thumbnail.png, the same
     * path getRecordList reports for each recording.
     */
    private void captureThumbnail() {
        new StringBuilder("setCapture() isPhoneRecord = ").append(this.isPhoneRecording).append("  , mRendererView = ").append(this.rendererView);
        LogManager.onLogStart();
        if (this.rendererView != null) {
            if (this.isPhoneRecording) {
                this.rendererView.setSource(this.recordDir, "phone_record_thumbnail.png");
            }
        }
    }
    
    /**
     * Rebuilds and returns the same list object on each call, so a reference a caller kept from an
     * earlier call changes too. Any directory lacking raw_media.strm, or whose stream info is null
     * or has width 0 or less, is deleted from disk. A null filter keeps every valid recording;
     * otherwise only those whose serial equals it.
     */
    public final ArrayList<FrameInfo> getRecordList(final String serialFilter) {
        this.recordList.clear();
        final String[] listFilesReversed = CameraUtils.listFilesReversed(MediaStreamController.filesDirPath);
        if (listFilesReversed != null) {
            for (final String dirName : listFilesReversed) {
                try {
                    final FrameInfo frameInfo = new FrameInfo();
                    final StreamInfo streamInfo = this.getStreamInfo(dirName);
                    final String[] dirFiles = CameraUtils.listFilesReversed(MediaStreamController.filesDirPath + File.separator + dirName);
                    boolean hasMediaFile = false;
                    if (dirFiles != null) {
                        for (final String fileName : dirFiles) {
                            if ("raw_media.strm".equals(fileName)) {
                                hasMediaFile = true;
                                break;
                            }
                        }
                    }
                    boolean validInfo;
                    if (streamInfo == null) {
                        validInfo = false;
                    }
                    else {
                        validInfo = true;
                        if (streamInfo.getVideoWidth() <= 0L) {
                            validInfo = false;
                        }
                    }
                    if (!hasMediaFile || !validInfo) {
                        // Incomplete directories are deleted whatever the serial filter is.
                        deleteRecordFile(dirName.trim());
                    }
                    else {
                        final String serial = streamInfo.getSerial();
                        if (serialFilter == null || serialFilter.equals(serial)) {
                            final String name = (streamInfo != null) ? streamInfo.getName() : "";
                            final String thumbnailPath = MediaStreamController.filesDirPath + File.separator + dirName + File.separator + "phone_record_thumbnail.png";
                            // A directory name that is not a number throws here; the catch skips
                            // that entry without deleting it.
                            final long recordTime = Long.valueOf(dirName.trim());
                            frameInfo.streamInfo = streamInfo;
                            // The stream name goes into sessionId and the thumbnail path into
                            // serverUrl.
                            frameInfo.sessionId = name;
                            frameInfo.serverUrl = thumbnailPath;
                            frameInfo.timestamp = recordTime;
                            this.recordList.add(frameInfo);
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return this.recordList;
    }
    
    /**
     * Removes a recording directory under filesDirPath together with what it holds, as far as
     * CameraUtils.deletePath does.
     */
    public static void deleteRecordFile(final String dirName) {
        "deletePhoneRecordFile dirName = ".concat(String.valueOf(dirName));
        LogManager.onLogStart();
        CameraUtils.deletePath(MediaStreamController.filesDirPath + File.separator + dirName, true);
    }
    
    @Override
    public void onMuxingProgress(final double progress) {
        "onMuxingProgress : ".concat(String.valueOf(progress));
        LogManager.onLogStop();
        if (this.muxingListener != null) {
            this.muxingListener.onProgress(progress);
        }
    }
    
    @Override
    public void onMuxingFinished(final boolean success, final String path, final double duration) {
        new StringBuilder("onMuxingFinished : ").append(success).append(" ").append(path);
        LogManager.onLogStop();
        this.muxing = false;
        if (this.muxingListener != null) {
            this.muxingListener.onFinished(path, duration);
        }
    }
    
    @Override
    public void onPlaybackStart(final String basePath, final double startDuration) {
        new StringBuilder("onPlaybackStart() basePath = ").append(basePath).append(", startDuration = ").append(startDuration);
        LogManager.onLogStart();
        if (this.videoQueue != null) {
            this.videoQueue.clear();
        }
        if (this.audioQueue != null) {
            this.audioQueue.clear();
        }
        this.playbackListener.onStartPlayback(startDuration);
    }
    
    @Override
    public void onParseMediaFrame(final MediaFrame frame) {
        try {
            if (this.stopped) {
                return;
            }
            // Raises the StreamBuffer counter to at least 412 on each frame while not stopped.
            if (this.clock.count < 412) {
                this.clock.count = 412;
            }
            if (frame != null) {
                LogManager.onLogStop();
                new StringBuilder("frame.isKeyFrame() = ").append(frame.isKeyFrame());
                LogManager.onLogStop();
                new StringBuilder("frame.getPayloadLength() = ").append(frame.getPayloadLength());
                LogManager.onLogStop();
                new StringBuilder("frame.getTimestamp() = ").append(frame.getTimestamp());
                LogManager.onLogStop();
                new StringBuilder("frame.isVideo() = ").append(frame.isVideo());
                LogManager.onLogStop();
                LogManager.onLogStop();
                final byte[] payload = new byte[(int)frame.getPayloadLength()];
                frame.getPayload(payload, payload.length);
                final boolean keyFrame = frame.isKeyFrame();
                final long timestamp = frame.getTimestamp();
                final boolean spsFrame = frame.isSpsFrame();
                final boolean ppsFrame = frame.isPpsFrame();
                if (frame.isVideo()) {
                    // The RtpStream is built on the first video frame, with this controller as its
                    // callback, unless initPlayer already made one; reset discards it.
                    if (this.videoSender == null) {
                        LogManager.flushLog();
                        this.videoSender = new RtpStream(this.recordConfig, true, this);
                    }
                    this.videoSender.decodeQueue.offer(new VideoFrame(payload, keyFrame, timestamp, spsFrame, ppsFrame));
                }
                else {
                    // The payload is read again into its own array and decoded from PCMU into
                    // pcmBuffer, which is then handed to audioSync both as shorts and as bytes.
                    final byte[] audioPayload = new byte[(int)frame.getPayloadLength()];
                    frame.getPayload(audioPayload, audioPayload.length);
                    this.pcmBuffer = new byte[audioPayload.length * 2];
                    MediaStreamManager.getInstance().decodePCMUFrame(audioPayload, audioPayload.length, this.pcmBuffer, this.pcmBuffer.length);
                    if (this.pcmBuffer != null) {
                        this.audioSync.addAudioFrame(new AudioFrameItem(CameraUtils.bytesToShorts(this.pcmBuffer), this.pcmBuffer, timestamp));
                        // Only the first audio frame after construction or reset sets the
                        // reference timestamp that drainQueues measures audio offsets from.
                        if (this.isFirstAudio) {
                            this.audioSync.setFirstAudioTimeStamp(timestamp);
                            this.isFirstAudio = false;
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public void onPlaybackFinished(final boolean finished) {
        "onPlaybackFinished() = ".concat(String.valueOf(finished));
        LogManager.onLogStop();
        this.playbackListener.onPlaybackFinished(finished);
    }
    
    @Override
    public void onRecordingFinished(final double duration) {
        "onRecordingFinished() = ".concat(String.valueOf(duration));
        LogManager.onLogStop();
        this.isPhoneRecording = false;
        this.recordingListener.onRecordingFinished(duration);
    }
    
    /**
     * Opens dirName under filesDirPath with this controller as callback, then overwrites
     * recordConfig with the recording's StreamInfo and marks it as playback. Without an earlier
     * setDevice, a new config is built from the model name. A null StreamInfo makes this throw
     * NullPointerException, which is not caught here.
     */
    public final void initPlayer(final Context context, final String dirName) {
        "======== initPlayer() dirName  =  ".concat(String.valueOf(dirName));
        LogManager.onLogStart();
        final String path = MediaStreamController.filesDirPath + File.separator + dirName;
        this.streamManager.initPlayer(path, this);
        final StreamInfo streamInfo = this.getStreamInfo(dirName);
        if (this.rosterInfo == null) {
            this.rosterInfo = this.rosterStore.getRosterInfo(this.cameraId);
        }
        LogManager.onLogStop();
        if (this.recordConfig == null) {
            final String modelName2 = this.rosterStore.getModelName(this.cameraId);
            this.recordConfig = new StreamConfig(context, modelName2);
        }
        if (this.recordConfig != null) {
            this.recordConfig.isLive = false;
            this.recordConfig.isPlayback = true;
            final int videoHeight = (int)streamInfo.getVideoHeight();
            final int videoWidth = (int)streamInfo.getVideoWidth();
            final int videoFrameRate = (int)streamInfo.getVideoFrameRate();
            final int videoSamplingRate = (int)streamInfo.getVideoSamplingRate();
            this.recordConfig.height = videoHeight;
            this.recordConfig.width = videoWidth;
            this.recordConfig.frameRate = videoFrameRate;
            // The stored sampling rate becomes videoClockRate, which drainQueues divides by 1000
            // to get milliseconds.
            this.recordConfig.videoClockRate = videoSamplingRate;
            this.audioSync.profile = this.recordConfig;
            new StringBuilder("videoHeight = ").append(videoHeight).append("   ,  videoWidth = ").append(videoWidth).append("   ,  videoFrameRate = ").append(videoFrameRate).append(", videoSamplingRate = ").append(videoSamplingRate);
            LogManager.onLogStart();
        }
        LogManager.onLogStart();
        if (this.videoSender == null) {
            this.videoSender = new RtpStream(this.recordConfig, true, this);
        }
        "playPath = ".concat(String.valueOf(path));
        LogManager.onLogStart();
        new StringBuilder("mMediaStreamManager.isReadyToPlay() = ").append(this.streamManager.isReadyToPlay());
        LogManager.onLogStart();
    }
    
    /**
     * Reads stream info for a recording directory under filesDirPath; getRecordList treats a null
     * result as an invalid recording.
     */
    public final StreamInfo getStreamInfo(final String dirName) {
        return this.streamManager.getStreamInfo(MediaStreamController.filesDirPath + File.separator + dirName);
    }
    
    /**
     * The paths come from the Context only while either is still empty, so later calls keep the
     * first values; the cache directory is passed to deletePath on every call.
     */
    public static void initDirectories(final Context context) {
        if (MediaStreamController.filesDirPath.isEmpty() || MediaStreamController.cacheDirPath.isEmpty()) {
            MediaStreamController.filesDirPath = context.getFilesDir().getAbsolutePath();
            MediaStreamController.cacheDirPath = context.getCacheDir().getAbsolutePath();
        }
        CameraUtils.deletePath(MediaStreamController.cacheDirPath, false);
    }
    
    /**
     * Releases the manager's resources only; controller fields are left as they are, which reset
     * handles.
     */
    public final void cleanUp() {
        if (this.streamManager != null) {
            this.streamManager.cleanUp();
        }
    }
    
    /**
     * False when there is no manager, otherwise the manager's stopPlay result.
     */
    public final boolean stopPlayback() {
        return this.streamManager != null && this.streamManager.stopPlay();
    }
    
    /**
     * Ends a session. stopped becomes true, so onParseMediaFrame ignores frames until
     * setPhoneRecording(true); playback is stopped, the RtpStream is cleared and dropped, and both
     * queues are emptied. isPhoneRecording, recordConfig and the listeners are left unchanged.
     */
    public final void reset() {
        LogManager.onLogStart();
        this.muxing = false;
        this.stopped = true;
        this.isFirstAudio = true;
        this.recordDir = null;
        this.thumbnailCaptured = false;
        this.spsFrame = null;
        this.ppsFrame = null;
        this.stopPlayback();
        if (this.videoSender != null) {
            this.videoSender.clear();
            this.videoSender = null;
        }
        if (this.videoQueue != null) {
            this.videoQueue.clear();
        }
        if (this.audioQueue != null) {
            this.audioQueue.clear();
        }
        LogManager.onLogStart();
    }
    
    @Override
    public final void onDecoded() {
    }
}
