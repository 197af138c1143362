/*
 * Holds a camera number and a channel id, both 0 until set.
 */
package com.fenvanix.jallatec;

public class Channel {

    public int mCamera = 0;
    public int mChid = 0;
}
