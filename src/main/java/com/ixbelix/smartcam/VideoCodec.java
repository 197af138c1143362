/*
 * Adds frame size and frame rate to the shared codec fields; the constructor always sets the clock
 * rate itself.
 */
package com.ixbelix.smartcam;

/**
 * The constructor takes no clock rate: video runs on the RTP video clock of 90 kHz.
 */
public class VideoCodec extends Codec {
    public int mWidth;
    public int mHeight;
    public int mFramerate;
    
    public VideoCodec(int id, String name, int width, int height, int framerate, int priority) {
        super(id, name, 90000, priority);
        mWidth = width;
        mHeight = height;
        mFramerate = framerate;
    }
}
