/*
 * Loads one page of a device's videos from the camera service and hands the result to an
 * EventList. startLoading runs a CallAsyncTask on this task and shows a progress dialog. fetch
 * asks CamServiceManager.getVideosList for the current page. finish dismisses the dialog, marks
 * the list exhausted when a page comes back short, and passes the sorted videos to parseDataCloud.
 * loadNextPage advances the page and repeats this cycle until the list is exhausted.
 */
package unnamed;

import android.app.ProgressDialog;

import com.talnenix.jallatec.rsi.dto.cam.VideosListDTO;
import com.talnenix.jallatec.rsi.exception.InvalidParamException;
import com.talnenix.jallatec.rsi.exception.ServiceException;
import com.cysatro.android.mycontrol.task.CallAsyncTask;
import com.priveria.shc.main.event.EventList;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class VideoListTask extends BaseVideoTask {

	private EventList eventList;
	private ProgressDialog progressDialog;
	private UserSession session;
	private String deviceId;
	private String eventType;
	private String startDate;
	private String endDate;
	private int page;
	private int pageSize;
	private int count;
	private Date fromDate;

	public boolean exhausted = false;
	
	private VideosListDTO videosList;

	private DeviceInfo deviceInfo;

	public VideoListTask(UserSession session, EventList list, String deviceId) {
		
		// Without an installation on the session, fetch sends an empty installation id instead.
		if (session!=null && session.getInstallation()!=null)
			installation = session.getInstallation();
		
		mediaType = "VIDS";
		this.eventList = list;
		this.deviceId = deviceId;
		this.session = session;
		this.eventType = null;
		// loadNextPage increments page before loading, so its first call requests page 2. Page 1
		// comes from calling startLoading directly.
		this.page = 1;
		this.pageSize = 50;
		new SimpleDateFormat("yyyyMMddHHmmssSSS");
		this.startDate = null;
		
		Calendar cal=Calendar.getInstance();
		cal.add(Calendar.DATE, -7);
		this.fromDate = cal.getTime();
		
		this.endDate = null;
		this.count = 0;
		
		try {
			
			// eventList serves as the Context here. If createDeviceInfo throws, deviceInfo stays
			// null and is still passed to the service.
			deviceInfo = AppSettings.createDeviceInfo(eventList);

		} catch (InvalidParamException e) {
			e.printStackTrace();
		}
	}

	public final boolean loadNextPage() {
		
		// Once a short or empty page has been seen, no further request is made and false is
		// returned.
		if (exhausted)
			return false;
		
		page++;
		
		startLoading();
		return true;
	}
	
	public final void startLoading() {
		
		callTask = new CallAsyncTask(this);
		callTask.execute();
		
		progressDialog = DialogFactory.createProgressDialog(eventList);
		// finish and showError both dismiss this dialog, so they rely on startLoading having run
		// first.
		progressDialog.show();
	}


	@Override
	public final void fetch() {
		CamServiceManager csManager = new CamServiceManager();
		
		// page and pageSize are sent as decimal strings, for example "2" and "50".
		if (installation!=null)
			videosList = csManager.getVideosList(deviceInfo, String.valueOf(installation.installationId), 
												 endDate, startDate, deviceId, eventType, 
												 String.valueOf(page), String.valueOf(pageSize),"DESC","WEB_10");
		
		else
			videosList = csManager.getVideosList(deviceInfo, "", 
					 endDate, startDate, deviceId, eventType, 
					 String.valueOf(page), String.valueOf(pageSize),"DESC","WEB_10");
	}

	@Override
	public final void complete() {
		finish();
	}

	@Override
	public final boolean hasError() {
		// videosList is only assigned by fetch, so hasError, isValid and getException all require
		// fetch to have run.
		return videosList.error != null;
	}

	@Override
	public final void finish() {
				
	    try {
	    	// Any exception from dismiss is ignored, so the result is still delivered.
	    	progressDialog.dismiss();
		} catch (Exception e) {
		}
		
	  	
		if (videosList.isSuccess()) {
			
			// A page shorter than pageSize marks the end. With pageSize 50, a totalList of 37 sets
			// exhausted, while exactly 50 still allows another request.
			if (videosList.getSortedVideos() == null || videosList.totalList < pageSize)
				exhausted = true;
			
			// The sorted list replaces list before EventList parses the result.
			videosList.list = videosList.getSortedVideos();			
			eventList.parseDataCloud(videosList);
		}
	}

	@Override
	public final boolean isValid() {
		return videosList.isSuccess();
	}

	@Override
	public final ServiceException getException() {
		return videosList.error;
	}
	
	@Override
	public final void showError() {
		// The progress dialog is dismissed before the base class shows the error dialog.
		progressDialog.dismiss();
		super.showError();
	}
}
