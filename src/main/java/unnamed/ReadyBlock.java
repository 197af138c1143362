/*
 * Reports ready only when the ready field of a caller's byte array reads exactly 1.
 */
package unnamed;

public final class ReadyBlock extends BaseRecord {
    public static final FieldDescriptor readyRange = FieldDescriptor.of(0, 1);

    public ReadyBlock(byte[] data) {
        this.data = data;
    }

    public final boolean isReady() {
        return readInt(readyRange) == 1;
    }
}
