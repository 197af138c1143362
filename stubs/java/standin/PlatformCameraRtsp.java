/*
 * Part of the stand-ins (stubs/): the RTSP server of a platform camera, which the app reaches without the relay
 * (unnamed.LiveStreamSession: the portmap answer of PlatformCameras names its address). A camera with an rtspPort in
 * camera-options serves on that port: OPTIONS (a Digest challenge, then the user admin with the camera's key from
 * cameras.tsv), DESCRIBE (the SDP of the profile the URL names, camera-profiles.tsv: size and frame rate), SETUP of
 * the video and audio tracks interleaved on the connection, PLAY, GET_PARAMETER and TEARDOWN, in the format that
 * RtspTcpClient and RtspClient read. Once playing it sends its plain picture (PlatformCameras.video) on channel 0
 * and, with the audio track set up, silence (PCMU) on channel 2; the talk-back audio the app sends on channel 2 is
 * counted in camera-options (talkback: the samples heard).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PlatformCameraRtsp {

	private final String serial;
	private final Socket socket;
	private final OutputStream out;
	private final String nonce = Long.toHexString(System.nanoTime());
	private final String session = Long.toString(System.currentTimeMillis() % 100000000L);
	private boolean authorized = false;
	private boolean audio = false;
	private Map<String, String> profile = null;
	private volatile boolean playing = false;

	private PlatformCameraRtsp(String serial, Socket socket) throws IOException {
		this.serial = serial;
		this.socket = socket;
		this.out = socket.getOutputStream();
	}

	/** Listens on each camera's rtspPort (camera-options), on this machine. */
	static void start() throws IOException {
		for (Map<String, String> row : Table.load("camera-options").rows) {
			if (row.get("option").equals("rtspPort")) {
				String serial = row.get("serial");
				ServerSocket server = new ServerSocket(Integer.parseInt(row.get("value")), 50, InetAddress.getLoopbackAddress());
				ViewerCameras.daemon("standin-rtsp-" + serial, () -> {
					while (true) {
						Socket socket = server.accept();
						ViewerCameras.daemon("standin-rtsp-session", () -> new PlatformCameraRtsp(serial, socket).serve());
					}
				});
			}
		}
	}

	/** Reads the app's requests and interleaved frames ('$', channel, length, RTP packet) until it closes. */
	private void serve() throws Exception {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				int first = in.read();
				if (first < 0) {
					return;
				}
				if (first == '$') {
					int channel = in.readUnsignedByte();
					byte[] packet = new byte[in.readUnsignedShort()];
					in.readFully(packet);
					// The payload is taken as everything after the fixed 12-byte header and the
					// CSRC list (4 bytes for each count in the low nibble of byte 0). Unlike a
					// full RTP reader, it strips neither a header extension nor padding (the X and
					// P bits), so any such bytes are counted as samples too.
					if (channel == 2 && packet.length > 12) {
						heard(packet.length - 12 - 4 * (packet[0] & 15));
					}
					continue;
				}
				ByteArrayOutputStream request = new ByteArrayOutputStream();
				request.write(first);
				while (!new String(request.toByteArray(), StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
					int b = in.read();
					if (b < 0) {
						return;
					}
					request.write(b);
				}
				if (!answer(new String(request.toByteArray(), StandardCharsets.UTF_8).split("\r\n"))) {
					return;
				}
			}
		} finally {
			playing = false;
		}
	}

	/** Answers one request; false when the session ends (TEARDOWN). */
	private boolean answer(String[] lines) throws Exception {
		String[] start = lines[0].split(" ");
		Map<String, String> headers = new LinkedHashMap<String, String>();
		for (String line : Arrays.copyOfRange(lines, 1, lines.length)) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
		}
		String method = start[0];
		String url = start.length > 1 ? start[1] : "";
		StringBuilder reply = new StringBuilder();
		String body = "";
		Map<String, String> camera;
		synchronized (Table.LOCK) {
			camera = Table.load("cameras").find("serial", serial);
		}
		if (method.equals("OPTIONS") && headers.containsKey("authorization")) {
			authorized = digest(headers.get("authorization"), camera.get("key"), url);
		}
		if (!authorized) {
			reply.append("401 Unauthorized\r\nWWW-Authenticate: Digest realm=\"").append(camera.get("model"))
					.append("\", nonce=\"").append(nonce).append("\"\r\n");
		} else if (method.equals("OPTIONS")) {
			reply.append("200 OK\r\nPublic: OPTIONS, DESCRIBE, SETUP, PLAY, GET_PARAMETER, TEARDOWN\r\n");
		} else if (method.equals("DESCRIBE")) {
			Matcher name = Pattern.compile("/profile(\\d+)/").matcher(url);
			String number = name.find() ? name.group(1) : "";
			synchronized (Table.LOCK) {
				for (Map<String, String> row : Table.load("camera-profiles").where("model", camera.get("model"))) {
					profile = row.get("profile").equals(number) ? row : profile;
				}
			}
			if (profile == null) {
				reply.append("404 Not Found\r\n");
			} else {
				body = sdp(camera, url);
				reply.append("200 OK\r\nContent-Base: ").append(url).append("/\r\nContent-Type: application/sdp\r\nContent-Length: ")
						.append(body.getBytes(StandardCharsets.UTF_8).length).append("\r\nx-Accept-Retransmit: our-retransmit\r\n")
						.append("x-Accept-Dynamic-Rate: 1\r\n");
			}
		} else if (method.equals("SETUP") && String.valueOf(headers.get("transport")).contains("interleaved=")) {
			audio |= url.endsWith("/trackID=a");
			reply.append("200 OK\r\nSession: ").append(session).append(";timeout=60\r\nTransport: ").append(headers.get("transport")).append("\r\n");
		} else if (method.equals("SETUP")) {
			reply.append("461 Unsupported Transport\r\n");
		} else if (method.equals("PLAY") && profile != null) {
			reply.append("200 OK\r\nSession: ").append(session).append("\r\nRange: npt=now-\r\nRTP-Info: url=").append(url)
					.append("/trackID=v;seq=0;rtptime=0\r\n");
		} else if (method.equals("GET_PARAMETER") || method.equals("TEARDOWN")) {
			reply.append("200 OK\r\nSession: ").append(session).append("\r\n");
		} else {
			reply.append("455 Method Not Valid in This State\r\n");
		}
		// the status line, then CSeq first: RtspClient reads the request's number from the second line
		String cseq = "\r\nCSeq: " + headers.getOrDefault("cseq", "0") + "\r\n";
		int end = reply.indexOf("\r\n");
		send(("RTSP/1.0 " + reply.substring(0, end) + cseq + reply.substring(end + 2) + "\r\n" + body).getBytes(StandardCharsets.UTF_8));
		if (method.equals("PLAY") && profile != null && !playing) {
			playing = true;
			ViewerCameras.daemon("standin-rtsp-play", this::play);
		}
		// After TEARDOWN the stub ends the whole connection. In RTSP 1.0 a session is independent
		// of the TCP connection that carries it, so the connection may stay open for further
		// requests.
		return !method.equals("TEARDOWN");
	}

	/** Digest (RFC 2069) of the user admin with the camera's key: MD5(MD5(admin:realm:key):nonce:MD5(OPTIONS:uri)). */
	private boolean digest(String authorization, String key, String url) throws Exception {
		Matcher response = Pattern.compile("response=\"?([0-9a-f]+)").matcher(authorization);
		Matcher realm = Pattern.compile("realm=\"([^\"]*)\"").matcher(authorization);
		Matcher uri = Pattern.compile("uri=\"([^\"]*)\"").matcher(authorization);
		if (!response.find() || !realm.find()) {
			return false;
		}
		// The realm is read from the app's own Authorization header and never compared with the
		// one this stub sent in its 401 challenge. A Digest server following RFC 2069 instead
		// hashes with its own realm, so there a response made for another realm fails.
		String a1 = md5("admin:" + realm.group(1) + ":" + key);
		String a2 = md5("OPTIONS:" + (uri.find() ? uri.group(1) : url));
		return response.group(1).equals(md5(a1 + ":" + nonce + ":" + a2));
	}

	private static String md5(String text) throws Exception {
		return PlatformCameras.hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** The session's description: its H.264 picture (size, frame rate), its sound and the talk-back track (PCMU). */
	private String sdp(Map<String, String> camera, String url) {
		return "v=0\r\no=- " + session + " 1 IN IP4 127.0.0.1\r\ns=Media Presentation\r\ni=" + camera.get("model") + "\r\n"
				+ "c=IN IP4 0.0.0.0\r\nb=AS:2112\r\nt=0 0\r\na=control:" + url + "\r\na=range:npt=now-\r\n"
				+ "m=video 0 RTP/AVP 96\r\nb=AS:2048\r\na=rtpmap:96 H264/90000\r\n"
				+ "a=fmtp:96 packetization-mode=1;profile-level-id=42001E;sprop-parameter-sets=Z0IAHg==,aM48gA==\r\n"
				+ "a=framesize:96 " + profile.get("width") + "-" + profile.get("height") + "\r\n"
				+ "a=framerate:" + profile.get("framerate") + ".0\r\n"
				+ "a=cliprect:0,0," + profile.get("height") + "," + profile.get("width") + "\r\n"
				+ "a=control:" + url + "/trackID=v\r\na=recvonly\r\n"
				+ "m=audio 0 RTP/AVP 0\r\nb=AS:64\r\na=rtpmap:0 PCMU/8000\r\na=control:" + url + "/trackID=a\r\na=recvonly\r\n"
				+ "m=audio 0 RTP/AVP 0\r\nb=AS:64\r\na=rtpmap:0 PCMU/8000\r\na=control:" + url + "/trackID=b\r\na=sendonly\r\n";
	}

	/** While playing: a picture each frame time on channel 0 and, with the audio track, that time's silence on channel 2. */
	private void play() throws Exception {
		int rate = Integer.parseInt(profile.get("framerate"));
		byte[] silence = new byte[8000 / rate];
		Arrays.fill(silence, (byte) 0xff);
		for (int frame = 0; playing; frame++) {
			Thread.sleep(1000 / rate);
			for (byte[] packet : PlatformCameras.video(3 * frame, 90000L / rate * frame)) {
				interleave(0, packet);
			}
			if (audio) {
				interleave(2, PlatformCameras.rtp(0, frame, (8000 / rate) * frame, 0x5ca11e01, silence));
			}
		}
	}

	private void interleave(int channel, byte[] packet) throws IOException {
		byte[] frame = new byte[4 + packet.length];
		frame[0] = '$';
		frame[1] = (byte) channel;
		frame[2] = (byte) (packet.length >> 8);
		frame[3] = (byte) packet.length;
		System.arraycopy(packet, 0, frame, 4, packet.length);
		send(frame);
	}

	/** One write a reply or frame (the app reads a reply in one piece). */
	private void send(byte[] bytes) throws IOException {
		synchronized (out) {
			out.write(bytes);
			out.flush();
		}
	}

	/** The camera's speaker plays the app's talk-back: the samples heard are counted. */
	private void heard(int samples) throws IOException {
		synchronized (Table.LOCK) {
			Table options = Table.load("camera-options");
			long total = Long.parseLong(options.value(serial, "talkback", "0")) + Math.max(0, samples);
			options.setValue(serial, "talkback", String.valueOf(total));
			options.save();
		}
	}
}
