package com.fenvanix.jallatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * SDP: the live view reads a camera's abilities (talk-back, PTZ, crop, audio blocks, resolution)
 * from its https://host:port/config.cgi?mode=desc answer. The camera here is a loopback HTTPS
 * server (LoopbackHttpsCamera, hence Conscrypt off).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SDPTest {

	private LoopbackHttpsCamera camera;
	private volatile String description;

	@Before
	public void setUp() throws Exception {
		camera = new LoopbackHttpsCamera((exchange, body) -> {
			String basic = "Basic " + Base64.getEncoder().encodeToString("admin:cam#1".getBytes());
			if ("/config.cgi".equals(exchange.getRequestURI().getPath()) && "mode=desc".equals(exchange.getRequestURI().getQuery())
					&& basic.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				LoopbackServer.reply(exchange, 200, "text/plain", description);
			} else {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"cam\"");
				LoopbackServer.reply(exchange, 401, "text/plain", "");
			}
		});
	}

	@After
	public void tearDown() {
		camera.close();
	}

	private Camera camera() {
		Camera cam = new Camera();
		cam.mHostname = "127.0.0.1";
		cam.mHttpsPort = camera.port();
		cam.mUsername = "admin";
		cam.mPassword = "cam#1";
		return cam;
	}

	@Test
	public void theCameraDescriptionSetsItsAbilities() {
		description = "v=0\r\ni=ba2pt2pc1\r\na=vc1ac7vn2as488\r\na=X-vinf:Crop1+2,Size1920x1080\r\n"
				+ "a=X-vmax:a.1920x1080@30+b.640x480@30\r\na=X-vcur:a.1280x720@30\r\n";
		Camera cam = camera();
		SDP sdp = new SDP();
		assertTrue(sdp.getSDP(cam));
		assertTrue(sdp.getEnableBiAudio());
		assertTrue(sdp.getEnablePTZ());
		assertTrue(cam.mEnablePTZ);
		assertTrue(cam.mEnableCrop);
		assertEquals(2, cam.mCropChannel);
		assertEquals(2, sdp.getCropChannelNum());
		// a 488-byte audio frame without block keys: 2 blocks of 244 every 60 ms
		assertEquals(488, sdp.getAudioSize());
		assertEquals(2, sdp.getAudioBlockNum());
		assertEquals(244, sdp.getAudioBlockSize());
		assertEquals(60, sdp.getAudioBlockInterval());
		assertEquals(1280, cam.mResolutionWidth);
		assertEquals(720, cam.mResolutionHeight);

		// pc0 turns PTZ off whatever pt says; ba1 has no talk-back; Crop…+1 has no crop
		description = "i=ba1pt2pc0\na=as492anf3abs164absi40\na=X-vinf:Crop1+1,Size640x480\n";
		Camera other = camera();
		SDP second = new SDP();
		assertTrue(second.getSDP(other));
		assertFalse(second.getEnableBiAudio());
		assertFalse(other.mEnablePTZ);
		assertFalse(other.mEnableCrop);
		assertEquals(3, second.getAudioBlockNum());
		assertEquals(164, second.getAudioBlockSize());
		assertEquals(40, second.getAudioBlockInterval());
		assertEquals(640, other.mResolutionWidth);
	}
}
