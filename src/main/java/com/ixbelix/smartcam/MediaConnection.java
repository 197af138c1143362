/*
 * Represents one negotiated audio or video media stream. CallManager creates it through the
 * package-private constructor and fills its fields from native events, and callers read them
 * through the getters. The send methods hand packets back to native code keyed by media kind and
 * direction rather than by this object. Fields stay package-private and change as later callbacks,
 * such as connection readiness, arrive.
 */
package com.ixbelix.smartcam;

public class MediaConnection {
    /**
     * Decoded by position from native codes, where 0 is MD_SendOnly and 1 is MD_RecvOnly; the send
     * methods pass the ordinal back.
     */
    public enum MediaDirection {
        MD_SendOnly, MD_RecvOnly;
        static MediaDirection[] allValues = values();
        static MediaDirection at(int i) { return allValues[i]; }
    }
    
    /**
     * Decoded by position in CallManager.cbConnectionReady; the valid codes are 0 to 4.
     */
    public enum ConnectionType {
        CT_Not_Connected, CT_Rtsp, CT_Ice_Local, CT_Ice_Svrflx, CT_Ice_Relay;
        static ConnectionType[] allValues = values();
        static ConnectionType at(int i) { return allValues[i]; }
    }
    
    boolean mIsAudio;
    ConnectionType mReadableConnectionType;
    ConnectionType mWritableConnectionType;
    MediaDirection mDirection;
    boolean mReadable;
    boolean mWritable;
    long mSendSsrc;
    Codec mNegoCodec;
    IMediaEventListener mListener;
    String mSessionId;
    
    MediaConnection() {}
    
    public boolean isAudio() { return mIsAudio; }
    public MediaDirection getMediaDirection() { return mDirection; }
    public ConnectionType getReadableConnectionType() { return mReadableConnectionType; }
    public ConnectionType getWritableConnectionType() { return mWritableConnectionType; }
    public boolean isReadable() { return mReadable; }
    public boolean isWritable() { return mWritable; }
    public long getSendSsrc() { return mSendSsrc; }
    public Codec getNegotiatedCodecInfo() { return mNegoCodec; }
    
    /**
     * The native side receives the media kind, the direction ordinal and the length, not this
     * object. data must be non-null and mDirection must be set, or NullPointerException is thrown.
     */
    public boolean sendRtp(byte data[]) {
        return nSendRtp(mIsAudio, mDirection.ordinal(), data, data.length);
    }
    
    public boolean sendRtcp(byte data[]) {
        return nSendRtcp(mIsAudio, mDirection.ordinal(), data, data.length);
    }
    
    public boolean sendRtcpForAudioBackChannel(byte data[]) {
        return nSendRtcpForAudioBackChannel(mIsAudio, mDirection.ordinal(), data, data.length);
    }    
    
    public String getSessionId() { return mSessionId; }
    
    private native boolean nSendRtp(boolean audio, int mediaDirection, byte[] data, int len);
    private native boolean nSendRtcp(boolean audio, int mediaDirection, byte[] data, int len);
    private native boolean nSendRtcpForAudioBackChannel(boolean audio, int mediaDirection, byte[] data, int len);    
}
