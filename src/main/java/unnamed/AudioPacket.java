/*
 * Converts between raw RTP bytes and the fields the audio path uses. Received packets go through
 * the parsing constructor; outgoing payloads go through the field constructor and then toBytes.
 */
package unnamed;

/**
 * An RTP audio packet (G.711 PCMU, payload type 0). Parsed from received bytes (data is the whole
 * packet, payload what follows the header), or built from a payload for sending with toBytes.
 */
public final class AudioPacket {

	private static final int HEADER_SIZE = 12;

	public byte[] data = null;
	public byte[] payload = null;
	public int sequence = 0;
	public long timestamp = 0;
	private long ssrc = 0;

	public AudioPacket(byte[] packet, int length) {
		data = packet;
		// Input shorter than the 12-byte header yields an empty payload and zeroed fields.
		if (packet == null || length < HEADER_SIZE) {
			payload = new byte[0];
			return;
		}
		sequence = ByteUtils.readUint16(packet, 2);
		timestamp = ByteUtils.readUint32(packet, 4);
		ssrc = ByteUtils.readUint32(packet, 8);
		// The payload starts after the CSRC list, counted by the low four bits of byte 0 at four
		// bytes each. When the extension bit is set, it also starts after the extension: 4 bytes
		// plus its word count times 4. A byte 0 of 0x90 with a one-word extension starts the
		// payload at 20.
		int offset = HEADER_SIZE + (packet[0] & 0x0F) * 4;
		if ((packet[0] & 0x10) != 0 && length >= offset + 4) {
			offset += 4 + ByteUtils.readUint16(packet, offset + 2) * 4;
		}
		int size = Math.max(0, length - offset);
		payload = new byte[size];
		System.arraycopy(packet, offset, payload, 0, size);
	}

	public AudioPacket(long timestamp, long ssrc, int sequence, byte[] payload) {
		this.timestamp = timestamp;
		this.ssrc = ssrc;
		this.sequence = sequence;
		this.payload = payload;
	}

	public final byte[] toBytes() {
		byte[] packet = new byte[HEADER_SIZE + payload.length];
		// Version 2 with no padding, extension or CSRCs; byte 1 holds marker 0 and payload type 0.
		packet[0] = (byte) 0x80;
		packet[1] = 0;
		System.arraycopy(ByteUtils.toBytes16(sequence), 0, packet, 2, 2);
		System.arraycopy(ByteUtils.toBytes32(timestamp), 0, packet, 4, 4);
		System.arraycopy(ByteUtils.toBytes32(ssrc), 0, packet, 8, 4);
		System.arraycopy(payload, 0, packet, HEADER_SIZE, payload.length);
		data = packet;
		return packet;
	}
}
