/*
 * Stand-in for the viewer's login service, https://video.monitoring.example:12010/WebService/ws.do (LocaleManager's
 * address). It answers VIDLOG (a GET with txtUser and txtPassword, as FenvanixLoginAsyncTask sends it through
 * CHttpUtil) with the ISO-8859-1 XML that its parser reads: <ERROR idError dsError/> or <CAMARAS Total> holding
 * <Titular> and a <CAMARA> for each camera of the user's installations, from stubs/data viewer-users and
 * viewer-cameras.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class ViewerLoginService {

	private ViewerLoginService() {
	}

	static void start() throws Exception {
		Web.https("video.monitoring.example", 12010, "/WebService/ws.do", ViewerLoginService::handle);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = Web.params(exchange);
		String answer = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + answer(p);
		Web.reply(exchange, 200, "text/xml; charset=ISO-8859-1", answer.getBytes("ISO-8859-1"));
	}

	private static String answer(Map<String, String> p) throws IOException {
		if (!"VIDLOG".equals(p.get("request"))) {
			return error(2, "Unknown request");
		}
		Map<String, String> user = Table.load("viewer-users").find("user", p.get("txtUser"));
		if (user == null || !user.get("password").equals(p.get("txtPassword"))) {
			return error(1, "Wrong user or password");
		}
		List<String> installations = Arrays.asList(user.get("installations").split(","));
		StringBuilder cameras = new StringBuilder();
		int total = 0;
		for (Map<String, String> camera : Table.load("viewer-cameras").rows) {
			if (installations.contains(camera.get("installation"))) {
				cameras.append("<CAMARA IdInterno=\"").append(CamService.esc(camera.get("id"))).append("\" descrip=\"")
						.append(CamService.esc(camera.get("name"))).append("\" connection=\"").append(CamService.esc(camera.get("connection")))
						.append("\"><NUMINST>").append(CamService.esc(camera.get("installation"))).append("</NUMINST><IP>")
						.append(CamService.esc(camera.get("host"))).append("</IP><HttpPort>").append(camera.get("httpPort"))
						.append("</HttpPort><RtspPort>").append(camera.get("rtspPort")).append("</RtspPort><MovPort>").append(camera.get("movPort"))
						.append("</MovPort><User>").append(CamService.esc(camera.get("user"))).append("</User><Password>")
						.append(CamService.esc(camera.get("password"))).append("</Password></CAMARA>");
				total++;
			}
		}
		return "<CAMARAS Total=\"" + total + "\"><Titular>" + CamService.esc(user.get("name")) + "</Titular>" + cameras + "</CAMARAS>";
	}

	private static String error(int id, String text) {
		return "<ERROR idError=\"" + id + "\" dsError=\"" + CamService.esc(text) + "\"/>";
	}
}
