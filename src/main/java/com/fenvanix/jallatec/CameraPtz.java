/*
 * Declares native pan-tilt-zoom controls whose bodies all live in the camera-ptz library: moves,
 * speeds, zoom, digital PTZ, cropping, flips, tours and preset jumps. getStatusCode results
 * compare against NoError, SessionOpenFailed and RequestFailed.
 */
package com.fenvanix.jallatec;

public class CameraPtz {

    static {
        // Loaded once when the class initializes, before any native method can run; a missing
        // library fails class initialization.
        System.loadLibrary("camera-ptz");
    }

    public static final int NoError = 0;
    public static final int SessionOpenFailed = 1;
    public static final int RequestFailed = 2;

    private int mHandle;

    public native void initialize();
    public native void terminate();

    public native void setCamera(Camera camera);
    public native int getStatusCode();

    public native void moveLeft();
    public native void moveRight();
    public native void moveUp();
    public native void moveDown();
    public native void moveStop();
    public native void moveSpeed(int xSpeed, int ySpeed);
    public native void moveSpeedStop();

    public native void zoomIn();
    public native void zoomOut();
    public native void zoomStop();

    public native void digitalPTZ(int left, int top, int right, int bottom);

    public native void videoCropping(int x, int y, int width, int height);

    public native void flip();
    public native void flipPicture();

    public native void tour(int dwellSec);
    public native void presetGoto(int preset);
}
