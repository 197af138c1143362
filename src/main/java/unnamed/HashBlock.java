/*
 * Wraps a caller's byte array with one public descriptor for the hash field.
 */
package unnamed;

public final class HashBlock extends BaseRecord {
    public static final FieldDescriptor hashRange = FieldDescriptor.of(0, 128);

    public HashBlock(byte[] data) {
        this.data = data;
    }
}
