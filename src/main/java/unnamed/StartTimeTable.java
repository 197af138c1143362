/*
 * Decodes a count-prefixed table of 50-byte entries into GregorianCalendar values sorted by time.
 * A TreeMap keyed by epoch milliseconds does the sorting.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TreeMap;

public class StartTimeTable extends BaseRecord
{
    private static final String TAG = "fv";
    private static final FieldDescriptor slot0 = FieldDescriptor.of(0, 4);

    public StartTimeTable(final byte[] data) {
        super();
        this.data = data;
    }

    // entries are 50 bytes each after the count; result is sorted by time
    public final ArrayList<GregorianCalendar> getStartTimes() {
        final TreeMap<Long, GregorianCalendar> treeMap = new TreeMap<Long, GregorianCalendar>();
        final ArrayList<GregorianCalendar> list = new ArrayList<GregorianCalendar>();
        try {
            // A zero or negative count gives an empty list. If a read fails, for example on a
            // count beyond the buffer, the catch returns the list, which is still empty because it
            // is filled only after the loop.
            final int count = this.readInt(StartTimeTable.slot0);
            for (int i = 0; i < count; ++i) {
                // Entry i starts at i*50+4 with six 4-byte ints: for i=2 the year is at 104 and
                // the second at 124. The remaining 26 bytes of each entry are not read.
                int year = this.readInt(FieldDescriptor.of(i * 50 + 4, 4));
                int month = this.readInt(FieldDescriptor.of(i * 50 + 8, 4));
                int day = this.readInt(FieldDescriptor.of(i * 50 + 12, 4));
                final int hour = this.readInt(FieldDescriptor.of(i * 50 + 16, 4));
                final int minute = this.readInt(FieldDescriptor.of(i * 50 + 20, 4));
                final int second = this.readInt(FieldDescriptor.of(i * 50 + 24, 4));
                // A zero year, month or day becomes 1 before the calendar is built.
                if (year == 0) {
                    year = 1;
                }
                if (month == 0) {
                    month = 1;
                }
                if (day == 0) {
                    day = 1;
                }
                new StringBuilder().append(i).append("startTime   =").append(year).append(".").append(month).append(".").append(day).append("   ,   ").append(hour).append(":").append(minute).append(":").append(second);
                final GregorianCalendar gregorianCalendar = new GregorianCalendar(year, month, day, hour, minute, second);
                // Two entries at the same instant share a key, so the later one replaces the
                // earlier and the result keeps only one of them.
                treeMap.put(gregorianCalendar.getTimeInMillis(), gregorianCalendar);
            }
            final Iterator<Long> iterator = treeMap.keySet().iterator();
            while (iterator.hasNext()) {
                list.add(treeMap.get(iterator.next()));
            }
            for (final GregorianCalendar calendar : list) {
                new StringBuilder("sort startTime   =").append(calendar.get(Calendar.YEAR)).append(".").append(calendar.get(Calendar.MONTH)).append(".").append(calendar.get(Calendar.DAY_OF_MONTH)).append("   ,   ").append(calendar.get(Calendar.HOUR)).append(":").append(calendar.get(Calendar.MINUTE)).append(":").append(calendar.get(Calendar.SECOND));
            }
            return list;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return list;
        }
    }
}
