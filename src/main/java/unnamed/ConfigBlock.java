/*
 * Writes mode, level and label fields into a caller's byte array through writeInt and writeString.
 * There are setters only, so the values are read back elsewhere through the public descriptors.
 */
package unnamed;

public final class ConfigBlock extends BaseRecord {
    public static final FieldDescriptor modeRange = FieldDescriptor.of(1, 1);
    public static final FieldDescriptor levelRange = FieldDescriptor.of(118, 1);
    private static final FieldDescriptor labelRange = FieldDescriptor.of(2, 64);

    public ConfigBlock(byte[] data) {
        this.data = data;
    }

    public final void setMode(int mode) {
        writeInt(modeRange, mode);
    }

    public final void setLevel(int level) {
        writeInt(levelRange, level);
    }

    public final void setLabel(String label) {
        writeString(labelRange, label);
    }
}
