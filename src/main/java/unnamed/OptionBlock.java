/*
 * Reads and writes an enabled flag in a caller's byte array. It also publishes descriptors for the
 * email, address, user and password fields so callers can read or write them directly.
 */
package unnamed;

public final class OptionBlock extends BaseRecord {
    private static final FieldDescriptor enabledRange = FieldDescriptor.of(681, 1);
    public static final FieldDescriptor emailRange = FieldDescriptor.of(1268, 64);
    public static final FieldDescriptor addressRange = FieldDescriptor.of(1332, 128);
    public static final FieldDescriptor userRange = FieldDescriptor.of(230, 64);
    public static final FieldDescriptor passwordRange = FieldDescriptor.of(617, 64);

    public OptionBlock(byte[] data) {
        this.data = data;
    }

    public final boolean isEnabled() {
        return readInt(enabledRange) == 1;
    }

    public final void setEnabled(boolean enabled) {
        writeInt(enabledRange, enabled ? 1 : 0);
    }
}
