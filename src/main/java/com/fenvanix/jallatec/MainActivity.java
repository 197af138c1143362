/*
 * Entry screen that prepares the local database through DatabaseHelper and immediately hands over
 * to FrontActivity, finishing itself so it leaves no screen behind; a database failure also calls
 * finish.
 */
package com.fenvanix.jallatec;

import android.content.Intent;
import android.os.Bundle;


public class MainActivity extends BaseLangActivity
{
	static final int FrontCode = 0;
	static final int LoginCode = 100;
	static final int PassCode  = 200;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	
		// Open the local database
		DatabaseHelper localDB = new DatabaseHelper(this);
		try {
			localDB.createDatabase();
		} catch (Exception e) 
		{
			this.finish();
		}
	
		Intent i = new Intent(MainActivity.this, FrontActivity.class);
		startActivity(i);
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
}
