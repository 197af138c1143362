/*
 * Edits single-byte fields in a wrapped buffer: boolean flags at offsets 1 and 2055, and raw
 * values at offsets 4 and 2056.
 */
package unnamed;

public final class FlagRecord extends BaseRecord
{
    private static final FieldDescriptor slot1 = FieldDescriptor.of(1, 1);
    public static final FieldDescriptor slot4 = FieldDescriptor.of(4, 1);
    private static final FieldDescriptor slot2055 = FieldDescriptor.of(2055, 1);
    public static final FieldDescriptor slot2056 = FieldDescriptor.of(2056, 1);

    public FlagRecord(final byte[] data) {
        super();
        this.data = data;
    }

    /**
     * Reads true only for exactly 1; any other byte, negatives included, is false.
     */
    public final boolean isSlot1() {
        return this.readInt(FlagRecord.slot1) == 1;
    }

    public final void setSlot1(final boolean b) {
        this.writeInt(FlagRecord.slot1, (int)(b ? 1 : 0));
    }

    /**
     * Only the low 8 bits of n are kept, so 256 stores 0; setSlot2056 truncates the same way.
     */
    public final void setSlot4(final int n) {
        this.writeInt(FlagRecord.slot4, n);
    }

    public final boolean isSlot2055() {
        return this.readInt(FlagRecord.slot2055) == 1;
    }

    public final void setSlot2055(final boolean b) {
        this.writeInt(FlagRecord.slot2055, (int)(b ? 1 : 0));
    }

    public final void setSlot2056(final int n) {
        this.writeInt(FlagRecord.slot2056, n);
    }
}
