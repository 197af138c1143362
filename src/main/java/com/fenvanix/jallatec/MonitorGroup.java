/*
 * Holds CameraMonitor objects keyed by an integer slot index. setCameraAtIndex builds one monitor
 * per camera and gives it the group's current callback. The group then starts, stops or terminates
 * all of its monitors together, and the running flag only records whether start or stop was called
 * last.
 */
package com.fenvanix.jallatec;

import java.util.HashMap;

public class MonitorGroup {

	private boolean mIsRunning;
	
    private CameraMonitor.Callback mCallback;
    
    private HashMap<Integer, CameraMonitor> mMonitorMap;

    public MonitorGroup(){
        mMonitorMap = new HashMap<Integer, CameraMonitor>();
    }
    
    /**
     * Only monitors created by later setCameraAtIndex calls receive this callback; monitors
     * already in the map keep the one they were given.
     */
    public void setCallback(CameraMonitor.Callback callback)
    {
        
        mCallback = callback;
    }
       
    public void reset()
    {
        // Each monitor is terminated before the map is cleared, so none is dropped while still
        // running.
        for (int key : mMonitorMap.keySet()){
            CameraMonitor cameraMonitor = mMonitorMap.get(key);
            cameraMonitor.terminate();
        }
        
        mMonitorMap.clear();
    }
    public void setCameraAtIndex(Camera camera, int index)
    {
        CameraMonitor cameraMonitor = new CameraMonitor();
        cameraMonitor.initialize();
        cameraMonitor.setCamera(camera);
        cameraMonitor.setCallback(mCallback);
        // Putting at an index already in use replaces the earlier monitor in the map.
        mMonitorMap.put(index, cameraMonitor);
    }
    
    public Camera cameraAtIndex(int index)
    {
        // With no monitor at this index, get returns null and the getCamera call throws
        // NullPointerException.
        CameraMonitor cameraMonitor = mMonitorMap.get(index);
        return cameraMonitor.getCamera();
    }
    
    /**
     * Searches by reference equality across all entries and returns -1 when the monitor is not in
     * this group.
     */
    public int indexOf(CameraMonitor monitor)
    {
        int index = -1;
        
        for (int key : mMonitorMap.keySet()){
            CameraMonitor cameraMonitor = mMonitorMap.get(key);
            if(monitor == cameraMonitor) {
                index = key;
                break;
            }
        }
        return index;
    }
    
    public CameraMonitor getCameraMonitorAtIndex(int index)
    {
        return mMonitorMap.get(index);
    }
    
    public void start() {
        for (int key : mMonitorMap.keySet()){
            CameraMonitor cameraMonitor = mMonitorMap.get(key);
			// Audio is switched off on each monitor before it starts, so a group start never
			// begins with audio on.
			cameraMonitor.setEnableAudio(false);
            cameraMonitor.start();
        }
        mIsRunning = true;
    }
    
    public void stop() {
        for (int key : mMonitorMap.keySet()){
            CameraMonitor cameraMonitor = mMonitorMap.get(key);
			cameraMonitor.setEnableAudio(false);
            cameraMonitor.stop();
        }
        mIsRunning = false;
    }
    
    public boolean isRunning() {
        return mIsRunning;
    }
}
