/*
 * Runs a BaseVideoTask's fetch on a background thread, then hands the outcome back to that same
 * task on the UI thread: complete when it reports valid, showError otherwise. The BaseVideoTask
 * carries all state between the two threads, and this wrapper only decides which callback runs.
 */
package com.cysatro.android.mycontrol.task;

import android.os.AsyncTask;

import com.jallatec.smartcam.InstVeriCamApplication;

import unnamed.BaseVideoTask;

public class CallAsyncTask extends AsyncTask<Void, Void, Void> {
    private BaseVideoTask dataLoader;

    public CallAsyncTask(BaseVideoTask task) {
        dataLoader = task;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        InstVeriCamApplication.getCurrentContext();
    }
    @Override
    protected Void doInBackground(Void... params) {
        try{
            // A cancel before the worker starts skips fetch entirely. Exceptions from fetch are
            // printed and swallowed, so a failure shows up only through isValid later.
            if(!isCancelled()) {
                dataLoader.fetch();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        InstVeriCamApplication.getCurrentContext();
        // A cancelled task gets neither complete nor showError.
        if (isCancelled()) {
            return;
        }

        if (this.dataLoader.isValid()) {
            this.dataLoader.complete();
        } else {
            this.dataLoader.showError();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        InstVeriCamApplication.getCurrentContext();
    }
}
