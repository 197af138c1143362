/*
 * A codec that adds a bitrate and a channel count to the shared codec fields; all fields are
 * public and mutable.
 */
package com.ixbelix.smartcam;

public class AudioCodec extends Codec {
    public int mBitrate;
    public int mChannels;
    
    public AudioCodec(int id, String name, int clockRate, int priority, int bitrate, int channels) {
        super(id, name, clockRate, priority);
        mBitrate = bitrate;
        mChannels = channels;
    }
}
