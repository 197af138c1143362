/*
 * Part of the stand-ins (stubs/): the Java side of libcamera-ptz (stubs/native/camera-ptz.c), the
 * viewer's pan/tilt/zoom channel behind com.fenvanix.jallatec.CameraPtz. setCamera keeps the camera;
 * each move, zoom, flip, tour, preset and crop goes to the camera's stream port as a PTZ command (the
 * camera of ViewerCameras keeps the last one); getStatusCode tells how the last one went.
 */
package standin;

import com.fenvanix.jallatec.Camera;
import com.fenvanix.jallatec.CameraPtz;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class CameraPtzEngine {

	private static final Map<CameraPtz, Session> sessions = Collections.synchronizedMap(new WeakHashMap<CameraPtz, Session>());

	private static final class Session {
		volatile Camera camera;
		volatile int status = CameraPtz.NoError;
	}

	private CameraPtzEngine() {
	}

	private static Session session(CameraPtz ptz) {
		synchronized (sessions) {
			return sessions.computeIfAbsent(ptz, p -> new Session());
		}
	}

	public static void initialize(CameraPtz ptz) {
		session(ptz);
	}

	public static void terminate(CameraPtz ptz) {
		sessions.remove(ptz);
	}

	public static void setCamera(CameraPtz ptz, Camera camera) {
		session(ptz).camera = camera;
	}

	public static int getStatusCode(CameraPtz ptz) {
		return session(ptz).status;
	}

	/** Sends the command with its first count numbers to the camera. */
	public static void send(CameraPtz ptz, String command, int a, int b, int c, int d, int count) {
		Session session = session(ptz);
		Camera camera = session.camera;
		if (camera == null) {
			session.status = CameraPtz.SessionOpenFailed;
			return;
		}
		String[] args = new String[count + 1];
		args[0] = command;
		int[] numbers = {a, b, c, d};
		for (int i = 0; i < count; i++) {
			args[i + 1] = Integer.toString(numbers[i]);
		}
		try (CameraLink link = new CameraLink(camera)) {
			session.status = link.ask(camera, "PTZ", args) != null ? CameraPtz.NoError : CameraPtz.RequestFailed;
		} catch (IOException e) {
			session.status = CameraPtz.SessionOpenFailed;
		}
	}
}
