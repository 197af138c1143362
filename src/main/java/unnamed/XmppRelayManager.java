/*
 * Receives relay video carried in XMPP text messages. The constructor registers playbackListener
 * with CallbackRegistry for its context; each message holds a Base64 packet whose header names a
 * frame and packet sequence, and payloads are gathered into frames in a FrameBuffer. Once five
 * frames are held, the oldest goes to the buffer's client when complete, and streamListener, given
 * to the FrameBuffer at construction, feeds frames to a lazily built RtpStream and notifies the
 * LiveRelayCallback. The response callbacks set connected, sequenceNo and expireTime, and shutdown
 * sends the stop request, clears the stream and cancels the timeout task.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import com.priveria.shc.xmpp.XmppControlService;

import java.util.Collections;
import java.util.Vector;

public class XmppRelayManager {
    public static final String TAG = "hh";

    public LoginManager loginManager = null;
    public StreamBuffer streamBuffer = null;
    public StreamConfig streamConfig = null;
    public FrameBuffer frameBuffer = null;
    /**
     * Built on the first frame that arrives while streamConfig has a positive width and height;
     * cleared by shutdown.
     */
    private RtpStream streamReceiver = null;
    public LiveRelayCallback relayCallback = null;
    /**
     * Cancelled and dropped when a frame packet arrives, in disconnectXmppStream and in shutdown.
     */
    public XmppTimeoutTask timeoutTask = null;
    private CallbackRegistry callbackRegistry = null;
    
    public XmppControlService xmppService = null;
    private Context context = null;

    public String serverAddress = null;
    public String sessionKey = null;
    /**
     * Default 420 until a response supplies one; set to -1 when a response cannot be parsed.
     */
    public int expireTime = 420;
    /**
     * Sequence number from the latest response, sent back with the stop request; the stop request
     * is skipped when it is -1.
     */
    public int sequenceNo = 0;
    /**
     * Set true by XmppRelaySessionCallback on any reply, error or not; frames are processed and
     * the stop request sent only while it is true.
     */
    public boolean connected = false;

    /**
     * Once true, each further message only repeats disconnectXmppStream.
     */
    public boolean disconnecting = false;

    /**
     * Field initialisers run before this body, so streamListener and playbackListener already
     * exist when the FrameBuffer and the registry entry are made.
     */
    public XmppRelayManager(Context context, String serverAddress, String sessionKey, StreamConfig streamConfig, LiveRelayCallback listener) {
        this.loginManager = LoginManager.getInstance();
        this.streamBuffer = StreamBuffer.getInstance();
        this.callbackRegistry = CallbackRegistry.getInstance();
        this.xmppService = XmppControlService.getInstance();

        this.context = context;
        this.serverAddress = serverAddress;
        this.sessionKey = sessionKey;
        this.streamConfig = streamConfig;
        this.relayCallback = listener;
        this.frameBuffer = new FrameBuffer(streamListener);
        disconnecting = false;

        // Routes XMPP data for this context to playbackListener.onValue.
        RelayCallbackHolder holder = new RelayCallbackHolder();
        holder.callback = this.playbackListener;
        this.callbackRegistry.setStatusCallback(this.context, holder);
    }

    /**
     * The flag is set first so messages arriving meanwhile are not assembled as frames, then the
     * stop request and buffer reset, then the stream and timer are cleared.
     */
    public final void shutdown() {
        disconnecting = true;
        disconnectXmppStream();

        if (streamReceiver != null) {
            streamReceiver.clear();
            streamReceiver = null;
        }

        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    /**
     * 스트림 수신 작업을 위해 Xmpp 경로를 통한 종료 작업
     * strm=off XMPP TEXT 
     */
    private void disconnectXmppStream() {
        LogManager.logInfo();
        try {
            // 만약 타임 아웃 시간이 설정되어 있으면 종료처리
            if (timeoutTask != null) {
                timeoutTask.cancel();
                timeoutTask = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {            
            // connected and sequenceNo are left as they are after the request.
            if (sequenceNo != -1 && connected) {
                LogManager.logDebug();
                LogManager.logInfo();
                this.xmppService.requestTwoWaySession(sequenceNo, false, serverAddress, sessionKey,null);
                LogManager.logInfo();
            }

            if (frameBuffer != null) {
                // With frameBuffer null, onValue stops assembling frames for this manager.
                frameBuffer.reset();
                frameBuffer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Xmpp 경로로 수신되는 패킷 데이터 처리 콜백
     */
    public RelayCallbackHolder.ValueCallback playbackListener = new RelayCallbackHolder.ValueCallback() {
        @Override
        public final void onValue(String data) {
            LogManager.logInfo();
            if (data != null ) {
                if (disconnecting) {
                    disconnectXmppStream();
                    return;
                }
                LogManager.logDebug();
                // Xmpp로 부터의 소켓 이벤트 전용 핸들러에서 데이터 수신
                // 수신 데이터의 키워드에 따라 처리
                String[] serverData = data.split("://");
                String packetData = serverData[1].trim();
                if (packetData.length() > 1 && !packetData.equals("")) {
                       
                    //FrameBuffer Packet 정보 담긴 Frame 정보 처리되는 부분
                    if (frameBuffer != null && connected) {
                        LogManager.logDebug();
                        // A packet arrived, so the timeout task is no longer needed
                        XmppTimeoutTask timeoutTask = XmppRelayManager.this.timeoutTask;
                        if (timeoutTask != null) {
                            timeoutTask.cancel();
                            XmppRelayManager.this.timeoutTask = null;
                        }
                        FrameBuffer buffer = frameBuffer;
                        byte[] encoded = packetData.getBytes();
                        try {
                            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
                            String decodedStr = new String(decoded);
                            int pktIndex = decodedStr.indexOf("pkt=");
                            // A packet that starts with pkt= has no header and is dropped.
                            if (pktIndex == 0) {
                                return;
                            }
                            // Header fields come before "pkt=", the payload follows it
                            int payloadStart = pktIndex + 4;
                            // The payload starts four bytes past the marker in the decoded bytes.
                            byte[] payload = new byte[decoded.length - payloadStart];
                            System.arraycopy(decoded, payloadStart, payload, 0, payload.length);
                            String header = decodedStr.substring(0, pktIndex);
                            LogManager.logVerbose();

                            String[] fields = header.split("&");
                            String type = "video";
                            boolean keyFrame = false;
                            int frameSeq = 0;
                            int packetSeq = 0;
                            long timestamp = -1L;
                            boolean marker = false;
                            for (int idx = 0; idx < fields.length; idx++) {
                                String[] pair = fields[idx].split("=");
                                String key = pair[0].trim();
                                // Each field must contain "="; one without it throws here and the
                                // outer catch drops the packet.
                                String value = pair[1].trim();
                                if (key.equals("keyfrm")) {
                                    keyFrame = Boolean.parseBoolean(value);
                                } else if (key.equals("type")) {
                                    type = value;
                                } else if (key.equals("sno")) {
                                    // sno, frmlen and pktlen are parsed only to reject non-numeric
                                    // values: a bad number throws and the whole packet is dropped.
                                    Integer.parseInt(value);
                                } else if (key.equals("frmseq")) {
                                    frameSeq = Integer.parseInt(value);
                                } else if (key.equals("pktseq")) {
                                    packetSeq = Integer.parseInt(value);
                                } else if (key.equals("frmlen")) {
                                    Integer.parseInt(value);
                                } else if (key.equals("pktlen")) {
                                    Integer.parseInt(value);
                                } else if (key.equals("marker")) {
                                    marker = Boolean.parseBoolean(value);
                                } else if (key.equals("tstmp")) {
                                    timestamp = Long.parseLong(value);
                                }
                            }

                            // Nothing is buffered before the first key frame; until then each
                            // packet sends a null frame, which streamListener.onFrame ignores.
                            if (keyFrame) {
                                buffer.connected = true;
                            }
                            if (buffer.connected) {
                                if (type != null && type.equals("video")) {
                                    // Chunks of a frame may arrive in any order: the frame is
                                    // found or created by frameSeq and each chunk stored under
                                    // packetSeq.
                                    FrameBuffer.Frame frame = buffer.frames.get(frameSeq);
                                    if (frame == null) {
                                        frame = buffer.new Frame(frameSeq);
                                    }
                                    if (frame.chunks != null) {
                                        try {
                                            frame.chunks.put(packetSeq, payload);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        frame.assemble();
                                    }
                                    if (timestamp != -1L) {
                                        frame.timestamp = timestamp;
                                    }
                                    if (keyFrame) {
                                        frame.keyFrame = true;
                                    }
                                    // The marker packet sets complete, one of the three checks a
                                    // frame must pass before delivery, and assembles again.
                                    if (marker) {
                                        frame.complete = true;
                                        frame.assemble();
                                    }
                                    // Stored back every time, which also adds a newly created
                                    // frame.
                                    buffer.frames.put(frameSeq, frame);
                                }
                                // Once 5 frames are buffered, deliver or drop the oldest one
                                if (buffer.frames != null && buffer.frames.size() >= 5) {
                                    Vector<Integer> keys = new Vector<Integer>(buffer.frames.keySet());
                                    Collections.sort(keys);
                                    // Only the lowest sequence number leaves, one per incoming
                                    // packet, of any type: with frames 10 to 13 held, the first
                                    // packet for frame 14 makes five and sends or drops frame 10.
                                    int oldestSeq = keys.firstElement();
                                    FrameBuffer.Frame oldest = buffer.frames.get(oldestSeq);
                                    if (oldest != null) {
                                        // Delivered only when the marker was seen, assembled data
                                        // exists and a timestamp arrived; otherwise the frame is
                                        // discarded.
                                        if (oldest.complete && oldest.data != null && oldest.timestamp != -1L) {
                                            LogManager.logInfo();
                                            buffer.client.onFrame(oldest.data, oldest.timestamp, oldest.keyFrame);
                                        } else {
                                            LogManager.flushLog();
                                        }
                                    } else {
                                        LogManager.flushLog();
                                    }
                                    try {
                                        buffer.frames.remove(Integer.valueOf(oldestSeq));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } else if (buffer.client != null) {
                                buffer.client.onFrame(null, 0L, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    LogManager.logDebug();
                }
            }
        }
    };

    private Listeners.DisconnectListener disconnectListener = new Listeners.DisconnectListener()
    {
    };

    /**
     * Only onFrame acts; RTP and control packets are ignored.
     */
    public PacketListener streamListener = new PacketListener()
    {
        @Override
        public void onRtpPacket(RtpPacket packet)
        {
            // Do Nothing
        }

        @Override
        public final void onFrame(byte[] buffer, long timestamp, boolean isKeyFrame) {

            if (buffer == null) return;

            // Width starts at -1, so without a streamConfig the frame is dropped and the stream
            // stays unbuilt; the next frame tries again.
            if (streamReceiver == null) {
                int width = -1;
                int height = 0;

                if (streamConfig != null) {
                    width = streamConfig.width;
                    height = streamConfig.height;

                    LogManager.logVerbose();
                }

                if (width <= 0 || height <= 0) {
                    return;
                }
                streamReceiver = new RtpStream(streamConfig);
            }

            // A true result from feedFrame shuts the whole session down; the UI is still told a
            // packet arrived.
            if (streamReceiver.feedFrame(buffer, timestamp, isKeyFrame)) {
                shutdown();
            }
            
            relayCallback.receiveXmppRelayPacket();
        }

        @Override
        public void onControlPacket(AudioPacket packet)
        {
            // Do Nothing
        }
    };

    /**
     * Xmpp 경로로 데이터 수신작업을 위해 일정 시간 쓰레드를 대기하기 위한 타이머 콜 백
     */
    public final class XmppTimeoutTask extends TimedWorker
    {
        /**
         * Timer the manager keeps until a frame packet arrives; onValue, disconnectXmppStream and
         * shutdown cancel it.
         */
        public XmppTimeoutTask() {
            super(null);
        }

        /**
         * Polls once a second until cancelled or isTimedOut is true, returning 202 for
         * cancellation, interruption or error and 203 for a timeout. The cancelled flag is read
         * only after each sleep, so a cancel without an interrupt is seen within about a second.
         */
        @Override
        public final int doWork()
        {

            try {    
                do {
                    LogManager.logDebug();
                    Thread.sleep(1000);
                    if (cancelled)
                        return 202;
                } while (!isTimedOut());

                return 203;
            }

            catch (InterruptedException ie) {
                return 202;
            }
            catch (Exception e) {
                e.printStackTrace();
                return 202;
            }
        }

        /**
         * The lifecycle hooks do nothing; the value from doWork is the only result.
         */
        @Override
        public final void onBegin() {
        }
        @Override
        public final void onStopped() {
        }

        @Override
        public final void onTimedOut() {
        }

        @Override
        public final Object onComplete(int reason) {
            return null;
        }
    }
}
