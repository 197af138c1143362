/*
 * Parses the same counted list of 84-byte entries as ChannelListReader into ConnectionInfo
 * objects, and reads a one-byte flag at offset 681. The difference is that double quotes are
 * stripped from the first 64-byte string only for some models.
 */
package unnamed;

import com.priveria.shc.constant.SHCConstant;

import java.util.ArrayList;

public final class ModelChannelListReader extends BaseRecord
{
    private static final FieldDescriptor slot0 = FieldDescriptor.of(0, 4);
    private static final FieldDescriptor slot681 = FieldDescriptor.of(681, 1);

    /**
     * No model is set here, so readEntries uses BaseRecord's default model unless setModel is
     * called first.
     */
    public ModelChannelListReader(final byte[] data) {
        super();
        this.data = data;
    }

    public final boolean isSlot681() {
        return this.readInt(ModelChannelListReader.slot681) == 1;
    }

    // count at offset 0, then 84-byte entries
    public final ArrayList<ConnectionInfo> readEntries() {
        final SHCConstant.EnumCameraModel cameraModel = CameraUtils.findCameraModel(this.model);
        final ArrayList<ConnectionInfo> list = new ArrayList<ConnectionInfo>();
        final byte[] data = this.data;
        if (data != null && data.length >= 88) {
            final int little = BaseRecord.readLittleEndianInt(data, 0);
            int n = 4;
            for (int i = 0; i < little && n + 81 <= data.length; ++i) {
                final ConnectionInfo connectionInfo = new ConnectionInfo();
                String s = BaseRecord.readString(data, n, 64);
                // Only the three models in this switch remove quotes; for any other model the
                // trimmed text goes into user as read.
                switch (cameraModel) {
                    case MODEL_SNH_1010N:
                    case MODEL_SNH_1011N:
                    case MODEL_SNH_1011NV: {
                        s = s.replace("\"", "");
                        break;
                    }
                }
                final String string = BaseRecord.readString(data, n + 64, 16);
                final byte b = data[n + 80];
                // map the raw value to a level from 0 to 3
                int b2;
                // Cut-offs: 0 gives 0, 1 to 33 give 1, 34 to 66 give 2, and anything else,
                // negative bytes included, gives 3.
                if (b == 0) {
                    b2 = 0;
                }
                else if (b > 0 && b <= 33) {
                    b2 = 1;
                }
                else if (33 < b && b <= 66) {
                    b2 = 2;
                }
                else {
                    b2 = 3;
                }
                connectionInfo.user = s;
                connectionInfo.token = string;
                connectionInfo.port = b;
                connectionInfo.timeout = b2;
                list.add(connectionInfo);
                n += 84;
            }
        }
        return list;
    }
}
