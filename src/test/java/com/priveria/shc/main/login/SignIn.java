/*
 * Drives the app's login under Robolectric so other tests can start from a bare Login screen or a
 * signed-in session. open and logInAsInstaller build the chain of screens by hand, either
 * RootActivity then Login or Intro then RootActivity then Login, from each screen's recorded next
 * intent, because Robolectric records started activities rather than launching them. press,
 * readNotice and agreeToCharges click through what Login shows, and waitFor pumps the main looper
 * while background work finishes. logOut waits out any login in progress, the session and the
 * firmware fetch, which otherwise carry over into the next test through shared singletons.
 */
package com.priveria.shc.main.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.jallatec.smartcam.R;
import com.jallatec.smartcam.main.Intro;
import com.priveria.shc.common.RootActivity;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.FirmwareManager;
import unnamed.LoginManager;
import unnamed.PlatformCamera;
import unnamed.TimedWorker;

/**
 * Logging in as a user does: the Login screen that RootActivity opens, the id and password typed, Log in
 * pressed (the mobile-data charges agreed to when asked), against the stand-ins of stubs/ (the call
 * engine checks the account in stubs/data).
 */
public final class SignIn {

	private SignIn() {
	}

	/** The Login screen as the platform's start reaches it (the permissions it asks for granted). */
	public static Login open() throws Exception {
		standin.StandIns.start();
		// The permissions are granted before any screen is built, so no screen stops on a
		// permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
		// setup() runs create, start and resume, so RootActivity has recorded its start of Login
		// before the next line reads it.
		RootActivity root = Robolectric.buildActivity(RootActivity.class,
				new Intent().putExtra(RootActivity.FLAG, RootActivity.MOVE_TO_LOGIN)).setup().get();
		// getNextStartedActivity consumes the recorded intent, so calling it again returns the
		// following start or null.
		Login login = Robolectric.buildActivity(Login.class, shadowOf(root).getNextStartedActivity()).setup().get();
		readNotice();
		return login;
	}

	/**
	 * The service's notice, which Login shows once a start of this run (Intro) has fetched it, is read and closed
	 * as the user does (left showing, it would keep the next Login screens from going on). Whether one was.
	 */
	public static boolean readNotice() {
		// getShownDialogs also lists dialogs already dismissed, so isShowing is checked, and the
		// noticeWebview view tells the notice apart from other alert dialogs.
		for (Dialog notice : ShadowDialog.getShownDialogs()) {
			if (notice instanceof AlertDialog && notice.isShowing() && notice.findViewById(R.id.noticeWebview) != null) {
				((AlertDialog) notice).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				// Idling runs the dismissal and anything Login posts after it before the caller
				// goes on.
				ShadowLooper.idleMainLooper();
				return true;
			}
		}
		// False when no notice is up, for example when no earlier start in this run fetched one.
		return false;
	}

	/** Types the id and password and presses Log in. */
	public static void press(Login login, String id, String password) {
		((EditText) login.findViewById(R.id.et_id)).setText(id);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// The click posts work, so the looper is idled before agreeToCharges looks for the charges
		// dialog; without it the latest dialog could be an older one.
		ShadowLooper.idleMainLooper();
		agreeToCharges();
	}

	/** Over mobile data Login asks about the charges before it logs in: OK. */
	private static void agreeToCharges() {
		// Only the most recent dialog is checked; when it is not the charges prompt, nothing is
		// clicked.
		Dialog charges = ShadowDialog.getLatestDialog();
		if (charges != null && charges.isShowing() && charges.findViewById(R.id.xmlMainCheck3GCheckOKBtn) != null) {
			charges.findViewById(R.id.xmlMainCheck3GCheckOKBtn).performClick();
		}
	}

	/** Logs in on a new Login screen and returns the MainTab intent that the login opens. */
	public static Intent logIn(String id, String password) throws Exception {
		Login login = open();
		press(login, id, password);
		// peek leaves the intent in place until it exists; the next line then consumes it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/**
	 * The installer's start for an installation of stubs/data: Continue validates it with the cam service,
	 * then Login signs in with the installation's XMPP account by itself; returns the MainTab intent.
	 */
	public static Intent logInAsInstaller(String installation) throws Exception {
		standin.StandIns.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
		// Intro is closed with the screens the test opened (PlatformCamera.logout)
		Intro intro = PlatformCamera.open(Intro.class, new Intent().putExtra("installer", "Ana").putExtra("country", "ES")
				.putExtra("installation", installation).putExtra("maintenance", "MNT-1"));
		// Continue starts validation in the background, so the next start is awaited rather than
		// read at once.
		intro.findViewById(R.id.continue_bt).performClick();
		waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);
		RootActivity root = Robolectric.buildActivity(RootActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
		// Clearing the recorded dialogs ensures that readNotice and agreeToCharges see only what
		// this Login shows.
		ShadowDialog.reset();
		Login login = Robolectric.buildActivity(Login.class, shadowOf(root).getNextStartedActivity()).setup().get();
		// the service's notice (the installer's start fetched it) is read and closed first
		readNotice();
		// Nothing is pressed here: the charges prompt is the only thing that may stand before
		// Login's own sign-in.
		agreeToCharges();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/**
	 * Ends the session (as XmppService does when it stops) and waits until the engine has closed it and the
	 * firmware list that the login asked for (XmppService.saveDeviceList) is kept: its worker reports on the main
	 * looper, which the end of a test empties, and a report lost there keeps every later fetch from starting.
	 * A login on its way (a screen signs in with the saved account by itself) is let in first, or it would open
	 * in a later test.
	 */
	public static void logOut() throws Exception {
		// Waiting first lets a login in progress finish, so stop() ends it instead of it
		// completing after the stop.
		waitFor(() -> !LoginManager.getInstance().isLoggingIn());
		LoginManager.getInstance().stop();
		// Both conditions must hold together: a fetch still running would post its report after
		// this test's looper is emptied.
		waitFor(() -> !LoginManager.getInstance().isLoggedIn() && !fetchingFirmware());
		// Delivers the fetch worker's report, which is posted to the main looper, before the test
		// ends.
		ShadowLooper.idleMainLooper();
	}

	/** Whether FirmwareManager's worker is still fetching the list. */
	private static boolean fetchingFirmware() {
		// Scans every live thread; a TimedWorker whose class is nested in FirmwareManager is the
		// one fetching the list.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof TimedWorker && thread.getClass().getEnclosingClass() == FirmwareManager.class) {
				return true;
			}
		}
		return false;
	}

	/** The dialog in front once a request has answered (not the progress dialog that waits for it), or null. */
	public static AlertDialog answer() {
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is itself an AlertDialog, so it is excluded explicitly; the result is
		// null when nothing qualifies or the latest dialog is closed.
		return latest != null && latest.isShowing() && !(latest instanceof ProgressDialog) ? latest : null;
	}

	/** Runs the main looper until done, up to 5 s. */
	public static void waitFor(BooleanSupplier done) throws Exception {
		// The condition is checked before each round, so a condition already met returns with no
		// idling; each round moves the looper's clock 50 ms and sleeps 50 ms of real time, 100
		// rounds giving about 5 s.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		// The condition is evaluated once more, so it may pass even if it became true during the
		// last sleep.
		assertTrue("not within 5 s", done.getAsBoolean());
	}
}
