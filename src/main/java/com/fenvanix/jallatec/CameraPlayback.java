/*
 * Java side of native playback of recorded clips from a camera, backed by the "camera-playback"
 * library. setCamera chooses the clip and whether to play or save it, and start or start3516
 * begins the session. The public playback* methods forward each event, including save progress, to
 * the Callback registered with setCallback, and do nothing when none is set. The integer constants
 * name the status values 0 to 3.
 */
package com.fenvanix.jallatec;

public class CameraPlayback {
    public static final int NoError = 0;
    public static final int SessionOpenFailed = 1;
    public static final int RequestFailed = 2;
    public static final int SessionClosed = 3;

    /**
     * Listener for playback events; each method receives the playback object named by its first
     * argument.
     */
    public static interface Callback {
        void playbackStarted(CameraPlayback cameraPlayback);
        void playbackConnected(CameraPlayback cameraPlayback);
        void playbackClosed(CameraPlayback cameraPlayback);
        void playbackPictureDone(CameraPlayback cameraPlayback, FrameInfo frameInfo, VideoFrame videoFrame, StreamTime streamTime);
        void playbackAudioSamples(CameraPlayback cameraPlayback, byte[] samples);
        /**
         * received bytes out of the total size, for example 50 of 200 is 25% done.
         */
        void playbackSaveAmount(CameraPlayback cameraPlayback, int total, int received);
        void playbackErrorOccured(CameraPlayback cameraPlayback, int errorCode);
    }

    private Callback mCallback;
    private int mHandle;
    private Camera mCamera;
    private FrameInfo mFrameInfo = new FrameInfo();
    private VideoFrame mVideoFrame = new VideoFrame();
    private StreamTime mStreamTime = new StreamTime();

    public CameraPlayback() {
    }

    /**
     * Passing null stops event delivery, because every forwarder checks for null first.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public Camera getCamera() {
        return mCamera;
    }

    /**
     * Each forwarder passes its cameraPlayback argument on unchanged, not this.
     */
    public void playbackStarted(CameraPlayback cameraPlayback)
    {
        if (mCallback != null)
            mCallback.playbackStarted(cameraPlayback);
    }

    public void playbackConnected(CameraPlayback cameraPlayback)
    {
        if (mCallback != null)
            mCallback.playbackConnected(cameraPlayback);
    }

    public void playbackClosed(CameraPlayback cameraPlayback)
    {
        if (mCallback != null)
            mCallback.playbackClosed(cameraPlayback);
    }

    public void playbackPictureDone(CameraPlayback cameraPlayback, FrameInfo frameInfo, VideoFrame videoFrame, StreamTime streamTime)
    {
        if (mCallback != null)
            mCallback.playbackPictureDone(cameraPlayback, frameInfo, videoFrame, streamTime);
    }

    public void playbackAudioSamples(CameraPlayback cameraPlayback, byte[] samples)
    {
        if (mCallback != null)
            mCallback.playbackAudioSamples(cameraPlayback, samples);
    }

    /**
     * To get a percentage in integers, multiply first: 50 * 100 / 200 gives 25, while 50 / 200 *
     * 100 gives 0; a total of 0 must be checked before dividing.
     */
    public void playbackSaveAmount(CameraPlayback cameraPlayback, int total, int received)
    {
        if (mCallback != null)
            mCallback.playbackSaveAmount(cameraPlayback, total, received);
    }

    public void playbackErrorOccured(CameraPlayback cameraPlayback, int errorCode)
    {
        if (mCallback != null)
            mCallback.playbackErrorOccured(cameraPlayback, errorCode);
    }

    /**
     * Declared native; the bodies come from the library that the static block loads when the class
     * is first initialised.
     */
    public native void initialize();
    public native void terminate();

    public native boolean isRunning();
    public native boolean start();
    /**
     * Alternative start that takes the audio frame size, block size and block count. Like start(),
     * it reports success as a boolean.
     */
    public native boolean start3516(int audioFrameSize, int audioBlockSize, int audioBlockCount);
    public native void stop();

    public native boolean isPaused();
    public native void pause();
    public native void resume();

    /**
     * The source is a clip's file name on the camera, not a live stream. mode 1 plays it, mode 2
     * saves it into downloadPath.
     */
    public native void setCamera(Camera camera, String fileName, String downloadPath, int mode);

    public native int getStatusCode();

    static {
        // If the library can't be found, UnsatisfiedLinkError is thrown while the class
        // initialises and the class can't be used.
        System.loadLibrary("camera-playback");
    }
}
