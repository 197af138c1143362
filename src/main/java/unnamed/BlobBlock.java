/*
 * Holds a caller's byte array and publishes one descriptor for its data region.
 */
package unnamed;

public final class BlobBlock extends BaseRecord {
    public static final FieldDescriptor dataRange = FieldDescriptor.of(0, 400);

    public BlobBlock(byte[] data) {
        this.data = data;
    }
}
