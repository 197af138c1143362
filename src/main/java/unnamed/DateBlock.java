/*
 * Builds its own 12-byte buffer holding year, month and day fields.
 */
package unnamed;

public final class DateBlock extends BaseRecord {
    private static final FieldDescriptor yearRange = FieldDescriptor.of(0, 4);
    private static final FieldDescriptor monthRange = FieldDescriptor.of(4, 4);
    private static final FieldDescriptor dayRange = FieldDescriptor.of(8, 4);

    public DateBlock() {
        data = new byte[12];
    }

    public final void setYear(int year) {
        // Stores the year as an offset from 1900, so passing 2000 stores 100.
        writeInt(yearRange, year - 1900);
    }

    public final void setMonth(int month) {
        writeInt(monthRange, month);
    }

    public final void resetDay() {
        writeInt(dayRange, 1);
    }
}
