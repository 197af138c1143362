/*
 * Plays 8000 Hz mono 16-bit PCM through one streaming AudioTrack: start() and stop() toggle
 * playback and the running flag, and feedPackets() writes each byte array in full.
 */
package com.fenvanix.jallatec;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioStreamer {

  private AudioTrack mTrack;
  private boolean mIsRunning;

  public AudioStreamer() {
    mTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
        8000, AudioFormat.CHANNEL_OUT_MONO,
        AudioFormat.ENCODING_PCM_16BIT,
        8000, AudioTrack.MODE_STREAM);
  }

  public void start() {
    mTrack.play();
    mIsRunning = true;
  }

  public void stop() {
    mTrack.stop();
    mIsRunning = false;
  }

  public boolean isRunning() {
    return mIsRunning;
  }

  public void feedPackets(byte[] packet) {
    mTrack.write(packet, 0, packet.length);
  }
}
