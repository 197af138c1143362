/*
 * Shows a non-cancelable spinner on a daemon thread that has its own Looper. stop dismisses the
 * dialog, waits 100 ms, then quits that Looper so run returns and the thread ends. stop needs run
 * to have already set mProgress and mLoop.
 */
package com.fenvanix.jallatec;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

public class WaitDlg extends Thread
{
	Context mContext;
	String      mTitle;
	String      mMsg;
	ProgressDialog mProgress;
	Looper mLoop;

	WaitDlg( Context ctx, String title, String msg )
	{
		mContext = ctx;
		mTitle = title;
		mMsg = msg;
		setDaemon(true);
	}

	public void run()
	{
		Looper.prepare();

		mProgress = new ProgressDialog(mContext);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setTitle( mTitle );
		mProgress.setMessage( mMsg );
		mProgress.setCancelable(false);
		mProgress.show();

		mLoop = Looper.myLooper();
		Looper.loop();
	}

	static void stop( WaitDlg dlg )
	{
		dlg.mProgress.dismiss();
        try {
            Thread.sleep(100);
        }
        catch( InterruptedException e ) {
        }
		dlg.mLoop.quit();
	}
}
