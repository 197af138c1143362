/*
 * Wraps a byte buffer and reads two single-byte flags, at offsets 80 and 81. Each flag is true
 * only when its byte equals exactly 1.
 */
package unnamed;

public final class AlarmFlagRecord extends BaseRecord
{
    public static final FieldDescriptor slot80 = FieldDescriptor.of(80, 1);
    public static final FieldDescriptor slot81 = FieldDescriptor.of(81, 1);

    public AlarmFlagRecord(final byte[] data) {
        super();
        this.data = data;
    }

    public final boolean isSlot80() {
        return this.readInt(AlarmFlagRecord.slot80) == 1;
    }

    public final boolean isSlot81() {
        return this.readInt(AlarmFlagRecord.slot81) == 1;
    }
}
