/*
 * Reads and writes one switch flag in a caller's byte array, storing true as 1 and false as 0.
 */
package unnamed;

public final class SwitchBlock extends BaseRecord {
    private static final FieldDescriptor switchRange = FieldDescriptor.of(0, 1);

    public SwitchBlock(byte[] data) {
        this.data = data;
    }

    public final boolean isSwitch() {
        return readInt(switchRange) == 1;
    }

    public final void setSwitch(boolean aSwitch) {
        writeInt(switchRange, aSwitch ? 1 : 0);
    }
}
