/*
 * Registers a camera with the installation and re-sends the registration until the service reports
 * it active or a retry counter reaches 100, then routes to a success or failure screen. The
 * constructor fills an AddCamDTO with device info, user, installation id, the application-wide
 * matricula and maintenance values, the user's XMPP id and the camera settings. start runs a
 * CallAsyncTask over this object behind a progress dialog. fetch makes the first addCam call,
 * complete passes control to startWaitTask, and each hasError call re-sends the last reply. Both
 * failure paths put the reply's content into the extras under "errorMsg".
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.talnenix.jallatec.rsi.dto.UserDTO;
import com.talnenix.jallatec.rsi.dto.cam.AddCamDTO;
import com.talnenix.jallatec.rsi.exception.InvalidParamException;
import com.talnenix.jallatec.rsi.exception.ServiceException;
import com.cysatro.android.mycontrol.task.CallAsyncTask;
import com.priveria.shc.main.addcamera.AddCameraRegistration;
import com.priveria.shc.main.addcamera.AddCameraSuccessActivity;
import com.priveria.shc.main.wizard.WifiDirectCameraRegistrationFailActivity;
import com.jallatec.smartcam.InstVeriCamApplication;

/**
 * Adds a camera to the installation and polls until it is active.
 * 
 */
public final class AddCameraTask extends BaseVideoTask {

	private AddCameraRegistration registrationActivity;
	private Bundle extras;
	private DeviceInfo sessionInfo;
	private AddCamDTO addCamRequest;
	private CamServiceManager serviceManager;
	private AddCamDTO addCamResult;
	private ProgressDialog progressDialog;

	public AddCameraTask(final Installation installation, final CameraInfo settings, UserDTO user, UserSession userSession,
			AddCameraRegistration registrationActivity1, Bundle extras1) {
		mediaType = "ADDCAM";
		this.registrationActivity = registrationActivity1;
		this.extras = extras1;
		
		try {
			// A failure to build device info is only printed; sessionInfo stays null and goes out
			// as the request's config.
			sessionInfo = AppSettings.createDeviceInfo(registrationActivity);
		} catch (InvalidParamException e) {e.printStackTrace();}
		
		this.addCamRequest = new AddCamDTO();
		this.addCamRequest.config = sessionInfo;
		this.addCamRequest.user = user;
		this.addCamRequest.address = installation.installationId+"";
		this.addCamRequest.name = InstVeriCamApplication.matricula;
		// The description carries the session's XMPP user id, which is null until a login has set
		// it.
		this.addCamRequest.description = userSession.getUserXmpp();
		this.addCamRequest.settings = settings;
		this.addCamRequest.code = InstVeriCamApplication.maintenance;
	}

	public final void start() {
		callTask = new CallAsyncTask(this);
		callTask.execute();
		progressDialog = DialogFactory.createProgressDialog(registrationActivity);
		progressDialog.show();
	}
	
	@Override
	public final void fetch() {
		
		serviceManager = new CamServiceManager();
		
		addCamRequest.label = mediaType + "1";
		
		// From here on, hasError sends the reply back as the request, never the original request
		// object.
		addCamResult = serviceManager.addCam(addCamRequest, "WEB_10");
		
	}

	@Override
	public final void complete() {
		startWaitTask();
	}

	@Override
	public final boolean hasError() {

		// The pre-increment runs only when the reply is non-null; from a count of 0, calls 1 to 99
		// retry and call 100 cancels.
		if (addCamResult==null || ++addCamResult.count>=100) {
			
			cancelTasks();
			
			return false;
		}
		
		addCamResult.label = mediaType + "2";
		// Each retry replaces addCamResult, so the counter survives only if the service's reply
		// carries it.
		addCamResult = serviceManager.addCam(addCamResult, "WEB_10");
		
		if (addCamResult!=null && addCamResult.active){
			return addCamResult.active;
		}
		else{
			
			try {
				// Three seconds between inactive replies; from a zero count that is up to about
				// 297 seconds of sleeping.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return false;
		}
	}

	@Override
	public final void finish() {
		progressDialog.dismiss();

		// Both conditions are required: a successful reply that is not active still goes to the
		// failure screen.
		if (addCamResult.isSuccess() && addCamResult.active){
			
			registrationActivity.moveTo(AddCameraSuccessActivity.class, extras);
			
		}else {
			
			// The same extras bundle serves both paths, so the error text is added only on
			// failure.
			extras.putString("errorMsg", addCamResult.getContent());
			
			registrationActivity.moveTo(WifiDirectCameraRegistrationFailActivity.class, extras);
		}
	}

	@Override
	public final boolean isValid() {
		return addCamResult.isSuccess();
	}

	@Override
	public final ServiceException getException() {
		return addCamResult.error;
	}
	
	@Override
	public final void showError() {
		
		if (progressDialog!=null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		InstVeriCamApplication.getCurrentContext();
		extras.putString("errorMsg", addCamResult.getContent());
		
		// Errors use the failure screen rather than a dialog, with the same "errorMsg" entry that
		// finish writes.
		registrationActivity.moveTo(WifiDirectCameraRegistrationFailActivity.class, extras);
	}
}
