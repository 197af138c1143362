package com.fenvanix.jallatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * CHttpUtil.DownloadHtml, the viewer's HTTP client (camera config, recordings, the VIDLOG login):
 * GET/POST, the retry with Basic or Digest credentials after a 401, and the ERROR answers it makes
 * of HTTP failures. Against a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
public class CHttpUtilTest {

	private LoopbackServer camera;
	private volatile String challenge;
	private volatile int status = 200;

	@After
	public void tearDown() {
		if (camera != null) {
			camera.close();
		}
	}

	private String start() throws Exception {
		camera = new LoopbackServer(0, "/", this::answer);
		return "http://127.0.0.1:" + camera.port() + "/config.cgi";
	}

	private void answer(HttpExchange exchange, String body) throws java.io.IOException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (challenge != null && !authorized(authorization, exchange)) {
			exchange.getResponseHeaders().set("WWW-Authenticate", challenge);
			LoopbackServer.reply(exchange, 401, "text/plain", "");
			return;
		}
		LoopbackServer.reply(exchange, status, "text/plain; charset=ISO-8859-1", "a=1\r\nb=2");
	}

	/** The camera's check: user "admin", password "cam#1", realm "cam", nonce "n0nce". */
	private static boolean authorized(String header, HttpExchange exchange) {
		if (header == null) {
			return false;
		}
		if (header.startsWith("Basic ")) {
			return header.equals("Basic " + Base64.getEncoder().encodeToString("admin:cam#1".getBytes()));
		}
		Map<String, String> digest = new HashMap<String, String>();
		Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]+))").matcher(header);
		while (m.find()) {
			digest.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
		}
		String ha1 = md5("admin:cam:cam#1");
		String ha2 = md5(exchange.getRequestMethod() + ":" + digest.get("uri"));
		String expected = md5(ha1 + ":n0nce:" + digest.get("nc") + ":" + digest.get("cnonce") + ":auth:" + ha2);
		return header.startsWith("Digest ") && "admin".equals(digest.get("username"))
				&& exchange.getRequestURI().toString().equals(digest.get("uri")) && expected.equals(digest.get("response"));
	}

	private static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void getAndPostCarryTheParameters() throws Exception {
		String url = start();
		assertEquals("a=1\nb=2\n", CHttpUtil.DownloadHtml(url, "mode=desc"));
		assertEquals("a=1\nb=2\n", CHttpUtil.DownloadHtml(url, "enable_email=1&recv_email=a@b.example", true));
		assertEquals("a=1\nb=2\n", CHttpUtil.DownloadHtml(url.replace("/config.cgi", ""), "PostRecordingSec"));
		assertEquals("GET /config.cgi?mode=desc\n", camera.requests.get(0));
		assertEquals("POST /config.cgi\nenable_email=1&recv_email=a@b.example", camera.requests.get(1));
		assertEquals("GET /PostRecordingSec\n", camera.requests.get(2));
		CHttpUtil.DownloadHtml(url, null);
		assertEquals("GET /config.cgi\n", camera.requests.get(3));
	}

	@Test
	public void a401IsAnsweredOnceWithBasicOrDigestCredentials() throws Exception {
		String url = start();
		challenge = "Basic realm=\"cam\"";
		assertEquals("a=1\nb=2\n", CHttpUtil.DownloadHtml(url, "mode=desc", false, false, false, "admin", "cam#1"));
		assertEquals(2, camera.requests.size());

		challenge = "Digest realm=\"cam\", nonce=\"n0nce\", qop=\"auth\"";
		assertEquals("a=1\nb=2\n", CHttpUtil.DownloadHtml(url, "mode=desc", false, false, false, "admin", "cam#1"));
		assertEquals(4, camera.requests.size());

		// wrong password: one retry, then error 22
		String answer = CHttpUtil.DownloadHtml(url, "mode=desc", false, false, false, "admin", "wrong");
		assertTrue(answer, answer.endsWith("<ERROR idError=\"22\" dsError=\"\" />"));
		assertEquals(6, camera.requests.size());
	}

	@Test
	public void failuresBecomeErrorAnswers() throws Exception {
		String url = start();
		String head = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>";
		status = 404;
		assertEquals(head + "<ERROR idError=\"22\" dsError=\"Network Failed\" />", CHttpUtil.DownloadHtml(url, "mode=desc"));
		status = 408;
		assertEquals(head + "<ERROR idError=\"21\" dsError=\"Client Timeout\" />", CHttpUtil.DownloadHtml(url, "mode=desc"));
		status = 500;
		assertEquals(head, CHttpUtil.DownloadHtml(url, "mode=desc"));

		camera.close();
		String refused = CHttpUtil.DownloadHtml(url, "mode=desc", false, true);
		assertTrue(refused, refused.startsWith(head + "<ERROR idError=\"21\" dsError=\""));
	}
}
