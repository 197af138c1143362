/*
 * Wraps a native call-signalling library behind a single Java instance. Instance methods forward
 * login, roster, presence, chat, call and media-profile requests to private native methods. The
 * static cb* methods receive events as integer codes, turn them into the enums declared here, and
 * pass them to whichever listeners are registered. Listeners and the current media connections
 * live in static fields because the callbacks are static. start stores the call and presence
 * listeners only after nStart succeeds, and setMediaEventListener stores the media listener. Each
 * enum's int code is its declaration index, so reordering or inserting constants changes which
 * code each one sends and receives.
 */
package com.ixbelix.smartcam;

import java.util.ArrayList;
import java.util.HashMap;

public class CallManager {
    
    /**
     * Sent to native code as its ordinal through forcedLocalNatType, so NT_NONE is 0 and
     * NT_PORT_RESTRICTED_NAT is 7.
     */
    public enum NatType {
        NT_NONE,
        NT_UDP_BLOCKED,
        NT_SYM_UDP_FIREWALL,
        NT_OPEN_INTERNET,
        NT_FULL_CONE_NAT,
        NT_SYM_NAT,
        NT_RESTRICTED_NAT,
        NT_PORT_RESTRICTED_NAT;
        
        
        private static NatType[] allValues = values();
        private static NatType at(int i) { return allValues[i]; }
    }
    
    /**
     * Crosses to native code as its ordinal in setConfiguration: TLS_DISABLED is 0, TLS_ENABLED is
     * 1 and TLS_REQUIRED is 2.
     */
    public enum TlsOptions {
        TLS_DISABLED,
        TLS_ENABLED,
        TLS_REQUIRED;
        
        private static TlsOptions[] allValues = values();
        private static TlsOptions at(int i) { return allValues[i]; }
    }
    
    public enum LoginState {
        STATE_NONE,
        STATE_START,
        STATE_OPENING,
        STATE_OPEN,
        STATE_CLOSED;
        
        /**
         * values() returns a new array on each call, so it is cached once here. at(i) indexes that
         * array and throws ArrayIndexOutOfBoundsException for a code outside 0 to 4.
         */
        private static LoginState[] allValues = values();
        private static LoginState at(int i) { return allValues[i]; }
    }
    
    /**
     * Decoded by position in cbLoginState, so ERROR_NONE is code 0 and ERROR_USER_TIMEOUT is code
     * 14.
     */
    public enum LogoutReason {
        ERROR_NONE,
        ERROR_XML,
        ERROR_STREAM,
        ERROR_VERSION,
        ERROR_UNATHORIZED,
        ERROR_TLS,
        ERROR_AUTH,
        ERROR_BIND,
        ERROR_REGISTER,
        ERROR_CONNECTION_CLOSED,
        ERROR_DOCUMENT_CLOSED,
        ERROR_SOCKET,
        ERROR_NETWORK_TIMEOUT,
        ERROR_MISSING_USERNAME,
        ERROR_USER_TIMEOUT;
        
        private static LogoutReason[] allValues = values();
        private static LogoutReason at(int i) { return allValues[i]; }
    }
    
    /**
     * Decoded by position in cbIceConnectivityState; the valid codes are 0 to 4.
     */
    public enum IceConnectivityState {
        ICS_CANDIDATE_GATHERING_STARTED,
        ICS_CANDIDATE_GATHERING_COMPLETED,
        ICS_RECV_REMOTE_CANDIDATE,
        ICS_CONNECTIVITY_CHECK_STARTED,
        ICS_CONNECTIVITY_CHECK_COMPLETED;
        
        private static IceConnectivityState[] allValues = values();
        private static IceConnectivityState at(int i) { return allValues[i]; }
    }
    
    /**
     * Decoded by position in cbSessionState; the valid codes are 0 to 15.
     */
    public enum SessionState {
        STATE_INIT,
        STATE_SENTINITIATE,
        STATE_RECEIVEDINITIATE,
        STATE_SENTPRACCEPT,
        STATE_SENTACCEPT,
        STATE_RECEIVEDPRACCEPT,
        STATE_RECEIVEDACCEPT,
        STATE_SENTMODIFY,
        STATE_RECEIVEDMODIFY,
        STATE_SENTREJECT,
        STATE_RECEIVEDREJECT,
        STATE_SENTREDIRECT,
        STATE_SENTTERMINATE,
        STATE_RECEIVEDTERMINATE,
        STATE_INPROGRESS,
        STATE_DEINIT;
        
        private static SessionState[] allValues = values();
        private static SessionState at(int i) { return allValues[i]; }
    }
    
    /**
     * This order is the scale NableLog compares against: a message passes when the configured
     * level's ordinal is at or below that message's level. setConfiguration also sends the ordinal
     * to native code.
     */
    public enum LogLevel {
        LS_SENSITIVE, LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_SC
    }
    
    /**
     * This is an inner, non-static class, so it must be created through a CallManager instance,
     * for example via getConfiguration. tlsOption has no default and must be set before
     * setConfiguration, which calls ordinal() on it.
     */
    public class Configurations {
        public String server;
        public TlsOptions tlsOption;
        public String elbAddress;
        public int internalUpnpMappingPort = 0;
        public int externalUpnpMappingPort = 0;
        public NatType forcedLocalNatType = NatType.NT_NONE; // default is NT_NONE
        public boolean logging = false; // default is false
        public String logFilePath;
        public LogLevel logLevel = LogLevel.LS_VERBOSE; // default is LS_VERBOSE
    }
    
    public class RTSPInterleaveIDs {
        public char video[];
        public char audio[];
        public char audioBackChannel[];
    }
    
    /**
     * Java-side record of a profile registered with addMediaProfile, kept so that getMediaprofile
     * can return its codecs without a native call.
     */
    class MediaProfile {
        int mProfileId;
        AudioCodec mAudio;
        VideoCodec mVideo;
        
        public MediaProfile(int mProfileId, AudioCodec mAudio, VideoCodec mVideo) {
            this.mProfileId = mProfileId;
            this.mAudio = mAudio;
            this.mVideo = mVideo;
        }
    }
    

    /**
     * Keyed by profile id. A second addMediaProfile with the same id replaces the entry, and
     * removeMediaProfile drops it.
     */
    private HashMap<Integer, MediaProfile> m_mediaProfileMap = new HashMap<Integer, MediaProfile>();
    
    /**
     * These are static because the cb* callbacks are static. Instance methods on the singleton
     * write them, and each callback checks for null before using one.
     */
    private static ICallStatusListener m_callListener;
    private static IPresenceListener m_presenceListener;
    private static IMediaEventListener m_mediaListener;
    /**
     * These are the connections the callbacks work on. cbAddMediaConnection fills them, and
     * initiateCall and cbRemoveMediaConnection clear the receive slots. The RTP and RTCP callbacks
     * pick one of them to deliver each packet to.
     */
    private static MediaConnection m_recvAudioConnection;
    private static MediaConnection m_recvVideoConnection;
    private static MediaConnection m_sendAudioConnection;
    
    /**
     * Created during class initialization, before the static block that loads the native library,
     * because static initializers run in source order.
     */
    private static CallManager gInstance = new CallManager();
    public static CallManager getSingleton() {
        return gInstance;
    }
    
    private CallManager() {
        m_callListener = null;
        m_mediaListener = null;
    }
    
    public void addRtspHeader(String name, String value) {
        nAddRtspHeader(name, value);
    }
    
    public void clearRtspHeader() {
        nClearRtspHeader();
    }
    
    public void setRtspUri(String uri) {
        nSetRtspUri(uri);
    }
    
    /**
     * The logging switch and level are applied to NableLog before the native call, so they take
     * effect even when nSetConfiguration returns false. Enum values cross to native code as
     * ordinals.
     */
    public boolean setConfiguration(Configurations cfg) {
        NableLog.setEnableLog(cfg.logging);
        NableLog.setLogLevel(cfg.logLevel);
        return nSetConfiguration(cfg.server, cfg.tlsOption.ordinal(), cfg.elbAddress, cfg.internalUpnpMappingPort,
                cfg.externalUpnpMappingPort, cfg.forcedLocalNatType.ordinal(), cfg.logging, cfg.logFilePath,
                cfg.logLevel.ordinal());
    }
    
    /**
     * Returns a fresh object holding only the field defaults; it does not read back what
     * setConfiguration applied.
     */
    public Configurations getConfiguration() {
        Configurations cfg = new Configurations();
        return cfg;
    }
    
    /**
     * When nStart fails the listeners are not stored, so any listeners from an earlier successful
     * start stay in place.
     */
    public boolean start(String id, String password, int refreshRosterInSecond, ICallStatusListener callListener,
            IPresenceListener presenceListener) {
        boolean rc = nStart(id, password, refreshRosterInSecond);
        if (rc) {
            m_callListener = callListener;
            m_presenceListener = presenceListener;
        }
        return rc;
    }
    
    /**
     * Copies the list into an array sized to fit for the native call; the list itself is not kept.
     */
    public void setStunServerAddress(ArrayList<String> addresses) {
        nSetStunServerAddresses(addresses.toArray(new String[addresses.size()]));
    }
    
    public void setTurnCredential(String realm, String username) {
        nSetTurnCredential(realm, username);
    }
    
    public void setRtspCredential(String username, String password) {
        nSetRtspCredential(username, password);
    }
    
    public boolean stop() {
        return nStop();
    }
    
    public String[] getRosters() {
        return nGetRosters();
    }
    
    public boolean refreshRosters() {
        return nRefreshRosters();
    }
    
    public boolean addBuddy(String jid) {
        return nAddBuddy(jid);
    }
    
    public boolean updateBuddy(String jid, String name) {
        return nUpdateBuddy(jid, name);
    }
    
    public boolean removeBuddy(String jid) {
        return nRemoveBuddy(jid);
    }
    
    public boolean setPriority(int priority) {
        return nSetPriority(priority);
    }
    
    public boolean approveSubscriber(String jid) {
        return nApproveSubscriber(jid);
    }
    
    public boolean denySubscriber(String jid) {
        return nDenySubscriber(jid);
    }
    
    public boolean sendChat(String jid, String message) {
        return nSendChat(jid, message);
    }
    
    /**
     * An empty id is treated as failure and leaves the stored connections as they are. A non-empty
     * id clears the receive-side audio and video slots, so callbacks for the new session do not
     * reach connections from an earlier one.
     */
    public String initiateCall(String peerJid, int mediaProfileId) {
        String id = nInitiateCall(peerJid, mediaProfileId);
        if (id.length() > 0) {
            m_recvAudioConnection = null;
            m_recvVideoConnection = null;
        }
        return id;
    }
    
    public String getInitiator(String sessionId) {
        return nGetInitiator(sessionId);
    }
    
    public int getMediaProfileId(String sessionId) {
        return nGetMediaProfileId(sessionId);
    }
    
    public boolean accept(String sessionId, String remoteEndPoint) {
        return false;
    }
    
    public RTSPInterleaveIDs getRtspInterleaveIds(String sessionId) {
        RTSPInterleaveIDs ids = new RTSPInterleaveIDs();
        return ids;
    }
    
    public boolean hangup(String sessionId) {
        return nHangup(sessionId);
    }
    
    public void setMediaEventListener(IMediaEventListener mediaListener) {
        m_mediaListener = mediaListener;
    }
    
    /**
     * The profile is registered natively first, then the same codec objects are kept in the map. A
     * null audio or video throws NullPointerException while the arguments are read, before
     * anything is registered.
     */
    public void addMediaProfile(int profileId, AudioCodec audio, VideoCodec video) {
        nAddMediaProfile(profileId, audio.mId, audio.mName, audio.mClockRate, audio.mPriority, audio.mBitrate, audio.mChannels,
                video.mId, video.mName, video.mClockRate, video.mPriority, video.mWidth, video.mHeight, video.mFramerate);
        m_mediaProfileMap.put(profileId, new MediaProfile(profileId, audio, video));

    }
    
    /**
     * Fills the caller's codec objects by copying fields out of the stored profile, and passes
     * each value to NableLog.sc. profileId must be registered and not removed; otherwise mp is
     * null and the first field read throws NullPointerException.
     */
    public void getMediaprofile(int profileId, AudioCodec audio, VideoCodec video) {
        MediaProfile mp = m_mediaProfileMap.get(profileId);
        audio.mId = mp.mAudio.mId;
        audio.mName = mp.mAudio.mName;
        audio.mClockRate = mp.mAudio.mClockRate;
        audio.mPriority = mp.mAudio.mPriority;

        audio.mBitrate = mp.mAudio.mBitrate;
        audio.mChannels = mp.mAudio.mChannels;
        
        NableLog.sc("libjingle", "[SmartCam] Audio Codec:");
        NableLog.sc("libjingle", "[SmartCam] pt - " + mp.mAudio.mId);
        NableLog.sc("libjingle", "[SmartCam] name - " + mp.mAudio.mName);
        NableLog.sc("libjingle", "[SmartCam] clockrate - " + mp.mAudio.mClockRate);
        NableLog.sc("libjingle", "[SmartCam] bitrate - " + mp.mAudio.mBitrate);
        NableLog.sc("libjingle", "[SmartCam] channels - " + mp.mAudio.mChannels);
        NableLog.sc("libjingle", "[SmartCam] priority - " + mp.mAudio.mPriority);
                
        video.mId = mp.mVideo.mId;
        video.mName = mp.mVideo.mName;
        video.mClockRate = mp.mVideo.mClockRate;
        video.mPriority = mp.mVideo.mPriority;
        video.mWidth = mp.mVideo.mWidth;
        video.mHeight = mp.mVideo.mHeight;
        video.mFramerate = mp.mVideo.mFramerate;
        
        NableLog.sc("libjingle", "[SmartCam] Video Codec:");
        NableLog.sc("libjingle", "[SmartCam] pt - " + mp.mVideo.mId);
        NableLog.sc("libjingle", "[SmartCam] name - " + mp.mVideo.mName);
        NableLog.sc("libjingle", "[SmartCam] width - " + mp.mVideo.mWidth);
        NableLog.sc("libjingle", "[SmartCam] height - " + mp.mVideo.mHeight);
        NableLog.sc("libjingle", "[SmartCam] framerate - " + mp.mVideo.mFramerate);
        NableLog.sc("libjingle", "[SmartCam] priority - " + mp.mVideo.mPriority);
    }
    
    /**
     * Removes the profile natively, then from the map; an unknown id leaves the map unchanged.
     */
    public void removeMediaProfile(int profileId) {
        nRemoveMediaProfile(profileId);
        m_mediaProfileMap.remove(profileId);
    }
    
    protected static void cbTurnCredentialUnavailable() {
        if (m_callListener != null) {
            m_callListener.OnTurnCredentialUnavailable();
        }
    }
    
    /**
     * Both codes are decoded by position, and the decoding runs only when a call listener is
     * registered. A state outside 0 to 4 or a reason outside 0 to 14 throws
     * ArrayIndexOutOfBoundsException.
     */
    protected static void cbLoginState(int state, int reason) {
        if (m_callListener != null) {
            m_callListener.OnLoginStatus(LoginState.at(state), LogoutReason.at(reason));
        }
    }
    
    /**
     * Unlike the other presence callbacks, this one logs a warning when no presence listener is
     * registered.
     */
    protected static void cbPresenceStatus(String subscriber, String show, String status, 
            String privacyListName, boolean available, int priority, boolean isBuddy) {
        if (m_presenceListener != null) {
            NableLog.i("CallManager", "Call OnPresenceStatus(" + subscriber + ", " + show + ", " + status + 
                    ", " + privacyListName + ", " + available + ", " + priority + ", " + isBuddy);
            m_presenceListener.OnPresenceStatus(subscriber, show, status, privacyListName, available, priority, isBuddy);
            NableLog.i("CallManager", "Call OnPresenceStatus end");
        } else {
            NableLog.w("CallManager", "IPresenceListener is not registered");
        }
    }
    
    protected static void cbReceiveChat(String from, String message) {
        if (m_callListener != null) {
            NableLog.i("CallManager", "Call OnReceiveChat(" + from + ", " + message);
            m_callListener.OnReceiveChat(from, message);
            NableLog.i("CallManager", "Call OnReceiveChat end");
        }
        else {
            NableLog.w("CallManager", "ICallStatusListener is not registered");
        }
    }
    
    protected static void cbSessionState(String id, int state) {
        if (m_callListener != null) {
            m_callListener.OnSessionState(id, SessionState.at(state));
        }
    }
    
    protected static void cbIceConnectivityState(String id, int state) {
        if (m_callListener != null) {
            m_callListener.OnIceConnectivityState(id, IceConnectivityState.at(state));
        }
    }
    
    protected static void cbXmppSocketDisconnected(int reason) {
        if (m_callListener != null) {
            m_callListener.OnXmppSocketDisconnected(reason);
        }
    }
    
    protected static void cbXmppSocketSendError(int reason) {
        if (m_callListener != null) {
            m_callListener.OnXmppSocketSendError(reason);
        }
    }
    
    /**
     * Builds a MediaConnection from the flattened arguments, using only the audio or only the
     * video codec fields according to audio. An audio connection always takes the receive-audio
     * slot, and also takes the send-audio slot unless its direction is MD_RecvOnly. For example,
     * direction 0 (MD_SendOnly) fills both slots, while direction 1 fills only the receive slot. A
     * video connection takes the receive-video slot. The listener is told only after the slots are
     * updated.
     */
    protected static void cbAddMediaConnection(boolean audio, String sessionId, int direction, long sendSsrc, int aid,
            String aname, int aclock, int apriority, int abitrate, int achannels, int vid, String vname, int vclock,
            int vpriority, int vwidth, int vheight, int vframerate) {
        MediaConnection.MediaDirection mediaDirection = MediaConnection.MediaDirection.at(direction);
        MediaConnection mediaConnection = new MediaConnection();
        mediaConnection.mIsAudio = audio;
        mediaConnection.mDirection = mediaDirection;
        mediaConnection.mSendSsrc = sendSsrc;
        mediaConnection.mSessionId = sessionId;
        if (audio) {
            AudioCodec codec = new AudioCodec(aid, aname, aclock, apriority, abitrate, achannels);
            mediaConnection.mNegoCodec = codec;
            m_recvAudioConnection = mediaConnection;
            if (mediaDirection != MediaConnection.MediaDirection.MD_RecvOnly) {
                m_sendAudioConnection = mediaConnection;
            }
        }
        else {
            VideoCodec codec = new VideoCodec(vid, vname, vwidth, vheight, vframerate, vpriority);
            mediaConnection.mNegoCodec = codec;
            m_recvVideoConnection = mediaConnection;
        }
        if (m_mediaListener != null) {
            m_mediaListener.OnAddMediaConnection(mediaConnection);
        }
    }
    
    /**
     * direction is not read here. The listener gets whatever the matching receive slot holds,
     * which may be null, and the slot is cleared afterwards; the send-audio slot is kept.
     */
    protected static void cbRemoveMediaConnection(boolean audio, int direction) {
        MediaConnection con = audio ? m_recvAudioConnection : m_recvVideoConnection;
        if (m_mediaListener != null) {
            m_mediaListener.OnRemoveMediaConnection(con);
        }
        
        if (audio) {
            m_recvAudioConnection = null;
        }
        else {
            m_recvVideoConnection = null;
        }
    }
    
    /**
     * Records readiness and connection types on the receive-side connection for the given media
     * kind. If that slot is empty, nothing is stored and the listener is not called.
     */
    protected static void cbConnectionReady(boolean audio, int mediaDirection, boolean readable, boolean writable, 
            int readableType, int writableType) {
        MediaConnection con = null;
        if (audio) {
            MediaConnection.MediaDirection.at(mediaDirection);
            if (m_recvAudioConnection != null) {
                m_recvAudioConnection.mReadableConnectionType = MediaConnection.ConnectionType.at(readableType);
                m_recvAudioConnection.mWritableConnectionType = MediaConnection.ConnectionType.at(writableType);
                con = m_recvAudioConnection;
                con.mReadable = readable;
                con.mWritable = writable;                
            }
        }
        else {
            if (m_recvVideoConnection != null) {
                m_recvVideoConnection.mReadableConnectionType = MediaConnection.ConnectionType.at(readableType);
                m_recvVideoConnection.mWritableConnectionType = MediaConnection.ConnectionType.at(writableType);
                con = m_recvVideoConnection;
                con.mReadable = readable;
                con.mWritable = writable;                
            }
        }
        if (m_mediaListener != null && con != null) {
            m_mediaListener.OnConnectionReady(con, readable, writable);
        }
    }
    
    /**
     * Audio is routed by direction: MD_RecvOnly (1) goes to the receive-audio connection and
     * MD_SendOnly (0) to the send-audio connection. Video always goes to the receive-video
     * connection. A packet with no matching connection is dropped without a log entry.
     */
    protected static void cbRecvRtp(boolean audio, int mediaDirection, byte[] data) {
        MediaConnection con = null;
        if (audio) {
            MediaConnection.MediaDirection dir = MediaConnection.MediaDirection.at(mediaDirection);
            if (dir == MediaConnection.MediaDirection.MD_RecvOnly) {
                con = m_recvAudioConnection;
            }
            else {
                con = m_sendAudioConnection;
            }            
        }
        else {
            con = m_recvVideoConnection;
        }
        if (con == null) {
            return;
        }        
        if (m_mediaListener != null) {
            NableLog.v("CallManager", "Call OnRecvRtp(" + con.isAudio() + ", data : " + data.length + " bytes)");
            m_mediaListener.OnRecvRtp(con, data);
            NableLog.v("CallManager", "Call OnRecvRtp end");
        }
        else {
            NableLog.v("CallManager", "OnRecvRtp - IMediaEventListener is not registered");
        }
    }

    /**
     * Routes packets exactly as cbRecvRtp does, then hands each one to OnRecvRtcp.
     */
    protected static void cbRecvRtcp(boolean audio, int mediaDirection, byte[] data) {
        MediaConnection con = null;
        if (audio) {
            MediaConnection.MediaDirection dir = MediaConnection.MediaDirection.at(mediaDirection);
            if (dir == MediaConnection.MediaDirection.MD_RecvOnly) {
                con = m_recvAudioConnection;
            }
            else {
                con = m_sendAudioConnection;
            }            
        }
        else {
            con = m_recvVideoConnection;
        }
        if (con == null) {
            return;
        }
        
        if (m_mediaListener != null) {
            NableLog.v("CallManager", "Call OnRecvRtcp(" + con.isAudio() + ", data : " + data.length + " bytes)");
            m_mediaListener.OnRecvRtcp(con, data);
            NableLog.v("CallManager", "Call OnRecvRtcp end");
        }
        else {
            NableLog.v("CallManager", "OnRecvRtcp - IMediaEventListener is not registered");
        }
    }
    
    protected static void cbAddBuddyState(String id, String validity) {
        if (m_presenceListener != null) {
            m_presenceListener.OnAddBuddyState(id, validity);
        }
    }
    
    protected static void cbRemoveBuddyState(String id, String validity) {
        if (m_presenceListener != null) {
            m_presenceListener.OnRemoveBuddyState(id, validity);
        }
    }
    
    protected static void cbRecvSubscriptionRequest(String id) {
        if (m_presenceListener != null) {
            m_presenceListener.OnRecvSubscriptionRequest(id);
        }
    }
        
    static {
        try {
            // Loads the native library behind every n* method. It runs after gInstance is created,
            // which works because the constructor makes no native call.
            System.loadLibrary("smartcam_callmanager");
        } catch (Exception e) {}
    }
    
    /**
     * These are private, so they are reached only through this class's wrappers; enum arguments
     * are passed as ordinals.
     */
    private native void nAddRtspHeader(String name, String value);
    private native void nClearRtspHeader();
    private native void nSetRtspUri(String uri);    
    private native boolean nSetConfiguration(String server, int tlsOption, String elbAddress, int internalUpnpMappingPort,
            int externalUpnpMappingPort, int forcedLocalNatType, boolean logging, String logFilePath, int logLevel);
    private native boolean nStart(String id, String password, int refreshRosterInSecond);
    private native void nSetStunServerAddresses(String[] addresses);
    private native void nSetTurnCredential(String realm, String username);    
    private native void nSetRtspCredential(String username, String password);    
    private native boolean nStop();
    private native boolean nSendChat(String toId, String message);
    private native String[] nGetRosters();    
    private native boolean nRefreshRosters();
    private native boolean nAddBuddy(String id);
    private native boolean nUpdateBuddy(String id, String name);
    private native boolean nRemoveBuddy(String id);
    private native boolean nSetPriority(int priority);
    private native boolean nApproveSubscriber(String id);
    private native boolean nDenySubscriber(String id);
    private native String nInitiateCall(String id, int mediaProfileId);
    private native String nInitiateVoiceSession();
    private native String nGetInitiator(String id);
    private native int nGetMediaProfileId(String id);
    private native boolean nHangup(String id);
    private native void nAddMediaProfile(int profileId, int aid, String aname, int aclock, int apriority,
            int abitrate, int achannels, int vid, String vname, int vclock, int vpriority, int vwidth, int vheight, int vframerate);
    private native void nRemoveMediaProfile(int profileId);    
}
