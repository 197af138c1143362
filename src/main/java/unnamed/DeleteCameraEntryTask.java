/*
 * Deletes a camera at the service and, when the reply is successful, removes the matching row from
 * the camera list screen by its entry id. The constructor builds device info from the list screen.
 * start runs a CallAsyncTask over this object behind a progress dialog. fetch makes one deleteCam
 * call whose reply, in result, is read by every later method. complete calls finish directly, so
 * there is no waiting phase, and hasError reports the reply's active flag.
 */
package unnamed;

import android.app.ProgressDialog;

import com.talnenix.jallatec.rsi.dto.CommonDTO;
import com.talnenix.jallatec.rsi.dto.UserDTO;
import com.talnenix.jallatec.rsi.exception.InvalidParamException;
import com.talnenix.jallatec.rsi.exception.ServiceException;
import com.cysatro.android.mycontrol.task.CallAsyncTask;
import com.priveria.shc.main.tab.CameraList;
import com.jallatec.smartcam.InstVeriCamApplication;

/**
 * Deletes a camera at the service and removes its entry from the camera list.
 * 
 */
public final class DeleteCameraEntryTask extends BaseVideoTask {

	private CameraInfo camera;
	private UserDTO user;
	private CommonDTO result;
	private CameraList cameraList;
	private UserSession session;
	private DeviceInfo sessionInfo;
	private String entryId;
	private ProgressDialog progressDialog;

	public DeleteCameraEntryTask(final Installation installation1, final CameraInfo camera1, final UserDTO user1, final UserSession session1, final CameraList cameraList1, final String entryId1) {
		installation = installation1;
		mediaType = "DELCAM";
		this.user = user1;
		this.camera = camera1;
		this.cameraList = cameraList1;
		this.entryId = entryId1;
		this.session = session1;
		
		try {
			// If device info cannot be built, the exception is only printed and the delete is sent
			// with a null sessionInfo.
			sessionInfo = AppSettings.createDeviceInfo(cameraList);
		} catch (InvalidParamException e) {e.printStackTrace();}
		
	}

	public final void start() {
		callTask = new CallAsyncTask(this);
		callTask.execute();
		progressDialog = DialogFactory.createProgressDialog(cameraList);
		progressDialog.show();
	}
	
	@Override
	public final void fetch() {
		CamServiceManager builder = new CamServiceManager();
		// The installation id goes as its decimal string, together with the application-wide
		// matricula and maintenance values.
		result = builder.deleteCam(sessionInfo, installation.installationId+"",
				InstVeriCamApplication.matricula, camera,
				InstVeriCamApplication.maintenance,"WEB_10");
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
		// The null check lets finish run even when no progress dialog was created.
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
			
		if (result.isSuccess()){
			// Only a successful reply removes the row, so a failed delete leaves the list
			// unchanged.
			cameraList.deleteEntry(entryId);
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
		progressDialog.dismiss();
		super.showError();
	}
}
