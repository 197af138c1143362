/*
 * Fetches the playable URL for one selected video and starts playback in the EventList.
 * startLoading runs a CallAsyncTask on this task and shows a progress dialog. fetch asks
 * CamServiceManager.getVideoUrl about the selected VideoDTO and keeps the answer in a separate
 * field, video. finish dismisses the dialog and calls playVideo when that answer reports success.
 */
package unnamed;

import android.app.ProgressDialog;

import com.talnenix.jallatec.rsi.dto.cam.VideoDTO;
import com.talnenix.jallatec.rsi.exception.InvalidParamException;
import com.talnenix.jallatec.rsi.exception.ServiceException;
import com.cysatro.android.mycontrol.task.CallAsyncTask;
import com.priveria.shc.main.event.EventList;

public final class VideoPlaybackTask extends BaseVideoTask {

	private EventList eventList;
	private ProgressDialog progressDialog;
	private VideoDTO selectedVideo;
	private VideoDTO video;
	private DeviceInfo deviceInfo;

	public VideoPlaybackTask(EventList list, VideoDTO video) {
		mediaType = "VIDS";
		this.eventList = list;
		this.selectedVideo = video;
		
		try {
			// If building the DeviceInfo fails, the exception is printed and deviceInfo stays null
			// when fetch runs.
			deviceInfo = AppSettings.createDeviceInfo(eventList);
		} catch (InvalidParamException e) {
			e.printStackTrace();
		}
	}
	
	public final void startLoading() {
		
		callTask = new CallAsyncTask(this);
		callTask.execute();
		
		progressDialog = DialogFactory.createProgressDialog(eventList);
		progressDialog.show();
	}

	@Override
	public final void fetch() {
		CamServiceManager csManager = new CamServiceManager();
		video = csManager.getVideoUrl(deviceInfo, selectedVideo, "WEB_10");
	}

	@Override
	public final void complete() {
		finish();
	}

	@Override
	public final boolean hasError() {
		// video is only assigned by fetch, so hasError, isValid, finish and getException all need
		// fetch to have run.
		return video.error != null;
	}

	@Override
	public final void finish() {
		progressDialog.dismiss();
		
		if (video.isSuccess()) {
			eventList.playVideo(video);
		}
	}
	
	@Override
	public final boolean isValid() {
		return video.isSuccess();
	}

	@Override
	public final ServiceException getException() {
		return video.error;
	}
	
	@Override
	public final void showError() {
		// The progress dialog is dismissed before the base class shows the error dialog.
		progressDialog.dismiss();
		super.showError();
	}
}
