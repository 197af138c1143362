/*
 * Writes a string into a 16-byte zero-padded field at offset 17 of a wrapped buffer.
 */
package unnamed;

public final class DeviceNameRecord extends BaseRecord
{
    public static final FieldDescriptor slot17 = FieldDescriptor.of(17, 16);

    public DeviceNameRecord(final byte[] data) {
        super();
        this.data = data;
    }

    public final void setSlot17(final String s) {
        this.writeString(DeviceNameRecord.slot17, s);
    }
}
