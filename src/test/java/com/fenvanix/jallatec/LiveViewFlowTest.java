/*
 * Exercises CameraMonitorActivity end to end. setUp fills an empty database with four cameras, and
 * each test opens the live view through SettingsFlowTest and steers it with hand-made touches and
 * clicks. Connections and camera replies run on real threads, so every wait goes through
 * LoginFlowTest.await, which pumps the main looper until a probe answers. Camera-side effects are
 * read back through cameraState, which finds a camera's host by name and then the key-value rows
 * kept for that host. Cell centres come from the same aspect fit the screen view uses, so taps
 * land on a chosen camera whatever the view's size.
 */
package com.fenvanix.jallatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The live view (CameraMonitorActivity) on the cameras of the stand-ins' data (Hall, Garden, Shop
 * door, which cannot be reached, and Porch): the grid of connected cameras, paging, full screen,
 * the tour, one camera with PTZ, crop, talk-back and its sound, record on the camera and capture.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewFlowTest {

	/**
	 * Application from SettingsFlowTest.emptyDatabase, used to look up the strings the titles are
	 * built from.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = SettingsFlowTest.emptyDatabase();
		// Store order fixes grid order: index 0 is Hall, 1 Garden, 2 Shop door, 3 Porch, which is
		// what oneCamera's indices and the connecting cell 2 rely on.
		for (String name : new String[] {"Hall", "Garden", "Shop door", "Porch"}) {
			SettingsFlowTest.store(name);
		}
	}

	@After
	public void tearDown() {
		SettingsFlowTest.close();
	}

	/** The grid's "connecting" indicators, one for each cell: four cameras a page, or two (upright). */
	private static final int[] FOUR = {R.id.progressBar7, R.id.progressBar8, R.id.progressBar9, R.id.progressBar10};
	/**
	 * With Layout2 a page holds two cells, so the four cameras span two pages.
	 */
	private static final int[] TWO = {R.id.progressBar2, R.id.progressBar3};

	private static int visibility(CameraMonitorActivity live, int id) {
		return live.findViewById(id).getVisibility();
	}

	/** What the camera of the data keeps of what it was told ("" for nothing). */
	static String cameraState(String name, String key) {
		// Two lookups: the host of the viewer-cameras row with that name, then a scan of
		// viewer-camera-state rows for that host until the name column equals key. An IOException
		// is rethrown unchecked so the method can be called inside the Supplier lambdas passed to
		// await.
		try {
			String host = standin.Table.load("viewer-cameras").find("name", name).get("host");
			for (Map<String, String> row : standin.Table.load("viewer-camera-state").where("host", host)) {
				if (row.get("name").equals(key)) {
					return row.get("value");
				}
			}
			// No row for the key means nothing of that kind has reached the camera yet; callers
			// compare against "" or poll until it changes.
			return "";
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void touch(View view, int action, float x, float y) {
		// After sending one event at the current uptime, runs 60 ms of main-looper time so
		// whatever the event posted has run before the caller reads camera state, as the PTZ
		// checks do right after each touch.
		touch(view, action, x, y, SystemClock.uptimeMillis());
		ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
	}

	/** A touch event of the given time, without running the main looper. */
	private static void touch(View view, int action, float x, float y, long time) {
		// Down time and event time are both set to time. The event is recycled after dispatch
		// because obtain draws from a shared pool.
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Taps the point, or taps it twice, its events 60 ms apart. They go in one after another with no main looper run
	 * between them: each frame the cameras' pictures have drawn moves Robolectric's clock on by a frame, so a run
	 * between them could put the gesture past a tap's time (a long press, or a single tap and then another).
	 */
	static void tap(View view, float x, float y, boolean twice) {
		long now = SystemClock.uptimeMillis();
		// Events alternate DOWN and UP on even and odd i, so two events make a tap and four a
		// double tap. With now = 1000 the times are 1000, 1060, 1120 and 1180, which keeps the
		// second DOWN 120 ms after the first.
		for (int i = 0; i < (twice ? 4 : 2); i++) {
			touch(view, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y, now + 60 * i);
		}
		// The looper runs only after the whole gesture, letting the gesture handling deliver its
		// tap callback.
		ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
	}

	static void tap(View view, float x, float y) {
		tap(view, x, y, false);
	}

	/** The middle of a cell of the grid (four cameras a page, or two one above the other), in the screen view. */
	static float[] middle(MonitorScreenView screen, int index) {
		// Layout2 is taken as two cells stacked in a 320x480 frame, and any other layout as a 2x2
		// grid in 320x240. The rectangle boundsAspectFit returns for the view's bounds is used as
		// the area the cells fill.
		boolean two = screen.getLayout() == MonitorScreenLayout.Layout2;
		Rect fit = screen.boundsAspectFit(new Rect(0, 0, screen.getWidth(), screen.getHeight()), 320, two ? 480 : 240);
		int columns = two ? 1 : 2;
		// Column is index % columns and row is index / columns, each placed at the half step
		// (2k+1)/(2n) of its span. The vertical divisor is always 4 (two rows), so grid index 3
		// lands at 3/4 width and 3/4 height of the fit, and Layout2 index 1 at 1/2 width and 3/4
		// height.
		return new float[] {fit.left + fit.width() * (2 * (index % columns) + 1) / (2f * columns),
				fit.top + fit.height() * (2 * (index / columns) + 1) / 4f};
	}

	/** Double-taps the point: its camera alone fills the screen, and the title names it. */
	static void doubleTap(CameraMonitorActivity live, float x, float y, String name) {
		MonitorScreenView screen = (MonitorScreenView) live.findViewById(R.id.screenview);
		// Both the title and Layout1 are asserted, so a double tap that was taken as a single tap
		// fails here.
		tap(screen, x, y, true);
		assertEquals(name, text(live, R.id.monitor_title));
		assertEquals(MonitorScreenLayout.Layout1, screen.getLayout());
	}

	private static String text(CameraMonitorActivity live, int id) {
		return ((TextView) live.findViewById(id)).getText().toString();
	}

	/** Double-taps the camera of the grid's cell and waits for it to connect alone. */
	private static void oneCamera(CameraMonitorActivity live, int index, String name) throws Exception {
		float[] at = middle((MonitorScreenView) live.findViewById(R.id.screenview), index);
		doubleTap(live, at[0], at[1], name);
		// The lone camera counts as streaming once progressBar1 is gone and the stream clock shows
		// text.
		assertNotNull(LoginFlowTest.await(() -> visibility(live, R.id.progressBar1) == View.GONE
				&& !text(live, R.id.live_stream_clock).isEmpty() ? Boolean.TRUE : null));
	}

	/** Waits until the page's cells show their cameras connected (the clock runs) and the one given "connecting". */
	private static boolean connected(CameraMonitorActivity live, int[] indicators, int connecting) throws Exception {
		// A cell passes when its indicator is visible exactly when the cell is the connecting
		// index, so -1 requires every indicator hidden. The clock must also show text. The result
		// is false once await's roughly 5 s run out.
		return LoginFlowTest.await(() -> {
			for (int cell = 0; cell < indicators.length; cell++) {
				if ((visibility(live, indicators[cell]) == View.VISIBLE) != (cell == connecting)) {
					return null;
				}
			}
			return text(live, R.id.live_stream_clock).isEmpty() ? null : Boolean.TRUE;
		}) != null;
	}

	@Test
	public void theGridShowsTheCamerasConnectedPagesOnAndGoesFullScreen() throws Exception {
		CameraMonitorActivity live = SettingsFlowTest.liveView();
		MonitorScreenView screen = (MonitorScreenView) live.findViewById(R.id.screenview);
		// The grid opens on group 1: the title_group string, a space, then the page number.
		assertEquals(app.getString(R.string.title_group) + " 1", text(live, R.id.monitor_title));
		// Hall, Garden and Porch connect; Shop door, which cannot be reached, stays "connecting"
		assertTrue(connected(live, FOUR, 2));

		// two cameras a page (the layout screen); a swipe shows the next page
		live.findViewById(R.id.menu_layout).performClick();
		// The layout button opens ChannelListActivity, whose Layout2 choice and back button bring
		// the live view to two cells.
		ChannelListActivity layout = SettingsFlowTest.follow(live, ChannelListActivity.class, 200);
		layout.findViewById(R.id.layout2).performClick();
		layout.findViewById(R.id.top_backbutton).performClick();
		SettingsFlowTest.giveBack(layout, live);
		assertEquals(MonitorScreenLayout.Layout2, screen.getLayout());
		assertTrue(connected(live, TWO, -1));
		float[] top = middle(screen, 0);
		float[] bottom = middle(screen, 1);
		// A hand-built swipe: DOWN 150 px right of the top cell's centre, then UP at the centre, a
		// leftward move that turns to page 2. Each touch call idles 60 ms in between.
		touch(screen, MotionEvent.ACTION_DOWN, top[0] + 150, top[1]);
		touch(screen, MotionEvent.ACTION_UP, top[0], top[1]);
		assertEquals(app.getString(R.string.title_group) + " 2", text(live, R.id.monitor_title));
		// Page 2 holds Shop door on top and Porch below, so cell 0 stays connecting.
		assertTrue(connected(live, TWO, 0));

		// a single tap: full screen without the bars; again: the bars are back
		tap(screen, top[0], top[1]);
		// Looper time of 500 ms lets the single tap be confirmed, which only happens after the
		// double-tap timeout, and lets the bars hide. tap itself idles just 60 ms.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, visibility(live, R.id.toptitlebar));
		assertEquals(View.GONE, visibility(live, R.id.settingsbar));
		tap(screen, top[0], top[1]);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, visibility(live, R.id.toptitlebar));
		assertEquals(View.VISIBLE, visibility(live, R.id.settingsbar));

		// the page's second camera alone, and back to the page
		doubleTap(live, bottom[0], bottom[1], "Porch");
		// Back from the single camera returns to the page it came from, page 2 in Layout2, not to
		// page 1.
		live.findViewById(R.id.top_backbutton).performClick();
		assertEquals(app.getString(R.string.title_group) + " 2", text(live, R.id.monitor_title));
		assertEquals(MonitorScreenLayout.Layout2, screen.getLayout());
	}

	@Test
	public void theTourShowsTheTourCamerasInTurn() throws Exception {
		CameraMonitorActivity live = SettingsFlowTest.liveView();
		live.findViewById(R.id.menu_setting).performClick();
		SettingsActivity settings = SettingsFlowTest.follow(live, SettingsActivity.class, 300);
		// In the tour list, rows 1 and 3 (Garden and Porch) are ticked and saved before the result
		// goes back to the settings screen.
		SettingListActivity choice = SettingsFlowTest.openRow(settings, R.id.settings_tour, 110);
		ListView cameras = (ListView) choice.findViewById(android.R.id.list);
		SettingsFlowTest.tap(cameras, 1);
		SettingsFlowTest.tap(cameras, 3);
		choice.findViewById(R.id.btn_save).performClick();
		SettingsFlowTest.giveBack(choice, settings);

		// Garden, then Porch, each for the tour time (5 s), then Garden again; Tour again ends it
		live.findViewById(R.id.menu_tour).performClick();
		ShadowLooper.idleMainLooper();
		// Tour titles are setting_tour plus "  (#n)", where n is 1-based, so row 1 shows as #2 and
		// row 3 as #4.
		String tour = app.getString(R.string.setting_tour) + "  (#";
		assertTrue(live.findViewById(R.id.menu_tour).isSelected());
		assertEquals(tour + "2)", text(live, R.id.monitor_title));
		assertEquals(MonitorScreenLayout.Layout1, ((MonitorScreenView) live.findViewById(R.id.screenview)).getLayout());
		// Five seconds of looper time is one tour step, moving from Garden to Porch.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(tour + "4)", text(live, R.id.monitor_title));
		// Waits for Porch to connect before advancing the clock by another step.
		assertNotNull(LoginFlowTest.await(() -> visibility(live, R.id.progressBar1) == View.GONE ? Boolean.TRUE : null));
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(tour + "2)", text(live, R.id.monitor_title));
		live.findViewById(R.id.menu_tour).performClick();
		assertFalse(live.findViewById(R.id.menu_tour).isSelected());
		// Ending the tour puts the live view back on group 1.
		assertEquals(app.getString(R.string.title_group) + " 1", text(live, R.id.monitor_title));
	}

	@Test
	public void oneCameraMovesCropsTalksAndPlaysItsSound() throws Exception {
		List<byte[]> sound = new CopyOnWriteArrayList<byte[]>();
		// Buffers written to any AudioTrack arrive through this listener from playback threads,
		// hence the copy-on-write list. The listener is registered statically on ShadowAudioTrack,
		// so the finally removes it to keep it out of other tests.
		ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> sound.add(data);
		ShadowAudioTrack.addAudioDataListener(speaker);
		try {
			CameraMonitorActivity live = SettingsFlowTest.liveView();
			assertTrue(connected(live, FOUR, 2));
			oneCamera(live, 0, "Hall");
			// the camera's description (config.cgi) turns PTZ, talk-back and crop on
			assertNotNull(LoginFlowTest.await(() -> live.findViewById(R.id.ptzcontrol).getVisibility() == View.VISIBLE ? Boolean.TRUE : null));
			assertTrue(live.findViewById(R.id.biaudio).isEnabled());
			// Any written buffer shows the camera's sound reached the speaker.
			assertNotNull(LoginFlowTest.await(() -> sound.isEmpty() ? null : Boolean.TRUE));

			View left = live.findViewById(R.id.left);
			// Holding the left arrow must send "moveSpeed -16 0" and releasing it "moveSpeedStop".
			// Each value can be read back at once because touch has already idled 60 ms.
			touch(left, MotionEvent.ACTION_DOWN, 5, 5);
			assertEquals("moveSpeed -16 0", cameraState("Hall", "ptz"));
			touch(left, MotionEvent.ACTION_UP, 5, 5);
			assertEquals("moveSpeedStop", cameraState("Hall", "ptz"));

			// talk-back: the camera hears the phone's microphone until it is switched off
			live.findViewById(R.id.biaudio).performClick();
			assertTrue(live.findViewById(R.id.biaudio).isSelected());
			// The talk state is polled because the stream to the camera opens on a background
			// thread.
			assertNotNull(LoginFlowTest.await(() -> "open".equals(cameraState("Hall", "talk")) ? Boolean.TRUE : null));
			live.findViewById(R.id.biaudio).performClick();
			assertFalse(live.findViewById(R.id.biaudio).isSelected());
			assertNotNull(LoginFlowTest.await(() -> cameraState("Hall", "talk").startsWith("closed after ") ? Boolean.TRUE : null));
			// The closing entry reports how many samples were sent; a non-zero count shows
			// microphone audio actually reached the camera.
			assertFalse(cameraState("Hall", "talk").equals("closed after 0 samples"));

			// crop: a tap picks the window, the next one pans it
			live.findViewById(R.id.crop).performClick();
			// Gives the crop surface time to appear and be laid out before its width and height
			// position the taps.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			View crop = live.findViewById(R.id.crop_surface_view);
			tap(crop, crop.getWidth() / 2f, crop.getHeight() / 2f);
			String window = cameraState("Hall", "crop");
			// The first tap both records a crop window and sends it as a videoCropping ptz command
			// carrying the same numbers.
			assertEquals("videoCropping " + window, cameraState("Hall", "ptz"));
			tap(crop, crop.getWidth() - 1, crop.getHeight() / 2f);
			String[] first = window.split(" ");
			String[] panned = cameraState("Hall", "crop").split(" ");
			// A tap at the right edge pans: the first field of the window grows while fields 1 to
			// 3 stay as they were.
			assertTrue(Integer.parseInt(panned[0]) > Integer.parseInt(first[0]));
			assertEquals(first[1] + first[2] + first[3], panned[1] + panned[2] + panned[3]);
		} finally {
			ShadowAudioTrack.removeAudioDataListener(speaker);
		}
	}

	@Test
	public void recordOnTheCameraAndCaptureGiveTheirClipAndPicture() throws Exception {
		CameraMonitorActivity live = SettingsFlowTest.liveView();
		oneCamera(live, 1, "Garden");
		assertNotNull(LoginFlowTest.await(() -> live.findViewById(R.id.record).isEnabled() ? Boolean.TRUE : null));

		// the camera records for its PostRecordingSec (10 s) and lists the new clip first
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		// The start minute is taken before recording, so the newest clip's time can match it or
		// the minute read after the wait.
		live.findViewById(R.id.record).performClick();
		assertNotNull(LoginFlowTest.await(() -> visibility(live, R.id.iconrecord) == View.VISIBLE ? Boolean.TRUE : null));
		int seconds = 0;
		// Counts simulated seconds. Each round advances the looper one second and sleeps 50 ms of
		// real time so background replies land, and the cap of 30 ends the loop if the icon never
		// hides.
		while (visibility(live, R.id.iconrecord) == View.VISIBLE && seconds < 30) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Thread.sleep(50);
			seconds++;
		}
		// not the 20 s the app waits when the camera does not say
		assertTrue("" + seconds, seconds >= 10 && seconds < 20);
		live.findViewById(R.id.menu_memory).performClick();
		MemoryListActivity memory = SettingsFlowTest.follow(live, MemoryListActivity.class, 400);
		// Waits for exactly four rows in Garden's clip list, then reads the running time of row 0,
		// the newest clip.
		ListView list = MemoryPlaybackFlowTest.awaitRows(memory, 4);
		String newest = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.memory_list_runningtime)).getText().toString();
		assertTrue(newest, newest.startsWith(now) || newest.startsWith(new SimpleDateFormat("HH:mm").format(new Date())));

		// capture: a picture of the camera on the phone, named in a message
		live.findViewById(R.id.capture).performClick();
		// The toast text is the picture's file name, resolved in the public picture directory. The
		// finally deletes the file so it does not outlast the test.
		File picture = new File(ImageManager.getPublicPictureDirectory(app), ShadowToast.getTextOfLatestToast());
		try {
			// The name must be a fixed prefix, a hyphen, fourteen digits and .jpg.
			assertTrue(picture.getName(), picture.getName().matches("MyCam -\\d{14}\\.jpg"));
			assertTrue(picture.length() > 0);
		} finally {
			picture.delete();
		}
	}
}
