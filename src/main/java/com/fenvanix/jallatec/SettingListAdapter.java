/*
 * Binds the shared Camera list to SettingListCell rows and shows the one flag that matches the
 * mode given to setModeAdapter: mEmail, mAudio or mTour. The list is held by reference, so flag
 * changes made by the activity or by setChecked appear after notifyDataSetChanged.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class SettingListAdapter extends BaseAdapter { 
	
    /**
     * These values must equal SettingListActivity's mode codes, since setModeAdapter receives that
     * activity's value.
     */
    final private static int MODE_TOUR = 110;
    final private int MODE_MAIL = 120;
	final private int MODE_AUDIO = 130;
	
    private Context mContext; 
    private ArrayList<Camera> mCameraListArray;
    private CameraList mCameraList;
    private MonitorScreenLayout mScreenLayout; 
    private Camera mSelectedCamera; 
    private int mMode = MODE_MAIL;
    
    public SettingListAdapter(Context c, ArrayList<Camera> cameraListArray) { 
    	mContext = c; 
    	mCameraListArray = cameraListArray;
    	mMode = MODE_MAIL;
    }
    
    public void setModeAdapter(int mode) {
    	mMode = mode;
    }
    
    public void selectCamera(Camera camera) { 
    	mSelectedCamera = camera; 
    } 
    
    /**
     * mCameraList is set only by setCameraList(CameraList), so this returns null until that is
     * called.
     */
    public CameraList getCameraList() {
    	return mCameraList;		
    }
    
    /**
     * Writes to the shared Camera object, so the activity sees the change too; an unknown mode
     * writes nothing.
     */
    public void setChecked(int pos, boolean chk) {
		if(mMode == MODE_MAIL) {
			mCameraListArray.get(pos).mEmail = chk;
		} else if(mMode == MODE_AUDIO) {
			mCameraListArray.get(pos).mAudio = chk;
		} else if(mMode == MODE_TOUR) {
			mCameraListArray.get(pos).mTour = chk;
		}		
    }
    
    public void setCameraList(CameraList mCameraList){
    	this.mCameraList = mCameraList;		
    }
    
    public void setCameraList(ArrayList<Camera> cameraListArray){
    	this.mCameraListArray = cameraListArray;		
    }

    public int getCount() {
    	return mCameraListArray.size(); 
    }
    
    /**
     * Callers index the camera list themselves, so no item object is returned.
     */
    public Object getItem(int position) { 
    	return null; 
    } 
    
    public long getItemId(int position) { 
    	return position; 
    } 

    public View getView(int position, View convertView, ViewGroup parent) { 
		// The cast assumes recycled views are always this adapter's own cells.
		SettingListCell cell = (SettingListCell) convertView; 
		if (cell == null ) { 
			cell = new SettingListCell(mContext, null);
		} 
		
		Camera camera = mCameraListArray.get(position);
		// The check is set before setCamera so that a camera with mPort 0 ends unchecked. An
		// unknown mode leaves a recycled cell's previous check.
		if(mMode == MODE_MAIL) {
			cell.setChecked(camera.mEmail);
		} else if(mMode == MODE_AUDIO) {
			cell.setChecked(camera.mAudio);
		} else if(mMode == MODE_TOUR) {
			cell.setChecked(camera.mTour);
		}
		
		cell.setCamera(camera);
		
		return cell; 
    } 
}
