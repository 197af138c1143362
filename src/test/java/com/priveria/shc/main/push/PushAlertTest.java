/*
 * Drives the camera-event popup from end to end under Robolectric. A signed-in user turns popups
 * on in the setup tab, the shared notifier flags are reset, and the camera list is opened. The
 * test camera then raises events, or a chat body is delivered from it. With the list paused, an
 * event shows a custom toast; with the list in front, it starts the PushAlert activity, and
 * popup() builds that activity to pull out its alert dialog. The tests read the dialog's title,
 * message and buttons and follow Live or Event into the screen that opens next. The After hook
 * signs out so each test starts with no session.
 */
package com.priveria.shc.main.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixbelix.smartcam.CallEngine;
import com.jallatec.smartcam.R;
import com.priveria.shc.main.addcamera.AddCameraRegistration;
import com.priveria.shc.main.event.EventList;
import com.priveria.shc.main.login.SignIn;
import com.priveria.shc.main.tab.CameraList;
import com.priveria.shc.main.tab.LoginSetup;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformCameras;
import standin.Table;
import unnamed.EventNotifier;

/**
 * A camera's event (its stand-in raises it: a chat through the call engine to its owner) while the camera
 * list is in front: the popup (PushAlert) with Live / Event, or OK for an error; while the app's screens are
 * in the background, a toast instead. The camera is the data's SNH-1010N "Garden" of homeuser01.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAlertTest {

	/**
	 * The camera's serial is shared by the raise calls, the chat sender and the table lookups. JID
	 * is that serial at the chat service's domain; the event list expects the model appended to it
	 * as a resource.
	 */
	private static final String SERIAL = "zn1010a00000002";
	private static final String JID = SERIAL + "@im.service.example";

	@After
	public void logOut() throws Exception {
		// Signing out after each test means the next test's login never finds a session left over
		// from this one.
		SignIn.logOut();
	}

	/** The popup's dialog (the screen behind may show its own "Connecting" dialog meanwhile). */
	private static AlertDialog popup(Intent event) {
		// setup() runs create, start and resume, so by the time the loop reads the shown dialogs,
		// the popup's onCreate has already shown its dialog.
		Robolectric.buildActivity(PushAlert.class, event).setup();
		AlertDialog popup = null;
		// The loop keeps the last plain AlertDialog it finds. ProgressDialog is a subclass of
		// AlertDialog, so it has to be excluded, or the list's own progress dialog could be taken
		// for the popup. If no popup was shown, the method returns null.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof AlertDialog && !(shown instanceof ProgressDialog)) {
				popup = (AlertDialog) shown;
			}
		}
		return popup;
	}

	@Test
	public void eventPopupOpensTheCameraEventsAndErrorsOnlyTellAndInTheBackgroundAToastShows() throws Exception {
		Intent tab = SignIn.logIn("homeuser01", "Sun4rise#2026");
		// the setup tab: alerts are on, popups switched on
		LoginSetup setup = Robolectric.buildActivity(LoginSetup.class, tab).setup().get();
		((CheckBox) setup.findViewById(R.id.chk_popup_alert)).setChecked(true);
		// as at a fresh start (a screen of an earlier test may have left a dialog up, which holds popups back)
		EventNotifier.getInstance().isUse = true;
		EventNotifier.getInstance().isAlive = false;
		// The controller is kept, not just the activity, so the list can be paused and resumed
		// around the toast check.
		ActivityController<CameraList> controller = Robolectric.buildActivity(CameraList.class, tab).setup();
		CameraList list = controller.get();
		// Only the date part is fixed in the expected text. The time is matched as a pattern
		// because the event's exact seconds are not known ahead of time.
		String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

		// the app's screens in the background: a toast names the event and the camera
		controller.pause();
		// Resetting the toasts first makes the wait below end only on a toast raised by this
		// event.
		ShadowToast.reset();
		PlatformCameras.raise(SERIAL, "Audio");
		SignIn.waitFor(() -> ShadowToast.getLatestToast() != null);
		// While the list is paused, the event must not start the popup activity; the next started
		// activity is asserted to be null.
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals(list.getString(R.string.Audio_Detection_Noti), ((TextView) toast.findViewById(R.id.common_toast_title)).getText().toString());
		assertEquals("- Garden -", ((TextView) toast.findViewById(R.id.common_toast_camera_name)).getText().toString());
		String date = ((TextView) toast.findViewById(R.id.common_toast_date)).getText().toString();
		// The date must be today's day-month-year followed by a space and two digits each for
		// hours, minutes and seconds.
		assertTrue(date, date.matches(today + " \\d\\d:\\d\\d:\\d\\d"));
		// Resuming puts the list back in front, so the events that follow go to the popup and not
		// to a toast.
		controller.resume();

		// an SD card error the camera reports only tells: OK, no way to the camera
		CallEngine.deliver("homeuser01@im.service.example", JID, "SD error 12-14-2026 22:40:00");
		// peek leaves the started intent queued and the next line's get takes it. Each event's
		// intent is therefore consumed once, and a later peek waits for a new one.
		SignIn.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		AlertDialog dialog = popup(shadowOf(list).getNextStartedActivity());
		// The popup's title sits in a custom title view, not the dialog's standard title, so it is
		// read through the shadow's custom title view.
		assertEquals(list.getString(R.string.sdcard_error_reboot_camera), ((TextView) shadowOf(dialog).getCustomTitleView().findViewById(R.id.title)).getText().toString());
		assertEquals(list.getString(R.string.OK), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// An error popup hides the negative button, which leaves OK as the only way out and no way
		// on to the camera.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The next event is raised only after the error popup has closed.
		SignIn.waitFor(() -> !dialog.isShowing());

		// a detection: Live or Event
		PlatformCameras.raise(SERIAL, "Motion");
		SignIn.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent event = shadowOf(list).getNextStartedActivity();
		// The detection arrives as an intent for the PushAlert activity started from the list, not
		// as a dialog owned by the list itself.
		assertEquals(PushAlert.class.getName(), event.getComponent().getClassName());
		AlertDialog detection = popup(event);
		assertTrue(detection.isShowing());
		assertEquals(list.getString(R.string.Motion_Detection_Noti), ((TextView) shadowOf(detection).getCustomTitleView().findViewById(R.id.title)).getText().toString());
		String message = shadowOf(detection).getMessage().toString();
		// The expected message is the camera name between dashes, a line break, then today's date
		// and a time pattern.
		assertTrue(message, message.matches("- Garden -\n" + today + " \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(list.getString(R.string.Live), detection.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		// Event: the camera's key is checked with the camera, then its event list opens
		detection.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button is Event. The key check with the camera runs before the event list
		// starts, which is why the test waits for the list's next started activity.
		SignIn.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent events = shadowOf(list).getNextStartedActivity();
		assertEquals(EventList.class.getName(), events.getComponent().getClassName());
		// The event list receives the full JID with the camera's model as its resource.
		assertEquals(JID + "/SNH-1010N", events.getStringExtra("JID"));
		// the list's key-check wait ends here (its thread would show "Connecting" in a later test)
		list.stopTimeOut();

		// the camera was reset (no key now): Live's key check opens its registration with the camera's user record
		Table cameras = Table.load("cameras");
		// Emptying the key in the shared camera table and saving it makes the camera answer as a
		// reset camera on the next key check.
		cameras.find("serial", SERIAL).put("key", "");
		cameras.save();
		PlatformCameras.raise(SERIAL, "Motion");
		SignIn.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		// The positive button is Live. For a camera with no key, its key check leads to
		// registration instead.
		popup(shadowOf(list).getNextStartedActivity()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SignIn.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent registration = shadowOf(list).getNextStartedActivity();
		assertEquals(AddCameraRegistration.class.getName(), registration.getComponent().getClassName());
		// The user record travels as a byte-array extra; the test checks only that it is present.
		assertNotNull(registration.getByteArrayExtra(AddCameraRegistration.EXTRAS_USER_DATA));
		// Building the registration screen from that intent shows the description text meant for a
		// camera after a factory reset.
		AddCameraRegistration screen = Robolectric.buildActivity(AddCameraRegistration.class, registration).setup().get();
		assertEquals(screen.getString(R.string.Input_new_camera_pwd_after_factory_init),
				((TextView) screen.findViewById(R.id.AddCam_Registration_Description_Text)).getText().toString());
		// The key is written back and saved because the camera table is shared and later tests
		// expect the camera to keep its key.
		cameras.find("serial", SERIAL).put("key", "5f3a9c1e");
		cameras.save();
	}

	@Test
	public void aStorageWarningWithNoDateStillPopsUp() throws Exception {
		// The setup matches the first test: popups on, notifier flags reset, and the camera list
		// in front, so the chat body below reaches the popup.
		Intent tab = SignIn.logIn("homeuser01", "Sun4rise#2026");
		LoginSetup setup = Robolectric.buildActivity(LoginSetup.class, tab).setup().get();
		((CheckBox) setup.findViewById(R.id.chk_popup_alert)).setChecked(true);
		EventNotifier.getInstance().isUse = true;
		EventNotifier.getInstance().isAlive = false;
		CameraList list = Robolectric.buildActivity(CameraList.class, tab).setup().get();

		// the camera's body holds only the event's type: the popup shows it, with no date
		CallEngine.deliver("homeuser01@im.service.example", JID, "Insufficient");
		SignIn.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		AlertDialog dialog = popup(shadowOf(list).getNextStartedActivity());
		// This body carries no date, so the test checks only that the title is the storage warning
		// string.
		assertEquals(list.getString(R.string.rec_sdcard_10_percent), ((TextView) shadowOf(dialog).getCustomTitleView().findViewById(R.id.title)).getText().toString());
	}
}
