package unnamed;

public final class RtpHeader {
	/// <summary>
	/// Length of the header in bytes
	/// </summary>
	public int length;

	/// <summary>
	/// A byte array containing all the 12 bytes that makes up the header 
	/// </summary>
	public byte[] data;

	/// <summary>
	/// Writes the sequence number (bytes 2-3).
	/// </summary>
	private void setSequenceNumber(int sequenceNumber)
    {
		if (length >= 12) {
			writeBigEndian(sequenceNumber, data, 2, 4);
		}
    }

	/// <summary>
	/// Writes the timestamp (bytes 4-7).
	/// </summary>
	private void setTimestamp(long timestamp)
    {
        if (length >= 12) {
			writeBigEndian(timestamp, data, 4, 8);
        }
    }

	/// <summary>
	/// Writes the SSRC (bytes 8-11).
	/// </summary>
	private void setSsrc(long ssrc)
    {
        if (length >= 12) {
			writeBigEndian(ssrc, data, 8, 12);
        }
    }

    public RtpHeader(byte[] data) {
		this.data = data;
		this.length = 0;

		// According to the RFC the header should be at least 12 bytes
		if (length < 12) {
			length = 12;
		}

		// Generate Random values
		long SSRC = RandomUtil.nextLong();
		// Random values are cut to their field widths: 16 bits for the sequence number, 32 for
		// timestamp and SSRC.
		int sequenceNumber = RandomUtil.nextInt();
		long timestamp = RandomUtil.nextLong();

		// Encode Version. Using version 2.
		if (length >= 12) {
			// Sets version 2 in the top two bits and keeps the low six. Example: 0x05 becomes
			// 0x85.
			this.data[0] = (byte) ((2 << 6) | (this.data[0] & 63));
		}

		// Encode PayloadType = 15.
		if (length >= 12) {
			// Sets payload type 15 and keeps the marker bit. Example: 0x80 becomes 0x8F.
			this.data[1] = (byte) ((15) | (this.data[1] & 128));
		}

		// Encode Sequence Number
		setSequenceNumber(sequenceNumber);

		// Encode TimeStamp
		setTimestamp(timestamp);

		// Encode SSRC
		setSsrc(SSRC);
	}

	/**
	 * Writes the low end-start bytes of value into buf[start, end), last byte first. Example:
	 * 0x1234 over 2..4 gives 0x12, 0x34. Negative values give their two's-complement bytes.
	 */
	private static void writeBigEndian(long value, byte[] buf, int start, int end) {
		while (--end >= start) {
			buf[end] = (byte) (value % 256);
			value >>= 8;
		}
	}
}
