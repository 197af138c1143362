/*
 * Checks that the cam service's XML answers bind into LoginResponse, CamsResponse and CameraDTO
 * with simple-xml's Persister. Each sample is read into a fresh instance in non-strict mode, so
 * elements that have no field in the classes are skipped instead of failing the read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talnenix.jallatec.rsi.dto.cam.CameraDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.core.Persister;

/** The XML contract of the cam service's answers (simple-xml binding of the rsi DTOs). */
@RunWith(RobolectricTestRunner.class)
public class CamServiceAnswerTest {

	@Test
	public void loginAndCamerasAnswersBind() throws Exception {
		// The third argument, false, turns off strict reading: EXTRA has no field to bind to. The
		// result word here is lowercase, and the test still expects isSuccess to be true.
		LoginResponse login = new Persister().read(new LoginResponse(),
				"<RESPONSE><RES>ok</RES><STATUS>PWD</STATUS><CODE>0</CODE><MSG>Change it</MSG><HASH>h-9</HASH><EXTRA>x</EXTRA>"
				+ "<INSTALLATIONS Total=\"3\"><Installation><Number>1001</Number><Type>Fenvanix</Type></Installation>"
				+ "<Installation><Number>2002</Number></Installation></INSTALLATIONS></RESPONSE>", false);
		assertTrue(login.isSuccess());
		assertEquals("PWD", login.getStatus());
		assertEquals("h-9", login.hash);
		// Total says 3, but only two Installation elements follow, so the list size comes from the
		// elements and not from the attribute.
		assertEquals(2, login.installations.list.size());
		assertEquals("Fenvanix", login.installations.list.get(0).type);
		assertEquals("2002", login.installations.list.get(1).number);
		// The second Installation has no Type element, so its field stays null.
		assertNull(login.installations.list.get(1).type);

		LoginResponse refused = new Persister().read(new LoginResponse(),
				"<RESPONSE><RES>ERROR</RES><CODE>12</CODE><MSG>Locked</MSG></RESPONSE>", false);
		assertFalse(refused.isSuccess());
		assertEquals(12, refused.getCode());
		// With no STATUS element, getStatus is expected to give an empty string rather than null.
		// The missing INSTALLATIONS element leaves that field null.
		assertEquals("", refused.getStatus());
		assertNull(refused.installations);

		CamsResponse cams = new Persister().read(new CamsResponse(),
				"<RESPONSE><RES>OK</RES><USERXMPP><User>u1</User><Password>p1</Password></USERXMPP>"
				+ "<CAMERAS Total=\"1\"><CAMARA IdInterno=\"7\" descrip=\"Hall\" connection=\"remote\"><IP>10.0.0.1</IP>"
				+ "<HttpPort>8443</HttpPort><MovPort>6001</MovPort><NUMINST>1001</NUMINST></CAMARA></CAMERAS></RESPONSE>", false);
		assertEquals("u1", cams.userXmpp.user);
		assertEquals("p1", cams.userXmpp.password);
		CameraDTO hall = cams.cameras.list.get(0);
		assertEquals("Hall", hall.descrip);
		assertEquals("7", hall.idInterno);
		assertEquals(8443, hall.httpPort);
		// The sample has no RTSP port element, so the int keeps its default of 0.
		assertEquals(0, hall.rtspPort);
		assertEquals("1001", hall.numinst);
	}
}
