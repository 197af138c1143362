/*
 * Parses a counted list of 84-byte entries into ConnectionInfo objects, and reads a one-byte flag
 * at offset 551 that is true only for the value 1.
 */
package unnamed;

import java.util.ArrayList;

public final class ChannelListReader extends BaseRecord
{
    private static final FieldDescriptor slot0 = FieldDescriptor.of(0, 4);
    private static final FieldDescriptor slot551 = FieldDescriptor.of(551, 1);

    public ChannelListReader(final byte[] data) {
        super();
        this.data = data;
    }

    public final boolean isSlot551() {
        return this.readInt(ChannelListReader.slot551) == 1;
    }

    // count at offset 0, then 84-byte entries
    public final ArrayList<ConnectionInfo> readEntries() {
        final ArrayList<ConnectionInfo> list = new ArrayList<ConnectionInfo>();
        final byte[] data = this.data;
        // At least 88 bytes, one count plus one full entry, are needed, otherwise the list is
        // empty; a zero or negative count also gives an empty list.
        if (data != null && data.length >= 88) {
            final int little = BaseRecord.readLittleEndianInt(data, 0);
            int n = 4;
            // The loop also stops when an entry's byte at n+80 would lie past the end, so an
            // oversized count yields only the entries that fit.
            for (int i = 0; i < little && n + 81 <= data.length; ++i) {
                final ConnectionInfo connectionInfo = new ConnectionInfo();
                final String replace = BaseRecord.readString(data, n, 64).replace("\"", "");
                final String string = BaseRecord.readString(data, n + 64, 16);
                final byte b = data[n + 80];
                // map the raw value to a level from 0 to 3
                int b2;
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
                    // Bytes 67 to 127 land here, and so do negative bytes: 0xC8 reads as -56 and
                    // becomes level 3.
                    b2 = 3;
                }
                connectionInfo.user = replace;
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
