/*
 * Wraps a caller's byte array with one public descriptor for the value field.
 */
package unnamed;

public final class SerialBlock extends BaseRecord {
    public static final FieldDescriptor valueRange = FieldDescriptor.of(0, 64);

    public SerialBlock(byte[] data) {
        this.data = data;
    }
}
