/*
 * Wraps a native media frame by raw address. The public constructor allocates and owns one, while
 * frames handed to callbacks are wrapped without ownership, so delete and finalize free the frame
 * only when it is owned. Accessors forward the address for the payload bytes, length, timestamp
 * and the video, key, SPS and PPS flags.
 */
package com.priveria.shc.mediastream;

public class MediaFrame {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected MediaFrame(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * Returns 0 for null, so a missing frame reaches native code as a zero address.
   */
  protected static long getCPtr(MediaFrame obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Ownership is cleared before the native free and the address is zeroed afterward. Repeated
   * calls, or a finalize after an explicit delete, therefore free the frame at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MediaStreamJNI.delete_MediaFrame(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public MediaFrame(byte[] arg0, long arg1, long arg2, boolean arg3, boolean arg4, boolean arg5, boolean arg6) {
    this(MediaStreamJNI.new_MediaFrame(arg0, arg1, arg2, arg3, arg4, arg5, arg6), true);
  }
  
  public int getPayload(byte[] arg0, int arg1) {
    return MediaStreamJNI.MediaFrame_getPayload(swigCPtr, this, arg0, arg1);
  }
  
  public long getPayloadLength() {
    return MediaStreamJNI.MediaFrame_getPayloadLength(swigCPtr, this);
  }
  
  public long getTimestamp() {
    return MediaStreamJNI.MediaFrame_getTimestamp(swigCPtr, this);
  }
  
  public boolean isVideo() {
    return MediaStreamJNI.MediaFrame_isVideo(swigCPtr, this);
  }
  
  public boolean isKeyFrame() {
    return MediaStreamJNI.MediaFrame_isKeyFrame(swigCPtr, this);
  }
  
  public boolean isSpsFrame() {
    return MediaStreamJNI.MediaFrame_isSpsFrame(swigCPtr, this);
  }
  
  public boolean isPpsFrame() {
    return MediaStreamJNI.MediaFrame_isPpsFrame(swigCPtr, this);
  }
  
  public void setPayloadPtr(byte[] payload) {
    MediaStreamJNI.MediaFrame_setPayloadPtr(swigCPtr, this, payload);
  }
  
  /**
   * The argument is reduced to its own raw address through its getCPtr before the call.
   */
  public void getPayloadPtr(SWIGTYPE_p_p_char arg0) {
    MediaStreamJNI.MediaFrame_getPayloadPtr(swigCPtr, this, SWIGTYPE_p_p_char.getCPtr(arg0));
  }
  
  public void setTimestamp(long arg0) {
    MediaStreamJNI.MediaFrame_setTimestamp(swigCPtr, this, arg0);
  }
}
