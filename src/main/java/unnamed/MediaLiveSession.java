/*
 * Runs one live or playback call through the CallManager singleton and reports outcomes to the
 * listener kept in handler. startCall registers codecs from the StreamConfig and initiates the
 * call; OnConnectionReady stores the audio and video connections, copies the negotiated video size
 * into the profile and builds the RTP packetizer. Incoming RTP goes through OnRecvRtp to an audio
 * buffer or a video RtpStream, while audio from onData is split, packetized and sent on the audio
 * connection. A TimeoutTimer, extended by decoded frames and state changes, and the STATE_DEINIT
 * branch of OnSessionState choose the fallback: relay, ROI retry, user command or disconnect
 * dialog.
 */
package unnamed;

import android.content.Context;

import com.ixbelix.smartcam.AudioCodec;
import com.ixbelix.smartcam.CallManager;
import com.ixbelix.smartcam.IMediaEventListener;
import com.ixbelix.smartcam.MediaConnection;
import com.ixbelix.smartcam.MediaConnection.ConnectionType;
import com.ixbelix.smartcam.VideoCodec;
import com.priveria.shc.main.live.RegionOfInterest;
import com.jallatec.smartcam.R;

import java.io.File;
import java.util.Calendar;

public final class MediaLiveSession extends BaseCommandHandler implements IMediaEventListener, LoginManager.SessionStateListener, CallActions, FrameCallback {

    /**
     * Values handed to the timeout timer: LISTENING_TIME after each decoded frame,
     * STATE_CHANGE_TIME after session-state changes and direct readable connections, TIME_OUT when
     * a call is started.
     */
    private static final int LISTENING_TIME = 20000;
    private static final int STATE_CHANGE_TIME = 25000;
    private static final int TIME_OUT = 25000;

    private int                   mMarkCount          = 0;
    private Context               mContext            = null;
    private boolean               mBackPressed        = false;
    /**
     * Set by the first decoded frame and cleared after a successful initiateCall, so failure paths
     * can tell a call that never showed video from one that dropped.
     */
    private boolean               mStarted            = false;
    private boolean               mRejected           = false;
    /**
     * mCmdUserPending defers sendCmdUser from restart to the next STATE_DEINIT; mROIPending marks
     * that the ROI failure dialog was shown, which makes restart send the command at once and
     * suppresses the DEINIT disconnect dialog.
     */
    private boolean               mCmdUserPending     = false;
    private boolean               mROIPending         = false;
    private TimeoutTimer          mTimeoutTimer       = null;
    private AudioPacketBuffer     mAudioStreamManager = null;
    private RtpStream             mRtpStreamManager   = null;
    private RtpPacketizer         mRtpPacketizer      = null;
    /**
     * Shared StreamBuffer singleton: count holds the value set by updateCallState, profile the
     * negotiated video settings, and its queues are emptied by clearStreams.
     */
    private StreamBuffer          mCallStatus         = null;
    private CallManager           mCallManager        = null;
    private MediaConnection       mVideoConnection    = null;
    private LoginManager          mSessionManager     = null;
    private MediaConnection       mAudioConnection    = null;
    private RegionOfInterest      mROI                = null;
    private VoiceRecorder         mAudioFileManager   = null;
    /**
     * Blank while no call is active; onData and OnRecvRtp drop data while it is blank.
     */
    private String                mSessionId          = "";
    private String                mJid                = "";
    private String                mPrivateKey         = "";
    /**
     * Used only for the frame-rate statistics in OnRecvRtp while logging is enabled.
     */
    private long                  mFirstMarkTime      = 0;
    private long                  mLastMarkTime       = 0;
    private StreamConfig mProfileInfo = null;


    String mTag = "";

    /**
     * Registers this object as the CallManager media listener and as the LoginManager session
     * listener; the latter is a plain field assignment, so a newer instance replaces it.
     */
    public MediaLiveSession(Context context, String jid, String privateKey, StreamConfig profile, ConnectionListener listener) {
        LogManager.onLogStart();
        mSessionManager = LoginManager.getInstance();
        mCallManager = CallManager.getSingleton();
        mAudioFileManager = VoiceRecorder.getInstance();
        mROI = RegionOfInterest.getInstance();
        mCallStatus = StreamBuffer.getInstance();
        mProfileInfo = profile;
        handler = listener;
        mJid = jid;
        mPrivateKey = privateKey;
        mContext = context;
        mCallManager.setMediaEventListener(this);
        LogManager.onLogStart();
        mSessionManager.sessionStateListener = this;
        mBackPressed = false;
    }

    /**
     * After this resetTimer does nothing until startCall builds a new timer.
     */
    private void releaseTimer() {
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
            mTimeoutTimer = null;
        }
    }

    @Override
    public final void onDecoded() {
        // Only the first decoded frame after a successful initiateCall sets mStarted.
        if (!mStarted) {
            // For logging
            LogManager.onLogStart();
            mStarted = true;
        }
        MediaConnection videoConnection = mVideoConnection;
        if (handler != null && videoConnection != null) {
            // A relay-type readable video connection is reported to handler on every decoded
            // frame, not just the first.
            ConnectionType connectionType = videoConnection.getReadableConnectionType();
            if (connectionType != null && connectionType.equals(ConnectionType.CT_Ice_Relay)) {
                handler.receiveIceRelayPacket();
            }
        }
        // Each decoded frame pushes the timeout back by LISTENING_TIME. The relay check is
        // skipped while no video connection is set.
        resetTimer(LISTENING_TIME);
    }

    /**
     * Restarts the countdown only on a live timer, so before startCall or after releaseTimer a
     * reset is ignored.
     */
    private void resetTimer(int second) {
        if (mTimeoutTimer != null && mTimeoutTimer.isAlive()) {
            mTimeoutTimer.startTimer(second);
        }
    }

    @Override
    public final void startCall() {
        // Ignored once onBackPressed has run, since mBackPressed is never cleared afterwards.
        if (!mBackPressed) {
            LogManager.onLogStart();
            mCallManager.setRtspCredential("admin", mPrivateKey);
            Context context = mContext;
            LogManager.onLogStart();
            String username = UserPrefs.getUserId(context);
            // The stored password is looked up under a key made by encrypting the user id with
            // AesCrypto.seed; TURN credentials are set only when both values are non-blank.
            String password = UserPrefs.getEncryptedPref(context, AesCrypto.encrypt(AesCrypto.seed, username));
            LogManager.onLogStart();
            if (!CameraUtils.isBlank(username) && !CameraUtils.isBlank(password)) {
                LogManager.onLogStart();
                final CallManager callmanager = CallManager.getSingleton();
                callmanager.setTurnCredential(username, password);
            }
            // Without a profile no call is initiated and mSessionId keeps its previous value.
            if (mProfileInfo != null) {
                mProfileInfo.updateStreamType();
                AudioCodec audioCodec = new AudioCodec(StreamConfig.payloadTypeOf(mProfileInfo.audioCodec), mProfileInfo.audioCodec, mProfileInfo.audioSampleRate, 0, 1, 1);
                VideoCodec videoCodec = new VideoCodec(StreamConfig.payloadTypeOf(mProfileInfo.codecName), mProfileInfo.codecName, mProfileInfo.width, mProfileInfo.height, mProfileInfo.frameRate, 1);
                mCallManager.addMediaProfile(mProfileInfo.streamType, audioCodec, videoCodec);

                LogManager.onLogStart();
                // Streams left from an earlier call are dropped before initiating, so OnRecvRtp
                // builds a new audio buffer and RtpStream for this session.
                clearStreams();
                mSessionId = mCallManager.initiateCall(mJid, mProfileInfo.streamType);
            }
            try {
                // A blank id means initiateCall failed: playback shows an error, a live call that
                // never decoded a frame marks the failure and falls back to the XMPP relay, and
                // one that had started shows the disconnect dialog.
                if (CameraUtils.isBlank(mSessionId)) {

                    LogManager.flushLog();
                    releaseTimer();
                    if (mProfileInfo.isPlayback) {
                        handler.showDisconnectDialog(R.string.Xmpp_Stream_Err_401);
                    } else {
                        if (!mStarted) {
                            updateCallState(null, true);
                            handler.startXmppRelay();
                        } else {
                            handler.showDisconnectDialog();
                        }
                    }
                } else {
                    // Cleared so onDecoded and the failure paths treat this new session as not yet
                    // showing video.
                    mStarted = false;
                    LogManager.flushLog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A fresh TIME_OUT timer starts whatever the outcome above, replacing any earlier one.
            releaseTimer();
            mTimeoutTimer = new TimeoutTimer();
            mTimeoutTimer.setTimeout(TIME_OUT);
            mTimeoutTimer.start();
        }
    }
    @Override
    public final void hangUp() {
        LogManager.onLogStop();
        // The timer is cancelled before teardown, and updateCallState(null, false) sets the shared
        // count to 0.
        releaseTimer();
        updateCallState(null, false);
        boolean isSessionNull = CameraUtils.isBlank(mSessionId);
        LogManager.onLogStop();
        if (!isSessionNull) {
            boolean isSuccess = mCallManager.hangup(mSessionId);
            LogManager.flushLog();
            // Blanking the id makes onData and OnRecvRtp drop any data that still arrives.
            mSessionId = "";
        }
        if (handler != null) {
            handler.stopTurnRelay();
        }
        clearStreams();
    }

    @Override
    public final void restart() {
        hangUp();
        clearStreams();
        // With an ROI failure pending the user command is sent now; otherwise mCmdUserPending lets
        // the next STATE_DEINIT send it, unless a STATE_SENTINITIATE clears the flag first.
        if (mROIPending) {
            if (handler != null) {
                handler.sendCmdUser();
            }
        } else {
            mCmdUserPending = true;
        }
        mROIPending = false;
    }
    @Override
    public final void onData(byte[] data) {
        // Outgoing audio is dropped while no session id is set.
        if (CameraUtils.isBlank(mSessionId)) {
            LogManager.flushLog();
            return;
        }
        LogManager.onLogStart();
        int length = data.length;
        int index = 0;
        int packetSize = 1000;
        // Split into 1000 byte packets while more than 1484 bytes remain
        while (length > 1484) {
            byte[] audioData = new byte[packetSize];
            System.arraycopy(data, index, audioData, 0, packetSize);
            index += packetSize;
            length -= packetSize;
            sendRtpPacket(audioData);
        }
        // The tail is at most 1484 bytes: 3000 bytes go out as 1000, 1000 and 1000; 1485 as 1000
        // and 485; 1484 as one packet; an empty array sends nothing.
        if (length > 0) {
            byte[] audioData = new byte[length];
            System.arraycopy(data, index, audioData, 0, length);
            sendRtpPacket(audioData);
        }
    }
    private void sendRtpPacket(byte[] data) {
        // Data is dropped until OnConnectionReady has built the packetizer for a writable audio
        // connection.
        if (mRtpPacketizer == null) {
            LogManager.flushLog();
            return;
        }
        byte[] rtpData = mRtpPacketizer.packetize(data);
        LogManager.onLogStart();
        // Send failures are printed and swallowed, so the remaining chunks from onData are still
        // attempted.
        try {
            if (mAudioConnection != null) {
                boolean isSuccess = mAudioConnection.sendRtp(rtpData);
                LogManager.onLogStart();
            } else {
                LogManager.flushLog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateCallState(CallManager.SessionState state, boolean isFail) {
        // A failure overrides any state, a null state resets the count to 0, and states other than
        // the three listed leave the count unchanged.
        if (isFail) {
            mCallStatus.count = 412;
        } else if (state == null) {
            mCallStatus.count = 0;
        } else if (state.equals(CallManager.SessionState.STATE_SENTINITIATE)) {
            mCallStatus.count = 164;
        } else if (state.equals(CallManager.SessionState.STATE_RECEIVEDACCEPT)) {
            mCallStatus.count = 247;
        } else if (state.equals(CallManager.SessionState.STATE_INPROGRESS)) {
            mCallStatus.count = 330;
        }
    }

    @Override
    public final void clearStreams() {
        // Errors from the shared queues are ignored so the managers below are still released;
        // nulling them makes OnRecvRtp create new ones on the next packet.
        try {
            mCallStatus.clearQueues();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mRtpStreamManager != null) {
            mRtpStreamManager.clear();
            mRtpStreamManager = null;
        }
        if (mAudioStreamManager != null) {
            mAudioStreamManager.release();
            mAudioStreamManager = null;
        }
    }

    @Override
    public final void OnAddMediaConnection(MediaConnection mediaConnection) {
        // Connections are recorded only in OnConnectionReady, not here.
        LogManager.onLogStart();
    }
    @Override
    public final void OnConnectionReady(MediaConnection mediaConnection, boolean isReadable, boolean isWritable) {
        // Any non-audio connection is taken as the video connection, and a later ready callback
        // replaces the stored reference.
        if (mediaConnection != null) {
            if (mediaConnection.isAudio()) {
                mAudioConnection = mediaConnection;
            } else {
                mVideoConnection = mediaConnection;
            }
        }
        LogManager.onLogStart();
        if (mSessionId != null && mediaConnection != null) {
            boolean isAudio = mediaConnection.isAudio();
            if (isReadable) {
                LogManager.onLogStart();
                ConnectionType connectionType = mediaConnection.getReadableConnectionType();
                LogManager.onLogStart();
                // The negotiated size, frame rate and clock rate overwrite the profile and are
                // published through mCallStatus; OnRecvRtp compares these sizes and rebuilds its
                // RtpStream, for example when 640x480 becomes 1280x720.
                if (!isAudio) {
                    VideoCodec videoCodec = (VideoCodec) mediaConnection.getNegotiatedCodecInfo();
                    int width = videoCodec.mWidth;
                    int height = videoCodec.mHeight;
                    int frameRate = videoCodec.mFramerate;
                    int sampleingRate = videoCodec.mClockRate;

                    LogManager.onLogStart();
                    mProfileInfo.width = width;
                    mProfileInfo.height = height;
                    mProfileInfo.frameRate = frameRate;
                    mProfileInfo.videoClockRate = sampleingRate;
                    mCallStatus.profile = mProfileInfo;
                }
                // A relayed readable connection stops the timeout and hands over to handler's TURN
                // relay; a direct one only extends the timeout by STATE_CHANGE_TIME.
                if ((connectionType != null) && (connectionType.equals(ConnectionType.CT_Ice_Relay))) {
                    releaseTimer();
                    if (handler != null) {
                        handler.startTurnRelay();
                    } else {
                        LogManager.onLogStart();
                    }
                } else {
                    resetTimer(STATE_CHANGE_TIME);
                }
            }
            if (isWritable && isAudio) {
                // Built once per audio connection from its send SSRC; OnRemoveMediaConnection and
                // STATE_DEINIT discard it so the next connection gets a new one.
                if (mRtpPacketizer == null) {
                    mediaConnection.getNegotiatedCodecInfo();
                    mRtpPacketizer = new RtpPacketizer(mediaConnection.getSendSsrc());
                }
            }
        }
    }
    @Override
    public final void OnRecvRtcp(MediaConnection mediaConnection, byte[] data) {
        LogManager.onLogStart();
    }
    @Override
    public final void OnRecvRtp(MediaConnection mediaConnection, byte[] data) {
        // After back is pressed or with no session, each packet is discarded and the buffered
        // streams are cleared again.
        if (mBackPressed || CameraUtils.isBlank(mSessionId)) {
            LogManager.flushLog();
            LogManager.flushLog();
            clearStreams();
            return;
        }
        if ((mediaConnection != null) && (mediaConnection.isReadable())) {
            RtpPacket rtp = new RtpPacket(data, data.length);
            boolean isAudioPacket = false;
            int payload = rtp.payloadType;
            // Payload type 0 alone counts as audio; any other type is handled as video, even on
            // the audio connection, where it is only logged.
            if (payload == 0) {
                isAudioPacket = true;
            }
            if (mediaConnection.isAudio() && !isAudioPacket) {
                LogManager.flushLog();
            }
            if (isAudioPacket) {
                // The buffer is created and handler.startAudio called once per buffer, so after
                // clearStreams the next audio packet starts audio again.
                if (mAudioStreamManager == null) {
                    mAudioStreamManager = new AudioPacketBuffer();
                    handler.startAudio();
                }
                AudioPacket audioPacket = new AudioPacket(data, data.length);
                mAudioStreamManager.addPacket(audioPacket);
            } else {
                int width = 0;
                int height = 0;

                // Video packets are dropped until OnConnectionReady has put a positive width and
                // height into the profile.
                if (mRtpStreamManager == null) {
                    if (mProfileInfo != null) {
                        width = mProfileInfo.width;
                        height = mProfileInfo.height;
                        LogManager.onLogStop();
                    }
                    if (width <= 0 || height <= 0) {
                        return;
                    }
                    mRtpStreamManager = new RtpStream(mProfileInfo, this);
                } else {
                    if (mProfileInfo != null) {
                        try {
                            width = mProfileInfo.width;
                            height = mProfileInfo.height;
                            if (width <= 0 || height <= 0) {
                                return;
                            }
                            // A size change in the profile throws away the old RtpStream with its
                            // buffered packets and builds a new one; any exception drops the
                            // stream so the next packet rebuilds it.
                            if (width != mRtpStreamManager.width || height != mRtpStreamManager.height) {
                                mRtpStreamManager.clear();
                                if (width > 0 && height > 0) {
                                    mRtpStreamManager = new RtpStream(mProfileInfo, this);
                                    LogManager.onLogStop();
                                } else {
                                    mRtpStreamManager = null;
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            if (mRtpStreamManager != null) {
                                mRtpStreamManager.clear();
                                mRtpStreamManager = null;
                            }
                            e.printStackTrace();
                            return;
                        }
                    }
                }
                mRtpStreamManager.addPacket(rtp);
                // Statistics only: each marker packet ends a frame, and every fps markers the
                // average is mMarkCount*1000 divided by milliseconds since the first marker, e.g.
                // 50 markers over 2000 ms give 25.
                if (LogManager.isLoggingEnabled()) {
                    try {
                        int fps = mProfileInfo.frameRate;
                        long startTime = 0;
                        startTime = System.currentTimeMillis();
                        if (mFirstMarkTime == 0) {
                            mFirstMarkTime = startTime;
                        }
                        boolean isMark = rtp.marker == 1;
                        if (isMark) {
                            long currentTime = System.currentTimeMillis();
                            // The first marker resets both mark times, so the average leaves out
                            // time before the first complete frame.
                            if (mMarkCount == 0) {
                                long time = 0;
                                time = System.currentTimeMillis();
                                time = time - mFirstMarkTime;
                                LogManager.onLogStop();
                                mFirstMarkTime = currentTime;
                                mLastMarkTime = currentTime;
                            }
                            long divisor = fps * 1000L;
                            long time = 0, avgFps = 0;
                            ++mMarkCount;
                            if (0 == mMarkCount % fps) {
                                time = currentTime - mLastMarkTime;
                                avgFps = currentTime - mFirstMarkTime;
                                avgFps = ((mMarkCount * 1000) / avgFps);
                                LogManager.onLogStop();
                                mLastMarkTime = currentTime;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    @Override
    public final void OnRemoveMediaConnection(MediaConnection mediaConnection) {
        LogManager.onLogStart();
        // Removing the audio connection also discards the packetizer, so it is rebuilt from the
        // next writable audio connection's SSRC.
        if (mediaConnection.equals(mVideoConnection)) {
            mVideoConnection = null;
        } else if (mediaConnection.equals(mAudioConnection)) {
            mAudioConnection = null;
            mRtpPacketizer = null;
        } else {
            LogManager.flushLog();
        }
    }

    @Override
    public final void OnSessionState(CallManager.SessionState state) {
        // Every state change updates the shared count and extends a live timer by
        // STATE_CHANGE_TIME.
        LogManager.onLogStart();
        updateCallState(state, false);
        resetTimer(STATE_CHANGE_TIME);
        if (state.equals(CallManager.SessionState.STATE_SENTINITIATE)) {
            mCmdUserPending = false;
        } else if (state.equals(CallManager.SessionState.STATE_INIT)) {
            // Nothing
        } else if (state.equals(CallManager.SessionState.STATE_RECEIVEDREJECT)) {
            // The rejection is remembered, and the following STATE_DEINIT shows the error dialog
            // ahead of every other branch.
            mRejected = true;
        } else if (state.equals(CallManager.SessionState.STATE_DEINIT)) {
            // On STATE_DEINIT the first matching case wins: rejection, back press or forced stop
            // (quiet), pending user command, playback, first ROI failure, a live call that never
            // decoded a frame (XMPP relay fallback), otherwise the disconnect dialog.
            boolean isForceStopLive = false;
            if (handler != null && handler.isForceStop()) {
                isForceStopLive = true;
            }
            if (mRejected) {
                handler.showDisconnectDialog(R.string.Xmpp_Stream_Err_401);
                LogManager.flushLog();
            } else if (mBackPressed || isForceStopLive) {
                releaseTimer();
                LogManager.onLogStart();
            } else if (mCmdUserPending) {
                mCmdUserPending = false;
                if (handler != null) {
                    handler.sendCmdUser();
                } else {
                    LogManager.onLogStart();
                }
                LogManager.onLogStart();
            } else if (mProfileInfo != null && mProfileInfo.isPlayback) {
                // Playback
                releaseTimer();
                if (handler != null) {
                    if (!mStarted) {
                        try {
                            // A playback session that never decoded a frame sends mJid a DateBlock
                            // for the current year and month, month zero-based as Calendar gives
                            // it, before showing the error.
                            Calendar calendar = Calendar.getInstance();
                            if (calendar != null) {
                                int year = calendar.get(Calendar.YEAR);
                                int month = calendar.get(Calendar.MONTH);
                                DateBlock dateBlock = new DateBlock();
                                dateBlock.setYear(year);
                                dateBlock.setMonth(month);
                                dateBlock.resetDay();
                                LogManager.flushLog();
                                PacketBuilder.getInstance().sendPacket(dateBlock, mJid);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handler.showDisconnectDialog(R.string.Xmpp_Stream_Err_401);
                    } else {
                        handler.onSessionDeinit();
                    }
                }
            } else if (!mROIPending && mROI != null && mROI.enabled) {
                // Only the first ROI failure disables ROI and shows its dialog; mROIPending then
                // suppresses the disconnect dialog below and makes restart send the user command
                // at once.
                mROIPending = true;
                mROI.enabled = (false);
                mROI.reset();
                handler.showROIConnectFailDialog();
                LogManager.onLogStart();
            } else if (!mStarted) {
                releaseTimer();
                if (handler != null) {
                    handler.startXmppRelay();
                }
                LogManager.flushLog();
                updateCallState(state, true);
            } else {
                releaseTimer();
                if (handler != null && !mROIPending) {
                    handler.showDisconnectDialog();
                    LogManager.onLogStart();
                }
            }
            // Every STATE_DEINIT ends by clearing streams and the packetizer, whichever branch
            // ran.
            clearStreams();
            mRtpPacketizer = null;
        }
    }

    @Override
    public final void onBackPressed() {
        // The flag stays set: startCall becomes a no-op, incoming RTP is discarded and
        // STATE_DEINIT ends quietly.
        mBackPressed = true;
    }

    @Override
    public final void onStateChanged(int state) {
        if (mAudioFileManager != null) {
            // The state selects a voice file, and playback starts only when that file exists.
            final File file = mAudioFileManager.getVoiceFile(state);
            if (VoiceRecorder.isExistingFile(file)) {
                mAudioFileManager.startPlayback(file, true, false, this);
            }
        }
    }
    @Override
    public final void onReset() {
        if (mAudioFileManager != null) {
            mAudioFileManager.stopSendMode();
        }
    }
    @Override
    public final void onAudioSendStopped() {
        if (handler != null) {
            handler.audioSendStopped();
        }
    }
    @Override
    public final void setProfileInfo(StreamConfig profileInfo) {
        // The new profile is used by the next startCall and by video sizing in OnRecvRtp;
        // OnConnectionReady writes into whichever profile is current.
        mProfileInfo = profileInfo;
    }

    /**
     * Countdown owned by the session: startCall creates and starts it, resetTimer extends it and
     * releaseTimer cancels it.
     */
    final class TimeoutTimer extends TimedWorker {
        public TimeoutTimer() {
            super(null);
        }

        @Override
        public final void onBegin() {
        }

        @Override
        public final int doWork() {
            try {
                int remainData = 0;
                // Polls once a second until isTimedOut; returns 202 when cancelled, interrupted or
                // failing, and 203 on timeout.
                do {
                    remainData = getElapsedSeconds();
                    LogManager.onLogStop();
                    Thread.sleep(1000);
                    if (cancelled) {
                        return 202;
                    }
                } while (!isTimedOut());
                return 203;
            } catch (InterruptedException e) {
                return 202;
            } catch (Exception e) {
                e.printStackTrace();
                return 202;
            }
        }
        @Override
        public final void onTimedOut() {
            LogManager.onLogStart();
            // Playback shows an error, or Disconnected if frames were decoded; enabled ROI is
            // disabled with its dialog; a live call that never started is hung up and marked
            // failed; a started one shows the disconnect dialog.
            if (mProfileInfo != null && mProfileInfo.isPlayback) {
                // Playback
                int msgId = R.string.Xmpp_Stream_Err_401;
                if (mStarted) {
                    msgId = R.string.Disconnected;
                }
                handler.showDisconnectDialog(msgId);
            } else if (mROI != null && mROI.enabled) {
                mROIPending = true;
                mROI.enabled = (false);
                mROI.reset();
                handler.showROIConnectFailDialog();
            } else if (!mStarted) {
                LogManager.onLogStart();
                if (!CameraUtils.isBlank(mSessionId)) {
                    boolean isSuccess = mCallManager.hangup(mSessionId);
                    LogManager.flushLog();
                    mSessionId = "";
                }
                updateCallState(null, true);
            } else {
                handler.showDisconnectDialog();
            }
        }

        @Override
        public final Object onComplete(int result) {
            return null;
        }

        @Override
        public final void onStopped() {
        }
    }
}
