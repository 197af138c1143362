/*
 * Builds a 73-byte buffer of little-endian fields. The constructor writes defaults, then
 * setStartDate and setEndDate each fill a block of six 4-byte ints. The start block gets the time
 * 0:0:0 and the end block gets 23:59:59.
 */
package unnamed;

public final class ScheduleRecord extends BaseRecord
{
    private static final FieldDescriptor slot0 = FieldDescriptor.of(0, 4);
    public static final FieldDescriptor slot4 = FieldDescriptor.of(4, 4);
    private static final FieldDescriptor slot8 = FieldDescriptor.of(8, 4);
    public static final FieldDescriptor slot12 = FieldDescriptor.of(12, 4);
    private static final FieldDescriptor slot16 = FieldDescriptor.of(16, 4);
    private static final FieldDescriptor slot20 = FieldDescriptor.of(20, 4);
    private static final FieldDescriptor slot24 = FieldDescriptor.of(24, 4);
    private static final FieldDescriptor slot28 = FieldDescriptor.of(28, 4);
    private static final FieldDescriptor slot32 = FieldDescriptor.of(32, 4);
    private static final FieldDescriptor slot36 = FieldDescriptor.of(36, 4);
    private static final FieldDescriptor slot40 = FieldDescriptor.of(40, 4);
    private static final FieldDescriptor slot44 = FieldDescriptor.of(44, 4);
    private static final FieldDescriptor slot48 = FieldDescriptor.of(48, 4);
    private static final FieldDescriptor slot52 = FieldDescriptor.of(52, 4);
    private static final FieldDescriptor slot56 = FieldDescriptor.of(56, 4);
    private static final FieldDescriptor slot60 = FieldDescriptor.of(60, 4);
    private static final FieldDescriptor slot64 = FieldDescriptor.of(64, 1);
    private static final FieldDescriptor slot65 = FieldDescriptor.of(65, 4);
    private static final FieldDescriptor slot69 = FieldDescriptor.of(69, 4);

    public ScheduleRecord() {
        super();
        // 73 bytes covers the last field, a 4-byte int at 69 that ends at byte 72; the single byte
        // at 64 sits between the 4-byte fields.
        this.data = new byte[73];
        this.writeInt(ScheduleRecord.slot0, 0);
        this.writeInt(ScheduleRecord.slot4, 1);
        this.writeInt(ScheduleRecord.slot8, 0);
        // 7 is stored as bytes 07 00 00 00 at offset 12 and stays there unless setSlot12 replaces
        // it.
        this.writeInt(ScheduleRecord.slot12, 7);
        this.writeInt(ScheduleRecord.slot64, 0);
        this.writeInt(ScheduleRecord.slot65, 0);
        this.writeInt(ScheduleRecord.slot69, 0);
    }

    /**
     * Overwrites the constructor's default of 7 with the full int, since this field is 4 bytes
     * wide.
     */
    public final void setSlot12(final int eventToken) {
        this.writeInt(ScheduleRecord.slot12, eventToken);
    }

    // month is stored 1-based
    public final void setStartDate(final int year, final int month, final int day) {
        // Offsets 16 to 36 hold year, month, day and three zeroed time fields; a Calendar.MONTH
        // value of 11 is written as 12.
        this.writeInt(ScheduleRecord.slot16, year);
        this.writeInt(ScheduleRecord.slot20, month + 1);
        this.writeInt(ScheduleRecord.slot24, day);
        this.writeInt(ScheduleRecord.slot28, 0);
        this.writeInt(ScheduleRecord.slot32, 0);
        this.writeInt(ScheduleRecord.slot36, 0);
    }

    public final void setEndDate(final int year, final int month, final int day) {
        // Offsets 40 to 60 mirror the start block, with the time fields fixed at 23, 59 and 59.
        this.writeInt(ScheduleRecord.slot40, year);
        this.writeInt(ScheduleRecord.slot44, month + 1);
        this.writeInt(ScheduleRecord.slot48, day);
        this.writeInt(ScheduleRecord.slot52, 23);
        this.writeInt(ScheduleRecord.slot56, 59);
        this.writeInt(ScheduleRecord.slot60, 59);
    }
}
