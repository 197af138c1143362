package com.priveria.shc.main.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jallatec.smartcam.R;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.constant.SHCConstant.EnumCameraModel;
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.main.playback.CloudRecordPlayBack;
import com.priveria.shc.main.tab.CameraHome;
import com.priveria.shc.main.tab.CameraList;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppSettings;
import unnamed.CamServiceStub;
import unnamed.FirmwareDataSerializer;
import unnamed.UserPrefs;

/**
 * The event list of an offline camera (CameraList's arrow): its videos come from the cam service
 * (VIDS, a loopback stand-in here), newest first; a tap asks for the video's address (VID) and
 * opens cloud playback.
 */
@RunWith(RobolectricTestRunner.class)
public class EventListTest {

	private CamServiceStub service;

	@After
	public void stopService() {
		if (service != null) {
			service.stop();
		}
	}

	private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		assertTrue("no answer within 5 s", done.getAsBoolean());
	}

	/** The loading spinner is an AlertDialog too: wait for the error dialog itself. */
	private static boolean errorShown() {
		return ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	/** The camera becomes known the way an event notification makes it known (CameraHome caches it). */
	private static String knownOfflineCamera() {
		UserPrefs.saveUserInfo(RuntimeEnvironment.getApplication(), true, "kim2024", "Secret-77");
		// the service country, as the country screen / installer entry stores it (the test
		// device's own country, US, has no service address)
		AppSettings.setCountry(RuntimeEnvironment.getApplication(), "ES");
		RosterInfo camera = new RosterInfo("cam0042@xmpp.example", "Garage", EnumCameraModel.MODEL_SNH_P6410BN.model, false);
		Intent notification = new Intent().putExtra(RootActivity.FLAG, RootActivity.MOVE_TO_CAMERA_HOME)
				.putExtra("JID", camera.getJid()).putExtra("rosterInfo", new FirmwareDataSerializer().serialize(camera));
		RootActivity root = Robolectric.buildActivity(RootActivity.class, notification).setup().get();
		CameraHome home = Robolectric.buildActivity(CameraHome.class, shadowOf(root).getNextStartedActivity()).setup().get();
		home.stopTimeOut();
		return camera.getJid();
	}

	@Test
	public void offlineCameraArrowOpensItsCloudEventsAndATapPlaysOne() throws Exception {
		String jid = knownOfflineCamera();
		service = CamServiceStub.start("<RESPONSE><RES>OK</RES><VIDEOS Total=\"2\">"
				+ "<VIDEO><ID>1</ID><KEY>k-old</KEY><TYPE>motion</TYPE><VIDEO_TIME>20261213081500000</VIDEO_TIME></VIDEO>"
				+ "<VIDEO><ID>2</ID><KEY>k-new</KEY><TYPE>audio</TYPE><VIDEO_TIME>20261214223005000</VIDEO_TIME></VIDEO>"
				+ "</VIDEOS></RESPONSE>");

		CameraList list = Robolectric.buildActivity(CameraList.class, new Intent().putExtra("wizardType", 10000)).setup().get();
		ShadowLooper.idleMainLooper();
		ListView cameras = (ListView) list.findViewById(R.id.xmlDSLListView);
		ListAdapter adapter = cameras.getAdapter();
		int row = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			View view = adapter.getView(i, null, new FrameLayout(list));
			if ("Garage".equals(((TextView) view.findViewById(R.id.xmlCamName)).getText().toString())) {
				row = i;
				assertTrue("offline: arrow not lit", !view.findViewById(R.id.xmlNextIcon).isSelected());
				view.findViewById(R.id.xmlNextIcon).performClick();
			}
		}
		assertTrue("the camera is listed", row >= 0);
		Intent events = shadowOf(list).getNextStartedActivity();
		assertEquals(EventList.class.getName(), events.getComponent().getClassName());
		assertEquals(jid, events.getStringExtra("JID"));

		EventList screen = Robolectric.buildActivity(EventList.class, events).setup().get();
		ListView videos = (ListView) screen.findViewById(R.id.xmlHMListView);
		waitFor(() -> videos.getAdapter().getCount() == 2);
		assertTrue(service.body, service.body.startsWith("request=VIDS&"));
		assertTrue(service.body, service.body.contains("&serial=cam0042&"));
		assertTrue(service.body, service.body.contains("&page=1&numEvents=50&order=DESC&"));
		View newest = videos.getAdapter().getView(0, null, videos);
		assertEquals("22:30:05", ((TextView) newest.findViewById(R.id.time_HHMMSS)).getText().toString());
		assertEquals("08:15:00", ((TextView) videos.getAdapter().getView(1, null, videos).findViewById(R.id.time_HHMMSS)).getText().toString());

		service.answer(200, "<RESPONSE><RES>OK</RES><URL>https://media.example/ev/k-new.mp4?a=1&amp;amp;b=2</URL></RESPONSE>");
		videos.performItemClick(newest, 0, 0);
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertTrue(service.body, service.body.startsWith("request=VID&") && service.body.contains("&objectKey=k-new&"));
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(CloudRecordPlayBack.class.getName(), play.getComponent().getClassName());
		assertEquals("http://media.example/ev/k-new.mp4?a=1&b=2", play.getStringExtra("PATH"));
		assertEquals(jid, play.getStringExtra("JID"));
	}

	@Test
	public void noEventsShowTheEmptyTextAndErrorsADialog() throws Exception {
		String jid = knownOfflineCamera();
		service = CamServiceStub.start("<RESPONSE><RES>OK</RES><VIDEOS Total=\"0\"/></RESPONSE>");
		EventList screen = Robolectric.buildActivity(EventList.class, new Intent().putExtra("JID", jid)).setup().get();
		ListView videos = (ListView) screen.findViewById(R.id.xmlHMListView);
		waitFor(() -> videos.getEmptyView() != null);
		assertEquals(0, videos.getAdapter().getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());

		// status 500 -> the app's communication error; other codes -> the service's message
		service.answer(200, "<RESPONSE><RES>ERROR</RES><CODE>500</CODE><MSG>down</MSG></RESPONSE>");
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(EventList.class, new Intent().putExtra("JID", jid)).setup();
		waitFor(EventListTest::errorShown);
		assertTrue(service.body, service.body.startsWith("request=VIDS&"));
		assertEquals(screen.getString(R.string.communication_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		service.answer(200, "<RESPONSE><RES>ERROR</RES><CODE>404</CODE><MSG>Unknown camera</MSG></RESPONSE>");
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(EventList.class, new Intent().putExtra("JID", jid)).setup();
		waitFor(EventListTest::errorShown);
		assertEquals("Unknown camera", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
