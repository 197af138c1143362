/*
 * Stand-in for the cam service, the outside server at config.properties' camServicesUrl
 * (http://localhost:8080/camservices). It answers the form requests of unnamed.CamServiceManager (sent by
 * HttpTransport: request=NAME and the call's fields) with the <RESPONSE> XML that the unnamed.*Response classes
 * bind, from stubs/data: viewer-users (CAMLOG), installations (INSTVAL, CAMS), cameras (CAMS, ADDCAM, CAMPS,
 * UPDCAM, DELCAM, CHECKCAM) and events (VIDS, VID). What ADDCAM, UPDCAM and DELCAM change is written back.
 * RemoteSession's remoteServicesUrl_* address is never called by the code, so it has no stand-in.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class CamService {

	private CamService() {
	}

	static void start() throws Exception {
		Web.http("localhost", 8080, "/camservices", CamService::handle);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = Web.params(exchange);
		String answer;
		synchronized (Table.LOCK) {
			answer = answer(String.valueOf(p.get("request")), p);
		}
		Web.reply(exchange, 200, "text/xml; charset=UTF-8", answer);
	}

	private static String answer(String request, Map<String, String> p) throws IOException {
		switch (request) {
		case "CAMLOG":
			return login(p.get("txtUser"), p.get("txtPassword"));
		case "INSTVAL":
			return validateInstallation(p.get("insNumber"), p.get("matricula"), p.get("srvreqnum"));
		case "CAMS":
			return cameras(p.get("insNumber"));
		case "ADDCAM1":
		case "ADDCAM2":
			return addCamera(request.endsWith("1"), p);
		case "CAMPS1":
		case "CAMPS2":
			return pollCamera(p.get("serial"));
		case "UPDCAM":
			return renameCamera(p.get("serial"), p.get("alias"));
		case "DELCAM":
			return deleteCamera(p.get("serial"));
		case "CHECKCAM":
			return checkCamera(p.get("serial"), p.get("insNumber"));
		case "VIDS":
			return videos(p);
		case "VID":
			return videoUrl(p.get("objectKey"));
		default:
			return error(99, "Unknown request " + request);
		}
	}

	/** CAMLOG: a viewer user's password, then the user's installations with their type. */
	private static String login(String user, String password) throws IOException {
		Map<String, String> row = Table.load("viewer-users").find("user", user);
		if (row == null || !row.get("password").equals(password)) {
			return error(1, "Wrong user or password.");
		}
		Table installations = Table.load("installations");
		StringBuilder list = new StringBuilder();
		int total = 0;
		for (String number : row.get("installations").split(",")) {
			Map<String, String> installation = installations.find("number", number.trim());
			if (installation != null) {
				list.append("<Installation><Number>").append(esc(installation.get("number"))).append("</Number><Type>")
						.append(esc(installation.get("type"))).append("</Type></Installation>");
				total++;
			}
		}
		String installationsXml = total == 0 ? "" : "<INSTALLATIONS Total=\"" + total + "\">" + list + "</INSTALLATIONS>";
		return ok(null, "OK", "<HASH>" + UUID.randomUUID() + "</HASH>" + installationsXml);
	}

	/** INSTVAL: the installer entry's installation, installer and maintenance number; its XMPP account. */
	private static String validateInstallation(String number, String installer, String maintenance) throws IOException {
		Map<String, String> installation = installation(number);
		if (installation == null) {
			return error(2, "Unknown installation " + number + ".");
		}
		if (!installation.get("installer").equalsIgnoreCase(String.valueOf(installer).trim())) {
			return error(3, "Installation " + number + " is not assigned to installer " + installer + ".");
		}
		if (!installation.get("maintenance").equalsIgnoreCase(String.valueOf(maintenance).trim())) {
			return error(3, "Wrong maintenance number for installation " + number + ".");
		}
		return ok(null, "OK", xmppUser(installation));
	}

	/** CAMS: the installation's XMPP account and the cameras registered to it. */
	private static String cameras(String number) throws IOException {
		Map<String, String> installation = installation(number);
		if (installation == null) {
			return error(2, "Unknown installation " + number + ".");
		}
		StringBuilder list = new StringBuilder();
		List<Map<String, String>> cameras = Table.load("cameras").where("owner", installation.get("xmppUser"));
		for (Map<String, String> camera : cameras) {
			list.append("<CAMARA IdInterno=\"").append(esc(camera.get("serial"))).append("\" descrip=\"").append(esc(camera.get("name")))
					.append("\" connection=\"").append("yes".equals(camera.get("lan")) ? "LAN" : "P2P").append("\"><NUMINST>")
					.append(esc(installation.get("number"))).append("</NUMINST></CAMARA>");
		}
		return ok(null, "OK", xmppUser(installation) + "<CAMERAS Total=\"" + cameras.size() + "\">" + list + "</CAMERAS>");
	}

	/**
	 * ADDCAM1 registers a known camera that no other account holds to the installation's XMPP user (name, model,
	 * firmware and the camera's new key from the request) and answers WAIT; ADDCAM2 reports it active once it is registered to that user.
	 */
	private static String addCamera(boolean first, Map<String, String> p) throws IOException {
		Table cameras = Table.load("cameras");
		Map<String, String> camera = camera(cameras, p.get("serial"));
		String owner = String.valueOf(p.get("xmppUser"));
		if (camera == null) {
			return error(4, "Unknown camera " + p.get("serial") + ".");
		}
		boolean registered = "yes".equals(camera.get("registered"));
		if (registered && !owner.equals(camera.get("owner"))) {
			return error(5, "The camera " + camera.get("serial") + " is registered to another account.");
		}
		if (!first) {
			return registered ? ok(null, "The camera " + camera.get("name") + " is registered.", session(camera, cameras))
					: error(6, "The camera " + camera.get("serial") + " is not being registered.");
		}
		camera.put("registered", "yes");
		camera.put("owner", owner);
		camera.put("name", String.valueOf(p.get("alias")));
		put(camera, "model", p.get("model"));
		put(camera, "firmware", p.get("firmware"));
		put(camera, "key", p.get("passCam"));
		cameras.save();
		return ok("WAIT", "Registering the camera " + camera.get("name") + ".", session(camera, cameras));
	}

	/** The registration's session id and the camera's zone (its place among the owner's cameras). */
	private static String session(Map<String, String> camera, Table cameras) {
		return "<PROTOMSESSIONID>ps-" + esc(camera.get("serial")) + "</PROTOMSESSIONID><NUMIBSZONE>"
				+ (cameras.where("owner", camera.get("owner")).indexOf(camera) + 1) + "</NUMIBSZONE>";
	}

	/** CAMPS: whether a known camera is connected to the service. */
	private static String pollCamera(String serial) throws IOException {
		Map<String, String> camera = camera(Table.load("cameras"), serial);
		if (camera == null) {
			return error(4, "Unknown camera " + serial + ".");
		}
		return "yes".equals(camera.get("online")) ? ok(null, "The camera " + camera.get("serial") + " is connected.", "")
				: ok("WAIT", "The camera " + camera.get("serial") + " is not connected yet.", "");
	}

	/** UPDCAM: a registered camera's new name. */
	private static String renameCamera(String serial, String alias) throws IOException {
		Table cameras = Table.load("cameras");
		Map<String, String> camera = camera(cameras, serial);
		if (camera == null || !"yes".equals(camera.get("registered"))) {
			return error(4, "Unknown camera " + serial + ".");
		}
		camera.put("name", String.valueOf(alias));
		cameras.save();
		return ok(null, "The camera is now called " + alias + ".", "");
	}

	/** DELCAM: a registered camera leaves its owner. */
	private static String deleteCamera(String serial) throws IOException {
		Table cameras = Table.load("cameras");
		Map<String, String> camera = camera(cameras, serial);
		if (camera == null || !"yes".equals(camera.get("registered"))) {
			return error(4, "Unknown camera " + serial + ".");
		}
		camera.put("registered", "no");
		camera.put("owner", "");
		camera.put("name", "");
		cameras.save();
		return ok(null, "The camera " + camera.get("serial") + " was removed.", "");
	}

	/** CHECKCAM: a known camera that is free or already the installation's. */
	private static String checkCamera(String serial, String number) throws IOException {
		Map<String, String> camera = camera(Table.load("cameras"), serial);
		Map<String, String> installation = installation(number);
		if (camera == null) {
			return error(4, "Unknown camera " + serial + ".");
		}
		if ("yes".equals(camera.get("registered")) && (installation == null || !installation.get("xmppUser").equals(camera.get("owner")))) {
			return error(5, "The camera " + camera.get("serial") + " is registered to another account.");
		}
		return ok(null, "OK", "");
	}

	/** VIDS: one page of a camera's cloud events (type and time window when given), newest first unless ASC. */
	private static String videos(Map<String, String> p) throws IOException {
		String serial = String.valueOf(p.get("serial"));
		if (camera(Table.load("cameras"), serial) == null) {
			return error(4, "Unknown camera " + serial + ".");
		}
		List<Map<String, String>> events = new ArrayList<Map<String, String>>();
		for (Map<String, String> event : Table.load("events").rows) {
			if (event.get("serial").equalsIgnoreCase(serial) && matches(p.get("eventType"), event.get("type"))
					&& (blank(p.get("fromTime")) || event.get("time").compareTo(p.get("fromTime")) >= 0)
					&& (blank(p.get("toTime")) || event.get("time").compareTo(p.get("toTime")) <= 0)) {
				events.add(event);
			}
		}
		final int order = "ASC".equalsIgnoreCase(p.get("order")) ? 1 : -1;
		events.sort((a, b) -> order * a.get("time").compareTo(b.get("time")));
		int size = Integer.parseInt(p.get("numEvents"));
		int from = Math.min(events.size(), (Integer.parseInt(p.get("page")) - 1) * size);
		List<Map<String, String>> page = events.subList(from, Math.min(events.size(), from + size));
		StringBuilder list = new StringBuilder();
		for (Map<String, String> event : page) {
			list.append("<VIDEO><ID>").append(esc(event.get("id"))).append("</ID><KEY>").append(esc(event.get("key")))
					.append("</KEY><TYPE>").append(esc(event.get("type"))).append("</TYPE><VIDEO_TIME>").append(esc(event.get("time")))
					.append("</VIDEO_TIME><VIDEO_SIZE>").append(esc(event.get("size"))).append("</VIDEO_SIZE><FRAMES>")
					.append(esc(event.get("frames"))).append("</FRAMES></VIDEO>");
		}
		return ok(null, "OK", "<VIDEOS Total=\"" + page.size() + "\">" + list + "</VIDEOS>");
	}

	/** VID: the address of an event's video. */
	private static String videoUrl(String key) throws IOException {
		if (Table.load("events").find("key", key) == null) {
			return error(7, "Unknown video " + key + ".");
		}
		return ok(null, "OK", "<URL>" + esc(CameraWeb.videoUrl(key)) + "</URL>");
	}

	private static boolean matches(String wanted, String value) {
		return blank(wanted) || wanted.equalsIgnoreCase(value);
	}

	private static boolean blank(String value) {
		return value == null || value.trim().isEmpty() || "null".equals(value);
	}

	private static void put(Map<String, String> row, String column, String value) {
		if (!blank(value)) {
			row.put(column, value);
		}
	}

	/** An installation by its number (six digits, as CAMS pads it). */
	private static Map<String, String> installation(String number) throws IOException {
		return Table.load("installations").find("number", number);
	}

	/** A camera by serial, in any case (the app sends serials in lower case). */
	static Map<String, String> camera(Table cameras, String serial) {
		for (Map<String, String> camera : cameras.rows) {
			if (camera.get("serial").equalsIgnoreCase(String.valueOf(serial).trim())) {
				return camera;
			}
		}
		return null;
	}

	private static String xmppUser(Map<String, String> installation) {
		return "<USERXMPP><User>" + esc(installation.get("xmppUser")) + "</User><Password>" + esc(installation.get("xmppPassword"))
				+ "</Password></USERXMPP>";
	}

	private static String ok(String status, String message, String body) {
		return "<RESPONSE><RES>OK</RES>" + (status == null ? "" : "<STATUS>" + status + "</STATUS>") + "<CODE>0</CODE><MSG>"
				+ esc(message) + "</MSG>" + body + "</RESPONSE>";
	}

	private static String error(int code, String message) {
		return "<RESPONSE><RES>ERROR</RES><CODE>" + code + "</CODE><MSG>" + esc(message) + "</MSG></RESPONSE>";
	}

	/** Text for XML content and attributes. */
	static String esc(String text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
