/*
 * Process-wide singleton that holds decoded video frames and audio frames in concurrent queues
 * between the stream and its consumers, along with each stream's first timestamp paired with the
 * wall-clock time it was recorded. initialize resets the queues and, unless asked not to, the
 * video start values. clearQueues swaps in new empty queues instead of only emptying them, so a
 * reference obtained earlier from getVideoQueue or getAudioQueue keeps pointing at the old,
 * emptied queue.
 */
package unnamed;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentLinkedQueue;

public class StreamBuffer {

	private static final String TAG = StreamBuffer.class.getSimpleName();
	private static StreamBuffer instance;

	/**
	 * Set true when a frame is offered; videoReady is set back to false when RtpStream's decode
	 * thread exits.
	 */
	public boolean videoReady = false, audioReady = false;

	public int count = 0;

	public StreamConfig profile = null;

	public long baseTimestamp = 0;

	/**
	 * Media timestamp of the first decoded video frame, with the wall-clock millisecond at which
	 * it was recorded.
	 */
	public long firstVideoTimeStamp = 0;
	public long firstVideoWallTime = 0;

	public long firstAudioTimeStamp = 0;
	private long firstAudioWallTime = 0;
	/**
	 * Reset to 0 by initialize and by RtpStream on queue overflow.
	 */
	public long lastTimestamp = 0;

	/**
	 * Package-private so RtpStream reads its size directly.
	 */
	ConcurrentLinkedQueue<DecodedFrame> videoQueue = null;
	private ConcurrentLinkedQueue<AudioFrameItem> audioQueue = null;

	public boolean running = false;

	private StreamBuffer() {
	}

	/**
	 * With the flag true the video start values are kept; the audio start values are never reset
	 * here.
	 */
	public final void initialize(boolean isAlramFromPush) {
		new StringBuilder("StreamBufferItem initialize  isAlram = ")
				.append(isAlramFromPush);
		LogManager.onLogStart();

		if (!isAlramFromPush) {
			firstVideoWallTime = 0;
			firstVideoTimeStamp = 0;
		}

		// clearQueues replaces only queues that already exist, so on first use they are created
		// here.
		clearQueues();
		videoQueue = new ConcurrentLinkedQueue<DecodedFrame>();
		audioQueue = new ConcurrentLinkedQueue<AudioFrameItem>();
		lastTimestamp = 0;
	}

	/**
	 * Synchronized so a swap cannot interleave with addVideoFrame or the getters.
	 */
	public final synchronized void clearQueues() {
		LogManager.onLogStart();
		try {
			if (videoQueue != null) {
				videoQueue.clear();
				videoQueue = new ConcurrentLinkedQueue<DecodedFrame>();
			}
			if (audioQueue != null) {
				audioQueue.clear();
				audioQueue = new ConcurrentLinkedQueue<AudioFrameItem>();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final synchronized ConcurrentLinkedQueue<DecodedFrame> getVideoQueue() {
		return this.videoQueue;
	}

	public final synchronized ConcurrentLinkedQueue<AudioFrameItem> getAudioQueue() {
		return this.audioQueue;
	}

	/**
	 * Created lazily under the class lock.
	 */
	public final static synchronized StreamBuffer getInstance() {
		if (instance == null) {
			instance = new StreamBuffer();
		}
		return instance;
	}

	/**
	 * A frame is stored only while the video queue exists; otherwise it is silently dropped.
	 */
	public final synchronized void addVideoFrame(DecodedFrame videoFrameItem) {
		try {

			if (videoFrameItem.timestamp > Long.MAX_VALUE
					|| videoFrameItem.timestamp < Long.MIN_VALUE) {
				new StringBuilder(
						"## illegal lTimeStamp timestamp = ")
						.append(videoFrameItem.timestamp);
				LogManager.flushLog();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (videoQueue != null) {
				videoQueue.offer(videoFrameItem);
				videoReady = true;
			}
		} catch (NoSuchElementException nsee) {
			nsee.printStackTrace();
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike addVideoFrame this is not synchronized, and a missing audio queue is only logged.
	 */
	public final void addAudioFrame(AudioFrameItem audioFrameItem) {
		try {

			if (audioFrameItem.timestamp > Long.MAX_VALUE
					|| audioFrameItem.timestamp < Long.MIN_VALUE) {
				new StringBuilder(
						"## illegal lTimeStamp timestamp = ")
						.append(audioFrameItem.timestamp);
				LogManager.flushLog();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (audioQueue != null) {
				audioQueue.offer(audioFrameItem);
				audioReady = true;
			} else {
				LogManager.flushLog();
			}
		} catch (NoSuchElementException nsee) {
			nsee.printStackTrace();
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pairs the media timestamp with the current wall clock in milliseconds.
	 */
	public final void setFirstVideoTimeStamp(long timeStamp) {
		new StringBuilder("setFirstVideoTimeStamp timeStamp = ").append(
				timeStamp);
		LogManager.onLogPause();
		firstVideoTimeStamp = timeStamp;
		firstVideoWallTime = System.currentTimeMillis();
	}

	public final void setFirstAudioTimeStamp(long timeStamp) {
		new StringBuilder("setFirstAudioTimeStamp timeStamp = ").append(
				timeStamp);
		LogManager.onLogPause();
		firstAudioTimeStamp = timeStamp;
		firstAudioWallTime = System.currentTimeMillis();
	}

}
