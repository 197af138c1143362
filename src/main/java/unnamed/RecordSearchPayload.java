/*
 * Holds a byte buffer plus two parallel lists of start and end calendars gathered from a TreeMap
 * of TimeLineData. The descriptors lay out 4-byte fields every 4 bytes from 0 to 68, one byte at
 * 72, and 4-byte fields at 77, 81, 85 and 89. Bytes 73 to 76 belong to no descriptor, and only
 * slot16 is public.
 */
package unnamed;

import com.priveria.shc.main.playback.TimeLineData;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TreeMap;

public class RecordSearchPayload extends BaseRecord
{
    private static final String TAG3 = "fr";
    private static final FieldDescriptor slot0 = FieldDescriptor.of(0, 4);
    private static final FieldDescriptor slot4 = FieldDescriptor.of(4, 4);
    private static final FieldDescriptor slot8 = FieldDescriptor.of(8, 4);
    private static final FieldDescriptor slot12 = FieldDescriptor.of(12, 4);
    public static final FieldDescriptor slot16 = FieldDescriptor.of(16, 4);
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
    private static final FieldDescriptor slot64 = FieldDescriptor.of(64, 4);
    private static final FieldDescriptor slot68 = FieldDescriptor.of(68, 4);
    private static final FieldDescriptor slot72 = FieldDescriptor.of(72, 1);
    private static final FieldDescriptor slot77 = FieldDescriptor.of(77, 4);
    private static final FieldDescriptor slot81 = FieldDescriptor.of(81, 4);
    private static final FieldDescriptor slot85 = FieldDescriptor.of(85, 4);
    private static final FieldDescriptor slot89 = FieldDescriptor.of(89, 4);
    /**
     * startTimes.get(i) and endTimes.get(i) come from the same map entry, because addTimeLines
     * appends to both in one step.
     */
    public ArrayList<GregorianCalendar> startTimes;
    public ArrayList<GregorianCalendar> endTimes;

    public RecordSearchPayload(final byte[] data) {
        super();
        this.startTimes = new ArrayList<GregorianCalendar>();
        this.endTimes = new ArrayList<GregorianCalendar>();
        this.data = data;
    }

    /**
     * Iterates in ascending key order, since TreeMap keys are sorted. It appends without clearing,
     * so calling twice with the same map adds every pair twice.
     */
    public final void addTimeLines(final TreeMap<Long, TimeLineData> treeMap) {
        for (final Long n : treeMap.keySet()) {
            // The lists receive the same calendar objects the TimeLineData holds, so a later
            // change to one shows in the list too.
            final TimeLineData timeLineData = treeMap.get(n);
            this.startTimes.add(timeLineData.startTime);
            this.endTimes.add(timeLineData.endTime);
        }
    }
}
