package com.priveria.shc.main.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jallatec.smartcam.R;
import com.priveria.shc.main.event.EventList;
import com.priveria.shc.main.tab.CameraList;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.EventNotifier;
import unnamed.TestCamera;
import unnamed.UserPrefs;

/**
 * An event chat from a camera while the camera list is in front: the popup (PushAlert) with Live /
 * Event, or OK for an error; while the app's screens are in the background, a toast instead.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAlertTest {

	private static final String JID = "cam0301@im.service.example";
	private static final String MODEL = "SNH-P6410BN";

	@After
	public void logout() throws Exception {
		TestCamera.loggedIn(false);
	}

	/** The popup's dialog (the screen behind may show its own "Connecting" dialog meanwhile). */
	private static AlertDialog popup(Intent event) throws Exception {
		PushAlert alert = Robolectric.buildActivity(PushAlert.class, event).setup().get();
		Field dialog = PushAlert.class.getDeclaredField("dialog");
		dialog.setAccessible(true);
		return (AlertDialog) dialog.get(alert);
	}

	@Test
	public void eventPopupOpensTheCameraEventsAndErrorsOnlyTellAndInTheBackgroundAToastShows() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UserPrefs.saveUserInfo(context, true, "kim2024", "Secret-77");
		UserPrefs.setUsePushAlert(context, true);
		UserPrefs.setUsePopupAlert(context, true);
		TestCamera.online(JID, MODEL, "Porch");
		// as at a fresh start (a screen of an earlier test may have left a dialog up, which holds popups back)
		EventNotifier.getInstance().isUse = true;
		EventNotifier.getInstance().isAlive = false;
		ActivityController<CameraList> controller = Robolectric.buildActivity(CameraList.class, new Intent().putExtra("wizardType", 10000)).setup();
		CameraList list = controller.get();

		// the app's screens in the background: a toast names the event and the camera
		controller.pause();
		TestCamera.chat(JID + "/" + MODEL, "Audio Detection 12-14-2026 22:50:00");
		ShadowLooper.idleMainLooper();
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals(list.getString(R.string.Audio_Detection_Noti), ((TextView) toast.findViewById(R.id.common_toast_title)).getText().toString());
		assertEquals("- Porch -", ((TextView) toast.findViewById(R.id.common_toast_camera_name)).getText().toString());
		assertEquals("14-12-2026 22:50:00", ((TextView) toast.findViewById(R.id.common_toast_date)).getText().toString());
		controller.resume();

		// an SD card error only tells: OK, no way to the camera
		TestCamera.chat(JID + "/" + MODEL, "SD error 12-14-2026 22:40:00");
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = popup(shadowOf(list).getNextStartedActivity());
		assertEquals(list.getString(R.string.sdcard_error_reboot_camera), ((TextView) shadowOf(dialog).getCustomTitleView().findViewById(R.id.title)).getText().toString());
		assertEquals(list.getString(R.string.OK), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(!dialog.isShowing());

		// a detection: Live or Event
		TestCamera.chat(JID + "/" + MODEL, "Motion Detection 12-14-2026 22:30:05");
		ShadowLooper.idleMainLooper();
		Intent event = shadowOf(list).getNextStartedActivity();
		assertEquals(PushAlert.class.getName(), event.getComponent().getClassName());
		dialog = popup(event);
		assertTrue(dialog.isShowing());
		assertEquals(list.getString(R.string.Motion_Detection_Noti), ((TextView) shadowOf(dialog).getCustomTitleView().findViewById(R.id.title)).getText().toString());
		assertEquals("- Porch -\n14-12-2026 22:30:05", shadowOf(dialog).getMessage().toString());
		assertEquals(list.getString(R.string.Live), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		// Event: the camera's key is checked, then its event list opens
		UserPrefs.setPrivateKeyValue(context, JID, "abc");
		TestCamera.tokenValid(context);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		TestCamera.replyKeyAndInfo(JID + "/" + MODEL, "abc", MODEL, "1.10_140101");
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Intent events = shadowOf(list).getNextStartedActivity();
		assertEquals(EventList.class.getName(), events.getComponent().getClassName());
		assertEquals(JID + "/" + MODEL, events.getStringExtra("JID"));
		// the list's key-check wait ends here (its thread would show "Connecting" in a later test)
		list.stopTimeOut();
		ShadowLooper.idleMainLooper();
	}
}
