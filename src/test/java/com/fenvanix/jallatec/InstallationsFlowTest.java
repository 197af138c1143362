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

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the viewer login opens: the installations list (online from the login answer, offline from
 * the cameras stored on the phone) and, after Accept, the live view of the chosen installation.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallationsFlowTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		new DatabaseHelper(app).createDatabase();
	}

	static XmlData camera(String name, String installation, String ip) {
		XmlData data = new XmlData();
		data.d_result = "0";
		data.d_descrip = name;
		data.d_NUMINST = installation;
		data.d_IP = ip;
		data.d_HttpPort = "8443";
		data.d_MovPort = "6001";
		data.d_User = "viewer";
		data.d_Password = "pw";
		data.d_connection = "remote";
		return data;
	}

	private static InstallationsActivity open(int loginResult, ArrayList<XmlData> cameras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstallationsActivity.class);
		intent.putParcelableArrayListExtra("xml_camera_list", cameras);
		intent.putExtra("login_result", loginResult);
		intent.putExtra("login_customer", "Ana Garcia");
		return Robolectric.buildActivity(InstallationsActivity.class, intent).setup().get();
	}

	private static String row(ListView list, int position) {
		return ((InstallationsActivity.InstListCell) list.getAdapter().getView(position, null, list)).getText();
	}

	private static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void onlineAnswerListsItsInstallationsAndAcceptRebuildsTheCamerasOfTheChoice() {
		ArrayList<XmlData> cameras = new ArrayList<XmlData>();
		cameras.add(camera("Hall", "1001", "10.0.0.1"));
		cameras.add(camera("Garage", "2002", "10.0.0.2"));
		cameras.add(camera("Unplugged", "2002", "0.0.0.0"));
		cameras.add(camera("Garden", "2002", "10.0.0.3"));
		InstallationsActivity screen = open(0, cameras);

		assertEquals("Ana Garcia", ((TextView) screen.findViewById(R.id.text_welcome_customer)).getText().toString());
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("1001", row(list, 0));
		assertEquals("2002", row(list, 1));
		assertEquals(app.getString(R.string.text_all), row(list, 2));

		tap(list, 1);
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.installation_list_selected_flag).getVisibility());
		screen.findViewById(R.id.btn_accept).performClick();

		Intent live = shadowOf(screen).getNextStartedActivity();
		assertEquals(CameraMonitorActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("2002", new UserSettings(app).getInstallations());
		// every reachable camera is stored, in order; only the chosen installation's get a slot
		CameraList stored = new CameraList(app);
		assertEquals(3, stored.count());
		assertEquals(2, stored.count("2002"));
		Camera garage = stored.cameraAtIndex(1);
		assertEquals("Garage", garage.mName);
		assertEquals(8443, garage.mHttpsPort);
		assertEquals(6001, garage.mPort);
		assertEquals(2, garage.mChannel);
		ChannelMap channels = new ChannelMap(app);
		assertEquals("Garage", channels.cameraAtIndex(0).mName);
		assertEquals("Garden", channels.cameraAtIndex(1).mName);
		assertNull(channels.cameraAtIndex(2));

		// the live view of that installation: two cameras fill one page of the default layout
		CameraMonitorActivity monitor = Robolectric.buildActivity(CameraMonitorActivity.class, live).setup().get();
		assertEquals(app.getString(R.string.title_group) + " 1",
				((TextView) monitor.findViewById(R.id.monitor_title)).getText().toString());
		assertEquals("1  " + app.getString(R.string.active_group),
				((TextView) monitor.findViewById(R.id.nevigationText)).getText().toString());
		monitor.findViewById(R.id.menu_setting).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(monitor).getNextStartedActivity().getComponent().getClassName());

		// "All" is stored as ALL, the value the camera lists read as no filter
		InstallationsActivity again = open(0, cameras);
		ListView allList = (ListView) again.findViewById(android.R.id.list);
		tap(allList, 2);
		again.findViewById(R.id.btn_accept).performClick();
		assertEquals("ALL", new UserSettings(app).getInstallations());
		assertEquals("Hall", new ChannelMap(app).cameraAtIndex(0).mName);
		assertEquals("Garden", new ChannelMap(app).cameraAtIndex(2).mName);
	}

	@Test
	public void offlineListsTheStoredInstallationsAndKeepsTheStoredCameras() {
		CameraList stored = new CameraList(app);
		stored.deleteAllCamera();
		for (String[] c : new String[][] {{"Hall", "1001"}, {"Garage", "2002"}}) {
			Camera camera = new Camera();
			camera.mName = c[0];
			camera.mHostname = "10.0.0.9";
			camera.mNumInstallation = c[1];
			assertTrue(stored.insertCamera(camera));
		}
		ArrayList<XmlData> error = new ArrayList<XmlData>();
		XmlData answer = new XmlData();
		answer.d_result = "21";
		answer.d_NUMINST = null;
		error.add(answer);

		InstallationsActivity screen = open(21, error);
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("1001", row(list, 0));
		assertEquals("2002", row(list, 1));

		// no tap: the first row is taken
		screen.findViewById(R.id.btn_accept).performClick();
		assertEquals(CameraMonitorActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1001", new UserSettings(app).getInstallations());
		assertEquals(2, new CameraList(app).count());
		assertEquals("Hall", new ChannelMap(app).cameraAtIndex(0).mName);
	}
}
