/*
 * Wraps a buffer together with its model, and exposes descriptors for two 4-byte ints at offsets
 * 10 and 14 and one byte at 18.
 */
package unnamed;

public final class NameRecord extends BaseRecord
{
    public static final FieldDescriptor slot10 = FieldDescriptor.of(10, 4);
    public static final FieldDescriptor slot14 = FieldDescriptor.of(14, 4);
    public static final FieldDescriptor slot18 = FieldDescriptor.of(18, 1);

    public NameRecord(final byte[] data, final String s) {
        super();
        this.data = data;
        this.setModel(s);
    }
}
