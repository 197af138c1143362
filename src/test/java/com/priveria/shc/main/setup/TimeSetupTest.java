package com.priveria.shc.main.setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.jallatec.smartcam.R;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.TestCamera;

/** TimeSetup: the camera's zone is shown; Apply sends the key check (25) and then the edited time record (18). */
@RunWith(RobolectricTestRunner.class)
public class TimeSetupTest {

	static final String JID = CameraSetupTest.JID;

	/** Opens the setup screen the way the user reaches it: CameraSetup's row, after the camera answered. */
	static Intent fromCameraSetup(int row) throws Exception {
		return fromCameraSetup(row, "SNH-P6410BN");
	}

	static Intent fromCameraSetup(int row, String model) throws Exception {
		TestCamera.online(JID, model, "Garden");
		CameraSetup setup = Robolectric.buildActivity(CameraSetup.class, CameraSetupTest.extras(CameraSetup.class)).setup().get();
		setup.findViewById(row).performClick();
		TestCamera.replyKeyAndInfo(JID, "abc", model, "1.10_140101");
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return shadowOf(setup).getNextStartedActivity();
	}

	@After
	public void logout() throws Exception {
		TestCamera.loggedIn(false);
	}

	@Test
	public void applySendsTheChosenZoneAndDaylightSaving() throws Exception {
		TimeSetup screen = Robolectric.buildActivity(TimeSetup.class, fromCameraSetup(R.id.timeLayout)).setup().get();
		// the screen asks for the time record (18, get) and shows the camera's zone
		assertArrayEquals(new int[] { 18, 0 }, TestCamera.lastPacket());
		byte[] record = new byte[200];
		record[118] = 5;
		TestCamera.reply(JID, 18, 0, record);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Spinner zone = (Spinner) screen.findViewById(R.id.Time_Setup_layout_02_Spinner);
		assertEquals(5, zone.getSelectedItemPosition());

		// nothing changed: nothing is sent, a toast says so
		screen.findViewById(R.id.Time_Setup_layout_04_Button).performClick();
		assertEquals("Nothing was changed.", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new int[] { 18, 0 }, TestCamera.lastPacket());

		zone.setSelection(4);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		screen.findViewById(R.id.Time_Setup_layout_03).performClick();
		screen.findViewById(R.id.Time_Setup_layout_04_Button).performClick();
		// first the key check (25), then, once the camera answered it, the time record (18, set)
		assertArrayEquals(new int[] { 25, 1 }, TestCamera.lastPacket());
		TestCamera.replyKey(JID, "abc");
		assertArrayEquals(new int[] { 18, 4 }, TestCamera.lastPacket());
		byte[] set = TestCamera.records(screen).configBlock.data;
		assertEquals(4, set[118]);
		assertEquals(1, set[1]);
		// the zone rule of the Pacific entry (position 4 of the BN table)
		String rule = "STWT8STWST,M3.2.0/2,M11.1.0/2:0:0";
		assertEquals(rule, new String(set, 2, rule.length(), "UTF-8"));

		TestCamera.reply(JID, 18, 4, null);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("Changes saved.", ShadowToast.getTextOfLatestToast());
	}
}
