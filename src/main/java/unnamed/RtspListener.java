/*
 * LiveStreamSession implements it: the getters come from its portmap reply and the RTSP client,
 * and each failure callback takes no arguments.
 */
package unnamed;

/**
 * Gives RtspTcpClient the camera's addresses (ports as text) and hears how the connection ends.
 */
public interface RtspListener {
    public String getExternalHost();
    public String getInternalHost();
    public String getLocalAddress();
    public String getExternalPort();
    public String getInternalPort();

    public void onConnectFailed();
    public void onConnectionTimeout();
    public void onServiceUnavailable();
}
