package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.main.login.SignIn;
import com.priveria.shc.main.tab.CameraHome;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The way to a camera's screens as the app takes it, against the stand-ins (stubs/data): the user logs in on the
 * Login screen (SignIn) through the call engine and the cameras' presence comes, then the camera's home opens as the
 * camera list opens it (the camera's key given); the home's buttons run the camera's key check and open the camera's
 * screens. The camera here is the data's SNH-P6410BN "Hall" of homeuser01.
 */
public final class PlatformCamera {

	public static final String USER = "homeuser01";
	public static final String PASSWORD = "Sun4rise#2026";
	public static final String SERIAL = "zp6410a00000001";
	public static final String JID = SERIAL + "@im.service.example";
	public static final String KEY = "a1b2c3d4";

	/** The screens a test opened, closed when it ends (as the user leaves them), so none answers the next test's events. */
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	private PlatformCamera() {
	}

	/** A screen started with the intent its caller gives. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** The camera's home, once the app has logged in and the camera's presence has come. */
	public static CameraHome home() throws Exception {
		return home(JID, KEY);
	}

	public static CameraHome home(final String jid, String key) throws Exception {
		if (!LoginManager.getInstance().isLoggedIn()) {
			SignIn.logIn(USER, PASSWORD);
		}
		waitFor(() -> RosterManager.getInstance().getRosterInfo(jid) != null);
		return open(CameraHome.class, new Intent().putExtra("JID", jid).putExtra("privateKey", key));
	}

	/** The screen that a click on the view starts, once the camera has answered (the key check). */
	public static Intent click(Activity screen, int view) throws Exception {
		screen.findViewById(view).performClick();
		return next(screen);
	}

	/**
	 * The next screen the screen starts, waiting for the camera's answers; where the key check offers the camera a
	 * newer firmware from the list, the user chooses "Later".
	 */
	public static Intent next(Activity screen) throws Exception {
		Intent[] next = new Intent[1];
		String later = screen.getString(com.jallatec.smartcam.R.string.Later_firmware_upgrade);
		waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog instanceof AlertDialog && dialog.isShowing() && ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE) != null
						&& later.equals(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString())) {
					((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				}
			}
			return (next[0] = shadowOf(screen).getNextStartedActivity()) != null;
		});
		return next[0];
	}

	/**
	 * The window gives a video view its surface, as Android does once the view is shown (Robolectric's surface view
	 * leaves that out): the view's surface callbacks are told it was created and sized.
	 */
	public static void surface(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		}
	}

	/**
	 * The phone's Wi-Fi stack joins the network (as Android does after the app enabled it): the connection's name,
	 * Wi-Fi connected, the DHCP gateway the network gives (an IPv4 address), and the connectivity broadcast. A camera
	 * on Wi-Fi Direct answers a phone on its own network (standin.PlatformCameras.phoneJoined).
	 */
	public static void joined(String ssid, String gateway) throws Exception {
		standin.PlatformCameras.phoneJoined(ssid);
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("\"" + ssid + "\"");
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		byte[] address = InetAddress.getByName(gateway).getAddress();
		// DhcpInfo keeps the first octet in the lowest byte
		for (int i = 0; i < 4; i++) {
			dhcp.gateway |= (address[i] & 0xff) << (8 * i);
		}
		shadowOf(wifi).setDhcpInfo(dhcp);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
		shadowOf(connectivity).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network));
	}

	/** A network that the phone's Wi-Fi scan finds. */
	public static ScanResult scanResult(String ssid) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.capabilities = "[WPA2-PSK-CCMP][ESS]";
		return result;
	}

	/** Runs the main looper until the condition holds, for up to ten seconds (the engine answers on its own thread). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("the stand-ins did not answer in time", condition.call());
	}

	/** The showing dialog with this message, or null (a progress dialog may have opened over it). */
	public static AlertDialog dialog(String message) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	public static boolean showing(String message) {
		return dialog(message) != null;
	}

	/** Lets the engine's answers to what was sent arrive. */
	public static void settle() throws Exception {
		for (int i = 0; i < 5; i++) {
			Thread.sleep(40);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Closes the screens the test opened, logs out as the app does (SignIn.logOut), and puts the cameras back as
	 * the data has them.
	 */
	public static void logout() throws Exception {
		for (int i = opened.size() - 1; i >= 0; i--) {
			try {
				// a time check the screen left running would end a later test's key check
				((BaseActivity) opened.get(i).get()).stopTimeOut();
				opened.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// a screen that has finished by itself is gone already
			}
		}
		opened.clear();
		SignIn.logOut();
		putBack();
	}

	/**
	 * Puts the cameras back as the data has them (what a test saved on a camera, or a camera it added, stays in the
	 * run's working copy otherwise).
	 */
	public static void putBack() throws Exception {
		synchronized (standin.Table.LOCK) {
			// none to put back before the stand-ins have started in this run
			if (!standin.StandIns.data("cameras.tsv").exists()) {
				return;
			}
			for (String table : new String[] { "cameras", "camera-records", "camera-recordings", "camera-networks", "camera-options", "camera-profiles" }) {
				Files.copy(Paths.get("stubs/data", table + ".tsv"), standin.StandIns.data(table + ".tsv").toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
