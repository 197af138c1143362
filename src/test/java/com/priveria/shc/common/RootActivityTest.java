/*
 * Checks RootActivity's routing: each case builds the activity with a chosen "flag" extra and
 * reads the one intent it started, if any. The login flag forwards the other extras to Login
 * without the flag, while no flag or EXIT only finishes. The camera-home flag depends on the
 * stored login state, the stored private key, the notification extra and which screen XmppControl
 * holds as its context.
 */
package com.priveria.shc.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.priveria.shc.main.login.Login;
import com.priveria.shc.main.tab.CameraHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.UserPrefs;
import unnamed.XmppControl;

/** RootActivity is the routing hub: the int extra "flag" picks the next screen. */
@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {

	/**
	 * setup() runs create, start and resume, so any routing done in those callbacks has happened
	 * when this returns.
	 */
	private static RootActivity route(Intent intent) {
		return Robolectric.buildActivity(RootActivity.class, intent).setup().get();
	}

	/**
	 * Returns null when nothing was started, so a test can assert that a route only finishes.
	 */
	private static String next(RootActivity root) {
		Intent next = shadowOf(root).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void flag100OpensLoginWithTheExtrasAndNoFlagJustFinishes() {
		RootActivity root = route(new Intent().putExtra(RootActivity.FLAG, RootActivity.MOVE_TO_LOGIN)
				.putExtra(Login.EXTRAS_NOT_AUTO_LOGIN, true));
		Intent login = shadowOf(root).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra(Login.EXTRAS_NOT_AUTO_LOGIN, false));
		// The flag is removed before forwarding, so Login cannot route again on it.
		assertFalse(login.hasExtra(RootActivity.FLAG));

		root = route(new Intent());
		assertEquals(null, next(root));
		assertTrue(root.isFinishing());

		root = route(new Intent().putExtra(RootActivity.FLAG, RootActivity.EXIT));
		assertTrue(root.isFinishing());
	}

	@Test
	public void flag103OpensCameraHomeWhenLoggedInAndLoginFromANotificationOtherwise() {
		Context context = RuntimeEnvironment.getApplication();
		String jid = "cam0001@xmpp.example/ModelA";

		// logged in: the camera's stored key goes along
		UserPrefs.saveUserInfo(context, true, "kim2024", "Secret-77");
		// The key is stored under the bare JID while the intent's JID has a resource after the
		// slash. The expected key shows the lookup drops the resource.
		UserPrefs.setPrivateKeyValue(context, "cam0001@xmpp.example", "a1b2c3d4");
		RootActivity root = route(new Intent().putExtra(RootActivity.FLAG, RootActivity.MOVE_TO_CAMERA_HOME)
				.putExtra("JID", jid));
		Intent home = shadowOf(root).getNextStartedActivity();
		assertEquals(CameraHome.class.getName(), home.getComponent().getClassName());
		assertEquals(jid, home.getStringExtra("JID"));
		assertEquals("a1b2c3d4", home.getStringExtra("privateKey"));

		// not logged in, a notification tapped while a pre-login screen is in front -> Login
		UserPrefs.saveUserInfo(context, false, "", "");
		// Points XmppControl's context at a Login activity so that a pre-login screen appears to
		// be in front. The activity is only built, not set up.
		XmppControl.getInstance().setContext(Robolectric.buildActivity(Login.class).get());
		root = route(new Intent().putExtra(RootActivity.FLAG, RootActivity.MOVE_TO_CAMERA_HOME)
				.putExtra("JID", jid).putExtra(RootActivity.FROM_NOTIFICATION, true));
		assertEquals(Login.class.getName(), next(root));

		// not logged in, not from a notification -> CameraHome
		root = route(new Intent().putExtra(RootActivity.FLAG, RootActivity.MOVE_TO_CAMERA_HOME).putExtra("JID", jid));
		// This is the same logged-out state, but without the notification extra the route still
		// goes to CameraHome.
		assertEquals(CameraHome.class.getName(), next(root));
	}
}
