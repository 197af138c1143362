/*
 * Checks media code without a device by building packets by hand and reading them through the
 * receive-side classes. Audio from RtpPacketizer is parsed by RtpPacket and AudioPacket. Hand-made
 * H.264 RTP packets go through H264Depacketizer. RTSP 401 replies fill RtspClient's Digest fields,
 * and STUN binding messages go through MessageHeader. Each test builds its own depacketizer or
 * header, except the Digest test, which sets user, password and URL on the RtspClient.getInstance
 * object before parsing and preparing a request.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.priveria.shc.stun.MessageAttribute;
import com.priveria.shc.stun.MessageHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Media rules that need no device: the RTP audio the phone sends (RtpPacketizer) read back as the
 * receive path reads it, H.264 over RTP (single NAL, FU-A fragments, STAP-A, loss) through
 * RtpPacket and H264Depacketizer, the RTSP Digest challenge, and the STUN messages of StunClient.
 */
@RunWith(RobolectricTestRunner.class)
public class RtpMediaTest {

	/**
	 * Four-byte Annex B start code that H264Depacketizer puts before every NAL unit in frame.data.
	 */
	private static final byte[] START = { 0, 0, 0, 1 };

	/** One RTP video packet (version 2, PT 96) carrying payload. */
	private static RtpPacket video(int seq, long timestamp, byte[] payload) {
		byte[] packet = new byte[12 + payload.length];
		// The fixed 12-byte header has no CSRC list, and the SSRC bytes 8 to 11 stay zero; 0x80
		// sets version 2 with no padding, extension or CSRCs, and 96 leaves the marker bit clear.
		packet[0] = (byte) 0x80;
		packet[1] = (byte) 96;
		// The sequence number is big-endian in bytes 2-3 and the timestamp in bytes 4-7; each cast
		// keeps only the low byte of its shift, so seq 258 gives 0x01 0x02.
		packet[2] = (byte) (seq >> 8);
		packet[3] = (byte) seq;
		packet[4] = (byte) (timestamp >> 24);
		packet[5] = (byte) (timestamp >> 16);
		packet[6] = (byte) (timestamp >> 8);
		packet[7] = (byte) timestamp;
		System.arraycopy(payload, 0, packet, 12, payload.length);
		return new RtpPacket(packet, packet.length);
	}

	private static byte[] nal(int header, int size) {
		byte[] nal = new byte[size];
		nal[0] = (byte) header;
		for (int i = 1; i < size; i++) {
			// Body bytes follow i*7 truncated to a byte (i = 37 gives 0x03), so a fragment joined
			// in the wrong place or order changes the result.
			nal[i] = (byte) (i * 7);
		}
		return nal;
	}

	private static byte[] join(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	/** FU-A fragment of nal: indicator (NRI of the NAL, type 28), FU header, a slice of the body. */
	private static byte[] fragment(byte[] nal, int from, int to, boolean start, boolean end) {
		// The S bit 0x80 marks the first fragment and the E bit 0x40 the last, next to the NAL
		// type; for IDR 0x65 the start header is 0x85 and the indicator is 0x60|28 = 0x7C. Callers
		// slice from index 1 because the NAL header byte travels in these two bytes and the
		// depacketizer must rebuild it.
		int fuHeader = (start ? 0x80 : 0) | (end ? 0x40 : 0) | (nal[0] & 0x1F);
		return join(new byte[] { (byte) ((nal[0] & 0xE0) | 28), (byte) fuHeader }, Arrays.copyOfRange(nal, from, to));
	}

	@Test
	public void sentAudioReadsBackAsReceived() {
		RtpPacketizer packetizer = new RtpPacketizer(0x11223344L);
		byte[] first = new byte[160];
		Arrays.fill(first, (byte) 0x7F);
		// Both packets come from one packetizer; the first gets sequence 1 and timestamp 160, so
		// the timestamp advances by the payload length before it is stamped, and the second
		// reaches 160 + 80 = 240.
		byte[] rtp1 = packetizer.packetize(first);
		byte[] rtp2 = packetizer.packetize(new byte[80]);

		RtpPacket header = new RtpPacket(rtp1, rtp1.length);
		assertEquals(0, header.payloadType);
		assertEquals(1, header.sequenceNumber);
		assertEquals(160, header.timestamp);
		AudioPacket audio = new AudioPacket(rtp1, rtp1.length);
		assertArrayEquals(first, audio.payload);

		AudioPacket second = new AudioPacket(rtp2, rtp2.length);
		assertEquals(2, second.sequence);
		assertEquals(240, second.timestamp);
		assertEquals(80, second.payload.length);
		// The SSRC given to the constructor sits big-endian at byte offset 8.
		assertEquals(0x11223344L, ByteUtils.readUint32(rtp2, 8));
	}

	@Test
	public void h264NalUnitsComeBackWholeFromTheirPackets() {
		H264Depacketizer depacketizer = new H264Depacketizer();

		// an IDR slice cut into three FU-A fragments: one frame, at the last one
		byte[] idr = nal(0x65, 3000);
		// The first two fragments are only buffered and return null; the frame appears with the E
		// bit, carrying RTP timestamp 9000 and the rebuilt header 0x65, whose type 5 makes it a
		// key frame.
		assertNull(depacketizer.depacketize(video(1, 9000, fragment(idr, 1, 1000, true, false))));
		assertNull(depacketizer.depacketize(video(2, 9000, fragment(idr, 1000, 2000, false, false))));
		VideoFrame frame = depacketizer.depacketize(video(3, 9000, fragment(idr, 2000, 3000, false, true)));
		assertNotNull(frame);
		assertArrayEquals(join(START, idr), frame.data);
		assertTrue(frame.isKeyFrame);
		assertEquals(9000, frame.timestamp);

		// a single NAL packet (non-IDR slice)
		byte[] slice = nal(0x41, 500);
		// 0x41 is type 1, a non-IDR slice sent whole, so it becomes a frame with no reassembly.
		frame = depacketizer.depacketize(video(4, 12000, slice));
		assertArrayEquals(join(START, slice), frame.data);
		assertFalse(frame.isKeyFrame);

		// STAP-A with SPS and PPS: both NAL units, each after a start code
		byte[] sps = nal(0x67, 10);
		byte[] pps = nal(0x68, 4);
		// The STAP-A indicator 0x78 is NRI 0x60 with type 24; each unit follows its two-byte
		// big-endian size, 10 for the SPS and 4 for the PPS.
		frame = depacketizer.depacketize(video(5, 15000, join(new byte[] { 0x78, 0, 10 }, sps, new byte[] { 0, 4 }, pps)));
		assertArrayEquals(join(START, sps, START, pps), frame.data);

		// a stream that begins after a lost start fragment: nothing until the next IDR
		depacketizer = new H264Depacketizer();
		assertNull(depacketizer.depacketize(video(7, 18000, fragment(idr, 1000, 3000, false, true))));
		assertNull(depacketizer.depacketize(video(8, 21000, slice)));
		frame = depacketizer.depacketize(video(9, 24000, nal(0x65, 200)));
		assertTrue(frame.isKeyFrame);
	}

	@Test
	public void fragmentsWhoseStartWasLostAfterAFrameAreDropped() {
		H264Depacketizer depacketizer = new H264Depacketizer();
		assertNotNull(depacketizer.depacketize(video(1, 3000, nal(0x65, 200))));
		byte[] slice = nal(0x41, 3000);
		// Sequence 2 never arrives, so the fragments at 3 and 4 lack their start; even after a
		// decoded frame they must be dropped rather than emitted as a partial NAL.
		assertNull(depacketizer.depacketize(video(3, 6000, fragment(slice, 1000, 2000, false, false))));
		assertNull(depacketizer.depacketize(video(4, 6000, fragment(slice, 2000, 3000, false, true))));
	}

	@Test
	public void aDigestNonceWithBase64PaddingIsKeptWhole() {
		RtspClient rtsp = new RtspClient();
		// A 401 with a Digest challenge returns 0, and the nonce must keep its '+' and trailing
		// '=' padding.
		assertEquals(0, rtsp.parseResponse("RTSP/1.0 401 Unauthorized\r\nCSeq: 0\r\nWWW-Authenticate: Digest realm=\"SNH-P6410BN\", nonce=\"3q2+7w==\"\r\n"));
		assertEquals("SNH-P6410BN", rtsp.realm);
		assertEquals("3q2+7w==", rtsp.nonce);
	}

	@Test
	public void theDigestIsTheConfiguredUsers() throws Exception {
		RtspClient rtsp = RtspClient.getInstance();
		rtsp.userName = "viewer";
		rtsp.password = "a1b2c3d4";
		rtsp.url = "rtsp://192.0.2.7:554/profile2/media.smp";
		assertEquals(0, rtsp.parseResponse("RTSP/1.0 401 Unauthorized\r\nCSeq: 0\r\nWWW-Authenticate: Digest realm=\"SNH-1010N\", nonce=\"5a1f\"\r\n"));
		// The request kind OPTIONS_B is signed with method OPTIONS, and request line index 2 is
		// read back as the Authorization header.
		rtsp.prepareRequest("OPTIONS_B");
		String authorization = RtspClient.getRequestLine(2, "OPTIONS_B");
		assertTrue(authorization, authorization.startsWith("Authorization: Digest username=\"viewer\""));
		// The expected response is computed here as
		// MD5(MD5(user:realm:password):nonce:MD5(method:uri)) with no qop, and it must match what
		// RtspClient writes after response=.
		String a1 = hex(MessageDigest.getInstance("MD5").digest("viewer:SNH-1010N:a1b2c3d4".getBytes()));
		String a2 = hex(MessageDigest.getInstance("MD5").digest("OPTIONS:rtsp://192.0.2.7:554/profile2/media.smp".getBytes()));
		assertTrue(authorization, authorization.contains("response=\"" + hex(MessageDigest.getInstance("MD5").digest((a1 + ":5a1f:" + a2).getBytes()))));
	}

	private static String hex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			// %02x on a byte prints its unsigned value, so (byte) 0xA3 gives a3.
			text.append(String.format("%02x", b));
		}
		return text.toString();
	}

	@Test
	public void stunBindingMessagesEncodeAndParse() {
		MessageHeader request = new MessageHeader(MessageHeader.HeaderType.BINDING_REQUEST);
		request.generateTransactionId();
		byte[] bytes = request.getBytes();
		// A binding request is a bare 20-byte header: type 0x0001, message length 0, then 16 bytes
		// of transaction ID.
		assertEquals(20, bytes.length);
		assertEquals(0x00, bytes[0]);
		assertEquals(0x01, bytes[1]);
		assertEquals(0, bytes[2] | bytes[3]);

		// a binding response: MAPPED_ADDRESS 192.0.2.7:50000, CHANGED_ADDRESS 198.51.100.2:3479
		byte[] response = join(new byte[] { 0x01, 0x01, 0, 24 }, Arrays.copyOfRange(bytes, 4, 20),
				new byte[] { 0, 1, 0, 8, 0, 1, (byte) 0xC3, 0x50, (byte) 192, 0, 2, 7 },
				new byte[] { 0, 5, 0, 8, 0, 1, 0x0D, (byte) 0x97, (byte) 198, 51, 100, 2 }, new byte[40]);
		// The reply reuses the request's transaction ID and declares length 24 for two 12-byte
		// attributes: type, length 8, reserved byte, family 1, port (0xC350 = 50000, 0x0D97 =
		// 3479) and four address bytes. The 40 zero bytes lie past that length.
		MessageHeader parsed = MessageHeader.parseHeader(response);
		MessageAttribute mapped = parsed.getMessageAttribute(MessageAttribute.MessageAttributeType.MAPPED_ADDRESS);
		assertEquals("192.0.2.7", mapped.getAddress().getHostAddress());
		assertEquals(50000, mapped.getPort());
		MessageAttribute changed = parsed.getMessageAttribute(MessageAttribute.MessageAttributeType.CHANGED_ADDRESS);
		assertEquals("198.51.100.2", changed.getAddress().getHostAddress());
		assertEquals(3479, changed.getPort());
		// The reply carries no ERROR_CODE, so the lookup returns null.
		assertNull(parsed.getMessageAttribute(MessageAttribute.MessageAttributeType.ERROR_CODE));
		// Re-encoding the parsed MAPPED_ADDRESS must give back its 12 bytes exactly as they sat in
		// the reply.
		assertArrayEquals(Arrays.copyOfRange(response, 20, 32), mapped.toBytes());
	}
}
