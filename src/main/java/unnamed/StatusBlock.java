/*
 * Reads several settings from a caller's byte array. Each getter picks one of two descriptors with
 * BaseRecord's selectField and then reads it with readInt. The constructor stores the array and
 * calls setModel with the given model before any getter can run.
 */
package unnamed;

public class StatusBlock extends BaseRecord {
    private static String TAG2 = "fh";

    public static final FieldDescriptor wdrModeRange = FieldDescriptor.of(57, 1);
    public static final FieldDescriptor brightnessRange = FieldDescriptor.of(105, 4);
    public static final FieldDescriptor irModeRange = FieldDescriptor.of(261, 4);
    public static final FieldDescriptor dateModeRange = FieldDescriptor.of(362, 1);
    private static final FieldDescriptor pendingRange = FieldDescriptor.of(363, 1);
    public static final FieldDescriptor timeRange = FieldDescriptor.of(364, 4);
    public static final FieldDescriptor offsetRange = FieldDescriptor.of(368, 4);
    private static final FieldDescriptor nightFlagRange = FieldDescriptor.of(399, 1);
    private static final FieldDescriptor dayFlagRange = FieldDescriptor.of(402, 1);

    public static final FieldDescriptor wdrModeReadRange = FieldDescriptor.of(57, 1);
    public static final FieldDescriptor brightnessReadRange = FieldDescriptor.of(105, 4);
    public static final FieldDescriptor irModeReadRange = FieldDescriptor.of(261, 4);
    public static final FieldDescriptor dateOnRange = FieldDescriptor.of(373, 1);
    private static final FieldDescriptor timeFlagRange = FieldDescriptor.of(374, 1);
    public static final FieldDescriptor extraRange = FieldDescriptor.of(375, 4);
    public static final FieldDescriptor extraRange2 = FieldDescriptor.of(379, 4);

    private static final FieldDescriptor statusRange = FieldDescriptor.of(410, 1);
    private static final FieldDescriptor statusRange2 = FieldDescriptor.of(413, 1);

    public StatusBlock(byte[] data, String model) {
        this.data = data;
        setModel(model);

        String logMsg = "data.length = " + data.length;
    }

    /**
     * True only when the selected field reads 3; values 0, 1 or 2 all give false.
     */
    public final boolean isWdrMode() {
        FieldDescriptor range = selectField(wdrModeRange, wdrModeReadRange);

        String logMsg = "isWdrMode() = " + readInt(range);

        return (readInt(range) == 3);
    }

    /**
     * Returns the raw stored number, with no scaling or range check.
     */
    public final int getBrightness() {

        FieldDescriptor range = selectField(brightnessRange, brightnessReadRange);

        String logMsg = "getNewBrightness() = " + readInt(range);

        return readInt(range);
    }

    /**
     * Returns the raw stored value, read after the same selection step.
     */
    public final int getIrMode() {
        FieldDescriptor range = selectField(irModeRange, irModeReadRange);

        String logMsg = "getNewIrMode() = " + readInt(range);

        return readInt(range);
    }

    /**
     * Its two candidate descriptors are built from different arguments, so which one selectField
     * returns decides the field read. Only a stored 1 means on.
     */
    public final boolean isDateOn() {
        FieldDescriptor range = selectField(dateModeRange, dateOnRange);

        String logMsg = "isDateOn() = " + readInt(range);

        return (readInt(range) == 1);
    }
}
