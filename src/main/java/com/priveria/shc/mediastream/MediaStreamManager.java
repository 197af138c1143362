/*
 * Exposes a native media engine to Java through a handle that forwards every call to
 * MediaStreamJNI, passing its native address and the wrapper itself. getInstance hands out a
 * wrapper that does not own the native object, so delete and finalization only drop the address.
 * The methods fall into recording, playback, muxing and decoding groups, each with an init call
 * that takes the settings, plus a readiness check; the first three init calls also take a
 * callback. Results come back as booleans, ints, doubles or non-owning wrappers such as StreamInfo
 * and MSYUVFrame.
 */
package com.priveria.shc.mediastream;

public class MediaStreamManager {
  /**
   * Native address; it is zero after delete, and later calls pass that zero to native code
   * unchanged.
   */
  private long swigCPtr;
  /**
   * When true, delete frees the native object; wrappers made by getInstance start with false.
   */
  protected boolean swigCMemOwn;

  protected MediaStreamManager(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MediaStreamManager obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Runs delete during garbage collection, so an owned native object is released even if delete
   * was never called.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Clears the ownership flag before the native delete, so a repeat call, or finalize after an
   * explicit delete, cannot free twice. The address is zeroed whether or not it was owned.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MediaStreamJNI.delete_MediaStreamManager(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Each call builds a fresh non-owning wrapper around the address native code returns, or returns
   * null when that address is 0.
   */
  static public MediaStreamManager getInstance() {
    long cPtr = MediaStreamJNI.MediaStreamManager_getInstance();
    return (cPtr == 0) ? null : new MediaStreamManager(cPtr, false);
  }

  public void testLog(String message) {
    // Passing the wrapper along with its address keeps the wrapper reachable for the length of the
    // native call.
    MediaStreamJNI.MediaStreamManager_testLog(swigCPtr, this, message);
  }

  public void setLogLevel(MediaStreamLogLevel level) {
    // A null level throws NullPointerException here before any native call; valid levels send
    // codes 0 to 4.
    MediaStreamJNI.MediaStreamManager_setLogLevel(swigCPtr, this, level.swigValue());
  }

  public void initRecorder(String path, double frameRate, MediaStreamCallback mediaStreamCallback) {
    // The callback goes in twice: once as its native address and once as the Java object.
    MediaStreamJNI.MediaStreamManager_initRecorder(swigCPtr, this, path, frameRate, MediaStreamCallback.getCPtr(mediaStreamCallback), mediaStreamCallback);
  }

  public void setOwnershipInformation(String model, String serial, String user) {
    MediaStreamJNI.MediaStreamManager_setOwnershipInformation(swigCPtr, this, model, serial, user);
  }

  /**
   * Four overloads map to four separate native entry points, and Java picks one by argument types.
   * setAudioInformation(7, 8000L, 64000L) reaches SWIG_1 because an int first argument makes the
   * codec form most specific, while setAudioInformation(8000L, 1L, 64000L) reaches SWIG_2.
   */
  public void setAudioInformation(int codecId, long samplingRate, long channels, long bitRate) {
    MediaStreamJNI.MediaStreamManager_setAudioInformation__SWIG_0(swigCPtr, this, codecId, samplingRate, channels, bitRate);
  }

  public void setAudioInformation(int codecId, long samplingRate, long bitRate) {
    MediaStreamJNI.MediaStreamManager_setAudioInformation__SWIG_1(swigCPtr, this, codecId, samplingRate, bitRate);
  }

  public void setAudioInformation(long samplingRate, long channels, long bitRate) {
    MediaStreamJNI.MediaStreamManager_setAudioInformation__SWIG_2(swigCPtr, this, samplingRate, channels, bitRate);
  }

  public void setAudioInformation(long samplingRate, long bitRate) {
    MediaStreamJNI.MediaStreamManager_setAudioInformation__SWIG_3(swigCPtr, this, samplingRate, bitRate);
  }

  /**
   * The same selection applies to video. With five arguments, an int first picks the codec form
   * without samplingRate (SWIG_1), while five longs such as (1920L, 1080L, 30L, 90000L, 2000000L)
   * pick the form without codecId (SWIG_2).
   */
  public void setVideoInformation(int codecId, long width, long height, long framRate, long samplingRate, long bitRate) {
    MediaStreamJNI.MediaStreamManager_setVideoInformation__SWIG_0(swigCPtr, this, codecId, width, height, framRate, samplingRate, bitRate);
  }

  public void setVideoInformation(int codecId, long width, long height, long framRate, long bitRate) {
    MediaStreamJNI.MediaStreamManager_setVideoInformation__SWIG_1(swigCPtr, this, codecId, width, height, framRate, bitRate);
  }

  public void setVideoInformation(long width, long height, long framRate, long samplingRate, long bitRate) {
    MediaStreamJNI.MediaStreamManager_setVideoInformation__SWIG_2(swigCPtr, this, width, height, framRate, samplingRate, bitRate);
  }

  public void setVideoInformation(long width, long height, long framRate, long bitRate) {
    MediaStreamJNI.MediaStreamManager_setVideoInformation__SWIG_3(swigCPtr, this, width, height, framRate, bitRate);
  }

  public boolean isReadyToWrite() {
    return MediaStreamJNI.MediaStreamManager_isReadyToWrite(swigCPtr, this);
  }

  /**
   * The buffer, seek, size and the i, s and e flags go to native code unchanged; the six-argument
   * overload below simply omits reserved.
   */
  public boolean writeVideoFrame(byte[] data, long seek, long size, boolean i, boolean s, boolean e, int reserved) {
    return MediaStreamJNI.MediaStreamManager_writeVideoFrame__SWIG_0(swigCPtr, this, data, seek, size, i, s, e, reserved);
  }

  public boolean writeVideoFrame(byte[] data, long seek, long size, boolean i, boolean s, boolean e) {
    return MediaStreamJNI.MediaStreamManager_writeVideoFrame__SWIG_1(swigCPtr, this, data, seek, size, i, s, e);
  }

  /**
   * As with video, the shorter overload omits reserved and calls a separate native entry point.
   */
  public boolean writeAudioFrame(byte[] data, long seek, long size, int reserved) {
    return MediaStreamJNI.MediaStreamManager_writeAudioFrame__SWIG_0(swigCPtr, this, data, seek, size, reserved);
  }

  public boolean writeAudioFrame(byte[] data, long seek, long size) {
    return MediaStreamJNI.MediaStreamManager_writeAudioFrame__SWIG_1(swigCPtr, this, data, seek, size);
  }

  public boolean finishRecording() {
    return MediaStreamJNI.MediaStreamManager_finishRecording(swigCPtr, this);
  }

  public double getCurrentDuration() {
    return MediaStreamJNI.MediaStreamManager_getCurrentDuration(swigCPtr, this);
  }

  /**
   * The returned StreamInfo does not own its native record, so its delete leaves that memory
   * alone; null means native code returned address 0.
   */
  public StreamInfo getStreamInfo(String path) {
    long cPtr = MediaStreamJNI.MediaStreamManager_getStreamInfo(swigCPtr, this, path);
    return (cPtr == 0) ? null : new StreamInfo(cPtr, false);
  }

  public void cleanUp() {
    MediaStreamJNI.MediaStreamManager_cleanUp(swigCPtr, this);
  }

  public void initPlayer(String path, MediaStreamCallback mediaStreamCallback) {
    MediaStreamJNI.MediaStreamManager_initPlayer(swigCPtr, this, path, MediaStreamCallback.getCPtr(mediaStreamCallback), mediaStreamCallback);
  }

  public boolean isReadyToPlay() {
    return MediaStreamJNI.MediaStreamManager_isReadyToPlay(swigCPtr, this);
  }

  public boolean startPlay(double seek) {
    return MediaStreamJNI.MediaStreamManager_startPlay(swigCPtr, this, seek);
  }

  public boolean stopPlay() {
    return MediaStreamJNI.MediaStreamManager_stopPlay(swigCPtr, this);
  }

  public void initMuxer(String inputFilePath, String outputDir, MediaStreamCallback mediaStreamCallback) {
    MediaStreamJNI.MediaStreamManager_initMuxer(swigCPtr, this, inputFilePath, outputDir, MediaStreamCallback.getCPtr(mediaStreamCallback), mediaStreamCallback);
  }

  public boolean isReadyToMuxing() {
    return MediaStreamJNI.MediaStreamManager_isReadyToMuxing(swigCPtr, this);
  }

  public boolean startMuxing() {
    return MediaStreamJNI.MediaStreamManager_startMuxing(swigCPtr, this);
  }

  public boolean cancelMuxing() {
    return MediaStreamJNI.MediaStreamManager_cancelMuxing(swigCPtr, this);
  }

  public void initDecoder(long width, long height, long pcmuSampleRate, long pcmuChannelCount, boolean useYUVOutput) {
    MediaStreamJNI.MediaStreamManager_initDecoder__SWIG_0(swigCPtr, this, width, height, pcmuSampleRate, pcmuChannelCount, useYUVOutput);
  }

  public void initDecoder(long width, long height, long pcmuSampleRate, long pcmuChannelCount) {
    MediaStreamJNI.MediaStreamManager_initDecoder__SWIG_1(swigCPtr, this, width, height, pcmuSampleRate, pcmuChannelCount);
  }

  public boolean isReadyToDecoding() {
    return MediaStreamJNI.MediaStreamManager_isReadyToDecoding(swigCPtr, this);
  }

  /**
   * Both buffers and their declared sizes go to native code as given, and the int result comes
   * straight back.
   */
  public int decodeH264Frame(byte[] h264, int h264Size, byte[] out, int outLen) {
    return MediaStreamJNI.MediaStreamManager_decodeH264Frame(swigCPtr, this, h264, h264Size, out, outLen);
  }

  public int decodePCMUFrame(byte[] pcmu, int pcmuSize, byte[] output, int outputSize) {
    return MediaStreamJNI.MediaStreamManager_decodePCMUFrame(swigCPtr, this, pcmu, pcmuSize, output, outputSize);
  }

  public int encodePCMUFrame(byte[] pcmu, int pcmuSize, byte[] output, int outputSize) {
    return MediaStreamJNI.MediaStreamManager_encodePCMUFrame(swigCPtr, this, pcmu, pcmuSize, output, outputSize);
  }

  /**
   * Returns a non-owning MSYUVFrame wrapper, or null when native code returns address 0.
   */
  public MSYUVFrame decodeH264FrameYUV(byte[] h264, int h264Size) {
    long cPtr = MediaStreamJNI.MediaStreamManager_decodeH264FrameYUV(swigCPtr, this, h264, h264Size);
    return (cPtr == 0) ? null : new MSYUVFrame(cPtr, false);
  }

  public void clearDecoder() {
    MediaStreamJNI.MediaStreamManager_clearDecoder(swigCPtr, this);
  }

}
