/*
 * Stand-in for the platform's camera web pages: the serial check scripts/ajax/ajax_regist.jsp on
 * www-eu01.camera-service.example (AddCameraIntro, GET) and www-eu01.camserver.example (the wizard's
 * WifiDirectCameraReadyActivity, POST), the cloud events page event.stw (EventList: list, delete one, delete
 * all) and the event videos whose address the cam service's VID hands out. From stubs/data cameras and events;
 * a deleted event is written back. The videos are one plain file, stubs/data/videos/event.mp4.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CameraWeb {

	private static final String VIDEOS = "https://www-eu01.camera-service.example/web/video/";

	private CameraWeb() {
	}

	static void start() throws Exception {
		Web.https("www-eu01.camera-service.example", 443, "/web/scripts/ajax/ajax_regist.jsp", CameraWeb::serialCheck);
		Web.https("www-eu01.camserver.example", 443, "/web/scripts/ajax/ajax_regist.jsp", CameraWeb::serialCheck);
		Web.https("www-eu01.camera-service.example", 443, "/web/event.stw", CameraWeb::events);
		Web.https("www-eu01.camera-service.example", 443, "/web/video/", CameraWeb::video);
	}

	/** The address of an event's video. */
	static String videoUrl(String key) {
		return VIDEOS + key + ".mp4";
	}

	/** data=CHECK_USER;serial: OK for a known camera that is not registered yet, NOK otherwise. */
	private static void serialCheck(HttpExchange exchange) throws IOException {
		String data = String.valueOf(Web.params(exchange).get("data"));
		Map<String, String> camera = data.startsWith("CHECK_USER;")
				? CamService.camera(Table.load("cameras"), data.substring("CHECK_USER;".length())) : null;
		Web.reply(exchange, 200, "text/plain", camera != null && !"yes".equals(camera.get("registered")) ? "OK" : "NOK");
	}

	/**
	 * action m: the events start..end (from 1, newest first) of a camera of the user, as the JSON list that
	 * EventList reads; d: deletes the event ev_id (its id, or its video's key, as rows from the cam service's
	 * list name it); a: deletes all the camera's events.
	 */
	private static void events(HttpExchange exchange) throws IOException {
		Map<String, String> p = Web.params(exchange);
		synchronized (Table.LOCK) {
			Map<String, String> camera = CamService.camera(Table.load("cameras"), p.get("serial"));
			if (camera == null || !camera.get("owner").equals(p.get("username"))) {
				Web.reply(exchange, 403, "text/plain", "not a camera of " + p.get("username"));
				return;
			}
			Table events = Table.load("events");
			List<Map<String, String>> own = new ArrayList<Map<String, String>>();
			for (Map<String, String> event : events.rows) {
				if (event.get("serial").equalsIgnoreCase(camera.get("serial"))) {
					own.add(event);
				}
			}
			String action = String.valueOf(p.get("action"));
			if (action.equals("m")) {
				own.sort((a, b) -> b.get("time").compareTo(a.get("time")));
				int start = Integer.parseInt(p.get("start"));
				int end = Math.min(own.size(), Integer.parseInt(p.get("end")));
				StringBuilder list = new StringBuilder("[");
				for (int i = Math.max(0, start - 1); i < end; i++) {
					Map<String, String> event = own.get(i);
					list.append(list.length() > 1 ? "," : "").append("{\"ev_id\":\"").append(event.get("id")).append("\",\"ev_type\":\"")
							.append(event.get("type").substring(0, 1)).append("\",\"time\":\"").append(time(event.get("time")))
							.append("\",\"you_url\":\"\",\"pic_url\":\"\",\"gdrive_url\":\"\"}");
				}
				Web.reply(exchange, 200, "application/json", list.append("]").toString());
			} else if (action.equals("d") || action.equals("a")) {
				int before = events.rows.size();
				for (Map<String, String> event : own) {
					if (action.equals("a") || event.get("id").equals(p.get("ev_id")) || event.get("key").equals(p.get("ev_id"))) {
						events.rows.remove(event);
					}
				}
				events.save();
				boolean done = action.equals("a") || before > events.rows.size();
				Web.reply(exchange, done ? 200 : 404, "text/plain", done ? "OK" : "NOK");
			} else {
				Web.reply(exchange, 400, "text/plain", "unknown action");
			}
		}
	}

	/** An event's video: the one stand-in file, for a key the events hold. */
	private static void video(HttpExchange exchange) throws IOException {
		String name = Downloads.name(exchange, "/web/video/");
		if (!name.endsWith(".mp4") || Table.load("events").find("key", name.substring(0, name.length() - 4)) == null) {
			Web.reply(exchange, 404, "text/plain", "no such video");
		} else {
			Downloads.file(exchange, "videos", "event.mp4", "video/mp4");
		}
	}

	/** yyyyMMddHHmmssSSS as "yyyy-MM-dd HH:mm:ss". */
	private static String time(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat("yyyyMMddHHmmssSSS").parse(time));
		} catch (ParseException e) {
			return time;
		}
	}
}
