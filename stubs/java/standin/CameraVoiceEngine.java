/*
 * Part of the stand-ins (stubs/): the Java side of libcamera-voice (stubs/native/camera-voice.c), the
 * viewer's talk-back channel behind com.fenvanix.jallatec.CameraVoice. setCamera keeps the camera;
 * start opens the talk-back connection (TALK on the camera's stream port, a camera of ViewerCameras),
 * sendSamples delivers the microphone's samples (16 bit) while it runs, stop closes it.
 */
package standin;

import com.fenvanix.jallatec.Camera;
import com.fenvanix.jallatec.CameraVoice;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class CameraVoiceEngine {

	private static final Map<CameraVoice, Session> sessions = Collections.synchronizedMap(new WeakHashMap<CameraVoice, Session>());

	private static final class Session {
		volatile Camera camera;
		volatile CameraLink link;
		volatile int status = CameraVoice.NoError;
	}

	private CameraVoiceEngine() {
	}

	private static Session session(CameraVoice voice) {
		synchronized (sessions) {
			return sessions.computeIfAbsent(voice, v -> new Session());
		}
	}

	public static void initialize(CameraVoice voice) {
		session(voice);
	}

	public static void terminate(CameraVoice voice) {
		stop(voice);
		sessions.remove(voice);
	}

	public static void setCamera(CameraVoice voice, Camera camera) {
		session(voice).camera = camera;
	}

	public static int getStatusCode(CameraVoice voice) {
		return session(voice).status;
	}

	public static boolean start(CameraVoice voice) {
		Session session = session(voice);
		Camera camera = session.camera;
		if (session.link != null || camera == null) {
			return false;
		}
		CameraLink link = null;
		try {
			link = new CameraLink(camera);
		} catch (IOException e) {
			session.status = CameraVoice.SessionOpenFailed;
			return false;
		}
		try {
			if (link.ask(camera, "TALK") != null) {
				session.status = CameraVoice.NoError;
				session.link = link;
				return true;
			}
			session.status = CameraVoice.RequestFailed;
		} catch (IOException e) {
			session.status = CameraVoice.RequestFailed;
		}
		link.close();
		return false;
	}

	public static boolean isRunning(CameraVoice voice) {
		return session(voice).link != null;
	}

	public static void stop(CameraVoice voice) {
		Session session = session(voice);
		CameraLink link = session.link;
		session.link = null;
		if (link != null) {
			link.close();
		}
	}

	public static boolean sendSamples(CameraVoice voice, short[] samples, int size) {
		Session session = session(voice);
		CameraLink link = session.link;
		if (link == null) {
			return false;
		}
		ByteBuffer bytes = ByteBuffer.allocate(size * 2).order(ByteOrder.LITTLE_ENDIAN);
		bytes.asShortBuffer().put(samples, 0, size);
		try {
			link.send("SAMPLES " + size, bytes.array());
			return true;
		} catch (IOException e) {
			session.status = CameraVoice.RequestFailed;
			stop(voice);
			return false;
		}
	}
}
