/*
 * Feeds queued audio frames from StreamBuffer into a streaming AudioTrack until running is cleared
 * or the thread is interrupted. It then always flushes, stops and releases the track.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the decoded audio frames of StreamBuffer (8 kHz mono PCM16) on the music stream. While
 * muted (the microphone is sending) frames are taken and dropped; clearing running ends the thread.
 */
public class AudioStreamThread extends Thread {

	public volatile boolean muted = false;
	public volatile boolean running = true;

	@Override
	public void run() {
		int bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack audioTrack = null;
		try {
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize * 4, AudioTrack.MODE_STREAM);
			audioTrack.play();
			StreamBuffer streamBuffer = StreamBuffer.getInstance();
			while (running) {
				AudioFrameItem frame = null;
				if (streamBuffer.getAudioQueue() != null) {
					frame = streamBuffer.getAudioQueue().poll();
				}
				if (frame == null) {
					// An empty queue waits 10 ms before polling again instead of spinning.
					Thread.sleep(10);
				} else if (!muted && frame.samples != null) {
					audioTrack.write(frame.samples, 0, frame.samples.length);
				}
			}
		} catch (InterruptedException e) {
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (audioTrack != null) {
				audioTrack.flush();
				audioTrack.stop();
				audioTrack.release();
			}
		}
	}
}
