/*
 * Drives the app's first screens under Robolectric. MainActivity is built and must hand off to
 * FrontActivity, and its prebuilt tables must accept a camera. FrontActivity is then built twice
 * around a stored country, so the second one shows that country's flag and routes its two buttons.
 * Each test reads the started intent through next and ends with PlatformCamera.logout, so no login
 * or open screen carries into the next test.
 */
package com.fenvanix.jallatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PlatformCamera;

/** The launcher's start: database copy, front screen, country flag, login form. */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

	/** Closes the screens, ends a login they started (the app keeps the last account) and puts the cameras back. */
	@After
	public void logout() throws Exception {
		PlatformCamera.logout();
	}

	/**
	 * Pops the next intent the activity started and returns its target class name. Asserting
	 * non-null first makes a missing navigation fail as an assertion instead of a
	 * NullPointerException on getComponent.
	 */
	private static String next(android.app.Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		return intent.getComponent().getClassName();
	}

	@Test
	public void mainActivityCopiesTheDatabaseAndOpensTheFrontScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals(FrontActivity.class.getName(), next(main));
		assertTrue(main.isFinishing());
		// the prebuilt tables are there: the DAO counts and stores cameras
		CameraList cameras = new CameraList(main);
		// An empty count right after the copy shows the tables exist but hold no camera, so the
		// later count of 1 can only come from this insert.
		assertEquals(0, cameras.count());
		Camera camera = new Camera();
		camera.mName = "Hall";
		camera.mHostname = "127.0.0.1";
		assertTrue(cameras.insertCamera(camera));
		// A fresh CameraList reads the stored row back, not state held by the instance that
		// inserted it.
		assertEquals(1, new CameraList(main).count());
	}

	@Test
	public void frontScreenShowsTheSavedFlagAndLeadsToCountryAndLogin() {
		FrontActivity first = Robolectric.buildActivity(FrontActivity.class).setup().get();
		new UserSettings(first).setCountry(5);

		// The flag is checked on a second screen created after index 5 was stored, because the
		// first screen was set up before the country changed.
		FrontActivity front = Robolectric.buildActivity(FrontActivity.class).setup().get();
		ImageButton flag = (ImageButton) front.findViewById(R.id.btn_country);
		assertEquals(R.drawable.flag_italy, shadowOf(flag.getDrawable()).getCreatedFromResId());

		flag.performClick();
		assertEquals(SetCountryActivity.class.getName(), next(front));
		front.findViewById(R.id.btn_enter).performClick();
		assertEquals(LoginActivity.class.getName(), next(front));

		// The login screen is opened directly from an empty intent rather than from the captured
		// one; only its two input fields are checked.
		LoginActivity login = PlatformCamera.open(LoginActivity.class, new Intent());
		assertNotNull((EditText) login.findViewById(R.id.userid));
		assertNotNull((EditText) login.findViewById(R.id.userpassword));
	}
}
