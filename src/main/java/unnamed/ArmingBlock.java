/*
 * Exposes field descriptors over a caller's byte array, and reports armed only when the armed
 * field reads exactly 1.
 */
package unnamed;

public final class ArmingBlock extends BaseRecord {
    public static final FieldDescriptor bypassRange = FieldDescriptor.of(24, 1);
    public static final FieldDescriptor chimeRange = FieldDescriptor.of(72, 1);
    public static final FieldDescriptor armedRange = FieldDescriptor.of(96, 1);

    public ArmingBlock(byte[] data) {
        this.data = data;
    }

    public final boolean isArmed() {
        return readInt(armedRange) == 1;
    }
}
