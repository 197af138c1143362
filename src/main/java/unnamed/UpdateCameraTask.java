/*
 * Sends a camera update, including the ipcRequest string, to the service and, when the reply is
 * successful, notifies the general setup screen through setIpcRequestUpdate. start runs a
 * CallAsyncTask over this object behind a progress dialog. fetch makes one updateCam call whose
 * reply, in result, is read by every later method. complete goes straight to finish, and hasError
 * reports the reply's active flag.
 */
package unnamed;

import android.app.ProgressDialog;

import com.talnenix.jallatec.rsi.dto.CommonDTO;
import com.talnenix.jallatec.rsi.dto.UserDTO;
import com.talnenix.jallatec.rsi.exception.InvalidParamException;
import com.talnenix.jallatec.rsi.exception.ServiceException;
import com.cysatro.android.mycontrol.task.CallAsyncTask;
import com.priveria.shc.main.setup.GeneralSetup;
import com.jallatec.smartcam.InstVeriCamApplication;

/**
 * Updates a camera at the service.
 * 
 */
public final class UpdateCameraTask extends BaseVideoTask {

	private CameraInfo camera;
	private UserDTO user;
	private CommonDTO result;
	private GeneralSetup setup;
	private UserSession session;
	private DeviceInfo sessionInfo;
	private ProgressDialog progressDialog;
	private String ipcRequest;

	public UpdateCameraTask(final Installation installation1, final CameraInfo camera1, final UserDTO user1, final UserSession session1, final GeneralSetup setup1, String ipcRequest) {
		installation = installation1;
		mediaType = "UPDCAM";
		this.user = user1;
		this.camera = camera1;
		this.setup = setup1;
		this.session = session1;
		this.ipcRequest = ipcRequest;
		
		try {
			// Device info comes from the setup screen; if it cannot be built the exception is only
			// printed and sessionInfo stays null.
			sessionInfo = AppSettings.createDeviceInfo(setup);
		} catch (InvalidParamException e) {e.printStackTrace();}
		
	}

	public final void start() {
		callTask = new CallAsyncTask(this);
		callTask.execute();
		// The progress dialog is built on the application's current context, not on the setup
		// screen that supplied device info.
		progressDialog = DialogFactory.createProgressDialog(InstVeriCamApplication.getCurrentContext());
		progressDialog.show();
	}
	
	@Override
	public final void fetch() {
		CamServiceManager builder = new CamServiceManager();
		// The installation id goes as its decimal string along with the application-wide matricula
		// and maintenance values.
		result = builder.updateCam(sessionInfo, installation.installationId+"",
				InstVeriCamApplication.matricula, camera, ipcRequest, InstVeriCamApplication.maintenance,"WEB_10");
	}

	@Override
	public final void complete() {
		finish();

	}

	@Override
	public final boolean hasError() {
		
		return result.active;
	}

	@Override
	public final void finish() {
		progressDialog.dismiss();
		if (result.isSuccess()){
			// Only a successful reply updates the setup screen; a failed one leaves it as it was.
			setup.setIpcRequestUpdate();
		}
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
		// The dialog dismissed here is the one created in start.
		progressDialog.dismiss();
		super.showError();
	}
}
