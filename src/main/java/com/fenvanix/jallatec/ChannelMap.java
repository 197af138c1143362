/*
 * Maps 16 fixed channel slots to cameras by joining the Channel table, read through ChannelDAO, to
 * camera records from CameraDAO. Lookups return null when a slot has no row, and writes report
 * success as a boolean.
 */
package com.fenvanix.jallatec;

import android.content.Context;

public class ChannelMap {

	private int MAX_CHANNEL = 16;
	private ChannelDAO mChannelDAO;
	private CameraDAO mCameraDAO;

	public ChannelMap(Context context) {
		mChannelDAO = new ChannelDAO(context);
		mCameraDAO = new CameraDAO(context);
	}
	
	public int count() {
		return MAX_CHANNEL;
	}

	/**
	 * The value ALL skips the date filter and falls back to the unfiltered lookup.
	 */
	public Camera cameraAtIndex(int index, String recentDate) {
		if (recentDate.equals("ALL")) {
			return cameraAtIndex(index);
		}
		
		Channel channel = mChannelDAO.selectChannel(index);
		if (channel == null) return null;

		return mCameraDAO.selectCamera(channel.mCamera, recentDate);
	}
	
	public Camera cameraAtIndex(int index) {
		
		Channel channel = mChannelDAO.selectChannel(index);
		if (channel == null) return null;
		
		return mCameraDAO.selectCamera(channel.mCamera);
	}

	/**
	 * A slot without a row gets one inserted first, and the camera id is then set by an update, so
	 * new and existing slots end in the same state.
	 */
	public boolean setCameraAtIndex(Camera camera, int index) {
		Channel channel = mChannelDAO.selectChannel(index);
		if(channel == null) {
			channel = new Channel();
			channel.mChid = index;
			if(!mChannelDAO.insertChannel(channel)) return false;
		} 
		
		channel.mCamera = camera.mCamid;
		if(!mChannelDAO.updateChannel(channel)) return false;
		
	    return true;
	}

	/**
	 * Clearing a slot that is already empty counts as success.
	 */
	boolean resetCameraAtIndex(int index) {
		Channel channel = mChannelDAO.selectChannel(index);
		if (channel == null) {
			return true;
		}
		
		return mChannelDAO.deleteChannel(channel);
	}
	
	public boolean resetAllChannel() {
		
		if(!mChannelDAO.deleteAllChannel()) return false;
		
		return true;
	}
}
