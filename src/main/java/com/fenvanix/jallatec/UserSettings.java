/*
 * Wraps the app's default SharedPreferences with typed getters and setters. Each getter supplies
 * the default used when its key is missing. Each setter commits at once, so a value written
 * through one instance can be read by another instance made in a different screen.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.io.File;

public class UserSettings {
	
	private SharedPreferences mSharedPref;
	
	public UserSettings(Context context) {
		mSharedPref = PreferenceManager.getDefaultSharedPreferences( context );
	}
	
	public MonitorScreenLayout screenLayout( )
	{
		int index;

		// The layout is stored as the text of an enum ordinal. The default "3" selects the fourth
		// MonitorScreenLayout constant. Non-numeric text throws NumberFormatException, and an
		// index outside the enum throws ArrayIndexOutOfBoundsException.
		String s = mSharedPref.getString("screenLayout", "3");
		index = Integer.parseInt(s);

		return MonitorScreenLayout.class.getEnumConstants()[ index ];
	}
	public void setScreenLayout( MonitorScreenLayout layout )
	{
		SharedPreferences.Editor ed = mSharedPref.edit();

		// Saves the ordinal, so reordering the enum constants changes what values saved earlier
		// mean.
		ed.putString("screenLayout", Integer.toString(layout.ordinal()));
		// commit writes synchronously. Its boolean result is not checked.
		ed.commit();
	}

	public boolean   isAudioOutputOn() {
		return mSharedPref.getBoolean("audioOutput", true);
	}


	
	public void      setAudioOutput(boolean enable) {
		SharedPreferences.Editor ed = mSharedPref.edit();
		ed.putBoolean("audioOutput", enable);
		ed.commit();
	}

	
	public boolean isUserRemind() {
		return mSharedPref.getBoolean("user_record", false);
	}

	
	public void setUserRemind( boolean bRemind ) {
		SharedPreferences.Editor ed = mSharedPref.edit();
		ed.putBoolean("user_record", bRemind);
		ed.commit(); 	
		
	}
	
	public boolean isPasswordRemind() {
		return mSharedPref.getBoolean("use_passcode_record", false);
	}

	
	public void setPasswordRemind( boolean bRemind ) {
		SharedPreferences.Editor ed = mSharedPref.edit();
		ed.putBoolean("use_passcode_record", bRemind);
		ed.commit(); 	
		
	}
	
	public void setSaveFilePath( String path ) {
		SharedPreferences.Editor ed = mSharedPref.edit();
		ed.putString("saveFilePath", path);
		ed.commit();
	}
	
	/**
	 * Returns the folder saved by setSaveFilePath, else "/sdcard/MyCam/" whether or not that folder
	 * could be created. It returns null only if a file call throws.
	 */
	public String getSaveFilePath() {
		String path = null;
		
		try {
			
			// Creates the default folder on first use. The stored or default path is read
			// afterwards even if mkdirs fails.
			File myDir = new File("/mnt/sdcard/"+"MyCam");
			if( !myDir.exists() ) {
				if( !myDir.mkdirs() ) {
					path = "/sdcard/MyCam";
					myDir = new File( path );
				}
			}
			path = mSharedPref.getString("saveFilePath", "/sdcard/MyCam/");
		}
		catch( Throwable e ) {
		}

		return path;
	}
	
	public void setNotiEmail( String value ) {
		Editor ed = mSharedPref.edit();
		ed.putString("NotifyEmail", value);
		ed.commit();
	}
	public String getNotiEmail() {
		return mSharedPref.getString("NotifyEmail", "" );
	}
	public void setEnableNotiEmail( boolean value ) {
		Editor ed = mSharedPref.edit();
		ed.putBoolean("EnableNotiEmail", value );
		ed.commit();
	}
	public boolean getEnableNotiEmail() {
		return mSharedPref.getBoolean("EnableNotiEmail", false );
	}
	
	public void setTourTime( int value ){
		Editor ed = mSharedPref.edit();
		ed.putInt("tourTime", value);
		ed.commit();
	}
	public int getTourTime(){
		// Without a saved value, the tour time is 5.
		return mSharedPref.getInt("tourTime", 5);
	}
	
	public void setCountry( int value ){
		Editor ed = mSharedPref.edit();
		ed.putInt("country_index", value);
		ed.commit();
	}
	
	public int getCountry(){
		// The country and language indexes both default to 0, the first entry.
		return mSharedPref.getInt("country_index", 0);
	}
	public void setLanguajeCountry( int value ){
		Editor ed = mSharedPref.edit();
		ed.putInt("languaje_index", value);
		ed.commit();
	}
	
	public int getLanguajeCountry(){
		return mSharedPref.getInt("languaje_index", 0);
	}
	
	public void setInstallations ( String value){
		Editor ed = mSharedPref.edit();
		ed.putString("installations_index", value);
		ed.commit();
	}
	
	public String getInstallations(){
		// With nothing stored, it returns the text "ALL".
		return mSharedPref.getString("installations_index", "ALL");
	}

}
