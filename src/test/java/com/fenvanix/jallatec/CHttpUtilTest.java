/*
 * Drives CHttpUtil.DownloadHtml against services started by standin.StandIns and checks the raw
 * XML text it returns. This covers both real service answers and the ERROR documents it builds
 * itself when a request fails.
 */
package com.fenvanix.jallatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * CHttpUtil.DownloadHtml, the viewer's HTTP client, against the viewer's login service (ws.do, its
 * stand-in): the VIDLOG parameters by GET and by POST, the answer read in its own charset, and the
 * ERROR answers it makes of HTTP failures.
 */
@RunWith(RobolectricTestRunner.class)
public class CHttpUtilTest {

	private static final String SERVICE = "https://video.monitoring.example:12010/WebService/ws.do";
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>";

	/**
	 * Started before every test so that SERVICE has something answering at its address.
	 */
	@Before
	public void startStandIns() throws Exception {
		standin.StandIns.start();
	}

	@Test
	public void getAndPostCarryTheParameters() {
		String answer = CHttpUtil.DownloadHtml(SERVICE, "&request=VIDLOG&Country=ES&txtUser=luis&txtPassword=secret2");
		assertTrue(answer, answer.contains("<CAMARAS Total=\"1\"><Titular>Luis Pérez</Titular><CAMARA IdInterno=\"5\" descrip=\"Porch\""));
		assertTrue(answer, answer.endsWith("</CAMARAS>\n"));
		answer = CHttpUtil.DownloadHtml(SERVICE, "request=VIDLOG&txtUser=luis&txtPassword=secret1", true);
		// A wrong password still comes back as a normal service answer, ending in the service's
		// newline, not as a transport failure.
		assertTrue(answer, answer.endsWith("<ERROR idError=\"1\" dsError=\"Wrong user or password\"/>\n"));
	}

	@Test
	public void failuresBecomeErrorAnswers() {
		// Built error documents are HEAD plus one ERROR element with no trailing newline. An
		// unserved path gives idError 22; a changed port gives idError 21.
		assertEquals(HEAD + "<ERROR idError=\"22\" dsError=\"Network Failed\" />",
				CHttpUtil.DownloadHtml(SERVICE.replace("ws.do", "other.do"), "request=VIDLOG"));
		String refused = CHttpUtil.DownloadHtml(SERVICE.replace("12010", "12011"), "request=VIDLOG", false, true);
		// Only the start is compared, so the description text after dsError is left open.
		assertTrue(refused, refused.startsWith(HEAD + "<ERROR idError=\"21\" dsError=\""));
	}
}
