/*
 * Shared base for fixed-layout byte records. Subclasses point data at a buffer and pass
 * FieldDescriptor offset/length pairs to readInt, writeInt, readString and writeString, which edit
 * that buffer in place. On the int path a length of 1 means one signed byte and any other length
 * means a four-byte little-endian int. Strings use the full length, padded with zero bytes. The
 * model string picks between two layouts in selectField and getFieldSize.
 */
package unnamed;

import com.priveria.shc.constant.SHCConstant;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public abstract class BaseRecord
{
    private static final String TAG = "ge";
    /**
     * Must be assigned before any read or write, since every accessor indexes it directly;
     * subclasses set it in their constructors.
     */
    public byte[] data;
    protected String model;

    public BaseRecord() {
        super();
        this.data = null;
        this.model = SHCConstant.EnumCameraModel.MODEL_SNH_P6410BN.model;
    }

    public final void setModel(final String model) {
        this.model = model;
    }

    public final byte[] writeString(final FieldDescriptor fieldDescriptor, final String s) {
        return writeStringValue(this.data, fieldDescriptor, s);
    }

    public final byte[] writeInt(final FieldDescriptor fieldDescriptor, final int n) {
        return writeIntValue(this.data, fieldDescriptor, n);
    }

    public final String readString(final FieldDescriptor fieldDescriptor) {
        return readStringValue(this.data, fieldDescriptor);
    }

    public final int readInt(final FieldDescriptor fieldDescriptor) {
        return readIntValue(this.data, fieldDescriptor);
    }

    private static byte[] writeIntValue(final byte[] array, final FieldDescriptor fieldDescriptor, final int n) {
        final int offset = fieldDescriptor.offset;
        // Single-byte fields keep only the low 8 bits, so 300 is stored as 44, and 200 reads back
        // as -56.
        if (fieldDescriptor.length == 1) {
            array[offset] = (byte)n;
            return array;
        }
        return putLittleEndianInt(array, offset, n);
    }

    private static byte[] writeStringValue(final byte[] array, final FieldDescriptor fieldDescriptor, final String s) {
        final int offset = fieldDescriptor.offset;
        final int length = fieldDescriptor.length;
        if (length == 1) {
            // A one-byte string field holds a number: " 7 " stores 7, while non-numeric text
            // throws NumberFormatException to the caller.
            array[offset] = (byte)Integer.parseInt(s.trim());
            return array;
        }
        return writeFixedString(array, offset, length, s);
    }

    private static int readIntValue(final byte[] array, final FieldDescriptor fieldDescriptor) {
        final int offset = fieldDescriptor.offset;
        if (fieldDescriptor.length == 1) {
            // The byte is sign-extended, so 0xFF reads as -1; the boolean getters compare with 1,
            // so any other value is false.
            return array[offset];
        }
        return readLittleEndianInt(array, offset);
    }

    private static String readStringValue(final byte[] array, final FieldDescriptor fieldDescriptor) {
        return readString(array, fieldDescriptor.offset, fieldDescriptor.length);
    }

    private static byte[] putLittleEndianInt(final byte[] array, final int n, final int i) {
        // wrap shares the array, so putInt changes the caller's buffer and returns that same
        // buffer. An offset within three bytes of the end throws IndexOutOfBoundsException.
        final ByteBuffer wrap = ByteBuffer.wrap(array);
        wrap.order(ByteOrder.LITTLE_ENDIAN);
        wrap.putInt(n, i);
        return wrap.array();
    }

    private static byte[] writeFixedString(final byte[] array, final int i, final int n, final String s) {
        // The string is built in a scratch buffer first. Text whose bytes exceed n fails on the
        // first copy and leaves the target untouched. Null or empty text writes all zeros, and
        // every failure is only logged.
        final byte[] array2 = new byte[n];
        Arrays.fill(array2, 0, n - 1, (byte)0);
        try {
            if (s != null && s.length() > 0) {
                final byte[] bytes = s.getBytes();
                System.arraycopy(bytes, 0, array2, 0, bytes.length);
            }
            System.arraycopy(array2, 0, array, i, n);
        }
        catch (Exception ex) {
            LogManager.onLogStart();
            ex.printStackTrace();
        }
        return array;
    }

    public static String readString(final byte[] array, final int n, final int n2) {
        String string;
        try {
            // Decodes exactly n2 bytes with the default charset, and trim drops the zero padding
            // written by writeFixedString. A range past the array end gives "0".
            final String s = new String(array, n, n2);
            if (s.equals("")) {
                string = "";
            }
            else {
                string = s.trim();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            string = "0";
        }
        return string;
    }

    public static int readLittleEndianInt(final byte[] array, final int n) {
        // The least significant byte comes first, so bytes 01 02 00 00 give 513.
        final ByteBuffer wrap = ByteBuffer.wrap(array);
        wrap.order(ByteOrder.LITTLE_ENDIAN);
        return wrap.getInt(n);
    }

    // returns the second descriptor for models that use the alternate layout
    public final FieldDescriptor selectField(final FieldDescriptor fieldDescriptor, final FieldDescriptor fieldDescriptor2) {
        // The first descriptor is kept when the model is blank or is not one of the seven listed
        // models; IpcConfigRecord uses this to move offset 1 to 666.
        FieldDescriptor fieldDescriptor3 = fieldDescriptor;
        if (!CameraUtils.isBlank(this.model)) {
            switch (CameraUtils.findCameraModel(this.model)) {
                case MODEL_SNH_E6110BN:
                case MODEL_SNH_E6411BN:
                case MODEL_SNH_E6440BN:
                case MODEL_SNH_C6111BN:
                case MODEL_SNH_C6112BN:
                case MODEL_SNH_C6440BN:
                case MODEL_SNH_C6430BN_SD: {
                    fieldDescriptor3 = fieldDescriptor2;
                    break;
                }
            }
        }
        return fieldDescriptor3;
    }

    /**
     * Returns 1 for the same seven models and 4 otherwise, the two widths writeIntValue
     * distinguishes.
     */
    public final int getFieldSize() {
        int n = 4;
        if (!CameraUtils.isBlank(this.model)) {
            switch (CameraUtils.findCameraModel(this.model)) {
                case MODEL_SNH_E6110BN:
                case MODEL_SNH_E6411BN:
                case MODEL_SNH_E6440BN:
                case MODEL_SNH_C6111BN:
                case MODEL_SNH_C6112BN:
                case MODEL_SNH_C6440BN:
                case MODEL_SNH_C6430BN_SD: {
                    n = 1;
                    break;
                }
            }
        }
        return n;
    }
}
