/*
 * Follows login through InstallationsActivity to the live view, using services started by
 * standin.StandIns. Online, ana's picked installation leads to a list of her installations plus a
 * final All row, and Accept rebuilds the stored cameras and fills the channel slots from the
 * chosen installation's cameras. Offline (login_result 99, after a recent successful login), the
 * list comes from the cameras already stored. Accept then keeps those cameras and fills slots from
 * the chosen installation only.
 */
package com.fenvanix.jallatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppSettings;
import unnamed.PlatformCamera;

/**
 * What the viewer login opens: the installations list (online from the viewer's login service,
 * VIDLOG, after a Fenvanix installation is picked; offline from the cameras stored on the phone)
 * and, after Accept, the live view of the chosen installation.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallationsFlowTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		standin.StandIns.start();
		app = RuntimeEnvironment.getApplication();
		new DatabaseHelper(app).createDatabase();
		new UserSettings(app).setCountry(0);
		AppSettings.setCountry(app, "ES");
	}

	/** Closes the screens (the live view's streams stop), ends a login they started and puts the cameras back. */
	@After
	public void tearDown() throws Exception {
		SettingsFlowTest.close();
		PlatformCamera.logout();
	}

	/** ana (stubs/data) logs in and picks her first installation, a Fenvanix one: VIDLOG's answer. */
	private static Intent pickFirstInstallation() throws Exception {
		Intent picker = LoginFlowTest.login("ana", "secret1");
		MultiInstallationsActivity multi = PlatformCamera.open(MultiInstallationsActivity.class, picker);
		multi.findViewById(R.id.btn_select_installation).performClick();
		// The started Intent is fetched through LoginFlowTest.await rather than read once.
		return LoginFlowTest.await(() -> shadowOf(multi).getNextStartedActivity());
	}

	private static InstallationsActivity open(Intent intent) {
		// setup() takes the screen through create, start and resume, so its list is filled before
		// it is read.
		return Robolectric.buildActivity(InstallationsActivity.class, intent).setup().get();
	}

	private static String row(ListView list, int position) {
		return ((InstallationsActivity.InstListCell) list.getAdapter().getView(position, null, list)).getText();
	}

	private static void tap(ListView list, int position) {
		// Sends a click with the row's position as both position and id, the way the list's item
		// listener receives it.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void onlineAnswerListsItsInstallationsAndAcceptRebuildsTheCamerasOfTheChoice() throws Exception {
		Intent answer = pickFirstInstallation();
		assertEquals(InstallationsActivity.class.getName(), answer.getComponent().getClassName());
		// login_result 0 marks the online answer; the offline path below gets 99.
		assertEquals(0, answer.getIntExtra("login_result", -1));
		InstallationsActivity screen = open(answer);

		assertEquals("Ana García", ((TextView) screen.findViewById(R.id.text_welcome_customer)).getText().toString());
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// Two installations from VIDLOG, with the All row last.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("100001", row(list, 0));
		assertEquals("100002", row(list, 1));
		assertEquals(app.getString(R.string.text_all), row(list, 2));

		tap(list, 1);
		// The row is rebuilt from the adapter to read its selected flag after the tap.
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.installation_list_selected_flag).getVisibility());
		screen.findViewById(R.id.btn_accept).performClick();

		Intent live = shadowOf(screen).getNextStartedActivity();
		assertEquals(CameraMonitorActivity.class.getName(), live.getComponent().getClassName());
		// Accept stores only the chosen installation number.
		assertEquals("100002", new UserSettings(app).getInstallations());
		// every reachable camera is stored, in order (not the one at 0.0.0.0); only the chosen
		// installation's get a slot
		CameraList stored = new CameraList(app);
		// Three cameras are stored, though only one belongs to 100002. Index 2 keeps the address,
		// ports and channel taken from the answer.
		assertEquals(3, stored.count());
		assertEquals(1, stored.count("100002"));
		Camera shop = stored.cameraAtIndex(2);
		assertEquals("Shop door", shop.mName);
		assertEquals("cam-shop.viewer.example", shop.mHostname);
		assertEquals(8443, shop.mHttpsPort);
		assertEquals(6003, shop.mPort);
		assertEquals(2, shop.mChannel);
		ChannelMap channels = new ChannelMap(app);
		assertEquals("Shop door", channels.cameraAtIndex(0).mName);
		// Slot 2 stays empty because 100002 has only one camera.
		assertNull(channels.cameraAtIndex(1));

		// the live view of that installation: its camera fills one page of the default layout
		CameraMonitorActivity monitor = SettingsFlowTest.open(CameraMonitorActivity.class, live);
		assertEquals(app.getString(R.string.title_group) + " 1",
				((TextView) monitor.findViewById(R.id.monitor_title)).getText().toString());
		// The navigation text is the page number, two spaces, then the active-group label.
		assertEquals("1  " + app.getString(R.string.active_group),
				((TextView) monitor.findViewById(R.id.nevigationText)).getText().toString());
		monitor.findViewById(R.id.menu_setting).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(monitor).getNextStartedActivity().getComponent().getClassName());

		// "All" is stored as ALL, the value the camera lists read as no filter
		InstallationsActivity again = open(answer);
		ListView allList = (ListView) again.findViewById(android.R.id.list);
		tap(allList, 2);
		again.findViewById(R.id.btn_accept).performClick();
		assertEquals("ALL", new UserSettings(app).getInstallations());
		// With ALL chosen, the slots follow the stored order across installations: Hall first and
		// Shop door third.
		assertEquals("Hall", new ChannelMap(app).cameraAtIndex(0).mName);
		assertEquals("Shop door", new ChannelMap(app).cameraAtIndex(2).mName);
	}

	/** Hall of installation 1001 and Garage of 2002, as stored on the phone. */
	private static void storeHallAndGarage(CameraList stored) {
		for (String[] c : new String[][] {{"Hall", "1001"}, {"Garage", "2002"}}) {
			Camera camera = new Camera();
			camera.mName = c[0];
			camera.mHostname = "10.0.0.9";
			camera.mNumInstallation = c[1];
			assertTrue(stored.insertCamera(camera));
		}
	}

	@Test
	public void offlineListsTheStoredInstallationsAndKeepsTheStoredCameras() throws Exception {
		CameraList stored = new CameraList(app);
		stored.deleteAllCamera();
		storeHallAndGarage(stored);
		// pablo's installation has no cameras at the service yet: with a successful login at most
		// 30 days ago, the installations stored on the phone are offered
		LoginFlowTest.setLastSuccessfulLogin(app, 3);
		Intent offline = LoginFlowTest.login("pablo", "secret4");
		// 99 is the offline code; the list then holds the two stored installations plus the All
		// row, three in all.
		assertEquals(99, offline.getIntExtra("login_result", -1));
		InstallationsActivity screen = open(offline);
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("1001", row(list, 0));
		assertEquals("2002", row(list, 1));

		// no tap: the first row is taken
		screen.findViewById(R.id.btn_accept).performClick();
		assertEquals(CameraMonitorActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1001", new UserSettings(app).getInstallations());
		// Offline, Accept does not rebuild the store: both stored cameras remain, and Hall of 1001
		// takes slot 1.
		assertEquals(2, new CameraList(app).count());
		assertEquals("Hall", new ChannelMap(app).cameraAtIndex(0).mName);
	}

	@Test
	public void offlineTheChosenInstallationsCamerasAloneGetSlots() throws Exception {
		CameraList stored = new CameraList(app);
		stored.deleteAllCamera();
		LoginFlowTest.setLastSuccessfulLogin(app, 3);
		// no camera stored: an empty list, and Accept leaves the screen as it is
		InstallationsActivity empty = open(LoginFlowTest.login("pablo", "secret4"));
		empty.findViewById(R.id.btn_accept).performClick();
		assertNull(shadowOf(empty).getNextStartedActivity());

		storeHallAndGarage(stored);
		InstallationsActivity screen = open(LoginFlowTest.login("pablo", "secret4"));
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// Row 1 is 2002, so only Garage gets a slot, and slot 2 stays empty even though Hall is
		// stored.
		tap(list, 1);
		screen.findViewById(R.id.btn_accept).performClick();
		assertEquals("Garage", new ChannelMap(app).cameraAtIndex(0).mName);
		assertNull(new ChannelMap(app).cameraAtIndex(1));
	}
}
