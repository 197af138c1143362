/*
 * Asks the service for the download details of one event video and hands them to the event list
 * screen for downloading. start runs a CallAsyncTask over this object behind a progress dialog.
 * fetch makes one getVideoUrl call and keeps the reply in result. complete goes straight to
 * finish, and hasError is true whenever the reply carries an error.
 */
package unnamed;

import android.app.ProgressDialog;

import com.talnenix.jallatec.rsi.dto.cam.VideoDTO;
import com.talnenix.jallatec.rsi.exception.InvalidParamException;
import com.talnenix.jallatec.rsi.exception.ServiceException;
import com.cysatro.android.mycontrol.task.CallAsyncTask;
import com.priveria.shc.main.event.EventList;

/**
 * Camera download video
 * 
 */
public final class DownloadVideoTask extends BaseVideoTask {

	private EventList activity;
	private VideoDTO video;
	private VideoDTO result;
	private DeviceInfo sessionInfo;
	private ProgressDialog progressDialog;

	public DownloadVideoTask(final EventList activity1, final VideoDTO video1) {
		mediaType = "VIDS";
		this.activity = activity1;
		this.video = video1;
		
		try {
			// A failure to build device info is only printed, leaving sessionInfo null for the
			// request.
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
		result = builder.getVideoUrl(sessionInfo, video, "WEB_10");
	}

	@Override
	public final void complete() {
		finish();

	}

	@Override
	public final boolean hasError() {
		
		return result.error!=null;
	}

	@Override
	public final void finish() {
		progressDialog.dismiss();
		if (result.isSuccess()){
			// An empty videoTime passes an empty time string on; otherwise only its first eight
			// characters are used, e.g. "abcdefghij" becomes "abcdefgh".
			String time = "";
			if(!"".equals(result.videoTime))
				time = result.videoTime.substring(0, 8);
			
			// The key loses its first four characters, e.g. "abcdWXYZ" is passed as "WXYZ", so it
			// must be at least four characters long.
			activity.downloadFile(result.videoId, result.key.substring(4), time);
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
