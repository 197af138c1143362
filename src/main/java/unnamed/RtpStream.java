/*
 * Turns incoming RTP video packets into H.264 frames and decodes them into a ring of reusable
 * output buffers handed to the shared StreamBuffer. addPacket stores packets in a map keyed by
 * extended sequence number; a depacketize thread takes the lowest key at a pace tied to the frame
 * rate, feeds it to H264Depacketizer and queues finished frames; a decode thread polls that queue,
 * decodes through MediaStreamManager and fires the callback. feedFrame is a direct path that
 * signals both threads to stop and decodes on the caller's thread. clear drops all state and
 * releases the decoder, and the static lock serializes construction and clearing across instances.
 */
package unnamed;

import com.priveria.shc.mediastream.MediaStreamManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RtpStream {

	/**
	 * Copied from the profile in the constructor; every output buffer is width * height * 2 bytes.
	 */
	public int width = -1, height = -1;

	private static final String TAG = RtpStream.class.getSimpleName();

	/**
	 * Process-wide singleton, so every RtpStream feeds the same decoded-frame queue.
	 */
	private StreamBuffer streamBuffer = StreamBuffer.getInstance();
	private H264Depacketizer depacketizer = null;
	private FrameCallback callback = null;

	private MediaStreamController recorder = null;

	private StreamConfig profile = null;

	/**
	 * Key is rollOverCount << 16 | sequence number; set to null by clear, after which addPacket
	 * drops packets.
	 */
	private ConcurrentHashMap<Integer, RtpPacket> rtpPackets = null;
	/**
	 * Depacketized frames waiting for the decode thread; null after clear.
	 */
	public ConcurrentLinkedQueue<VideoFrame> decodeQueue = null;

	private DepacketizeThread depacketizeThread = null;
	private DecodeThread decodeThread = null;

	/**
	 * Ring of decode targets walked by decodeIndex; each DecodedFrame holds the buffer array
	 * itself, so a slot is overwritten once the index comes back to it.
	 */
	private ArrayList<byte[]> outputBuffers = null;

	/**
	 * -1 means no slot used yet, so the first decode writes slot 0.
	 */
	private int decodeIndex = -1;

	private int bufferCount = 0;

	/**
	 * Static, shared by all instances: the constructor and clear both hold it.
	 */
	public static Object lock = new Object();

	/**
	 * Half of the 16-bit sequence space; a jump larger than this is read as a wrap or a straggler.
	 */
	private final int halfSeqRange = 32768;
	private int rollOverCount = 0;
	private int previousSeq = -1;
	private int currentSeq = -1;
	/**
	 * Extended key the depacketize thread expects next; -1 until it takes its first packet.
	 */
	private int expectedSeq = -1;

	/**
	 * The first successful decode records its timestamp as the stream start in StreamBuffer.
	 */
	private boolean firstFrame = true;
	/**
	 * True only when initDecoder returned normally; every decode call is skipped while false.
	 */
	private boolean initialized = false;

	public RtpStream(StreamConfig profileInfo, boolean noThread,
			FrameCallback callback) {
		synchronized (lock) {
			new StringBuilder("RtpStream create start isInit =")
					.append(initialized);
			LogManager.flushLog();
			profile = profileInfo;
			depacketizer = new H264Depacketizer();
			recorder = MediaStreamController.getInstance();
			// Resets the shared queues and the first-video timestamps, since the flag is false.
			streamBuffer.initialize(false);
			width = profileInfo.width;
			height = profileInfo.height;
			decodeQueue = new ConcurrentLinkedQueue<VideoFrame>();
			rtpPackets = new ConcurrentHashMap<Integer, RtpPacket>(1000);
			previousSeq = -1;
			currentSeq = -1;
			expectedSeq = -1;
			rollOverCount = 0;
			decodeIndex = -1;
			firstFrame = true;
			// about 9 MB of output buffers (two at the least), each holding one decoded
			// frame of width * height * 2 bytes
			int buffSize = width * height * 2;
			// Example: 640x480 gives 614400-byte buffers and 15 of them; 1920x1080 gives 2. A
			// frame larger than 4608000 bytes still gets 2, the fewest the decode thread needs.
			bufferCount = Math.max(2, 9216000 / buffSize);
			// Preallocates the whole ring so decoding does not allocate per frame.
			outputBuffers = new ArrayList<byte[]>();
			for (int j = 0; j < bufferCount; j++) {
				byte[] outBuf = new byte[buffSize];
				outputBuffers.add(outBuf);
			}
			new StringBuilder("RtpStream create end isInit = ").append(
					initialized);
			LogManager.flushLog();

			new StringBuilder(
					"RtpStream AlpsAndroidAPI.InitVideoDecoder start = ")
					.append(initialized);
			LogManager.flushLog();

			// UnsatisfiedLinkError means the native decoder library could not be linked; the
			// stream is then built but never decodes.
			try {
				LogManager.onLogStart();

				new StringBuilder("width = ")
						.append(width)
						.append(", height = ")
						.append(height)
						.append(", mProfileInfo.getAudioSamplingRate() = ")
						.append(profile.audioSampleRate)
						.append(", audio channels = 1");
				LogManager.onLogStart();

				// one audio channel
				MediaStreamManager.getInstance().initDecoder(
						width,
						height,
						profile.audioSampleRate,
						1L);

				initialized = true;
				LogManager.onLogStart();

			} catch (UnsatisfiedLinkError ule) {
				initialized = false;
				ule.printStackTrace();
			}

			this.callback = callback;

			// With noThread nothing in this class drains the packet map, so frames are expected
			// through feedFrame instead.
			if (!noThread) {
				stopDepacketizeThread();
				depacketizeThread = new DepacketizeThread();
				depacketizeThread.start();
			}

			stopDecodeThread();
			decodeThread = new DecodeThread();
			decodeThread.start();

			new StringBuilder(
					"RtpStream AlpsAndroidAPI.InitVideoDecoder end = ")
					.append(initialized);
			LogManager.flushLog();
		}
	}

	/**
	 * Runs under both the instance monitor and the static lock, so it cannot overlap decodeFrame,
	 * feedFrame or another instance's constructor. Packets and queues are dropped first, so
	 * addPacket and the threads find nothing while the rest is torn down.
	 */
	public final synchronized void clear() {
		synchronized (lock) {
			new StringBuilder("RTPStream clear start isInit =").append(
					initialized);
			LogManager.onLogStart();
			clearPackets(true);
			stopDepacketizeThread();
			stopDecodeThread();
			if (outputBuffers != null) {
				outputBuffers.clear();
				outputBuffers = null;
			}
			expectedSeq = -1;
			previousSeq = -1;
			currentSeq = -1;
			rollOverCount = 0;
			decodeIndex = -1;
			try {
				if (depacketizer != null) {
					// Flushes and closes the depacketizer's output stream before dropping it; a
					// failure here is logged and does not stop the teardown.
					H264Depacketizer closing = depacketizer;
					try {
						closing.outStream.flush();
						closing.outStream.close();
						closing.outStream = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
					depacketizer = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The native decoder is released only if it was initialized.
				if (initialized) {
					LogManager.onLogStart();

					MediaStreamManager.getInstance().clearDecoder();

					LogManager.onLogStart();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs even when clearDecoder throws, so the stream never reports itself
				// initialized after clear.
				initialized = false;
				callback = null;
			}
			new StringBuilder("RTPStream clear end isInit =").append(
					initialized);
			LogManager.onLogStart();
		}
	}

	/**
	 * Stores the packet under an extended key: rollover count in the upper 16 bits, RTP sequence
	 * number in the lower 16. A backward jump of more than 32768 from the previous packet counts
	 * as one rollover; a forward jump that large is a late packet from the previous cycle.
	 * Example: 65535 then 0 gives key 65536. After clear(), packets are dropped.
	 */
	public final void addPacket(RtpPacket packet) {
		// The first packet seeds previousSeq, so it can never count as a rollover.
		currentSeq = packet.sequenceNumber;
		if (previousSeq == -1) {
			previousSeq = currentSeq;
		}
		int tempSeq = -1;
		if (rtpPackets != null) {
			// A forward jump above half the range means this packet predates the last wrap.
			boolean late = currentSeq - previousSeq > halfSeqRange;
			if (previousSeq - currentSeq > halfSeqRange) {
				rollOverCount += 1;
				new StringBuilder("mCurrentSequenceNumber = ")
						.append(currentSeq)
						.append("  , mPreviousSequenceNumber = ")
						.append(previousSeq);
				LogManager.onLogPause();
				new StringBuilder("Video packet Roll Over! Count is ")
						.append(rollOverCount).append(".");
				LogManager.onLogPause();
			}
			// Example: after one rollover with previousSeq 10, a straggler 65530 is late and gets
			// key 65530, which sorts before 65546 (seq 10 after the wrap).
			tempSeq = ((late && rollOverCount > 0 ? rollOverCount - 1
					: rollOverCount) << 16) | currentSeq;
			rtpPackets.put(tempSeq, packet);
			// A straggler must not become previousSeq, or the next in-order packet (say 11 after
			// 65530) would register a false rollover.
			if (!late) {
				previousSeq = currentSeq;
			}
		}
	}

	/**
	 * Runs under the instance monitor, so it excludes clear and feedFrame. The frame is cloned and
	 * handed to the recorder before decoding, whatever the decode result.
	 */
	public final synchronized boolean decodeFrame(VideoFrame videoFrameItem) {
		boolean isSuccess = false;
		byte[] video = null;
		if (videoFrameItem != null) {
			if (recorder == null) {
				recorder = MediaStreamController.getInstance();
			}
			VideoFrame clonedFrameItem = (VideoFrame) videoFrameItem
					.clone();
			recorder.enqueueFrame(clonedFrameItem);
			video = videoFrameItem.data;
		}

		if (video != null) {
			try {
				byte[] outBuf = null;

				// After the decode thread empties the ring on overflow, one new buffer is added
				// per call until it holds bufferCount again.
				if (outputBuffers != null
						&& outputBuffers.size() < bufferCount) {
					outBuf = new byte[width * height * 2];
					outputBuffers.add(outBuf);
				}
				// Advances cyclically: with bufferCount 15, index 14 wraps to 0 and -1 starts at
				// 0.
				if (decodeIndex >= 0 && decodeIndex < bufferCount - 1) {
					decodeIndex++;
				} else {
					decodeIndex = 0;
				}
				outBuf = outputBuffers.get(decodeIndex);

				if (!initialized) {
					isSuccess = false;
				} else {
					int ret = MediaStreamManager.getInstance()
							.decodeH264Frame(video, video.length, outBuf,
									outBuf.length);
					// A positive return from the native decoder counts as success.
					if (ret <= 0) {
						isSuccess = false;
					} else {
						isSuccess = true;
					}
				}
				if (isSuccess) {
					long timestamp = videoFrameItem.timestamp;
					// The frame wraps outBuf directly, with no copy, so it stays valid only until
					// the ring returns to this slot.
					DecodedFrame videoFrameBufferItem = new DecodedFrame(
							outBuf, timestamp, width, height);
					streamBuffer.addVideoFrame(videoFrameBufferItem);

					if (firstFrame) {
						streamBuffer
								.setFirstVideoTimeStamp(videoFrameBufferItem.timestamp);
						firstFrame = false;
					}
				} else {

					// A failed decode steps the index back so the next frame reuses this slot; 0
					// steps back to bufferCount - 1, which the next advance wraps to 0 again.
					if (decodeIndex >= 0) {
						if (decodeIndex == 0) {
							decodeIndex = bufferCount - 1;
						} else {
							decodeIndex--;
						}
					}
					LogManager.onLogStart();
				}
			} catch (StackOverflowError ex) {
				new StringBuilder("streamJNI error \n ").append(
						ex.getMessage());
				LogManager.onLogStop();
			} catch (IndexOutOfBoundsException ex) {
				ex.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	/**
	 * Signals both threads to stop, then decodes on the caller's thread into a freshly allocated
	 * buffer rather than the ring. Returns false after normal processing whether or not decoding
	 * succeeded.
	 */
	public final synchronized boolean feedFrame(byte[] video, long timestamp,
			boolean isKeyFrame) {
		stopDepacketizeThread();
		stopDecodeThread();
		if (video != null) {
			try {
				// When the decoder is not initialized the frame is neither recorded nor decoded.
				if (initialized) {
					if (recorder == null) {
						recorder = MediaStreamController.getInstance();
					}
					VideoFrame videoFrameItem = new VideoFrame(video,
							isKeyFrame, timestamp, false, false);
					recorder.enqueueFrame(videoFrameItem);
					byte[] outBuf = new byte[width * height * 2];
					boolean isSuccess;
					int ret = MediaStreamManager.getInstance().decodeH264Frame(video,
							video.length, outBuf, outBuf.length);
					if (ret > 0) {
						isSuccess = true;
					} else {
						isSuccess = false;
					}
					new StringBuilder("streamJNI status= ").append(isSuccess);
					LogManager.onLogStart();
					if (isSuccess) {
						DecodedFrame videoFrameBufferItem = new DecodedFrame(
								outBuf, timestamp, width, height);
						streamBuffer.addVideoFrame(videoFrameBufferItem);

						if (firstFrame) {
							streamBuffer
									.setFirstVideoTimeStamp(videoFrameBufferItem.timestamp);
							firstFrame = false;
						}
					} else {
						LogManager.onLogStart();
					}
				} else {
					new StringBuilder("isInit false!! ==> ").append(initialized);
					LogManager.onLogStart();
				}
			} catch (OutOfMemoryError oom) {
				// an error while feeding reports true
				if (streamBuffer != null) {
					// Dropping every queued decoded frame frees memory after the allocation
					// failure.
					streamBuffer.clearQueues();
				}
				oom.printStackTrace();
				return true;
			} catch (StackOverflowError e) {
				e.printStackTrace();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}
		}
		return false;
	}

	/**
	 * Paces itself from the packet backlog, and each pass after the sleep handles at most one
	 * packet, the lowest key.
	 */
	final class DepacketizeThread extends Thread {

		boolean running = true;

		private final int defaultBacklog = 80;

		@Override
		public final void run() {

			// The backlog threshold is four times the frame rate in packets, or 80 with no
			// profile.
			int defaultBacklog = this.defaultBacklog;
			int frameRate = 20;
			if (profile != null) {
				frameRate = (int) profile.frameRate;
				defaultBacklog = frameRate * 4;
			}
			// Example: frameRate 25 gives interval 40 ms and coolInterval 4 ms with a backlog of
			// 100; over 200 packets it sleeps 1 ms, from 100 it sleeps 4 ms, otherwise 40 ms.
			int interval = 1000 / frameRate;
			int coolInterval = interval / 10;
			int time = interval;
			LogManager.onLogStop();

			while (running) {
				try {

					if (rtpPackets != null) {
						if (rtpPackets.size() > defaultBacklog * 2) {
							time = 1;
						} else if (rtpPackets.size() >= defaultBacklog) {
							time = coolInterval;
						} else {
							time = interval;
						}
					} else {
						time = interval;
					}
					Thread.sleep(time);

				} catch (InterruptedException ie) {
					LogManager.onLogStop();
					ie.printStackTrace();
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (rtpPackets != null && !rtpPackets.isEmpty()) {
						Iterator<Integer> iter = null;
						try {
							// Works on a sorted snapshot, so packets added meanwhile wait for a
							// later pass.
							iter = sortedKeys();
						} catch (NoSuchElementException nsee) {
							nsee.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

						Integer key = null;
						try {
							// An empty or failed snapshot skips the pass, straight back to the
							// sleep.
							if (iter == null || iter != null && !iter.hasNext()) {
								continue;
							} else {
								try {
									key = iter.next();
								} catch (NoSuchElementException nsee) {
									nsee.printStackTrace();
									continue;
								} catch (Exception e) {
									e.printStackTrace();
									continue;
								}

								// The first packet taken sets the expectation, so the stream can
								// start at any sequence number.
								if (expectedSeq == -1) {
									expectedSeq = key;
								} else {
									// skipping umatched packet.
									if (key != expectedSeq) {
										// The lowest present key is processed anyway; reset runs
										// before it is depacketized.
										try {
											if (depacketizer != null) {
												depacketizer.reset();
											} else {
												LogManager.onLogStart();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										new StringBuilder(
												"jump to next seq : from:")
												.append(expectedSeq)
												.append(" , to:").append(key);
										LogManager.onLogStop();
									}
								}

								// get returns null if the map was cleared after the snapshot was
								// taken.
								RtpPacket packet = rtpPackets.get(key);
								if (packet == null) {
									continue;
								}
								try {
									if (depacketizer != null) {
										VideoFrame videoFrameItem = depacketizer
												.depacketize(packet);

										if (decodeQueue != null) {
											// Only a non-null result from depacketize is queued
											// for decoding.
											if (videoFrameItem != null) {
												decodeQueue.offer(videoFrameItem);
											}
										}
									}
								} catch (OutOfMemoryError oom) {
									// Sets the map and queue to null, so addPacket then drops
									// every packet.
									clearPackets(true);
									oom.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// The key is removed even when depacketizing failed, so a bad
								// packet is never retried.
								rtpPackets.remove(key);
								// Example: key 65535 at rollover 0 expects 65536, which is exactly
								// the key of sequence 0 after the wrap, so a wrap is not treated
								// as a gap.
								expectedSeq = key + 1;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			LogManager.onLogStop();
		}
	}

	/**
	 * Alternates between an overflow check and decoding at most one queued frame per loop.
	 */
	final class DecodeThread extends Thread {

		private final int idleSleepMs = 5;
		private final int busySleepMs = 1;
		private long lastOverflowTime = 0;
		boolean stopped = false;

		public final void run() {

			LogManager.onLogStop();
			lastOverflowTime = System.currentTimeMillis();

			while (!stopped) {
				try {
					if (profile != null) {
						// about seven seconds of frames may wait in the queue
						int maxFrameCount = (int) (profile.frameRate * 7L);
						// Example: frameRate 25 allows 175 waiting frames; one more flushes every
						// stage.
						if (decodeQueue.size() > maxFrameCount) {
							long crtTime = System.currentTimeMillis();
							new StringBuilder(
									"DecodeThread mDecodeFrameQueue.size() = ")
									.append(decodeQueue.size())
									.append(", MAX_QUEUE_SIZE = ")
									.append(maxFrameCount)
									.append(", QUEUE Overflow ERROR time = ")
									.append(crtTime - lastOverflowTime);
							LogManager.flushLog();
							lastOverflowTime = crtTime;
							// Empties but keeps the map and queue (unlike clear), so the pipeline
							// keeps running after the flush.
							clearPackets(false);
							if (streamBuffer != null) {
								streamBuffer.clearQueues();
								streamBuffer.lastTimestamp = 0;
							}
							if (outputBuffers != null) {
								// The emptied ring is refilled one buffer per decodeFrame call.
								outputBuffers.clear();
							}
						}
					}
				} catch (OutOfMemoryError oom) {
					oom.printStackTrace();
					LogManager.flushLog();
					clearPackets(false);
					if (streamBuffer != null) {
						streamBuffer.clearQueues();
						streamBuffer.lastTimestamp = 0;
					}
					if (outputBuffers != null) {
						outputBuffers.clear();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					boolean status = false;
					if (decodeQueue != null && profile != null
							&& !decodeQueue.isEmpty()) {
						StreamBuffer buffer = streamBuffer;
						int sz = buffer.videoQueue != null ? buffer.videoQueue
								.size() : 0;
						// Decodes only while the video queue is shorter than bufferCount - 1,
						// keeping queued decoded frames fewer than the ring slots they occupy.
						if (sz < bufferCount - 1) {
							VideoFrame frameItem = decodeQueue.poll();
							if (frameItem != null) {
								try {
									// decodeFrame takes the RtpStream monitor, so this waits while
									// clear or feedFrame runs.
									status = decodeFrame(frameItem);
								} catch (OutOfMemoryError oom) {
									if (decodeQueue != null) {
										decodeQueue.clear();
									}
									oom.printStackTrace();
								}
								new StringBuilder(
										"DecodeThread isSuccess = ")
										.append(status).append(", mCallback = ")
										.append(callback);
								LogManager.onLogStop();
								// The callback fires only on success.
								if (callback != null && status) {
									callback.onDecoded();
								}
							}
						}
						// Sleeps 1 ms while frames are pending and 5 ms when idle.
						Thread.sleep(busySleepMs);
					} else {
						Thread.sleep(idleSleepMs);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Video is marked not ready only when this thread exits.
			streamBuffer.videoReady = false;
			LogManager.onLogStop();
		}
	}

	/**
	 * Threaded mode with no callback.
	 */
	public RtpStream(StreamConfig profileInfo) {
		this(profileInfo, null);
	}

	public RtpStream(StreamConfig profile, FrameCallback callback) {
		this(profile, false, callback);
	}

	/**
	 * Copies the keys and sorts them ascending, so the iterator is a snapshot not disturbed by
	 * concurrent put or remove. Returns null when the map is null or the copy throws; the caller
	 * then skips the pass.
	 */
	private Iterator<Integer> sortedKeys() {

		Set<Integer> keySet = null;
		Iterator<Integer> iterator = null;
		try {
			if (rtpPackets != null) {
				keySet = rtpPackets.keySet();
				if (keySet != null) {
					Vector<Integer> keys = new Vector<Integer>(keySet);
					Collections.sort(keys);
					iterator = keys.iterator();
				}
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
			iterator = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iterator;
	}

	/**
	 * With isClearDecodeQueue the references are set to null in finally, so they are dropped even
	 * if clearing throws.
	 */
	private void clearPackets(boolean isClearDecodeQueue) {

		try {
			if (rtpPackets != null) {
				rtpPackets.clear();
			}
			if (decodeQueue != null) {
				decodeQueue.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (isClearDecodeQueue) {
				rtpPackets = null;
				decodeQueue = null;
			}
		}
	}

	/**
	 * Only lowers the flag and drops the reference, without interrupt or join, so the thread ends
	 * after its current sleep and pass.
	 */
	private void stopDepacketizeThread() {
		try {
			if (depacketizeThread != null) {
				depacketizeThread.running = false;
				depacketizeThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only sets the flag; the thread ends after its current loop, including any decode in
	 * progress.
	 */
	private void stopDecodeThread() {
		try {
			if (decodeThread != null) {
				decodeThread.stopped = true;
				decodeThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
