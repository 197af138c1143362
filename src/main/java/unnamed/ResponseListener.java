/*
 * Two callbacks, one for a device info record and one for a device name record, matching the calls
 * ResponseDispatcher.dispatch makes on deviceCallback.
 */
package unnamed;

public abstract interface ResponseListener {
	public abstract void onDeviceInfo(DeviceInfoRecord deviceInfo);
	public abstract void onDeviceName(DeviceNameRecord deviceName);
}
