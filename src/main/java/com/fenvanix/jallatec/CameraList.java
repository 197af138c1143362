/*
 * Builds list-level operations on top of CameraDAO, which holds no cached state, so every call
 * goes to the database. It collects cameras by walking indexes from 0 up to the count. It ranks
 * new cameras just past the highest rowid, and it shifts neighbouring ranks when a camera is
 * moved.
 */
package com.fenvanix.jallatec;

import android.content.Context;

import java.util.ArrayList;

public class CameraList {
	private CameraDAO mCameraDAO;

	public CameraList(Context context){
		mCameraDAO = new CameraDAO(context);
	}
	
	/**
	 * count() runs again at each loop check, so n cameras cost about 2n queries. An entry can be
	 * null when cameraAtIndex fails.
	 */
	public ArrayList<Camera> all(){
		ArrayList<Camera> cameras = new ArrayList<Camera>();
		
		for(int i = 0; i < this.count(); i++){
			cameras.add(this.cameraAtIndex(i));
		}
		
		return cameras;
	}
	
	/**
	 * A row that disappears between the count and the fetch gives a default Camera entry, because
	 * the filtered cameraAtIndex returns one in that case.
	 */
	public ArrayList<Camera> all(String numInstallation){
		ArrayList<Camera> cameras = new ArrayList<Camera>();
		
		for(int i = 0; i < this.count(numInstallation); i++){
			cameras.add(this.cameraAtIndex(i, numInstallation));
		}
		
		return cameras;
	}
	
	public int count(String numInstallation){
		return mCameraDAO.count(numInstallation);
	}
	
	/**
	 * Only NullPointerException becomes 0, and other exceptions reach the caller.
	 */
	public int count(){
		try{
			return mCameraDAO.count();
		} catch (NullPointerException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	public Camera cameraAtIndex(int index, String numInstallation){
		return mCameraDAO.cameraAtIndex(index, numInstallation);
	}

	public Camera cameraAtIndex(int index){
		return mCameraDAO.cameraAtIndex(index);
	}

	public Camera cameraAtId(int id, String numInstallation){
		return mCameraDAO.selectCamera(id, numInstallation);
	}

	public Camera cameraAtId(int id){
		return mCameraDAO.selectCamera(id);
	}
	
	public boolean insertCamera(Camera camera){
		// Rank comes from the highest rowid plus one: a table whose highest rowid is 7 gives the
		// new camera rank 8.
		camera.mRank = mCameraDAO.maxRowid() + 1;
		if(!mCameraDAO.insertCamera(camera))
			return false;
		
		return true;
	}
	
	public boolean updateCamera(Camera camera){
		if(!mCameraDAO.updateCamera(camera)){
			return false;
		}
		return true;
	}
	
	public boolean deleteCamera(Camera camSelected){
		if(!mCameraDAO.deleteCamera(camSelected)){
			return false;
		}
		return true;
	}

	/**
	 * Both positions are indexes in unfiltered rank order. For ranks 1 to 5, moving position 3
	 * (rank 4) to position 1 (rank 2) calls rankUp(2, 3), so ranks 2 and 3 become 3 and 4. Equal
	 * positions take the else branch with rankDown(r + 1, r), an empty range, so nothing changes.
	 */
	public boolean changeRank(int selectedCamPos, int newCamPos){
		Camera selectedCam = mCameraDAO.cameraAtIndex(selectedCamPos);
		Camera newCam = mCameraDAO.cameraAtIndex(newCamPos);
		if(selectedCamPos > newCamPos){
			if(!mCameraDAO.rankUp(newCam.mRank, selectedCam.mRank - 1)){
				return false;
			}
		} else{
			if(!mCameraDAO.rankDown(selectedCam.mRank + 1, newCam.mRank)) {
				return false;
			}
		}
		return true;
	}

	public boolean deleteAllCamera(){
		if(!mCameraDAO.deleteAllCamera()){
			return false;
		}
		return true;
	}
}
