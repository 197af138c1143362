/*
 * Part of the stand-ins (stubs/): the Java side of libcamera-playback (stubs/native/camera-playback.c),
 * the viewer's clip player behind com.fenvanix.jallatec.CameraPlayback. setCamera keeps the camera,
 * the clip's file name, the folder to save to and the mode (1 play, 2 save). Started, mode 1 plays the
 * clip from the camera's stream port: playbackStarted, playbackConnected, its plain pictures with the
 * clip's time through playbackPictureDone and its sound through playbackAudioSamples, and
 * playbackClosed at the clip's end. Mode 2 downloads the clip (the camera's /clips/NAME page) into the
 * folder as NAME.avi, telling playbackSaveAmount(total size, received size) as it goes, then
 * playbackClosed. stop ends either with playbackClosed; a camera that cannot be reached gives
 * playbackErrorOccured. The work runs on a thread of its own.
 */
package standin;

import com.fenvanix.jallatec.Camera;
import com.fenvanix.jallatec.CameraPlayback;
import com.fenvanix.jallatec.FrameInfo;
import com.fenvanix.jallatec.StreamTime;
import com.fenvanix.jallatec.VideoFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class CameraPlaybackEngine {

	private static final Map<CameraPlayback, Session> sessions = Collections.synchronizedMap(new WeakHashMap<CameraPlayback, Session>());

	private static final class Session extends CameraLink.Session {
		String fileName;
		String downloadPath;
		int mode;
		volatile int status = CameraPlayback.NoError;
	}

	private CameraPlaybackEngine() {
	}

	private static Session session(CameraPlayback playback) {
		synchronized (sessions) {
			return sessions.computeIfAbsent(playback, p -> new Session());
		}
	}

	public static void initialize(CameraPlayback playback) {
		session(playback);
	}

	public static void terminate(CameraPlayback playback) {
		stop(playback);
		sessions.remove(playback);
	}

	public static void setCamera(CameraPlayback playback, String fileName, String downloadPath, int mode) {
		Session session = session(playback);
		session.fileName = fileName;
		session.downloadPath = downloadPath;
		session.mode = mode;
	}

	public static boolean isRunning(CameraPlayback playback) {
		return session(playback).running;
	}

	/** Starts the clip; the audio frame size and blocks that start3516 takes need no decoding here. */
	public static boolean start(CameraPlayback playback, FrameInfo info, VideoFrame frame, StreamTime time) {
		Session session = session(playback);
		Camera camera = playback.getCamera();
		if (session.running || camera == null || session.fileName == null) {
			return false;
		}
		session.start(() -> run(playback, session, camera, info, frame, time), "camera-playback " + session.fileName);
		return true;
	}

	private static void run(CameraPlayback playback, Session session, Camera camera, FrameInfo info, VideoFrame frame, StreamTime time) {
		playback.playbackStarted(playback);
		boolean done = false;
		try {
			done = session.mode == 2 ? save(playback, session, camera) : play(playback, session, camera, info, frame, time);
		} catch (IOException e) {
			// the stream broke off, or stop closed it
		} finally {
			session.running = false;
			if (done || session.stopping) {
				playback.playbackClosed(playback);
			} else {
				if (session.status == CameraPlayback.NoError) {
					session.status = CameraPlayback.SessionClosed;
				}
				playback.playbackErrorOccured(playback, session.status);
			}
		}
	}

	/** Plays the clip from the camera's stream port; true when it played to its end. */
	private static boolean play(CameraPlayback playback, Session session, Camera camera, FrameInfo info, VideoFrame frame, StreamTime time) throws IOException {
		CameraLink opened;
		try {
			opened = new CameraLink(camera);
		} catch (IOException e) {
			session.status = CameraPlayback.SessionOpenFailed;
			return false;
		}
		try (CameraLink link = opened) {
			session.link = link;
			if (session.stopping) {
				return false;
			}
			String[] ok = link.ask(camera, "CLIP", session.fileName);
			if (ok == null) {
				session.status = CameraPlayback.RequestFailed;
				return false;
			}
			session.status = CameraPlayback.NoError;
			frame.setSize(Integer.parseInt(ok[1]), Integer.parseInt(ok[2]));
			Arrays.fill(frame.mPixbuf, 0xff000000 | Integer.parseInt(ok[3], 16));
			playback.playbackConnected(playback);
			for (String line; (line = link.line()) != null; ) {
				String[] item = line.split(" ");
				if (item[0].equals("FRAME") && !session.paused) {
					CameraLink.clock(time, Long.parseLong(item[1]));
					playback.playbackPictureDone(playback, info, frame, time);
				} else if (item[0].equals("AUDIO")) {
					byte[] samples = link.read(Integer.parseInt(item[1]));
					if (!session.paused) {
						playback.playbackAudioSamples(playback, samples);
					}
				} else if (item[0].equals("END")) {
					return true;
				}
			}
			return false;
		} finally {
			session.link = null;
		}
	}

	/** Downloads the clip into the folder as NAME.avi; true when the whole file came. */
	private static boolean save(CameraPlayback playback, Session session, Camera camera) throws IOException {
		HttpURLConnection page = (HttpURLConnection) new URL("https://" + camera.mHostname + ":" + camera.mHttpsPort
				+ "/clips/" + URLEncoder.encode(session.fileName, "UTF-8")).openConnection();
		page.setRequestProperty("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString((camera.mUsername + ":" + camera.mPassword).getBytes(StandardCharsets.UTF_8)));
		try {
			if (page.getResponseCode() != HttpURLConnection.HTTP_OK) {
				session.status = CameraPlayback.RequestFailed;
				return false;
			}
		} catch (IOException e) {
			session.status = CameraPlayback.SessionOpenFailed;
			return false;
		}
		session.status = CameraPlayback.NoError;
		playback.playbackConnected(playback);
		int total = page.getContentLength();
		int received = 0;
		String name = session.fileName.substring(0, session.fileName.length() - 3) + "avi";
		try (InputStream in = page.getInputStream(); OutputStream out = new FileOutputStream(new File(session.downloadPath, name))) {
			byte[] buffer = new byte[1024];
			for (int n; !session.stopping && (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
				received += n;
				playback.playbackSaveAmount(playback, total, received);
			}
		}
		return received == total;
	}

	public static void stop(CameraPlayback playback) {
		session(playback).stop();
	}

	public static boolean isPaused(CameraPlayback playback) {
		return session(playback).paused;
	}

	public static void pause(CameraPlayback playback) {
		session(playback).paused = true;
	}

	public static void resume(CameraPlayback playback) {
		session(playback).paused = false;
	}

	public static int getStatusCode(CameraPlayback playback) {
		return session(playback).status;
	}
}
