/*
 * Declares the native entry points for the callback, YUV frame, media frame, stream info and
 * stream manager types, plus static dispatchers that native code calls to reach Java callback
 * objects. Each wrapper holds a raw native address and passes it to these methods; instance calls
 * also pass the wrapper itself. The static initializer runs the module's native setup once, when
 * the class is first used and before any other entry point here.
 */
package com.priveria.shc.mediastream;

public class MediaStreamJNI {
  static {
    // This class loads no library itself, so the native library must already be loaded when the
    // class initializes; otherwise this first native call throws UnsatisfiedLinkError.
    swig_module_init();
  }
  private final static native void swig_module_init();
  
  /**
   * new_ entries return the address of a freshly allocated native object and delete_ entries free
   * one. The Java wrappers call delete only while they own the address.
   */
  public final static native long new_MediaStreamCallback();
  public final static native void delete_MediaStreamCallback(long jarg1);
  /**
   * Called from swigReleaseOwnership and swigTakeOwnership, with the new owner flag in jarg3.
   */
  public final static native void MediaStreamCallback_change_ownership(MediaStreamCallback jarg1, long jarg2, boolean jarg3);
  /**
   * Links the native object at cptr to obj, so native virtual calls reach the SwigDirector methods
   * below. mem_own carries the wrapper's ownership flag and weak_global selects a weak global
   * reference.
   */
  public final static native void MediaStreamCallback_director_connect(MediaStreamCallback obj, long cptr, boolean mem_own, boolean weak_global);
  /**
   * Each callback event has two entries. The plain one is used when the receiver's class is
   * exactly MediaStreamCallback. The SwigExplicit one is used for a subclass, so the base
   * behaviour runs without redispatching into the Java override.
   */
  public final static native void MediaStreamCallback_onRecordingFinished(long jarg1, MediaStreamCallback jarg1_, double jarg2);
  public final static native void MediaStreamCallback_onRecordingFinishedSwigExplicitMediaStreamCallback(long jarg1, MediaStreamCallback jarg1_, double jarg2);
  public final static native void MediaStreamCallback_onMuxingProgress(long jarg1, MediaStreamCallback jarg1_, double jarg2);
  public final static native void MediaStreamCallback_onMuxingProgressSwigExplicitMediaStreamCallback(long jarg1, MediaStreamCallback jarg1_, double jarg2);
  public final static native void MediaStreamCallback_onMuxingFinished(long jarg1, MediaStreamCallback jarg1_, boolean jarg2, String jarg3, double jarg4);
  public final static native void MediaStreamCallback_onMuxingFinishedSwigExplicitMediaStreamCallback(long jarg1, MediaStreamCallback jarg1_, boolean jarg2, String jarg3, double jarg4);
  public final static native void MediaStreamCallback_onPlaybackStart(long jarg1, MediaStreamCallback jarg1_, String jarg2, double jarg3);
  public final static native void MediaStreamCallback_onPlaybackStartSwigExplicitMediaStreamCallback(long jarg1, MediaStreamCallback jarg1_, String jarg2, double jarg3);
  /**
   * The frame is passed both as a raw address and as its wrapper; MediaFrame.getCPtr yields 0 for
   * a null frame.
   */
  public final static native void MediaStreamCallback_onParseMediaFrame(long jarg1, MediaStreamCallback jarg1_, long jarg2, MediaFrame jarg2_);
  public final static native void MediaStreamCallback_onParseMediaFrameSwigExplicitMediaStreamCallback(long jarg1, MediaStreamCallback jarg1_, long jarg2, MediaFrame jarg2_);
  public final static native void MediaStreamCallback_onPlaybackFinished(long jarg1, MediaStreamCallback jarg1_, boolean jarg2);
  public final static native void MediaStreamCallback_onPlaybackFinishedSwigExplicitMediaStreamCallback(long jarg1, MediaStreamCallback jarg1_, boolean jarg2);
  // Called from native code to dispatch director callbacks to the Java object
  public static void SwigDirector_MediaStreamCallback_onRecordingFinished(MediaStreamCallback jself, double jarg1) {
    jself.onRecordingFinished(jarg1);
  }
  public static void SwigDirector_MediaStreamCallback_onMuxingProgress(MediaStreamCallback jself, double jarg1) {
    jself.onMuxingProgress(jarg1);
  }
  public static void SwigDirector_MediaStreamCallback_onMuxingFinished(MediaStreamCallback jself, boolean jarg1, String jarg2, double jarg3) {
    jself.onMuxingFinished(jarg1, jarg2, jarg3);
  }
  public static void SwigDirector_MediaStreamCallback_onPlaybackStart(MediaStreamCallback jself, String jarg1, double jarg2) {
    jself.onPlaybackStart(jarg1, jarg2);
  }
  public static void SwigDirector_MediaStreamCallback_onParseMediaFrame(MediaStreamCallback jself, long jarg1) {
    // Native code passes only the frame's address, which is wrapped with ownership false. Deleting
    // or finalizing this wrapper therefore never frees the native frame, and its lifetime stays
    // with the native side.
    jself.onParseMediaFrame(new MediaFrame(jarg1, false));
  }
  public static void SwigDirector_MediaStreamCallback_onPlaybackFinished(MediaStreamCallback jself, boolean jarg1) {
    jself.onPlaybackFinished(jarg1);
  }
  /**
   * Builds a native YUV frame from three plane arrays and three ints, and returns its address to
   * the MSYUVFrame constructor.
   */
  public final static native long new_MSYUVFrame(byte[] jarg1, byte[] jarg2, byte[] jarg3, int jarg4, int jarg5, int jarg6);
  public final static native void delete_MSYUVFrame(long jarg1);
  /**
   * As in every instance entry here, jarg1 is the native address and jarg1_ is its Java wrapper.
   * Passing the wrapper keeps it reachable for the whole call, so its finalizer cannot free the
   * native object while the call runs.
   */
  public final static native int MSYUVFrame_getLumaLength(long jarg1, MSYUVFrame jarg1_);
  public final static native int MSYUVFrame_getChromaBLength(long jarg1, MSYUVFrame jarg1_);
  public final static native int MSYUVFrame_getChromaRLength(long jarg1, MSYUVFrame jarg1_);
  /**
   * The three plane readers share one shape: a caller array and an int go in, and an int result
   * comes out.
   */
  public final static native int MSYUVFrame_getLuma(long jarg1, MSYUVFrame jarg1_, byte[] jarg2, int jarg3);
  public final static native int MSYUVFrame_getChromaB(long jarg1, MSYUVFrame jarg1_, byte[] jarg2, int jarg3);
  public final static native int MSYUVFrame_getChromaR(long jarg1, MSYUVFrame jarg1_, byte[] jarg2, int jarg3);
  /**
   * MediaFrame's public constructor passes the payload array, two longs and four flags here, and
   * takes ownership of the returned address.
   */
  public final static native long new_MediaFrame(byte[] jarg1, long jarg2, long jarg3, boolean jarg4, boolean jarg5, boolean jarg6, boolean jarg7);
  public final static native void delete_MediaFrame(long jarg1);
  public final static native int MediaFrame_getPayload(long jarg1, MediaFrame jarg1_, byte[] jarg2, int jarg3);
  public final static native long MediaFrame_getPayloadLength(long jarg1, MediaFrame jarg1_);
  public final static native long MediaFrame_getTimestamp(long jarg1, MediaFrame jarg1_);
  public final static native boolean MediaFrame_isVideo(long jarg1, MediaFrame jarg1_);
  public final static native boolean MediaFrame_isKeyFrame(long jarg1, MediaFrame jarg1_);
  public final static native boolean MediaFrame_isSpsFrame(long jarg1, MediaFrame jarg1_);
  public final static native boolean MediaFrame_isPpsFrame(long jarg1, MediaFrame jarg1_);
  /**
   * setPayloadPtr receives the Java array directly, while getPayloadPtr takes the raw address of a
   * pointer holder instead of an array.
   */
  public final static native void MediaFrame_setPayloadPtr(long jarg1, MediaFrame jarg1_, byte[] jarg2);
  public final static native void MediaFrame_getPayloadPtr(long jarg1, MediaFrame jarg1_, long jarg2);
  public final static native void MediaFrame_setTimestamp(long jarg1, MediaFrame jarg1_, long jarg2);
  /**
   * StreamInfo is a plain record with one allocator, one destructor and a get and set pair per
   * field. Sizes, rates and timestamps are carried as long, duration as double, codec ids as int,
   * and serial, user and name as String.
   */
  public final static native long new_StreamInfo();
  public final static native void delete_StreamInfo(long jarg1);
  public final static native void StreamInfo_videoWidth_set(long jarg1, StreamInfo jarg1_, long jarg2);
  public final static native long StreamInfo_videoWidth_get(long jarg1, StreamInfo jarg1_);
  public final static native void StreamInfo_videoHeight_set(long jarg1, StreamInfo jarg1_, long jarg2);
  public final static native long StreamInfo_videoHeight_get(long jarg1, StreamInfo jarg1_);
  public final static native void StreamInfo_startTimestamp_set(long jarg1, StreamInfo jarg1_, long jarg2);
  public final static native long StreamInfo_startTimestamp_get(long jarg1, StreamInfo jarg1_);
  public final static native void StreamInfo_endTimestamp_set(long jarg1, StreamInfo jarg1_, long jarg2);
  public final static native long StreamInfo_endTimestamp_get(long jarg1, StreamInfo jarg1_);
  public final static native void StreamInfo_videoBitRate_set(long jarg1, StreamInfo jarg1_, long jarg2);
  public final static native long StreamInfo_videoBitRate_get(long jarg1, StreamInfo jarg1_);
  public final static native void StreamInfo_videoFrameRate_set(long jarg1, StreamInfo jarg1_, long jarg2);
  public final static native long StreamInfo_videoFrameRate_get(long jarg1, StreamInfo jarg1_);
  public final static native void StreamInfo_videoSamplingRate_set(long jarg1, StreamInfo jarg1_, long jarg2);
  public final static native long StreamInfo_videoSamplingRate_get(long jarg1, StreamInfo jarg1_);
  public final static native void StreamInfo_audioBitRate_set(long jarg1, StreamInfo jarg1_, long jarg2);
  public final static native long StreamInfo_audioBitRate_get(long jarg1, StreamInfo jarg1_);
  public final static native void StreamInfo_audioSamplingRate_set(long jarg1, StreamInfo jarg1_, long jarg2);
  public final static native long StreamInfo_audioSamplingRate_get(long jarg1, StreamInfo jarg1_);
  public final static native void StreamInfo_audioChannels_set(long jarg1, StreamInfo jarg1_, long jarg2);
  public final static native long StreamInfo_audioChannels_get(long jarg1, StreamInfo jarg1_);
  public final static native void StreamInfo_duration_set(long jarg1, StreamInfo jarg1_, double jarg2);
  public final static native double StreamInfo_duration_get(long jarg1, StreamInfo jarg1_);
  public final static native void StreamInfo_videoCodecId_set(long jarg1, StreamInfo jarg1_, int jarg2);
  public final static native int StreamInfo_videoCodecId_get(long jarg1, StreamInfo jarg1_);
  public final static native void StreamInfo_audioCodecId_set(long jarg1, StreamInfo jarg1_, int jarg2);
  public final static native int StreamInfo_audioCodecId_get(long jarg1, StreamInfo jarg1_);
  public final static native void StreamInfo_serial_set(long jarg1, StreamInfo jarg1_, String jarg2);
  public final static native String StreamInfo_serial_get(long jarg1, StreamInfo jarg1_);
  public final static native void StreamInfo_user_set(long jarg1, StreamInfo jarg1_, String jarg2);
  public final static native String StreamInfo_user_get(long jarg1, StreamInfo jarg1_);
  public final static native void StreamInfo_name_set(long jarg1, StreamInfo jarg1_, String jarg2);
  public final static native String StreamInfo_name_get(long jarg1, StreamInfo jarg1_);
  /**
   * The manager is reached through getInstance, which returns a native address instead of
   * allocating through a new_ entry. A delete entry is still declared for it.
   */
  public final static native long MediaStreamManager_getInstance();
  public final static native void delete_MediaStreamManager(long jarg1);
  public final static native void MediaStreamManager_setLogLevel(long jarg1, MediaStreamManager jarg1_, int jarg2);
  /**
   * The __SWIG_1 form takes the same arguments as __SWIG_0 without the trailing boolean.
   */
  public final static native void MediaStreamManager_initDecoder__SWIG_0(long jarg1, MediaStreamManager jarg1_, long jarg2, long jarg3, long jarg4, long jarg5, boolean jarg6);
  public final static native void MediaStreamManager_initDecoder__SWIG_1(long jarg1, MediaStreamManager jarg1_, long jarg2, long jarg3, long jarg4, long jarg5);
  public final static native void MediaStreamManager_clearDecoder(long jarg1, MediaStreamManager jarg1_);
  /**
   * Entries that take a callback receive both its native address and the Java object, which keeps
   * the callback reachable for the duration of the call.
   */
  public final static native void MediaStreamManager_initPlayer(long jarg1, MediaStreamManager jarg1_, String jarg2, long jarg3, MediaStreamCallback jarg3_);
  public final static native long MediaStreamManager_getStreamInfo(long jarg1, MediaStreamManager jarg1_, String jarg2);
  public final static native boolean MediaStreamManager_startPlay(long jarg1, MediaStreamManager jarg1_, double jarg2);
  public final static native boolean MediaStreamManager_stopPlay(long jarg1, MediaStreamManager jarg1_);
  public final static native boolean MediaStreamManager_isReadyToPlay(long jarg1, MediaStreamManager jarg1_);
  public final static native void MediaStreamManager_initRecorder(long jarg1, MediaStreamManager jarg1_, String jarg2, double jarg3, long jarg4, MediaStreamCallback jarg4_);
  public final static native void MediaStreamManager_setOwnershipInformation(long jarg1, MediaStreamManager jarg1_, String jarg2, String jarg3, String jarg4);
  /**
   * There are four setVideoInformation forms. __SWIG_0 takes an int and then five longs, __SWIG_1
   * drops the last long, __SWIG_2 drops the leading int and keeps five longs, and __SWIG_3 drops
   * both.
   */
  public final static native void MediaStreamManager_setVideoInformation__SWIG_0(long jarg1, MediaStreamManager jarg1_, int jarg2, long jarg3, long jarg4, long jarg5, long jarg6, long jarg7);
  public final static native void MediaStreamManager_setVideoInformation__SWIG_1(long jarg1, MediaStreamManager jarg1_, int jarg2, long jarg3, long jarg4, long jarg5, long jarg6);
  public final static native void MediaStreamManager_setVideoInformation__SWIG_2(long jarg1, MediaStreamManager jarg1_, long jarg2, long jarg3, long jarg4, long jarg5, long jarg6);
  public final static native void MediaStreamManager_setVideoInformation__SWIG_3(long jarg1, MediaStreamManager jarg1_, long jarg2, long jarg3, long jarg4, long jarg5);
  /**
   * setAudioInformation follows the same pattern with fewer longs: an int plus three, an int plus
   * two, three alone and two alone.
   */
  public final static native void MediaStreamManager_setAudioInformation__SWIG_0(long jarg1, MediaStreamManager jarg1_, int jarg2, long jarg3, long jarg4, long jarg5);
  public final static native void MediaStreamManager_setAudioInformation__SWIG_1(long jarg1, MediaStreamManager jarg1_, int jarg2, long jarg3, long jarg4);
  public final static native void MediaStreamManager_setAudioInformation__SWIG_2(long jarg1, MediaStreamManager jarg1_, long jarg2, long jarg3, long jarg4);
  public final static native void MediaStreamManager_setAudioInformation__SWIG_3(long jarg1, MediaStreamManager jarg1_, long jarg2, long jarg3);
  public final static native boolean MediaStreamManager_isReadyToWrite(long jarg1, MediaStreamManager jarg1_);
  /**
   * The two writeVideoFrame forms differ only by the trailing int, as do the writeAudioFrame forms
   * below, and each returns a boolean.
   */
  public final static native boolean MediaStreamManager_writeVideoFrame__SWIG_0(long jarg1, MediaStreamManager jarg1_, byte[] jarg2, long jarg3, long jarg4, boolean jarg5, boolean jarg6, boolean jarg7, int jarg8);
  public final static native boolean MediaStreamManager_writeVideoFrame__SWIG_1(long jarg1, MediaStreamManager jarg1_, byte[] jarg2, long jarg3, long jarg4, boolean jarg5, boolean jarg6, boolean jarg7);
  public final static native boolean MediaStreamManager_writeAudioFrame__SWIG_0(long jarg1, MediaStreamManager jarg1_, byte[] jarg2, long jarg3, long jarg4, int jarg5);
  public final static native boolean MediaStreamManager_writeAudioFrame__SWIG_1(long jarg1, MediaStreamManager jarg1_, byte[] jarg2, long jarg3, long jarg4);
  public final static native boolean MediaStreamManager_finishRecording(long jarg1, MediaStreamManager jarg1_);
  public final static native double MediaStreamManager_getCurrentDuration(long jarg1, MediaStreamManager jarg1_);
  public final static native boolean MediaStreamManager_isReadyToDecoding(long jarg1, MediaStreamManager jarg1_);
  /**
   * Each of the two arrays is paired with an int, and the native side returns an int. The PCMU
   * decode and encode entries below use the same shape.
   */
  public final static native int MediaStreamManager_decodeH264Frame(long jarg1, MediaStreamManager jarg1_, byte[] jarg2, int jarg3, byte[] jarg4, int jarg5);
  /**
   * Unlike decodeH264Frame, no output array is passed, and the result is a native address rather
   * than an int.
   */
  public final static native long MediaStreamManager_decodeH264FrameYUV(long jarg1, MediaStreamManager jarg1_, byte[] jarg2, int jarg3);
  public final static native int MediaStreamManager_decodePCMUFrame(long jarg1, MediaStreamManager jarg1_, byte[] jarg2, int jarg3, byte[] jarg4, int jarg5);
  public final static native int MediaStreamManager_encodePCMUFrame(long jarg1, MediaStreamManager jarg1_, byte[] jarg2, int jarg3, byte[] jarg4, int jarg5);
  /**
   * initMuxer takes two strings plus a callback, which is passed as an address and an object, as
   * in initPlayer and initRecorder.
   */
  public final static native void MediaStreamManager_initMuxer(long jarg1, MediaStreamManager jarg1_, String jarg2, String jarg3, long jarg4, MediaStreamCallback jarg4_);
  public final static native boolean MediaStreamManager_isReadyToMuxing(long jarg1, MediaStreamManager jarg1_);
  public final static native boolean MediaStreamManager_startMuxing(long jarg1, MediaStreamManager jarg1_);
  public final static native boolean MediaStreamManager_cancelMuxing(long jarg1, MediaStreamManager jarg1_);
  /**
   * cleanUp takes nothing beyond the manager's own address and wrapper, and testLog adds a single
   * String.
   */
  public final static native void MediaStreamManager_cleanUp(long jarg1, MediaStreamManager jarg1_);
  public final static native void MediaStreamManager_testLog(long jarg1, MediaStreamManager jarg1_, String jarg2);
}
