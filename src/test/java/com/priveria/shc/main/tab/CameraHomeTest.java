/*
 * Tests the camera home as reached from the camera list. home() opens the list from the login's
 * tab intent, waits for all six cameras, presses one row's arrow and opens the CameraHome that
 * starts. open() presses a row of the home and returns what it starts after the camera's key
 * check. The tab field carries the login intent from each test into home(), so a test must log in
 * before it calls home(). Tests cover which rows each model shows, the session ending while the
 * setup screen is in front, and the firmware upgrade offer. The After hook logs out and puts the
 * cameras back.
 */
package com.priveria.shc.main.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import com.jallatec.smartcam.R;
import com.priveria.shc.constant.SHCConstant;
import com.priveria.shc.main.login.SignIn;
import com.priveria.shc.main.playback.PhoneRecordDataListActivity;
import com.priveria.shc.main.playback.PlayBackCalendarActivity;
import com.priveria.shc.main.setup.CameraSetup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.LoginManager;
import unnamed.PlatformCamera;

/**
 * CameraHome as the camera list's arrow opens it (after the camera's key check): the camera's name,
 * the rows its model offers, and each row's screen opened after the key is checked again with the
 * camera (stubs/data's cameras, reached through the call engine).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraHomeTest {

	/**
	 * Set by each test's login and read by home(); it is null until a test logs in.
	 */
	private Intent tab;

	/** Closes the screens (their key checks), logs out and puts the cameras back. */
	@After
	public void logOut() throws Exception {
		PlatformCamera.logout();
	}

	/** The camera list's row at position (names in order: Attic, Door, Garden, Hall, Garage, Porch): its arrow. */
	private CameraHome home(int position) throws Exception {
		CameraList list = PlatformCamera.open(CameraList.class, tab);
		ListView cameras = (ListView) list.findViewById(R.id.xmlDSLListView);
		// Rows are added as the cameras' presence arrives, so the wait is for all six before any
		// position is used.
		SignIn.waitFor(() -> cameras.getAdapter().getCount() == 6);
		// getView builds the row into a throwaway parent, and pressing its arrow runs the same key
		// check as a tap on the real list.
		cameras.getAdapter().getView(position, null, new FrameLayout(list)).findViewById(R.id.xmlNextIcon).performClick();
		SignIn.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		return PlatformCamera.open(CameraHome.class, shadowOf(list).getNextStartedActivity());
	}

	/** A row of the home pressed: the screen it opens once the camera has confirmed the key. */
	private static Intent open(CameraHome home, int button) throws Exception {
		home.findViewById(button).performClick();
		// The home starts the next screen only after the key check, so the wait peeks without
		// consuming, and the following get takes the intent.
		SignIn.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void cameraHomeShowsTheCameraAndTheRowsOfItsModelEachAfterTheKeyCheck() throws Exception {
		tab = SignIn.logIn("homeuser01", "Sun4rise#2026");

		// Position 3 is Hall in the list's order.
		CameraHome hall = home(3);
		assertEquals("Hall", ((TextView) hall.findViewById(R.id.tv_model)).getText().toString());
		assertEquals(hall.getString(R.string.app_config_camera_home_tittle),
				((TextView) hall.findViewById(R.id.nevigationText)).getText().toString());
		assertEquals(View.VISIBLE, hall.findViewById(R.id.playBackLinearLayout).getVisibility());
		assertEquals(hall.getString(R.string.playback), ((TextView) hall.findViewById(R.id.tvPlayBack)).getText().toString());
		Intent setup = open(hall, R.id.xmlSMCameraBtn);
		assertEquals(CameraSetup.class.getName(), setup.getComponent().getClassName());
		assertEquals("a1b2c3d4", setup.getStringExtra("privateKey"));
		// The setup receives the camera's key and its JID with the model as the resource.
		assertEquals("zp6410a00000001@im.service.example/SNH-P6410BN", setup.getStringExtra("JID"));
		assertEquals(PlayBackCalendarActivity.class.getName(), open(hall, R.id.playBackButton).getComponent().getClassName());

		CameraHome garden = home(2);
		// The message argument explains the failure if the playback row is showing for this model.
		assertEquals("no playback on this model", View.GONE, garden.findViewById(R.id.playBackLinearLayout).getVisibility());

		// a model without SD card: its events recorded on the phone
		CameraHome door = home(1);
		// Without an SD card, the playback row's label is the events text, and the row opens the
		// phone's recordings for the camera's serial.
		assertEquals(door.getString(R.string.events_no_sd), ((TextView) door.findViewById(R.id.tvPlayBack)).getText().toString());
		Intent recordings = open(door, R.id.playBackButton);
		assertEquals(PhoneRecordDataListActivity.class.getName(), recordings.getComponent().getClassName());
		assertEquals("zc6112a00000006", recordings.getStringExtra("serial"));

		door.onBackPressed();
		// Back from the home starts MainTab.
		assertEquals(MainTab.class.getName(), shadowOf(door).getNextStartedActivity().getComponent().getClassName());
	}

	/** Back on the home from its setup after the session ended there: the home logs in again and hears the session open. */
	@Test
	public void backOnTheHomeAfterTheSessionEndedItsLoginOpensAgain() throws Exception {
		tab = SignIn.logIn("homeuser01", "Sun4rise#2026");
		// The home is built directly from JID and key extras, without going through the list, so
		// its controller can drive each lifecycle step.
		ActivityController<CameraHome> home = Robolectric.buildActivity(CameraHome.class,
				new Intent().putExtra("JID", "zp6410a00000001@im.service.example").putExtra("privateKey", "a1b2c3d4")).setup();
		Intent setup = open(home.get(), R.id.xmlSMCameraBtn);
		// Pausing the home before the setup is created, and stopping it afterwards, follows the
		// order Android uses when one activity starts another.
		home.pause();
		ActivityController<CameraSetup> front = Robolectric.buildActivity(CameraSetup.class, setup).setup();
		home.stop();
		// the session ends while the setup is in front; Back
		SignIn.logOut();
		front.pause();
		// Restart, start and resume is the path a stopped activity takes back to the front. The
		// setup is stopped and destroyed only after that, as happens on Back.
		home.restart().start().resume();
		front.stop().destroy();
		// the home's wait for the login ends when the open session's state reaches it (else it times out to the start)
		SignIn.waitFor(() -> LoginManager.getInstance().isLoggedIn() && !home.get().isRunningTimeCheck());
		// The home is taken all the way to destroy so it is not left running when the After hook
		// logs out.
		home.pause().stop().destroy();
	}

	@Test
	public void aCameraWithOlderFirmwareThanTheListIsOfferedTheUpgradeAndLaterGoesOn() throws Exception {
		tab = SignIn.logIn("homeuser01", "Sun4rise#2026");
		// after the login the app keeps the firmware list of the firmware server
		SignIn.waitFor(() -> new File(SHCConstant.firmwareDataFile).exists());

		// Attic (SNH-P6410BN) runs 1.10_141028, the list has 1.12_150310 for its model
		CameraHome attic = home(0);
		assertEquals("Attic", ((TextView) attic.findViewById(R.id.tv_model)).getText().toString());
		// Resetting clears dialogs recorded earlier, so the wait below ends on the dialog raised
		// by this click.
		ShadowAlertDialog.reset();
		attic.findViewById(R.id.xmlSMCameraBtn).performClick();
		SignIn.waitFor(() -> SignIn.answer() != null);
		AlertDialog offer = SignIn.answer();
		// The expected message is the show string, then 1.12 (the part of 1.12_150310 before the
		// underscore), then the action string.
		assertEquals(attic.getString(R.string.New_Camera_Version_show) + "1.12" + attic.getString(R.string.New_Camera_Version_action),
				shadowOf(offer).getMessage().toString());
		assertEquals(attic.getString(R.string.Later_firmware_upgrade), offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		// later: the setup opens as asked
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SignIn.waitFor(() -> shadowOf(attic).peekNextStartedActivity() != null);
		Intent setup = shadowOf(attic).getNextStartedActivity();
		assertEquals(CameraSetup.class.getName(), setup.getComponent().getClassName());
		// The setup receives Attic's own key.
		assertEquals("3b8e6f20", setup.getStringExtra("privateKey"));

		// Hall runs the list's version: no offer
		ShadowAlertDialog.reset();
		assertEquals(CameraSetup.class.getName(), open(home(3), R.id.xmlSMCameraBtn).getComponent().getClassName());
		assertNull(SignIn.answer());
	}
}
