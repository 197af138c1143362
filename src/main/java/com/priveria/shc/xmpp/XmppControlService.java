/*
 * Keeps one shared service that turns typed commands into requests. It gives each request a
 * positive sequence number and stores the resulting XmppControlConnection in a map under that
 * number. sendRequest builds and Base64-encodes the request, starts the connection's timeout task,
 * sends it as a chat message through LoginManager and registers the connection. Replies come in
 * through the CallbackRegistry once this object is its handler; onResult decodes each one, removes
 * the matching connection and completes it. The public command methods differ only in the key,
 * value and parameters they build.
 */
package com.priveria.shc.xmpp;

import android.util.Base64;

import java.util.HashMap;

import unnamed.CallbackRegistry;
import unnamed.Callbacks;
import unnamed.CameraUtils;
import unnamed.ControlMessageUtil;
import unnamed.ControlRequest;
import unnamed.LogManager;
import unnamed.LoginManager;
import unnamed.ResponseCallback;

/**
 * Sends control commands to devices over XMPP and matches each response
 * to its request by sequence number.
 */
public class XmppControlService implements Callbacks.ResultCallback, Callbacks.CompletionCallback {
    private static XmppControlService instance = null;
    public static final String logTag = "XmppControlService";

    private CallbackRegistry pushClient;
    private LoginManager xmppConnection;
    private int sequence = 0;
    /**
     * Outstanding requests by sequence number; an entry leaves on a matched reply or in
     * cancelAllConnections.
     */
    private HashMap<Integer, XmppControlConnection> connections;

    public XmppControlService() {
        this.xmppConnection = null;
        this.pushClient = null;
        this.sequence = 0;
        this.connections = null;
        this.xmppConnection = LoginManager.getInstance();
        this.pushClient = CallbackRegistry.getInstance();
        this.sequence = 0;
        this.connections = new HashMap<>();
    }

    /**
     * Synchronized so that concurrent senders get distinct numbers. Past Integer.MAX_VALUE the
     * increment wraps to a negative value and is reset to 1, so the numbers handed out are always
     * at least 1.
     */
    private synchronized int nextSequenceNumber() {
        this.sequence++;
        if (this.sequence <= 0) {
            this.sequence = 1;
        }
        return this.sequence;
    }

    public static XmppControlService getInstance() {
        if (instance == null) {
            synchronized (XmppControlService.class) {
                if (instance == null) {
                    instance = new XmppControlService();
                }
            }
        }
        // Every call, the first included, cancels and forgets all outstanding requests, so getting
        // the instance while requests are pending drops their replies.
        instance.cancelAllConnections();
        return instance;
    }

    private void sendControlMessage(String receiver, String msg) {
        boolean suc;
        if (receiver == null) {
            return;
        }
        // Makes this object the registry's result handler so the device's reply reaches onResult;
        // onComplete clears it again.
        this.pushClient.handlerCallback = this;
        if (this.xmppConnection.isLoggedIn()) {
            String message = CameraUtils.withSchemeSuffix("ctrl") + msg;
            suc = this.xmppConnection.sendChat(receiver, message);
        } else {
            // When not logged in nothing is sent, but sendRequest still registers the connection,
            // which then ends by timeout.
            LogManager.onLogStop();
            suc = false;
        }
        new StringBuilder("sendControlMessage success : ").append(suc);
        LogManager.onLogStart();
    }

    public final void onResult(String msg) {
        // The reply is Base64-encoded like the request; a reply that decodes to an empty string is
        // ignored.
        String s = new String(Base64.decode(msg, Base64.DEFAULT));
        if (!s.isEmpty()) {
            XmppControlResponse response = ControlMessageUtil.parseResponse(s);
            new StringBuilder("response : ").append(response.toString());
            LogManager.onLogStart();
            Integer seqNumber = response.sequenceNumber;
            if (seqNumber == null) {
                new StringBuilder("There is no sequence number at Message(").append(s).append(")");
                LogManager.onLogStart();
                return;
            }
            // Uses remove rather than get, so a duplicate reply with the same number finds nothing
            // and is logged and dropped.
            XmppControlConnection connection = this.connections.remove(seqNumber);
            if (connection == null) {
                new StringBuilder("There is no connection with sequence number(").append(seqNumber).append(")");
                LogManager.onLogStart();
                return;
            }
            // Marked Finish before completing, so a cancel status that arrives from the task
            // afterwards does not replace the real reply with a cancel reply.
            connection.state = XmppControlConnection.XmppControlConnectionState.Finish;
            XmppControlResponse.XmppControlErrorNumber errorNumber = response.errorNumber;
            // These codes point to a malformed request from this side and are logged apart; every
            // code, these included, is still passed to the handler.
            switch (errorNumber) {
                case XmppControlErrorSyntax:
                case XmppControlErrorUnexpected:
                case XmppControlErrorCommandNotFound:
                case XmppControlErrorInvalidCommandMode:
                case XmppControlErrorMoreParameter:
                    new StringBuilder("Xmpp Control Bug, Error Number : ").append(errorNumber.mErrorNumber);
                    LogManager.onLogPause();
                    break;
            }
            connection.complete(response);
        }
    }

    /**
     * Called by a connection when its task times out.
     */
    public final void onComplete() {
        this.pushClient.handlerCallback = null;
    }

    public final Integer requestTwoWaySession(int port, boolean isDelayed, String receiver, String requestKey, ResponseCallback handler) {
        return sendTwoWaySessionRequest(port, isDelayed, receiver, requestKey, handler);
    }

    private Integer sendTwoWaySessionRequest(int port, boolean isDelayed, String toJid, String requestKey, ResponseCallback handler) {
        // A two-way session is requested as the STREAM key with OFF. It carries the port as the
        // session number and, when delayed, a delay value of 60.
        ControlRequest command = buildCommand(CommandKey.STREAM, CommandValue.OFF);
        command.addParam(ParameterKey.TWO_WAY_SESSION_NUMBER.mParameterKey, String.valueOf(port));
        if (isDelayed) {
            command.addParam(ParameterKey.TWO_WAY_DELAYED.mParameterKey, "60");
        }
        XmppControlConnection connection = sendRequest(command, toJid, requestKey, handler);
        if (connection == null) {
            return null;
        }
        return connection.sequenceNumber;
    }

    public final Integer setMicEventNotification(CommandValue value, String receiver, String requestKey, ResponseCallback handler) {
        return sendMicEventNotification(value, receiver, requestKey, handler);
    }

    private Integer sendMicEventNotification(CommandValue mode, String receiver, String baseJid, ResponseCallback handler) {
        ControlRequest request= buildCommand(CommandKey.MIC_EVENT_NOTI, mode);
        XmppControlConnection connection = sendRequest(request, receiver, baseJid, handler);
        if (connection == null) {
            return null;
        }
        return connection.sequenceNumber;
    }

    public final Integer setLed(CommandValue value, String receiver , String requestKey, ResponseCallback handler) {
        return sendLedCommand(value, receiver, requestKey, handler);
    }

    private Integer sendLedCommand(CommandValue mode, String receiver, String requestKey, ResponseCallback handler) {
        ControlRequest request = buildCommand(CommandKey.LED, mode);
        XmppControlConnection xmppConn = sendRequest(request, receiver, requestKey, handler);
        if (xmppConn == null) {
            return null;
        }
        return xmppConn.sequenceNumber;
    }

    public final Integer startManualRecording(String receiver, String requestKey, ResponseCallback handler) {
        // Recording is always requested with these fixed values: a time format, a length of 30 and
        // the type sd+youtube.
        ControlRequest command = buildCommand(CommandKey.MANUAL_RECORDING, CommandValue.ON);
        command.addParam(ParameterKey.MANUAL_RECORDING_TIME_FORMAT.mParameterKey, "YYYY-MM-DD hh:mm:ss");
        command.addParam(ParameterKey.MANUAL_RECORDING_DURATION_TIME.mParameterKey, "30");
        command.addParam(ParameterKey.MANUAL_RECORDING_RECORD_TYPE.mParameterKey, "sd+youtube");
        XmppControlConnection xmppConn = sendRequest(command, receiver, requestKey, handler);
        if (xmppConn == null) {
            return null;
        }
        return xmppConn.sequenceNumber;
    }

    /**
     * Returns null when the value is not allowed for the key, for example LED with IN.
     */
    public static ControlRequest buildCommand(CommandKey key, CommandValue value) {
        if (isValidCommand(key, value)) {
            return new ControlRequest(key.mCommandKey, value.mCommandValue);
        }
        return null;
    }

    public final XmppControlConnection sendRequest(ControlRequest request, String receiver, String requestKey, ResponseCallback handler) {
        XmppControlConnection connection = new XmppControlConnection(request, handler);
        // This sequence number is written into the request text and also used as the map key,
        // which is how onResult finds this connection.
        int nextSequence = nextSequenceNumber();
        String xmlString = ControlMessageUtil.buildRequestString(request, Integer.valueOf(nextSequence), requestKey);
        String msg = Base64.encodeToString(xmlString.getBytes(), Base64.DEFAULT);
        new StringBuilder("sendRequest jid : ").append(receiver);
        LogManager.onLogStart();
        new StringBuilder("sendRequest msg : ").append(xmlString);
        LogManager.onLogStart();
        // starts the timeout task for this request
        if (!connection.connect(nextSequence)) {
            LogManager.onLogStart();
            return null;
        }
        // Set after connect(), so it applies to the running task's timeout callback.
        connection.listener = this;
        sendControlMessage(receiver, msg);
        // Registered after sending, under the same number that was written into the message.
        this.connections.put(nextSequence, connection);
        return connection;
    }

    /**
     * Each CommandValue id is a distinct bit, and each key ORs together the bits it allows. LED
     * allows ON|OFF|GET = 2|4|16 = 22, so IN (8) gives 22 & 8 = 0 and is rejected, while GET (16)
     * gives 16 and passes.
     */
    private static boolean isValidCommand(CommandKey key, CommandValue value) {
        int result = 0;
        switch (key) {
            case STREAM:
                result = CommandValue.IN.mId | CommandValue.OUT.mId |  CommandValue.OFF.mId;
                break;
            case PORTMAP:
                result = CommandValue.NONE.mId | CommandValue.GET.mId;
                break;
            case MUSIC_PLAYBACK:
            case NIGHT_VISION:
            case MANUAL_RECORDING:
            case MIC_EVENT_NOTI:
                result = CommandValue.ON.mId | CommandValue.OFF.mId;
                break;
            case TWO_WAY_STREAM:
                result = CommandValue.IN.mId | CommandValue.OUT.mId | CommandValue.OFF.mId;
                break;
            case LED:
                result = CommandValue.ON.mId | CommandValue.OFF.mId | CommandValue.GET.mId;
                break;
            default:
                break;
        }
        return (result & value.mId) != 0;
    }

    /**
     * Stops each task without a reply and empties the map, so a late reply for any of these
     * requests is logged as unknown and dropped.
     */
    public final void cancelAllConnections() {
        LogManager.onLogStart();
        for (Integer key : this.connections.keySet()) {
            XmppControlConnection connection = this.connections.get(key);
            if (connection != null) {
                connection.cancel();
            }
        }
        this.connections.clear();
    }

    /**
     * TWO_WAY_STREAM and STREAM send the same wire key and accept the same values.
     */
    public enum CommandKey {
        MUSIC_PLAYBACK("playback"),
        NIGHT_VISION("nightv"),
        TWO_WAY_STREAM("strm"),
        MIC_EVENT_NOTI("evnoti"),
        MANUAL_RECORDING("record"),
        PORTMAP("portmap"),
        STREAM("strm"),
        LED("led");

        String mCommandKey;

        CommandKey(String key) {
            this.mCommandKey = key;
        }
    }

    /**
     * mId is the bit that isValidCommand tests and mCommandValue is the text that is sent; NONE
     * sends an empty value.
     */
    public enum CommandValue {
        NONE("", 1),
        ON("on", 2),
        OFF("off", 4),
        IN("in", 8),
        GET("get", 16),
        OUT("out", 32);

        int mId;
        public String mCommandValue;

        CommandValue(String mode, int id) {
            this.mCommandValue = mode;
            this.mId = id;
        }
    }

    /**
     * Several entries share a wire name, such as title, type and seq; the command they are added
     * to decides what they mean.
     */
    public enum ParameterKey {
        MUSIC_FILE_NAME("title"),
        TWO_WAY_SESSION_NUMBER("sno"),
        TWO_WAY_SEQUENCE_NUMBER("seq"),
        TWO_WAY_DELAYED("delayed"),
        MANUAL_RECORDING_RECORD_NUMBER("rno"),
        MANUAL_RECORDING_TIME_FORMAT("title"),
        MANUAL_RECORDING_DURATION_TIME("length"),
        MANUAL_RECORDING_RECORD_TYPE("type"),
        PORTMAP_PROTOCOL("protocol"),
        XMPP_STREAM_CONNECTION_TYPE("type"),
        XMPP_STREAM_CONNECTION_SEQUENCE("seq"),
        XMPP_STREAM_CONNECTION_EXPIRE("expire");

        public String mParameterKey;

        ParameterKey(String key) {
            this.mParameterKey = key;
        }
    }
}
