/*
 * Allocates its own 256-byte buffer and publishes descriptors for the id, key and reserved
 * regions, leaving all access to callers.
 */
package unnamed;

public final class KeyBlock extends BaseRecord {
    public static final FieldDescriptor idRange = FieldDescriptor.of(0, 4);
    public static final FieldDescriptor keyRange = FieldDescriptor.of(4, 128);
    public static final FieldDescriptor reservedRange = FieldDescriptor.of(132, 124);

    public KeyBlock() {
        data = new byte[256];
    }
}
