package com.priveria.shc.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallatec.smartcam.R;
import com.priveria.shc.main.event.EventList;
import com.priveria.shc.main.setup.GeneralSetupVoiceRecord;
import com.priveria.shc.main.tab.CameraHome;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import standin.Table;

import unnamed.CameraUtils;
import unnamed.PlatformCamera;
import unnamed.StreamBuffer;
import unnamed.VoiceRecorder;

/** MediaLive: the live screen of one camera, its call, and its bottom option bar with the camera's answers. */
@RunWith(RobolectricTestRunner.class)
public class MediaLiveTest {

	/** The live screen as the camera's home opens it (key check, token), once the call to the camera is in progress. */
	static MediaLive open() throws Exception {
		Intent live = PlatformCamera.click(PlatformCamera.home(), R.id.xmlSMLiveBtn);
		assertEquals(MediaLive.class.getName(), live.getComponent().getClassName());
		MediaLive screen = PlatformCamera.open(MediaLive.class, live);
		PlatformCamera.waitFor(() -> StreamBuffer.getInstance().count == 330);
		return screen;
	}

	@After
	public void logout() throws Exception {
		PlatformCamera.logout();
	}

	static ImageView option(MediaLive screen, MediaLive.BottomOptionMenuEnum option) {
		return (ImageView) ((LinearLayout) screen.findViewById(R.id.optionBottomLayout)).getChildAt(option.ordinal());
	}

	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void bottomBarHoldsTheFifteenOptions() throws Exception {
		MediaLive screen = open();
		LinearLayout bar = (LinearLayout) screen.findViewById(R.id.optionBottomLayout);
		assertEquals(MediaLive.BottomOptionMenuEnum.values().length, bar.getChildCount());
		for (MediaLive.BottomOptionMenuEnum option : MediaLive.BottomOptionMenuEnum.values()) {
			assertEquals(option, bar.getChildAt(option.ordinal()).getTag());
		}
	}

	/**
	 * Records the live picture on the phone: the button starts the recorder, stopping is allowed after five seconds
	 * of recording, and the recorder reports the recording's end.
	 */
	public static void recordOnThePhone(MediaLive screen, String cameraName) throws Exception {
		RendererView view = (RendererView) screen.findViewById(R.id.MediaView_Frame);
		PlatformCamera.surface(view);
		// the picture shows: the title names the camera
		TextView title = (TextView) screen.findViewById(R.id.tv_title);
		PlatformCamera.waitFor(() -> view.isReady() && cameraName.equals(title.getText().toString()));
		ImageView record = option(screen, MediaLive.BottomOptionMenuEnum.PHONE_RECORD);
		record.performClick();
		assertEquals(screen.getString(R.string.phone_recording_start_message), ShadowToast.getTextOfLatestToast());
		assertTrue(record.isSelected());
		assertFalse(record.isEnabled());
		PlatformCamera.waitFor(record::isEnabled);
		record.performClick();
		PlatformCamera.waitFor(() -> !record.isSelected());
	}

	/**
	 * An SNH-1010N ("Garden") is not relayed: the live view asks the camera where its RTSP server is (portmap) and
	 * plays its stream from there, and the microphone held sends its sound back on that stream.
	 */
	@Test
	public void aCameraWithoutTheRelayPlaysItsRtspStreamAndHearsTheTalkBack() throws Exception {
		Intent live = PlatformCamera.click(PlatformCamera.home("zn1010a00000002@im.service.example", "5f3a9c1e"), R.id.xmlSMLiveBtn);
		MediaLive screen = PlatformCamera.open(MediaLive.class, live);
		RendererView view = (RendererView) screen.findViewById(R.id.MediaView_Frame);
		PlatformCamera.surface(view);
		TextView title = (TextView) screen.findViewById(R.id.tv_title);
		PlatformCamera.waitFor(() -> view.isReady() && "Garden".equals(title.getText().toString()));
		option(screen, MediaLive.BottomOptionMenuEnum.TWO_WAY).performClick();
		PlatformCamera.waitFor(() -> screen.findViewById(R.id.ll_twoway).getVisibility() == View.VISIBLE);
		View mic = screen.findViewById(R.id.iv_twoway_mic);
		mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		PlatformCamera.waitFor(() -> Table.load("camera-options").where("serial", "zn1010a00000002").stream()
				.anyMatch(row -> row.get("option").equals("talkback") && Long.parseLong(row.get("value")) > 0));
		mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** A camera whose stream is 2560x1440 (a picture of over 4.6 MB once decoded) shows it as a smaller one does. */
	@Test
	public void aCameraStreamingALargePictureShowsIt() throws Exception {
		CameraHome home = PlatformCamera.home("zn1010a00000002@im.service.example", "5f3a9c1e");
		Table profiles = Table.load("camera-profiles");
		for (Map<String, String> row : profiles.where("model", "SNH-1010N")) {
			row.put("width", "2560");
			row.put("height", "1440");
		}
		profiles.save();
		MediaLive screen = PlatformCamera.open(MediaLive.class, PlatformCamera.click(home, R.id.xmlSMLiveBtn));
		RendererView view = (RendererView) screen.findViewById(R.id.MediaView_Frame);
		PlatformCamera.surface(view);
		PlatformCamera.waitFor(view::isReady);
	}

	@Test
	public void theCameraPictureShowsAndACaptureIsSaved() throws Exception {
		// the phone's storage is there
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaLive screen = open();
		RendererView view = (RendererView) screen.findViewById(R.id.MediaView_Frame);
		PlatformCamera.surface(view);
		PlatformCamera.waitFor(view::isReady);
		File saved = new File(CameraUtils.getExternalStorageRoot(), "MyCam");
		int before = saved.exists() ? saved.list().length : 0;
		option(screen, MediaLive.BottomOptionMenuEnum.CAPTURE).performClick();
		assertEquals("Picture saved.", ShadowToast.getTextOfLatestToast());
		assertTrue(option(screen, MediaLive.BottomOptionMenuEnum.CAPTURE).isSelected());
		assertEquals(before + 1, saved.list().length);
	}

	@Test
	public void aFlipChosenIsTheCamerasWhenThePopupOpensAgain() throws Exception {
		MediaLive screen = open();
		option(screen, MediaLive.BottomOptionMenuEnum.FLIP).performClick();
		PlatformCamera.settle();
		View popup = popup();
		// the camera's picture: neither flipped nor mirrored
		assertTrue(popup.findViewById(R.id.iv_flip1).isSelected());
		popup.findViewById(R.id.iv_flip4).performClick();
		PlatformCamera.settle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

		option(screen, MediaLive.BottomOptionMenuEnum.FLIP).performClick();
		PlatformCamera.settle();
		popup = popup();
		assertFalse(popup.findViewById(R.id.iv_flip1).isSelected());
		assertTrue(popup.findViewById(R.id.iv_flip4).isSelected());
	}

	@Test
	public void brightnessPopupShowsTheCameraStep() throws Exception {
		MediaLive screen = open();
		option(screen, MediaLive.BottomOptionMenuEnum.BRIGHTNESS).performClick();
		PlatformCamera.settle();
		View popup = popup();
		// BN cameras keep ten times the step: 50 is step 5
		assertEquals(5, ((SeekBar) popup.findViewById(R.id.sb_brightness)).getProgress());
		assertEquals("5", ((TextView) popup.findViewById(R.id.tv_brightness_size)).getText().toString());
	}

	@Test
	public void infoShowsTheStreamsCodecsSizeAndFrameRate() throws Exception {
		MediaLive screen = open();
		option(screen, MediaLive.BottomOptionMenuEnum.INFO).performClick();
		View popup = popup();
		assertEquals("H.264", ((TextView) popup.findViewById(R.id.tv_video_codec)).getText().toString());
		assertEquals("G.711", ((TextView) popup.findViewById(R.id.tv_audio_codec)).getText().toString());
		assertEquals("640x360", ((TextView) popup.findViewById(R.id.tv_resolution)).getText().toString());
		assertEquals("10fps", ((TextView) popup.findViewById(R.id.tv_framerate)).getText().toString());
	}

	@Test
	public void recordTwoWayAndNightVisionGetTheCamerasAnswers() throws Exception {
		MediaLive screen = open();
		// record on the camera's SD card: its card state, then the recording's number; the button shows it
		ImageView record = option(screen, MediaLive.BottomOptionMenuEnum.RECORD);
		record.performClick();
		PlatformCamera.waitFor(record::isSelected);
		assertEquals(screen.getString(R.string.LIVE_SAVE_ON_SD_CARD), ShadowToast.getTextOfLatestToast());

		// two-way audio: the camera stops its sound events, then the microphone's popup opens
		option(screen, MediaLive.BottomOptionMenuEnum.TWO_WAY).performClick();
		PlatformCamera.waitFor(() -> screen.findViewById(R.id.ll_twoway).getVisibility() == View.VISIBLE);
		option(screen, MediaLive.BottomOptionMenuEnum.TWO_WAY).performClick();
		PlatformCamera.settle();

		// night vision asked with a key the camera no longer has: it refuses, the password is asked
		Table cameras = Table.load("cameras");
		cameras.find("serial", PlatformCamera.SERIAL).put("key", "e5f6a7b8");
		cameras.save();
		option(screen, MediaLive.BottomOptionMenuEnum.IR_LED).performClick();
		assertTrue(option(screen, MediaLive.BottomOptionMenuEnum.IR_LED).isSelected());
		String asked = screen.getString(R.string.change_password_reconnect);
		PlatformCamera.waitFor(() -> PlatformCamera.showing(asked));
	}

	/** Cloud recording: the camera records a clip and puts it in the cloud, where the camera's Events list it as the user's. */
	@Test
	public void cloudRecordingShowsInTheCamerasEvents() throws Exception {
		CameraHome home = PlatformCamera.home();
		MediaLive live = PlatformCamera.open(MediaLive.class, PlatformCamera.click(home, R.id.xmlSMLiveBtn));
		option(live, MediaLive.BottomOptionMenuEnum.CLOUD).performClick();
		assertEquals(live.getString(R.string.rec_cloud_text), ShadowToast.getTextOfLatestToast());
		PlatformCamera.waitFor(() -> !Table.load("events").where("serial", PlatformCamera.SERIAL).isEmpty());

		EventList events = PlatformCamera.open(EventList.class, PlatformCamera.click(home, R.id.xmlSMHistoryBtn));
		ListView videos = (ListView) events.findViewById(R.id.xmlHMListView);
		PlatformCamera.waitFor(() -> videos.getAdapter().getCount() == 1);
		// EventList's type 2: customer, a recording the user made
		assertEquals(2, videos.getAdapter().getView(0, null, videos).findViewById(R.id.MnS_image).getTag());
	}

	@Test
	public void aScreenInFrontForAMomentThenLeavingLetsThePhoneSleep() throws Exception {
		Intent live = PlatformCamera.click(PlatformCamera.home(), R.id.xmlSMLiveBtn);
		ActivityController<MediaLive> screen = Robolectric.buildActivity(MediaLive.class, live).setup();
		PlatformCamera.waitFor(() -> StreamBuffer.getInstance().count == 330);
		// paused and resumed (a screen in front that leaves it visible), then paused and stopped as the user leaves
		screen.pause().resume().pause().stop();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		screen.destroy();
	}

	@Test
	public void anEmptyVoiceSlotIsRecordedNamedAndSaved() throws Exception {
		MediaLive live = open();
		// the voice list shows once the camera has stopped its sound events; its empty third slot asks to record one
		option(live, MediaLive.BottomOptionMenuEnum.VOICE_PLAY).performClick();
		ListView voices = (ListView) live.findViewById(R.id.popupListView);
		PlatformCamera.waitFor(() -> voices.isShown() && voices.getAdapter() != null);
		voices.performItemClick(voices.getAdapter().getView(2, null, voices), 2, 2);
		PlatformCamera.dialog(live.getString(R.string.no_recorded_voice_rec)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent slot = PlatformCamera.next(live);
		assertEquals(GeneralSetupVoiceRecord.class.getName(), slot.getComponent().getClassName());

		GeneralSetupVoiceRecord record = PlatformCamera.open(GeneralSetupVoiceRecord.class, slot);
		View apply = record.findViewById(R.id.btn_apply);
		View recordButton = record.findViewById(R.id.ib_record);
		assertFalse(apply.isEnabled());
		recordButton.performClick();
		assertEquals(record.getString(R.string.recording), ((TextView) record.findViewById(R.id.statusTextView)).getText().toString());
		// the host's microphone delivers at once: the take reaches the 30 s cap and stops by itself
		PlatformCamera.waitFor(() -> !recordButton.isSelected());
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

	/** A saved voice shorter than the 30 s cap plays to its end: play lets go and recording is offered again. */
	@Test
	public void aShortSavedVoicePlaysToItsEnd() throws Exception {
		open();
		// two seconds of sound (16000 bytes a second) in the fourth slot
		Files.write(VoiceRecorder.getInstance().getVoiceFile(3).toPath(), new byte[32000]);
		GeneralSetupVoiceRecord record = PlatformCamera.open(GeneralSetupVoiceRecord.class, new Intent()
				.putExtra(GeneralSetupVoiceRecord.EXTRAS_VOICE_INDEX, 3).putExtra(GeneralSetupVoiceRecord.EXTRAS_VOICE_NAME, "Bell"));
		View play = record.findViewById(R.id.playImageButton);
		play.performClick();
		assertTrue(play.isSelected());
		assertFalse(record.findViewById(R.id.ib_record).isEnabled());
		PlatformCamera.waitFor(() -> !play.isSelected());
		assertTrue(record.findViewById(R.id.ib_record).isEnabled());
	}
}
