package com.fenvanix.jallatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * SDP: the live view reads a camera's abilities (talk-back, PTZ, crop, audio blocks, resolution)
 * from its https://host:port/config.cgi?mode=desc answer. The camera here is a loopback HTTPS
 * server with a key made for the test and trusted through javax.net.ssl.trustStore (read by the
 * JDK's TLS, hence Conscrypt off).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SDPTest {

	private static final String PASS = "changeit";
	private HttpsServer camera;
	private File keys;
	private volatile String description;

	@Before
	public void setUp() throws Exception {
		keys = new File(Files.createTempDirectory("sdp").toFile(), "camera.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keyalg", "RSA", "-keysize", "2048", "-alias", "camera", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
				"-validity", "2", "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", PASS, "-keypass", PASS)
				.redirectErrorStream(true).start();
		assertEquals(0, keytool.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keys)) {
			store.load(in, PASS.toCharArray());
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(store, PASS.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(factory.getKeyManagers(), null, null);
		System.setProperty("javax.net.ssl.trustStore", keys.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASS);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

		camera = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		camera.setHttpsConfigurator(new HttpsConfigurator(tls));
		camera.createContext("/config.cgi", exchange -> {
			String basic = "Basic " + Base64.getEncoder().encodeToString("admin:cam#1".getBytes());
			if ("mode=desc".equals(exchange.getRequestURI().getQuery()) && basic.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				LoopbackServer.reply(exchange, 200, "text/plain", description);
			} else {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"cam\"");
				LoopbackServer.reply(exchange, 401, "text/plain", "");
			}
			exchange.close();
		});
		camera.start();
	}

	@After
	public void tearDown() {
		camera.stop(0);
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
		System.clearProperty("javax.net.ssl.trustStoreType");
		keys.delete();
		keys.getParentFile().delete();
	}

	private Camera camera() {
		Camera cam = new Camera();
		cam.mHostname = "127.0.0.1";
		cam.mHttpsPort = camera.getAddress().getPort();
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
