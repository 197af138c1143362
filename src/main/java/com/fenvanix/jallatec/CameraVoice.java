/*
 * Declares native voice-session controls from the camera-voice library: start, stop and isRunning
 * manage the session, and sendSamples passes 16-bit samples with a count.
 */
package com.fenvanix.jallatec;

public class CameraVoice {

    static {
        System.loadLibrary("camera-voice");
    }

    public static final int NoError = 0;
    public static final int SessionOpenFailed = 1;
    public static final int RequestFailed = 2;

    private int mHandle;

    public native void initialize();
    public native void terminate();

    public native void setCamera(Camera camera);
    public native int getStatusCode();

    public native boolean start();
    public native boolean isRunning();
    public native void stop();

    public native boolean sendSamples(short[] samples, int size);
}
