/*
 * Subclasses override only the add or remove hook they need.
 */
package unnamed;

/**
 * Receives the UPnP devices the discovery service finds and loses; both hooks do nothing by default.
 */
public abstract class BaseRemoteListener {

	public void remoteDeviceAdded(RemoteDevice device) {
	}

	public void remoteDeviceRemoved(RemoteDevice device) {
	}
}
