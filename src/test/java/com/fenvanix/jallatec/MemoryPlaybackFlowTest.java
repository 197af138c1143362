package com.fenvanix.jallatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The clips recorded on a camera: MemoryListActivity (from the live view's memory button) reads
 * the camera's file and event lists over HTTPS, 15 at a time, and plays a clip in
 * CameraPlaybackActivity. The camera is a loopback HTTPS server holding 20 clips of 2020, one a
 * minute, the newest with an SOS event and the next with a motion event.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MemoryPlaybackFlowTest {

	/** 2020-06-01 10:00:00 UTC, in seconds. */
	private static final long FIRST_CLIP = 1591005600L;

	/** Made by the playback screen (UserSettings.getSaveFilePath); removed after if this test made it. */
	private static final File SAVE_FOLDER = new File("/mnt/sdcard/MyCam");

	private Application app;
	private boolean hadSaveFolder;
	private LoopbackHttpsCamera camera;
	/** eventtype and clip number of each event the camera holds. */
	private final List<int[]> events = new ArrayList<int[]>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		new DatabaseHelper(app).createDatabase();
		new CameraList(app).deleteAllCamera();
		new ChannelMap(app).resetAllChannel();
		hadSaveFolder = SAVE_FOLDER.exists();
		camera = new LoopbackHttpsCamera(this::answer);
		events.add(new int[] {1, 19});
		events.add(new int[] {7, 18});
	}

	@After
	public void tearDown() {
		camera.close();
		if (!hadSaveFolder) {
			// empty folders only
			SAVE_FOLDER.delete();
			SAVE_FOLDER.getParentFile().delete();
		}
	}

	/** The parameters of a camera request's query. */
	static Map<String, String> query(String rawQuery) {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : rawQuery.split("&")) {
			String[] kv = pair.split("=", 2);
			values.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		return values;
	}

	/** Clips up to "to", newest first, at most 15; Total counts all of them. */
	private void answer(HttpExchange exchange, String body) throws IOException {
		long to = Long.parseLong(query(exchange.getRequestURI().getRawQuery()).get("to"));
		StringBuilder list = new StringBuilder();
		int total = 0;
		boolean files = exchange.getRequestURI().getPath().equals("/getXMLFiles_page");
		for (int clip = 19; clip >= 0; clip--) {
			if (FIRST_CLIP + clip * 60 > to) {
				continue;
			}
			if (++total > 15) {
				continue;
			}
			if (files) {
				list.append("<VIDEO number=\"").append(clip).append("\"><FILENAME>clip").append(clip)
						.append(".264</FILENAME>\n\t<TIMESTAMP>").append(FIRST_CLIP + clip * 60)
						.append("</TIMESTAMP><FRAMES>300</FRAMES><DURATION>10</DURATION></VIDEO>\n");
			}
			for (int[] event : events) {
				if (!files && event[1] == clip) {
					list.append("<EVENT number=\"").append(clip).append("\" eventtype=\"").append(event[0])
							.append("\"><FILE>clip").append(clip).append(".264</FILE><TIME_START>0</TIME_START><FRAME_START>0</FRAME_START></EVENT>");
				}
			}
		}
		String root = files ? "VCYCLE" : "VALARM";
		LoopbackServer.reply(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n<" + root
				+ " Total=\"" + total + "\">" + list + "</" + root + ">");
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

	@Test
	public void clipsArePagedAndPlayed() throws Exception {
		Camera hall = SettingsFlowTest.store("Hall", "ALL", camera.port(), 6001);
		MemoryListActivity memory = openFromLiveView(app);
		assertEquals(hall.mCamid, memory.getIntent().getIntExtra("CamId", -1));
		assertEquals(492, memory.getIntent().getIntExtra("cam_auf_size", 0));

		ListView list = awaitRows(memory, 15);
		assertTrue(camera.requests.get(0), camera.requests.get(0).startsWith("GET /getXMLFiles_page?from="));
		assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(query(camera, 0).get("to")), 5);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("Hall", text(newest, R.id.memory_list_title));
		ImageView icon = (ImageView) newest.findViewById(R.id.memory_list_icon);
		assertEquals(R.drawable.memory_list_status_sos, shadowOf(icon.getDrawable()).getCreatedFromResId());
		icon = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.memory_list_icon);
		assertEquals(R.drawable.memory_list_status_motion, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// 5 more clips: the footer offers them and a tap loads the page before the last clip shown
		View footer = memory.findViewById(R.id.memory_list_footer_title);
		assertEquals(View.VISIBLE, ((View) footer.getParent()).getVisibility());
		assertEquals("20  " + app.getString(R.string.memory_list_total), ((TextView) memory.findViewById(R.id.memory_list_footer_text)).getText().toString());
		SettingsFlowTest.tap(list, 15);
		awaitRows(memory, 20);
		assertEquals(FIRST_CLIP + 5 * 60 - 1, Long.parseLong(query(camera, 2).get("to")));
		assertEquals(View.GONE, ((View) footer.getParent()).getVisibility());

		// tap: the clip plays with the live view's audio format and the list for prev/next
		SettingsFlowTest.tap(list, 1);
		Intent play = shadowOf(memory).getNextStartedActivityForResult().intent;
		assertEquals("clip18.264", play.getStringExtra("FileName"));
		assertEquals(1, play.getIntExtra("FileIndex", -1));
		assertEquals(1, play.getIntExtra("PlaybackMode", 0));
		assertEquals(164, play.getIntExtra("cam_aub_size", 0));
		assertEquals(3, play.getIntExtra("cam_aub_cnt", 0));
		CameraPlaybackActivity playback = Robolectric.buildActivity(CameraPlaybackActivity.class, play).setup().get();
		assertEquals("Hall", text(playback.getWindow().getDecorView(), R.id.playback_title));
		View prev = playback.findViewById(R.id.playback_prev);
		View next = playback.findViewById(R.id.playback_next);
		assertTrue(prev.isEnabled());
		assertTrue(next.isEnabled());
		next.performClick();
		assertFalse(next.isEnabled());
		assertTrue(prev.isEnabled());
		prev.performClick();
		assertTrue(next.isEnabled());
		assertEquals("Hall", text(playback.getWindow().getDecorView(), R.id.playback_title));
	}

	static Map<String, String> query(LoopbackHttpsCamera camera, int request) {
		String uri = camera.requests.get(request).split("\n")[0];
		return query(uri.substring(uri.indexOf('?') + 1));
	}

	/** Taps view and waits for the files and events requests it makes; gives the files query. */
	private Map<String, String> search(MemoryListActivity memory, int id) throws InterruptedException {
		int before = camera.requests.size();
		memory.findViewById(id).performClick();
		LoginFlowTest.await(() -> camera.requests.size() == before + 2 ? Boolean.TRUE : null);
		ShadowLooper.idleMainLooper();
		return query(camera, before);
	}

	private static long seconds(Calendar calendar) {
		return calendar.getTimeInMillis() / 1000;
	}

	@Test
	public void theDateFiltersAskForTheirRange() throws Exception {
		SettingsFlowTest.store("Hall", "ALL", camera.port(), 6001);
		MemoryListActivity memory = openFromLiveView(app);
		awaitRows(memory, 15);
		memory.findViewById(R.id.memory_open_search).performClick();
		assertEquals(View.VISIBLE, memory.findViewById(R.id.memory_search_control).getVisibility());
		long now = System.currentTimeMillis() / 1000;

		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		Map<String, String> today = search(memory, R.id.memory_search_today);
		assertEquals(seconds(midnight), Long.parseLong(today.get("from")));
		assertEquals(now, Long.parseLong(today.get("to")), 5);
		assertEquals("15", today.get("cnt"));
		assertTrue(memory.findViewById(R.id.memory_search_today).isSelected());
		assertFalse(memory.findViewById(R.id.memory_search_all).isSelected());

		midnight.set(Calendar.DAY_OF_MONTH, 1);
		Map<String, String> month = search(memory, R.id.memory_search_this_month);
		assertEquals(seconds(midnight), Long.parseLong(month.get("from")));
		assertTrue(memory.findViewById(R.id.memory_search_this_month).isSelected());
		assertFalse(memory.findViewById(R.id.memory_search_today).isSelected());

		// "All" is the last month up to now
		Calendar monthAgo = Calendar.getInstance();
		monthAgo.add(Calendar.MONTH, -1);
		Map<String, String> all = search(memory, R.id.memory_search_all);
		assertEquals(seconds(monthAgo), Long.parseLong(all.get("from")), 5);
		assertEquals(now, Long.parseLong(all.get("to")), 5);

		// From and To: the picked days, from 00:00:00 to 23:59:59
		memory.findViewById(R.id.memory_day_in).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2020, 5, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("01/06/2020", ((EditText) memory.findViewById(R.id.memory_day_in_text)).getText().toString());
		((EditText) memory.findViewById(R.id.memory_day_out_text)).setText("02/06/2020");
		Map<String, String> range = search(memory, R.id.btn_accept);
		assertEquals(seconds(new GregorianCalendar(2020, 5, 1)), Long.parseLong(range.get("from")));
		assertEquals(seconds(new GregorianCalendar(2020, 5, 2, 23, 59, 59)), Long.parseLong(range.get("to")));
		awaitRows(memory, 15);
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
		events.clear();
		events.add(new int[] {7, 19});
		events.add(new int[] {1, 19});
		events.add(new int[] {2, 18});
		events.add(new int[] {13, 17});
		events.add(new int[] {9, 16});
		SettingsFlowTest.store("Hall", "ALL", camera.port(), 6001);
		MemoryListActivity memory = openFromLiveView(app);
		ListView list = awaitRows(memory, 15);
		// a clip with a motion and an SOS event shows the later new kind; alarm is the default kind
		assertEquals(R.drawable.memory_list_status_sos, icon(list, 0));
		assertEquals(R.drawable.memory_list_status_continuous, icon(list, 1));
		assertEquals(R.drawable.memory_list_status_motion, icon(list, 2));
		assertEquals(R.drawable.memory_list_status_continuous, icon(list, 3));
		View footer = (View) memory.findViewById(R.id.memory_list_footer_title).getParent();
		assertEquals(View.VISIBLE, footer.getVisibility());

		// the buttons are on at first; each turns its kind off and on, and hides "load more"
		assertTrue(memory.findViewById(R.id.memory_event_motion).isSelected());
		toggle(memory, R.id.memory_event_motion);
		assertFalse(memory.findViewById(R.id.memory_event_motion).isSelected());
		awaitRows(memory, 14);
		assertEquals(View.GONE, footer.getVisibility());
		SettingsFlowTest.tap(list, 2);
		assertEquals("clip16.264", shadowOf(memory).getNextStartedActivityForResult().intent.getStringExtra("FileName"));
		toggle(memory, R.id.memory_event_alarm);
		awaitRows(memory, 13);
		assertEquals(R.drawable.memory_list_status_continuous, icon(list, 0));
		toggle(memory, R.id.memory_event_schedule);
		awaitRows(memory, 0);
		toggle(memory, R.id.memory_event_motion);
		awaitRows(memory, 1);
		assertEquals(R.drawable.memory_list_status_motion, icon(list, 0));
		toggle(memory, R.id.memory_event_alarm);
		toggle(memory, R.id.memory_event_schedule);
		awaitRows(memory, 15);
		assertEquals(View.VISIBLE, footer.getVisibility());
	}

	@Test
	public void savingNeedsTheSaveFolderAndDownloadsTheClipAsAvi() throws Exception {
		SettingsFlowTest.store("Hall", "ALL", camera.port(), 6001);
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

		// mode 2 hides the picture and shows the download of the clip as .avi into that folder
		SettingsFlowTest.tap(list, 1);
		Intent download = shadowOf(memory).getNextStartedActivityForResult().intent;
		download.putExtra("PlaybackMode", 2);
		CameraPlaybackActivity playback = Robolectric.buildActivity(CameraPlaybackActivity.class, download).setup().get();
		assertEquals(View.INVISIBLE, playback.findViewById(R.id.playback_screenview).getVisibility());
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		String title = shadowOf(progress).getTitle().toString();
		assertTrue(title, title.startsWith(app.getString(R.string.dlg_title_downloading)));
		assertTrue(title, title.endsWith("[" + app.getString(R.string.text_path) + " : /sdcard/MyCam/clip18.avi]"));
	}
}
