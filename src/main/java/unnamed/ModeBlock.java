/*
 * Reads and writes a flag stored as 1 or 0 in a caller's byte array, and publishes the descriptor
 * for the mode field.
 */
package unnamed;

public final class ModeBlock extends BaseRecord {
    private static final FieldDescriptor flagRange = FieldDescriptor.of(0, 1);
    public static final FieldDescriptor modeRange = FieldDescriptor.of(1, 4);

    public ModeBlock(byte[] data) {
        this.data = data;
    }

    public final boolean isFlag() {
        return readInt(flagRange) == 1;
    }

    public final void setFlag(boolean flag) {
        writeInt(flagRange, flag ? 1 : 0);
    }
}
