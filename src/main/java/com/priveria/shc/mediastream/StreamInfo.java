/*
 * Mirrors a native record of stream metadata: owner strings, video and audio parameters, duration,
 * and start and end timestamps. Each getter and setter reads or writes one native field through
 * MediaStreamJNI rather than holding Java state. The public constructor allocates a native record
 * that this object owns, while instances from MediaStreamManager.getStreamInfo do not own theirs.
 * After delete the address is 0, and accessors pass that 0 to native code.
 */
package com.priveria.shc.mediastream;

public class StreamInfo {
  /**
   * Native address of the record; it is zero once delete has run.
   */
  private long swigCPtr;
  /**
   * True for records made by the public constructor; decides whether delete frees native memory.
   */
  protected boolean swigCMemOwn;

  protected StreamInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StreamInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Lets garbage collection release an owned record when delete was never called.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Drops ownership before freeing, so a second call or a later finalize cannot free the record
   * again; the address is zeroed in both cases.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MediaStreamJNI.delete_StreamInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setName(String value) {
    MediaStreamJNI.StreamInfo_name_set(swigCPtr, this, value);
  }

  public String getName() {
    return MediaStreamJNI.StreamInfo_name_get(swigCPtr, this);
  }

  public void setSerial(String value) {
    MediaStreamJNI.StreamInfo_serial_set(swigCPtr, this, value);
  }

  public String getSerial() {
    return MediaStreamJNI.StreamInfo_serial_get(swigCPtr, this);
  }

  public void setUser(String value) {
    MediaStreamJNI.StreamInfo_user_set(swigCPtr, this, value);
  }

  public String getUser() {
    return MediaStreamJNI.StreamInfo_user_get(swigCPtr, this);
  }

  public void setVideoCodecId(int value) {
    MediaStreamJNI.StreamInfo_videoCodecId_set(swigCPtr, this, value);
  }

  public int getVideoCodecId() {
    return MediaStreamJNI.StreamInfo_videoCodecId_get(swigCPtr, this);
  }

  public void setVideoWidth(long value) {
    MediaStreamJNI.StreamInfo_videoWidth_set(swigCPtr, this, value);
  }

  public long getVideoWidth() {
    return MediaStreamJNI.StreamInfo_videoWidth_get(swigCPtr, this);
  }

  public void setVideoHeight(long value) {
    MediaStreamJNI.StreamInfo_videoHeight_set(swigCPtr, this, value);
  }

  public long getVideoHeight() {
    return MediaStreamJNI.StreamInfo_videoHeight_get(swigCPtr, this);
  }

  public void setVideoFrameRate(long value) {
    MediaStreamJNI.StreamInfo_videoFrameRate_set(swigCPtr, this, value);
  }

  public long getVideoFrameRate() {
    return MediaStreamJNI.StreamInfo_videoFrameRate_get(swigCPtr, this);
  }

  public void setVideoSamplingRate(long value) {
    MediaStreamJNI.StreamInfo_videoSamplingRate_set(swigCPtr, this, value);
  }

  public long getVideoSamplingRate() {
    return MediaStreamJNI.StreamInfo_videoSamplingRate_get(swigCPtr, this);
  }

  public void setVideoBitRate(long value) {
    MediaStreamJNI.StreamInfo_videoBitRate_set(swigCPtr, this, value);
  }

  public long getVideoBitRate() {
    return MediaStreamJNI.StreamInfo_videoBitRate_get(swigCPtr, this);
  }

  public void setAudioCodecId(int value) {
    MediaStreamJNI.StreamInfo_audioCodecId_set(swigCPtr, this, value);
  }

  public int getAudioCodecId() {
    return MediaStreamJNI.StreamInfo_audioCodecId_get(swigCPtr, this);
  }

  public void setAudioSamplingRate(long value) {
    MediaStreamJNI.StreamInfo_audioSamplingRate_set(swigCPtr, this, value);
  }

  public long getAudioSamplingRate() {
    return MediaStreamJNI.StreamInfo_audioSamplingRate_get(swigCPtr, this);
  }

  public void setAudioChannels(long value) {
    MediaStreamJNI.StreamInfo_audioChannels_set(swigCPtr, this, value);
  }

  public long getAudioChannels() {
    return MediaStreamJNI.StreamInfo_audioChannels_get(swigCPtr, this);
  }

  public void setAudioBitRate(long value) {
    MediaStreamJNI.StreamInfo_audioBitRate_set(swigCPtr, this, value);
  }

  public long getAudioBitRate() {
    return MediaStreamJNI.StreamInfo_audioBitRate_get(swigCPtr, this);
  }

  /**
   * Duration is a double while the two timestamps are longs, so each travels through its own typed
   * native accessor.
   */
  public void setDuration(double value) {
    MediaStreamJNI.StreamInfo_duration_set(swigCPtr, this, value);
  }

  public double getDuration() {
    return MediaStreamJNI.StreamInfo_duration_get(swigCPtr, this);
  }

  public void setStartTimestamp(long value) {
    MediaStreamJNI.StreamInfo_startTimestamp_set(swigCPtr, this, value);
  }

  public long getStartTimestamp() {
    return MediaStreamJNI.StreamInfo_startTimestamp_get(swigCPtr, this);
  }

  public void setEndTimestamp(long value) {
    MediaStreamJNI.StreamInfo_endTimestamp_set(swigCPtr, this, value);
  }

  public long getEndTimestamp() {
    return MediaStreamJNI.StreamInfo_endTimestamp_get(swigCPtr, this);
  }

  /**
   * Allocates a fresh native record and takes ownership of it, so delete or finalize frees it.
   */
  public StreamInfo() {
    this(MediaStreamJNI.new_StreamInfo(), true);
  }

}
