package com.priveria.shc.main.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jallatec.smartcam.R;
import com.priveria.shc.main.tab.CameraHome;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Table;
import unnamed.PlatformCamera;

/** CameraSetup: the rows open the setup screens once the camera has answered the key and info requests. */
@RunWith(RobolectricTestRunner.class)
public class CameraSetupTest {

	/** The camera's settings as its home opens them (the key check first). */
	static CameraSetup open() throws Exception {
		CameraHome home = PlatformCamera.home();
		Intent setup = PlatformCamera.click(home, R.id.xmlSMCameraBtn);
		assertEquals(CameraSetup.class.getName(), setup.getComponent().getClassName());
		return Robolectric.buildActivity(CameraSetup.class, setup).setup().get();
	}

	/** The setup screen that a row of the camera's settings opens. */
	static Intent row(int row) throws Exception {
		return PlatformCamera.click(open(), row);
	}

	@After
	public void logout() throws Exception {
		PlatformCamera.logout();
	}

	@Test
	public void timeRowOpensTimeSetupWithTheFirmwareVersion() throws Exception {
		CameraSetup screen = open();
		assertEquals("Hall", ((TextView) screen.findViewById(R.id.tv_model)).getText().toString());
		// a BN model with an SD slot shows the SD card row
		assertEquals(View.VISIBLE, screen.findViewById(R.id.sdcardLayout).getVisibility());

		Intent next = PlatformCamera.click(screen, R.id.timeLayout);
		assertEquals(TimeSetup.class.getName(), next.getComponent().getClassName());
		assertEquals(PlatformCamera.JID, next.getStringExtra("JID"));
		assertEquals(PlatformCamera.KEY, next.getStringExtra("privateKey"));
		assertEquals("1.12_150310", next.getStringExtra("extrasFirmwareVersion"));
	}

	@Test
	public void aKeyChangedOnTheCameraAsksForThePasswordAndOpensNothing() throws Exception {
		CameraSetup screen = open();
		// meanwhile the camera's key was changed (from another phone)
		Table cameras = Table.load("cameras");
		cameras.find("serial", PlatformCamera.SERIAL).put("key", "e5f6a7b8");
		cameras.save();

		screen.findViewById(R.id.generalLayout).performClick();
		String asked = screen.getString(R.string.change_password_reconnect);
		PlatformCamera.waitFor(() -> PlatformCamera.showing(asked));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
