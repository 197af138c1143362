/*
 * Maps rows of the SQLite Camera table to Camera objects and back through a DatabaseHelper. Each
 * method opens its own database, runs one statement with bound ? arguments, and closes the cursor
 * and database before returning, so no connection is kept between calls. Overloads that take
 * numInstallation filter on the numinst column, but the value "ALL" sends them to the unfiltered
 * overload. Reads report failure as 0 or null and writes as false. Row positions for cameraAtIndex
 * follow ascending rank, which rankUp and rankDown shift by one.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class CameraDAO {
	/**
	 * Made once per DAO, and every method closes the database it gets from here.
	 */
	private DatabaseHelper mDatabaseHelper;
	
	public CameraDAO(Context context){
		mDatabaseHelper = new DatabaseHelper(context);
	}
	
	/**
	 * numInstallation must not be null, because equals is called on it before any query. A failure
	 * inside the query returns 0, the same as an empty result, so callers cannot tell the two
	 * apart.
	 */
	public int count(String numInstallation){
		if (numInstallation.equals("ALL"))
			return this.count();
		int count = 0;
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		Cursor cursor = null;
		
		// Matches numinst against the bound text, so "12" counts only rows whose numinst equals
		// 12.
		String query = "SELECT count(*) FROM Camera WHERE numinst = ?";
		String[] selectionArgs = {numInstallation};
		try{
			cursor= db.rawQuery(query, selectionArgs);
			
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}else{
				cursor.close();
				db.close();
				return 0;
			}
		} catch (Exception e){
			e.printStackTrace();
			if(cursor != null) cursor.close();
			db.close();
			return 0;
		}
		
		cursor.close();
		db.close();
		
		return count;
	}
	
	/**
	 * Counts every row whatever its numinst.
	 */
	public int count(){
		int count = 0;
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		Cursor cursor = null;
		
		String query = "SELECT count(*) FROM Camera";
		
		try{
			cursor= db.rawQuery(query, null);
			
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}else{
				cursor.close();
				db.close();
				return 0;
			}
		} catch (Exception e){
			e.printStackTrace();
			if(cursor != null) cursor.close();
			db.close();
			return 0;
		}
		
		cursor.close();
		db.close();
		
		return count;
	}
	
	/**
	 * Returns the highest rowid, not the row count: rowids 1, 2 and 5 give 5 while count() gives
	 * 3. CameraList adds 1 to this to rank a new camera. Math.max clamps any negative result to 0.
	 */
	public int maxRowid(){
		int maxRowid = 0;
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		Cursor cursor = null;
		
		String query = "SELECT MAX(ROWID) FROM Camera";
		
		try{
			cursor= db.rawQuery(query, null);
			
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				maxRowid = cursor.getInt(0);
			}else{
				cursor.close();
				db.close();
				return 0;
			}
		} catch (Exception e){
			e.printStackTrace();
			if(cursor != null) cursor.close();
			db.close();
			return 0;
		}
		
		cursor.close();
		db.close();
		
		return Math.max(maxRowid, 0);
	}
	
	/**
	 * LIMIT ?, 1 skips index rows in rank order and takes the next one, so index 0 is the lowest
	 * rank within the installation. When no row matches, this returns a default Camera with mCamid
	 * -1, but an exception returns null. The columns left out of the SELECT (email, crop,
	 * resolution and PTZ settings) keep the constructor defaults.
	 */
	public Camera cameraAtIndex(int index, String numInstallation){
		if (numInstallation.equals("ALL"))
			return this.cameraAtIndex(index);
		Camera camera = new Camera();
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		Cursor cursor = null;
		
		String query = "SELECT camid, name, hostname, port, username, password, channel, rank, rotate," +
				" httpsport, audio, tour, tourtime, numinst, mac FROM Camera WHERE numinst = ? ORDER BY rank LIMIT ?, 1";
		String[] selectionArgs = {numInstallation, Integer.toString(index)};
		
		try{
			cursor= db.rawQuery(query, selectionArgs);
			
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				camera.mCamid = cursor.getInt(0);
				camera.mName = cursor.getString(1);
				camera.mHostname = cursor.getString(2);
				camera.mPort = cursor.getInt(3);
				camera.mUsername = cursor.getString(4);
				camera.mPassword = cursor.getString(5);
				camera.mChannel = cursor.getInt(6);
				camera.mRank = cursor.getInt(7);
				// A stored flag counts as true when it is nonzero, matching Camera's setX rule.
				camera.mRotate = (cursor.getInt(8) == 0) ? false : true;
				camera.mHttpsPort = cursor.getInt(9);
				camera.mAudio = (cursor.getInt(10) == 0) ? false : true;
				camera.mTour = (cursor.getInt(11) == 0) ? false : true;
				camera.mTourTime = cursor.getInt(12);
				camera.mNumInstallation = cursor.getString(13);
				camera.mMacAddress = cursor.getString(14);
			}else{
				cursor.close();
				db.close();
				return camera;
			}
		} catch (Exception e){
			e.printStackTrace();
			if(cursor != null) cursor.close();
			db.close();
			return null;
		}
		
		cursor.close();
		db.close();
		
		return camera;
	}
	
	/**
	 * Same row mapping as the filtered overload, but it covers all installations and returns null
	 * when index is past the last row.
	 */
	public Camera cameraAtIndex(int index){
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		Camera camera = new Camera();
		Cursor cursor = null;
		
		String query = "SELECT camid, name, hostname, port, username, password, channel, rank, rotate," +
				" httpsport, audio, tour, tourtime, numinst, mac FROM Camera ORDER BY rank LIMIT ?, 1";
		String[] selectionArgs = {Integer.toString(index)};
		
		try{
			cursor= db.rawQuery(query, selectionArgs);
			
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				camera.mCamid = cursor.getInt(0);
				camera.mName = cursor.getString(1);
				camera.mHostname = cursor.getString(2);
				camera.mPort = cursor.getInt(3);
				camera.mUsername = cursor.getString(4);
				camera.mPassword = cursor.getString(5);
				camera.mChannel = cursor.getInt(6);
				camera.mRank = cursor.getInt(7);
				camera.mRotate = (cursor.getInt(8) == 0) ? false : true;
				camera.mHttpsPort = cursor.getInt(9);
				camera.mAudio = (cursor.getInt(10) == 0) ? false : true;
				camera.mTour = (cursor.getInt(11) == 0) ? false : true;
				camera.mTourTime = cursor.getInt(12);
				camera.mNumInstallation = cursor.getString(13);
				camera.mMacAddress = cursor.getString(14);
			}else{
				cursor.close();
				db.close();
				return null;
			}
		} catch (Exception e){
			e.printStackTrace();
			if(cursor != null) cursor.close();
			db.close();
			return null;
		}
		
		cursor.close();
		db.close();
		
		return camera;
	}
	
	/**
	 * Both camid and numinst must match, so a camid that belongs to another installation gives
	 * null rather than that camera.
	 */
	public Camera selectCamera(int camid, String numInstallation){
		if (numInstallation.equals("ALL"))
			return this.selectCamera(camid);
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		Camera camera = new Camera();
		Cursor cursor = null;
		
		String query = "SELECT camid, name, hostname, port, username, password, channel, rank, rotate," +
				" httpsport, audio, tour, tourtime, numinst, mac FROM Camera WHERE camid = ? AND numinst = ?";
		String[] selectionArgs = {Integer.toString(camid), numInstallation};
		
		try{
			cursor= db.rawQuery(query, selectionArgs);
	
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				// After moveToFirst on a non-empty cursor this check always passes, and it only
				// guards the field copies.
				if(!cursor.isAfterLast()){
					camera.mCamid = cursor.getInt(0);
					camera.mName = cursor.getString(1);
					camera.mHostname = cursor.getString(2);
					camera.mPort = cursor.getInt(3);
					camera.mUsername = cursor.getString(4);
					camera.mPassword = cursor.getString(5);
					camera.mChannel = cursor.getInt(6);
					camera.mRank = cursor.getInt(7);
					camera.mRotate = (cursor.getInt(8) == 0) ? false : true;
					camera.mHttpsPort = cursor.getInt(9);
					camera.mAudio = (cursor.getInt(10) == 0) ? false : true;
					camera.mTour = (cursor.getInt(11) == 0) ? false : true;
					camera.mTourTime = cursor.getInt(12);
					camera.mNumInstallation = cursor.getString(13);
					camera.mMacAddress = cursor.getString(14);
				}
			}else{
				cursor.close();
				db.close();
				return null;
			}
		} catch (Exception e){
			e.printStackTrace();
			if(cursor != null) cursor.close();
			db.close();
			return null;
		}
		
		cursor.close();
		db.close();
		
		return camera;
	}
	
	/**
	 * Looks a camera up by camid alone, whatever its installation, and returns null when none
	 * matches.
	 */
	public Camera selectCamera(int camid){
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		Camera camera = new Camera();
		Cursor cursor = null;
		
		String query = "SELECT camid, name, hostname, port, username, password, channel, rank, rotate," +
				" httpsport, audio, tour, tourtime, numinst, mac FROM Camera WHERE camid = ?";
		String[] selectionArgs = {Integer.toString(camid)};
		
		try{
			cursor= db.rawQuery(query, selectionArgs);
	
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				if(!cursor.isAfterLast()){
					camera.mCamid = cursor.getInt(0);
					camera.mName = cursor.getString(1);
					camera.mHostname = cursor.getString(2);
					camera.mPort = cursor.getInt(3);
					camera.mUsername = cursor.getString(4);
					camera.mPassword = cursor.getString(5);
					camera.mChannel = cursor.getInt(6);
					camera.mRank = cursor.getInt(7);
					camera.mRotate = (cursor.getInt(8) == 0) ? false : true;
					camera.mHttpsPort = cursor.getInt(9);
					camera.mAudio = (cursor.getInt(10) == 0) ? false : true;
					camera.mTour = (cursor.getInt(11) == 0) ? false : true;
					camera.mTourTime = cursor.getInt(12);
					camera.mNumInstallation = cursor.getString(13);
					camera.mMacAddress = cursor.getString(14);
				}
			}else{
				cursor.close();
				db.close();
				return null;
			}
		} catch (Exception e){
			e.printStackTrace();
			if(cursor != null) cursor.close();
			db.close();
			return null;
		}
		
		cursor.close();
		db.close();
		
		return camera;
	}
	
	/**
	 * camid is not in the column list, so the table supplies it and the passed Camera's mCamid
	 * stays as it was. Booleans are stored as "1" or "0", and the email, crop, resolution and PTZ
	 * fields are not stored. Only SQLException is turned into false, so other exceptions reach the
	 * caller.
	 */
	public boolean insertCamera(Camera camera){
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		
		String query = "INSERT INTO Camera (name, hostname, port, username, password, channel," +
				" rank, rotate, httpsport, audio, tour, tourtime, numinst, mac)" +
				" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		String[] sqlArgs = {camera.mName, camera.mHostname, Integer.toString(camera.mPort),
				camera.mUsername, camera.mPassword, Integer.toString(camera.mChannel),
				Integer.toString(camera.mRank),
				Integer.toString(camera.mRotate == true ? 1 : 0),
				Integer.toString(camera.mHttpsPort),
				Integer.toString(camera.mAudio == true ? 1 : 0),
				Integer.toString(camera.mTour == true ? 1 : 0),
				Integer.toString(camera.mTourTime),
				camera.mNumInstallation, camera.mMacAddress};
		
		try{
			db.execSQL(query, sqlArgs);
		} catch (SQLException e){
			db.close();
			return false;
		}
		
		db.close();
		
		return true;
	}
	
	public boolean updateCamera(Camera camera){
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		
		// Overwrites all 14 listed columns for the row whose camid equals mCamid. A Camera built
		// only from defaults would reset that row's rank, name and other columns. A camid that
		// matches no row still returns true, because execSQL reports no row count.
		String query = "UPDATE CAmera SET name = ?, hostname = ?, port = ?, username = ?, password = ?, " +
				"channel = ?, rank = ?, rotate = ?, httpsport = ?, audio = ?, tour = ?, tourtime = ?, " +
				"numinst = ?, mac = ? WHERE camid = ?";
		String[] sqlArgs = {camera.mName, camera.mHostname, Integer.toString(camera.mPort),
				camera.mUsername, camera.mPassword, Integer.toString(camera.mChannel),
				Integer.toString(camera.mRank),
				Integer.toString(camera.mRotate == true ? 1 : 0),
				Integer.toString(camera.mHttpsPort),
				Integer.toString(camera.mAudio == true ? 1 : 0),
				Integer.toString(camera.mTour == true ? 1 : 0),
				Integer.toString(camera.mTourTime),
				camera.mNumInstallation, camera.mMacAddress,
				Integer.toString(camera.mCamid)};
		try{
			db.execSQL(query, sqlArgs);
		} catch (SQLException e){
			db.close();
			return false;
		}
		
		db.close();
		
		return true;
	}

	/**
	 * Only mCamid is used, and the ranks of the other rows are not renumbered. Ranks 1, 2, 3
	 * become 1, 3 after deleting rank 2, and index lookups still work because they order and
	 * offset by rank.
	 */
	public boolean deleteCamera(Camera camera){
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

		String query = "DELETE FROM Camera WHERE camid = ?";
		String[] selectionArgs = {Integer.toString(camera.mCamid)};

		try{
			db.execSQL(query, selectionArgs);
		} catch (SQLException e){
			db.close();
			return false;
		}

		db.close();

		return true;
	}

	/**
	 * Empties the table for every installation at once.
	 */
	public boolean deleteAllCamera(){
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
	
		String query = "DELETE FROM Camera";
	
		try{
			db.execSQL(query);
		} catch (SQLException e){
			db.close();
			return false;
		}
	
		db.close();
	
		return true;
	}
	
	/**
	 * Adds 1 to every rank in the inclusive range, across all installations: rankUp(2, 4) turns
	 * ranks 2, 3, 4 into 3, 4, 5. When startRank is greater than endRank no row matches and
	 * nothing changes.
	 */
	public boolean rankUp(int startRank, int endRank){
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		
		String query = "UPDATE Camera SET rank = rank + 1 WHERE rank >= ? AND rank <= ?";
		String[] selectionArgs = {Integer.toString(startRank), Integer.toString(endRank)};
		
		try{
			db.execSQL(query, selectionArgs);
		} catch (SQLException e){
			db.close();
			return false;
		}
		
		db.close();
		
		return true;
	}
	
	/**
	 * Subtracts 1 from every rank in the inclusive range: rankDown(3, 5) turns 3, 4, 5 into 2, 3,
	 * 4.
	 */
	public boolean rankDown(int startRank, int endRank){
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		
		String query = "UPDATE Camera SET rank = rank - 1 WHERE rank >= ? AND rank <= ?";
		String[] selectionArgs = {Integer.toString(startRank), Integer.toString(endRank)};
		
		try{
			db.execSQL(query, selectionArgs);
		} catch (SQLException e){
			db.close();
			return false;
		}
		
		db.close();
		
		return true;
	}
}
