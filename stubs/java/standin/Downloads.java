/*
 * Stand-in for the platform's download pages: the notice Notification.stw on notice.example (NoticeManager's
 * JSON), the firmware list cmm/download.do?req=firmware on firmware.example (FirmwareManager's XML) and the
 * firmware files it names, ManualProduct.stw on www-eu01.camservice.example (HelpActivity: the path of a model's
 * manual) and the manuals, and the help guide that R.string.download_help_guide_url names
 * (http://localhost:8080/guide/help_guide.pdf). From stubs/data notices, firmware and manuals; the files are
 * plain files in stubs/data/firmware, manuals and guide.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

public final class Downloads {

	private static final String FIRMWARE_FILES = "https://firmware.example/web/firmware/";

	private Downloads() {
	}

	static void start() throws Exception {
		Web.https("notice.example", 443, "/web/Notification.stw", Downloads::notice);
		Web.https("firmware.example", 443, "/web/cmm/download.do", Downloads::firmwareList);
		Web.https("firmware.example", 443, "/web/firmware/", exchange -> file(exchange, "firmware", name(exchange, "/web/firmware/"), "application/octet-stream"));
		Web.https("www-eu01.camservice.example", 443, "/web/ManualProduct.stw", Downloads::manual);
		Web.https("www-eu01.camservice.example", 443, "/web/manual/", exchange -> file(exchange, "manuals", name(exchange, "/web/manual/"), "application/pdf"));
		Web.http("localhost", 8080, "/guide/", exchange -> file(exchange, "guide", name(exchange, "/guide/"), "application/pdf"));
	}

	/** The newest notice in the language asked for (else in English); idx 0 when there is none. */
	private static void notice(HttpExchange exchange) throws IOException {
		String lang = String.valueOf(Web.params(exchange).get("lang"));
		Map<String, String> newest = null;
		for (String wanted : new String[] {lang, "en"}) {
			for (Map<String, String> notice : Table.load("notices").where("lang", wanted)) {
				if (newest == null || Integer.parseInt(notice.get("idx")) > Integer.parseInt(newest.get("idx"))) {
					newest = notice;
				}
			}
			if (newest != null) {
				break;
			}
		}
		Web.reply(exchange, 200, "application/json; charset=UTF-8", newest == null ? "{\"title\":\"\",\"body\":\"\",\"idx\":0,\"error\":false}"
				: "{\"title\":\"" + json(newest.get("title")) + "\",\"body\":\"" + json(newest.get("body")) + "\",\"idx\":" + newest.get("idx")
						+ ",\"error\":false}");
	}

	/** req=firmware: each model's latest firmware and the address of its file. */
	private static void firmwareList(HttpExchange exchange) throws IOException {
		if (!"firmware".equals(Web.params(exchange).get("req"))) {
			Web.reply(exchange, 400, "text/plain", "unknown req");
			return;
		}
		StringBuilder list = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><FIRMWARE_LIST>");
		for (Map<String, String> firmware : Table.load("firmware").rows) {
			list.append("<FIRMWARE><NAME>").append(CamService.esc(firmware.get("name"))).append("</NAME><MAJOR>").append(firmware.get("major"))
					.append("</MAJOR><MINOR>").append(firmware.get("minor")).append("</MINOR><DATE>").append(firmware.get("date"))
					.append("</DATE><FIRMWARE_FILE>").append(FIRMWARE_FILES).append(CamService.esc(firmware.get("file")))
					.append("</FIRMWARE_FILE></FIRMWARE>");
		}
		Web.reply(exchange, 200, "text/xml; charset=UTF-8", list.append("</FIRMWARE_LIST>").toString());
	}

	/** The path (on this host) of a model's manual in the language asked for, else in English. */
	private static void manual(HttpExchange exchange) throws IOException {
		Map<String, String> p = Web.params(exchange);
		Map<String, String> found = null;
		for (Map<String, String> manual : Table.load("manuals").where("model", p.get("model"))) {
			if (found == null && manual.get("lang").equals("en") || manual.get("lang").equals(p.get("lang"))) {
				found = manual;
			}
		}
		if (found == null) {
			Web.reply(exchange, 404, "text/plain", "no manual for " + p.get("model"));
		} else {
			Web.reply(exchange, 200, "text/plain", "/web/manual/" + found.get("file"));
		}
	}

	static String name(HttpExchange exchange, String prefix) {
		return exchange.getRequestURI().getPath().substring(prefix.length());
	}

	/** A plain file of the data's folder, or 404. */
	static void file(HttpExchange exchange, String folder, String name, String type) throws IOException {
		File file = StandIns.data(folder + "/" + name);
		if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
			Web.reply(exchange, 404, "text/plain", "no such file");
		} else {
			Web.reply(exchange, 200, type, Files.readAllBytes(file.toPath()));
		}
	}

	private static String json(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
