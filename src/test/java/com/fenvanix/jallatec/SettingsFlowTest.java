/*
 * Drives the live view's settings screens end to end, chaining them the way Android would. open()
 * builds an activity through setup() and records its controller. follow() checks the intent and
 * request code that the previous screen started for result, then opens that screen. giveBack()
 * delivers a finished screen's result to the screen that started it. Each test starts from
 * emptyDatabase() and adds cameras with store(), and tearDown() destroys every opened screen. Mail
 * tests wait for background work with LoginFlowTest.await, and one test writes the
 * viewer-camera-state table directly to see what saving the mail sends to a camera.
 */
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The live view's settings: SettingsActivity (remember password, the Tour / Mail / Audio rows, the
 * save folder) and the per-camera list it opens (SettingListActivity in its three modes).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFlowTest {

	private Application app;

	@Before
	public void setUp() {
		app = emptyDatabase();
	}

	/** The viewer's database made as the app makes it, with no camera stored and every live-view slot free. */
	static Application emptyDatabase() {
		Application app = RuntimeEnvironment.getApplication();
		// The database is created first, so that emptying the camera list and freeing every slot
		// act on it and no rows from an earlier test remain.
		new DatabaseHelper(app).createDatabase();
		new CameraList(app).deleteAllCamera();
		new ChannelMap(app).resetAllChannel();
		return app;
	}

	/**
	 * Stores the camera of the stand-ins' data (viewer-cameras.tsv) with that name as the viewer's
	 * login does, and gives it the next free live-view slot; the live view shows all installations.
	 */
	static Camera store(String name) throws Exception {
		// Started here as well, because the table row is read before any test setup has touched
		// it.
		standin.StandIns.start();
		Map<String, String> row = standin.Table.load("viewer-cameras").find("name", name);
		Camera camera = new Camera();
		camera.mName = name;
		camera.mHostname = row.get("host");
		camera.mHttpsPort = Integer.parseInt(row.get("httpPort"));
		// Every stored camera gets channel 2 and sound on, which is why the audio list starts with
		// every cell checked.
		camera.mPort = Integer.parseInt(row.get("movPort"));
		camera.mUsername = row.get("user");
		camera.mPassword = row.get("password");
		camera.mChannel = 2;
		camera.mAudio = true;
		camera.mNumInstallation = row.get("installation");
		Application app = RuntimeEnvironment.getApplication();
		CameraList cameras = new CameraList(app);
		assertTrue(cameras.insertCamera(camera));
		// The camera is read back as the last row of the list instead of reusing the object passed
		// in; that stored copy is what goes into the slot and is returned.
		Camera stored = cameras.cameraAtIndex(cameras.count() - 1);
		ChannelMap channels = new ChannelMap(app);
		// Takes the first free slot. After emptyDatabase(), storing Hall, Garden and Porch in turn
		// gives them slots 0, 1 and 2.
		int slot = 0;
		while (channels.cameraAtIndex(slot) != null) {
			slot++;
		}
		assertTrue(channels.setCameraAtIndex(stored, slot));
		new UserSettings(app).setInstallations("ALL");
		return stored;
	}

	/**
	 * Static and shared by every test; close() empties it after each test, so controllers never
	 * pile up across tests.
	 */
	private static final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

	/** Starts a screen as Android does; close() leaves it (its camera streams stop). */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** Leaves the screens that open() started, newest first. */
	static void close() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			// Screens are left newest first, so a screen opened from another ends before the one
			// that opened it.
			opened.get(i).pause().stop().destroy();
		}
		opened.clear();
	}

	/** The live view of the stored cameras, as the login opens it. */
	static CameraMonitorActivity liveView() {
		return open(CameraMonitorActivity.class, new Intent(RuntimeEnvironment.getApplication(), CameraMonitorActivity.class));
	}

	/** Opens the screen that from started for result with requestCode. */
	static <T extends Activity> T follow(Activity from, Class<T> type, int requestCode) {
		// Takes the next pending start-for-result off the queue. A second click on the same screen
		// therefore needs a second follow(), and a screen that started nothing fails the next
		// assertion.
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull(next);
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		assertEquals(requestCode, next.requestCode);
		return open(type, next.intent);
	}

	static void tap(ListView list, int position) {
		// Builds a fresh item view from the adapter and passes the position as both position and
		// id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static SettingListActivity openRow(SettingsActivity settings, int row, int mode) {
		settings.findViewById(row).performClick();
		SettingListActivity list = follow(settings, SettingListActivity.class, mode);
		// The mode extra must equal the request code: 110 for tour, 120 for mail, 130 for audio.
		assertEquals(mode, list.getIntent().getIntExtra("mode", 0));
		return list;
	}

	private static SettingListCell cell(ListView list, int position) {
		// getView builds a new cell on each call, so its checked state shows the adapter's data at
		// that moment rather than a view kept from before a tap.
		return (SettingListCell) list.getAdapter().getView(position, null, list);
	}

	@After
	public void tearDown() {
		close();
	}

	@Test
	public void rememberPasswordIsStoredOnSaveOnly() throws Exception {
		store("Hall");
		CameraMonitorActivity live = liveView();
		live.findViewById(R.id.menu_setting).performClick();
		// The live view opens Settings with request code 300.
		SettingsActivity settings = follow(live, SettingsActivity.class, 300);
		CheckBox remind = (CheckBox) settings.findViewById(R.id.set_password_remind_check);
		assertFalse(remind.isChecked());

		remind.setChecked(true);
		// Cancel drops the ticked box, so the stored value stays off.
		settings.findViewById(R.id.btn_cancel).performClick();
		assertFalse(new UserSettings(app).isPasswordRemind());

		// Built directly, without going through the live view, because only the stored flag
		// matters here.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((CheckBox) again.findViewById(R.id.set_password_remind_check)).setChecked(true);
		again.findViewById(R.id.btn_save).performClick();
		assertTrue(new UserSettings(app).isPasswordRemind());
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		// A new screen reads the saved flag back and shows the box ticked.
		assertTrue(((CheckBox) Robolectric.buildActivity(SettingsActivity.class).setup().get()
				.findViewById(R.id.set_password_remind_check)).isChecked());
	}

	@Test
	public void audioAndTourChoicesAreStoredPerCamera() throws Exception {
		store("Hall");
		store("Garden");
		store("Porch");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		// sound is on for every camera after the login; a tap turns the second one off
		SettingListActivity audio = openRow(settings, R.id.settings_audio, 130);
		// In audio mode (130) the tour controls are hidden.
		assertEquals(View.GONE, audio.findViewById(R.id.setting_tour_control).getVisibility());
		ListView list = (ListView) audio.findViewById(android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(cell(list, 1).getChecked());
		// Unticks Garden, the second camera stored.
		tap(list, 1);
		assertFalse(cell(list, 1).getChecked());
		audio.findViewById(R.id.btn_save).performClick();
		assertTrue(audio.isFinishing());
		CameraList cameras = new CameraList(app);
		assertTrue(cameras.cameraAtIndex(0).mAudio);
		assertFalse(cameras.cameraAtIndex(1).mAudio);
		// A second click on the same row starts a new screen, which follow() takes from the queue.
		ListView again = (ListView) openRow(settings, R.id.settings_audio, 130).findViewById(android.R.id.list);
		assertTrue(cell(again, 0).getChecked());
		assertFalse(cell(again, 1).getChecked());

		// tour: cameras on/off and the interval, 5 s at the left end of the bar
		SettingListActivity tour = openRow(settings, R.id.settings_tour, 110);
		assertEquals(View.VISIBLE, tour.findViewById(R.id.setting_tour_control).getVisibility());
		// Progress 0 shows 5, and 25 shows 30, so the interval is progress plus 5: 25 + 5 = 30
		// seconds.
		assertEquals("5", ((TextView) tour.findViewById(R.id.tour_interval)).getText().toString());
		ListView tourList = (ListView) tour.findViewById(android.R.id.list);
		tap(tourList, 0);
		((SeekBar) tour.findViewById(R.id.setting_tour_seek)).setProgress(25);
		assertEquals("30", ((TextView) tour.findViewById(R.id.tour_interval)).getText().toString());
		tour.findViewById(R.id.btn_save).performClick();
		assertEquals(30, new UserSettings(app).getTourTime());
		// The tap on row 0 turned Hall's tour on; Garden's stays off.
		assertTrue(cameras.cameraAtIndex(0).mTour);
		assertFalse(cameras.cameraAtIndex(1).mTour);
		// Saving the tour leaves the audio choice saved earlier unchanged.
		assertFalse(cameras.cameraAtIndex(1).mAudio);

		// Cancel keeps what is stored
		SettingListActivity cancelled = openRow(settings, R.id.settings_tour, 110);
		// The stored 30 seconds comes back as progress 25.
		assertEquals(25, ((SeekBar) cancelled.findViewById(R.id.setting_tour_seek)).getProgress());
		tap((ListView) cancelled.findViewById(android.R.id.list), 0);
		// The tap on row 0 is discarded, so Hall's tour stays on.
		cancelled.findViewById(R.id.btn_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertTrue(cameras.cameraAtIndex(0).mTour);
	}

	/** The mail screen once it has read each camera's e-mail setting (the loading dialog is gone). */
	private static SettingListActivity openMail(SettingsActivity settings) throws InterruptedException {
		SettingListActivity mail = openRow(settings, R.id.settings_noty_mail, 120);
		// await keeps polling while the lambda returns null, that is, until the latest dialog (the
		// loading one) stops showing.
		LoginFlowTest.await(() -> ShadowDialog.getLatestDialog().isShowing() ? null : Boolean.TRUE);
		return mail;
	}

	@Test
	public void mailSettingsGoToEveryCameraAndAreReadBackFromThem() throws Exception {
		store("Hall");
		store("Shop door");
		store("Garden");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		SettingListActivity mail = openMail(settings);
		// In mail mode (120) the e-mail controls replace the setting list.
		assertEquals(View.GONE, mail.findViewById(R.id.setting_list).getVisibility());
		assertEquals(View.VISIBLE, mail.findViewById(R.id.setting_email_control).getVisibility());

		((EditText) mail.findViewById(R.id.setting_noti_email)).setText("ana@home.example");
		((CheckBox) mail.findViewById(R.id.check_noti_mail)).setChecked(true);
		mail.findViewById(R.id.btn_save).performClick();
		// Saving ends the screen only after the cameras have been told, so the test polls until it
		// is finishing.
		assertEquals(Boolean.TRUE, LoginFlowTest.await(() -> mail.isFinishing() ? Boolean.TRUE : null));
		assertEquals(Activity.RESULT_OK, shadowOf(mail).getResultCode());
		UserSettings stored = new UserSettings(app);
		assertEquals("ana@home.example", stored.getNotiEmail());
		assertTrue(stored.getEnableNotiEmail());

		// the next visit shows the stored address and reads the setting back from each camera:
		// on for the two reachable ones, not for the one that cannot be reached
		SettingListActivity again = openMail(settings);
		assertEquals("ana@home.example", ((EditText) again.findViewById(R.id.setting_noti_email)).getText().toString());
		ListView cameras = (ListView) again.findViewById(android.R.id.list);
		assertTrue(cell(cameras, 0).getChecked());
		// Shop door, the second camera, cannot be reached, so its cell stays unticked.
		assertFalse(cell(cameras, 1).getChecked());
		assertTrue(cell(cameras, 2).getChecked());

		// switched off, the cameras are told "off"
		CheckBox box = (CheckBox) again.findViewById(R.id.check_noti_mail);
		assertTrue(box.isChecked());
		// performClick rather than setChecked, so the box's click handling runs as it would for a
		// tap.
		box.performClick();
		again.findViewById(R.id.btn_save).performClick();
		LoginFlowTest.await(() -> again.isFinishing() ? Boolean.TRUE : null);
		assertFalse(new UserSettings(app).getEnableNotiEmail());
		ListView off = (ListView) openMail(settings).findViewById(android.R.id.list);
		assertFalse(cell(off, 0).getChecked());
		// Cell 1 is not checked here, since the camera that cannot be reached was never read.
		assertFalse(cell(off, 2).getChecked());
	}

	@Test
	public void savingTheMailKeepsTheCamerasOwnServerAndTheAddressAsTyped() throws Exception {
		String host = store("Hall").mHostname;
		// Load, edit and save are done under Table.LOCK so the row is not rewritten by anything
		// else between load and save.
		synchronized (standin.Table.LOCK) {
			standin.Table state = standin.Table.load("viewer-camera-state");
			state.setValue(host, "useExternalSMTP", "on");
			state.setValue(host, "server_SMTP", "smtp.home.example");
			state.setValue(host, "user", "ana");
			state.save();
		}
		SettingListActivity mail = openMail(Robolectric.buildActivity(SettingsActivity.class).setup().get());
		((EditText) mail.findViewById(R.id.setting_noti_email)).setText("ana+cams@home.example");
		((CheckBox) mail.findViewById(R.id.check_noti_mail)).setChecked(true);
		mail.findViewById(R.id.btn_save).performClick();
		LoginFlowTest.await(() -> mail.isFinishing() ? Boolean.TRUE : null);
		// Loaded again so the assertions see what the save wrote, not the copy edited above.
		standin.Table state = standin.Table.load("viewer-camera-state");
		// The address arrives exactly as typed, '+' included, while the camera's own SMTP settings
		// are left as they were.
		assertEquals("ana+cams@home.example", state.value(host, "recv_email", ""));
		assertEquals("on", state.value(host, "useExternalSMTP", ""));
		assertEquals("smtp.home.example", state.value(host, "server_SMTP", ""));
		assertEquals("ana", state.value(host, "user", ""));
	}

	/** Hands the result of from back to the screen that started it. */
	static void giveBack(Activity from, Activity to) {
		// A screen's result counts only once it is finishing.
		assertTrue(from.isFinishing());
		// from's own intent is passed as the request, so Robolectric can match it to the request
		// code that `to` used when it started from; follow() opens each screen with that same
		// intent.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Chooses the folder (made in the phone's storage) in the folder chooser of the settings' save-folder row. */
	static File chooseSaveFolder(SettingsActivity settings, String name) {
		File folder = new File(Environment.getExternalStorageDirectory(), name);
		// The folder is made if it is missing, so the chooser can list it.
		assertTrue(folder.isDirectory() || folder.mkdirs());
		settings.findViewById(R.id.settings_record_folder).performClick();
		FileExplorerActivity chooser = follow(settings, FileExplorerActivity.class, 140);
		ListView folders = (ListView) ((FrameLayout) chooser.findViewById(R.id.frameLayout1)).getChildAt(0);
		// The chooser lists folders with a trailing slash, so "Clips" is found as "Clips/".
		tap(folders, ((ArrayAdapter<String>) folders.getAdapter()).getPosition(name + "/"));
		chooser.findViewById(R.id.btn_save).performClick();
		giveBack(chooser, settings);
		return folder;
	}

	@Test
	public void theSaveFolderRowChoosesTheFolderClipsAreSavedIn() {
		// With no folder chosen yet, this is the stored path.
		assertEquals("/sdcard/MyCam/", new UserSettings(app).getSaveFilePath());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		File clips = chooseSaveFolder(settings, "Clips");
		// The chosen folder is stored as its absolute path with a trailing slash.
		assertEquals(clips.getAbsolutePath() + "/", new UserSettings(app).getSaveFilePath());
	}

	@Test
	public void aBarButtonOfASubScreenIsReplayedByTheLiveView() throws Exception {
		store("Hall");
		CameraMonitorActivity live = liveView();

		// Layout on the bar of the tour list: the list and Settings close, the live view opens Layout
		live.findViewById(R.id.menu_setting).performClick();
		SettingsActivity settings = follow(live, SettingsActivity.class, 300);
		SettingListActivity tour = openRow(settings, R.id.settings_tour, 110);
		tour.findViewById(R.id.menu_layout).performClick();
		giveBack(tour, settings);
		// Settings passes the tour list's bar tap on with result code 3 and controlbar_result 5.
		assertEquals(3, shadowOf(settings).getResultCode());
		assertEquals(5, shadowOf(settings).getResultIntent().getIntExtra("controlbar_result", 0));
		giveBack(settings, live);
		// Given that result, the live view opens ChannelListActivity with request code 200.
		follow(live, ChannelListActivity.class, 200);

		// Settings on the title bar of the memory list: the live view opens Settings
		live.findViewById(R.id.menu_memory).performClick();
		MemoryListActivity memory = follow(live, MemoryListActivity.class, 400);
		memory.findViewById(R.id.top_settingbutton).performClick();
		// The memory list's settings button ends it with result code 4, and the live view answers
		// by opening Settings with 300.
		assertEquals(4, shadowOf(memory).getResultCode());
		giveBack(memory, live);
		follow(live, SettingsActivity.class, 300);
	}
}
