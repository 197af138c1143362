package com.priveria.shc.main.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallatec.smartcam.R;
import com.priveria.shc.main.event.EventList;
import com.priveria.shc.main.login.SignIn;
import com.priveria.shc.main.wizard.WifiOnActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.PlatformCamera;
import unnamed.RosterManager;

/**
 * The camera list tab after a login: the account's cameras (stubs/data/cameras.tsv, their presence
 * through the call engine) online first; an offline camera offers the network wizard, its arrow its
 * events; an online camera's arrow checks the camera's key and opens its home.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {

	/** Closes the screens (their key checks), logs out and puts the cameras back. */
	@After
	public void logOut() throws Exception {
		PlatformCamera.logout();
	}

	private static View row(CameraList list, int position) {
		ListView cameras = (ListView) list.findViewById(R.id.xmlDSLListView);
		return cameras.getAdapter().getView(position, null, new FrameLayout(list));
	}

	@Test
	public void theAccountsCamerasAreListedOnlineFirstAndATapActsOnTheirState() throws Exception {
		Intent tab = SignIn.logIn("homeuser01", "Sun4rise#2026");
		CameraList list = PlatformCamera.open(CameraList.class, tab);
		ListView cameras = (ListView) list.findViewById(R.id.xmlDSLListView);
		SignIn.waitFor(() -> cameras.getAdapter().getCount() == 6);
		// the app class is MyCamApplication: no "add camera" row
		assertEquals(View.GONE, list.findViewById(R.id.ll_add_camera).getVisibility());
		List<String> names = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			names.add(((TextView) row(list, i).findViewById(R.id.xmlCamName)).getText().toString());
		}
		assertEquals(Arrays.asList("Attic", "Door", "Garden", "Hall", "Garage", "Porch"), names);
		assertEquals(false, row(list, 5).findViewById(R.id.xmlNextIcon).isSelected());

		// offline: the network wizard is offered ("yes"; no Wi-Fi here, so turn it on first); its arrow
		// opens its events
		ShadowAlertDialog.reset();
		cameras.performItemClick(null, 5, 0);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.not_connect_camera_set_wifi) + "\n\n" + list.getString(R.string.select_off_camera_popup_describe),
				shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent wizard = shadowOf(list).getNextStartedActivity();
		assertEquals(WifiOnActivity.class.getName(), wizard.getComponent().getClassName());
		assertEquals(10006, wizard.getIntExtra("wizardType", 0));
		row(list, 5).findViewById(R.id.xmlNextIcon).performClick();
		Intent events = shadowOf(list).getNextStartedActivity();
		assertEquals(EventList.class.getName(), events.getComponent().getClassName());
		assertEquals("ze6110a00000003@im.service.example/SNH-E6110BN", events.getStringExtra("JID"));

		// online: the arrow asks the camera for its key and device info, then opens its home
		row(list, 3).findViewById(R.id.xmlNextIcon).performClick();
		SignIn.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent home = shadowOf(list).getNextStartedActivity();
		assertEquals(CameraHome.class.getName(), home.getComponent().getClassName());
		assertEquals("zp6410a00000001@im.service.example/SNH-P6410BN", home.getStringExtra("JID"));
		assertEquals("a1b2c3d4", home.getStringExtra("privateKey"));
	}

	@Test
	public void aNewIntentKeepsTheListFollowingTheRoster() throws Exception {
		Intent tab = SignIn.logIn("homeuser01", "Sun4rise#2026");
		ActivityController<CameraList> controller = Robolectric.buildActivity(CameraList.class, tab).setup();
		try {
			CameraList list = controller.get();
			ListView cameras = (ListView) list.findViewById(R.id.xmlDSLListView);
			SignIn.waitFor(() -> cameras.getAdapter().getCount() == 6);
			// the screen is started again with a new intent (onNewIntent), then a camera is renamed
			controller.newIntent(new Intent(tab));
			ShadowLooper.idleMainLooper();
			RosterManager.getInstance().changeNickName("zp6410a00000001@im.service.example", "Loft");
			SignIn.waitFor(() -> {
				for (int i = 0; i < cameras.getAdapter().getCount(); i++) {
					if ("Loft".equals(((TextView) row(list, i).findViewById(R.id.xmlCamName)).getText().toString())) {
						return true;
					}
				}
				return false;
			});
		} finally {
			controller.pause().stop().destroy();
		}
	}
}
