/*
 * Polls the camera service until pollCam reports the camera active or a retry counter hits its
 * limit, then shows the service's message. The constructor builds one AddCamDTO request. start
 * runs a CallAsyncTask over this object and shows a progress dialog. fetch sends the first poll
 * and keeps the reply in result, and complete hands over to startWaitTask. Each hasError call
 * sends one more poll, reusing the last reply as the next request, while finish, isValid,
 * getException and showError all read that last reply.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

import com.talnenix.jallatec.rsi.dto.UserDTO;
import com.talnenix.jallatec.rsi.dto.cam.AddCamDTO;
import com.talnenix.jallatec.rsi.exception.InvalidParamException;
import com.talnenix.jallatec.rsi.exception.ServiceException;
import com.cysatro.android.mycontrol.task.CallAsyncTask;
import com.jallatec.smartcam.InstVeriCamApplication;

/**
 * Polls the camera state at the service and shows the result.
 * 
 */
public final class AddCameraPollTask extends BaseVideoTask {

	private Activity activity;
	private DeviceInfo sessionInfo;
	private AddCamDTO addCamRequest;
	private CamServiceManager serviceManager;
	private AddCamDTO result;
	private ProgressDialog progressDialog;

	public AddCameraPollTask(final Installation installation, final CameraInfo settings, UserDTO user, Activity activity1) {
		mediaType = "CAMPS";
		this.activity = activity1;
		
		try {
			// If device info cannot be built, the exception is only printed and sessionInfo stays
			// null, so the request goes out with a null config.
			sessionInfo = AppSettings.createDeviceInfo(activity);
		} catch (InvalidParamException e) {e.printStackTrace();}
		
		this.addCamRequest = new AddCamDTO();
		this.addCamRequest.config = sessionInfo;
		this.addCamRequest.user = user;
		// The installation id is sent as its decimal string, e.g. 42 becomes "42".
		this.addCamRequest.address = installation.installationId+"";
		this.addCamRequest.settings = settings;
	}

	public final void start() {
		callTask = new CallAsyncTask(this);
		callTask.execute();
		progressDialog = DialogFactory.createProgressDialog(activity);
		progressDialog.show();
	}
	
	@Override
	public final void fetch() {
		serviceManager = new CamServiceManager();
		
		// Suffix 1 marks the first poll; hasError switches the label to suffix 2 for every repeat
		// poll.
		addCamRequest.label = mediaType + "1";
		
		result = serviceManager.pollCam(addCamRequest, "WEB_10");
	}

	@Override
	public final void complete() {
		startWaitTask();
	}

	@Override
	public final boolean hasError() {

		// The counter lives on the reply object, so it advances across calls only as far as each
		// pollCam reply carries it; starting from 0, calls 1 to 30 poll again and call 31 cancels.
		if (result!=null) result.count++;
		
		if (result==null || result.count>=31) {
			cancelTasks();
			
			return false;
		}
		
		result.label = mediaType + "2";
		// The previous reply is sent back as the request, so whatever state the service put in it
		// travels with the next poll.
		result = serviceManager.pollCam(result, "WEB_10");
		
		if (result!=null && result.active){
			return result.active;
		}
		else{
			
			try {
				// One second between inactive replies; from a zero count the limit gives about 30
				// seconds of sleeping.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return false;
		}
	}

	@Override
	public final void finish() {
		progressDialog.dismiss();
		// The reply's content is shown whether the outcome was a success or not.
		new MessageDialog(activity, result.getContent()).dialog.show();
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
		if (progressDialog!=null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		// The error dialog is built on the application's current context, not on the stored
		// activity.
		new ErrorDialog(this, InstVeriCamApplication.getCurrentContext(), result.getContent()).dialog.show();
	}
}
