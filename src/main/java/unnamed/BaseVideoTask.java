/*
 * Shared base for background video service calls. A subclass hands itself to a CallAsyncTask or
 * WaitAsyncTask and implements fetch, complete and finish, plus the result checks isValid,
 * hasError and getException. cancelTasks stops whichever of the two tasks is still pending or
 * running. showError turns the subclass's ServiceException into a message dialog on the
 * application's current context.
 */
package unnamed;

import android.os.AsyncTask;

import com.talnenix.jallatec.rsi.exception.ServiceException;
import com.cysatro.android.mycontrol.task.CallAsyncTask;
import com.cysatro.android.mycontrol.task.WaitAsyncTask;
import com.jallatec.smartcam.InstVeriCamApplication;
import com.jallatec.smartcam.R;

public abstract class BaseVideoTask {

	protected boolean cancelled = false;
	protected Throwable error = null;
	protected Installation installation;
	protected String mediaType;
	protected CallAsyncTask callTask;
	protected WaitAsyncTask waitTask;
	
	public static boolean enabled;
	
	public abstract boolean hasError();
	
	public final void startWaitTask() {
		waitTask = new WaitAsyncTask(this);
		waitTask.execute();
	}
	
	/**
	 * Cancel all related tasks
	 */
	public final void cancelTasks() {
		
		// If the call task is still pending or running, only it is cancelled and the method
		// returns early. A wait task is then left as it is.
		if (callTask!=null) {
			
			if (callTask.getStatus()==AsyncTask.Status.RUNNING
					|| callTask.getStatus()==AsyncTask.Status.PENDING) {
				callTask.cancel(true);
				return;
			}
		}
		
		if (waitTask!=null) {
			
			if (waitTask.getStatus()==AsyncTask.Status.RUNNING 
					|| waitTask.getStatus()==AsyncTask.Status.PENDING) {
				waitTask.cancel(true);
			}
		}
	}
	
	/**
	 * Shows an error dialog chosen by the status code of the current exception.
	 */
	public void showError() {
		
		InstVeriCamApplication.getCurrentContext();
				
		// getException() must be non-null here. Its message becomes the dialog text unless the
		// status code replaces it.
		String errorMessage = getException().getMessage();
				
		// Status 500 swaps in the localized communication_error string. Status 60022 and every
		// other code show the exception's own message, so those two branches behave alike.
		switch(getException().statusCode) {
		
		case 500:
			
			errorMessage = InstVeriCamApplication.getCurrentContext()
				.getResources().getString(R.string.communication_error);
			
			new MessageDialog(InstVeriCamApplication.getCurrentContext(), errorMessage).dialog.show();
			
			break;
			
		case 60022:
			
			new MessageDialog(InstVeriCamApplication.getCurrentContext(), errorMessage).dialog.show();
			
			break;
			
		default:
			
			new MessageDialog(InstVeriCamApplication.getCurrentContext(), errorMessage).dialog.show();
		}
	}
	
	/*
	 * ABSTRACT METHODS
	 */
	
	public abstract void fetch();
	public abstract void complete();
	public abstract boolean isValid();
	public abstract ServiceException getException();
	public abstract void finish();
}
