package com.priveria.shc.main.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.jallatec.smartcam.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.TestCamera;

/** TimeSetup: the camera's zone is shown; Apply sends the key check (25) and then the edited time record (18). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestCamera.Chat.class, instrumentedPackages = "com.ixbelix.smartcam")
public class TimeSetupTest {

	static final String JID = CameraSetupTest.JID;

	/** Opens the setup screen the way the user reaches it: CameraSetup's row, after the camera answered. */
	static Intent fromCameraSetup(int row) throws Exception {
		TestCamera.online(JID, "SNH-P6410BN", "Garden");
		CameraSetup setup = Robolectric.buildActivity(CameraSetup.class, CameraSetupTest.extras(CameraSetup.class)).setup().get();
		setup.findViewById(row).performClick();
		TestCamera.replyKeyAndInfo(JID, "abc", "SNH-P6410BN", "1.10_140101");
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		TestCamera.Chat.sent.clear();
		return shadowOf(setup).getNextStartedActivity();
	}

	@After
	public void logout() throws Exception {
		TestCamera.Chat.sent.clear();
		TestCamera.loggedIn(false);
	}

	@Test
	public void applySendsTheChosenZoneAndDaylightSaving() throws Exception {
		TimeSetup screen = Robolectric.buildActivity(TimeSetup.class, fromCameraSetup(R.id.timeLayout)).setup().get();
		// the screen asks for the time record (18, get) and shows the camera's zone
		assertEquals(18, TestCamera.Chat.command(TestCamera.Chat.packets().get(0)));
		byte[] record = new byte[200];
		record[118] = 5;
		TestCamera.reply(JID, 18, 0, record);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Spinner zone = (Spinner) screen.findViewById(R.id.Time_Setup_layout_02_Spinner);
		assertEquals(5, zone.getSelectedItemPosition());

		// nothing changed: no packet, a toast
		TestCamera.Chat.sent.clear();
		screen.findViewById(R.id.Time_Setup_layout_04_Button).performClick();
		assertEquals("Nothing was changed.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, TestCamera.Chat.sent.size());

		zone.setSelection(4);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		screen.findViewById(R.id.Time_Setup_layout_03).performClick();
		screen.findViewById(R.id.Time_Setup_layout_04_Button).performClick();
		List<byte[]> sent = TestCamera.Chat.packets();
		assertEquals(25, TestCamera.Chat.command(sent.get(0)));
		TestCamera.replyKey(JID, "abc");
		sent = TestCamera.Chat.packets();
		byte[] set = sent.get(1);
		assertEquals(18, TestCamera.Chat.command(set));
		assertEquals(4, set[10]);
		assertEquals(4, set[85 + 118]);
		assertEquals(1, set[85 + 1]);
		// the zone rule of the Pacific entry (position 4 of the BN table)
		String rule = "STWT8STWST,M3.2.0/2,M11.1.0/2:0:0";
		assertEquals(rule, new String(set, 85 + 2, rule.length(), "UTF-8"));

		TestCamera.reply(JID, 18, 4, null);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("Changes saved.", ShadowToast.getTextOfLatestToast());
	}
}
