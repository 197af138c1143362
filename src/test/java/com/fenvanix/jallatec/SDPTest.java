/*
 * Checks that SDP.getSDP reads a camera's abilities and copies some of them onto the Camera it is
 * given. Each case builds a Camera from a viewer-cameras row, calls getSDP on a new SDP, and then
 * asserts on both the SDP getters and the Camera fields. A new SDP per camera means nothing read
 * for one camera can show up in the next check.
 */
package com.fenvanix.jallatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SDP: the live view reads a camera's abilities (talk-back, PTZ, crop, audio blocks, resolution)
 * from its https://host:port/config.cgi?mode=desc answer, signing in with the camera's user and
 * password after the camera's 401. The cameras are those of the stand-ins' data.
 */
@RunWith(RobolectricTestRunner.class)
public class SDPTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, ahead of any camera() call.
		standin.StandIns.start();
	}

	/** The camera of the data as the viewer's login stores it. */
	private static Camera camera(String name) throws Exception {
		// The row is looked up by its name column, so each name must appear once in
		// viewer-cameras.
		Map<String, String> row = standin.Table.load("viewer-cameras").find("name", name);
		Camera cam = new Camera();
		cam.mHostname = row.get("host");
		// The row's httpPort column fills mHttpsPort. Only host, port, user and password are set;
		// every other Camera field keeps the value Camera starts with.
		cam.mHttpsPort = Integer.parseInt(row.get("httpPort"));
		cam.mUsername = row.get("user");
		cam.mPassword = row.get("password");
		return cam;
	}

	@Test
	public void theCameraDescriptionSetsItsAbilities() throws Exception {
		// Hall: talk-back, PTZ and crop, 640x480, 3 audio blocks of 164 bytes every 40 ms
		Camera hall = camera("Hall");
		SDP sdp = new SDP();
		assertTrue(sdp.getSDP(hall));
		assertTrue(sdp.getEnableBiAudio());
		assertTrue(sdp.getEnablePTZ());
		assertTrue(hall.mEnablePTZ);
		assertTrue(hall.mEnableCrop);
		assertEquals(3, hall.mCropChannel);
		assertEquals(3, sdp.getCropChannelNum());
		// The total audio size is the block count times the block size: 3 × 164 = 492.
		assertEquals(492, sdp.getAudioSize());
		assertEquals(3, sdp.getAudioBlockNum());
		assertEquals(164, sdp.getAudioBlockSize());
		assertEquals(40, sdp.getAudioBlockInterval());
		assertEquals(640, hall.mResolutionWidth);
		assertEquals(480, hall.mResolutionHeight);

		// Porch: talk-back only, 320x240
		Camera office = camera("Porch");
		SDP second = new SDP();
		assertTrue(second.getSDP(office));
		assertTrue(second.getEnableBiAudio());
		assertFalse(office.mEnablePTZ);
		assertFalse(office.mEnableCrop);
		assertEquals(320, office.mResolutionWidth);
		assertEquals(240, office.mResolutionHeight);

		// a wrong password: the camera's abilities stay unknown
		Camera wrong = camera("Garden");
		wrong.mPassword = "not-" + wrong.mPassword;
		// The result is not checked; the test only asserts that PTZ and crop are still off and the
		// width is still 1600 afterwards.
		new SDP().getSDP(wrong);
		assertFalse(wrong.mEnablePTZ);
		assertFalse(wrong.mEnableCrop);
		assertEquals(1600, wrong.mResolutionWidth);
	}
}
