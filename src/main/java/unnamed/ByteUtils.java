/*
 * Converts integers to and from big-endian byte arrays: the writers keep only the low 16 or 32
 * bits, and the readers return unsigned values starting at the given offset.
 */
package unnamed;

public final class ByteUtils {

	public static final byte[] toBytes16(int data) {
		byte[] result = new byte[2];
		int msb = (data >> 8) & 0xFF;
		int lsb = data & 0xFF;

		result[0] = (byte) msb;
		result[1] = (byte) lsb;
		return result;
	}

	public static final byte[] toBytes32(long data) {

		byte[] result = new byte[4];
		int temp = (int) data;

		result[0] = (byte) (temp >>> 24 & 0xFF);
		result[1] = (byte) (temp >> 16 & 0xFF);
		result[2] = (byte) (temp >> 8 & 0xFF);
		result[3] = (byte) (temp & 0xFF);
		return result;
	}

	/**
	 * The first pass reads aOffset + 1 as the low byte, so {0x01, 0x02} at offset 0 gives 258.
	 */
	public static int readUint16(byte[] aArray, final int aOffset) {
		int r = 0, i = 1;
		for (int shift = 0; shift < 16; shift += 8) {
			r |= (long) (aArray[aOffset + i--] & 0xff) << shift;
		}
		return r;
	}

	public static long readUint32(byte[] aArray, final int aOffset) {
		long r = 0;
		int i = 3;
		for (int shift = 0; shift < 32; shift += 8) {
			r |= (long) (aArray[aOffset + i--] & 0xff) << shift;
		}
		return r;
	}

}
