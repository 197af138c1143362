/*
 * Reads and writes sound and vibrate flags in a caller's byte array, storing true as 1 and false
 * as 0.
 */
package unnamed;

public final class FlagBlock extends BaseRecord {
    private static final FieldDescriptor soundRange = FieldDescriptor.of(0, 1);
    private static final FieldDescriptor vibrateRange = FieldDescriptor.of(2, 1);

    public FlagBlock(byte[] data) {
        this.data = data;
    }

    /**
     * Any stored value other than 1, such as 2, reads as false.
     */
    public final boolean isSound() {
        return readInt(soundRange) == 1;
    }

    public final void setSound(boolean sound) {
        writeInt(soundRange, sound ? 1 : 0);
    }

    public final boolean isVibrate() {
        return readInt(vibrateRange) == 1;
    }

    public final void setVibrate(boolean vibrate) {
        writeInt(vibrateRange, vibrate ? 1 : 0);
    }
}
