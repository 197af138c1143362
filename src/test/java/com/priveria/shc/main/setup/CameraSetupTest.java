package com.priveria.shc.main.setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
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

import unnamed.FlagRecord;
import unnamed.SwitchBlock;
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
	public void generalRowShowsTheNameAndListsTheVoices() throws Exception {
		GeneralSetup screen = Robolectric.buildActivity(GeneralSetup.class, TimeSetupTest.fromCameraSetup(R.id.generalLayout, "SNH-1011N")).setup().get();
		// the name comes from the roster; the camera's values wait for the firmware list (an outside server)
		assertEquals("Garden", ((EditText) screen.findViewById(R.id.et_name)).getText().toString());
		// the voice row lists the ten voice slots, an empty one as "No voice"
		screen.findViewById(R.id.ll_voice_record).performClick();
		GeneralSetupVoice voices = Robolectric.buildActivity(GeneralSetupVoice.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		ListView slots = (ListView) voices.findViewById(R.id.voicePlayListView);
		assertEquals(10, slots.getAdapter().getCount());
		shadowOf(slots).populateItems();
		assertEquals("No voice", ((TextView) slots.getChildAt(0).findViewById(R.id.contentTextView)).getText().toString());
	}

	@Test
	public void eventRowShowsTheCameraSettingsAndApplySendsTheChange() throws Exception {
		EventSetup screen = Robolectric.buildActivity(EventSetup.class, TimeSetupTest.fromCameraSetup(R.id.eventLayout, "SNH-1011N")).setup().get();
		// the screen reads motion and audio (89), alerts (155), video upload (156), picture upload (1003)
		assertArrayEquals(new int[] { 89, 0 }, TestCamera.lastPacket());
		FlagRecord motion = new FlagRecord(new byte[2100]);
		motion.setSlot1(true);
		motion.setSlot4(3);
		TestCamera.reply(JID, 89, 0, motion.data);
		SwitchBlock alerts = new SwitchBlock(new byte[4]);
		alerts.setSwitch(true);
		TestCamera.reply(JID, 155, 0, alerts.data);
		TestCamera.reply(JID, 156, 0, new byte[300]);
		TestCamera.reply(JID, 1003, 0, new byte[300]);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		CheckBox push = (CheckBox) screen.findViewById(R.id.cbPushAlarm);
		assertTrue(push.isChecked());
		assertTrue(((CheckBox) screen.findViewById(R.id.cbMotionDetection)).isChecked());
		assertEquals(3, ((SeekBar) screen.findViewById(R.id.sb_motion_detection)).getProgress());

		// alerts off: the key check (25), then the alert record (155, set) with the switch off
		push.setChecked(false);
		screen.findViewById(R.id.btn_apply).performClick();
		assertArrayEquals(new int[] { 25, 1 }, TestCamera.lastPacket());
		TestCamera.replyKey(JID, "abc");
		assertArrayEquals(new int[] { 155, 4 }, TestCamera.lastPacket());
		assertFalse(TestCamera.records(screen).switchBlock.isSwitch());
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
