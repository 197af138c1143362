/*
 * Part of the stand-ins (stubs/): the Java side of libcamera-monitor (stubs/native/camera-monitor.c), the
 * viewer's live-stream decoder behind com.fenvanix.jallatec.CameraMonitor. start connects to the camera
 * that setCamera kept (its stream port, a camera of ViewerCameras), reports monitorStarted, then
 * monitorConnected with the first picture, and each plain picture (one colour, the size the camera gives) through
 * monitorPictureDone with the camera's clock in the StreamTime, and the camera's sound through
 * monitorAudioSamples while audio is on; stop ends with monitorClosed; a camera that cannot be reached
 * gives monitorErrorOccured(SessionOpenFailed). The work runs on a thread of its own.
 */
package standin;

import com.fenvanix.jallatec.Camera;
import com.fenvanix.jallatec.CameraMonitor;
import com.fenvanix.jallatec.FrameInfo;
import com.fenvanix.jallatec.StreamTime;
import com.fenvanix.jallatec.VideoFrame;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class CameraMonitorEngine {

	private static final Map<CameraMonitor, Session> sessions = Collections.synchronizedMap(new WeakHashMap<CameraMonitor, Session>());

	private static final class Session extends CameraLink.Session {
		volatile boolean audio;
		volatile int status = CameraMonitor.NoError;
	}

	private CameraMonitorEngine() {
	}

	private static Session session(CameraMonitor monitor) {
		synchronized (sessions) {
			return sessions.computeIfAbsent(monitor, m -> new Session());
		}
	}

	public static void initialize(CameraMonitor monitor) {
		session(monitor);
	}

	public static void terminate(CameraMonitor monitor) {
		stop(monitor);
		sessions.remove(monitor);
	}

	public static boolean isRunning(CameraMonitor monitor) {
		return session(monitor).running;
	}

	public static boolean start(CameraMonitor monitor, FrameInfo info, VideoFrame frame, StreamTime time) {
		Session session = session(monitor);
		Camera camera = monitor.getCamera();
		if (session.running || camera == null) {
			return false;
		}
		session.start(() -> run(monitor, session, camera, info, frame, time), "camera-monitor " + camera.mHostname);
		return true;
	}

	private static void run(CameraMonitor monitor, Session session, Camera camera, FrameInfo info, VideoFrame frame, StreamTime time) {
		monitor.monitorStarted(monitor);
		boolean connected = false;
		try (CameraLink link = new CameraLink(camera)) {
			session.link = link;
			if (session.stopping) {
				return;
			}
			String[] ok = link.ask(camera, "LIVE", Integer.toString(camera.mChannel));
			if (ok == null) {
				session.status = CameraMonitor.RequestFailed;
				return;
			}
			frame.setSize(Integer.parseInt(ok[1]), Integer.parseInt(ok[2]));
			Arrays.fill(frame.mPixbuf, 0xff000000 | Integer.parseInt(ok[3], 16));
			session.status = CameraMonitor.NoError;
			for (String line; (line = link.line()) != null; ) {
				String[] item = line.split(" ");
				if (item[0].equals("FRAME") && !connected) {
					// connected once the first picture comes
					connected = true;
					monitor.monitorConnected(monitor);
				}
				if (item[0].equals("FRAME") && !session.paused) {
					CameraLink.clock(time, Long.parseLong(item[1]));
					monitor.monitorPictureDone(monitor, info, frame, time);
				} else if (item[0].equals("AUDIO")) {
					byte[] samples = link.read(Integer.parseInt(item[1]));
					if (session.audio && !session.paused) {
						monitor.monitorAudioSamples(monitor, samples);
					}
				}
			}
			session.status = CameraMonitor.SessionClosed;
		} catch (IOException e) {
			session.status = connected ? CameraMonitor.SessionClosed : CameraMonitor.SessionOpenFailed;
		} finally {
			session.link = null;
			session.running = false;
			if (session.stopping) {
				monitor.monitorClosed(monitor);
			} else {
				monitor.monitorErrorOccured(monitor, session.status);
			}
		}
	}

	public static void stop(CameraMonitor monitor) {
		session(monitor).stop();
	}

	public static boolean isPaused(CameraMonitor monitor) {
		return session(monitor).paused;
	}

	public static void pause(CameraMonitor monitor) {
		session(monitor).paused = true;
	}

	public static void resume(CameraMonitor monitor) {
		session(monitor).paused = false;
	}

	public static void setEnableAudio(CameraMonitor monitor, boolean enable) {
		session(monitor).audio = enable;
	}

	public static int getStatusCode(CameraMonitor monitor) {
		return session(monitor).status;
	}

	public static String getHostName(CameraMonitor monitor) {
		return monitor.getCamera() == null ? "" : monitor.getCamera().mHostname;
	}

	public static int getPort(CameraMonitor monitor) {
		return monitor.getCamera() == null ? 0 : monitor.getCamera().mPort;
	}
}
