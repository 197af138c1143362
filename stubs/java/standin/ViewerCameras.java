/*
 * Part of the stand-ins (stubs/): the viewer's cameras, the devices that the viewer's login (VIDLOG)
 * hands out. Each reachable row of viewer-cameras.tsv is a camera on its host name: its HTTPS pages on
 * httpPort (config.cgi, getXMLFiles_page, getXMLEvent_page, snapshot_control.htm, PostRecordingSec,
 * email_control.htm, email_attr.txt, the clip download /clips/NAME) and its stream port (movPort), which
 * the native stand-ins reach through CameraLink: LIVE (plain frames of the camera's colour and size, its
 * clock, its sound), CLIP (a clip played to its end), TALK (talk-back samples) and PTZ (a command).
 * A camera's clips are in viewer-camera-clips.tsv (their time is "ago" seconds before the run started);
 * what the app sets (e-mail, the last PTZ command, the crop window, talk-back) goes to
 * viewer-camera-state.tsv, and later answers show it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ViewerCameras {

	/** The stream channel of the crop window (the "vn" of config.cgi). */
	private static final int CROP_CHANNEL = 3;
	private static final String[] EMAIL = {"enable_email", "recv_email", "useExternalSMTP", "server_SMTP", "user", "passwd", "useSSL"};
	/** A tick of the streams: 5 pictures a second, each with 100 ms of sound (8 kHz, 16 bit, mono). */
	private static final int TICK_MS = 200;
	private static final byte[] SOUND = new byte[1600];

	private ViewerCameras() {
	}

	/** Starts the reachable cameras: their pages on host:httpPort and their stream ports. */
	static void start() throws Exception {
		System.setProperty("standin.viewer.since", Long.toString(System.currentTimeMillis() / 1000));
		Set<Integer> streams = new HashSet<Integer>();
		for (Map<String, String> camera : Table.load("viewer-cameras").rows) {
			if ("yes".equals(camera.get("reachable"))) {
				String host = camera.get("host");
				Web.https(host, Integer.parseInt(camera.get("httpPort")), "/", exchange -> page(host, exchange));
				if (streams.add(Integer.parseInt(camera.get("movPort")))) {
					listen(Integer.parseInt(camera.get("movPort")));
				}
			}
		}
	}

	private static Map<String, String> camera(String host) throws IOException {
		return Table.load("viewer-cameras").find("host", host);
	}

	private static void page(String host, HttpExchange exchange) throws IOException {
		Map<String, String> camera = camera(host);
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = Web.params(exchange);
		if (path.equals("/config.cgi") && "desc".equals(params.get("mode"))) {
			if (signedIn(camera, exchange)) {
				Web.reply(exchange, 200, "text/plain", description(camera));
			}
		} else if (path.equals("/getXMLFiles_page") || path.equals("/getXMLEvent_page")) {
			Web.reply(exchange, 200, "text/xml", clipList(host, params, path.equals("/getXMLFiles_page")));
		} else if (path.equals("/snapshot_control.htm") && "ON".equals(params.get("ACTION"))) {
			record(host);
			Web.reply(exchange, 200, "text/html", "OK");
		} else if (path.equals("/PostRecordingSec")) {
			Web.reply(exchange, 200, "text/plain", "PostRecordingSec=" + state(host, "PostRecordingSec"));
		} else if (path.equals("/email_control.htm") && exchange.getRequestMethod().equals("POST")) {
			for (String key : EMAIL) {
				setState(host, key, params.containsKey(key) ? params.get(key) : "");
			}
			Web.reply(exchange, 200, "text/html", "OK");
		} else if (path.equals("/email_attr.txt")) {
			StringBuilder attrs = new StringBuilder();
			for (String key : EMAIL) {
				attrs.append(attrs.length() > 0 ? ":" : "").append(key).append('=').append(state(host, key));
			}
			Web.reply(exchange, 200, "text/plain", attrs.toString());
		} else if (path.startsWith("/clips/") && clip(host, path.substring(7)) != null) {
			if (signedIn(camera, exchange)) {
				Web.reply(exchange, 200, "video/avi", clipFile(clip(host, path.substring(7))));
			}
		} else {
			Web.reply(exchange, 404, "text/plain", "no such page");
		}
	}

	/** Basic authentication with the camera's user and password: a 401 with the challenge first. */
	private static boolean signedIn(Map<String, String> camera, HttpExchange exchange) throws IOException {
		String expected = "Basic " + Base64.getEncoder().encodeToString((camera.get("user") + ":" + camera.get("password")).getBytes(StandardCharsets.UTF_8));
		if (expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			return true;
		}
		exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + camera.get("name") + "\"");
		Web.reply(exchange, 401, "text/plain", "");
		return false;
	}

	private static boolean has(Map<String, String> camera, String ability) {
		return "yes".equals(camera.get(ability));
	}

	/** config.cgi?mode=desc: talk-back, PTZ, the crop channel and its window, audio blocks, the picture size. */
	private static String description(Map<String, String> camera) throws IOException {
		String size = camera.get("width") + "x" + camera.get("height");
		return "v=0\n"
				+ "i=ba" + (has(camera, "talk") ? 2 : 1) + "pt" + (has(camera, "ptz") ? 2 : 0) + "pc1\n"
				+ "a=vc1ac7vn" + CROP_CHANNEL + "as492anf3abs164absi40\n"
				+ "a=X-vinf:Crop1+" + (has(camera, "crop") ? 2 : 1) + ",Size" + size + "\n"
				+ "a=X-vmax:a." + size + "@30+b." + size + "@15+c.352x288@30\n"
				+ "a=X-vcur:a." + size + "@30\n";
	}

	private static long time(Map<String, String> clip) {
		return Long.parseLong(System.getProperty("standin.viewer.since")) - Long.parseLong(clip.get("ago"));
	}

	/** The camera's clips in the from/to window, newest first. */
	private static List<Map<String, String>> clips(String host, long from, long to) throws IOException {
		List<Map<String, String>> clips = new ArrayList<Map<String, String>>();
		for (Map<String, String> clip : Table.load("viewer-camera-clips").where("host", host)) {
			if (time(clip) >= from && time(clip) <= to) {
				clips.add(clip);
			}
		}
		clips.sort(Comparator.comparingLong(ViewerCameras::time).reversed());
		return clips;
	}

	private static Map<String, String> clip(String host, String file) throws IOException {
		for (Map<String, String> clip : Table.load("viewer-camera-clips").where("host", host)) {
			if (clip.get("file").equals(file)) {
				return clip;
			}
		}
		return null;
	}

	/** The files (VCYCLE) or the events (VALARM) of the window's first cnt clips; Total counts the window. */
	private static String clipList(String host, Map<String, String> params, boolean files) throws IOException {
		List<Map<String, String>> clips = clips(host, Long.parseLong(params.get("from")), Long.parseLong(params.get("to")));
		StringBuilder list = new StringBuilder();
		for (Map<String, String> clip : clips.subList(0, Math.min(clips.size(), Integer.parseInt(params.get("cnt"))))) {
			if (files) {
				list.append("<VIDEO number=\"").append(clip.get("number")).append("\">\n\t<FILENAME>").append(clip.get("file"))
						.append("</FILENAME>\n\t<TIMESTAMP>").append(time(clip)).append("</TIMESTAMP>\n\t<FRAMES>")
						.append(clip.get("frames")).append("</FRAMES>\n\t<DURATION>").append(clip.get("duration")).append("</DURATION>\n</VIDEO>\n");
			} else if (!clip.get("event").isEmpty()) {
				list.append("<EVENT number=\"").append(clip.get("number")).append("\" eventtype=\"").append(clip.get("event"))
						.append("\">\n\t<FILE>").append(clip.get("file")).append("</FILE>\n\t<TIME_START>0</TIME_START>\n\t<FRAME_START>0</FRAME_START>\n</EVENT>\n");
			}
		}
		String root = files ? "VCYCLE" : "VALARM";
		return "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n<" + root + " Total=\"" + clips.size() + "\">\n" + list + "</" + root + ">\n";
	}

	/** snapshot_control.htm?ACTION=ON: the camera records a clip of PostRecordingSec from now. */
	private static void record(String host) throws IOException {
		synchronized (Table.LOCK) {
			Table clips = Table.load("viewer-camera-clips");
			long now = System.currentTimeMillis() / 1000;
			int seconds = Integer.parseInt(state(host, "PostRecordingSec"));
			clips.add(host, Integer.toString(clips.where("host", host).size()), "rec" + now + ".264",
					Long.toString(Long.parseLong(System.getProperty("standin.viewer.since")) - now), Integer.toString(seconds * 30), Integer.toString(seconds), "");
			clips.save();
		}
	}

	/** The clip's file: a plain file, a line a frame. */
	private static byte[] clipFile(Map<String, String> clip) {
		StringBuilder file = new StringBuilder();
		for (int frame = 0; frame < Integer.parseInt(clip.get("frames")); frame++) {
			file.append(clip.get("file")).append(" frame ").append(frame).append('\n');
		}
		return file.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String state(String host, String name) throws IOException {
		return Table.load("viewer-camera-state").value(host, name, "");
	}

	private static void setState(String host, String name, String value) throws IOException {
		synchronized (Table.LOCK) {
			Table state = Table.load("viewer-camera-state");
			state.setValue(host, name, value);
			state.save();
		}
	}

	private static void listen(int port) throws IOException {
		ServerSocket server = new ServerSocket();
		server.bind(new InetSocketAddress("127.0.0.1", port));
		daemon("camera-stream-" + port, () -> {
			while (true) {
				Socket socket = server.accept();
				daemon("camera-stream-" + port, () -> serve(socket));
			}
		});
	}

	interface Work {
		void run() throws Exception;
	}

	/** A daemon thread doing the work; an exception (the app closed the connection) ends it quietly. */
	static void daemon(String name, Work work) {
		Thread thread = new Thread(() -> {
			try {
				work.run();
			} catch (Exception e) {
				// the app closed the connection
			}
		}, name);
		thread.setDaemon(true);
		thread.start();
	}

	/** One connection to a stream port: the request line, then the answer that its verb asks for. */
	private static void serve(Socket socket) throws Exception {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String[] ask = CameraLink.line(in).split(" ");
			for (int i = 1; i < ask.length; i++) {
				ask[i] = CameraLink.decode(ask[i]);
			}
			Map<String, String> camera = ask.length > 3 ? camera(ask[1]) : null;
			if (camera == null || !has(camera, "reachable") || s.getLocalPort() != Integer.parseInt(camera.get("movPort"))
					|| !ask[2].equals(camera.get("user")) || !ask[3].equals(camera.get("password"))) {
				out.write("DENIED\n".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String host = ask[1];
			String picture = camera.get("width") + " " + camera.get("height") + " " + camera.get("colour");
			if (ask[0].equals("LIVE")) {
				if (Integer.parseInt(ask[4]) == CROP_CHANNEL) {
					String crop = state(host, "crop");
					String[] window = (crop.isEmpty() ? "0 0 352 288" : crop).split(" ");
					picture = window[2] + " " + window[3] + " " + camera.get("colour");
				}
				answer(out, "OK " + picture);
				while (true) {
					tick(out, System.currentTimeMillis() + TICK_MS);
				}
			} else if (ask[0].equals("CLIP") && clip(host, ask[4]) != null) {
				Map<String, String> clip = clip(host, ask[4]);
				answer(out, "OK " + picture + " " + time(clip));
				for (long ms = 0; ms < Long.parseLong(clip.get("duration")) * 1000; ms += TICK_MS) {
					tick(out, time(clip) * 1000 + ms);
				}
				answer(out, "END");
			} else if (ask[0].equals("TALK") && has(camera, "talk")) {
				answer(out, "OK");
				setState(host, "talk", "open");
				long samples = 0;
				try {
					for (String line; (line = CameraLink.line(in)) != null && line.startsWith("SAMPLES "); ) {
						int count = Integer.parseInt(line.substring(8));
						CameraLink.read(in, count * 2);
						samples += count;
					}
				} finally {
					setState(host, "talk", "closed after " + samples + " samples");
				}
			} else if (ask[0].equals("PTZ")) {
				String command = String.join(" ", Arrays.copyOfRange(ask, 4, ask.length));
				setState(host, "ptz", command);
				if (command.startsWith("videoCropping ")) {
					setState(host, "crop", command.substring(14));
				}
				answer(out, "OK");
			} else {
				answer(out, "DENIED");
			}
		}
	}

	private static void answer(OutputStream out, String line) throws IOException {
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** After a tick's wait, a picture at the stream time given (ms) and its sound. */
	private static void tick(OutputStream out, long millis) throws Exception {
		Thread.sleep(TICK_MS);
		out.write(("FRAME " + millis + "\nAUDIO " + SOUND.length + "\n").getBytes(StandardCharsets.UTF_8));
		out.write(SOUND);
		out.flush();
	}
}
