/*
 * Stores and reads rows of the Channel table, each pairing a channel id with a camera id, through
 * a DatabaseHelper. Each method opens its own database handle from the helper and closes it before
 * returning, both on success and on the failure paths it catches, so callers hold no open
 * connection between calls. Failures reach the caller as a null Channel or a false result, not as
 * exceptions.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class ChannelDAO {
	private DatabaseHelper mDatabaseHelper;

	public ChannelDAO (Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
	}
	
	/**
	 * Returns null both when no row matches chid and when the query throws, so callers cannot tell
	 * a missing row from an error.
	 */
	public Channel selectChannel (int chid) {
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		Channel channel = new Channel();
		String whereValues[] = {Integer.toString(chid)};
		Cursor cursor = null;

		// SELECT
		try {
			cursor = db.rawQuery("SELECT chid, camera FROM Channel WHERE chid = ?", whereValues);

			if(cursor.getCount() <= 0) {
				cursor.close();
				db.close();
				return null;
			}

			// Only the first matching row is read, and columns are read by position: 0 for chid
			// and 1 for camera, in the order of the SELECT list.
			cursor.moveToFirst();

			channel.mChid = cursor.getInt(0);
			channel.mCamera = cursor.getInt(1);

		} catch(Exception e) {
			e.printStackTrace();
			if(cursor != null) cursor.close();
			db.close();
			return null;
		}

		cursor.close();
		db.close();

		return channel;
	}

	public boolean insertChannel (Channel channel) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

		String sqlValues[] = {Integer.toString(channel.mChid),
				Integer.toString(channel.mCamera)};

		// INSERT
		try {
			db.execSQL("INSERT INTO Channel (chid, camera) VALUES (?, ?)",
					sqlValues);

		} catch (SQLException e) {
			db.close();
			return false;
		}

		db.close();
		return true;
	}

	public boolean updateChannel (Channel channel) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

		// Bound values follow placeholder order: camera first, then chid for the WHERE clause.
		String sqlValues[] = {Integer.toString(channel.mCamera), Integer.toString(channel.mChid)};

		// UPDATE
		try {
			db.execSQL("UPDATE Channel SET camera = ? WHERE chid = ?",
					sqlValues);

		} catch (SQLException e) {
			db.close();
			return false;
		}

		db.close();
		return true;
	}

	public boolean deleteChannel (Channel channel) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

		String sqlValues[] = {Integer.toString(channel.mChid)};

		// DELETE
		try {
			db.execSQL("DELETE FROM Channel WHERE chid = ?",
					sqlValues);

		} catch(SQLException e) {
			db.close();
			return false;
		}

		db.close();
		return true;
	}
	
	/**
	 * Empties the whole table and returns false only when SQLite raises an SQLException.
	 */
	public boolean deleteAllChannel() {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

		// DELETE
		try {
			db.execSQL("DELETE FROM Channel");

		} catch(SQLException e) {
			db.close();
			return false;
		}

		db.close();
		return true;
	}
}
