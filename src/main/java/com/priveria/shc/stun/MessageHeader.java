/*
 * Builds outgoing binding requests and parses replies into the same object. Attributes live in a
 * map keyed by attribute type, so adding or parsing a second attribute of one type replaces the
 * first. getBytes walks the map twice: once to total the encoded sizes and once to copy them, and
 * the unchanged map gives both walks the same order. The order on the wire follows the HashMap,
 * not the order in which attributes were added.
 */
package com.priveria.shc.stun;

import java.security.SecureRandom;
import java.util.HashMap;

/**
 * A STUN (RFC 3489) message: 2-byte type, 2-byte length of the attributes, 16-byte transaction
 * id, then the attributes. StunClient builds binding requests and parses the responses.
 */
public class MessageHeader {

	/**
	 * The codes are the 16-bit values written to and matched against the first two bytes.
	 */
	public enum HeaderType {
		BINDING_REQUEST(0x0001), BINDING_RESPONSE(0x0101), BINDING_ERROR_RESPONSE(0x0111);

		private int code;

		HeaderType(int code) {
			this.code = code;
		}
	}

	/**
	 * 2 type bytes + 2 length bytes + 16 transaction id bytes.
	 */
	private static final int HEADER_SIZE = 20;

	private HeaderType type;
	private byte[] transactionId = new byte[16];
	private HashMap<MessageAttribute.MessageAttributeType, MessageAttribute> attributes =
			new HashMap<MessageAttribute.MessageAttributeType, MessageAttribute>();

	public MessageHeader(HeaderType type) {
		this.type = type;
	}

	/**
	 * Fills the existing array in place, so getBytes uses whatever id was set last.
	 */
	public final void generateTransactionId() {
		new SecureRandom().nextBytes(transactionId);
	}

	public final byte[] getBytes() {
		int length = 0;
		for (MessageAttribute attribute : attributes.values()) {
			// The length field counts attribute bytes only. For example, one attribute that
			// encodes to 12 bytes gives length 12 and a 32-byte message.
			length += attribute.toBytes().length;
		}
		byte[] bytes = new byte[HEADER_SIZE + length];
		// Big-endian: BINDING_RESPONSE 0x0101 becomes bytes 0x01, 0x01.
		bytes[0] = (byte) ((type.code >> 8) & 0xFF);
		bytes[1] = (byte) (type.code & 0xFF);
		bytes[2] = (byte) ((length >> 8) & 0xFF);
		bytes[3] = (byte) (length & 0xFF);
		System.arraycopy(transactionId, 0, bytes, 4, 16);
		int offset = HEADER_SIZE;
		for (MessageAttribute attribute : attributes.values()) {
			byte[] encoded = attribute.toBytes();
			System.arraycopy(encoded, 0, bytes, offset, encoded.length);
			offset += encoded.length;
		}
		return bytes;
	}

	/**
	 * Reads the header and every attribute that fits in the declared length. An unknown message
	 * type is read as a binding error response.
	 */
	public static MessageHeader parseHeader(byte[] data) {
		// Masking with 0xFF stops sign extension of bytes above 0x7F.
		int code = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
		HeaderType type = HeaderType.BINDING_ERROR_RESPONSE;
		for (HeaderType headerType : HeaderType.values()) {
			if (headerType.code == code) {
				type = headerType;
			}
		}
		MessageHeader header = new MessageHeader(type);
		System.arraycopy(data, 4, header.transactionId, 0, 16);
		// The declared length is clamped to the data actually received. Declaring 100 with 48
		// bytes present gives end 48.
		int end = Math.min(data.length, HEADER_SIZE + (((data[2] & 0xFF) << 8) | (data[3] & 0xFF)));
		int offset = HEADER_SIZE;
		// Needs 4 bytes for the attribute's type and length. A shorter tail is ignored.
		while (offset + 4 <= end) {
			int attributeType = ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
			int attributeLength = ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
			// A truncated attribute stops parsing, and the attributes before it are kept.
			if (offset + 4 + attributeLength > end) {
				break;
			}
			byte[] value = new byte[attributeLength];
			System.arraycopy(data, offset + 4, value, 0, attributeLength);
			MessageAttribute attribute = new MessageAttribute(attributeType, value);
			header.attributes.put(attribute.type, attribute);
			// Advances by exactly the header plus the value, with no padding skipped.
			offset += 4 + attributeLength;
		}
		return header;
	}

	public final void addMessageAttribute(MessageAttribute attribute) {
		attributes.put(attribute.type, attribute);
	}

	/**
	 * Returns null when no attribute of that type was added or parsed.
	 */
	public final MessageAttribute getMessageAttribute(MessageAttribute.MessageAttributeType type) {
		return attributes.get(type);
	}
}
