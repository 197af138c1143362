/*
 * Supplies the app's SQLite database by copying a prebuilt file from the assets into the app's
 * database path when no openable database is found there. When SQLiteOpenHelper sees an older
 * version, it adds two columns to Camera. onCreate builds no schema, so createDatabase must run
 * before the database is used.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper
{
	private final Context mContext;
	private static final String DATABASE_NAME = "VERISUREiCam.sqlite";
	private static final String DATABASE_PATH = "/data/data/com.fenvanix.jallatec/databases/";
	
	private static int DB_VER = 2;
    
	public DatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DB_VER);
		this.mContext = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
	}

	public void createDatabase()
	{
		boolean bDBExist = doesDatabaseExist();
		
		if (!bDBExist)
		{
			// Opening and closing first makes the helper create the databases folder and an empty
			// file, which copyDatabase then overwrites.
			this.getReadableDatabase();
			this.close();
			
            try
            {
            	copyDatabase();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // A failed copy deletes the partial file, so the next createDatabase call finds no
                // database and copies again.
                mContext.deleteDatabase(DATABASE_NAME);
            }
		}
	}
	
	private boolean doesDatabaseExist()
	{
		SQLiteDatabase db = null;

		try
		{
			// Opening read-write throws SQLiteException when the file is missing or unreadable,
			// which leaves db null.
			db = SQLiteDatabase.openDatabase(mContext.getDatabasePath(DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		}
		catch (SQLiteException e)
		{
		}

		if (db != null)
		{
			db.close();
		}

		return db != null ? true : false;
	}

	private void copyDatabase() throws IOException
	{
		InputStream is = mContext.getAssets().open(DATABASE_NAME);
		OutputStream os = new FileOutputStream(mContext.getDatabasePath(DATABASE_NAME));
        
    	byte[] buffer = new byte[1024];
    	int length;
    	while ((length = is.read(buffer))>0)
    	{
    		os.write(buffer, 0, length);
    	}
       
    	os.flush();
    	os.close();
    	is.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		try {		
				// Any failure, such as a column that already exists, is printed and swallowed, so
				// the open goes on.
				db.execSQL("ALTER TABLE Camera ADD COLUMN numinst VARCHAR"); 		
				db.execSQL("ALTER TABLE Camera ADD COLUMN mac VARCHAR"); 
		}
        catch(Exception e)
        {
        	e.printStackTrace();
        }
	}
	
}
