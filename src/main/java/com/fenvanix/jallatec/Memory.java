/*
 * Plain holder for one recorded clip's metadata, defaulting to zeros, an empty file name and a
 * start time at the epoch.
 */
package com.fenvanix.jallatec;

import java.sql.Timestamp;

public class Memory {
	public int mNum;							// key
	public String mFileName;					// Playback File Name
	public Timestamp mStartTime;				// Start time of the clip
	public int mFrames;							// Number of frames in the clip
	public int mDuration;						// The duration of the clip
	public int mEvnetType;						// The starting event

	public Memory() {
		mNum = 0;
		mFileName = "";
		mStartTime = new Timestamp(0);
		mFrames = 0;
		mDuration = 0;
		mEvnetType = 0;
	}

}
