/*
 * Drives the app's launch chain under Robolectric, one screen at a time, each built from the
 * intent the previous one started, so the steps must keep their order. After starting the standin
 * services, the test opens Intro and runs the main looper until Intro starts RootActivity with the
 * move-to-login flag. It then checks that a second Intro launch starts RootActivity exactly once.
 * Finally it builds RootActivity from the captured intent to reach Login, where it dismisses the
 * notice dialog.
 */
package com.priveria.shc.main.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jallatec.smartcam.R;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.main.login.Login;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.PlatformCamera;

/**
 * The platform's own start: Intro fetches the service's notice (its stand-in, stubs/data/notices.tsv),
 * then RootActivity with flag 100, then the Login screen, which shows the notice.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformStartTest {

	/** Closes the screens (Intro's notice wait would run into a later test) and ends a login they started. */
	@After
	public void logout() throws Exception {
		PlatformCamera.logout();
	}

	@Test
	public void introReachesLoginThroughRootActivityAndLoginShowsTheNotice() throws Exception {
		// Started before Intro is built, so the request Intro makes as it starts has somewhere to
		// go.
		standin.StandIns.start();
		Intro intro = PlatformCamera.open(Intro.class, new Intent());
		Intent root = null;
		// Each of up to 50 rounds runs 200 ms of looper time and sleeps 100 ms of real time, so
		// Intro's background work can post its result; after about 5 s without an intent the
		// assertNotNull fails.
		for (int i = 0; i < 50 && root == null; i++) {
			ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(100);
			// getNextStartedActivity consumes the intent, so root keeps it here for building
			// RootActivity further down.
			root = shadowOf(intro).getNextStartedActivity();
		}
		assertNotNull(root);
		assertEquals(RootActivity.class.getName(), root.getComponent().getClassName());
		assertEquals(RootActivity.MOVE_TO_LOGIN, root.getIntExtra(RootActivity.FLAG, 0));
		assertTrue(intro.isFinishing());

		// started again, the notice's answer is handled after the intro's shortest showing (1 s), within its 3 s wait:
		// the intro goes on once, the wait ends
		Intro again = Robolectric.buildActivity(Intro.class).setup().get();
		// Real time passes first so the answer can arrive off the main thread before the looper
		// runs.
		Thread.sleep(1500);
		// The 25 rounds add about 2.5 s more, which carries past the 3 s wait, so a second start
		// from the timeout would also be counted below.
		for (int i = 0; i < 25; i++) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
		int roots = 0;
		// Drains every started intent, skipping those without a component; one RootActivity start
		// means the answer and the timeout did not both go on.
		for (Intent next; (next = shadowOf(again).getNextStartedActivity()) != null; ) {
			roots += next.getComponent() != null && RootActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
		}
		assertEquals(1, roots);

		RootActivity rootActivity = Robolectric.buildActivity(RootActivity.class, root).setup().get();
		Intent login = shadowOf(rootActivity).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());

		Login screen = Robolectric.buildActivity(Login.class, login).setup().get();
		assertNotNull((EditText) screen.findViewById(R.id.et_id));
		assertNotNull((EditText) screen.findViewById(R.id.et_pwd));

		// The notice is taken as the newest AlertDialog, so no other alert may open between
		// Login's setup and this line.
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals("Service notice", ((TextView) shadowOf(notice).getCustomTitleView().findViewById(R.id.notice_title)).getText().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dismissal run before the dialog is checked.
		ShadowLooper.idleMainLooper();
		assertFalse(notice.isShowing());
	}
}
