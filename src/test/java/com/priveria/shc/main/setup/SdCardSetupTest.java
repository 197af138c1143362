package com.priveria.shc.main.setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.jallatec.smartcam.R;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.TestCamera;

/** SdCardSetup: shows the camera's card and recording settings; Apply sends the changed record after the key check. */
@RunWith(RobolectricTestRunner.class)
public class SdCardSetupTest {

	static final String JID = CameraSetupTest.JID;

	@After
	public void logout() throws Exception {
		TestCamera.loggedIn(false);
	}

	static void answer(int cmd, byte[] payload) {
		TestCamera.reply(JID, cmd, 0, payload);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	@Test
	public void showsTheCardAndAppliesContinuousRecording() throws Exception {
		SdCardSetup screen = Robolectric.buildActivity(SdCardSetup.class, TimeSetupTest.fromCameraSetup(R.id.sdcardLayout)).setup().get();
		// the screen reads record settings (46), storage (45), continuous (94), event mode (149), motion (89), in that order
		answer(46, new byte[] { 1, 0, 0, 0 });
		byte[] storage = new byte[32];
		storage[11] = 0x10; // total 4096 KB at 10
		storage[15] = 0x08; // free 2048 KB at 14
		storage[18] = 9; // card working
		answer(45, storage);
		answer(94, new byte[] { 0, 0, 0, 0 });
		answer(149, new byte[] { 0, 0, 0, 0, 0 });
		answer(89, new byte[200]);
		assertTrue(((CheckBox) screen.findViewById(R.id.sdcardUseCheckBox)).isChecked());
		assertEquals("2.00", ((TextView) screen.findViewById(R.id.freeMemoryTextView)).getText().toString());
		assertEquals("4.00", ((TextView) screen.findViewById(R.id.totalMemoryTextView)).getText().toString());

		((CheckBox) screen.findViewById(R.id.continuousRecordingCheckBox)).setChecked(true);
		screen.findViewById(R.id.applyButton).performClick();
		assertArrayEquals(new int[] { 25, 1 }, TestCamera.lastPacket());
		TestCamera.replyKey(JID, "abc");
		assertArrayEquals(new int[] { 94, 4 }, TestCamera.lastPacket());
		assertEquals(1, TestCamera.records(screen).readyBlock.data[0]);
	}
}
