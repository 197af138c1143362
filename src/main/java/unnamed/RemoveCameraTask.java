/*
 * Checks a camera, identified by its MAC, against the installation at the service, then moves to
 * the registration screen on success or to the failure screen otherwise. start runs a
 * CallAsyncTask over this object behind a progress dialog. fetch makes a single checkCam call and
 * stores the reply in result, and complete goes straight to finish. showError shows an alert whose
 * accept button also leads to the failure screen. Both failure paths cast the activity to
 * WifiDirectCameraReadyActivity, so on failure the task works only when started from that screen.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.talnenix.jallatec.rsi.dto.CommonDTO;
import com.talnenix.jallatec.rsi.dto.UserDTO;
import com.talnenix.jallatec.rsi.exception.InvalidParamException;
import com.talnenix.jallatec.rsi.exception.ServiceException;
import com.cysatro.android.mycontrol.task.CallAsyncTask;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.main.addcamera.AddCameraRegistration;
import com.priveria.shc.main.wizard.WifiDirectCameraReadyActivity;
import com.jallatec.smartcam.InstVeriCamApplication;
import com.jallatec.smartcam.R;

/**
 * Calls the service for the camera and moves on to the registration screen.
 * 
 */
public final class RemoveCameraTask extends BaseVideoTask {

	private UserDTO user;
	CommonDTO result;
	private BaseActivity activity;
	private UserSession session;
	private DeviceInfo sessionInfo;
	private String cameraMac;
	private ProgressDialog progressDialog;
	private Bundle extras;

	public RemoveCameraTask(final Installation installation1, final UserDTO user1, final UserSession session1, BaseActivity activity1, String cameraMac1, Bundle extras1) {
		installation = installation1;
		mediaType = "DELCAM";
		this.user = user1;
		this.activity = activity1;
		this.cameraMac = cameraMac1;
		this.session = session1;
		this.extras = extras1;
		
		try {
			// A failure to build device info is only printed, leaving sessionInfo null for the
			// check call.
			sessionInfo = AppSettings.createDeviceInfo(activity);
		} catch (InvalidParamException e) {e.printStackTrace();}
		
	}

	public final void start() {
		callTask = new CallAsyncTask(this);
		callTask.execute();
		progressDialog = DialogFactory.createProgressDialog(activity);
		progressDialog.show();
	}
	
	@Override
	public final void fetch() {
		CamServiceManager builder = new CamServiceManager();
		// Besides the installation id and the camera's MAC, the remaining arguments are fixed
		// strings passed as they stand.
		result = builder.checkCam(sessionInfo, installation.installationId+"", cameraMac, "matricula", "mac", "model","WEB_10","mac");
	}

	@Override
	public final void complete() {
		finish();

	}

	@Override
	public final boolean hasError() {
		
		// hasError reports the reply's active flag rather than its error field.
		return result.active;
	}

	@Override
	public final void finish() {
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
			
		if (result.isSuccess()){
			// On success the extras bundle is forwarded unchanged to the registration screen.
			activity.moveTo(AddCameraRegistration.class, extras);
		}else
			((WifiDirectCameraReadyActivity)activity).moveToFailActivity(result.getContent());
	}

	@Override
	public final boolean isValid() {
		return result.isSuccess();
	}

	@Override
	public final ServiceException getException() {
		return result.error;
	}
	
	@Override
	public final void showError() {
		progressDialog.dismiss();
		InstVeriCamApplication.getCurrentContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Accepting both cancels the alert and forwards the reply's content to the failure screen.
		builder.setMessage(result.getContent()).setPositiveButton(activity.getString(R.string.accept), new DialogInterface.OnClickListener() {
	           @Override
	           public void onClick(DialogInterface dialog, int id) {
	        	   dialog.cancel();
	        	   ((WifiDirectCameraReadyActivity)activity).moveToFailActivity(result.getContent());
	           }
	       });
		
		builder.create().show();
	}
}
