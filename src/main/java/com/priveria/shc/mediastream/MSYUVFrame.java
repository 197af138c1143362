/*
 * Wraps a native YUV frame that is held as a raw address and has three byte planes, named luma,
 * chroma B and chroma R. The public constructor allocates the frame natively and owns it. Each
 * query forwards the address to MediaStreamJNI, and delete or finalize frees the frame only while
 * this wrapper owns it.
 */
package com.priveria.shc.mediastream;

public class MSYUVFrame {
  private long swigCPtr;
  /**
   * True only when this wrapper must free the native object. delete clears it before freeing, so a
   * finalize that follows an explicit delete cannot free the object twice.
   */
  protected boolean swigCMemOwn;
  
  protected MSYUVFrame(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(MSYUVFrame obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Also zeroes the address, so any getter called after delete passes 0 to the native side.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MediaStreamJNI.delete_MSYUVFrame(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public MSYUVFrame(byte[] arg0, byte[] arg1, byte[] arg2, int arg3, int arg4, int arg5) {
    this(MediaStreamJNI.new_MSYUVFrame(arg0, arg1, arg2, arg3, arg4, arg5), true);
  }
  
  public int getLumaLength() {
    return MediaStreamJNI.MSYUVFrame_getLumaLength(swigCPtr, this);
  }
  
  public int getChromaBLength() {
    return MediaStreamJNI.MSYUVFrame_getChromaBLength(swigCPtr, this);
  }
  
  public int getChromaRLength() {
    return MediaStreamJNI.MSYUVFrame_getChromaRLength(swigCPtr, this);
  }
  
  public int getLuma(byte[] arg0, int arg1) {
    return MediaStreamJNI.MSYUVFrame_getLuma(swigCPtr, this, arg0, arg1);
  }
  
  public int getChromaB(byte[] arg0, int arg1) {
    return MediaStreamJNI.MSYUVFrame_getChromaB(swigCPtr, this, arg0, arg1);
  }
  
  public int getChromaR(byte[] arg0, int arg1) {
    return MediaStreamJNI.MSYUVFrame_getChromaR(swigCPtr, this, arg0, arg1);
  }
  
}
