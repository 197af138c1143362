package com.fenvanix.jallatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The clips recorded on a camera: MemoryListActivity (from the live view's memory button) reads
 * the camera's file and event lists over HTTPS, 15 at a time, and plays a clip in
 * CameraPlaybackActivity or saves it. The camera is Hall of the stand-ins' data: 20 clips of the
 * last hours, one each 10 minutes, the newest (clip19) with an SOS event, clip18 with a motion one.
 */
@RunWith(RobolectricTestRunner.class)
public class MemoryPlaybackFlowTest {

	/** Made by the playback screen (UserSettings.getSaveFilePath); removed after if this test made it. */
	private static final File SAVE_FOLDER = new File("/mnt/sdcard/MyCam");

	private Application app;
	private boolean hadSaveFolder;

	@Before
	public void setUp() throws Exception {
		app = SettingsFlowTest.emptyDatabase();
		hadSaveFolder = SAVE_FOLDER.exists();
		SettingsFlowTest.store("Hall");
	}

	@After
	public void tearDown() {
		SettingsFlowTest.close();
		if (!hadSaveFolder) {
			// empty folders only
			SAVE_FOLDER.delete();
			SAVE_FOLDER.getParentFile().delete();
		}
	}

	static MemoryListActivity openFromLiveView(Application app) {
		CameraMonitorActivity live = SettingsFlowTest.liveView();
		live.findViewById(R.id.menu_memory).performClick();
		return SettingsFlowTest.follow(live, MemoryListActivity.class, 400);
	}

	static ListView awaitRows(MemoryListActivity memory, int rows) throws InterruptedException {
		ListView list = (ListView) memory.findViewById(android.R.id.list);
		// the list is shown once the loading dialog is gone
		LoginFlowTest.await(() -> !ShadowDialog.getLatestDialog().isShowing()
				&& list.getAdapter().getCount() - list.getFooterViewsCount() == rows ? Boolean.TRUE : null);
		ShadowLooper.idleMainLooper();
		assertEquals(rows, list.getAdapter().getCount() - list.getFooterViewsCount());
		return list;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String total(MemoryListActivity memory) {
		return text(memory.getWindow().getDecorView(), R.id.memory_list_footer_text);
	}

	@Test
	public void clipsArePagedAndPlayed() throws Exception {
		MemoryListActivity memory = openFromLiveView(app);
		ListView list = awaitRows(memory, 15);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("Hall", text(newest, R.id.memory_list_title));
		ImageView icon = (ImageView) newest.findViewById(R.id.memory_list_icon);
		assertEquals(R.drawable.memory_list_status_sos, shadowOf(icon.getDrawable()).getCreatedFromResId());
		icon = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.memory_list_icon);
		assertEquals(R.drawable.memory_list_status_motion, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// 5 more clips: the footer offers them and a tap loads the page before the last clip shown
		View footer = memory.findViewById(R.id.memory_list_footer_title);
		assertEquals(View.VISIBLE, ((View) footer.getParent()).getVisibility());
		assertEquals("20  " + app.getString(R.string.memory_list_total), total(memory));
		SettingsFlowTest.tap(list, 15);
		awaitRows(memory, 20);
		assertEquals(View.GONE, ((View) footer.getParent()).getVisibility());

		// tap: the clip plays with the live view's audio format and the list for prev/next
		String time = text(list.getAdapter().getView(1, null, list), R.id.memory_list_runningtime);
		SettingsFlowTest.tap(list, 1);
		Intent play = shadowOf(memory).getNextStartedActivityForResult().intent;
		assertEquals("clip18.264", play.getStringExtra("FileName"));
		assertEquals(1, play.getIntExtra("FileIndex", -1));
		assertEquals(1, play.getIntExtra("PlaybackMode", 0));
		assertEquals(164, play.getIntExtra("cam_aub_size", 0));
		assertEquals(3, play.getIntExtra("cam_aub_cnt", 0));
		CameraPlaybackActivity playback = SettingsFlowTest.open(CameraPlaybackActivity.class, play);
		assertEquals("Hall", text(playback.getWindow().getDecorView(), R.id.playback_title));
		// the clip's pictures come with the clip's time
		TextView clock = (TextView) playback.findViewById(R.id.playback_stream_clock);
		assertNotNull(LoginFlowTest.await(() -> playing(clock, time) ? Boolean.TRUE : null));

		View prev = playback.findViewById(R.id.playback_prev);
		View next = playback.findViewById(R.id.playback_next);
		assertTrue(prev.isEnabled());
		assertTrue(next.isEnabled());
		next.performClick();
		assertFalse(next.isEnabled());
		assertTrue(prev.isEnabled());
		assertFalse(playback.isFinishing());
		// the newest clip plays to its end (4 s), then the screen closes
		String first = text(list.getAdapter().getView(0, null, list), R.id.memory_list_runningtime);
		assertNotNull(LoginFlowTest.await(() -> playing(clock, first) ? Boolean.TRUE : null));
		for (int wait = 0; wait < 3 && !playback.isFinishing(); wait++) {
			LoginFlowTest.await(() -> playback.isFinishing() ? Boolean.TRUE : null);
		}
		assertTrue(playback.isFinishing());
	}

	@Test
	public void aClipLeftAndReturnedToPlaysOn() throws Exception {
		MemoryListActivity memory = openFromLiveView(app);
		ListView list = awaitRows(memory, 15);
		String time = text(list.getAdapter().getView(1, null, list), R.id.memory_list_runningtime);
		SettingsFlowTest.tap(list, 1);
		ActivityController<CameraPlaybackActivity> playback =
				Robolectric.buildActivity(CameraPlaybackActivity.class, shadowOf(memory).getNextStartedActivityForResult().intent).setup();
		TextView clock = (TextView) playback.get().findViewById(R.id.playback_stream_clock);
		assertNotNull(LoginFlowTest.await(() -> playing(clock, time) ? Boolean.TRUE : null));
		playback.pause().stop();
		assertFalse(playback.get().isFinishing());
		clock.setText("");
		playback.restart().resume();
		assertNotNull(LoginFlowTest.await(() -> playing(clock, time) ? Boolean.TRUE : null));
		playback.pause().stop().destroy();
	}

	@Test
	public void thePlayedListComesBackFromItsParcel() throws Exception {
		MemoryListActivity memory = openFromLiveView(app);
		ListView list = awaitRows(memory, 15);
		SettingsFlowTest.tap(list, 1);
		Intent play = shadowOf(memory).getNextStartedActivityForResult().intent;
		// the intent as Android keeps it for the playback screen (a parcel), read back after the list screen
		// has made another list (motion clips off)
		Parcel parcel = Parcel.obtain();
		play.writeToParcel(parcel, 0);
		toggle(memory, R.id.memory_event_motion);
		awaitRows(memory, 12);
		parcel.setDataPosition(0);
		Intent kept = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		kept.setExtrasClassLoader(MemoryList.class.getClassLoader());
		MemoryList played = kept.getParcelableExtra("MemoryList");
		assertEquals(15, played.count());
		assertEquals("clip18.264", played.memoryAtId(1).mFileName);
	}

	/** Whether the playback clock (day, hour and minute) shows a moment of the clip that starts at HH:mm:ss. */
	private static boolean playing(TextView clock, String start) {
		String shown = clock.getText().toString();
		for (int second = 0; second <= 5; second++) {
			Calendar moment = Calendar.getInstance();
			String[] hms = start.split(":");
			moment.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
			moment.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
			moment.set(Calendar.SECOND, Integer.parseInt(hms[2]) + second);
			if (shown.endsWith(new SimpleDateFormat("HH:mm").format(moment.getTime()))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void anEmptiedDateKeepsTheListAsItIs() throws Exception {
		MemoryListActivity memory = openFromLiveView(app);
		awaitRows(memory, 15);
		memory.findViewById(R.id.memory_open_search).performClick();
		((EditText) memory.findViewById(R.id.memory_day_in_text)).setText("");
		memory.findViewById(R.id.btn_accept).performClick();
		assertFalse(memory.isFinishing());
		awaitRows(memory, 15);
	}

	/** Taps view and waits for the list it asks the camera for. */
	private static ListView search(MemoryListActivity memory, int id, int rows) throws InterruptedException {
		memory.findViewById(id).performClick();
		return awaitRows(memory, rows);
	}

	private static String day(Date date) {
		return new SimpleDateFormat("dd/MM/yyyy").format(date);
	}

	@Test
	public void theDateFiltersShowTheClipsOfTheirRange() throws Exception {
		MemoryListActivity memory = openFromLiveView(app);
		awaitRows(memory, 15);
		memory.findViewById(R.id.memory_open_search).performClick();
		assertEquals(View.VISIBLE, memory.findViewById(R.id.memory_search_control).getVisibility());

		// today: the clips since midnight (all of them unless the run is just after it)
		memory.findViewById(R.id.memory_search_today).performClick();
		LoginFlowTest.await(() -> ShadowDialog.getLatestDialog().isShowing() ? null : Boolean.TRUE);
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) memory.findViewById(android.R.id.list);
		int today = list.getAdapter().getCount() - list.getFooterViewsCount();
		for (int row = 0; row < today; row++) {
			assertEquals(day(new Date()), text(list.getAdapter().getView(row, null, list), R.id.memory_list_date));
		}
		assertTrue(memory.findViewById(R.id.memory_search_today).isSelected());
		assertFalse(memory.findViewById(R.id.memory_search_all).isSelected());

		search(memory, R.id.memory_search_all, 15);
		assertEquals("20  " + app.getString(R.string.memory_list_total), total(memory));

		// From and To: days of 2020 hold no clip; up to today they hold them all
		memory.findViewById(R.id.memory_day_in).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2020, 5, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("01/06/2020", ((EditText) memory.findViewById(R.id.memory_day_in_text)).getText().toString());
		((EditText) memory.findViewById(R.id.memory_day_out_text)).setText("02/06/2020");
		search(memory, R.id.btn_accept, 0);
		((EditText) memory.findViewById(R.id.memory_day_out_text)).setText(day(new Date()));
		search(memory, R.id.btn_accept, 15);
		assertEquals("20  " + app.getString(R.string.memory_list_total), total(memory));
	}

	private static int icon(ListView list, int row) {
		ImageView icon = (ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.memory_list_icon);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	private static void toggle(MemoryListActivity memory, int button) {
		memory.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void eventsGiveTheClipItsTypeAndTheTypeButtonsFilterTheList() throws Exception {
		// the first page holds clip19 (SOS), clip18, clip12 and clip9 (motion, G-tamper), the rest alarm
		MemoryListActivity memory = openFromLiveView(app);
		ListView list = awaitRows(memory, 15);
		assertEquals(R.drawable.memory_list_status_sos, icon(list, 0));
		assertEquals(R.drawable.memory_list_status_motion, icon(list, 1));
		assertEquals(R.drawable.memory_list_status_continuous, icon(list, 2));
		assertEquals(R.drawable.memory_list_status_continuous, icon(list, 4));
		assertEquals(R.drawable.memory_list_status_motion, icon(list, 10));
		View footer = (View) memory.findViewById(R.id.memory_list_footer_title).getParent();
		assertEquals(View.VISIBLE, footer.getVisibility());

		// the buttons are on at first; each turns its kind off and on, and hides "load more"
		assertTrue(memory.findViewById(R.id.memory_event_motion).isSelected());
		toggle(memory, R.id.memory_event_motion);
		assertFalse(memory.findViewById(R.id.memory_event_motion).isSelected());
		awaitRows(memory, 12);
		assertEquals(View.GONE, footer.getVisibility());
		SettingsFlowTest.tap(list, 2);
		assertEquals("clip16.264", shadowOf(memory).getNextStartedActivityForResult().intent.getStringExtra("FileName"));
		toggle(memory, R.id.memory_event_alarm);
		awaitRows(memory, 11);
		assertEquals(R.drawable.memory_list_status_continuous, icon(list, 0));
		toggle(memory, R.id.memory_event_schedule);
		awaitRows(memory, 0);
		toggle(memory, R.id.memory_event_motion);
		awaitRows(memory, 3);
		assertEquals(R.drawable.memory_list_status_motion, icon(list, 0));
		toggle(memory, R.id.memory_event_alarm);
		toggle(memory, R.id.memory_event_schedule);
		awaitRows(memory, 15);
		assertEquals(View.VISIBLE, footer.getVisibility());
	}

	@Test
	public void aClipIsSavedAsAviIntoTheChosenFolder() throws Exception {
		MemoryListActivity memory = openFromLiveView(app);
		ListView list = awaitRows(memory, 15);
		View row = list.getAdapter().getView(1, null, list);
		MenuItem save = new RoboMenuItem(2) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, 1, 1);
			}
		};

		// the phone's save folder (/sdcard/MyCam/) is missing here: a message, no download
		shadowOf(memory).clearNextStartedActivities();
		memory.onContextItemSelected(save);
		AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dlg_title_not_exist), shadowOf(missing).getTitle().toString());
		assertEquals(app.getString(R.string.dlg_msg_check_path), shadowOf(missing).getMessage().toString());
		assertNull(shadowOf(memory).getNextStartedActivity());
		missing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(missing.isShowing());

		// a folder chosen in the settings' folder chooser: the clip downloads into it as .avi
		File folder = SettingsFlowTest.chooseSaveFolder(Robolectric.buildActivity(SettingsActivity.class).setup().get(), "Clips");
		File saved = new File(folder, "clip18.avi");
		saved.delete();
		memory.onContextItemSelected(save);
		Intent download = shadowOf(memory).getNextStartedActivity();
		assertEquals(2, download.getIntExtra("PlaybackMode", 0));
		CameraPlaybackActivity playback = SettingsFlowTest.open(CameraPlaybackActivity.class, download);
		assertEquals(View.INVISIBLE, playback.findViewById(R.id.playback_screenview).getVisibility());
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		String title = shadowOf(progress).getTitle().toString();
		assertTrue(title, title.startsWith(app.getString(R.string.dlg_title_downloading)));
		assertTrue(title, title.endsWith("[" + app.getString(R.string.text_path) + " : " + folder.getPath() + "/clip18.avi]"));
		assertNotNull(LoginFlowTest.await(() -> playback.isFinishing() ? Boolean.TRUE : null));
		// the camera's file: a line for each of its 120 frames
		assertEquals(120, Files.readAllLines(saved.toPath()).size());
		assertEquals("clip18.264 frame 0", Files.readAllLines(saved.toPath()).get(0));
	}
}
