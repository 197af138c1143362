/*
 * Wraps a DeviceRecord together with an image resource for list display. Equality and hash code
 * come only from the wrapped device, so two items holding the same device but different images are
 * equal. device must be non-null for equals, hashCode, getSerial and toString.
 */
package unnamed;

public final class DeviceItem {

	public DeviceRecord<?, ?, ?> device;
	int imageRes;

	@Override
	public final boolean equals(Object o) {
		
		if (this == o)
			return true;
		
		if (o==null || getClass()!=o.getClass()) 
			return false;

		DeviceItem textValue = (DeviceItem) o;
		
		return device.equals(textValue.device);		
	}

	@Override
	public final int hashCode() {
		return device.hashCode();
	}

	public final String getSerial() {
		return device.deviceInfo.serial;
	}
	
	@Override
	public final String toString() {
		return device.getName()+"("+getSerial()+")";
	}
}
