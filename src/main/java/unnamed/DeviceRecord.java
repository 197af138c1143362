/*
 * A generic holder whose name comes from its Details; getName returns null until that name field
 * is set.
 */
package unnamed;

/**
 * A UPnP device found on the network, as listed by AddCameraIntro (DeviceItem).
 */
public class DeviceRecord<I, D, S> {

	public Details deviceInfo = new Details();

	public String getName() {
		return deviceInfo.name;
	}

	/** The device's description: its friendly name and serial number. */
	public static class Details {
		public String name;
		public String serial;
	}
}
