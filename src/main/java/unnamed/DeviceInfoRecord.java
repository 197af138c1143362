/*
 * Wraps a buffer and exposes descriptors for fields of 32, 16, 32 and 32 bytes at offsets 64, 96,
 * 224 and 176, which callers read through the inherited accessors.
 */
package unnamed;

public final class DeviceInfoRecord extends BaseRecord
{
    public static final FieldDescriptor slot64 = FieldDescriptor.of(64, 32);
    public static final FieldDescriptor slot96 = FieldDescriptor.of(96, 16);
    public static final FieldDescriptor slot224 = FieldDescriptor.of(224, 32);
    public static final FieldDescriptor slot176 = FieldDescriptor.of(176, 32);
    private static final FieldDescriptor slot512 = FieldDescriptor.of(512, 1);
    private static final FieldDescriptor slot512Alt = FieldDescriptor.of(512, 1);

    public DeviceInfoRecord(final byte[] data) {
        super();
        this.data = data;
    }
}
