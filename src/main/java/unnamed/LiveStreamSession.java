/*
 * Drives one direct RTSP live session. startCall asks the camera over XMPP for its TCP port
 * mapping, stores the returned addresses, lets the screen prepare the stream and then starts an
 * RtspTcpClient thread. That client calls back into this object both as RtspListener, for
 * addresses and connection errors, and as PacketListener, for video and audio packets, while
 * onData sends microphone audio the other way. mTcpClient identifies the current client, and
 * hangUp or restart replaces it. The video and audio buffers are created on the first packet of
 * each kind and released by clearStreams.
 */
package unnamed;

import com.priveria.shc.xmpp.XmppControlResponse;
import com.priveria.shc.xmpp.XmppControlService;

/**
 * Live session without TURN: plays the camera's RTSP stream directly over TCP (RtspTcpClient,
 * interleaved RTP). Channel 0 carries the H.264 video for RtpStream, channel 2 the PCMU audio for
 * AudioPacketBuffer, and the talk-back audio back to the camera. The camera tells its address
 * (portmap get): the internal pair goes to RtspClient (serverName, port), the external pair is kept here.
 */
public final class LiveStreamSession extends BaseCommandHandler implements RtspListener, PacketListener {

    private static final String TRANSPORT_PROTOCOL = "TCP";

    private String mJid = null;
    private String mPrivateKey = null;
    /**
     * These stay "" and "0" until a successful portmap reply, and the external getters return them
     * as they are before then.
     */
    private String mExternalHost = "";
    private String mExternalPort = "0";
    private RtpPacketizer mRtpPacketizer = null;
    private StreamConfig mProfileInfo = null;
    private RtspClient mRtspClient = null;
    private RtspTcpClient mTcpClient = null;
    private RtpStream mRtpStreamManager = null;
    private AudioPacketBuffer mAudioStreamManager = null;
    /**
     * Once true, restart only hangs up, because the startCall it makes returns at once.
     */
    private boolean mBackPressed = false;

    public LiveStreamSession(String jid, String privateKey, StreamConfig profile, ConnectionListener listener) {
        mJid = jid;
        mPrivateKey = privateKey;
        mProfileInfo = profile;
        handler = listener;
        // The RTSP client is a singleton. startCall writes its credentials, profile, server and
        // port, and several getters below read them back from it.
        mRtspClient = RtspClient.getInstance();
    }

    @Override
    public final void startCall() {
        // After back is pressed no stream is started; only the constructor clears this flag.
        if (mBackPressed) {
            return;
        }
        // The user name is fixed, and the password is the private key given to the constructor.
        mRtspClient.userName = "admin";
        mRtspClient.password = mPrivateKey;
        mRtspClient.streamInfo = mProfileInfo;
        StreamBuffer.getInstance().initialize(false);
        // The client is created before the request so that the reply callback can compare it with
        // mTcpClient; this object is passed as both of its listeners.
        final RtspTcpClient tcpClient = new RtspTcpClient(this, this);
        mTcpClient = tcpClient;
        ControlRequest request = XmppControlService.buildCommand(XmppControlService.CommandKey.PORTMAP, XmppControlService.CommandValue.GET);
        // The mapping is requested for TCP, the same value that getTransportProtocol reports.
        request.addParam(XmppControlService.ParameterKey.PORTMAP_PROTOCOL.mParameterKey, TRANSPORT_PROTOCOL);
        XmppControlService.getInstance().sendRequest(request, mJid, mPrivateKey, new ResponseCallback() {
            @Override
            public void onResponse(XmppControlResponse response) {
                // A reply for a session hung up or restarted since then is dropped.
                if (mTcpClient != tcpClient) {
                    return;
                }
                try {
                    if (response.errorNumber == XmppControlResponse.XmppControlErrorNumber.XmppControlErrorNone) {
                        // On success, extip and extport are kept here, and intip and intport go to
                        // the RTSP client. A non-numeric intport throws into the catch below and
                        // ends in the disconnect dialog.
                        mExternalHost = response.params.getParam("extip");
                        mExternalPort = response.params.getParam("extport");
                        mRtspClient.serverName = response.params.getParam("intip");
                        mRtspClient.port = Integer.parseInt(response.params.getParam("intport"));
                        // The screen builds the RTSP url of the current profile into RtspClient and starts audio.
                        handler.checkNetworkStatus(TRANSPORT_PROTOCOL, mRtspClient.serverName, String.valueOf(mRtspClient.port));
                        // The thread is started last, so it runs with the server and port already
                        // set above.
                        new Thread(tcpClient).start();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on an error reply or after any exception, because the success path
                // returns before it.
                handler.showDisconnectDialog();
            }
        });
    }

    @Override
    public final void hangUp() {
        if (mTcpClient != null) {
            // Stopping and nulling the client first makes any portmap reply still pending for it
            // fail the identity check.
            mTcpClient.stop();
            mTcpClient = null;
        }
        clearStreams();
    }

    @Override
    public final void restart() {
        // The new call reuses the constructor's jid and key and the latest profile given through
        // setProfileInfo.
        hangUp();
        startCall();
    }

    @Override
    public final void clearStreams() {
        try {
            // A failure to clear the queues is printed and does not stop the buffers below from
            // being released.
            StreamBuffer.getInstance().clearQueues();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mRtpStreamManager != null) {
            // Both managers are nulled so that the next packets of each kind create fresh ones.
            mRtpStreamManager.clear();
            mRtpStreamManager = null;
        }
        if (mAudioStreamManager != null) {
            mAudioStreamManager.release();
            mAudioStreamManager = null;
        }
    }

    @Override
    public final void onBackPressed() {
        mBackPressed = true;
    }

    @Override
    public final void onAudioSendStopped() {
        if (handler != null) {
            handler.audioSendStopped();
        }
    }

    @Override
    public final void setProfileInfo(StreamConfig profileInfo) {
        // onRtpPacket reads this only when it creates a new RtpStream, so a change reaches the
        // video after clearStreams has dropped the current stream.
        mProfileInfo = profileInfo;
    }

    public final String getTransportProtocol() {
        return TRANSPORT_PROTOCOL;
    }

    @Override
    public String getExternalHost() {
        return mExternalHost;
    }

    @Override
    public String getInternalHost() {
        // The internal host and port come from the RTSP client, where the portmap reply stored
        // intip and intport.
        return mRtspClient.serverName;
    }

    @Override
    public String getLocalAddress() {
        return mRtspClient.localAddress;
    }

    @Override
    public String getExternalPort() {
        return mExternalPort;
    }

    @Override
    public String getInternalPort() {
        // Rendered as text; for example, port 5000 becomes "5000".
        return String.valueOf(mRtspClient.port);
    }

    @Override
    public void onConnectFailed() {
        // All three connection failures end the same way, with the screen's disconnect dialog.
        handler.showDisconnectDialog();
    }

    @Override
    public void onConnectionTimeout() {
        handler.showDisconnectDialog();
    }

    @Override
    public void onServiceUnavailable() {
        handler.showDisconnectDialog();
    }

    /**
     * The video stream is created on the first packet once the profile has a size.
     */
    @Override
    public void onRtpPacket(RtpPacket packet) {
        if (mRtpStreamManager == null) {
            // Packets that arrive before the profile has a positive width and height are dropped,
            // not buffered.
            if (mProfileInfo == null || mProfileInfo.width <= 0 || mProfileInfo.height <= 0) {
                return;
            }
            mRtpStreamManager = new RtpStream(mProfileInfo);
        }
        mRtpStreamManager.addPacket(packet);
    }

    /**
     * The audio buffer is created on the first audio packet, and startAudio fires once for it.
     */
    @Override
    public void onControlPacket(AudioPacket packet) {
        if (mAudioStreamManager == null) {
            mAudioStreamManager = new AudioPacketBuffer();
            // startAudio fires once per buffer. After clearStreams, the next audio packet creates
            // a new buffer and fires it again.
            handler.startAudio();
        }
        mAudioStreamManager.addPacket(packet);
    }

    @Override
    public void onFrame(byte[] frame, long timeStamp, boolean codecConfig) {
    }

    /**
     * Talk-back: each PCMU chunk goes to the camera as one RTP packet on the audio channel.
     */
    @Override
    public final void onData(byte[] data) {
        // The field is read once into a local, so a hangUp that nulls it during this call cannot
        // change the client used below.
        RtspTcpClient tcpClient = mTcpClient;
        if (tcpClient == null) {
            return;
        }
        if (mRtpPacketizer == null) {
            // The packetizer is built on the first chunk from the low 32 bits of
            // System.nanoTime(). It is then kept for the life of this object, across restarts.
            mRtpPacketizer = new RtpPacketizer(System.nanoTime() & 0xFFFFFFFFL);
        }
        try {
            // Each chunk becomes one packet on channel 2; a send error is printed and loses only
            // that chunk.
            tcpClient.sendData(2, mRtpPacketizer.packetize(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
