/*
 * Reads and writes one power flag in a caller's byte array, with true stored as 1 and false as 0.
 */
package unnamed;

public final class PowerBlock extends BaseRecord {
    private static final FieldDescriptor powerRange = FieldDescriptor.of(0, 1);

    public PowerBlock(byte[] data) {
        this.data = data;
    }

    public final boolean isPower() {
        return readInt(powerRange) == 1;
    }

    public final void setPower(boolean power) {
        writeInt(powerRange, power ? 1 : 0);
    }
}
