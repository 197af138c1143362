package com.priveria.shc.main.wizard;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Spinner;

import com.jallatec.smartcam.R;
import com.priveria.shc.main.setup.CameraSetup;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.TestCamera;

/** The setup wizard after a camera was added: its pages and the way from one to the next. */
@RunWith(RobolectricTestRunner.class)
public class CameraSetupWizardTest {

	static final String JID = "cam1@host";

	@After
	public void logout() throws Exception {
		TestCamera.loggedIn(false);
	}

	static Intent added(String model) {
		return new Intent().putExtra("JID", JID).putExtra("privateKey", "abc").putExtra("modelName", model)
				.putExtra("extrasFirmwareVersion", "1.10_140101").putExtra("wizardType", 10002);
	}

	@Test
	public void wiredWizardOpensOnTheTimePage() throws Exception {
		TestCamera.online(JID, "SNH-P6410BN", "Garden");
		Robolectric.buildActivity(CameraSetup.class, new Intent().putExtra("JID", JID).putExtra("privateKey", "abc")).setup();
		WiredCameraSetupFragmentActivity screen = Robolectric.buildActivity(WiredCameraSetupFragmentActivity.class, added("SNH-P6410BN")).setup().get();
		Thread.sleep(700);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		assertEquals(0, pager.getCurrentItem());
		TimeFragment time = null;
		for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof TimeFragment) {
				time = (TimeFragment) fragment;
			}
		}
		// half a second after start the first page is shown and asks for the camera's time record; the camera answers with zone 5, no daylight saving
		byte[] record = new byte[200];
		record[118] = 5;
		TestCamera.reply(JID, 18, 0, record);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Spinner zone = (Spinner) time.getView().findViewById(R.id.Time_Setup_layout_02_Spinner);
		assertEquals(5, zone.getSelectedItemPosition());
		zone.setSelection(4);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		time.getView().findViewById(R.id.btnNext).performClick();
		assertEquals(0, pager.getCurrentItem());
		// the camera acknowledges the new time record: the wizard moves on to the event page
		TestCamera.reply(JID, 18, 4, null);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(1, pager.getCurrentItem());
	}
}
