package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.priveria.shc.main.tab.CameraHome;
import com.priveria.shc.main.tab.CameraList;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The way to a camera's screens as the app takes it, against the stand-ins (stubs/data): the account is
 * remembered as the Login screen keeps it, the camera list's resume logs the app in through the call engine and
 * the cameras' presence comes, then the camera's home opens as the list opens it (the camera's key given); the
 * home's buttons run the camera's key check and open the camera's screens. The camera here is the data's
 * SNH-P6410BN "Hall" of homeuser01.
 */
public final class PlatformCamera {

	public static final String USER = "homeuser01";
	public static final String PASSWORD = "Sun4rise#2026";
	public static final String SERIAL = "zp6410a00000001";
	public static final String JID = SERIAL + "@im.service.example";
	public static final String KEY = "a1b2c3d4";

	private PlatformCamera() {
	}

	/** The camera's home, once the app has logged in and the camera's presence has come. */
	public static CameraHome home() throws Exception {
		return home(JID, KEY);
	}

	public static CameraHome home(final String jid, String key) throws Exception {
		standin.StandIns.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		UserPrefs.saveUserInfo(app, true, USER, PASSWORD);
		Robolectric.buildActivity(CameraList.class, new Intent().putExtra("wizardType", 10000)).setup();
		waitFor(() -> LoginManager.getInstance().isLoggedIn() && RosterManager.getInstance().getRosterInfo(jid) != null);
		return Robolectric.buildActivity(CameraHome.class, new Intent().putExtra("JID", jid).putExtra("privateKey", key)).setup().get();
	}

	/** The screen that a click on the view starts, once the camera has answered (the key check). */
	public static Intent click(Activity screen, int view) throws Exception {
		screen.findViewById(view).performClick();
		return next(screen);
	}

	/** The next screen the screen starts, waiting for the camera's answers. */
	public static Intent next(Activity screen) throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the main looper until the condition holds (the engine answers on its own thread). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("the stand-ins did not answer in time", condition.call());
	}

	/** Whether a dialog with this message is showing (a progress dialog may have opened over it). */
	public static boolean showing(String message) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				return true;
			}
		}
		return false;
	}

	/** Lets the engine's answers to what was sent arrive. */
	public static void settle() throws Exception {
		for (int i = 0; i < 5; i++) {
			Thread.sleep(40);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Logs out as the app does (the engine closes the session), and puts the cameras back as the data has them
	 * (what a test saved on a camera stays in the run's working copy otherwise).
	 */
	public static void logout() throws Exception {
		if (LoginManager.getInstance().isLoggedIn()) {
			LoginManager.getInstance().stop();
			waitFor(() -> !LoginManager.getInstance().isLoggedIn());
		}
		synchronized (standin.Table.LOCK) {
			for (String table : new String[] { "cameras", "camera-records", "camera-recordings", "camera-networks", "camera-options" }) {
				Files.copy(Paths.get("stubs/data", table + ".tsv"), standin.StandIns.data(table + ".tsv").toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
