/*
 * Supplies rows for the camera list by reading the count and each camera from a shared CameraList
 * filtered by mNumInst. It draws a check on the single camera set through selectCamera. Rows are
 * CameraListCell views, reused through convertView.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class CameraListAdapter extends BaseAdapter {
    private Context mContext;
    private CameraList mCameraList;
    private Camera mSelectedCamera;
    /**
     * Filter string passed to CameraList; the two-argument constructor keeps "ALL".
     */
    private String mNumInst = "ALL";

    public CameraListAdapter(Context context, CameraList cameraList) {
        mContext = context;
        mCameraList = cameraList;
    }

    public CameraListAdapter(Context context, CameraList cameraList, String numInst) {
        mContext = context;
        mCameraList = cameraList;
        mNumInst = numInst;
    }

    public void selectCamera(Camera camera) {
        mSelectedCamera = camera;
    }

    // Get count of camera list.
    public int getCount() {
        return mCameraList.count(mNumInst);
    }

    // Get object at the position.
    public Object getItem(int position) {
        // Always returns null, so callers work with positions, which getItemId returns unchanged.
        return null;
    }

    // Get id of the position.
    public long getItemId(int position) {
        return position;
    }

    // Get view of the position.
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes any recycled view is a CameraListCell created by this adapter.
        CameraListCell cell = (CameraListCell)convertView;

        // Create cell
        if( cell == null ) {
            cell = new CameraListCell(mContext, null);
        }

        Camera camera = mCameraList.cameraAtIndex(position, mNumInst);
        cell.setCamera(camera);

        // Compares by mCamid rather than by reference, so a different Camera object for the same
        // camera still gets the check; a null selection leaves every row unchecked.
        if (mSelectedCamera != null && mSelectedCamera.mCamid == camera.mCamid)
            cell.setChecked(true);
        else
            cell.setChecked(false);

        return cell;
    }
}
