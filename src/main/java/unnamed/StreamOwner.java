/*
 * Has one callback with no arguments; no packet data comes with it.
 */
package unnamed;

/**
 * Owner of a UdpStreamer; told when no RTP datagram arrived within the receive timeout.
 */
public interface StreamOwner {
    public void onReceiveTimeout();
}
