package com.priveria.shc.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallatec.smartcam.R;
import com.priveria.shc.main.setup.CameraSetup;
import com.priveria.shc.main.setup.GeneralSetupVoiceRecord;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.DeviceInfoRecord;
import unnamed.VoiceRecorder;
import unnamed.TestCamera;

/** MediaLive: the live screen of one camera and its bottom option bar. */
@RunWith(RobolectricTestRunner.class)
public class MediaLiveTest {

	static final String JID = "cam1@host";

	/** The live screen as the camera list opens it, with the camera's device info as systemData. */
	static MediaLive open(String model) throws Exception {
		TestCamera.online(JID, model, "Garden");
		// the screen the user comes from is in front (it holds the app's context, as in the app)
		Robolectric.buildActivity(CameraSetup.class, new Intent().putExtra("JID", JID).putExtra("privateKey", "abc")).setup();
		DeviceInfoRecord info = new DeviceInfoRecord(new byte[256]);
		info.writeString(DeviceInfoRecord.slot64, model);
		info.writeString(DeviceInfoRecord.slot96, "1.10_140101");
		Intent intent = new Intent().putExtra("JID", JID).putExtra("privateKey", "abc").putExtra("systemData", info.data);
		MediaLive screen = Robolectric.buildActivity(MediaLive.class, intent).setup().get();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return screen;
	}

	@After
	public void logout() throws Exception {
		TestCamera.loggedIn(false);
	}

	@Test
	public void bottomBarHoldsTheFifteenOptions() throws Exception {
		MediaLive screen = open("SNH-P6410BN");
		LinearLayout bar = (LinearLayout) screen.findViewById(R.id.optionBottomLayout);
		assertEquals(MediaLive.BottomOptionMenuEnum.values().length, bar.getChildCount());
		for (MediaLive.BottomOptionMenuEnum option : MediaLive.BottomOptionMenuEnum.values()) {
			assertEquals(option, bar.getChildAt(option.ordinal()).getTag());
		}
		// no video frame has arrived: the capture cannot be saved
		option(screen, MediaLive.BottomOptionMenuEnum.CAPTURE).performClick();
		assertEquals("Could not save.", ShadowToast.getTextOfLatestToast());
		assertFalse(option(screen, MediaLive.BottomOptionMenuEnum.CAPTURE).isSelected());
	}

	@Test
	public void flipPopupShowsTheCameraMode() throws Exception {
		MediaLive screen = open("SNH-P6410BN");
		option(screen, MediaLive.BottomOptionMenuEnum.FLIP).performClick();
		assertTrue(option(screen, MediaLive.BottomOptionMenuEnum.FLIP).isSelected());
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// camera flags: slot 80 = flip (upside down), slot 81 = mirror
		int[][] cases = { { 0, 0, R.id.iv_flip1 }, { 0, 1, R.id.iv_flip2 }, { 1, 0, R.id.iv_flip3 }, { 1, 1, R.id.iv_flip4 } };
		for (int[] c : cases) {
			byte[] record = new byte[128];
			record[80] = (byte) c[0];
			record[81] = (byte) c[1];
			TestCamera.reply(JID, 101, 0, record);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			for (int id : new int[] { R.id.iv_flip1, R.id.iv_flip2, R.id.iv_flip3, R.id.iv_flip4 }) {
				assertEquals("flip " + c[0] + " mirror " + c[1], id == c[2], popup.findViewById(id).isSelected());
			}
		}
	}

	@Test
	public void brightnessPopupShowsTheCameraStep() throws Exception {
		MediaLive screen = open("SNH-P6410BN");
		option(screen, MediaLive.BottomOptionMenuEnum.BRIGHTNESS).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// BN cameras keep ten times the step; a value between steps rounds up
		int[][] cases = { { 70, 7 }, { 65, 7 }, { 10, 1 }, { 100, 10 } };
		for (int[] c : cases) {
			byte[] record = new byte[420];
			record[105] = (byte) c[0];
			TestCamera.reply(JID, 80, 0, record);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			assertEquals(c[1], ((SeekBar) popup.findViewById(R.id.sb_brightness)).getProgress());
			assertEquals(String.valueOf(c[1]), ((TextView) popup.findViewById(R.id.tv_brightness_size)).getText().toString());
		}
	}

	@Test
	public void anEmptyVoiceSlotIsRecordedNamedAndSaved() throws Exception {
		MediaLive live = open("SNH-P6410BN");
		// the voice list shows once the camera answers the talk request (not played here): the
		// record screen opens with what the list's empty third slot hands it
		Bundle slot = new Bundle();
		slot.putInt("voiceIndex", 2);
		slot.putBoolean("voiceEmpty", true);
		slot.putString("from", MediaLive.class.getSimpleName());
		slot.putBundle("bundleMediaLive", live.getIntent().getExtras());
		GeneralSetupVoiceRecord record = Robolectric.buildActivity(GeneralSetupVoiceRecord.class, new Intent().putExtras(slot)).setup().get();
		View apply = record.findViewById(R.id.btn_apply);
		View recordButton = record.findViewById(R.id.ib_record);
		assertFalse(apply.isEnabled());
		recordButton.performClick();
		assertEquals(record.getString(R.string.recording), ((TextView) record.findViewById(R.id.statusTextView)).getText().toString());
		// the host's microphone delivers at once: the take reaches the 30 s cap and stops by itself
		for (int i = 0; i < 50 && recordButton.isSelected(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertFalse(recordButton.isSelected());
		assertEquals("30", ((TextView) record.findViewById(R.id.timeTextView)).getText().toString());
		((EditText) record.findViewById(R.id.et_voice_name)).setText("Welcome");
		assertTrue(apply.isEnabled());
		apply.performClick();
		ShadowLooper.idleMainLooper();
		Intent back = shadowOf(record).getNextStartedActivity();
		assertEquals(MediaLive.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("checkCmdUser", false));
		assertEquals("Welcome", VoiceRecorder.getInstance().voiceList.get(2));
		assertTrue(VoiceRecorder.getInstance().getVoiceDuration(2) >= 30);
	}

	static ImageView option(MediaLive screen, MediaLive.BottomOptionMenuEnum option) {
		return (ImageView) ((LinearLayout) screen.findViewById(R.id.optionBottomLayout)).getChildAt(option.ordinal());
	}
}
