/*
 * Robolectric tests for the EventList screen. knownOfflineCamera logs in and makes a camera known
 * by feeding RootActivity a notification-style intent, which then opens CameraHome. Each test
 * opens EventList with the camera's JID and polls its ListView until the asynchronous load shows
 * the expected rows. The tests cover arrow navigation from CameraList, newest-first ordering, a
 * tap that starts CloudRecordPlayBack with the video's address, the empty and unknown-camera
 * cases, and deleting one event or all. Extra cameras and events are written into the tables only
 * when missing.
 */
package com.priveria.shc.main.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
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
import com.priveria.shc.main.login.SignIn;
import com.priveria.shc.main.playback.CloudRecordPlayBack;
import com.priveria.shc.main.tab.CameraHome;
import com.priveria.shc.main.tab.CameraList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.Table;

import unnamed.AppSettings;
import unnamed.FirmwareDataSerializer;
import unnamed.LoginManager;
import unnamed.PlatformCamera;
import unnamed.UserPrefs;

/**
 * The event list of an offline camera (CameraList's arrow): its videos come from the cam service
 * (VIDS; its stand-in, cameras and events of stubs/data), newest first; a tap asks for the video's
 * address (VID) and opens cloud playback.
 */
@RunWith(RobolectricTestRunner.class)
public class EventListTest {

	@Before
	public void startStandIns() throws Exception {
		standin.StandIns.start();
	}

	/** Also puts back the cameras' data without this test's own cameras (an account's list would show them). */
	@After
	public void logout() throws Exception {
		// Runs after every test, including failed ones.
		PlatformCamera.logout();
	}

	/**
	 * The camera becomes known the way an event notification makes it known (CameraHome caches it), its owner
	 * logged in: else the screens sign in with the saved account by themselves, and the roster that login reads
	 * afresh drops what CameraHome cached if it comes before the next screen does.
	 */
	private static String knownOfflineCamera(String jid) throws Exception {
		// Logs in only when there is no session, so a second call in the same test (as at 606)
		// reuses the session.
		if (!LoginManager.getInstance().isLoggedIn()) {
			SignIn.logIn("homeuser01", "Sun4rise#2026");
		}
		// Stores the same account on every call, even when already logged in.
		UserPrefs.saveUserInfo(RuntimeEnvironment.getApplication(), true, "homeuser01", "Sun4rise#2026");
		// the service country, as the country screen / installer entry stores it (the test
		// device's own country, US, has no service address)
		AppSettings.setCountry(RuntimeEnvironment.getApplication(), "ES");
		// "Garage" is the name the first test looks for in the camera list.
		RosterInfo camera = new RosterInfo(jid, "Garage", EnumCameraModel.MODEL_SNH_P6410BN.model, false);
		// The extras mimic a notification: the flag that routes to CameraHome, the JID, and the
		// serialized roster entry.
		Intent notification = new Intent().putExtra(RootActivity.FLAG, RootActivity.MOVE_TO_CAMERA_HOME)
				.putExtra("JID", camera.getJid()).putExtra("rosterInfo", new FirmwareDataSerializer().serialize(camera));
		RootActivity root = PlatformCamera.open(RootActivity.class, notification);
		// Opens the activity that RootActivity started, rather than building CameraHome directly.
		CameraHome home = PlatformCamera.open(CameraHome.class, shadowOf(root).getNextStartedActivity());
		home.stopTimeOut();
		return camera.getJid();
	}

	@Test
	public void offlineCameraArrowOpensItsCloudEventsAndATapPlaysOne() throws Exception {
		String jid = knownOfflineCamera("cam0042@im.service.example");

		CameraList list = PlatformCamera.open(CameraList.class, new Intent().putExtra("wizardType", 10000));
		// Runs the posted main-thread work so the adapter holds the cameras before they are read.
		ShadowLooper.idleMainLooper();
		ListView cameras = (ListView) list.findViewById(R.id.xmlDSLListView);
		ListAdapter adapter = cameras.getAdapter();
		int row = -1;
		// Scans every row because the camera's position depends on the rest of the account's list.
		for (int i = 0; i < adapter.getCount(); i++) {
			View view = adapter.getView(i, null, new FrameLayout(list));
			if ("Garage".equals(((TextView) view.findViewById(R.id.xmlCamName)).getText().toString())) {
				row = i;
				// Per the assertion message, an unselected arrow marks the camera as offline.
				assertTrue("offline: arrow not lit", !view.findViewById(R.id.xmlNextIcon).isSelected());
				view.findViewById(R.id.xmlNextIcon).performClick();
			}
		}
		// row stays -1 unless the name matched, so this proves the camera was listed.
		assertTrue("the camera is listed", row >= 0);
		Intent events = shadowOf(list).getNextStartedActivity();
		assertEquals(EventList.class.getName(), events.getComponent().getClassName());
		assertEquals(jid, events.getStringExtra("JID"));

		EventList screen = PlatformCamera.open(EventList.class, events);
		ListView videos = (ListView) screen.findViewById(R.id.xmlHMListView);
		// The videos load asynchronously, so this polls until all three rows are present.
		SignIn.waitFor(() -> videos.getAdapter().getCount() == 3);
		View newest = videos.getAdapter().getView(0, null, videos);
		// Newest first: row 0 holds the latest time and row 2 the earliest.
		assertEquals("22:30:05", ((TextView) newest.findViewById(R.id.time_HHMMSS)).getText().toString());
		assertEquals("08:15:00", ((TextView) videos.getAdapter().getView(2, null, videos).findViewById(R.id.time_HHMMSS)).getText().toString());

		videos.performItemClick(newest, 0, 0);
		// peek leaves the intent queued so the next line can take it.
		SignIn.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(CloudRecordPlayBack.class.getName(), play.getComponent().getClassName());
		// The address carries the id of the tapped (newest) video.
		assertEquals("https://www-eu01.camera-service.example/web/video/ev-cam0042-0002.mp4", play.getStringExtra("PATH"));
		assertEquals(jid, play.getStringExtra("JID"));
	}

	@Test
	public void aTappedEventPlaysTheVideoTheCloudServes() throws Exception {
		String jid = knownOfflineCamera("cam0042@im.service.example");
		// Opens EventList directly with only the JID, skipping CameraList.
		EventList screen = PlatformCamera.open(EventList.class, new Intent().putExtra("JID", jid));
		ListView videos = (ListView) screen.findViewById(R.id.xmlHMListView);
		SignIn.waitFor(() -> videos.getAdapter().getCount() == 3);
		videos.performItemClick(videos.getAdapter().getView(0, null, videos), 0, 0);
		SignIn.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		String path = shadowOf(screen).getNextStartedActivity().getStringExtra("PATH");

		// the player fetches the address: the cloud's video comes back
		HttpURLConnection video = (HttpURLConnection) new URL(path).openConnection();
		// The path is the failure message, so a bad address shows in the report.
		assertEquals(path, 200, video.getResponseCode());
		try (InputStream in = video.getInputStream()) {
			// The body must match the file byte for byte.
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/videos/event.mp4")), in.readAllBytes());
		}
	}

	@Test
	public void noEventsShowTheEmptyTextAndAnUnknownCameraTheServicesMessage() throws Exception {
		// a camera of this test's own, without events
		Table cameras = Table.load("cameras");
		// Adds the camera only if missing, so reruns against the saved table don't duplicate it.
		if (cameras.find("serial", "cam0099") == null) {
			cameras.add("cam0099", EnumCameraModel.MODEL_SNH_P6410BN.model, "cam0099@im.service.example", "", "homeuser01", "yes", "no", "no", "", "Attic");
			cameras.save();
		}
		String jid = knownOfflineCamera("cam0099@im.service.example");
		EventList screen = PlatformCamera.open(EventList.class, new Intent().putExtra("JID", jid));
		ListView videos = (ListView) screen.findViewById(R.id.xmlHMListView);
		// Waits for the empty view rather than a zero count, because the count is zero before
		// loading finishes too.
		SignIn.waitFor(() -> videos.getEmptyView() != null);
		assertEquals(0, videos.getAdapter().getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());

		String unknown = knownOfflineCamera("cam0404@im.service.example");
		// Clears earlier dialogs so the latest alert comes from this screen.
		ShadowAlertDialog.reset();
		PlatformCamera.open(EventList.class, new Intent().putExtra("JID", unknown));
		SignIn.waitFor(() -> SignIn.answer() != null);
		// The message names the serial, which is the part of the JID before the @.
		assertEquals("Unknown camera cam0404.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aLongPressDeletesOneEventAndTheMenuDeletesAll() throws Exception {
		// a camera of this test's own with two events; its owner logs in
		String jid = "cam0098@im.service.example";
		Table cameras = Table.load("cameras");
		// The events are added only together with a new camera.
		if (cameras.find("serial", "cam0098") == null) {
			cameras.add("cam0098", EnumCameraModel.MODEL_SNH_P6410BN.model, jid, "", "homeuser01", "yes", "yes", "no", "", "Shed");
			cameras.save();
			Table events = Table.load("events");
			events.add("98001", "cam0098", "motion", "20261201100000000", "ev-cam0098-1", "1000", "30");
			events.add("98002", "cam0098", "audio", "20261202100000000", "ev-cam0098-2", "1000", "30");
			events.save();
		}
		SignIn.logIn("homeuser01", "Sun4rise#2026");
		EventList screen = PlatformCamera.open(EventList.class, new Intent().putExtra("JID", jid));
		ListView videos = (ListView) screen.findViewById(R.id.xmlHMListView);
		SignIn.waitFor(() -> videos.getAdapter().getCount() == 2);

		ShadowAlertDialog.reset();
		// Calls the listener directly with row 0, the newest event.
		videos.getOnItemLongClickListener().onItemLongClick(videos, videos.getAdapter().getView(0, null, videos), 0, 0);
		assertEquals(screen.getString(R.string.Delete_List_Item), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// On this dialog the negative button confirms the deletion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		SignIn.waitFor(() -> videos.getAdapter().getCount() == 1);
		// Only 98001 remains, so the row deleted was 98002, the newer event, which sits at row 0.
		assertEquals("98001", Table.load("events").where("serial", "cam0098").get(0).get("id"));

		ShadowAlertDialog.reset();
		// The delete-all prompt is reached through the options menu item with id 0.
		shadowOf(screen).clickMenuItem(0);
		assertEquals(screen.getString(R.string.Delete_All_Msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		SignIn.waitFor(() -> videos.getAdapter().getCount() == 0);
		// Deleting all removes the camera's rows from the events table, not just from the list.
		assertTrue(Table.load("events").where("serial", "cam0098").isEmpty());
	}
}
