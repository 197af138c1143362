/*
 * Java peer of a native callback object that native code can call back into. The no-argument
 * constructor allocates the native object and links it to this Java object. Native events arrive
 * through the static SwigDirector methods in MediaStreamJNI, which invoke the on-methods here;
 * subclasses override them to receive recording, muxing, playback and parsed-frame events.
 */
package com.priveria.shc.mediastream;

public class  MediaStreamCallback {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected MediaStreamCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(MediaStreamCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MediaStreamJNI.delete_MediaStreamCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * Drops this wrapper's link without freeing the native object, because ownership is cleared
   * before delete runs.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }
  
  /**
   * Updates the Java flag and tells the native side as well, so both agree on which side frees the
   * object.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    MediaStreamJNI.MediaStreamCallback_change_ownership(this, swigCPtr, false);
  }
  
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    MediaStreamJNI.MediaStreamCallback_change_ownership(this, swigCPtr, true);
  }
  
  public void onRecordingFinished(double arg0) {
    // The exact-class test picks the entry point. A plain MediaStreamCallback uses the ordinary
    // native call. A subclass, such as one calling super.onRecordingFinished, uses the explicit
    // variant, which runs the base behaviour directly instead of dispatching back into the Java
    // override and looping.
    if (getClass() == MediaStreamCallback.class) MediaStreamJNI.MediaStreamCallback_onRecordingFinished(swigCPtr, this, arg0); else MediaStreamJNI.MediaStreamCallback_onRecordingFinishedSwigExplicitMediaStreamCallback(swigCPtr, this, arg0);
  }
  
  public void onMuxingProgress(double arg0) {
    if (getClass() == MediaStreamCallback.class) MediaStreamJNI.MediaStreamCallback_onMuxingProgress(swigCPtr, this, arg0); else MediaStreamJNI.MediaStreamCallback_onMuxingProgressSwigExplicitMediaStreamCallback(swigCPtr, this, arg0);
  }
  
  public void onMuxingFinished(boolean arg0, String arg1, double arg2) {
    if (getClass() == MediaStreamCallback.class) MediaStreamJNI.MediaStreamCallback_onMuxingFinished(swigCPtr, this, arg0, arg1, arg2); else MediaStreamJNI.MediaStreamCallback_onMuxingFinishedSwigExplicitMediaStreamCallback(swigCPtr, this, arg0, arg1, arg2);
  }
  
  public void onPlaybackStart(String arg0, double arg1) {
    if (getClass() == MediaStreamCallback.class) MediaStreamJNI.MediaStreamCallback_onPlaybackStart(swigCPtr, this, arg0, arg1); else MediaStreamJNI.MediaStreamCallback_onPlaybackStartSwigExplicitMediaStreamCallback(swigCPtr, this, arg0, arg1);
  }
  
  public void onParseMediaFrame(MediaFrame arg0) {
    if (getClass() == MediaStreamCallback.class) MediaStreamJNI.MediaStreamCallback_onParseMediaFrame(swigCPtr, this, MediaFrame.getCPtr(arg0), arg0); else MediaStreamJNI.MediaStreamCallback_onParseMediaFrameSwigExplicitMediaStreamCallback(swigCPtr, this, MediaFrame.getCPtr(arg0), arg0);
  }
  
  public void onPlaybackFinished(boolean arg0) {
    if (getClass() == MediaStreamCallback.class) MediaStreamJNI.MediaStreamCallback_onPlaybackFinished(swigCPtr, this, arg0); else MediaStreamJNI.MediaStreamCallback_onPlaybackFinishedSwigExplicitMediaStreamCallback(swigCPtr, this, arg0);
  }
  
  public MediaStreamCallback() {
    this(MediaStreamJNI.new_MediaStreamCallback(), true);
    // The final true requests a weak global reference, so the native link alone does not keep this
    // object reachable.
    MediaStreamJNI.MediaStreamCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
}
