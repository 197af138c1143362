package com.priveria.shc.main.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallatec.smartcam.R;
import com.priveria.shc.main.login.SignIn;
import com.priveria.shc.main.playback.PhoneRecordDataListActivity;
import com.priveria.shc.main.playback.PlayBackCalendarActivity;
import com.priveria.shc.main.setup.CameraSetup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * CameraHome as the camera list's arrow opens it (after the camera's key check): the camera's name,
 * the rows its model offers, and each row's screen opened after the key is checked again with the
 * camera (stubs/data's cameras, reached through the call engine).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraHomeTest {

	private Intent tab;

	@After
	public void logOut() throws Exception {
		SignIn.logOut();
	}

	/** The camera list's row at position (names in order: Door, Garden, Hall, Garage, Porch): its arrow. */
	private CameraHome home(int position) throws Exception {
		CameraList list = Robolectric.buildActivity(CameraList.class, tab).setup().get();
		ListView cameras = (ListView) list.findViewById(R.id.xmlDSLListView);
		SignIn.waitFor(() -> cameras.getAdapter().getCount() == 5);
		cameras.getAdapter().getView(position, null, new FrameLayout(list)).findViewById(R.id.xmlNextIcon).performClick();
		SignIn.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(CameraHome.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/** A row of the home pressed: the screen it opens once the camera has confirmed the key. */
	private static Intent open(CameraHome home, int button) throws Exception {
		home.findViewById(button).performClick();
		SignIn.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void cameraHomeShowsTheCameraAndTheRowsOfItsModelEachAfterTheKeyCheck() throws Exception {
		tab = SignIn.logIn("homeuser01", "Sun4rise#2026");

		CameraHome hall = home(2);
		assertEquals("Hall", ((TextView) hall.findViewById(R.id.tv_model)).getText().toString());
		assertEquals(hall.getString(R.string.app_config_camera_home_tittle),
				((TextView) hall.findViewById(R.id.nevigationText)).getText().toString());
		assertEquals(View.VISIBLE, hall.findViewById(R.id.playBackLinearLayout).getVisibility());
		assertEquals(hall.getString(R.string.playback), ((TextView) hall.findViewById(R.id.tvPlayBack)).getText().toString());
		Intent setup = open(hall, R.id.xmlSMCameraBtn);
		assertEquals(CameraSetup.class.getName(), setup.getComponent().getClassName());
		assertEquals("a1b2c3d4", setup.getStringExtra("privateKey"));
		assertEquals("zp6410a00000001@im.service.example/SNH-P6410BN", setup.getStringExtra("JID"));
		assertEquals(PlayBackCalendarActivity.class.getName(), open(hall, R.id.playBackButton).getComponent().getClassName());

		CameraHome garden = home(1);
		assertEquals("no playback on this model", View.GONE, garden.findViewById(R.id.playBackLinearLayout).getVisibility());

		// a model without SD card: its events recorded on the phone
		CameraHome door = home(0);
		assertEquals(door.getString(R.string.events_no_sd), ((TextView) door.findViewById(R.id.tvPlayBack)).getText().toString());
		Intent recordings = open(door, R.id.playBackButton);
		assertEquals(PhoneRecordDataListActivity.class.getName(), recordings.getComponent().getClassName());
		assertEquals("zc6112a00000006", recordings.getStringExtra("serial"));

		door.onBackPressed();
		assertEquals(MainTab.class.getName(), shadowOf(door).getNextStartedActivity().getComponent().getClassName());
	}
}
