/*
 * Drives CamServiceManager against local services whose tables live under stubs/data. One
 * installer is followed through installation validation, adding a camera, renaming it and deleting
 * it, and each change is checked through a camera listing. The tests then run HttpRequest's POST
 * and GET with a handler that records every message. The @Before step seeds this test's camera row
 * only when it is missing, and the @After step copies the tables back, so every run starts from
 * the same rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.talnenix.jallatec.rsi.dto.CommonDTO;
import com.talnenix.jallatec.rsi.dto.UserDTO;
import com.talnenix.jallatec.rsi.dto.cam.AddCamDTO;
import com.talnenix.jallatec.rsi.dto.cam.CameraDTO;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.Table;

/**
 * The cam-service client (CamServiceManager over HttpTransport, at the address ConfigReader reads
 * from config.properties) and the app's HTTP request helper (HttpRequest with RequestParams),
 * against the stand-ins of stubs/ (installations and cameras of stubs/data).
 */
@RunWith(RobolectricTestRunner.class)
public class CamServiceClientTest {

	/**
	 * This one serial is used both for the table row and for the CameraInfo, so add, update and
	 * delete all target the row that setup makes sure exists.
	 */
	private static final String SERIAL = "cl4711cam000001";

	/** A camera of this test's own, not registered. */
	@Before
	public void startStandIns() throws Exception {
		standin.StandIns.start();
		Table cameras = Table.load("cameras");
		// Adding the row only when it is absent keeps repeated setups, one per test, from creating
		// duplicate rows.
		if (cameras.find("serial", SERIAL) == null) {
			cameras.add(SERIAL, "SNH-1011N", SERIAL + "@im.service.example", "", "", "no", "yes", "yes", "2.10_140101", "");
			cameras.save();
		}
	}

	/** The cameras' data without this test's camera (the Wi-Fi search would find it on the LAN). */
	@After
	public void putBack() throws Exception {
		// Runs after every test, including failed ones, so a camera left half-added cannot leak
		// into later tests.
		PlatformCamera.putBack();
	}

	private static DeviceInfo spain() throws Exception {
		return new DeviceInfo("phone", "id", "1", "android", "WEB_10", "normal", "es", "false", "ES");
	}

	/** The names of the installation's cameras (CAMS). */
	private static List<String> cameras(String installation) throws Exception {
		UserDTO user = new UserDTO();
		user.userName = "INS-0042";
		// fetchCameras writes its results onto the UserDTO passed in and does not return them, so
		// the account and the camera list are read back from user.
		new CamServiceManager().fetchCameras(spain(), user, installation, "samsung", "WEB_10");
		assertEquals("inst004711", user.phone);
		assertEquals("Xp-004711-u", user.alias);
		List<String> names = new ArrayList<String>();
		// A null list, meaning no cameras bound, is treated as empty, so the state after a delete
		// shows up as "[]".
		for (CameraDTO camera : user.cameras.list == null ? new ArrayList<CameraDTO>() : user.cameras.list) {
			names.add(camera.descrip);
		}
		return names;
	}

	@Test
	public void camServiceAnswersMapToTheUser() throws Exception {
		assertEquals("http://localhost:8080/camservices", ConfigReader.getCamServicesUrl());

		// INSTVAL: the matricula is trimmed; the installation's XMPP account into phone/alias
		UserDTO installer = new UserDTO();
		// The installer id has surrounding spaces, and success is expected, so the call must trim
		// it before the lookup.
		new CamServiceManager().validateInstallation(spain(), installer, "004711", " INS-0042 ", "MNT-4711", "WEB_10");
		assertTrue(installer.isSuccess());
		assertEquals("inst004711", installer.phone);
		assertEquals("Xp-004711-u", installer.alias);
		// a refusal: the service's code and message in a ServiceException, no account
		UserDTO other = new UserDTO();
		new CamServiceManager().validateInstallation(spain(), other, "004711", "INS-0077", "MNT-4711", "WEB_10");
		assertFalse(other.isSuccess());
		// A refusal carries the service's numeric code in error.statusCode and its message text in
		// getContent.
		assertEquals(3, other.error.statusCode);
		assertEquals("Installation 004711 is not assigned to installer INS-0077.", other.getContent());
		assertNull(other.phone);

		// a camera added to the installation (ADDCAM1 waits, ADDCAM2 finds it active), renamed and
		// deleted: CAMS (the number padded to six digits) shows each change
		CameraInfo camera = new CameraInfo();
		camera.serial = SERIAL;
		camera.modelName = "SNH-1011N";
		camera.nickName = "Hall";
		camera.password = "5f3a9c1e";
		camera.swVersion = "2.10_140101";
		AddCamDTO add = new AddCamDTO();
		add.config = spain();
		add.address = "004711";
		add.name = "INS-0042";
		add.description = "inst004711";
		add.code = "MNT-4711";
		add.settings = camera;
		// The same AddCamDTO is sent twice with only the label changed. After the first send the
		// camera is expected to be enabled but not yet active; after the second it is expected to
		// be active.
		add.label = "ADDCAM1";
		new CamServiceManager().addCam(add, "WEB_10");
		assertTrue(add.enabled);
		assertFalse(add.active);
		add.label = "ADDCAM2";
		new CamServiceManager().addCam(add, "WEB_10");
		assertTrue(add.active);
		assertEquals("[Hall]", cameras("4711").toString());

		camera.nickName = "Hall door";
		// updateCam gets the previous name, Hall, next to the CameraInfo that already holds the
		// new nickName.
		assertTrue(new CamServiceManager().updateCam(spain(), "004711", "INS-0042", camera, "Hall", "MNT-4711", "WEB_10").isSuccess());
		assertEquals("[Hall door]", cameras("4711").toString());

		assertTrue(new CamServiceManager().deleteCam(spain(), "004711", "INS-0042", camera, "MNT-4711", "WEB_10").isSuccess());
		assertEquals("[]", cameras("4711").toString());
		// Deleting the same camera a second time is expected to fail with status 4, not to succeed
		// quietly.
		CommonDTO again = new CamServiceManager().deleteCam(spain(), "004711", "INS-0042", camera, "MNT-4711", "WEB_10");
		assertEquals(4, again.error.statusCode);
	}

	/** Waits (bounded) for the finish message of a request, running the main looper. */
	private static void await(List<Integer> whats) throws InterruptedException {
		// The loop runs at most 100 rounds of 50 ms, about five seconds, and then returns without
		// failing. A timeout therefore shows up as a sequence mismatch in the caller's
		// assertEquals.
		for (int i = 0; i < 100 && !whats.contains(3); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void httpRequestEncodesParametersAndReportsTheAnswer() throws Exception {
		final List<Integer> whats = new ArrayList<Integer>();
		final List<Object> objects = new ArrayList<Object>();
		// Records each message's what and obj in arrival order, so a test can compare the whole
		// sequence and inspect the payload at the same index.
		HttpResponseHandler handler = new HttpResponseHandler() {
			@Override
			public void handleMessage(Message msg) {
				whats.add(msg.what);
				objects.add(msg.obj);
			}
		};
		// the form (a password with '#') to the token page: a token for the account
		RequestParams params = new RequestParams();
		params.put("userid", "homeuser01");
		params.put("userpw", "Sun4rise#2026");
		new HttpRequest().send("https://www-eu01.videohub.example/web/Auth.stw?cmd=getToken", params, handler);
		await(whats);
		// In the expected sequence, what 0 is the message whose obj is the response body, which is
		// why index 1 is parsed as JSON. Every sequence ends with 3, the code await stops on.
		assertEquals("[2, 0, 3]", whats.toString());
		// The first argument is the raw body, shown as the assertion message if the check fails.
		assertTrue(String.valueOf(objects.get(1)), new JSONObject((String) objects.get(1)).getString("accessToken").length() > 0);

		// the same parameters as the query of a GET
		whats.clear();
		objects.clear();
		// Passes the same RequestParams again; request is expected to put them in the query string
		// instead of a form body.
		new HttpRequest().request("https://www-eu01.videohub.example/web/Auth.stw?cmd=getToken", params, handler);
		await(whats);
		assertEquals("[2, 0, 3]", whats.toString());

		// an error status: a failure with that status
		whats.clear();
		objects.clear();
		// Changing only the password makes the token request fail. The failure message's obj is
		// expected to be an HttpResponseException that carries status 401.
		params.put("userpw", "Sun4rise");
		new HttpRequest().send("https://www-eu01.videohub.example/web/Auth.stw?cmd=getToken", params, handler);
		await(whats);
		assertEquals("[2, 1, 3]", whats.toString());
		assertEquals(401, ((HttpResponseException) objects.get(1)).getStatusCode());
	}
}
