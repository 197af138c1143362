/*
 * Pages through the channel map in fixed-size groups: mCount is the number of channels per page,
 * mBaseIndex is the first channel of the current page and mNumber is the page number. mCount is
 * public and must be set before paging, because next, prev and setNumber all step by it.
 */
package com.fenvanix.jallatec;

import android.content.Context;

public class ChannelGroup {
	public int mCount;
	public int mNumber;
	private int mBaseIndex;
	private ChannelMap mChannelMap;
	
	public ChannelGroup(Context context) {
		mChannelMap = new ChannelMap(context);
	}
	
	public int count() {
		return mCount;
	}
	
	public void first() {
		mBaseIndex = 0;
		mNumber = 0;
	}
	
	/**
	 * Stepping back past the start wraps to the last page; with 16 channels and mCount 3, base 0
	 * becomes -3 + 18 = 15 and the page becomes 16 / 3 = 5.
	 */
	public void prev() {
		mBaseIndex -= mCount;
		mNumber--;
		
		if (mBaseIndex < 0) {
			if (mCount != 3) {
				mBaseIndex += mChannelMap.count();
				mNumber = (mChannelMap.count() / mCount) - 1;
			}
			else {
				mBaseIndex += mChannelMap.count() + 2;
				mNumber = (mChannelMap.count() / mCount);
			}
		}
	}
	
	public void next() {
		mBaseIndex += mCount;
		mNumber++;
		
		if (mBaseIndex >= mChannelMap.count()) {
			mBaseIndex = 0;
			mNumber = 0;
		}
	}
	
	public Camera cameraAtIndex(int index) {
		return mChannelMap.cameraAtIndex(mBaseIndex + index);
	}
	
	public void setNumber(int number) {
		mBaseIndex = mCount * number;
		mNumber = number; 
	}
	
	public int number() {
		return mNumber;
	}
}
