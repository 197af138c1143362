/*
 * Edits a configuration buffer whose offsets depend on the model passed to the constructor. For
 * seven models the flags and the item tables sit at offset 666 and beyond; for all others they sit
 * near the start. The constructor fills three static descriptor tables that every instance shares,
 * so they match whichever record was built last. setMotionEnable reads the first item's count
 * byte, updates object mode through setObjectMode, then writes the motion flag.
 */
package unnamed;

import com.priveria.shc.constant.SHCConstant;

public class IpcConfigRecord extends BaseRecord
{
    private static final String TAG4 = "fy";
    private static final FieldDescriptor slot1 = FieldDescriptor.of(1, 1);
    public static final FieldDescriptor slot4 = FieldDescriptor.of(4, 1);
    private static final FieldDescriptor slot5 = FieldDescriptor.of(5, 1);
    /**
     * Index i holds the one-byte count field of item i; items are 41 bytes apart.
     */
    public static final FieldDescriptor[] itemDescriptors = new FieldDescriptor[3];
    /**
     * Four 4-byte fields per item, 8 bytes apart, starting at the second base offset; itemAltTable
     * uses the same grid from the third base offset, 4 bytes further on.
     */
    public static final FieldDescriptor[][] itemSlotTable = new FieldDescriptor[3][4];
    public static final FieldDescriptor[][] itemAltTable = new FieldDescriptor[3][4];
    public static final FieldDescriptor slot2055 = FieldDescriptor.of(2055, 1);
    public static final FieldDescriptor slot2056 = FieldDescriptor.of(2056, 1);
    private static final FieldDescriptor slot666 = FieldDescriptor.of(666, 1);
    public static final FieldDescriptor slot669 = FieldDescriptor.of(669, 1);
    private static final FieldDescriptor slot670 = FieldDescriptor.of(670, 1);
    public static final FieldDescriptor slot1Copy = FieldDescriptor.of(1, 1);
    public static final FieldDescriptor slot4Copy = FieldDescriptor.of(4, 1);
    private final FieldDescriptor firstItemDescriptor;

    /**
     * Reads data[0] and data.length, so data must be non-null and non-empty. The model is also
     * stored through setModel for selectField and setObjectMode.
     */
    public IpcConfigRecord(final byte[] data, final String s) {
        super();
        this.data = data;
        this.setModel(s);
        final SHCConstant.EnumCameraModel cameraModel = CameraUtils.findCameraModel(s);
        boolean b = false;
        boolean b2 = false;
        boolean b3 = false;
        // these models use a different layout with shifted base offsets
        switch (cameraModel) {
            default: {
                b = false;
                b2 = false;
                b3 = false;
                break;
            }
            case MODEL_SNH_E6110BN:
            case MODEL_SNH_E6411BN:
            case MODEL_SNH_E6440BN:
            case MODEL_SNH_C6111BN:
            case MODEL_SNH_C6112BN:
            case MODEL_SNH_C6440BN:
            case MODEL_SNH_C6430BN_SD:
                b = true;
                b2 = true;
                b3 = true;
                break;
        }
        // The base offsets are 672, 673 and 677 for the seven models, otherwise 6, 7 and 11; both
        // layouts keep gaps of 1 and 4 between them.
        int n;
        if (b) {
            n = 672;
        }
        else {
            n = 6;
        }
        int n2;
        if (b2) {
            n2 = 673;
        }
        else {
            n2 = 7;
        }
        int n3;
        if (b3) {
            n3 = 677;
        }
        else {
            n3 = 11;
        }
        this.firstItemDescriptor = FieldDescriptor.of(n, 1);
        for (int i = 0; i < 3; ++i) {
            // In the default layout, item 1 has its count at 41+6=47, slot j=2 at 41+7+16=64 and
            // alt slot j=2 at 41+11+16=68.
            IpcConfigRecord.itemDescriptors[i] = FieldDescriptor.of(i * 41 + n, 1);
            for (int j = 0; j < 4; ++j) {
                IpcConfigRecord.itemSlotTable[i][j] = FieldDescriptor.of(i * 41 + n2 + j * 8, 4);
                IpcConfigRecord.itemAltTable[i][j] = FieldDescriptor.of(i * 41 + n3 + j * 8, 4);
            }
        }
        new StringBuilder("mEnumModel.modelName() = ").append(cameraModel.model);
        new StringBuilder("data[0] = ").append(this.data[0]);
        new StringBuilder("IPCVaConfigurationData6410 data.length = ").append(this.data.length);
    }

    public final void setObjectMode(final boolean objectMode) {
        // Writes one byte at offset 5, or at 670 for the seven models, where true is stored as 0
        // and false as 1.
        final FieldDescriptor selectField = this.selectField(IpcConfigRecord.slot5, IpcConfigRecord.slot670);
        int n = objectMode ? 1 : 0;
        if (!CameraUtils.isBlank(this.model)) {
            // these models store the flag inverted
            switch (CameraUtils.findCameraModel(this.model)) {
                case MODEL_SNH_E6110BN:
                case MODEL_SNH_E6411BN:
                case MODEL_SNH_E6440BN:
                case MODEL_SNH_C6111BN:
                case MODEL_SNH_C6112BN:
                case MODEL_SNH_C6440BN:
                case MODEL_SNH_C6430BN_SD:
                    n ^= 0x1;
                    break;
            }
        }
        this.writeInt(selectField, n);
    }

    public final boolean isMotionEnable() {
        // Reads offset 1, or 666 for the seven models; only the byte value 1 counts as enabled.
        final FieldDescriptor selectField = this.selectField(IpcConfigRecord.slot1, IpcConfigRecord.slot666);
        new StringBuilder("getIntDataField(ipcDataType) = ").append(this.readInt(selectField));
        return this.readInt(selectField) == 1;
    }

    public final void setMotionEnable(final boolean motionEnable) {
        final FieldDescriptor selectField = this.selectField(IpcConfigRecord.slot1, IpcConfigRecord.slot666);
        // For the seven models the value is also written at offset 1, so both 1 and 666 end up
        // holding it; other models only get the write to offset 1 below.
        switch (CameraUtils.findCameraModel(this.model)) {
            case MODEL_SNH_E6110BN:
            case MODEL_SNH_E6411BN:
            case MODEL_SNH_E6440BN:
            case MODEL_SNH_C6111BN:
            case MODEL_SNH_C6112BN:
            case MODEL_SNH_C6440BN:
            case MODEL_SNH_C6430BN_SD:
                this.writeInt(IpcConfigRecord.slot1Copy, motionEnable ? 1 : 0);
                break;
        }
        new StringBuilder("isObjectMode() = ").append(this.readInt(this.selectField(IpcConfigRecord.slot5, IpcConfigRecord.slot670)) == 1);
        // Object mode follows the first item's count byte, not motionEnable. A nonzero byte turns it
        // on and zero turns it off. The byte's offset comes from this record's own model.
        final int pointerCount = this.readInt(this.firstItemDescriptor);
        // Trace for one of the seven models with motionEnable true and 2 at offset 672: offset 1
        // gets 1, object mode true is inverted to 0 at 670, then 666 gets 1.
        this.setObjectMode(pointerCount != 0);
        new StringBuilder("setMotionEnable motionEnable = ").append(motionEnable ? 1 : 0).append("   ,  pointerCount = ").append(pointerCount);
        this.writeInt(selectField, motionEnable ? 1 : 0);
    }
}
