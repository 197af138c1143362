/*
 * Tests the camera's time screen. open() reaches it through the settings row and then settles, so
 * the camera's time record is on screen. The test checks the zone spinner and the daylight
 * checkbox and applies with nothing changed. It then changes both, applies, waits for the saved
 * toast, and reopens the screen to read the values back from the camera.
 */
package com.priveria.shc.main.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.Spinner;

import com.jallatec.smartcam.R;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.PlatformCamera;

/** TimeSetup: shows the camera's zone and daylight saving; Apply sends the key check, then the edited time record. */
@RunWith(RobolectricTestRunner.class)
public class TimeSetupTest {

	@After
	public void logout() throws Exception {
		PlatformCamera.logout();
	}

	/** The time settings as the camera's settings open them, once the camera has answered the time record. */
	static TimeSetup open() throws Exception {
		TimeSetup screen = PlatformCamera.open(TimeSetup.class, CameraSetupTest.row(R.id.timeLayout));
		// Settling lets the camera's answer reach the spinner and checkbox before any assertion
		// reads them.
		PlatformCamera.settle();
		return screen;
	}

	@Test
	public void aSavedZoneAndDaylightSavingAreReadBack() throws Exception {
		TimeSetup screen = open();
		// the camera's zone (position 5 of the BN table), no daylight saving
		Spinner zone = (Spinner) screen.findViewById(R.id.Time_Setup_layout_02_Spinner);
		CheckBox daylight = (CheckBox) screen.findViewById(R.id.Time_Setup_layout_03_CheckBox);
		assertEquals(5, zone.getSelectedItemPosition());
		assertEquals(false, daylight.isChecked());

		// nothing changed: nothing is sent, a toast says so
		screen.findViewById(R.id.Time_Setup_layout_04_Button).performClick();
		// With nothing changed, the toast is raised synchronously on the click, so no wait is
		// needed.
		assertEquals("Nothing was changed.", ShadowToast.getTextOfLatestToast());

		// the Pacific entry with daylight saving: the key check, then the time record is stored
		zone.setSelection(4);
		// Idling the main looper lets the spinner's selection handling run before the daylight row
		// is pressed.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Pressing the row, not the checkbox itself, toggles daylight saving, as the assertion
		// that follows shows.
		screen.findViewById(R.id.Time_Setup_layout_03).performClick();
		assertTrue(daylight.isChecked());
		screen.findViewById(R.id.Time_Setup_layout_04_Button).performClick();
		PlatformCamera.waitFor(() -> "Changes saved.".equals(ShadowToast.getTextOfLatestToast()));

		// opened again, the screen shows what the camera keeps
		screen = open();
		assertEquals(4, ((Spinner) screen.findViewById(R.id.Time_Setup_layout_02_Spinner)).getSelectedItemPosition());
		assertTrue(((CheckBox) screen.findViewById(R.id.Time_Setup_layout_03_CheckBox)).isChecked());
	}
}
