package com.priveria.shc.main.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jallatec.smartcam.R;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.constant.SHCConstant.EnumCameraModel;
import com.priveria.shc.data.RosterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.FirmwareDataSerializer;
import unnamed.TimedWorkers;
import unnamed.UserPrefs;

/**
 * CameraHome as an event notification opens it (RootActivity flag 103 with the camera's roster
 * entry as JSON): the camera's name, the rows its model offers, and the way back to MainTab when
 * the XMPP session (never opened by the stand-in engine) does not come.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraHomeTest {

	private static CameraHome fromNotification(String serial, String nickName, EnumCameraModel model) {
		RosterInfo camera = new RosterInfo(serial + "@xmpp.example", nickName, model.model, true);
		Intent notification = new Intent().putExtra(RootActivity.FLAG, RootActivity.MOVE_TO_CAMERA_HOME)
				.putExtra("JID", camera.getJid()).putExtra(RootActivity.FROM_NOTIFICATION, true)
				.putExtra("rosterInfo", new FirmwareDataSerializer().serialize(camera));
		RootActivity root = Robolectric.buildActivity(RootActivity.class, notification).setup().get();
		Intent home = shadowOf(root).getNextStartedActivity();
		assertEquals(CameraHome.class.getName(), home.getComponent().getClassName());
		return Robolectric.buildActivity(CameraHome.class, home).setup().get();
	}

	@Test
	public void cameraHomeShowsTheCameraAndTheRowsOfItsModel() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UserPrefs.saveUserInfo(context, true, "kim2024", "Secret-77");

		CameraHome home = fromNotification("cam1010", "Garden", EnumCameraModel.MODEL_SNH_1010N);
		assertEquals("Garden", ((TextView) home.findViewById(R.id.tv_model)).getText().toString());
		assertEquals(home.getString(R.string.app_config_camera_home_tittle),
				((TextView) home.findViewById(R.id.nevigationText)).getText().toString());
		assertEquals("no playback on this model", View.GONE, home.findViewById(R.id.playBackLinearLayout).getVisibility());

		home = fromNotification("cam6410", "Hall", EnumCameraModel.MODEL_SNH_P6410BN);
		assertEquals(View.VISIBLE, home.findViewById(R.id.playBackLinearLayout).getVisibility());
		assertEquals(home.getString(R.string.playback), ((TextView) home.findViewById(R.id.tvPlayBack)).getText().toString());

		home = fromNotification("cam6110", "Door", EnumCameraModel.MODEL_SNH_E6110BN);
		assertEquals(home.getString(R.string.events_no_sd), ((TextView) home.findViewById(R.id.tvPlayBack)).getText().toString());

		// no session opens: when the screen's check runs out it goes back to the camera list
		ShadowToast.reset();
		shadowOf(home).clearNextStartedActivities();
		TimedWorkers.expireScreenTimeouts();
		Intent back = null;
		for (int i = 0; i < 100 && back == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			back = shadowOf(home).getNextStartedActivity();
		}
		assertEquals(MainTab.class.getName(), back.getComponent().getClassName());
		assertEquals(home.getString(R.string.Camera_Not_Connected), ShadowToast.getTextOfLatestToast());
	}
}
