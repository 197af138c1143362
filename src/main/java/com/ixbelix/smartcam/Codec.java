/*
 * Plain public fields; the package-private constructor means only code in this package, such as
 * the audio and video subclasses, can create one.
 */
package com.ixbelix.smartcam;

/**
 * Codec fields shared by audio and video: RTP payload type, name, clock rate and priority.
 */
public class Codec {
    public int mId;
    public String mName;
    public int mClockRate;
    public int mPriority;
    
    Codec(int id, String name, int clockRate, int priority) {
        mId = id;
        mName = name;
        mClockRate = clockRate;
        mPriority = priority;
    }
}
