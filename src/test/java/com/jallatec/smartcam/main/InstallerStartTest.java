/*
 * Opens Intro with four extras and checks that each one appears unchanged in its own text view. It
 * also checks that the installation ends up in a static field of the application class.
 * PlatformCamera.logout runs after the test.
 */
package com.jallatec.smartcam.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.jallatec.smartcam.InstVeriCamApplication;
import com.jallatec.smartcam.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.PlatformCamera;

/** The installer entry: the outside tool starts Intro with four extras, and the screen shows them. */
@RunWith(RobolectricTestRunner.class)
public class InstallerStartTest {

	/** Closes the screens (Intro's notice wait would run into a later test) and ends a login they started. */
	@After
	public void logout() throws Exception {
		PlatformCamera.logout();
	}

	@Test
	public void introShowsTheFourValuesItWasGiven() {
		Intent intent = new Intent()
				.putExtra("installer", "Ana Ruiz")
				.putExtra("country", "PT")
				.putExtra("installation", "4711")
				.putExtra("maintenance", "MNT-9");
		Intro intro = PlatformCamera.open(Intro.class, intent);

		assertEquals("Ana Ruiz", ((TextView) intro.findViewById(R.id.installer_tv)).getText().toString());
		assertEquals("PT", ((TextView) intro.findViewById(R.id.country_tv)).getText().toString());
		assertEquals("4711", ((TextView) intro.findViewById(R.id.installation_tv)).getText().toString());
		assertEquals("MNT-9", ((TextView) intro.findViewById(R.id.maintenance_tv)).getText().toString());
		// A static field holds the installation for the whole process, beyond the life of the
		// Intro screen.
		assertEquals("4711", InstVeriCamApplication.installation);
	}
}
