/*
 * Logs a user session in off the main thread and then sends the user to the right screen based on
 * the result. onPreExecute creates a progress dialog. doInBackground calls loginCam on the stored
 * session and turns any exception into a null result. onPostExecute runs on the main thread: it
 * shows a toast for a null or failed result, and on success it branches on how many installations
 * the session holds. The progress dialog is dismissed at the end if it is showing. The failure and
 * zero-installation paths cast the context to BaseActivity, so they need an activity of that type.
 */
package com.jallatec.smartcam;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.talnenix.jallatec.rsi.dto.DTO;
import com.talnenix.jallatec.rsi.dto.UserDTO;
import com.fenvanix.jallatec.MultiInstallationsActivity;
import com.fenvanix.jallatec.MyCamApplication;
import com.priveria.shc.common.BaseActivity;

import unnamed.DialogFactory;
import unnamed.LoginManager;
import unnamed.UserSession;

public class MultiLoginAsyncTask extends AsyncTask<Void, Void, DTO> {
	/**
	 * Created in onPreExecute; onPostExecute dismisses it only if it is still showing.
	 */
	ProgressDialog dialog;
	Context context;
	UserSession user;
	protected LoginManager mLoginManager;

	public MultiLoginAsyncTask(Context context, UserSession user) {
		this.context = context;
		this.user = user;
	}
	@Override
	protected void onPreExecute() {
		dialog = DialogFactory.createProgressDialog(context);
	}

	@Override
	protected DTO doInBackground(Void... params) {
		DTO response = null;
		try {
			// Any exception thrown by the login becomes a null result, which onPostExecute reports
			// with the unavailable-server string.
			response = this.user.loginCam();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(final DTO result) {
		String message;
		if (result == null) {
			message = context.getResources().getString(
					com.fenvanix.jallatec.R.string.unavailable_server);
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		} else {
			// For a failed result, this server text is the toast message unless the status code
			// below is 500.
			message = result.getContent();
			if (result.isSuccess()) {

				if(result.getContent().equals("PWD")){

				}else if (user.getInstallations().size() > 1) {
					((MyCamApplication)(context.getApplicationContext())).setUser(user);
					
					// With more than one installation, the session goes on the application object
					// and the result is cast to UserDTO. It is then passed as a serializable extra
					// under the key UserDTO, so the selection screen can read it.
					Bundle bundle = new Bundle();
					bundle.putSerializable("UserDTO", (UserDTO) result);

					Intent intent = new Intent(context,MultiInstallationsActivity.class);
					intent.putExtras(bundle);
					// The context need not be an Activity, and Android requires this flag to start
					// an activity from a non-Activity context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					
				} else if(user.getInstallations().size() == 1){		
					((MyCamApplication)(context.getApplicationContext())).setUser(user);
					try {
						// The provider match ignores case, and a null provider throws into the
						// catch below. Any provider other than fenvanix gets an alert that points
						// to the other app.
						if(user.getInstallation().type.equalsIgnoreCase("fenvanix")){							
							// With exactly one installation whose type matches ignoring case, a
							// second login task takes over, using the same context and session.
							new FenvanixLoginAsyncTask(context, user).execute();
						}else{
							// The alert builder needs a non-null context, so a null context
							// returns early.
							if(context==null){
								return;
							}
							new AlertDialog.Builder(context)
								    .setTitle(R.string.alert_myverisure_title)
								    .setMessage(R.string.alert_myverisure_message)
								    .setPositiveButton(R.string.alert_myverisure_accept, new DialogInterface.OnClickListener() {
								        public void onClick(DialogInterface dialog, int which) { 
								        	if(context==null){
								        		return;
								        	}
								        	// The package name comes from a string resource. A
								        	// non-null launch intent from the package manager
								        	// means that app is installed and can be started
								        	// directly.
								        	String appName = context.getString(R.string.alert_myverisure_package_name);
								        	PackageManager pm = context.getPackageManager();
								            Intent launchIntent = pm
								                    .getLaunchIntentForPackage(appName);
								            if (launchIntent != null) {
								                context.startActivity(launchIntent);
								            } else {
								                // app not installed: open its store page, falling back to the web store
							    				try {
							    					// A market: URI is handled by the store app. If no
							    					// activity can handle it, startActivity throws
							    					// ActivityNotFoundException and the store's web page
							    					// is opened instead.
							    					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
							    				} catch (ActivityNotFoundException anfe) {
							    					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
							    				}
								            }
								        }
								     })
								    
								    .setIcon(android.R.drawable.ic_dialog_alert)
								     .show();
						}
					} catch (Exception e) {
						// Exceptions here, such as a null installation or type, are only logged,
						// and the code falls through to the dialog dismissal below.
						e.printStackTrace();
					}
				} else{
					((BaseActivity)context).stopTimeOut();
				}
			} else {
				// A status code of 500 replaces the server's text with a generic internal-error
				// string. Any other code keeps the server text.
				if(result.error.statusCode == 500 ){
					message = context.getResources().getString(
							com.fenvanix.jallatec.R.string.internal_server_error);
				}
				((BaseActivity)context).stopTimeOut();
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();

			}

		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
