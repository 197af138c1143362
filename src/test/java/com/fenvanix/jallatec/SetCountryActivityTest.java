/*
 * Drives SetCountryActivity under Robolectric. Clicking a country's row makes only that row's
 * check mark visible. Save finishes the screen and stores the choice twice: as a number in
 * UserSettings and as a two-letter code in AppSettings. Cancel finishes the screen and stores
 * nothing. Another test checks that AppSettings.createDeviceInfo gives RemoteSession something it
 * accepts, both for the device's own country and for each of the eight country IDs.
 */
package com.fenvanix.jallatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppSettings;
import unnamed.RemoteSession;

@RunWith(RobolectricTestRunner.class)
public class SetCountryActivityTest {

	private ActivityController<SetCountryActivity> open() {
		// setup() takes the activity through create, start and resume, so its views can be found
		// and clicked right away.
		return Robolectric.buildActivity(SetCountryActivity.class).setup();
	}

	@Test
	public void opensWithTheStoredCountryChecked() {
		SetCountryActivity activity = open().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.chk_spain).getVisibility());
		// Nothing is saved before this test, yet Spain is the row that is marked.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.chk_peru).getVisibility());
	}

	@Test
	public void choosingACountryAndSavingStoresIt() {
		SetCountryActivity activity = open().get();
		activity.findViewById(R.id.country_italia_view).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.chk_italia).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.chk_spain).getVisibility());
		activity.findViewById(R.id.btn_save).performClick();

		assertTrue(activity.isFinishing());
		// Italia is stored as 5 in UserSettings and as "IT" in AppSettings; both stores must agree
		// after one Save.
		assertEquals(5, new UserSettings(activity).getCountry());
		assertEquals("IT", AppSettings.getCountry(activity));
	}

	@Test
	public void everyCountryOnOfferAndTheDevicesOwnHaveAServiceAddress() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// a platform-only login stores no country: the device's is sent ("US" here)
		assertEquals("US", AppSettings.getCountry(app));
		// Passes if the constructor does not throw for the device's own country.
		new RemoteSession(AppSettings.createDeviceInfo(app));
		// i runs from 0 to 7, so getCountryID maps eight list positions to IDs, and each ID is
		// stored before a session is built from it.
		for (int i = 0; i < 8; i++) {
			AppSettings.setCountry(app, SetCountryActivity.getCountryID(i));
			new RemoteSession(AppSettings.createDeviceInfo(app));
		}
	}

	@Test
	public void cancellingKeepsTheOldCountry() {
		SetCountryActivity first = open().get();
		first.findViewById(R.id.country_france_view).performClick();
		// The first screen saves France, so the second screen opens with France marked.
		first.findViewById(R.id.btn_save).performClick();

		SetCountryActivity activity = open().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.chk_france).getVisibility());
		activity.findViewById(R.id.country_peru_view).performClick();
		// Peru is marked on screen but cancelled, so France, stored as 1 and "FR", must stay.
		activity.findViewById(R.id.btn_cancel).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(1, new UserSettings(activity).getCountry());
		assertEquals("FR", AppSettings.getCountry(activity));
	}
}
