/*
 * Runs microphone capture until interrupted, after setBuffer has supplied an AudioRecord and its
 * buffer size. Each read fills one reused PCM buffer, which MediaStreamManager encodes into a new
 * PCMU array handed to the MediaPlayer's onData. When the loop ends, the finally block stops
 * recording if it is still active, unmutes the AudioStreamThread and tells the listener.
 */
package unnamed;

import android.media.AudioRecord;

import com.priveria.shc.mediastream.MediaStreamManager;

/**
 * Two-way talk: reads the microphone (8 kHz mono PCM16) until interrupted, encodes each chunk to
 * PCMU and hands it to the session, which sends it to the camera. Tells the screen when it stops.
 */
public class RecordPlayThread extends Thread {

	private AudioStreamThread audioThread = null;
	private MediaPlayer mediaPlayer = null;
	private ConnectionListener listener = null;
	private AudioRecord audioRecord = null;
	private int bufferSize = 0;

	/**
	 * Both session kinds (TURN or not) take the audio through onData, so isTurn only tells which
	 * kind the caller runs.
	 */
	public RecordPlayThread(AudioStreamThread audioThread, MediaPlayer mediaPlayer, ConnectionListener listener, boolean isTurn) {
		this.audioThread = audioThread;
		this.mediaPlayer = mediaPlayer;
		this.listener = listener;
	}

	/**
	 * Must be called before start, because run checks these once at its beginning.
	 */
	public void setBuffer(int bufferSize, AudioRecord audioRecord) {
		this.bufferSize = bufferSize;
		this.audioRecord = audioRecord;
	}

	@Override
	public void run() {
		if (audioRecord == null || mediaPlayer == null || bufferSize <= 0) {
			// This return comes before the try, so neither the unmute nor audioSendStopped happens
			// on this path.
			return;
		}
		byte[] pcm = new byte[bufferSize];
		try {
			audioRecord.startRecording();
			while (!isInterrupted()) {
				int read = audioRecord.read(pcm, 0, pcm.length);
				// Zero and negative results from read are skipped without ending the loop.
				if (read <= 0) {
					continue;
				}
				// One PCMU byte per 16-bit sample.
				byte[] pcmu = new byte[read / 2];
				// For a read of 640 bytes (320 samples), the PCMU array is 320 bytes long.
				MediaStreamManager.getInstance().encodePCMUFrame(pcm, read, pcmu, pcmu.length);
				mediaPlayer.onData(pcmu);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// the screen may have released the recorder already (the talk button let go)
				if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					audioRecord.stop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (audioThread != null) {
				audioThread.muted = false;
			}
			if (listener != null) {
				listener.audioSendStopped();
			}
		}
	}
}
