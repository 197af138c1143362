package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talnenix.jallatec.rsi.dto.UserDTO;

import org.apache.http.client.HttpResponseException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The cam-service client (CamServiceManager over HttpClient2, at the address ConfigReader reads
 * from config.properties) and the app's HTTP request helper (HttpRequest with RequestParams),
 * both against a server of this test on 127.0.0.1:8080.
 */
@RunWith(RobolectricTestRunner.class)
public class CamServiceClientTest {

	private HttpServer server;
	/** The form fields of each request the cam service received. */
	private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
	private final List<String> rawBodies = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		// 8080 is the port in config.properties
		server = CamServiceStub.bind(8080);
		server.createContext("/camservices", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = parseForm(read(exchange));
				requests.add(form);
				String user = form.get("txtUser");
				if ("INSTVAL".equals(form.get("request")) && "999999".equals(form.get("insNumber"))) {
					answer(exchange, 503, "busy");
				} else if ("bob".equals(user)) {
					answer(exchange, 200, "<RESPONSE><RES>ERROR</RES><CODE>23</CODE><MSG>Unknown installation</MSG></RESPONSE>");
				} else {
					answer(exchange, 200, "<RESPONSE><RES>OK</RES><STATUS/><CODE>0</CODE><MSG>ok</MSG>"
							+ "<USERXMPP><User>inst000042</User><Password>xmpp-pw</Password></USERXMPP>"
							+ "<CAMERAS Total=\"2\"><CAMARA descrip=\"Hall\" connection=\"P2P\"><MacAddr>00:16:6C:01:02:03</MacAddr></CAMARA>"
							+ "<CAMARA descrip=\"Garden\"/></CAMERAS></RESPONSE>");
				}
			}
		});
		server.createContext("/web", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String body = read(exchange);
				rawBodies.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
						+ exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
				if (exchange.getRequestURI().getPath().endsWith("fail.do")) {
					answer(exchange, 500, "error");
				} else {
					answer(exchange, 200, "{\"result\":\"OK\"}");
				}
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	private static String read(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static DeviceInfo spain() throws Exception {
		return new DeviceInfo("phone", "id", "1", "android", "WEB_10", "normal", "es", "false", "ES");
	}

	@Test
	public void camServiceAnswersMapToTheUser() throws Exception {
		assertEquals("http://localhost:8080/camservices", ConfigReader.getCamServicesUrl());

		// CAMS: the installation number is padded to six digits; XMPP account into phone/alias
		UserDTO user = new UserDTO();
		user.userName = "ana pérez";
		UserDTO cams = new CamServiceManager().fetchCameras(spain(), user, "42", "samsung", "WEB_10");
		Map<String, String> sent = requests.get(0);
		assertEquals("CAMS", sent.get("request"));
		assertEquals("000042", sent.get("insNumber"));
		assertEquals("ana pérez", sent.get("txtUser"));
		assertEquals("samsung", sent.get("type"));
		assertEquals("ES", sent.get("country"));
		assertTrue(cams.isSuccess());
		assertEquals("inst000042", cams.phone);
		assertEquals("xmpp-pw", cams.alias);
		assertEquals(2, cams.cameras.list.size());
		assertEquals("Hall", cams.cameras.list.get(0).descrip);
		assertEquals("00:16:6C:01:02:03", cams.cameras.list.get(0).MacAddr);

		// an error answer: the service's code and message in a ServiceException, no account
		UserDTO bob = new UserDTO();
		bob.userName = "bob";
		new CamServiceManager().fetchCameras(spain(), bob, "42", "samsung", "WEB_10");
		assertFalse(bob.isSuccess());
		assertEquals(23, bob.error.statusCode);
		assertEquals("Unknown installation", bob.getContent());
		assertNull(bob.phone);

		// INSTVAL: the matricula is trimmed; XMPP account into phone/alias
		UserDTO installer = new UserDTO();
		new CamServiceManager().validateInstallation(spain(), installer, "123456", " M-77 ", "SR1", "WEB_10");
		assertEquals("INSTVAL", requests.get(2).get("request"));
		assertEquals("M-77", requests.get(2).get("matricula"));
		assertEquals("SR1", requests.get(2).get("srvreqnum"));
		assertTrue(installer.isSuccess());
		assertEquals("inst000042", installer.phone);
		assertEquals("xmpp-pw", installer.alias);

		// an HTTP error status becomes a ServiceException with that status
		UserDTO busy = new UserDTO();
		new CamServiceManager().validateInstallation(spain(), busy, "999999", null, "SR2", "WEB_10");
		assertEquals("", requests.get(3).get("matricula"));
		assertEquals(503, busy.error.statusCode);
		assertNull(busy.phone);
	}

	/** Waits (bounded) for the finish message of a request, running the main looper. */
	private static void await(List<Integer> whats) throws InterruptedException {
		for (int i = 0; i < 100 && !whats.contains(3); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void httpRequestEncodesParametersAndReportsTheAnswer() throws Exception {
		final List<Integer> whats = new ArrayList<Integer>();
		final List<Object> objects = new ArrayList<Object>();
		HttpResponseHandler handler = new HttpResponseHandler() {
			@Override
			public void handleMessage(Message msg) {
				whats.add(msg.what);
				objects.add(msg.obj);
			}
		};
		RequestParams params = new RequestParams();
		params.put("username", "ana pérez&co");
		params.put("userpw", "a=b+c");

		new HttpRequest().send("http://127.0.0.1:8080/web/cmm/loginCountDelete.do", params, handler);
		await(whats);
		assertEquals("[2, 0, 3]", whats.toString());
		assertEquals("{\"result\":\"OK\"}", objects.get(1));
		assertEquals("POST null application/x-www-form-urlencoded username=ana+p%C3%A9rez%26co&userpw=a%3Db%2Bc",
				rawBodies.get(0));

		whats.clear();
		objects.clear();
		new HttpRequest().request("http://127.0.0.1:8080/web/Auth.stw?cmd=getToken", params, handler);
		await(whats);
		assertEquals("[2, 0, 3]", whats.toString());
		assertEquals("GET cmd=getToken&username=ana+p%C3%A9rez%26co&userpw=a%3Db%2Bc null ", rawBodies.get(1));

		whats.clear();
		objects.clear();
		new HttpRequest().send("http://127.0.0.1:8080/web/fail.do", params, handler);
		await(whats);
		assertEquals("[2, 1, 3]", whats.toString());
		assertEquals(500, ((HttpResponseException) objects.get(1)).getStatusCode());
	}
}
