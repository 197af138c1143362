/*
 * Reads and writes one flag byte at offset 0: setting stores 1 or 0, and reading is true only when
 * the byte is exactly 1.
 */
package unnamed;

public final class EnabledFlagRecord extends BaseRecord
{
    private static final FieldDescriptor slot0 = FieldDescriptor.of(0, 1);

    public EnabledFlagRecord(final byte[] data) {
        super();
        this.data = data;
    }

    public final boolean isSlot0() {
        return this.readInt(EnabledFlagRecord.slot0) == 1;
    }

    public final void setSlot0(final boolean b) {
        this.writeInt(EnabledFlagRecord.slot0, (int)(b ? 1 : 0));
    }
}
