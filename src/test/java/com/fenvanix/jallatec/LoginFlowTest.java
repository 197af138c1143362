/*
 * Drives LoginActivity against the service started by standin.StandIns in setUp, with country
 * index 0 and code ES set before each test. Form checks raise alert dialogs synchronously. A valid
 * submit with permissions granted goes through background work, so tests poll with await until a
 * next screen, dialog or toast appears. await, login, grantPermissions and setLastSuccessfulLogin
 * are shared with the other flow tests, and each test ends with PlatformCamera.logout so a
 * remembered account does not leak.
 */
package com.fenvanix.jallatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talnenix.jallatec.rsi.dto.UserDTO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppSettings;
import unnamed.PlatformCamera;

/**
 * The viewer's login: the form's rules, then Enter → permissions → UserCam → MultiLoginAsyncTask →
 * CAMLOG posted to the cam service (its stand-in at the configured localhost:8080, users of
 * stubs/data/viewer-users.tsv) → routing on the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		standin.StandIns.start();
		app = RuntimeEnvironment.getApplication();
		// Creates the database the login result writes into, which later checks read through
		// UserSettings and ChannelMap.
		new DatabaseHelper(app).createDatabase();
		// Index 0 and the code ES describe the same country, so both settings stores agree before
		// any request.
		new UserSettings(app).setCountry(0);
		AppSettings.setCountry(app, "ES");
	}

	/** Closes the screens, ends a login they started (the app keeps the last account) and puts the cameras back. */
	@After
	public void logout() throws Exception {
		PlatformCamera.logout();
	}

	private static LoginActivity open() {
		return PlatformCamera.open(LoginActivity.class, new Intent());
	}

	private static void type(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.userid)).setText(user);
		((EditText) login.findViewById(R.id.userpassword)).setText(password);
	}

	private static String latestAlert() {
		// Reads the message of the most recently created alert, so it assumes the preceding click
		// raised one.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void grantPermissions() {
		// Grants the four runtime permissions the login checks; without them Enter only requests
		// them (request code 100) and sends nothing, as formRulesAndRememberedUser shows.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
	}

	/** Runs the main looper until probe gives a value (background work runs on real threads), up to 5 s. */
	static <T> T await(Supplier<T> probe) throws InterruptedException {
		// 250 rounds of 10 ms looper time plus a 20 ms real sleep give about 5 s of real time. The
		// first non-null probe value is returned at once, and null after the last round means the
		// condition never held.
		for (int i = 0; i < 250; i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			T value = probe.get();
			if (value != null) {
				return value;
			}
			Thread.sleep(20);
		}
		return null;
	}

	private static Intent enterAndAwaitNextScreen(android.app.Activity from) throws InterruptedException {
		from.findViewById(R.id.enter_login).performClick();
		// Polls for the started intent because the answer arrives on a background thread; null
		// means no screen was opened.
		return await(() -> shadowOf(from).getNextStartedActivity());
	}

	/** The user's login from the form, with the permissions granted: the screen it opens. */
	static Intent login(String user, String password) throws InterruptedException {
		grantPermissions();
		LoginActivity login = open();
		type(login, user, password);
		return enterAndAwaitNextScreen(login);
	}

	static void setLastSuccessfulLogin(Context context, long daysAgo) {
		// Writes the day daysAgo before now as yyyyMMdd into the last_success_login_day
		// preference. With 31 it lands one day past a 30-day window. commit writes synchronously,
		// so the next login reads it.
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
		context.getSharedPreferences("sharedPref", Context.MODE_PRIVATE).edit().putString("last_success_login_day", day).commit();
	}

	@Test
	public void formRulesAndRememberedUser() {
		LoginActivity login = open();
		login.findViewById(R.id.enter_login).performClick();
		// Empty user is checked first, then empty password, then the legal acceptance box, each
		// with its own alert.
		assertEquals(app.getString(R.string.error_fill_username), latestAlert());

		type(login, "ana", "");
		login.findViewById(R.id.enter_login).performClick();
		assertEquals(app.getString(R.string.error_fill_password), latestAlert());

		type(login, "ana", "secret");
		((CheckBox) login.findViewById(R.id.acceptlopd)).setChecked(false);
		login.findViewById(R.id.enter_login).performClick();
		assertEquals(app.getString(R.string.error_accept_lopd), latestAlert());

		login.findViewById(R.id.mostrar).performClick();
		// The legal button shows the title and the message joined by a blank line, all in the
		// dialog's message.
		assertEquals(app.getString(R.string.dlg_title_legal) + "\n\n" + app.getString(R.string.dlg_msg_legal), latestAlert());

		// the two remember boxes exclude each other
		CheckBox userAndPassword = (CheckBox) login.findViewById(R.id.saveuserpass);
		CheckBox userOnly = (CheckBox) login.findViewById(R.id.saveuser);
		userAndPassword.setChecked(true);
		userOnly.setChecked(true);
		// Ticking "user only" clears "user and password".
		assertFalse(userAndPassword.isChecked());

		// valid input without the runtime permissions: the user is remembered, the permissions are
		// asked for and nothing is sent
		((CheckBox) login.findViewById(R.id.acceptlopd)).setChecked(true);
		login.findViewById(R.id.enter_login).performClick();
		// Request code 100 is the permission request the Enter button makes.
		assertEquals(100, shadowOf(login).getLastRequestedPermission().requestCode);

		LoginActivity again = open();
		assertEquals("ana", ((EditText) again.findViewById(R.id.userid)).getText().toString());
		// Remember-user restores the name only, leaving the password empty.
		assertEquals("", ((EditText) again.findViewById(R.id.userpassword)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.saveuser)).isChecked());

		// "remember user and password" keeps both for the next start
		type(again, "ana", "secret");
		((CheckBox) again.findViewById(R.id.saveuserpass)).setChecked(true);
		again.findViewById(R.id.enter_login).performClick();
		LoginActivity third = open();
		assertEquals("secret", ((EditText) third.findViewById(R.id.userpassword)).getText().toString());
		assertTrue(((CheckBox) third.findViewById(R.id.saveuserpass)).isChecked());
		assertFalse(((CheckBox) third.findViewById(R.id.saveuser)).isChecked());
	}

	@Test
	public void severalInstallationsOpenThePickerAndAnotherProvidersChoiceSendsToItsApp() throws Exception {
		// ana's account has three installations, so the answer opens the picker with the UserDTO
		// as an extra, after the user name has already been saved.
		Intent picker = login("ana", "secret1");

		assertNotNull(picker);
		assertEquals(MultiInstallationsActivity.class.getName(), picker.getComponent().getClassName());
		UserDTO user = (UserDTO) picker.getSerializableExtra("UserDTO");
		assertNotNull(user.email);
		assertEquals(3, user.installations.list.size());
		assertEquals("ana", AppSettings.getUserName(app));

		// the picker: one wheel row per installation, "number (type)"
		MultiInstallationsActivity multi = PlatformCamera.open(MultiInstallationsActivity.class, picker);
		assertEquals("ana", ((TextView) multi.findViewById(R.id.user_name)).getText().toString());
		WheelView wheel = (WheelView) multi.findViewById(R.id.installations);
		assertEquals(3, wheel.getViewAdapter().getItemsCount());
		// Row 2 renders as "number (type)".
		TextView row = (TextView) wheel.getViewAdapter().getItem(2, null, null).findViewById(R.id.installation_name);
		assertEquals("200001 (Alarm)", row.getText().toString());

		// another provider's installation: the dialog sends the user to the store page of the other app
		wheel.setCurrentItem(2, false);
		multi.findViewById(R.id.btn_select_installation).performClick();
		// Choosing stores the installation number in the application's static matricula field
		// before the dialog appears.
		assertEquals("200001", MyCamApplication.matricula);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.alert_myverisure_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("market://details?id=" + app.getString(R.string.alert_myverisure_package_name),
				shadowOf(multi).getNextStartedActivity().getDataString());
	}

	@Test
	public void oneInstallationIsRoutedByItsProvider() throws Exception {
		// another provider: the dialog that points to the other app, no screen
		grantPermissions();
		LoginActivity first = open();
		type(first, "marta", "secret3");
		first.findViewById(R.id.enter_login).performClick();
		// Waits for a showing alert that is not the progress dialog: ProgressDialog is itself an
		// AlertDialog and is shown while the request runs.
		AlertDialog dialog = await(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && latest.isShowing() && !(latest instanceof ProgressDialog) ? latest : null;
		});
		assertEquals(app.getString(R.string.alert_myverisure_message), shadowOf(dialog).getMessage().toString());
		// This dialog replaces navigation entirely: no screen was started.
		assertNull(shadowOf(first).getNextStartedActivity());

		// a Fenvanix one logs in to the viewer's service (VIDLOG): one installation's cameras go
		// straight to the live view
		Intent live = login("luis", "secret2");
		// luis has one installation of this provider, so the live view opens directly, and the
		// installation and its first camera with both ports are stored.
		assertEquals(CameraMonitorActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("100003", ((MyCamApplication) app).getUserSession().getInstallation().installationId);
		assertEquals("100003", new UserSettings(app).getInstallations());
		Camera porch = new ChannelMap(app).cameraAtIndex(0);
		assertEquals("Porch", porch.mName);
		assertEquals("cam-porch.viewer.example", porch.mHostname);
		assertEquals(8445, porch.mHttpsPort);
		assertEquals(6005, porch.mPort);

		// an installation without cameras yet and no successful login for more than 30 days: no
		// screen (InstallationsFlowTest: within 30 days, the stored installations)
		setLastSuccessfulLogin(app, 31);
		assertNull(login("pablo", "secret4"));
	}

	@Test
	public void anAccountWithoutInstallationsStaysOnTheFormWithoutAMessage() throws Exception {
		assertNull(login("rosa", "secret5"));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWrongPasswordShowsTheServicesMessage() throws Exception {
		grantPermissions();
		LoginActivity login = open();
		type(login, "ana", "secret2");
		login.findViewById(R.id.enter_login).performClick();
		// The toast text is the service's own reply, and await returns it as soon as a toast
		// exists.
		assertEquals("Wrong user or password.", await(ShadowToast::getTextOfLatestToast));
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
