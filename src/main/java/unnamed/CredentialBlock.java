/*
 * Writes account details, a confirmation flag and a reset flag into a caller's byte array. Text
 * goes through writeString and flags through writeInt. The array is kept rather than copied, so
 * every setter changes the caller's buffer.
 */
package unnamed;

public final class CredentialBlock extends BaseRecord {
    private static final FieldDescriptor codeRange = FieldDescriptor.of(973, 1);
    private static final FieldDescriptor confirmedRange = FieldDescriptor.of(1460, 1);
    private static final FieldDescriptor userRange = FieldDescriptor.of(230, 64);
    private static final FieldDescriptor passwordRange = FieldDescriptor.of(617, 64);
    public static final FieldDescriptor pinRange = FieldDescriptor.of(1252, 16);
    public static final FieldDescriptor emailRange = FieldDescriptor.of(1268, 64);
    public static final FieldDescriptor addressRange = FieldDescriptor.of(1332, 128);
    private static final FieldDescriptor resetRange = FieldDescriptor.of(11709, 1);

    public CredentialBlock(byte[] data) {
        this.data = data;
    }

    public final void setCode(String code) {
        writeString(codeRange, code);
    }

    /**
     * Reads true only when the stored value is exactly 1, which is the value confirm writes.
     */
    public final boolean isConfirmed() {
        return readInt(confirmedRange) == 1;
    }

    public final void confirm() {
        writeInt(confirmedRange, 1);
    }

    public final void setEmail(String email) {
        writeString(emailRange, email);
    }

    public final void setAddress(String address) {
        writeString(addressRange, address);
    }

    public final void setPin(String pin) {
        writeString(pinRange, pin);
    }

    /**
     * Stores 0 in the reset field; nothing in this class sets it back to 1.
     */
    public final void clearReset() {
        writeInt(resetRange, 0);
    }
}
