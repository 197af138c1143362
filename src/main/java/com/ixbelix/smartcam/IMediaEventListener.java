/*
 * Callbacks for media connections being added, removed or becoming readable or writable, and for
 * each RTP or RTCP packet received on one.
 */
package com.ixbelix.smartcam;

/**
 * Media connection events and received RTP/RTCP packets of the current call.
 */
public interface IMediaEventListener {
    void OnAddMediaConnection(MediaConnection connection);
    void OnRemoveMediaConnection(MediaConnection connection);
    void OnConnectionReady(MediaConnection connection, boolean readable, boolean writable);
    void OnRecvRtp(MediaConnection connection, byte[] data);
    void OnRecvRtcp(MediaConnection connection, byte[] data);
}
