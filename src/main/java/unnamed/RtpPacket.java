package unnamed;

public class RtpPacket {
	@SuppressWarnings({"unused", "UnusedDeclaration"})
	private static final String TAG = "ic";

	private boolean parsed = false;

	private int version = 2;
	private int padding;
	private int hasExtension = 0;
	public int marker = 0;
	public int payloadType;

	int sequenceNumber;
	long timestamp;
	private long ssrc;
	private long[] csrcs = null;

	// Extension header
	// n * 32 bits representing extension data.
	private long[] extensionWords = null;
	private int extensionProfile = 0;

	/**
	 * 원본 RTP 바이트 배열.
	 */
	public byte[] data = null;
	byte[] payload = null;

	/**
	 * packetSize, not packet.length, sets how many bytes count toward the payload.
	 */
	public RtpPacket(byte[] packet, int packetSize) {
		// Check if the packet is null
		if (packet == null) {
			System.out.println("RtpPkt(byte[]) Packet null");
		}

		// Size of everything after the fixed 12 byte header
		int payloadSize = packetSize - 12;

		// Fix for too small packet
		if (payloadSize >= 0) {
			// Keep the packet.
			data = packet;

			// Retrieve RTP version
			// The first byte contains the version, padding bit, extension and number of contributing sources
			// The version is contained within the first/leftmost 2 bits of the byte
			// Shift the bits 6 places and "and" them with 0000 0011 to get the version
			version = (data[0] & 0xC0) >>> 6;

			// Retrieve padding
			// To get the padding shift only 5 places and "and" with 00000001
			padding = (data[0] & 0x20) >>> 5;

			// Has extension
			// To get the extension shift only 4 places and "and" with 00000001
			hasExtension = (data[0] & 0x10) >>> 4;

			// Number of CSCRs
			// The last 4 bits of the first byte is the CSRC count
			// We use this to make the csrcs-array
			csrcs = new long[(data[0] & 0x0F)];

			// The next byte contains the marker bit and the payloadtype
			// The marker is contained within the leftmost bit
			// "And" the byte with 1000 0000 and shift the bits 7 places to get the marker
			marker = (data[1] & 0x80) >> 7;

			// The payload type is contained within the 7 rightmost bits and we can get it by "and": with 0111 1111
			payloadType = data[1] & 0x7F;

			// The next two bytes contains the sequencenumber
			// Create a uint16 from the two next bytes
			sequenceNumber = (int)ByteUtils.readUint16(data, 2);

			// With any other version only the first four bytes are read; timestamp, SSRC and
			// payload stay unset.
			if (version == 2) {
				// The next four bytes contains the timestamp
				// Create a uint32 from the next four bytes
				timestamp = ByteUtils.readUint32(data, 4);

				// The next four bytes makes up the SSRC
				// Create a uint32 from the next four bytes
				ssrc = ByteUtils.readUint32(data, 8);

				// We want atleast the 4 first bytes to determine the CSRC Count
				if (payloadSize > 4 && getCsrcCount() > 0) {
					// Read CSRC
					readCsrcs();

					payloadSize -= csrcs.length * 4;
				}

				// Read Extension
				if(hasExtension==1) {
					readExtension();
					payloadSize -= getExtensionSize();
				}

				// Payload
				if(payloadSize>0) {
					payload = new byte[payloadSize];
					// Offset is 12, plus 4 per CSRC, plus the extension size. Example: 1 CSRC and
					// 2 extension words give 12 + 4 + 12 = 28.
					System.arraycopy(data, (12 + getCsrcCount() * 4 + getExtensionSize()), payload, 0, payloadSize);
				}

				parsed = true;
			} else {
				LogManager.flushLog();
			}
		} else {
			LogManager.flushLog();
		}

		// parsed ends true on every path, even when nothing was read.
		parsed = true;
	}

	/// <summary>
	/// Indicates how many CSRCs there is
	/// </summary>
	private int getCsrcCount() {
		return (csrcs!=null)?csrcs.length:0;
	}

	/// <summary>
	/// Calculates the size of the extension header
	/// RFC 3550, 5.3.1 RTP Header Extension
	/// </summary>
	/// <returns>The size in bytes of the extension header</returns>
	private int getExtensionSize() {
		if (hasExtension == 0) {
			return 0;
		} else {
			// 4 bytes of profile and length plus 4 per word. Example: 3 words give 16.
			if (extensionWords != null) {
				//We got a two 2 byte value 1 uint16 = 1 word, containing the extension data as well. Multiply with 4 to get the real size in bytes
				return (1 * 2 + 1 * 2 + extensionWords.length * 4);
			}
		}

		return 0;
	}

	/// <summary>
	/// Reads the CSRC part
	/// </summary>
	private void readCsrcs() {
		// Go through all the CSRCs
        for (int count = 0; count < csrcs.length; count++) {
			// Every CSRC takes 32 bits and the first is found 12 bytes into the packet
			// Calculate position
			int pos = 12 + (count * 4);

			// Read it
			csrcs[count] = ByteUtils.readUint32(data, pos);
		}

	}

	/// <summary>
	/// Reads the extension part
	/// RFC 3550, 5.3.1 RTP Header Extension
	/// </summary>
	private void readExtension() {
		//Used to store position of extension
		int counterPos = 12 + (4 * csrcs.length);

		//Get the extension profile
		int tmpProfile = ByteUtils.readUint16(data, counterPos);
		extensionProfile = tmpProfile;
		counterPos += 2;

		//Get the extension length
		//This tells how many words (32 bit) the extensiondata contains 
		int exlen = ByteUtils.readUint16(data, counterPos);
		counterPos += 2;

		//Read all the extensiondata here
		extensionWords = new long[exlen];

		for (int i = 0; i < extensionWords.length; i++) {
			extensionWords[i] = ByteUtils.readUint32(data, counterPos);
			counterPos += 4;
		}

	}

}
