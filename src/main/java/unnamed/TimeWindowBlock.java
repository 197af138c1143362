/*
 * Writes start and end values into a caller's byte array through writeInt, and publishes their
 * descriptors so the values can be read back elsewhere.
 */
package unnamed;

public final class TimeWindowBlock extends BaseRecord {
    public static final FieldDescriptor startRange = FieldDescriptor.of(212, 1);
    public static final FieldDescriptor endRange = FieldDescriptor.of(282, 1);

    public TimeWindowBlock(byte[] data) {
        this.data = data;
    }

    public final void setStart(int start) {
        writeInt(startRange, start);
    }

    public final void setEnd(int end) {
        writeInt(endRange, end);
    }
}
