package com.priveria.shc.main.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jallatec.smartcam.R;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.TestCamera;

/** CameraSetup: the rows open the setup screens once the camera has answered the key and info requests. */
@RunWith(RobolectricTestRunner.class)
public class CameraSetupTest {

	static final String JID = "cam1@host";

	static Intent extras(Class<?> screen) {
		return new Intent().setClassName("com.fenvanix.jallatec", screen.getName())
				.putExtra("JID", JID).putExtra("privateKey", "abc");
	}

	@After
	public void logout() throws Exception {
		TestCamera.loggedIn(false);
	}

	@Test
	public void timeRowOpensTimeSetupWithTheFirmwareVersion() throws Exception {
		TestCamera.online(JID, "SNH-P6410BN", "Garden");
		CameraSetup screen = Robolectric.buildActivity(CameraSetup.class, extras(CameraSetup.class)).setup().get();
		assertEquals("Garden", ((TextView) screen.findViewById(R.id.tv_model)).getText().toString());
		// a BN model with an SD slot shows the SD card row
		assertEquals(View.VISIBLE, screen.findViewById(R.id.sdcardLayout).getVisibility());

		screen.findViewById(R.id.timeLayout).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
		TestCamera.replyKeyAndInfo(JID, "abc", "SNH-P6410BN", "1.10_140101");
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(TimeSetup.class.getName(), next.getComponent().getClassName());
		assertEquals(JID, next.getStringExtra("JID"));
		assertEquals("abc", next.getStringExtra("privateKey"));
		assertEquals("1.10_140101", next.getStringExtra("extrasFirmwareVersion"));
	}

	@Test
	public void wrongKeyAsksForThePasswordAndOpensNothing() throws Exception {
		TestCamera.online(JID, "SNH-1011N", "Hall");
		CameraSetup screen = Robolectric.buildActivity(CameraSetup.class, extras(CameraSetup.class)).setup().get();
		// a model without SD card setup keeps the row hidden
		assertEquals(View.GONE, screen.findViewById(R.id.sdcardLayout).getVisibility());

		screen.findViewById(R.id.generalLayout).performClick();
		TestCamera.replyKey(JID, "other");
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
