/*
 * Wraps either a fresh 512-byte buffer or a caller's array, with one descriptor covering the
 * record.
 */
package unnamed;

public final class RecordBlock extends BaseRecord {
    public static final FieldDescriptor recordRange = FieldDescriptor.of(0, 512);

    public RecordBlock() {
        data = new byte[512];
    }

    public RecordBlock(byte[] data) {
        this.data = data;
    }
}
