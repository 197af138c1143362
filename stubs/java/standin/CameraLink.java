/*
 * Part of the stand-ins (stubs/): the connection that the viewer's native stand-ins (camera-monitor,
 * -playback, -ptz, -voice, through their Java sides in this package) open to a camera's stream port
 * (Camera.mHostname:mPort, served by ViewerCameras). One line asks, "VERB host user password args",
 * each field URL-encoded; the camera answers "OK ..." or "DENIED", then lines and counted bytes. Its
 * Session is what the monitor and the playback share: the thread that reads the link, started and stopped.
 */
package standin;

import com.fenvanix.jallatec.Camera;
import com.fenvanix.jallatec.StreamTime;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;

final class CameraLink implements Closeable {

	private final Socket socket = new Socket();
	private final InputStream in;
	private final OutputStream out;

	/** Connects to the camera's stream port; fails when nothing listens there. */
	CameraLink(Camera camera) throws IOException {
		socket.connect(new InetSocketAddress(camera.mHostname, camera.mPort), 5000);
		in = socket.getInputStream();
		out = socket.getOutputStream();
	}

	/** Sends the request line; gives the fields of the camera's "OK" answer, or null when it refuses. */
	String[] ask(Camera camera, String verb, String... args) throws IOException {
		StringBuilder line = new StringBuilder(verb);
		for (String field : new String[] {camera.mHostname, camera.mUsername, camera.mPassword}) {
			line.append(' ').append(URLEncoder.encode(String.valueOf(field), "UTF-8"));
		}
		for (String arg : args) {
			line.append(' ').append(URLEncoder.encode(arg, "UTF-8"));
		}
		send(line.toString(), null);
		String answer = line();
		return answer != null && answer.startsWith("OK") ? answer.split(" ") : null;
	}

	void send(String line, byte[] data) throws IOException {
		synchronized (out) {
			out.write((line + "\n").getBytes("UTF-8"));
			if (data != null) {
				out.write(data);
			}
			out.flush();
		}
	}

	/** The next line, or null at the end of the stream. */
	String line() throws IOException {
		return line(in);
	}

	byte[] read(int count) throws IOException {
		return read(in, count);
	}

	@Override
	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// closed already
		}
	}

	static String line(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != '\n'; ) {
			if (b < 0) {
				return line.size() > 0 ? line.toString("UTF-8") : null;
			}
			line.write(b);
		}
		return line.toString("UTF-8");
	}

	static byte[] read(InputStream in, int count) throws IOException {
		byte[] data = in.readNBytes(count);
		if (data.length < count) {
			throw new IOException("the camera closed the stream");
		}
		return data;
	}

	static String decode(String field) throws IOException {
		return URLDecoder.decode(field, "UTF-8");
	}

	/** A stream of the monitor or the playback: the thread that reads it and the link it reads. */
	static class Session {
		volatile Thread thread;
		volatile CameraLink link;
		volatile boolean running;
		volatile boolean stopping;
		volatile boolean paused;

		/** Runs the work on a thread of its own. */
		void start(Runnable work, String name) {
			running = true;
			stopping = false;
			paused = false;
			thread = new Thread(work, name);
			thread.setDaemon(true);
			thread.start();
		}

		/** Closes the link of a running stream, which ends its thread, and waits for the thread. */
		void stop() {
			Thread thread = this.thread;
			if (running) {
				stopping = true;
				CameraLink link = this.link;
				if (link != null) {
					link.close();
				}
			}
			if (thread != null && thread != Thread.currentThread()) {
				try {
					thread.join(2000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/** Sets the stream time to the moment given (ms), as the decoder gives it: struct tm fields. */
	static void clock(StreamTime time, long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		time.SetStreamTime(c.get(Calendar.YEAR) - 1900, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND),
				c.get(Calendar.DAY_OF_YEAR) - 1, c.get(Calendar.DAY_OF_WEEK) - 1, 0);
	}
}
