/*
 * Adds only getDisplayString, which returns the inherited getName unchanged; all other state comes
 * from DeviceRecord.
 */
package unnamed;

/**
 * A UPnP device seen on the network, as BaseRemoteListener reports it; the text shown for it is
 * its name.
 */
public class RemoteDevice extends DeviceRecord<Object, Object, Object> {

	public String getDisplayString() {
		return getName();
	}
}
