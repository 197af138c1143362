/*
 * Drives the camera setup wizard end to end against PlatformCamera's simulated camera. added()
 * reaches the wizard the way the add-camera success screen does, page() finds a wizard page among
 * the fragments, and next() presses that page's Next and settles. The wired and Wi-Fi Direct tests
 * walk the pages in order (time, event and, for wired, network) and end at the completion dialog
 * that opens the live view. The other tests follow Wi-Fi Direct registration: scanning for the
 * camera's network, joining it, reading the camera's information and handing it a home network,
 * and telling apart two cameras that share one gateway address. Some steps sleep real time before
 * idling the looper, matching the delays the comments give.
 */
package com.priveria.shc.main.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.Spinner;

import com.jallatec.smartcam.R;
import com.priveria.shc.main.addcamera.AddCameraSuccessActivity;
import com.priveria.shc.main.addcamera.SelectRegistrationActivity;
import com.priveria.shc.main.live.MediaLive;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.Table;
import unnamed.PlatformCamera;

/** The setup wizard after a camera was added: its pages, the camera's answers between them, and its end. */
@RunWith(RobolectricTestRunner.class)
public class CameraSetupWizardTest {

	@After
	public void logout() throws Exception {
		// Runs after every test, including failed ones, to end the session and camera state the
		// test left behind.
		PlatformCamera.logout();
	}

	/**
	 * The setup pages as the add-camera success screen opens them (its Setup button: the camera's key and info are
	 * checked), for a camera added wired or over Wi-Fi Direct.
	 */
	static Intent added(int where) throws Exception {
		PlatformCamera.home();
		// The success screen's intent carries the camera's id, key, model, wizard type and where
		// it was added; only where differs between the two wizard tests, and it decides which
		// wizard activity Setup opens.
		Intent success = new Intent().putExtra("JID", PlatformCamera.JID).putExtra("privateKey", PlatformCamera.KEY)
				.putExtra("modelName", "SNH-P6410BN").putExtra("wizardType", 10002).putExtra(AddCameraSuccessActivity.EXTRAS_WHERE_ACTIVITY, where);
		AddCameraSuccessActivity done = PlatformCamera.open(AddCameraSuccessActivity.class, success);
		Intent setup = PlatformCamera.click(done, R.id.btn_setup);
		// The firmware version passed on shows that the camera's info was read before Setup handed
		// it on.
		assertEquals("1.12_150310", setup.getStringExtra("extrasFirmwareVersion"));
		return setup;
	}

	/**
	 * Linear search over the support fragment manager's fragments: returns the first fragment of
	 * the given type, or null when no page of that type is attached yet.
	 */
	static <T extends Fragment> T page(FragmentActivity screen, Class<T> type) {
		for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		return null;
	}

	static void next(Fragment page) throws Exception {
		// Clicks the page's Next button, then lets PlatformCamera.settle run the work the click
		// started before the caller looks at the pager.
		page.getView().findViewById(R.id.btnNext).performClick();
		PlatformCamera.settle();
	}

	@Test
	public void wiredWizardGoesThroughItsPagesToTheLiveView() throws Exception {
		Intent setup = added(AddCameraSuccessActivity.LAN_CONNECT_ACTIVITY);
		assertEquals(WiredCameraSetupFragmentActivity.class.getName(), setup.getComponent().getClassName());
		WiredCameraSetupFragmentActivity screen = PlatformCamera.open(WiredCameraSetupFragmentActivity.class, setup);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		assertEquals(0, pager.getCurrentItem());
		// half a second after start the time page asks for the camera's time record: zone 5
		Thread.sleep(700);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		TimeFragment time = page(screen, TimeFragment.class);
		Spinner zone = (Spinner) time.getView().findViewById(R.id.Time_Setup_layout_02_Spinner);
		// Position 5 is the zone the camera's time record selects; waiting for it shows the reply
		// has been applied to the spinner.
		PlatformCamera.waitFor(() -> zone.getSelectedItemPosition() == 5);
		// Changing the zone to 4 gives the time page a new record to store when Next is pressed.
		zone.setSelection(4);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// the camera stores the new time record: the wizard moves on to the event page, then the network page (a BN
		// camera's wizard has these three)
		next(time);
		// waitFor polls until the pager moves, because the store and the page change happen
		// asynchronously.
		PlatformCamera.waitFor(() -> pager.getCurrentItem() == 1);
		next(page(screen, EventFragment.class));
		PlatformCamera.waitFor(() -> pager.getCurrentItem() == 2);
		next(page(screen, NetworkFragment.class));

		// the last page: the camera is set up; OK opens its live view after the key check
		String done = screen.getString(R.string.add_camera_setting_complete_text);
		// The completion dialog is found by its message text; its negative button is the OK that
		// goes on to the live view.
		PlatformCamera.waitFor(() -> PlatformCamera.showing(done));
		PlatformCamera.dialog(done).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(MediaLive.class.getName(), PlatformCamera.next(screen).getComponent().getClassName());
	}

	@Test
	public void wifiWizardsPagesEndInTheLiveView() throws Exception {
		// Only the where extra differs from the wired test, and here it routes Setup to the Wi-Fi
		// Direct wizard.
		Intent setup = added(AddCameraSuccessActivity.WIFI_DIRECT_ACTIVITY);
		assertEquals(WifiDirectCameraSetupFragmentActivity.class.getName(), setup.getComponent().getClassName());
		WifiDirectCameraSetupFragmentActivity screen = PlatformCamera.open(WifiDirectCameraSetupFragmentActivity.class, setup);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		Thread.sleep(700);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// the camera's time (zone 5) as the first page shows it; then the event page, the last of a BN camera's two
		Spinner zone = (Spinner) page(screen, TimeFragment.class).getView().findViewById(R.id.Time_Setup_layout_02_Spinner);
		PlatformCamera.waitFor(() -> zone.getSelectedItemPosition() == 5);
		// The zone is not changed here: Next on the time page goes straight on to the event page.
		next(page(screen, TimeFragment.class));
		PlatformCamera.waitFor(() -> pager.getCurrentItem() == 1);
		next(page(screen, EventFragment.class));
		String done = screen.getString(R.string.add_camera_setting_complete_text);
		PlatformCamera.waitFor(() -> PlatformCamera.showing(done));
		PlatformCamera.dialog(done).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(MediaLive.class.getName(), PlatformCamera.next(screen).getComponent().getClassName());
	}

	@Test
	public void wifiCameraShowsItsPagesAndJoinsTheHomeNetwork() throws Exception {
		PlatformCamera.home();
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi not connected: the choice goes through the Wi-Fi-on screen
		SelectRegistrationActivity choice = PlatformCamera.open(SelectRegistrationActivity.class, new Intent().putExtra("wizardType", 10002));
		// With Wi-Fi not connected, the first option goes through WifiOnActivity, which must keep
		// wizard type 10002.
		choice.findViewById(R.id.AddCam_Select_layout_01).performClick();
		Intent wifiOn = shadowOf(choice).getNextStartedActivity();
		assertEquals(WifiOnActivity.class.getName(), wifiOn.getComponent().getClassName());
		assertEquals(10002, wifiOn.getIntExtra("wizardType", 0));
		PlatformCamera.open(WifiOnActivity.class, wifiOn);

		// the guide: Next goes on only with Wi-Fi enabled
		WifiDirectGuideActivity guide = PlatformCamera.open(WifiDirectGuideActivity.class, wifiOn);
		// More than one frame shows that the guide's background is an animation, not a still
		// image.
		assertTrue(((AnimationDrawable) guide.findViewById(R.id.lnBackgoundImage).getBackground()).getNumberOfFrames() > 1);
		// With Wi-Fi disabled, Next starts nothing; once Wi-Fi is enabled, it starts the
		// registration screen.
		wifi.setWifiEnabled(false);
		guide.findViewById(R.id.btnNext).performClick();
		assertEquals(null, shadowOf(guide).getNextStartedActivity());
		wifi.setWifiEnabled(true);
		guide.findViewById(R.id.btnNext).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(WifiDirectCameraRegistrationActivity.class.getName(), next.getComponent().getClassName());

		// the phone sees a printer and the camera's own network (the data's camera on Wi-Fi Direct); the scan (5 s after
		// start) lists the camera only; picked and joined (its fixed key)
		shadowOf(wifi).setScanResults(Arrays.asList(PlatformCamera.scanResult("DIRECT-xy-Printer"), PlatformCamera.scanResult("DIRECT-AB12")));
		WifiDirectCameraRegistrationActivity registration = PlatformCamera.open(WifiDirectCameraRegistrationActivity.class, next);
		ListView cameras = (ListView) registration.findViewById(R.id.lv_wifi_direct_camera);
		// A real sleep past the scan's five-second start delay, then polling until the adapter
		// holds one row.
		Thread.sleep(5000);
		PlatformCamera.waitFor(() -> cameras.getAdapter() != null && cameras.getAdapter().getCount() == 1);
		View join = registration.findViewById(R.id.btnNext);
		assertTrue(!join.isEnabled());
		// populateItems creates the list's child views so that getChildAt can read the row text.
		shadowOf(cameras).populateItems();
		assertEquals("DIRECT-AB12", ((TextView) cameras.getChildAt(0)).getText().toString());
		shadowOf(cameras).performItemClick(0);
		assertTrue(join.isEnabled());
		// (the Wi-Fi-on screen moved on to the guide by itself once Wi-Fi was on)
		while (shadowOf(registration).getNextStartedActivity() != null) {
		}
		// The loop above drains every started activity queued so far, so the activity read after
		// joining is the one the join started.
		join.performClick();
		WifiConfiguration enabled = null;
		// Finds the configuration whose network id matches the last network WifiManager enabled;
		// its SSID must be the picked camera's, in the quoted form Android stores.
		for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
			if (config.networkId == shadowOf(wifi).getLastEnabledNetwork().first) {
				enabled = config;
			}
		}
		assertEquals("\"DIRECT-AB12\"", enabled.SSID);
		// on the camera's network the phone's gateway is the camera (this machine, as camera-options has it)
		PlatformCamera.joined("DIRECT-AB12", "127.0.0.1");
		// Each poll idles the looper for a second so that delayed work runs, and it only peeks,
		// leaving the started activity to be taken below.
		PlatformCamera.waitFor(() -> {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return shadowOf(registration).peekNextStartedActivity() != null;
		});
		// its /information: serial, model and firmware go on to the list of networks the camera sees
		Intent networks = shadowOf(registration).getNextStartedActivity();
		assertEquals(WifiDirectNetworkListActivity.class.getName(), networks.getComponent().getClassName());
		// The serial is passed on in upper case here; the ready screen below receives it in lower
		// case.
		assertEquals("ZNP1A2B3C4D5E6F", networks.getStringExtra("intent_serial"));
		assertEquals("SNH-P6410BN", networks.getStringExtra("intent_model_name"));

		// the phone is still on the camera's network: its Wi-Fi state again (the app re-enabled the phone's other networks)
		PlatformCamera.joined("DIRECT-AB12", "127.0.0.1");
		WifiDirectNetworkListActivity list = PlatformCamera.open(WifiDirectNetworkListActivity.class, networks);
		ListView aps = (ListView) list.findViewById(R.id.Network_layout_list);
		// The camera reports three networks, and the first row is the home network.
		PlatformCamera.waitFor(() -> aps.getAdapter() != null && aps.getAdapter().getCount() == 3);
		shadowOf(aps).populateItems();
		assertEquals("HomeNet", ((TextView) aps.getChildAt(0)).getText().toString());
		// the home network with its password: the camera joins it, the ready screen follows
		shadowOf(aps).performItemClick(0);
		// Picking a network opens a password dialog; OK passes the choice on, and then the ready
		// screen starts.
		Dialog password = ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.xmlNetworkApEditText)).setText("sunny-garden-42");
		password.findViewById(R.id.xmlNetworkApOKBtn).performClick();
		Intent ready = PlatformCamera.next(list);
		assertEquals(WifiDirectCameraReadyActivity.class.getName(), ready.getComponent().getClassName());
		assertEquals("znp1a2b3c4d5e6f", ready.getStringExtra("intent_serial"));
	}

	/** Two cameras on Wi-Fi Direct at one address: the one whose network the phone joined answers. */
	@Test
	public void theCameraOfTheNetworkThePhoneJoinedAnswers() throws Exception {
		PlatformCamera.home();
		// a second camera on Wi-Fi Direct, at the gateway address of the data's (such cameras share it)
		Table cameras = Table.load("cameras");
		cameras.add("znp9f8e7d6c5b4a", "SNH-P6410BN", "znp9f8e7d6c5b4a@im.service.example", "", "", "no", "yes", "no", "1.0_141028", "");
		cameras.save();
		Table options = Table.load("camera-options");
		options.add("znp9f8e7d6c5b4a", "direct", "DIRECT-QB99");
		options.add("znp9f8e7d6c5b4a", "directAddress", "127.0.0.1");
		options.save();
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Both networks appear in the scan this time, so the list has two rows and the second row
		// is the added camera.
		shadowOf(wifi).setScanResults(Arrays.asList(PlatformCamera.scanResult("DIRECT-AB12"), PlatformCamera.scanResult("DIRECT-QB99")));
		WifiDirectCameraRegistrationActivity registration = PlatformCamera.open(WifiDirectCameraRegistrationActivity.class,
				new Intent().putExtra("wizardType", 10002));
		ListView found = (ListView) registration.findViewById(R.id.lv_wifi_direct_camera);
		Thread.sleep(5000);
		PlatformCamera.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
		shadowOf(found).populateItems();
		assertEquals("DIRECT-QB99", ((TextView) found.getChildAt(1)).getText().toString());
		shadowOf(found).performItemClick(1);
		registration.findViewById(R.id.btnNext).performClick();
		// the phone on the second camera's network: that camera's /information answers at the shared gateway
		PlatformCamera.joined("DIRECT-QB99", "127.0.0.1");
		PlatformCamera.waitFor(() -> {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return shadowOf(registration).peekNextStartedActivity() != null;
		});
		assertEquals("ZNP9F8E7D6C5B4A", shadowOf(registration).getNextStartedActivity().getStringExtra("intent_serial"));
	}
}
