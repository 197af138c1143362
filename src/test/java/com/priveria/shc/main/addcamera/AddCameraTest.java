package com.priveria.shc.main.addcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallatec.smartcam.InstVeriCamApplication;
import com.jallatec.smartcam.R;
import com.priveria.shc.constant.SHCConstant.EnumCameraModel;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.main.wizard.WifiDirectCameraRegistrationActivity;
import com.priveria.shc.main.wizard.WifiDirectGuideActivity;
import com.priveria.shc.main.wizard.WifiOnActivity;
import com.priveria.shc.main.wizard.WiredCameraSetupFragmentActivity;
import com.priveria.shc.upnp.CustomUpnpService;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.Table;

import unnamed.AppSettings;
import unnamed.DeviceInfoRecord;
import unnamed.Installation;
import unnamed.TestCamera;
import unnamed.TimedWorkers;
import unnamed.UserPrefs;
import unnamed.UserSession;

/**
 * Adding a camera: the choice of camera (the camera list's add row opens it), the wired camera's
 * guide, serial entry, registration and success screen, with the camera's side played here; the
 * Wi-Fi camera's guide and camera list. The serial check asks a fixed outside host, so the flow goes on from the camera's
 * answer to the key request that follows that check.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {

	private static final String SERIAL = "znp1a2b3c4d5e6f";
	private static final String MODEL = EnumCameraModel.MODEL_SNH_P6410BN.model;
	private static final String CAMERA = SERIAL + "@im.service.example";

	private static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		assertTrue("not within 5 s", done.getAsBoolean());
	}

	private static String clickFor(View button) {
		ShadowAlertDialog.reset();
		button.performClick();
		ShadowLooper.idleMainLooper();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The choice (wired camera) -> the guide (its picture animates) -> Next -> the serial entry. */
	private static AddCameraIntro openIntro() {
		SelectRegistrationActivity choice = Robolectric.buildActivity(SelectRegistrationActivity.class, new Intent().putExtra("wizardType", 10002)).setup().get();
		choice.findViewById(R.id.AddCam_Select_layout_02).performClick();
		Intent wired = shadowOf(choice).getNextStartedActivity();
		assertEquals(AddCameraGuide.class.getName(), wired.getComponent().getClassName());
		AddCameraGuide guide = Robolectric.buildActivity(AddCameraGuide.class, wired).setup().get();
		assertTrue(((AnimationDrawable) guide.findViewById(R.id.lnBackgoundImage).getBackground()).getNumberOfFrames() > 1);
		guide.findViewById(R.id.btn_next).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(AddCameraIntro.class.getName(), next.getComponent().getClassName());
		assertEquals(10002, next.getIntExtra("wizardType", 0));
		return Robolectric.buildActivity(AddCameraIntro.class, next).setup().get();
	}

	/** The serial typed; the camera's key record (blank: a new camera) answers: registration's intent. */
	private static Intent handOff(AddCameraIntro intro) {
		((EditText) intro.findViewById(R.id.AddCam_SerialNumber_EditText)).setText(SERIAL.toUpperCase());
		TestCamera.replyKey(CAMERA + "/" + MODEL, "");
		ShadowLooper.idleMainLooper();
		Intent registration = shadowOf(intro).getNextStartedActivity();
		assertEquals(AddCameraRegistration.class.getName(), registration.getComponent().getClassName());
		return registration;
	}

	@Test
	public void serialEntryChecksItsRulesAndHandsANewCameraToRegistration() throws Exception {
		TestCamera.loggedIn(false);
		// no Wi-Fi here: no search, the user is told to type the serial (the not-found help)
		ShadowAlertDialog.reset();
		AddCameraIntro screen = openIntro();
		assertEquals(screen.getString(R.string.camera_setup_intro_not_findout_camera),
				((TextView) screen.findViewById(R.id.tv_status)).getText().toString());
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		TextView helpText = (TextView) ((ViewGroup) shadowOf(help).getView()).getChildAt(1);
		assertEquals(screen.getString(R.string.Find_Serial_Number), helpText.getText().toString());
		help.dismiss();
		// the question mark shows the same help again
		ShadowAlertDialog.reset();
		screen.findViewById(R.id.AddCam_Question_Mark_Image).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// the serial: letters and digits only, 15 of them; then a login; then not a known camera
		EditText serial = (EditText) screen.findViewById(R.id.AddCam_SerialNumber_EditText);
		serial.setText("znp-1a2b 3c4d");
		assertEquals("", serial.getText().toString());
		serial.setText("znp1a2b3c4d5e6");
		View check = screen.findViewById(R.id.AddCam_Serial_num_Button);
		assertEquals(screen.getString(R.string.Enter_Serial), clickFor(check));
		serial.setText("ZNP1A2B3C4D5E6Fxyz");
		assertEquals("ZNP1A2B3C4D5E6F", serial.getText().toString());
		assertEquals(screen.getString(R.string.Network_Disconnected), clickFor(check));
		TestCamera.online("known0000000001@im.service.example", MODEL, "Hall");
		serial.setText("KNOWN0000000001");
		assertEquals(screen.getString(R.string.Registered_Camera), clickFor(check));

		// a camera with no key yet is new: its serial (lower case) and model go to registration
		Intent registration = handOff(screen);
		assertTrue(registration.getBooleanExtra(AddCameraRegistration.EXTRAS_NEW_CAMERA, false));
		assertEquals(SERIAL, registration.getStringExtra("serial"));
		assertEquals(MODEL, registration.getStringExtra("modelName"));
		assertEquals(1001, registration.getIntExtra("whereActivity", 0));
		assertEquals("", ((EditText) screen.findViewById(R.id.AddCam_SerialNumber_EditText)).getText().toString());
	}

	@Test
	public void onWifiTheSearchRunsAboutThirtySecondsThenTellsNoCameraWasFound() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// the UPnP stand-in gives no binder: Android then never reports the service connected
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
				new ComponentName(RuntimeEnvironment.getApplication(), CustomUpnpService.class));
		ShadowAlertDialog.reset();
		AddCameraIntro screen = Robolectric.buildActivity(AddCameraIntro.class).setup().get();
		TextView status = (TextView) screen.findViewById(R.id.tv_status);
		assertEquals(screen.getString(R.string.camera_setup_intro_search_camera), status.getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.xmlUPnPProgressBar).getVisibility());
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertEquals(screen.getString(R.string.camera_setup_intro_search_camera), status.getText().toString());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(screen.getString(R.string.camera_setup_intro_not_findout_camera), status.getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.xmlUPnPProgressBar).getVisibility());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void registrationNamesTheCameraGivesItANewKeyAndAddsItToTheInstallation() throws Exception {
		UserPrefs.saveUserInfo(RuntimeEnvironment.getApplication(), true, "kim2024", "Secret-77");
		AppSettings.setCountry(RuntimeEnvironment.getApplication(), "ES");
		UserSession session = new UserSession("kim2024", "Secret-77");
		Installation installation = new Installation();
		installation.installationId = "1001";
		session.setInstallation(installation);
		session.setUserXmpp("inst000042");
		((InstVeriCamApplication) RuntimeEnvironment.getApplication()).setUser(session);
		standin.StandIns.start();

		Intent intent = handOff(openIntro());
		AddCameraRegistration screen = Robolectric.buildActivity(AddCameraRegistration.class, intent).setup().get();
		assertEquals(screen.getString(R.string.add_camera_pass_screen),
				((TextView) screen.findViewById(R.id.AddCam_Registration_Description_Text)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.AddCam_Registration_EditText).getVisibility());
		View register = screen.findViewById(R.id.AddCam_Registration_Button);
		TestCamera.loggedIn(false);
		assertEquals(screen.getString(R.string.Network_Disconnected), clickFor(register));
		TestCamera.loggedIn(true);
		assertEquals(screen.getString(R.string.Enter_Camera_Name), clickFor(register));

		// Register: the camera is asked for its device info (24), then gets the user data with
		// the new key (25, write)
		((EditText) screen.findViewById(R.id.AddCam_Registration_CamName_EditText)).setText("Porch");
		register.performClick();
		assertEquals(24, TestCamera.lastPacket()[0]);
		DeviceInfoRecord info = new DeviceInfoRecord(new byte[256]);
		info.writeString(DeviceInfoRecord.slot64, MODEL);
		info.writeString(DeviceInfoRecord.slot176, SERIAL);
		info.writeString(DeviceInfoRecord.slot224, "5f3a9c1e");
		TestCamera.reply(CAMERA + "/" + MODEL, 24, 1, info.data);
		assertEquals(25, TestCamera.lastPacket()[0]);
		assertEquals(4, TestCamera.lastPacket()[1]);
		// the camera takes it; the buddy request is answered ("both"); the rename shows in its presence
		TestCamera.reply(CAMERA + "/" + MODEL, 25, 4, null);
		ShadowLooper.idleMainLooper();
		TestCamera.subscribed(CAMERA);
		ShadowLooper.idleMainLooper();
		TestCamera.online(CAMERA, MODEL, "Porch");
		ShadowLooper.idleMainLooper();

		// the cam service adds it to the installation; then the success screen
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent success = shadowOf(screen).getNextStartedActivity();
		assertEquals(AddCameraSuccessActivity.class.getName(), success.getComponent().getClassName());
		String key = success.getStringExtra("privateKey");
		assertTrue(key, key.matches("[0-9a-f]{8}"));
		assertEquals(key, UserPrefs.getPrivateKeyValue(screen, CAMERA));
		assertEquals(CAMERA, success.getStringExtra("JID"));
		java.util.Map<String, String> registered = Table.load("cameras").find("serial", SERIAL);
		assertEquals("inst000042", registered.get("owner"));
		assertEquals(key, registered.get("key"));
		assertEquals("Porch", registered.get("name"));
		assertTrue(!(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				|| !ShadowAlertDialog.getLatestAlertDialog().isShowing());

		AddCameraSuccessActivity done = Robolectric.buildActivity(AddCameraSuccessActivity.class, success).setup().get();
		// Setup: the camera's key and info are checked, then the wired camera's setup pages open
		done.findViewById(R.id.btn_setup).performClick();
		TestCamera.replyKeyAndInfo(CAMERA + "/" + MODEL, key, MODEL, "1.10_140101");
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Intent setup = shadowOf(done).getNextStartedActivity();
		assertEquals(WiredCameraSetupFragmentActivity.class.getName(), setup.getComponent().getClassName());
		assertEquals(CAMERA, setup.getStringExtra("JID"));
		assertEquals(key, setup.getStringExtra("privateKey"));
		assertEquals("1.10_140101", setup.getStringExtra("extrasFirmwareVersion"));
		done = Robolectric.buildActivity(AddCameraSuccessActivity.class, success).setup().get();
		done.onBackPressed();
		assertEquals(MainTab.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wifiCameraIsPickedFromTheCamerasInReachAndJoined() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi not connected: the choice goes through the Wi-Fi-on screen
		SelectRegistrationActivity choice = Robolectric.buildActivity(SelectRegistrationActivity.class, new Intent().putExtra("wizardType", 10002)).setup().get();
		choice.findViewById(R.id.AddCam_Select_layout_01).performClick();
		Intent wifiOn = shadowOf(choice).getNextStartedActivity();
		assertEquals(WifiOnActivity.class.getName(), wifiOn.getComponent().getClassName());
		assertEquals(10002, wifiOn.getIntExtra("wizardType", 0));
		Robolectric.buildActivity(WifiOnActivity.class, wifiOn).setup();

		// the guide: Next goes on only with Wi-Fi enabled
		WifiDirectGuideActivity guide = Robolectric.buildActivity(WifiDirectGuideActivity.class, wifiOn).setup().get();
		assertTrue(((AnimationDrawable) guide.findViewById(R.id.lnBackgoundImage).getBackground()).getNumberOfFrames() > 1);
		wifi.setWifiEnabled(false);
		guide.findViewById(R.id.btnNext).performClick();
		assertEquals(null, shadowOf(guide).getNextStartedActivity());
		wifi.setWifiEnabled(true);
		guide.findViewById(R.id.btnNext).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(WifiDirectCameraRegistrationActivity.class.getName(), next.getComponent().getClassName());

		// the phone sees a printer and a camera; the scan (5 s after start) lists the camera only
		shadowOf(wifi).setScanResults(Arrays.asList(scanResult("DIRECT-xy-Printer"), scanResult("DIRECT-AB12")));
		WifiDirectCameraRegistrationActivity registration = Robolectric.buildActivity(WifiDirectCameraRegistrationActivity.class, next).setup().get();
		ListView cameras = (ListView) registration.findViewById(R.id.lv_wifi_direct_camera);
		Thread.sleep(5000);
		waitFor(() -> cameras.getAdapter() != null && cameras.getAdapter().getCount() == 1);
		View join = registration.findViewById(R.id.btnNext);
		assertTrue(!join.isEnabled());
		shadowOf(cameras).populateItems();
		assertEquals("DIRECT-AB12", ((TextView) cameras.getChildAt(0)).getText().toString());
		shadowOf(cameras).performItemClick(0);
		assertTrue(join.isEnabled());
		// Next joins the camera's own network (its fixed key)
		join.performClick();
		WifiConfiguration joined = null;
		for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
			if (config.networkId == shadowOf(wifi).getLastEnabledNetwork().first) {
				joined = config;
			}
		}
		assertEquals("\"DIRECT-AB12\"", joined.SSID);
		// no camera answers on that network here: the join runs out and says so
		ShadowToast.reset();
		TimedWorkers.expireScreenTimeouts();
		ShadowLooper.idleMainLooper();
		assertEquals(registration.getString(R.string.Camera_Not_Connected), ShadowToast.getTextOfLatestToast());
	}

	private static ScanResult scanResult(String ssid) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.capabilities = "[WPA2-PSK-CCMP][ESS]";
		return result;
	}
}
