/*
 * Drives the installer screen Intro through its Continue button, with standin.StandIns.start
 * before each test and PlatformCamera.logout after it. Each test opens Intro with the extras built
 * by installer. pressContinue then polls the main looper until the background task answers, either
 * by starting RootActivity or by showing a toast. The first test follows that intent into
 * RootActivity and Login, checking the stored account, auto-login and the dialogs Login opens. The
 * others cover a refused installation and the blank-installer layout with its demo button.
 */
package com.jallatec.smartcam.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jallatec.smartcam.R;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.main.login.Login;
import com.priveria.shc.main.wizard.WifiOnActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppSettings;
import unnamed.PlatformCamera;
import unnamed.UserPrefs;

/**
 * The installer entry: Continue validates the installation (INSTVAL) with the cam service (its
 * stand-in, installations of stubs/data) and, on success, stores the XMPP account and goes to the
 * platform's Login through RootActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallerLoginTest {

	@Before
	public void startStandIns() throws Exception {
		standin.StandIns.start();
	}

	/** Closes the screens (Intro's notice wait would run into a later test) and ends a login they started. */
	@After
	public void logout() throws Exception {
		PlatformCamera.logout();
	}

	/**
	 * Only the installer name and the installation vary. Country and maintenance are fixed, so
	 * what a test expects depends on these two arguments alone.
	 */
	private static Intent installer(String name, String installation) {
		return new Intent().putExtra("installer", name).putExtra("country", "PT")
				.putExtra("installation", installation).putExtra("maintenance", "MNT-1");
	}

	/** Clicks Continue and waits (up to 5 s) for the task's answer: a started screen or a toast. */
	private static Intent pressContinue(Intro intro) throws Exception {
		// Clears toasts from earlier clicks; otherwise the loop could return null at once on a
		// stale toast.
		ShadowToast.reset();
		intro.findViewById(R.id.continue_bt).performClick();
		// There are 100 rounds, each idling the looper for 50 ms and then sleeping 50 ms. The
		// sleep gives the task's own thread time to run between idles.
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(intro).getNextStartedActivity();
			// Only a start of RootActivity counts as success; any other started activity is
			// consumed by getNextStartedActivity and ignored.
			if (next != null && RootActivity.class.getName().equals(next.getComponent().getClassName())) {
				return next;
			}
			// The activity check comes first in each round, so a toast only decides the answer
			// when no RootActivity start is queued.
			if (ShadowToast.getLatestToast() != null) {
				return null;
			}
			Thread.sleep(50);
		}
		// Running out of rounds fails the test instead of returning, so a null return always means
		// a toast was shown.
		throw new AssertionError("no answer from the login task within 5 s");
	}

	@Test
	public void continueValidatesTheInstallationAndOpensLogin() throws Exception {
		// The installation is padded with spaces, and the stored user id below is built from the
		// bare digits, so the screen trims it before use.
		Intro intro = PlatformCamera.open(Intro.class, installer("Ana", " 123456 "));

		Intent root = pressContinue(intro);

		// The assertion message carries the latest toast, so a refused validation shows the
		// service's reason in the failure.
		assertNotNull("no RootActivity; toast: " + ShadowToast.getTextOfLatestToast(), root);
		assertEquals(RootActivity.MOVE_TO_LOGIN, root.getIntExtra(RootActivity.FLAG, 0));
		assertTrue(intro.isFinishing());
		assertEquals("Ana", AppSettings.getUserName(intro));
		// the XMPP account of the installation is what Login signs in with (user in lower case)
		assertTrue(UserPrefs.isLoggedIn(intro));
		assertTrue(UserPrefs.isLoginAuto(intro));
		assertEquals("inst123456", UserPrefs.getUserId(intro));
		assertEquals("Xp-123456-t", UserPrefs.getUserPassword(intro));

		// Login gets the installation's account and signs in with it by itself once the service's
		// notice is closed (over mobile data it first asks about the charges)
		RootActivity rootActivity = Robolectric.buildActivity(RootActivity.class, root).setup().get();
		// RootActivity with MOVE_TO_LOGIN starts Login. Started activities are only recorded, so
		// the test builds Login from that intent itself.
		Intent loginIntent = shadowOf(rootActivity).getNextStartedActivity();
		assertEquals(Login.class.getName(), loginIntent.getComponent().getClassName());
		// Clears earlier dialogs so the later getLatestDialog can only return one that Login
		// opened.
		ShadowDialog.reset();
		Login login = Robolectric.buildActivity(Login.class, loginIntent).setup().get();
		assertEquals("inst123456", ((TextView) login.findViewById(R.id.et_id)).getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.chk_auto_login)).isChecked());
		// The first dialog Login opens is the service notice, recognised by its web view.
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(notice.findViewById(R.id.noticeWebview));
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the positive click posted, after which the mobile-data charges dialog is the
		// latest one.
		ShadowLooper.idleMainLooper();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.xmlMainCheck3GCheckOKBtn));
	}

	@Test
	public void anUnknownInstallationStaysOnTheScreenWithTheServicesMessage() throws Exception {
		Intro intro = PlatformCamera.open(Intro.class, installer("Ana", "999999"));
		assertNull(pressContinue(intro));
		// The toast is the service's own message, with the refused number in it.
		assertEquals("Unknown installation 999999.", ShadowToast.getTextOfLatestToast());
		assertFalse(intro.isFinishing());
		// A refused validation stores no account, so the login flag stays off.
		assertFalse(UserPrefs.isLoggedIn(intro));
	}

	@Test
	public void blankInstallerHidesDataAndContinueAndLeavesTheDemo() {
		// A name of only spaces counts as blank, so the screen trims before deciding what to show.
		Intro intro = PlatformCamera.open(Intro.class, installer("  ", "123456"));
		assertEquals(View.GONE, intro.findViewById(R.id.installer_data).getVisibility());
		assertEquals(View.GONE, intro.findViewById(R.id.continue_bt).getVisibility());
		assertEquals(View.VISIBLE, intro.findViewById(R.id.btn_demo).getVisibility());

		// Demo starts the camera wizard in demo mode (no Wi-Fi here: turn it on first)
		intro.findViewById(R.id.btn_demo).performClick();
		Intent demo = shadowOf(intro).getNextStartedActivity();
		assertEquals(WifiOnActivity.class.getName(), demo.getComponent().getClassName());
		// The demo must pass exactly this wizard type to the started screen.
		assertEquals(10007, demo.getIntExtra("wizardType", 0));
	}
}
