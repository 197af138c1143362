/*
 * Part of the stand-ins (stubs/): the platform's cameras (devices), one for each row of cameras.tsv. The call
 * engine (com.ixbelix.smartcam.CallEngine) hands a camera each chat the app sends it (chat()); the camera answers
 * the "ipc://" records and the "ctrl://" commands in the formats that the app's ResponseDispatcher and
 * ControlMessageUtil read. Its state is data, read afresh for each request:
 *   camera-records.tsv    a camera's records by command (camera = its serial, or a model or "*" for the records a
 *                         camera of that model starts with): size, fields (offset=byte, offset:i=int, offset:s=text)
 *                         or, once written, data (hex). A read gives the record, a write stores it.
 *   camera-recordings.tsv the recordings on a camera's SD card (type, start, end), which the calendar, the timeline
 *                         and the storage record read; a manual record and an event add one, a format clears them.
 *   camera-networks.tsv   the Wi-Fi networks a camera sees (ssid, security, signal, password): its scan lists, and
 *                         the network it joins when the app gives it one with the right password.
 *   camera-options.tsv    a camera's other state (serial, option, value): sdcard (present, error or absent), sdSizeMB,
 *                         led, nightv, evnoti, music, the open sessions (mic, relay) and the last number it gave
 *                         (sequence), rtspPort (where its RTSP server listens: PlatformCameraRtsp; talkback, the
 *                         samples it heard there), and on Wi-Fi Direct its network (direct) and address (directAddress).
 * The key and the device info (model, firmware) come from cameras.tsv; a new key is written back there. A camera's
 * own chats (its events: raise(); the recording the app asks for, 1023) go to its owner through the engine and their
 * clips to the cloud's events.tsv; a run raises one with a file (watch()). A camera on Wi-Fi Direct serves its own web
 * pages (page()) to a phone on its network (phoneJoined()).
 */
package standin;

import com.ixbelix.smartcam.CallEngine;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlatformCameras {

	private static final int HEADER = 85;
	private static final int DEFAULT_SIZE = 4096;
	/** The SD card fills at 1 Mbit/s of recording: 1 MB each 8 seconds. */
	private static final int SECONDS_PER_MB = 8;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private PlatformCameras() {
	}

	/**
	 * What the camera with this bare jid sends back to fromJid for one chat of the app, in order (none for an
	 * unknown camera or a text it does not read).
	 */
	public static List<String> chat(String cameraBareJid, String fromJid, String text) throws IOException {
		synchronized (Table.LOCK) {
			Map<String, String> camera = camera(cameraBareJid);
			if (camera == null) {
				return Collections.emptyList();
			}
			if (text.startsWith("ipc://")) {
				return ipc(camera, Base64.getMimeDecoder().decode(text.substring(6)));
			}
			if (text.startsWith("ctrl://")) {
				String reply = ctrl(camera, new String(Base64.getMimeDecoder().decode(text.substring(7)), StandardCharsets.UTF_8));
				return reply == null ? Collections.<String>emptyList()
						: Collections.singletonList("ctrl://" + Base64.getEncoder().encodeToString(reply.getBytes(StandardCharsets.UTF_8)));
			}
			return Collections.emptyList();
		}
	}

	/**
	 * The camera sends an event of this type ("Motion", "Audio", or "Customer" for a recording its user asks for) to its
	 * owner through the call engine, as it does when it detects one; with a working SD card it records the event's ten
	 * seconds, and it puts the clip in the cloud's events (events.tsv; its video the one the cloud serves).
	 */
	public static void raise(String serial, String type) throws IOException {
		Map<String, String> camera;
		String message;
		synchronized (Table.LOCK) {
			camera = Table.load("cameras").find("serial", serial);
			if (camera == null || camera.get("owner").isEmpty()) {
				return;
			}
			LocalDateTime now = LocalDateTime.now().withNano(0);
			if (storage(camera)[18] == 9 || storage(camera)[18] == 11) {
				Table recordings = Table.load("camera-recordings");
				recordings.add(serial, type.toLowerCase(), now.format(TIME), now.plusSeconds(10).format(TIME), "");
				recordings.save();
			}
			Table events = Table.load("events");
			int id = 0;
			for (Map<String, String> event : events.rows) {
				id = Math.max(id, Integer.parseInt(event.get("id")));
			}
			events.add(String.valueOf(id + 1), serial, type.toLowerCase(), now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS")),
					String.format("ev-%s-%04d", serial, id + 1), String.valueOf(StandIns.data("videos/event.mp4").length()), "0");
			events.save();
			message = type + " Detection " + now.format(DateTimeFormatter.ofPattern("MM-dd-yyyy HH:mm:ss"));
		}
		CallEngine.deliver(camera.get("owner") + "@im.service.example", camera.get("jid"), message);
	}

	/**
	 * Starts what the cameras serve themselves: their Wi-Fi Direct pages, their RTSP servers (PlatformCameraRtsp), and
	 * the watch for events a run raises.
	 */
	static void start() throws Exception {
		for (Map<String, String> row : Table.load("camera-options").rows) {
			if (row.get("option").equals("directAddress")) {
				Web.http(row.get("value"), 80, "/", PlatformCameras::page);
			}
		}
		PlatformCameraRtsp.start();
		watch();
	}

	/**
	 * The cameras' own Wi-Fi Direct networks that a phone near them sees (camera-options: direct), each with the
	 * address that the camera gives a phone joined to it as gateway (directAddress).
	 */
	public static Map<String, String> directNetworks() throws IOException {
		Map<String, String> networks = new LinkedHashMap<String, String>();
		synchronized (Table.LOCK) {
			Table options = Table.load("camera-options");
			for (Map<String, String> row : options.where("option", "direct")) {
				networks.put(row.get("value"), options.value(row.get("serial"), "directAddress", ""));
			}
		}
		return networks;
	}

	/** The Wi-Fi network that the phone is on (cameras on Wi-Fi Direct may share an address: its camera answers). */
	private static volatile String phoneNetwork = "";

	/** The phone's Wi-Fi joined this network. */
	public static void phoneJoined(String ssid) {
		phoneNetwork = ssid;
	}

	/**
	 * A camera's own web pages on its Wi-Fi Direct network (camera-options: direct, the network's name, the one the
	 * phone is on; directAddress, the camera's address there, which the phone joined to it gets as its DHCP gateway):
	 * /information (its model, firmware and serial), /device/network/aplist (the networks it sees) and a PUT of
	 * /device/network (the network to join: it joins one that takes the password, and is online only then).
	 */
	private static void page(HttpExchange exchange) throws IOException {
		String address = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		synchronized (Table.LOCK) {
			Table cameras = Table.load("cameras");
			Map<String, String> camera = null;
			Table options = Table.load("camera-options");
			for (Map<String, String> row : options.where("option", "direct")) {
				if (row.get("value").equals(phoneNetwork) && options.value(row.get("serial"), "directAddress", "").equals(address)) {
					camera = cameras.find("serial", row.get("serial"));
				}
			}
			if (camera == null) {
				Web.reply(exchange, 404, "text/plain", "no camera here");
				return;
			}
			String serial = camera.get("serial");
			if (path.equals("/information")) {
				xml.append("<DeviceInformation><manufacturer>").append(camera.get("jid")).append("</manufacturer><modelID>")
						.append(camera.get("model")).append("</modelID><swVersion>").append(camera.get("firmware"))
						.append("</swVersion><SerialNumber>").append(serial.toUpperCase()).append("</SerialNumber></DeviceInformation>");
			} else if (path.equals("/device/network/aplist")) {
				xml.append("<APLists>");
				int id = 0;
				for (Map<String, String> network : Table.load("camera-networks").where("serial", serial)) {
					xml.append("<aplist><id>").append(++id).append("</id><ssid>").append(network.get("ssid")).append("</ssid><rssi>")
							.append(network.get("signal")).append("</rssi><security>").append(network.get("security")).append("</security></aplist>");
				}
				xml.append("</APLists>");
			} else if (path.equals("/device/network") && exchange.getRequestMethod().equals("PUT")) {
				String ssid = element(body, "ssid");
				String password = element(body, "password");
				boolean joined = network(serial, ssid, password);
				// it leaves its own network for that one: on the server again only when it could join it
				camera.put("online", joined ? "yes" : "no");
				cameras.save();
				if (joined) {
					// the network it is on now, as its records give it to the app
					byte[] profile = record(camera, 1009);
					putString(profile, 64, 128, ssid);
					putString(profile, 327, 256, password);
					store(serial, 1009, profile);
					byte[] credentials = record(camera, 15);
					putString(credentials, 1268, 64, ssid);
					putString(credentials, 1332, 128, password);
					credentials[1460] = 1;
					store(serial, 15, credentials);
				}
				xml.append("<ResponseStatus><statusCode>").append(joined ? 0 : 1).append("</statusCode></ResponseStatus>");
			} else {
				Web.reply(exchange, 404, "text/plain", "no such page");
				return;
			}
		}
		Web.reply(exchange, 200, "application/xml", xml.toString());
	}

	/** The text of an element of a small XML document (the entities the app writes undone). */
	private static String element(String xml, String name) {
		int start = xml.indexOf("<" + name + ">");
		int end = xml.indexOf("</" + name + ">");
		if (start < 0 || end < start) {
			return "";
		}
		return xml.substring(start + name.length() + 2, end).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	/**
	 * The run raises a camera's event with a file in target/standin-data/camera-events named for the camera's serial,
	 * holding the event's type (Motion, Audio or Customer); the camera raises it and the file goes.
	 */
	static void watch() {
		Thread watcher = new Thread(() -> {
			while (true) {
				File[] events = StandIns.data("camera-events").listFiles();
				for (File event : events == null ? new File[0] : events) {
					try {
						String type = new String(Files.readAllBytes(event.toPath()), StandardCharsets.UTF_8).trim();
						Files.delete(event.toPath());
						raise(event.getName(), type.isEmpty() ? "Motion" : type);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "standin-camera-events");
		watcher.setDaemon(true);
		watcher.start();
	}

	/**
	 * One frame of a camera's picture in a call, as the RTP packets it sends (payload type 96, 90 kHz clock): H.264
	 * SPS, PPS and a key-frame slice, each in a packet of its own. The slice holds no real picture: the app's decoder
	 * stand-in shows any frame as one colour.
	 */
	public static List<byte[]> video(int sequence, long timestamp) {
		byte[][] units = { { 0x67, 0x42, 0x00, 0x1e }, { 0x68, (byte) 0xce, 0x3c, (byte) 0x80 }, { 0x65, (byte) 0x88, (byte) 0x84, 0x00, 0x33 } };
		List<byte[]> packets = new ArrayList<byte[]>();
		for (int i = 0; i < units.length; i++) {
			packets.add(rtp(96 | (i == units.length - 1 ? 0x80 : 0), sequence + i, timestamp, 0x5ca11e00, units[i]));
		}
		return packets;
	}

	/** An RTP packet: version 2, the payload type (with the marker bit), sequence number, timestamp and SSRC, then the payload. */
	static byte[] rtp(int type, int sequence, long timestamp, int ssrc, byte[] payload) {
		byte[] packet = new byte[12 + payload.length];
		packet[0] = (byte) 0x80;
		packet[1] = (byte) type;
		packet[2] = (byte) (sequence >> 8);
		packet[3] = (byte) sequence;
		for (int b = 0; b < 4; b++) {
			packet[4 + b] = (byte) (timestamp >> (24 - 8 * b));
			packet[8 + b] = (byte) (ssrc >> (24 - 8 * b));
		}
		System.arraycopy(payload, 0, packet, 12, payload.length);
		return packet;
	}

	/** The row of cameras.tsv whose jid is this bare jid (or whose serial is its user part). */
	static Map<String, String> camera(String bareJid) throws IOException {
		String jid = bareJid.split("/")[0];
		for (Map<String, String> row : Table.load("cameras").rows) {
			if (jid.equalsIgnoreCase(row.get("jid")) || jid.equalsIgnoreCase(row.get("serial") + "@im.service.example")) {
				return row;
			}
		}
		return null;
	}

	// ---- ipc://: an 85-byte header (command at 6, action at 10, payload length at 13), then the record

	private static List<String> ipc(Map<String, String> camera, byte[] packet) throws IOException {
		if (packet.length < HEADER) {
			return Collections.emptyList();
		}
		int cmd = readInt(packet, 6);
		int action = packet[10] & 255;
		int length = Math.max(0, Math.min(readInt(packet, 13), packet.length - HEADER));
		byte[] payload = Arrays.copyOfRange(packet, HEADER, HEADER + length);
		byte[] reply = null;
		if (action == 4) {
			write(camera, cmd, payload);
		} else if (action == 7) {
			reply = query(camera, cmd, payload);
			// a query's answer carries a record (read as one); a command's (format) only its action
			action = reply == null ? 7 : 0;
		} else {
			reply = read(camera, cmd, payload);
		}
		byte[] answer = Arrays.copyOf(packet, HEADER + (reply == null ? 0 : reply.length));
		answer[10] = (byte) action;
		writeInt(answer, 13, reply == null ? 0 : reply.length);
		if (reply != null) {
			System.arraycopy(reply, 0, answer, HEADER, reply.length);
		}
		return Collections.singletonList("ipc://" + Base64.getEncoder().encodeToString(answer));
	}

	/** A get: the stored record of the command, with what the camera knows itself written in. */
	private static byte[] read(Map<String, String> camera, int cmd, byte[] payload) throws IOException {
		String serial = camera.get("serial");
		switch (cmd) {
			case 24: {
				byte[] info = record(camera, cmd);
				putString(info, 64, 32, camera.get("model"));
				putString(info, 96, 16, camera.get("firmware"));
				putString(info, 176, 32, serial.toLowerCase());
				return info;
			}
			case 25: {
				byte[] user = record(camera, cmd);
				putString(user, 17, 16, camera.get("key"));
				return user;
			}
			case 45:
				return storage(camera);
			case 151:
			case 1010:
				return scan(serial);
			case 1014: {
				// the network joined on the interface the app names (its token), as the app reads HashBlock
				byte[] hash = new byte[128];
				String token = string(payload, 0, 64);
				if (token.equals(string(record(camera, 1008), 617, 64))) {
					putString(hash, 0, 128, joinedNetwork(camera));
				}
				return hash;
			}
			case 1016: {
				// the interface in use: the wireless one while joined to a network, else the wired one
				byte[] options = record(camera, 1008);
				byte[] current = new byte[64];
				putString(current, 0, 64, string(options, joinedNetwork(camera).isEmpty() ? 230 : 617, 64));
				return current;
			}
			default:
				return record(camera, cmd);
		}
	}

	/** A set: the camera keeps the record (at its own size); some settings it acts on at once. */
	private static void write(Map<String, String> camera, int cmd, byte[] payload) throws IOException {
		if (cmd == 1023) {
			// the live view's cloud recording (no payload): the camera records a clip as the user's event (raise)
			cloud(camera.get("serial"));
			return;
		}
		if (payload.length == 0) {
			return;
		}
		byte[] stored = record(camera, cmd);
		System.arraycopy(payload, 0, stored, 0, Math.min(payload.length, stored.length));
		switch (cmd) {
			case 25: {
				Table cameras = Table.load("cameras");
				cameras.find("serial", camera.get("serial")).put("key", string(stored, 17, 16));
				cameras.save();
				break;
			}
			case 1011:
				// a firmware upgrade (KeyBlock: the file's address at 4)
				upgrade(camera.get("serial"), camera.get("model"), string(stored, 4, 128));
				break;
			case 15:
				// joined when a network of that name takes the password; the camera reports it at 1460
				stored[1460] = (byte) (network(camera.get("serial"), string(stored, 1268, 64), string(stored, 1332, 128)) ? 1 : 0);
				break;
			default:
				break;
		}
		store(camera.get("serial"), cmd, stored);
	}

	/** A recording the user asks for, raised on a thread of its own: raise sends its chat outside the lock this answer holds. */
	private static void cloud(final String serial) {
		Thread recording = new Thread(() -> {
			try {
				raise(serial, "Customer");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}, "standin-camera-cloud");
		recording.setDaemon(true);
		recording.start();
	}

	/**
	 * The camera fetches the firmware file from the address (in the background, as it answers at once) and then runs
	 * the version its name gives (MODEL_VERSION.bin); a file it cannot fetch leaves the firmware as it was.
	 */
	private static void upgrade(final String serial, final String model, final String address) {
		Thread upgrade = new Thread(() -> {
			try (InputStream in = new URL(address).openStream()) {
				in.readAllBytes();
				String name = address.substring(address.lastIndexOf('/') + 1).replaceFirst("\\.bin$", "");
				if (name.startsWith(model + "_")) {
					synchronized (Table.LOCK) {
						Table cameras = Table.load("cameras");
						cameras.find("serial", serial).put("firmware", name.substring(model.length() + 1));
						cameras.save();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}, "standin-camera-upgrade");
		upgrade.setDaemon(true);
		upgrade.start();
	}

	/** Action 7: searches of the SD card (152 days of a month, 47 count of a day, 59 a page of them) and format (50). */
	private static byte[] query(Map<String, String> camera, int cmd, byte[] payload) throws IOException {
		String serial = camera.get("serial");
		switch (cmd) {
			case 152: {
				// year - 1900 at 0, month (0-based) at 4: one byte a day, 1 where something was recorded
				byte[] days = new byte[31];
				for (Map<String, String> recording : recordings(serial)) {
					LocalDateTime start = LocalDateTime.parse(recording.get("start"), TIME);
					if (start.getYear() == readInt(payload, 0) + 1900 && start.getMonthValue() == readInt(payload, 4) + 1) {
						days[start.getDayOfMonth() - 1] = 1;
					}
				}
				return days;
			}
			case 47:
			case 59: {
				List<Map<String, String>> found = search(camera, payload);
				int page = cmd == 59 ? Math.max(1, readInt(payload, 4)) : 1;
				List<Map<String, String>> shown = cmd == 59
						? found.subList(Math.min(found.size(), (page - 1) * 800), Math.min(found.size(), page * 800))
						: Collections.<Map<String, String>>emptyList();
				byte[] result = new byte[20 + 69 * shown.size()];
				writeInt(result, 16, cmd == 59 ? shown.size() : found.size());
				for (int i = 0; i < shown.size(); i++) {
					// start and end: year, month (0-based), day, hour, minute, second, as the timeline reads them
					int at = 20 + i * 69;
					for (String end : new String[] { "start", "end" }) {
						LocalDateTime time = LocalDateTime.parse(shown.get(i).get(end), TIME);
						int[] fields = { time.getYear(), time.getMonthValue() - 1, time.getDayOfMonth(), time.getHour(), time.getMinute(), time.getSecond() };
						for (int field : fields) {
							writeInt(result, at, field);
							at += 4;
						}
					}
					result[20 + i * 69 + 61] = (byte) readInt(payload, 12);
				}
				return result;
			}
			case 50: {
				Table recordings = Table.load("camera-recordings");
				recordings.rows.removeAll(recordings.where("serial", serial));
				recordings.save();
				return null;
			}
			default:
				return null;
		}
	}

	/** The recordings of the day and type that a search record (ScheduleRecord) asks for, by start time. */
	private static List<Map<String, String>> search(Map<String, String> camera, byte[] payload) throws IOException {
		LocalDate from = LocalDate.of(readInt(payload, 16), readInt(payload, 20), readInt(payload, 24));
		LocalDate to = LocalDate.of(readInt(payload, 40), readInt(payload, 44), readInt(payload, 48));
		String type = eventType(camera.get("model"), readInt(payload, 12));
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> recording : recordings(camera.get("serial"))) {
			LocalDate day = LocalDateTime.parse(recording.get("start"), TIME).toLocalDate();
			if (recording.get("type").equals(type) && !day.isBefore(from) && !day.isAfter(to)) {
				found.add(recording);
			}
		}
		found.sort((a, b) -> a.get("start").compareTo(b.get("start")));
		return found;
	}

	/** The recording type of a search's event token: the P6410 counts its tokens one lower for continuous and manual. */
	private static String eventType(String model, int token) {
		int shift = "SNH-P6410BN".equals(model) ? 1 : 0;
		if (token == 3) {
			return "motion";
		} else if (token == 7) {
			return "audio";
		} else if (token == 10 - shift) {
			return "continuous";
		} else if (token == 9 - shift) {
			return "manual";
		}
		return "";
	}

	private static List<Map<String, String>> recordings(String serial) throws IOException {
		return Table.load("camera-recordings").where("serial", serial);
	}

	/** The storage record (45): total MB at 10, free MB at 14, the card's state at 18 (9 or 11 working, 2 error, 4 or 1 stopped). */
	private static byte[] storage(Map<String, String> camera) throws IOException {
		String serial = camera.get("serial");
		byte[] storage = record(camera, 45);
		String card = option(serial, "sdcard", "absent");
		int total = card.equals("present") ? Integer.parseInt(option(serial, "sdSizeMB", "0")) : 0;
		long seconds = 0;
		for (Map<String, String> recording : recordings(serial)) {
			seconds += java.time.Duration.between(LocalDateTime.parse(recording.get("start"), TIME), LocalDateTime.parse(recording.get("end"), TIME)).getSeconds();
		}
		boolean inUse = record(camera, 46)[0] == 1;
		writeInt(storage, 10, total);
		writeInt(storage, 14, (int) Math.max(0, total - seconds / SECONDS_PER_MB));
		// the E6411, E6440 and C6440 report a working card as 11, the P6410 a stopped one as 4
		int working = Arrays.asList("SNH-E6411BN", "SNH-E6440BN", "SNH-C6440BN").contains(camera.get("model")) ? 11 : 9;
		int stopped = "SNH-P6410BN".equals(camera.get("model")) ? 4 : 1;
		storage[18] = (byte) (card.equals("error") ? 2 : card.equals("present") && inUse ? working : stopped);
		return storage;
	}

	/** The scan list (151, 1010): a count, then 84 bytes a network: SSID (64), security (16), signal (1). */
	private static byte[] scan(String serial) throws IOException {
		List<Map<String, String>> networks = Table.load("camera-networks").where("serial", serial);
		byte[] list = new byte[4 + 84 * Math.max(1, networks.size())];
		writeInt(list, 0, networks.size());
		for (int i = 0; i < networks.size(); i++) {
			putString(list, 4 + i * 84, 64, networks.get(i).get("ssid"));
			putString(list, 4 + i * 84 + 64, 16, networks.get(i).get("security"));
			list[4 + i * 84 + 80] = (byte) Integer.parseInt(networks.get(i).get("signal"));
		}
		return list;
	}

	private static boolean network(String serial, String ssid, String password) throws IOException {
		for (Map<String, String> network : Table.load("camera-networks").where("serial", serial)) {
			if (network.get("ssid").equals(ssid) && network.get("password").equals(password)) {
				return true;
			}
		}
		return false;
	}

	/** The Wi-Fi network a BN camera is on: wireless on (1008) and the network it was given (1009) takes its password. */
	private static String joinedNetwork(Map<String, String> camera) throws IOException {
		byte[] options = record(camera, 1008);
		byte[] profile = record(camera, 1009);
		String ssid = string(profile, 64, 128);
		return options[681] == 1 && network(camera.get("serial"), ssid, string(profile, 327, 256)) ? ssid : "";
	}

	// ---- ctrl://: "name=value&param=value...&seq=N&id=admin&pw=KEY"; the answer "name=error&params&seq=N"

	private static String ctrl(Map<String, String> camera, String request) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		String name = null;
		String value = "";
		for (String pair : request.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String val = eq < 0 ? "" : pair.substring(eq + 1);
			if (name == null) {
				name = key;
				value = val;
			} else {
				params.put(key, val);
			}
		}
		if (name == null || params.get("seq") == null) {
			return null;
		}
		String serial = camera.get("serial");
		Map<String, String> answer = new LinkedHashMap<String, String>();
		int error = 0;
		if (!camera.get("key").equals(params.get("pw"))) {
			error = 200;
		} else if (name.equals("led")) {
			if (value.equals("get")) {
				answer.put("status", option(serial, "led", "on"));
			} else {
				setOption(serial, "led", value);
			}
		} else if (name.equals("nightv") || name.equals("evnoti")) {
			setOption(serial, name, value);
		} else if (name.equals("playback")) {
			setOption(serial, "music", value.equals("on") ? params.getOrDefault("title", "") : "");
		} else if (name.equals("record")) {
			error = record(camera, value, params, answer);
		} else if (name.equals("strm")) {
			error = stream(serial, value, params, answer);
		} else if (name.equals("portmap")) {
			// the camera's RTSP port, inside its network and as its router maps it outside (both this machine)
			String port = option(serial, "rtspPort", "554");
			answer.put("protocol", params.getOrDefault("protocol", "TCP"));
			answer.put("intip", "127.0.0.1");
			answer.put("intport", port);
			answer.put("extip", "127.0.0.1");
			answer.put("extport", port);
		} else {
			error = 300;
		}
		StringBuilder reply = new StringBuilder(name).append('=').append(error);
		for (Map.Entry<String, String> param : answer.entrySet()) {
			reply.append('&').append(param.getKey()).append('=').append(param.getValue());
		}
		return reply.append("&seq=").append(params.get("seq")).toString();
	}

	/**
	 * record=on: a manual recording on the SD card (length seconds), numbered rno (400 without a working card, 401 while
	 * an event's recording is being written); record=off&rno=N ends it now.
	 */
	private static int record(Map<String, String> camera, String value, Map<String, String> params, Map<String, String> answer) throws IOException {
		String serial = camera.get("serial");
		if (value.equals("on")) {
			if (storage(camera)[18] != 9 && storage(camera)[18] != 11) {
				return 400;
			}
			LocalDateTime now = LocalDateTime.now().withNano(0);
			for (Map<String, String> recording : recordings(serial)) {
				// busy while it still writes an event's recording
				if ((recording.get("type").equals("motion") || recording.get("type").equals("audio"))
						&& recording.get("end").compareTo(now.format(TIME)) > 0) {
					return 401;
				}
			}
			int length = Integer.parseInt(params.getOrDefault("length", "30"));
			String number = String.valueOf(next(serial));
			Table recordings = Table.load("camera-recordings");
			recordings.add(serial, "manual", now.format(TIME), now.plusSeconds(length).format(TIME), number);
			recordings.save();
			answer.put("rno", number);
			return 0;
		}
		Table recordings = Table.load("camera-recordings");
		for (Map<String, String> recording : recordings.where("serial", serial)) {
			if (recording.get("number").equals(params.get("rno"))) {
				String now = LocalDateTime.now().withNano(0).format(TIME);
				if (now.compareTo(recording.get("end")) < 0) {
					recording.put("end", now.compareTo(recording.get("start")) > 0 ? now : recording.get("start"));
					recordings.save();
				}
				return 0;
			}
		}
		return 400;
	}

	/**
	 * strm=in: the talk-back session (sno), one at a time (401 while one is open); strm=out&type=video: the relayed
	 * video (sno, expire); strm=off&sno=N closes the session of that number.
	 */
	private static int stream(String serial, String value, Map<String, String> params, Map<String, String> answer) throws IOException {
		if (value.equals("in")) {
			if (!option(serial, "mic", "").isEmpty()) {
				return 401;
			}
			String number = String.valueOf(next(serial));
			setOption(serial, "mic", number);
			answer.put("sno", number);
		} else if (value.equals("out")) {
			String number = String.valueOf(next(serial));
			setOption(serial, "relay", number);
			answer.put("sno", number);
			answer.put("expire", params.getOrDefault("expire", "420"));
		} else {
			String number = params.getOrDefault("sno", "");
			if (params.containsKey("delayed")) {
				// a relay kept on for its delay
				answer.put("sno", number);
				answer.put("delayed", params.get("delayed"));
			} else if (number.equals(option(serial, "mic", ""))) {
				setOption(serial, "mic", "");
			} else if (number.equals(option(serial, "relay", ""))) {
				setOption(serial, "relay", "");
			} else {
				return 400;
			}
		}
		return 0;
	}

	/** The next session or recording number of a camera. */
	private static int next(String serial) throws IOException {
		int number = Integer.parseInt(option(serial, "sequence", "0")) + 1;
		setOption(serial, "sequence", String.valueOf(number));
		return number;
	}

	// ---- the data

	private static String option(String serial, String name, String otherwise) throws IOException {
		return Table.load("camera-options").value(serial, name, otherwise);
	}

	private static void setOption(String serial, String name, String value) throws IOException {
		Table options = Table.load("camera-options");
		options.setValue(serial, name, value);
		options.save();
	}

	/** The camera's record of a command: its own (serial), else what a camera of its model (or any) starts with. */
	static byte[] record(Map<String, String> camera, int cmd) throws IOException {
		Table records = Table.load("camera-records");
		for (String owner : new String[] { camera.get("serial"), camera.get("model"), "*" }) {
			for (Map<String, String> row : records.where("camera", owner)) {
				if (row.get("cmd").equals(String.valueOf(cmd))) {
					return build(row);
				}
			}
		}
		return new byte[DEFAULT_SIZE];
	}

	private static byte[] build(Map<String, String> row) {
		String data = row.get("data");
		if (!data.isEmpty()) {
			byte[] bytes = new byte[data.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
			}
			return bytes;
		}
		byte[] record = new byte[row.get("size").isEmpty() ? DEFAULT_SIZE : Integer.parseInt(row.get("size"))];
		for (String field : row.get("fields").split(";")) {
			int eq = field.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String[] place = field.substring(0, eq).split(":");
			int offset = Integer.parseInt(place[0].trim());
			String value = field.substring(eq + 1);
			String type = place.length > 1 ? place[1] : "b";
			if (type.equals("s")) {
				byte[] text = value.getBytes(StandardCharsets.UTF_8);
				System.arraycopy(text, 0, record, offset, text.length);
			} else if (type.equals("i")) {
				writeInt(record, offset, Integer.parseInt(value.trim()));
			} else {
				record[offset] = (byte) Integer.parseInt(value.trim());
			}
		}
		return record;
	}

	private static void store(String serial, int cmd, byte[] record) throws IOException {
		String hex = hex(record);
		Table records = Table.load("camera-records");
		for (Map<String, String> row : records.where("camera", serial)) {
			if (row.get("cmd").equals(String.valueOf(cmd))) {
				row.put("data", hex);
				records.save();
				return;
			}
		}
		records.add(serial, String.valueOf(cmd), String.valueOf(record.length), "", hex);
		records.save();
	}

	// ---- bytes: little-endian ints, zero-padded strings, hex

	static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 255));
		}
		return hex.toString();
	}

	static int readInt(byte[] data, int offset) {
		if (offset + 4 > data.length) {
			return 0;
		}
		return (data[offset] & 255) | (data[offset + 1] & 255) << 8 | (data[offset + 2] & 255) << 16 | (data[offset + 3] & 255) << 24;
	}

	static void writeInt(byte[] data, int offset, int value) {
		for (int i = 0; i < 4; i++) {
			data[offset + i] = (byte) (value >> (8 * i));
		}
	}

	static String string(byte[] data, int offset, int length) {
		int end = offset;
		while (end < Math.min(data.length, offset + length) && data[end] != 0) {
			end++;
		}
		return new String(data, offset, end - offset, StandardCharsets.UTF_8).trim();
	}

	static void putString(byte[] data, int offset, int length, String text) {
		byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
		Arrays.fill(data, offset, offset + length, (byte) 0);
		System.arraycopy(bytes, 0, data, offset, Math.min(bytes.length, length));
	}
}
