/*
 * Writes start, end and an enabled flag into a caller's byte array through writeInt, with enabled
 * stored as 1 or 0. The public descriptors let callers read the values back.
 */
package unnamed;

public final class TimerBlock extends BaseRecord {
    public static final FieldDescriptor startRange = FieldDescriptor.of(212, 1);
    public static final FieldDescriptor endRange = FieldDescriptor.of(283, 1);
    public static final FieldDescriptor enabledRange = FieldDescriptor.of(210, 1);

    public TimerBlock(byte[] data) {
        this.data = data;
    }

    public final void setStart(int start) {
        writeInt(startRange, start);
    }

    public final void setEnd(int end) {
        writeInt(endRange, end);
    }

    public final void setEnabled(boolean enabled) {
        writeInt(enabledRange, enabled ? 1 : 0);
    }
}
