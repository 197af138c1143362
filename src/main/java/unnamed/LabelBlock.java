/*
 * Stores an enabled flag plus label and value strings in a caller's byte array.
 */
package unnamed;

public final class LabelBlock extends BaseRecord {
    private static final FieldDescriptor enabledRange = FieldDescriptor.of(0, 1);
    public static final FieldDescriptor labelRange = FieldDescriptor.of(2, 128);
    public static final FieldDescriptor valueRange = FieldDescriptor.of(130, 128);

    public LabelBlock(byte[] data) {
        this.data = data;
    }

    public final boolean isEnabled() {
        return readInt(enabledRange) == 1;
    }

    public final void setEnabled(boolean enabled) {
        writeInt(enabledRange, enabled ? 1 : 0);
    }

    public final void setLabel(String label) {
        writeString(labelRange, label);
    }

    public final void setValue(String value) {
        writeString(valueRange, value);
    }

    /**
     * Concatenates with no separator, and the boolean prints as true or false. An enabled entry
     * labelled ab with value cd therefore yields trueabcd.
     */
    public final String serialize() {
        return isEnabled() + readString(labelRange) + readString(valueRange);
    }
}
