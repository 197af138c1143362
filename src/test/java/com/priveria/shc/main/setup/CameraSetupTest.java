package com.priveria.shc.main.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallatec.smartcam.R;
import com.priveria.shc.main.tab.CameraHome;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
		return PlatformCamera.open(CameraSetup.class, setup);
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

	/** The general settings as the camera's settings open them, once the camera's values are shown. */
	static GeneralSetup general() throws Exception {
		GeneralSetup screen = PlatformCamera.open(GeneralSetup.class, row(R.id.generalLayout));
		TextView firmware = (TextView) screen.findViewById(R.id.tv_cur_version);
		PlatformCamera.waitFor(() -> firmware.getText().length() > 0);
		return screen;
	}

	@Test
	public void generalRowShowsTheCamerasValuesAChangeSavedAndTheVoices() throws Exception {
		GeneralSetup screen = general();
		// the name comes from the roster, the firmware, status LED and picture settings from the camera
		assertEquals("Hall", ((EditText) screen.findViewById(R.id.et_name)).getText().toString());
		assertEquals("v.1.12", ((TextView) screen.findViewById(R.id.tv_cur_version)).getText().toString());
		CheckBox led = (CheckBox) screen.findViewById(R.id.chk_status_led);
		CheckBox date = (CheckBox) screen.findViewById(R.id.chk_display_date);
		assertTrue(led.isChecked());
		assertFalse(date.isChecked());
		led.setChecked(false);
		date.setChecked(true);
		screen.findViewById(R.id.btn_apply).performClick();
		PlatformCamera.waitFor(() -> "Changes saved.".equals(ShadowToast.getTextOfLatestToast()));
		screen = general();
		assertFalse(((CheckBox) screen.findViewById(R.id.chk_status_led)).isChecked());
		assertTrue(((CheckBox) screen.findViewById(R.id.chk_display_date)).isChecked());

		// the voice row lists the ten voice slots, an empty one as "No voice"
		screen.findViewById(R.id.ll_voice_record).performClick();
		GeneralSetupVoice voices = PlatformCamera.open(GeneralSetupVoice.class, shadowOf(screen).getNextStartedActivity());
		ListView slots = (ListView) voices.findViewById(R.id.voicePlayListView);
		assertEquals(10, slots.getAdapter().getCount());
		shadowOf(slots).populateItems();
		assertEquals("No voice", ((TextView) slots.getChildAt(0).findViewById(R.id.contentTextView)).getText().toString());
	}

	@Test
	public void eventRowShowsTheCameraSettingsAndAChangeSavedIsReadBack() throws Exception {
		EventSetup screen = PlatformCamera.open(EventSetup.class, row(R.id.eventLayout));
		// the camera's motion detection (89), audio detection (149) and alerts (1001)
		CheckBox push = (CheckBox) screen.findViewById(R.id.cbPushAlarm);
		PlatformCamera.waitFor(push::isChecked);
		assertTrue(((CheckBox) screen.findViewById(R.id.cbMotionDetection)).isChecked());
		assertEquals(4, ((SeekBar) screen.findViewById(R.id.sb_motion_detection)).getProgress());

		// alerts off: the key check, then the alert record is stored
		push.setChecked(false);
		screen.findViewById(R.id.btn_apply).performClick();
		PlatformCamera.waitFor(() -> "Changes saved.".equals(ShadowToast.getTextOfLatestToast()));
		screen = PlatformCamera.open(EventSetup.class, row(R.id.eventLayout));
		CheckBox motion = (CheckBox) screen.findViewById(R.id.cbMotionDetection);
		PlatformCamera.waitFor(motion::isChecked);
		assertFalse(((CheckBox) screen.findViewById(R.id.cbPushAlarm)).isChecked());
	}

	@Test
	public void eventRowAppliedUnchangedSaysSo() throws Exception {
		EventSetup screen = PlatformCamera.open(EventSetup.class, row(R.id.eventLayout));
		CheckBox push = (CheckBox) screen.findViewById(R.id.cbPushAlarm);
		PlatformCamera.waitFor(push::isChecked);
		screen.findViewById(R.id.btn_apply).performClick();
		assertEquals(screen.getString(R.string.Not_changed_item), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anAudioSensitivitySavedOnA6440IsThatModelsThreshold() throws Exception {
		// the data's SNH-C6440BN, registered to the user
		String serial = "zc6440a00000005";
		Table cameras = Table.load("cameras");
		Map<String, String> camera = cameras.find("serial", serial);
		camera.put("owner", PlatformCamera.USER);
		camera.put("registered", "yes");
		camera.put("key", "c6440k3y");
		camera.put("name", "Shop");
		cameras.save();
		CameraHome home = PlatformCamera.home(serial + "@im.service.example", "c6440k3y");
		CameraSetup setup = PlatformCamera.open(CameraSetup.class, PlatformCamera.click(home, R.id.xmlSMCameraBtn));
		EventSetup screen = PlatformCamera.open(EventSetup.class, PlatformCamera.click(setup, R.id.eventLayout));
		CheckBox audio = (CheckBox) screen.findViewById(R.id.cbAudioDetection);
		PlatformCamera.waitFor(audio::isChecked);

		// the second position: the 6440's threshold 59 goes to the camera (149, after its flag)
		((SeekBar) screen.findViewById(R.id.sb_audio_detection)).setProgress(2);
		screen.findViewById(R.id.btn_apply).performClick();
		PlatformCamera.waitFor(() -> "Changes saved.".equals(ShadowToast.getTextOfLatestToast()));
		String record = null;
		for (Map<String, String> row : Table.load("camera-records").where("camera", serial)) {
			if (row.get("cmd").equals("149")) {
				record = row.get("data");
			}
		}
		assertEquals("3b000000", record.substring(2, 10));

		// opened again, the bar shows the second position
		screen = PlatformCamera.open(EventSetup.class, PlatformCamera.click(setup, R.id.eventLayout));
		CheckBox audioAgain = (CheckBox) screen.findViewById(R.id.cbAudioDetection);
		PlatformCamera.waitFor(audioAgain::isChecked);
		assertEquals(2, ((SeekBar) screen.findViewById(R.id.sb_audio_detection)).getProgress());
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
