/*
 * Abstract base for tasks that take BaseVideoTask parameters and yield a Boolean. Subclasses
 * supply doInBackground, and the pre and post hooks only query the current application context.
 */
package com.cysatro.android.mycontrol.task;

import android.os.AsyncTask;

import com.jallatec.smartcam.InstVeriCamApplication;

import unnamed.BaseVideoTask;

public abstract class LoadDataAsyncTask extends AsyncTask<BaseVideoTask, Void, Boolean> {
	@Override
	protected void onPreExecute() {
        InstVeriCamApplication.getCurrentContext();
	}

	@Override
	protected void onPostExecute(Boolean result) {
        InstVeriCamApplication.getCurrentContext();

	}
}
