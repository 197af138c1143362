/*
 * Polls a BaseVideoTask once a second on a background thread until it reports an error, becomes
 * invalid, or this task is cancelled. On the UI thread it then calls finish if the loader is still
 * valid, or showError otherwise. Cancellation also leads to showError, through onCancelled.
 */
package com.cysatro.android.mycontrol.task;

import android.os.AsyncTask;

import com.jallatec.smartcam.InstVeriCamApplication;

import unnamed.BaseVideoTask;

public class WaitAsyncTask extends AsyncTask<Void, Void, Void> {
    private BaseVideoTask dataLoader;

    public WaitAsyncTask(BaseVideoTask task) {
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

            // Both conditions are re-read each second. For example, if hasError turns true after
            // about 3 seconds, the loop ends on the next check.
            while (!this.dataLoader.hasError() && this.dataLoader.isValid()) {
                if (!isCancelled()) {
                    Thread.sleep(1000);
                } else {
                    break;
                }
            }
        }catch (Exception e){
            // An InterruptedException from sleep ends the wait here and falls through to return.
            e.printStackTrace();
        }
        return null;
    }
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        InstVeriCamApplication.getCurrentContext();
        // When cancelled, showError runs here and the valid/invalid branch below still runs as
        // well.
        if (isCancelled()) {
            this.dataLoader.showError();
        }
        if (this.dataLoader.isValid()) {
            this.dataLoader.finish();
        } else {
            this.dataLoader.showError();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        InstVeriCamApplication.getCurrentContext();
        this.dataLoader.showError();
    }
}
