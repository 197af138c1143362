/*
 * Drives the app under Robolectric as a phone would: start() sets the phone's state, picks the
 * first screen from the manifest or -Dstart.activity, then alternates act() for each user step
 * with follow(), which idles the main looper and turns started intents, finishing screens, tab
 * switches, started services, permission requests and toasts into changes of the screen stack. The
 * stack of ActivityControllers, the request codes in requests and the two tab maps are state that
 * follow() and act() share, and find() always searches from the screen at the stack's top.
 * phone(Activity) runs on every tick of follow() to hand out surfaces, rescan Wi-Fi, join camera
 * networks and fetch downloads. At the end show() prints the front screen, its dialogs and popup,
 * and saves its picture.
 */
package com.fenvanix.jallatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command (see README): starts the stand-ins of stubs/ (standin.StandIns), then runs the app
 * under Robolectric as Android starts it. Robolectric
 * creates the Application class that the manifest names; then the activity of the MAIN/LAUNCHER
 * filter starts, or the declared activity named by -Dstart.activity, with the String extras of
 * -Dstart.extras=key=value,key=value. Activities that the screen starts at once are followed, and the
 * services it starts or binds run as Android runs them. Then the user's steps of -Dstart.steps, separated
 * by ';', are taken one after another (see act: type into a field, tap a view or a list row, Back, wait).
 * It prints the texts that the screen in front and its dialogs show and writes target/screen-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Started before the phone's state is set and before any screen or service of the app is
		// built.
		standin.StandIns.start();
		phone();
		// The manifest is read as text from the working directory and searched with regular
		// expressions by launcher(), declared() and bindServices().
		String manifest = new String(Files.readAllBytes(Paths.get("AndroidManifest.xml")), "UTF-8");
		String name = System.getProperty("start.activity", "");
		// An empty property falls back to the activity with the LAUNCHER category; a relative name
		// such as ".Main" becomes "com.fenvanix.jallatec.Main" through qualify.
		name = name.isEmpty() ? launcher(manifest) : qualify(name);
		Class<? extends Activity> type;
		try {
			// "?" is never a class name, so an empty name (no launcher found) also lands in the
			// ClassNotFoundException branch, which lists the screens that can be started instead.
			type = Class.forName(name.isEmpty() ? "?" : name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			System.out.println((name.isEmpty() ? "The launcher" : "The screen " + name)
					+ " is not in the build yet. Declared screens in the build:");
			for (String declared : declared(manifest)) {
				System.out.println("  -Dstart.activity=" + declared);
			}
			return;
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Only the first '=' splits a pair, and both sides are trimmed: "mode=edit, id = 7" gives
		// "mode"→"edit" and "id"→"7", and "a=b=c" gives "a"→"b=c". A pair with no '=' or starting
		// with '=' (eq <= 0) is skipped, as is the single empty string that the empty default
		// splits into. Values cannot hold a comma.
		for (String pair : System.getProperty("start.extras", "").split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				intent.putExtra(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
		// Binders are registered before the first screen is built, so a bindService in its
		// onCreate or onStart already finds them.
		bindServices(manifest);
		// setup() takes the screen through create, start, postCreate, resume and visible; the
		// pushed controller is the stack's top from here on.
		stack.push(Robolectric.buildActivity(type, intent).setup());
		// Follow the screens that a screen starts on its own (a splash moves on by itself after a while).
		follow(5000);
		// After each step follow(1500) gives the screens 1.5 seconds to react; empty segments,
		// such as after a trailing ';', are skipped and not echoed.
		for (String step : System.getProperty("start.steps", "").split(";")) {
			if (!step.trim().isEmpty()) {
				System.out.println("> " + step.trim());
				act(step.trim());
				follow(1500);
			}
		}
		show(stack.peek().get());
	}

	/** The screens in the order they were opened; the top one is in front. */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
	/**
	 * Compared by reference, so the same toast is printed once although it stays the latest on
	 * every tick, while a new toast with equal text is printed again.
	 */
	private CharSequence lastToast;
	/**
	 * The last permission request printed; the allow step grants exactly this request's
	 * permissions.
	 */
	private ShadowActivity.PermissionsRequest lastAsked;

	/**
	 * Lets time pass as on a device for up to the given time: a screen started is opened on top, a screen that finishes
	 * hands its result to the one below, which comes back to the front, and a service started runs.
	 */
	private void follow(long millis) throws Exception {
		// The loop runs on wall-clock time; each tick runs the main looper for 100 ms and then
		// sleeps 50 ms so the app's other threads get real time to work.
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
			Activity top = stack.peek().get();
			// The phone's own events (surfaces, scans, Wi-Fi joins, downloads) are checked on
			// every tick against the screen in front.
			phone(top);
			// getNextStartedActivity takes the intent off the application's list; the front
			// screen's for-result entry is taken only when it is the same intent (filterEquals),
			// so its request code goes with the screen it opened. Otherwise started is null and
			// the new screen is recorded with -1, meaning no result goes back.
			Intent next = shadowOf(app).getNextStartedActivity();
			ShadowActivity.IntentForResult started = shadowOf(top).peekNextStartedActivityForResult();
			if (started != null && next != null && started.intent.filterEquals(next)) {
				shadowOf(top).getNextStartedActivityForResult();
			} else {
				started = null;
			}
			// An intent without a component is only reported, not opened; the permission dialog's
			// intent is left out here because a request is reported below from
			// getLastRequestedPermission.
			if (next != null && next.getComponent() == null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
				System.out.println(top.getClass().getSimpleName() + " started " + next.getAction() + " (a screen outside the app)");
			} else if (next != null && next.getComponent() != null) {
				System.out.println(top.getClass().getSimpleName() + " started " + next.getComponent().getClassName());
				Class<? extends Activity> nextType = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				// The screen in front is paused and stopped before the new one is built on top, as
				// when one screen covers another.
				stack.peek().pause().stop();
				stack.push(Robolectric.buildActivity(nextType, next).setup());
				requests.put(stack.peek().get(), started == null ? -1 : started.requestCode);
				// Every new screen gets at least one more second, so a screen that opens late in
				// the wait still gets its own chain followed; e.g. with follow(1500) and a screen
				// opened at 1.2 s the loop runs to about 2.2 s.
				end = Math.max(end, System.currentTimeMillis() + 1000);
			} else if (top.isFinishing() && stack.size() > 1) {
				ActivityController<? extends Activity> done = stack.pop();
				System.out.println(top.getClass().getSimpleName() + " finished");
				Integer request = requests.remove(top);
				done.pause().stop().destroy();
				// Only a screen started for a result (request code 0 or more) hands back its
				// result code and intent; the intent it was started with, with its own class as
				// component, stands for the request that the result answers.
				if (request != null && request >= 0) {
					shadowOf(stack.peek().get()).receiveResult(top.getIntent().setComponent(new ComponentName(app, top.getClass())),
							shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
				}
				// The screen below goes through restart and resume, which is where it sees the
				// result delivered just before.
				stack.peek().restart().resume();
			}
			// Iterates over a copy because stack.remove inside the loop would otherwise change the
			// deque under its own iterator.
			for (ActivityController<? extends Activity> behind : new ArrayList<ActivityController<? extends Activity>>(stack)) {
				// a screen that finished behind the one in front (as it started that one) goes too
				if (behind != stack.peek() && behind.get().isFinishing()) {
					System.out.println(behind.get().getClass().getSimpleName() + " finished");
					stack.remove(behind);
					requests.remove(behind.get());
					behind.destroy();
				}
			}
			// Runs only when no screen was started this tick and the tab host's current tag
			// differs from the one shown. Example: Main with tabs "a" and "b"; on the first tick
			// tabShown has nothing, Main is in front, so "a"'s screen is built and pushed. After
			// tab=b Main is second, so "a"'s screen is popped, paused and kept under Main's string
			// plus "a", and "b"'s screen is pushed; going back to "a" resumes the kept one.
			Activity host = tabHost();
			if (next == null && host != null && !((TabActivity) host).getTabHost().getCurrentTabTag().equals(tabShown.get(host))) {
				// Android shows the current tab's screen inside the tab host: it is opened on top here, in place of the
				// tab shown before (which stays, paused, for its tab)
				TabHost tabs = ((TabActivity) host).getTabHost();
				if (host != top) {
					tabScreens.put(host.toString() + tabShown.get(host), stack.pop().pause());
				}
				tabShown.put(host, tabs.getCurrentTabTag());
				Intent tab = shadowOf(shadowOf(tabs).getSpecByTag(tabs.getCurrentTabTag())).getContentAsIntent();
				System.out.println(host.getClass().getSimpleName() + " shows its tab " + tabs.getCurrentTabTag() + " of " + tabs(tabs) + ": "
						+ tab.getComponent().getClassName());
				ActivityController<? extends Activity> shown = tabScreens.remove(host.toString() + tabs.getCurrentTabTag());
				stack.push(shown != null ? shown.resume() : Robolectric.buildActivity(Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab).setup());
			}
			// At most one started service is taken per tick; each is created and given
			// startCommand with flags 0 and start id 1, and the others wait for later ticks.
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null && service.getComponent() != null) {
				Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
						.create().startCommand(0, 1);
			}
			// Compared by reference like the toast, so a request is printed once however many
			// ticks it stays the last.
			ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
			if (asked != null && asked != lastAsked) {
				lastAsked = asked;
				System.out.println("Permissions asked (the step allow grants them): " + String.join(", ", asked.requestedPermissions));
			}
			CharSequence toast = ShadowToast.getTextOfLatestToast();
			if (toast != null && toast != lastToast) {
				lastToast = toast;
				System.out.println("Toast: " + toast);
			}
		}
	}

	/**
	 * The request code of each opened screen, -1 when it was not started for a result; removed
	 * when the screen finishes or is dropped behind.
	 */
	private final Map<Activity, Integer> requests = new HashMap<Activity, Integer>();
	/** Each tab screen's current tab as shown, and the screens of its other tabs opened before. */
	private final Map<Activity, String> tabShown = new HashMap<Activity, String>();
	/**
	 * Kept screens of tabs not shown, keyed by the host's toString followed by the tab's tag; an
	 * entry is removed when its tab comes back.
	 */
	private final Map<String, ActivityController<? extends Activity>> tabScreens = new HashMap<String, ActivityController<? extends Activity>>();

	/** The tab screen in front, or the one under the screen in front (whose tab that screen is), or null. */
	private Activity tabHost() {
		// ArrayDeque iterates from the last pushed, so index 0 is the screen in front and index 1
		// the one just under it; a tab host deeper down is not found.
		List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>(stack);
		for (int i = 0; i < 2 && i < screens.size(); i++) {
			if (screens.get(i).get() instanceof TabActivity) {
				return screens.get(i).get();
			}
		}
		return null;
	}

	/** Android binds a declared service when a screen asks: each service of the manifest hands its binder over. */
	private static void bindServices(String manifest) {
		// Any <service ...> tag whose attributes include android:name matches; each is qualified,
		// loaded, created and asked for its binder once, here.
		Matcher m = Pattern.compile("<service[^>]*android:name=\"([^\"]+)\"").matcher(manifest);
		while (m.find()) {
			try {
				Class<? extends Service> type = Class.forName(qualify(m.group(1))).asSubclass(Service.class);
				Application app = RuntimeEnvironment.getApplication();
				Intent intent = new Intent(app, type);
				// onBind is called directly on the created service; when it returns null nothing
				// is registered for that service.
				IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
				if (binder != null) {
					// After this a bindService for that component hands this binder to the caller.
					shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), binder);
				}
			} catch (ClassNotFoundException e) {
				// declared, not in the build
			}
		}
	}

	/**
	 * One step of -Dstart.steps: ID=text types into the view with that id; click=NAME taps the view with that id,
	 * else the one that shows that text (a dialog's first; see find); item=ID:N taps row N of a list; back presses Back;
	 * allow grants the permissions the screen asked for; wait=S lets S seconds pass; tap=NAME[@x,y], doubletap=NAME,
	 * swipe=NAME:left|right, press=NAME and release=NAME touch the view (see touch); longpress=NAME holds a finger on it
	 * (a list row's long click or context menu); menu=TITLE picks that item of the screen's options menu.
	 */
	private void act(String step) throws Exception {
		// Every step acts on the screen in front at the moment it is taken.
		Activity top = stack.peek().get();
		// "name = Ana" gives key "name" and value "Ana"; "back" has no '=' and becomes the key
		// with an empty value.
		int eq = step.indexOf('=');
		String key = eq < 0 ? step : step.substring(0, eq).trim();
		String value = eq < 0 ? "" : step.substring(eq + 1).trim();
		if (key.equals("back")) {
			top.onBackPressed();
		} else if (key.equals("allow") && lastAsked != null) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(lastAsked.requestedPermissions);
			// A new int array is all zeros, which is PERMISSION_GRANTED for each permission.
			int[] granted = new int[lastAsked.requestedPermissions.length];
			top.onRequestPermissionsResult(lastAsked.requestCode, lastAsked.requestedPermissions, granted);
		} else if (key.equals("wait")) {
			// wait=2.5 becomes follow(2500).
			follow((long) (Double.parseDouble(value) * 1000));
		} else if (key.equals("click")) {
			View view = find(value);
			if (view == null) {
				System.out.println("  no view " + value + " on the screen");
			} else {
				// a tap on a text lands on the row that holds it; on a list's row, the list takes it (its item click)
				while (!(view.isClickable() || view.hasOnClickListeners()) && view.getParent() instanceof View
						&& !(view.getParent() instanceof AbsListView)) {
					// Example: a plain TextView in a row layout of a ListView, neither clickable,
					// climbs to the row and stops there because the row's parent is the list.
					view = (View) view.getParent();
				}
				if (view.getParent() instanceof AbsListView && !(view.isClickable() || view.hasOnClickListeners())) {
					AbsListView list = (AbsListView) view.getParent();
					int row = list.getPositionForView(view);
					// Whether the tap counts is decided by the list's enabled state, not the
					// row's.
					if (!disabled(list, value)) {
						list.performItemClick(view, row, list.getItemIdAtPosition(row));
					}
				} else if (!disabled(view, value)) {
					view.performClick();
				}
			}
		} else if (key.matches("tap|doubletap|swipe|press|release")) {
			touch(key, value);
		} else if (key.equals("longpress")) {
			View view = find(value);
			if (view == null) {
				System.out.println("  no view " + value + " on the screen");
			} else {
				// the finger held on a text: the view that takes a long click, or the list that holds its row
				while (!view.isLongClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AbsListView)) {
					// Climbs as the click does, stopping at a long-clickable view or at a row of a
					// list, which then handles the long click itself.
					view = (View) view.getParent();
				}
				if (disabled(view, value)) {
					return;
				}
				// Comparing the latest dialog before and after tells whether the long click opened
				// one; the looper is idled so work it posted runs first.
				Dialog before = ShadowDialog.getLatestDialog();
				view.performLongClick();
				ShadowLooper.idleMainLooper();
				Dialog shown = ShadowDialog.getLatestDialog();
				if (shown != before && inFront(shown, top)) {
					// the context menu (or what the long click opened)
					System.out.println("  Dialog:");
					print(shown.getWindow().getDecorView(), "    ");
				}
			}
		} else if (key.equals("menu")) {
			menu(top, value);
		} else if (key.equals("tab")) {
			tab(value);
		} else if (key.equals("item")) {
			// item=list:3 taps row 3 (the fourth); the row's view is made fresh by the adapter
			// with no view to reuse, so it need not be on screen.
			AdapterView<?> list = (AdapterView<?>) find(value.substring(0, value.indexOf(':')));
			int row = Integer.parseInt(value.substring(value.indexOf(':') + 1));
			if (!disabled(list, value)) {
				list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
			}
		} else {
			// Any other key is taken as a view id; setText works on any TextView, including
			// EditText.
			View view = find(key);
			if (view instanceof TextView) {
				((TextView) view).setText(value);
			} else {
				System.out.println("  no text field " + key + " on the screen");
			}
		}
	}

	/** tab=NAME: taps the tab with that label on the tab strip of the tab screen in front. */
	private void tab(String name) {
		Activity host = tabHost();
		// The index into the strip's labels is the one setCurrentTab takes; with no tab host index
		// stays -1 and the step is reported.
		int index = host == null ? -1 : tabs(((TabActivity) host).getTabHost()).indexOf(name);
		if (index < 0) {
			System.out.println("  no tab " + name + " on the screen");
		} else {
			((TabActivity) host).getTabHost().setCurrentTab(index);
		}
	}

	/** The labels of the tab strip (Robolectric's tab host keeps the tabs apart from the strip's views). */
	private static List<String> tabs(TabHost host) {
		List<String> labels = new ArrayList<String>();
		// The shadow's private tabSpecs list is read by reflection; its order is the order of the
		// tabs.
		for (TabHost.TabSpec spec : ReflectionHelpers.<List<TabHost.TabSpec>>getField(shadowOf(host), "tabSpecs")) {
			labels.add(shadowOf(spec).getIndicatorLabel());
		}
		return labels;
	}

	/**
	 * A finger on the view, its events handed to the view's dispatchTouchEvent (its touch listener, its gesture
	 * detector) as the screen hands them on: tap at its centre or at @x,y of the view; doubletap, two taps; swipe across
	 * 80% of its width to the left or right; press puts the finger down, release lifts it. A gesture's events are 60 ms
	 * apart and go in with no main looper run between them (the pictures drawn meanwhile would move the clock on).
	 */
	private void touch(String kind, String value) {
		// A swipe's value ends in ":left" or ":right", so it is cut at the last ':' and a NAME:N
		// before it is kept; other kinds cut at '@'. Example: "photo@10,20" gives name "photo", x
		// 10 and y 20.
		int cut = kind.equals("swipe") ? value.lastIndexOf(':') : value.indexOf('@');
		String name = cut < 0 ? value : value.substring(0, cut);
		View view = find(name);
		if (view == null) {
			System.out.println("  no view " + name + " on the screen");
			return;
		}
		if (disabled(view, name)) {
			return;
		}
		// Without @x,y the finger lands at the view's centre, in the view's own coordinates.
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		if (!kind.equals("swipe") && cut > 0) {
			x = Float.parseFloat(value.substring(cut + 1, value.indexOf(',', cut)));
			y = Float.parseFloat(value.substring(value.indexOf(',', cut) + 1));
		}
		long now = SystemClock.uptimeMillis();
		if (kind.equals("press")) {
			// The press time is kept so that a later release carries the same down time and the
			// two make one gesture, even with other steps between them.
			pressed = now;
			send(view, now, now, MotionEvent.ACTION_DOWN, x, y);
		} else if (kind.equals("release")) {
			send(view, pressed, now, MotionEvent.ACTION_UP, x, y);
		} else if (kind.equals("swipe")) {
			// Left runs from 90% to 10% of the width, right the other way: a 200-pixel view swiped
			// left gets down at 180, move at the centre 100, up at 20.
			float from = view.getWidth() * (value.endsWith(":left") ? 0.9f : 0.1f);
			send(view, now, now, MotionEvent.ACTION_DOWN, from, y);
			send(view, now, now + 60, MotionEvent.ACTION_MOVE, x, y);
			send(view, now, now + 120, MotionEvent.ACTION_UP, view.getWidth() - from, y);
		} else {
			// One pass for tap, two for doubletap: relative to now, down at 0 and up at 60, then
			// down at 120 and up at 180, each tap with its own down time.
			for (int i = 0; i < (kind.equals("doubletap") ? 4 : 2); i += 2) {
				send(view, now + 60 * i, now + 60 * i, MotionEvent.ACTION_DOWN, x, y);
				send(view, now + 60 * i, now + 60 * i + 60, MotionEvent.ACTION_UP, x, y);
			}
		}
	}

	/**
	 * Down time of the last press; 0 before any press step.
	 */
	private long pressed;

	/** A disabled view takes no click or touch, as under a finger on a device; the output says so. */
	private static boolean disabled(View view, String name) {
		// Both the message and the answer come from isEnabled, so the caller only has to skip its
		// action when true is returned.
		if (!view.isEnabled()) {
			System.out.println("  " + name + " is disabled: it takes no click");
		}
		return !view.isEnabled();
	}

	private static void send(View view, long down, long time, int action, float x, float y) {
		// Meta state 0; the event goes back to the pool after dispatch, so nothing may keep it.
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * The screen's options menu as Android builds it when the menu opens (onCreateOptionsMenu, onPrepareOptionsMenu):
	 * its items are printed and the one with that title is picked (onOptionsItemSelected).
	 */
	private static void menu(Activity top, String title) {
		// onCreatePanelMenu for the options panel runs onCreateOptionsMenu and onPreparePanel runs
		// onPrepareOptionsMenu; both must return true for any item to be listed or picked.
		Menu menu = new MenuBuilder(top);
		List<String> titles = new ArrayList<String>();
		MenuItem picked = null;
		if (top.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu) && top.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				if (item.isVisible()) {
					titles.add(item.getTitle() + (item.isEnabled() ? "" : " (disabled)"));
					// Only visible, enabled items with exactly that title are picked, the last
					// match winning; an empty title just prints the menu.
					picked = title.equals(String.valueOf(item.getTitle())) && item.isEnabled() ? item : picked;
				}
			}
		}
		System.out.println("  options menu: " + (titles.isEmpty() ? "none" : String.join(", ", titles)));
		if (picked != null) {
			// For the options panel onMenuItemSelected leads to the screen's
			// onOptionsItemSelected.
			top.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, picked);
		} else if (!title.isEmpty()) {
			System.out.println("  no menu item " + title);
		}
	}

	/**
	 * The view with that id name, or that shows that text, or else that has it as content description, in the popup
	 * and the dialogs in front first, then the screen; NAME:N is the Nth of them (from 0), e.g. the arrow of a list's
	 * fourth row.
	 */
	private View find(String name) {
		// "arrow:3" gives nth 3 and name "arrow"; a suffix that is not all digits stays part of
		// the name, and a name starting with ':' is not split.
		int colon = name.lastIndexOf(':');
		int nth = 0;
		if (colon > 0 && name.substring(colon + 1).matches("\\d+")) {
			nth = Integer.parseInt(name.substring(colon + 1));
			name = name.substring(0, colon);
		}
		Activity top = stack.peek().get();
		List<View> roots = new ArrayList<View>();
		// Roots are searched in this order: the popup, the dialogs in front newest first, then the
		// screen's own window.
		View popup = popup(top);
		if (popup != null) {
			roots.add(popup);
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (inFront(dialogs.get(i), top)) {
				roots.add(dialogs.get(i).getWindow().getDecorView());
			}
		}
		roots.add(top.getWindow().getDecorView());
		// getIdentifier takes a NAME of digits as an id number; such a NAME is a text (e.g. an installation's number)
		int id = name.matches("\\d+") ? 0 : top.getResources().getIdentifier(name, "id", top.getPackageName());
		// When the name is an id (id not 0) only views with that id match; otherwise shown texts
		// are matched. The content description pass runs only when that found nothing, and stops
		// at the first root with a hit.
		List<View> found = new ArrayList<View>();
		for (View root : roots) {
			collect(root, id, name, false, found);
		}
		for (int i = 0; found.isEmpty() && i < roots.size(); i++) {
			collect(roots.get(i), 0, name, true, found);
		}
		// An nth past the number found gives null, which callers report as no view.
		return nth < found.size() ? found.get(nth) : null;
	}

	/** A dialog shows over the screen in front only (a screen behind keeps its own dialogs). */
	private static boolean inFront(Dialog dialog, Activity top) {
		return dialog.isShowing() && inFront(dialog.getContext(), top);
	}

	private static boolean inFront(Context context, Activity top) {
		// Dialogs and popups often get a ContextWrapper around their screen; it is unwrapped until
		// an Activity or the base context is reached.
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		// A context that leads to no Activity, such as the application's, counts as in front of
		// any screen.
		return context == top || !(context instanceof Activity);
	}

	/** The content of the PopupWindow shown over the screen in front, or null. */
	private static View popup(Activity top) {
		// Only the latest PopupWindow is looked at; an older one still showing is not found.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup != null && popup.isShowing() && inFront(popup.getContentView().getContext(), top) ? popup.getContentView() : null;
	}

	private static void collect(View view, int id, String text, boolean described, List<View> found) {
		// A view that is not VISIBLE is skipped with all its children, as a finger could not reach
		// them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Text is compared exactly with the whole shown text, and only on TextViews; a description
		// is compared as a String.
		if (id != 0 ? view.getId() == id : described ? text.equals(String.valueOf(view.getContentDescription()))
				: view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), id, text, described, found);
			}
		}
	}

	// The phone the app runs on (see phone()): the SurfaceViews given their surface, the last Wi-Fi scan, the network
	// that the app's Wi-Fi call joined (and the DHCP answer it gave).
	private final Set<View> surfaces = new HashSet<View>();
	/**
	 * Wall-clock time of the last scan; starting at 0 makes the first tick scan.
	 */
	private long scanned;
	/**
	 * The camera networks by SSID, each with the address given as its gateway when joined.
	 */
	private Map<String, String> direct;
	/**
	 * The enabled-network pair last joined, compared by reference so that a new enable of the same
	 * network is joined again.
	 */
	private Pair<Integer, Boolean> joined;
	private DhcpInfo joinedDhcp;
	/** The id of the next download (Robolectric numbers them from 0). */
	private long nextDownload;

	/**
	 * The phone's state at the start: its external storage is mounted (target/sdcard, kept between runs) and Wi-Fi is
	 * on, not connected (or, with -Dstart.wifi=NAME, on that network, as at home: its gateway is this machine), near the
	 * cameras' Wi-Fi Direct networks that the stand-ins' data gives (PlatformCameras).
	 */
	private void phone() throws Exception {
		// Relative to the working directory and created when absent; its files stay between runs,
		// and external and public storage both point there.
		Path storage = Paths.get("target/sdcard").toAbsolutePath();
		Files.createDirectories(storage);
		ShadowEnvironment.setExternalStorageDirectory(storage);
		ShadowEnvironment.setExternalStoragePublicDirectory(storage);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		direct = standin.PlatformCameras.directNetworks();
		List<ScanResult> near = new ArrayList<ScanResult>();
		// One scan result per camera network, so the app sees them all in range from the first
		// scan.
		for (String ssid : direct.keySet()) {
			near.add(unnamed.PlatformCamera.scanResult(ssid));
		}
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		shadowOf(wifi).setScanResults(near);
		String home = System.getProperty("start.wifi", "");
		if (!home.isEmpty()) {
			System.out.println("The phone is on " + home);
			unnamed.PlatformCamera.joined(home, "127.0.0.1");
		}
	}

	/**
	 * What the phone does while time passes: a SurfaceView of the screen in front gets its surface once it shows;
	 * Wi-Fi, while on, scans every 10 seconds; a network that the app enabled is joined when it is a camera's Wi-Fi
	 * Direct network (its gateway is the camera's directAddress); a download the app enqueued is fetched into the
	 * public Downloads folder (or the request's destination) and DOWNLOAD_COMPLETE is sent.
	 */
	private void phone(Activity top) throws Exception {
		// Checked on every tick, so a SurfaceView that shows late still gets its surface.
		surfaces(top.getWindow().getDecorView());
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Rescans at most every 10 seconds of wall-clock time and only while Wi-Fi stays on.
		if (wifi.isWifiEnabled() && System.currentTimeMillis() - scanned >= 10000) {
			scanned = System.currentTimeMillis();
			wifi.startScan();
		}
		Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
		WifiConfiguration network = enabled == null ? null : shadowOf(wifi).getWifiConfiguration(enabled.first);
		// Configured SSIDs carry surrounding quotes, which are stripped before the lookup in
		// direct; no enabled network gives "", which is not a camera network.
		String ssid = network == null ? "" : network.SSID.replace("\"", "");
		// Robolectric's reconnect puts a DHCP answer of its own: the camera's network answers again
		if (direct.containsKey(ssid) && (enabled != joined || wifi.getDhcpInfo() != joinedDhcp)) {
			if (enabled != joined) {
				System.out.println("The phone joins " + ssid + " (gateway " + direct.get(ssid) + ")");
			}
			unnamed.PlatformCamera.joined(ssid, direct.get(ssid));
			joined = enabled;
			joinedDhcp = wifi.getDhcpInfo();
		}
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// Requests are taken by id from nextDownload up until an id has none; nextDownload stays
		// at that id, so each download is fetched once and later ones are picked up on later
		// ticks.
		for (DownloadManager.Request request; (request = shadowOf(downloads).getRequest(nextDownload)) != null; nextDownload++) {
			ShadowDownloadManager.ShadowRequest download = shadowOf(request);
			// Without a destination a URI ending in /a.jpg goes to the public Downloads folder as
			// a.jpg.
			File file = download.getDestination() != null ? new File(download.getDestination().getPath())
					: new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), download.getUri().getLastPathSegment());
			// The fetch runs on the thread of follow(), so the main looper waits until it ends.
			try (InputStream in = new URL(download.getUri().toString()).openStream()) {
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
				download.setTotalSize(file.length());
				download.setBytesSoFar(file.length());
				System.out.println("Downloaded " + download.getUri() + " to " + file + " (" + file.length() + " bytes)");
			} catch (IOException e) {
				// A failed fetch is marked STATUS_FAILED, yet DOWNLOAD_COMPLETE is still sent
				// below, as for a finished one.
				download.setStatus(DownloadManager.STATUS_FAILED);
				System.out.println("Download of " + download.getUri() + " failed: " + e);
			}
			// Sent only to the app's own package, with the request's id; nextDownload is raised
			// only after this.
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, nextDownload)
					.setPackage(app.getPackageName()));
		}
	}

	/** The window gives each SurfaceView that shows its surface, once (unnamed.PlatformCamera.surface). */
	private void surfaces(View view) {
		// surfaces.add is false for a view seen before, so each shown SurfaceView gets its surface
		// once; one not yet shown is tried again on the next tick.
		if (view instanceof SurfaceView && view.isShown() && surfaces.add(view)) {
			unnamed.PlatformCamera.surface((SurfaceView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				surfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	static String launcher(String manifest) {
		// Finds the first non-self-closing <activity> tag whose body, up to the next </activity>
		// or <activity, mentions the LAUNCHER category, and returns its qualified name, or "" when
		// there is none. Only the category is looked for.
		Matcher m = Pattern.compile("<activity[^>]*?android:name=\"([^\"]+)\"[^>]*?[^/]>((?:(?!</activity>|<activity).)*?android.intent.category.LAUNCHER)", Pattern.DOTALL).matcher(manifest);
		return m.find() ? qualify(m.group(1)) : "";
	}

	static List<String> declared(String manifest) {
		List<String> names = new ArrayList<>();
		// Only screens whose class loads are listed, in manifest order, so every printed
		// -Dstart.activity can be started.
		Matcher m = Pattern.compile("<activity[^>]*android:name=\"([^\"]+)\"").matcher(manifest);
		while (m.find()) {
			String name = qualify(m.group(1));
			try {
				Class.forName(name);
				names.add(name);
			} catch (ClassNotFoundException e) {
				// declared, not in the build
			}
		}
		return names;
	}

	static String qualify(String name) {
		// Only a leading '.' gets the package put in front; a bare name such as "Main" stays as
		// written.
		return name.startsWith(".") ? "com.fenvanix.jallatec" + name : name;
	}

	static void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getName());
		print(root, "  ");
		// Dialogs that belong to a screen behind are left out; each one in front is printed after
		// the screen itself.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (inFront(dialog, activity)) {
				System.out.println("Dialog:");
				print(dialog.getWindow().getDecorView(), "  ");
			}
		}
		View popup = popup(activity);
		if (popup != null) {
			System.out.println("Popup:");
			print(popup, "  ");
		}
		// At least 1×1, since Bitmap.createBitmap refuses a width or height of 0 when the window
		// has not been laid out.
		int width = Math.max(root.getWidth(), 1);
		int height = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Named by the screen's simple class name, so a later run on the same screen overwrites
		// the picture.
		File file = new File("target/screen-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + file.getPath());
	}

	/**
	 * Children are printed with the same indent, so the output is a flat list in tree order;
	 * hidden views and their children are left out.
	 */
	static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() != View.NO_ID && view.getId() > 0x7f000000
				? view.getResources().getResourceEntryName(view.getId()) : null;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().toString();
			// An empty EditText shows its hint in parentheses, as the user would see it.
			if (shown.isEmpty() && view instanceof EditText && text.getHint() != null) {
				shown = "(" + text.getHint() + ")";
			}
			if (view instanceof CompoundButton) {
				// A checked CheckBox labelled Wi-Fi prints as "CheckBox: [x] Wi-Fi".
				shown = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + shown;
			}
			if (!view.isEnabled()) {
				shown += " (disabled)";
			}
			System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " " + id : "") + ": " + shown);
		} else if (view.getContentDescription() != null) {
			System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " " + id : "") + ": [" + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
