/*
 * Edits a record that holds a one-byte flag at offset 0 and two 128-byte zero-padded strings, at
 * offsets 2 and 130.
 */
package unnamed;

public final class ConfigStringRecord extends BaseRecord
{
    private static final FieldDescriptor slot0 = FieldDescriptor.of(0, 1);
    private static final FieldDescriptor slot2 = FieldDescriptor.of(2, 128);
    private static final FieldDescriptor slot130 = FieldDescriptor.of(130, 128);

    public ConfigStringRecord(final byte[] data) {
        super();
        this.data = data;
    }

    public final boolean isSlot0() {
        return this.readInt(ConfigStringRecord.slot0) == 1;
    }

    public final void setSlot0(final boolean b) {
        this.writeInt(ConfigStringRecord.slot0, (int)(b ? 1 : 0));
    }

    public final void setSlot2(final String s) {
        this.writeString(ConfigStringRecord.slot2, s);
    }

    public final void setSlot130(final String s) {
        this.writeString(ConfigStringRecord.slot130, s);
    }

    public final String getCombinedString() {
        // Joins the flag as "true" or "false" with both trimmed strings and no separator: flag 1
        // with "ab" and "cd" gives "trueabcd".
        final String string = this.isSlot0() + this.readString(ConfigStringRecord.slot2) + this.readString(ConfigStringRecord.slot130);
        return string;
    }
}
