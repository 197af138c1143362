package com.priveria.shc.main.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallatec.smartcam.R;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.constant.SHCConstant.EnumCameraModel;
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.main.wizard.WifiOnActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.FirmwareDataSerializer;
import unnamed.TimedWorkers;
import unnamed.UserPrefs;

/**
 * The camera list tab: known cameras (made known here as an event notification makes them known)
 * online first; an offline camera offers the network wizard; an online one is asked for its
 * certificate, which the stand-in engine never delivers.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {

	private static void known(String serial, String nickName, boolean online) {
		RosterInfo camera = new RosterInfo(serial + "@xmpp.example", nickName, EnumCameraModel.MODEL_SNH_P6410BN.model, online);
		Intent notification = new Intent().putExtra(RootActivity.FLAG, RootActivity.MOVE_TO_CAMERA_HOME)
				.putExtra("JID", camera.getJid()).putExtra("rosterInfo", new FirmwareDataSerializer().serialize(camera));
		RootActivity root = Robolectric.buildActivity(RootActivity.class, notification).setup().get();
		Robolectric.buildActivity(CameraHome.class, shadowOf(root).getNextStartedActivity()).setup().get().stopTimeOut();
	}

	@Test
	public void camerasAreListedOnlineFirstAndATapActsOnTheirState() throws Exception {
		UserPrefs.saveUserInfo(RuntimeEnvironment.getApplication(), true, "kim2024", "Secret-77");
		known("cam0101", "Porch", false);
		known("cam0102", "Kitchen", true);

		CameraList list = Robolectric.buildActivity(CameraList.class, new Intent().putExtra("wizardType", 10000)).setup().get();
		ShadowLooper.idleMainLooper();
		// the app class is MyCamApplication: no "add camera" row
		assertEquals(View.GONE, list.findViewById(R.id.ll_add_camera).getVisibility());
		ListView cameras = (ListView) list.findViewById(R.id.xmlDSLListView);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < cameras.getAdapter().getCount(); i++) {
			View row = cameras.getAdapter().getView(i, null, new FrameLayout(list));
			names.add(((TextView) row.findViewById(R.id.xmlCamName)).getText().toString());
		}
		int porch = names.indexOf("Porch");
		int kitchen = names.indexOf("Kitchen");
		assertTrue(names.toString(), kitchen >= 0 && porch > kitchen);

		// offline: the network wizard is offered ("yes"; no Wi-Fi here, so turn it on first)
		ShadowAlertDialog.reset();
		cameras.performItemClick(null, porch, 0);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.not_connect_camera_set_wifi) + "\n\n" + list.getString(R.string.select_off_camera_popup_describe),
				shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent wizard = shadowOf(list).getNextStartedActivity();
		assertEquals(WifiOnActivity.class.getName(), wizard.getComponent().getClassName());
		assertEquals(10006, wizard.getIntExtra("wizardType", 0));

		// online: the certificate request waits; when the check runs out the user is told
		ShadowToast.reset();
		cameras.performItemClick(null, kitchen, 0);
		assertTrue("a check is running", list.isRunningTimeCheck());
		TimedWorkers.expireScreenTimeouts();
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(list.getString(R.string.Camera_Not_Connected), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(list).getNextStartedActivity());
	}
}
