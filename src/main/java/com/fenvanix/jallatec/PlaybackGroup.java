/*
 * Wraps one CameraPlayback and records whether it is running. setCamera builds a fresh playback
 * with the stored file name, download path, mode and current callback, so setCallback should come
 * before it. Both start methods reapply these settings to the playback's camera before starting.
 */
package com.fenvanix.jallatec;

import java.util.HashMap;

public class PlaybackGroup {

	private boolean mIsRunning;
	private CameraPlayback mPlayback = new CameraPlayback();
	private HashMap<Integer, CameraMonitor> mMonitorMap;
	private CameraPlayback.Callback mCallback;
	private String mFileName;
	private String mDownloadPath;
	private int mPlaybackMode;
	
	public void setCallback(CameraPlayback.Callback callback)
	{
		this.mCallback = callback;
	}
	public void reset() 
	{	
		 // Terminates the current playback but leaves mIsRunning unchanged.
		 this.mPlayback.terminate();
	}

	public void setCamera(Camera camera, String fileName, String downloadPath, int mode)
	{
		CameraPlayback playback = new CameraPlayback();
		this.mFileName = fileName;
		this.mDownloadPath = downloadPath;
		this.mPlaybackMode = mode;
		playback.initialize();
		playback.setCamera(camera, mFileName, downloadPath, mode);
		playback.setCallback(mCallback);
		mPlayback = playback;	
	}

	public Camera getCamera() 
	{
		return mPlayback.getCamera();
	}

	public void start() 
	{
		Camera camera = mPlayback.getCamera();
		mPlayback.setCamera(camera, mFileName, mDownloadPath, mPlaybackMode);
		mPlayback.start();		
		// The flag is set after start returns, so it reflects a start request rather than any
		// playback callback.
		mIsRunning = true;
	}

	public void start(int audioFrameSize, int audioBlockSize, int audioBlockCount) 
	{
		Camera camera = mPlayback.getCamera();
		mPlayback.setCamera(camera, mFileName, mDownloadPath, mPlaybackMode);
		mPlayback.start3516(audioFrameSize, audioBlockSize, audioBlockCount);		
		mIsRunning = true;
	}
	public void stop() 
	{
		mPlayback.stop();
		mIsRunning = false;
	}

	public boolean isRunning() 
	{
		return mIsRunning;
	}

}
