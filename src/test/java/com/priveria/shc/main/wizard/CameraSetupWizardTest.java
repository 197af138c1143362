package com.priveria.shc.main.wizard;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Spinner;

import com.jallatec.smartcam.R;
import com.priveria.shc.main.live.MediaLive;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.PlatformCamera;

/** The setup wizard after a camera was added: its pages, the camera's answers between them, and its end. */
@RunWith(RobolectricTestRunner.class)
public class CameraSetupWizardTest {

	@After
	public void logout() throws Exception {
		PlatformCamera.logout();
	}

	/** The wired wizard as the add-camera success screen opens it (the camera's key and firmware given). */
	static Intent added() {
		return new Intent().putExtra("JID", PlatformCamera.JID).putExtra("privateKey", PlatformCamera.KEY).putExtra("modelName", "SNH-P6410BN")
				.putExtra("extrasFirmwareVersion", "1.12_150310").putExtra("wizardType", 10002);
	}

	static <T extends Fragment> T page(WiredCameraSetupFragmentActivity screen, Class<T> type) {
		for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		return null;
	}

	static void next(Fragment page) throws Exception {
		page.getView().findViewById(R.id.btnNext).performClick();
		PlatformCamera.settle();
	}

	@Test
	public void wiredWizardGoesThroughItsPagesToTheLiveView() throws Exception {
		PlatformCamera.home();
		WiredCameraSetupFragmentActivity screen = Robolectric.buildActivity(WiredCameraSetupFragmentActivity.class, added()).setup().get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		assertEquals(0, pager.getCurrentItem());
		// half a second after start the time page asks for the camera's time record: zone 5
		Thread.sleep(700);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		TimeFragment time = page(screen, TimeFragment.class);
		Spinner zone = (Spinner) time.getView().findViewById(R.id.Time_Setup_layout_02_Spinner);
		PlatformCamera.waitFor(() -> zone.getSelectedItemPosition() == 5);
		zone.setSelection(4);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// the camera stores the new time record: the wizard moves on to the event page, then the network page (a BN
		// camera's wizard has these three)
		next(time);
		PlatformCamera.waitFor(() -> pager.getCurrentItem() == 1);
		next(page(screen, EventFragment.class));
		PlatformCamera.waitFor(() -> pager.getCurrentItem() == 2);
		next(page(screen, NetworkFragment.class));

		// the last page: the camera is set up; OK opens its live view after the key check
		String done = screen.getString(R.string.add_camera_setting_complete_text);
		PlatformCamera.waitFor(() -> PlatformCamera.showing(done));
		PlatformCamera.dialog(done).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(MediaLive.class.getName(), PlatformCamera.next(screen).getComponent().getClassName());
	}
}
