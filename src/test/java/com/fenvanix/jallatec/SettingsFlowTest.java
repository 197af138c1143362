package com.fenvanix.jallatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The live view's settings: SettingsActivity (remember password, the Tour / Mail / Audio rows, the
 * save folder) and the per-camera list it opens (SettingListActivity in its three modes).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SettingsFlowTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		new DatabaseHelper(app).createDatabase();
		new CameraList(app).deleteAllCamera();
		new ChannelMap(app).resetAllChannel();
	}

	/** Stores a camera of the installation at 127.0.0.1 and gives it the next free live-view slot. */
	static Camera store(String name, String installation, int httpsPort, int streamPort) {
		Application app = RuntimeEnvironment.getApplication();
		Camera camera = new Camera();
		camera.mName = name;
		camera.mHostname = "127.0.0.1";
		camera.mHttpsPort = httpsPort;
		camera.mPort = streamPort;
		camera.mChannel = 2;
		camera.mNumInstallation = installation;
		CameraList cameras = new CameraList(app);
		assertTrue(cameras.insertCamera(camera));
		Camera stored = cameras.cameraAtIndex(cameras.count() - 1);
		ChannelMap channels = new ChannelMap(app);
		int slot = 0;
		while (channels.cameraAtIndex(slot) != null) {
			slot++;
		}
		assertTrue(channels.setCameraAtIndex(stored, slot));
		return stored;
	}

	/** The live view of the stored cameras, as the login opens it. */
	static CameraMonitorActivity liveView() {
		return Robolectric.buildActivity(CameraMonitorActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CameraMonitorActivity.class)).setup().get();
	}

	/** Opens the screen that from started for result with requestCode. */
	static <T extends Activity> T follow(Activity from, Class<T> type, int requestCode) {
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull(next);
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		assertEquals(requestCode, next.requestCode);
		return Robolectric.buildActivity(type, next.intent).setup().get();
	}

	static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static SettingListActivity openRow(SettingsActivity settings, int row, int mode) {
		settings.findViewById(row).performClick();
		SettingListActivity list = follow(settings, SettingListActivity.class, mode);
		assertEquals(mode, list.getIntent().getIntExtra("mode", 0));
		return list;
	}

	private static SettingListCell cell(ListView list, int position) {
		return (SettingListCell) list.getAdapter().getView(position, null, list);
	}

	@Test
	public void rememberPasswordIsStoredOnSaveOnly() {
		store("Hall", "ALL", 443, 6001);
		CameraMonitorActivity live = liveView();
		live.findViewById(R.id.menu_setting).performClick();
		SettingsActivity settings = follow(live, SettingsActivity.class, 300);
		CheckBox remind = (CheckBox) settings.findViewById(R.id.set_password_remind_check);
		assertFalse(remind.isChecked());

		remind.setChecked(true);
		settings.findViewById(R.id.btn_cancel).performClick();
		assertFalse(new UserSettings(app).isPasswordRemind());

		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((CheckBox) again.findViewById(R.id.set_password_remind_check)).setChecked(true);
		again.findViewById(R.id.btn_save).performClick();
		assertTrue(new UserSettings(app).isPasswordRemind());
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		assertTrue(((CheckBox) Robolectric.buildActivity(SettingsActivity.class).setup().get()
				.findViewById(R.id.set_password_remind_check)).isChecked());
	}

	@Test
	public void audioAndTourChoicesAreStoredPerCamera() {
		store("Hall", "ALL", 443, 6001);
		store("Garage", "ALL", 443, 6002);
		store("Doorbell", "ALL", 443, 0);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		SettingListActivity audio = openRow(settings, R.id.settings_audio, 130);
		assertEquals(View.GONE, audio.findViewById(R.id.setting_tour_control).getVisibility());
		ListView list = (ListView) audio.findViewById(android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		// a camera without a stream port is shown greyed, without a box
		assertFalse(cell(list, 2).isEnabled());
		assertEquals(View.GONE, cell(list, 2).findViewById(R.id.set_list_check).getVisibility());
		tap(list, 1);
		assertTrue(cell(list, 1).getChecked());
		audio.findViewById(R.id.btn_save).performClick();
		assertTrue(audio.isFinishing());
		CameraList cameras = new CameraList(app);
		assertFalse(cameras.cameraAtIndex(0).mAudio);
		assertTrue(cameras.cameraAtIndex(1).mAudio);

		// tour: cameras on/off and the interval, 5 s at the left end of the bar
		SettingListActivity tour = openRow(settings, R.id.settings_tour, 110);
		assertEquals(View.VISIBLE, tour.findViewById(R.id.setting_tour_control).getVisibility());
		assertEquals("5", ((TextView) tour.findViewById(R.id.tour_interval)).getText().toString());
		ListView tourList = (ListView) tour.findViewById(android.R.id.list);
		tap(tourList, 0);
		((SeekBar) tour.findViewById(R.id.setting_tour_seek)).setProgress(25);
		assertEquals("30", ((TextView) tour.findViewById(R.id.tour_interval)).getText().toString());
		tour.findViewById(R.id.btn_save).performClick();
		assertEquals(30, new UserSettings(app).getTourTime());
		assertTrue(cameras.cameraAtIndex(0).mTour);
		assertFalse(cameras.cameraAtIndex(1).mTour);
		assertTrue(cameras.cameraAtIndex(1).mAudio);

		// Cancel keeps what is stored
		SettingListActivity cancelled = openRow(settings, R.id.settings_tour, 110);
		assertEquals(25, ((SeekBar) cancelled.findViewById(R.id.setting_tour_seek)).getProgress());
		tap((ListView) cancelled.findViewById(android.R.id.list), 0);
		cancelled.findViewById(R.id.btn_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertTrue(cameras.cameraAtIndex(0).mTour);
	}

	@Test
	public void mailSettingsArePostedToEveryCameraWithAStream() throws Exception {
		try (LoopbackHttpsCamera camera = new LoopbackHttpsCamera(
				(exchange, body) -> LoopbackServer.reply(exchange, 200, "text/html", "OK"))) {
			store("Hall", "ALL", camera.port(), 6001);
			store("Doorbell", "ALL", camera.port(), 0);
			store("Garage", "ALL", camera.port(), 6002);
			SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
			SettingListActivity mail = openRow(settings, R.id.settings_noty_mail, 120);
			assertEquals(View.GONE, mail.findViewById(R.id.setting_list).getVisibility());
			assertEquals(View.VISIBLE, mail.findViewById(R.id.setting_email_control).getVisibility());

			((EditText) mail.findViewById(R.id.setting_noti_email)).setText("ana@home.example");
			((CheckBox) mail.findViewById(R.id.check_noti_mail)).setChecked(true);
			mail.findViewById(R.id.btn_save).performClick();

			assertEquals(Boolean.TRUE, LoginFlowTest.await(() -> mail.isFinishing() ? Boolean.TRUE : null));
			assertEquals(Activity.RESULT_OK, shadowOf(mail).getResultCode());
			UserSettings stored = new UserSettings(app);
			assertEquals("ana@home.example", stored.getNotiEmail());
			assertTrue(stored.getEnableNotiEmail());
			String post = "POST /email_control.htm\nenable_email=on&recv_email=ana@home.example&useExternalSMTP=off"
					+ "&server_SMTP=&user=&passwd=&useSSL=off";
			assertEquals(2, camera.requests.size());
			assertEquals(post, camera.requests.get(0));
			assertEquals(post, camera.requests.get(1));

			// the next visit shows the stored address; switched off, the cameras are told "off"
			SettingListActivity again = openRow(settings, R.id.settings_noty_mail, 120);
			assertEquals("ana@home.example", ((EditText) again.findViewById(R.id.setting_noti_email)).getText().toString());
			CheckBox box = (CheckBox) again.findViewById(R.id.check_noti_mail);
			assertTrue(box.isChecked());
			box.performClick();
			again.findViewById(R.id.btn_save).performClick();
			LoginFlowTest.await(() -> camera.requests.size() == 4 && again.isFinishing() ? Boolean.TRUE : null);
			assertTrue(camera.requests.get(3), camera.requests.get(3).startsWith("POST /email_control.htm\nenable_email=off&recv_email=&"));
			assertFalse(new UserSettings(app).getEnableNotiEmail());
		}
	}

	/** Hands the result of from back to the screen that started it. */
	private static void giveBack(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void theSaveFolderRowChoosesTheFolderClipsAreSavedIn() {
		File clips = new File(Environment.getExternalStorageDirectory(), "Clips");
		assertTrue(clips.isDirectory() || clips.mkdirs());
		assertEquals("/sdcard/MyCam/", new UserSettings(app).getSaveFilePath());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.settings_record_folder).performClick();
		FileExplorerActivity chooser = follow(settings, FileExplorerActivity.class, 140);
		ListView folders = (ListView) ((FrameLayout) chooser.findViewById(R.id.frameLayout1)).getChildAt(0);
		tap(folders, ((ArrayAdapter<String>) folders.getAdapter()).getPosition("Clips/"));
		chooser.findViewById(R.id.btn_save).performClick();
		giveBack(chooser, settings);
		assertEquals(clips.getAbsolutePath() + "/", new UserSettings(app).getSaveFilePath());
	}

	@Test
	public void aBarButtonOfASubScreenIsReplayedByTheLiveView() {
		store("Hall", "ALL", 1, 6001);
		CameraMonitorActivity live = liveView();

		// Layout on the bar of the tour list: the list and Settings close, the live view opens Layout
		live.findViewById(R.id.menu_setting).performClick();
		SettingsActivity settings = follow(live, SettingsActivity.class, 300);
		SettingListActivity tour = openRow(settings, R.id.settings_tour, 110);
		tour.findViewById(R.id.menu_layout).performClick();
		giveBack(tour, settings);
		assertEquals(3, shadowOf(settings).getResultCode());
		assertEquals(5, shadowOf(settings).getResultIntent().getIntExtra("controlbar_result", 0));
		giveBack(settings, live);
		follow(live, ChannelListActivity.class, 200);

		// Settings on the title bar of the memory list: the live view opens Settings
		live.findViewById(R.id.menu_memory).performClick();
		MemoryListActivity memory = follow(live, MemoryListActivity.class, 400);
		memory.findViewById(R.id.top_settingbutton).performClick();
		assertEquals(4, shadowOf(memory).getResultCode());
		giveBack(memory, live);
		follow(live, SettingsActivity.class, 300);
	}
}
