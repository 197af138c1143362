/*
 * Java side of a live camera monitor whose control methods (start, pause, setCamera and the rest)
 * are native and come from the "camera-monitor" library. The public monitor* methods forward each
 * event to the Callback registered with setCallback and do nothing when none is set. The integer
 * constants name the status values 0 to 3.
 */
package com.fenvanix.jallatec;

public class CameraMonitor {
    public static final int NoError = 0;
    public static final int SessionOpenFailed = 1;
    public static final int RequestFailed = 2;
    public static final int SessionClosed = 3;

    /**
     * Listener for monitor events; each method receives the monitor named by its first argument.
     */
    public static interface Callback {
        void monitorStarted(CameraMonitor cameraMonitor);
        void monitorConnected(CameraMonitor cameraMonitor);
        void monitorClosed(CameraMonitor cameraMonitor);
        void monitorPictureDone(CameraMonitor cameraMonitor, FrameInfo frameInfo, VideoFrame videoFrame, StreamTime streamTime);
        void monitorAudioSamples(CameraMonitor cameraMonitor, byte[] samples);
        void monitorErrorOccured(CameraMonitor cameraMonitor, int errorCode);
    }

    private Callback mCallback;
    private int mHandle;
    private Camera mCamera;
    private FrameInfo mFrameInfo = new FrameInfo();
    private VideoFrame mVideoFrame = new VideoFrame();
    private StreamTime mStreamTime = new StreamTime();

    public CameraMonitor() {
        super();
    }

    /**
     * Passing null stops event delivery, because every forwarder checks for null first.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Each forwarder passes its cameraMonitor argument on unchanged, not this, so listeners see
     * whatever monitor the caller supplies.
     */
    public void monitorStarted(CameraMonitor cameraMonitor)
    {
        if (mCallback != null)
            mCallback.monitorStarted(cameraMonitor);
    }

    public void monitorConnected(CameraMonitor cameraMonitor)
    {
        if (mCallback != null)
            mCallback.monitorConnected(cameraMonitor);
    }

    public void monitorClosed(CameraMonitor cameraMonitor)
    {
        if (mCallback != null)
            mCallback.monitorClosed(cameraMonitor);
    }

    public void monitorPictureDone(CameraMonitor cameraMonitor, FrameInfo frameInfo, VideoFrame videoFrame, StreamTime streamTime)
    {
        if (mCallback != null)
            mCallback.monitorPictureDone(cameraMonitor, frameInfo, videoFrame, streamTime);
    }

    public void monitorAudioSamples(CameraMonitor cameraMonitor, byte[] samples)
    {
        if (mCallback != null)
            mCallback.monitorAudioSamples(cameraMonitor, samples);
    }

    public void monitorErrorOccured(CameraMonitor cameraMonitor, int errorCode)
    {
        if (mCallback != null)
            mCallback.monitorErrorOccured(cameraMonitor, errorCode);
    }

    public Camera getCamera() {
        return mCamera;
    }

    /**
     * Declared native; the bodies come from the library that the static block loads when the class
     * is first initialised.
     */
    public native void initialize();
    public native void terminate();

    public native boolean isRunning();
    public native boolean start();
    public native void stop();

    public native boolean isPaused();
    public native void pause();
    public native void resume();

    public native void setCamera(Camera camera);

    public native void setAudioInfo(int audioSize, int blockCount, int blockSize);
    public native void setEnableAudio(boolean enable);

    public native int getStatusCode();
    public native String getHostName();
    public native int getPort();

    static {
        // If the library can't be found, UnsatisfiedLinkError is thrown while the class
        // initialises and the class can't be used.
        System.loadLibrary("camera-monitor");
    }
}
