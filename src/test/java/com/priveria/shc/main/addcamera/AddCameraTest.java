/*
 * Walks the add-camera flow against fixed data. openIntro goes from the guide to the serial entry,
 * and handOff types a serial and waits for the registration intent. The tests check the serial
 * rules, the UPnP search on Wi-Fi and the registration with its key, roster entry and name.
 * clickFor turns a click into the message of the alert it raised, and SignIn supplies logins and
 * waitFor polling. PlatformCamera.logout after each test restores the cameras' data, so the same
 * serial can be registered again.
 */
package com.priveria.shc.main.addcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallatec.smartcam.R;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.login.SignIn;
import com.priveria.shc.main.tab.CameraList;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.upnp.CustomUpnpService;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.Table;
import unnamed.PlatformCamera;
import unnamed.UserPrefs;

/**
 * Adding a camera: the guide (which no screen of the tree starts: the camera list's add row opens
 * SelectRegistrationActivity), the serial entry (checked with the camera web's serial check, then the
 * camera asked for its key), the UPnP search of the cameras on the LAN, and the registration (the camera
 * given a new key, added to the roster and named through the call engine, added to the installation by
 * the cam service), all against stubs/data.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {

	/** A camera of stubs/data not registered yet, not on the LAN (registered here). */
	private static final String SERIAL = "zc6440a00000005";
	/**
	 * The camera's JID is the serial at the service domain. The registration test expects the
	 * stored key and the success intent's JID under exactly this value.
	 */
	private static final String CAMERA = SERIAL + "@im.service.example";

	/** Closes the screens, logs out and puts the cameras' data back (registration gives a camera a key and a name). */
	@After
	public void logOut() throws Exception {
		PlatformCamera.logout();
	}

	private static String clickFor(View button) {
		// Resetting first means the returned message can only come from this click; with no dialog
		// at all, getLatestAlertDialog is null and the line throws.
		ShadowAlertDialog.reset();
		button.performClick();
		// Runs posted main-thread work once but does not wait for background tasks, so this helper
		// only suits checks answered without a network round trip.
		ShadowLooper.idleMainLooper();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The guide (its picture animates) -> Next -> the serial entry. */
	private static AddCameraIntro openIntro() {
		AddCameraGuide guide = PlatformCamera.open(AddCameraGuide.class, new Intent().putExtra("wizardType", 10002));
		// More than one frame shows the guide's background is an animation rather than a still
		// picture.
		assertTrue(((AnimationDrawable) guide.findViewById(R.id.lnBackgoundImage).getBackground()).getNumberOfFrames() > 1);
		guide.findViewById(R.id.btn_next).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(AddCameraIntro.class.getName(), next.getComponent().getClassName());
		// The wizard type given to the guide is forwarded unchanged to the serial entry.
		assertEquals(10002, next.getIntExtra("wizardType", 0));
		return PlatformCamera.open(AddCameraIntro.class, next);
	}

	/** The serial typed and checked: the serial check, then the camera's key record: registration's intent. */
	private static Intent handOff(AddCameraIntro intro, String serial) throws Exception {
		((EditText) intro.findViewById(R.id.AddCam_SerialNumber_EditText)).setText(serial.toUpperCase());
		intro.findViewById(R.id.AddCam_Serial_num_Button).performClick();
		// The serial check and the key request run off the main thread. Peeking leaves the queued
		// start for the next line to take.
		SignIn.waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);
		Intent registration = shadowOf(intro).getNextStartedActivity();
		assertEquals(AddCameraRegistration.class.getName(), registration.getComponent().getClassName());
		return registration;
	}

	@Test
	public void serialEntryChecksItsRulesAndHandsANewCameraToRegistration() throws Exception {
		SignIn.logIn("homeuser01", "Sun4rise#2026");
		// no Wi-Fi here: no search, the user is told to type the serial (the not-found help)
		ShadowAlertDialog.reset();
		AddCameraIntro screen = openIntro();
		assertEquals(screen.getString(R.string.camera_setup_intro_not_findout_camera),
				((TextView) screen.findViewById(R.id.tv_status)).getText().toString());
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		TextView helpText = (TextView) ((ViewGroup) shadowOf(help).getView()).getChildAt(1);
		assertEquals(screen.getString(R.string.Find_Serial_Number), helpText.getText().toString());
		help.dismiss();
		// the question mark shows the same help again
		ShadowAlertDialog.reset();
		screen.findViewById(R.id.AddCam_Question_Mark_Image).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// the serial: letters and digits only, 15 of them
		EditText serial = (EditText) screen.findViewById(R.id.AddCam_SerialNumber_EditText);
		serial.setText("zc6-440a 0000");
		// Input with a hyphen and a space is rejected as a whole: the field ends empty instead of
		// keeping the allowed characters.
		assertEquals("", serial.getText().toString());
		serial.setText("zc6440a0000000");
		View check = screen.findViewById(R.id.AddCam_Serial_num_Button);
		// Fourteen characters is one short of fifteen, so the check refuses with Enter_Serial
		// without any network call.
		assertEquals(screen.getString(R.string.Enter_Serial), clickFor(check));
		serial.setText("ZC6440A00000005xyz");
		// Over-long input is cut to fifteen characters: "ZC6440A00000005xyz" keeps only its first
		// fifteen.
		assertEquals("ZC6440A00000005", serial.getText().toString());

		// a camera of the account's roster is registered already; a serial the serial check does not
		// know is refused
		serial.setText("ZP6410A00000001");
		// This serial is already in the logged-in account's roster, so the refusal comes at once
		// and clickFor is enough.
		assertEquals(screen.getString(R.string.Registered_Camera), clickFor(check));
		serial.setText("ZX0000000000009");
		ShadowAlertDialog.reset();
		check.performClick();
		// An unknown serial needs the serial check's network answer, so the test waits on
		// SignIn.answer instead of using clickFor.
		SignIn.waitFor(() -> SignIn.answer() != null);
		assertEquals(screen.getString(R.string.fail_account_camera), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// a camera with no key yet is new: its serial (lower case) and model go to registration
		Intent registration = handOff(screen, "znp1a2b3c4d5e6f");
		assertTrue(registration.getBooleanExtra(AddCameraRegistration.EXTRAS_NEW_CAMERA, false));
		assertEquals("znp1a2b3c4d5e6f", registration.getStringExtra("serial"));
		assertEquals("SNH-P6410BN", registration.getStringExtra("modelName"));
		assertEquals(1001, registration.getIntExtra("whereActivity", 0));
		// The entry field is emptied once the serial has been handed off.
		assertEquals("", serial.getText().toString());

		// logged out: nothing is asked
		SignIn.logOut();
		serial.setText("ZC6440A00000005");
		// Once logged out, the refusal is immediate, with no request made.
		assertEquals(screen.getString(R.string.Network_Disconnected), clickFor(check));
	}

	@Test
	public void onWifiTheSearchListsTheCamerasOnTheLan() throws Exception {
		SignIn.logIn("homeuser01", "Sun4rise#2026");
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks Wi-Fi as connected so the screen starts the UPnP search instead of showing the
		// not-found help.
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Android binds the UPnP service and hands its binder over (Robolectric does not create services)
		CustomUpnpService upnp = Robolectric.buildService(CustomUpnpService.class).create().get();
		// Binding to the service returns this instance's binder, so the screen talks to the
		// service created above.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), CustomUpnpService.class), upnp.onBind(null));

		ShadowAlertDialog.reset();
		AddCameraIntro screen = PlatformCamera.open(AddCameraIntro.class, new Intent());
		TextView status = (TextView) screen.findViewById(R.id.tv_status);
		assertEquals(screen.getString(R.string.camera_setup_intro_search_camera), status.getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.xmlUPnPProgressBar).getVisibility());

		// the camera on the LAN is found within the search's first seconds
		ListView found = (ListView) screen.findViewById(R.id.xmlUPnPListView);
		// The status switching to the found text is the signal that the search has produced
		// results.
		SignIn.waitFor(() -> screen.getString(R.string.camera_setup_intro_findout_camera).equals(status.getText().toString()));
		assertEquals(View.GONE, screen.findViewById(R.id.xmlUPnPProgressBar).getVisibility());
		assertEquals(1, found.getAdapter().getCount());
		View row = found.getAdapter().getView(0, null, new FrameLayout(screen));
		assertEquals("znp1a2b3c4d5e6f", ((TextView) row.findViewById(R.id.xmlDeviceSerial)).getText().toString());
		// A found camera raises no help dialog, unlike the not-found case in the first test.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// picking it fills in its serial
		found.performItemClick(row, 0, 0);
		assertEquals("znp1a2b3c4d5e6f", ((EditText) screen.findViewById(R.id.AddCam_SerialNumber_EditText)).getText().toString());
	}

	@Test
	public void registrationNamesTheCameraGivesItANewKeyAndAddsItToTheInstallation() throws Exception {
		// Signs in as the installer of installation 123456 and keeps the returned intent for
		// opening the camera list later.
		Intent tab = SignIn.logInAsInstaller("123456");
		Intent intent = handOff(openIntro(), SERIAL);
		AddCameraRegistration screen = PlatformCamera.open(AddCameraRegistration.class, intent);
		assertEquals(screen.getString(R.string.add_camera_pass_screen),
				((TextView) screen.findViewById(R.id.AddCam_Registration_Description_Text)).getText().toString());
		// For a camera with no key yet, the key field stays hidden and the screen makes the key
		// itself.
		assertEquals(View.GONE, screen.findViewById(R.id.AddCam_Registration_EditText).getVisibility());
		View register = screen.findViewById(R.id.AddCam_Registration_Button);
		// Register with an empty name refuses with Enter_Camera_Name before any network work.
		assertEquals(screen.getString(R.string.Enter_Camera_Name), clickFor(register));

		// Register: the camera is asked for its device info, given the user data with a new key, added
		// to the roster (both ways) and renamed; then the cam service adds it to the installation
		((EditText) screen.findViewById(R.id.AddCam_Registration_CamName_EditText)).setText("Shed");
		register.performClick();
		SignIn.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent success = shadowOf(screen).getNextStartedActivity();
		assertEquals(AddCameraSuccessActivity.class.getName(), success.getComponent().getClassName());
		String key = success.getStringExtra("privateKey");
		// The key is eight lowercase hex digits; it is also the assertion message, so a mismatch
		// prints it.
		assertTrue(key, key.matches("[0-9a-f]{8}"));
		assertEquals(key, UserPrefs.getPrivateKeyValue(screen, CAMERA));
		assertEquals(CAMERA, success.getStringExtra("JID"));
		// The table is reloaded from storage, so these checks see what the service wrote,
		// including the installation's account as owner.
		Map<String, String> camera = Table.load("cameras").find("serial", SERIAL);
		assertEquals(key, camera.get("key"));
		assertEquals("inst123456", camera.get("owner"));
		assertEquals("yes", camera.get("registered"));

		// the installation's camera list shows it under its new name
		CameraList list = PlatformCamera.open(CameraList.class, tab);
		ListView cameras = (ListView) list.findViewById(R.id.xmlDSLListView);
		// The list fills asynchronously, so the test waits for a row before reading one.
		SignIn.waitFor(() -> cameras.getAdapter().getCount() > 0);
		assertEquals("Shed", ((TextView) cameras.getAdapter().getView(0, null, new FrameLayout(list))
				.findViewById(R.id.xmlCamName)).getText().toString());

		AddCameraSuccessActivity done = PlatformCamera.open(AddCameraSuccessActivity.class, success);
		// Back from the success screen starts MainTab instead of returning to the registration.
		done.onBackPressed();
		assertEquals(MainTab.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());

		// Live: the key checked with the camera again, the new camera's live view opens with it
		done.findViewById(R.id.btn_live).performClick();
		SignIn.waitFor(() -> shadowOf(done).peekNextStartedActivity() != null);
		Intent live = shadowOf(done).getNextStartedActivity();
		assertEquals(MediaLive.class.getName(), live.getComponent().getClassName());
		assertEquals(key, live.getStringExtra("privateKey"));
		// Only the prefix is compared, because the live intent's JID may carry a resource after
		// the bare JID.
		assertTrue(live.getStringExtra("JID").startsWith(CAMERA));
	}
}
