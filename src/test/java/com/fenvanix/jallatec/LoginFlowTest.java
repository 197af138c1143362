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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppSettings;

/**
 * The viewer's login: the form's rules, then Enter → permissions → UserCam → MultiLoginAsyncTask →
 * CAMLOG posted to the cam service (a loopback server on the configured localhost:8080) → routing
 * on the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

	private static final String OK_HEAD = "<RESPONSE><RES>OK</RES><STATUS>OK</STATUS><CODE>0</CODE><MSG>Welcome</MSG><HASH>h-123</HASH>";
	private static final String FENVANIX = "<Installation><Number>1001</Number><Type>Fenvanix</Type></Installation>";
	private static final String OTHER = "<Installation><Number>2002</Number><Type>Alarm</Type></Installation>";

	private Application app;
	private LoopbackServer camService;
	private volatile int status = 200;
	private volatile String answer = "";

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		new DatabaseHelper(app).createDatabase();
		new UserSettings(app).setCountry(0);
		AppSettings.setCountry(app, "ES");
		camService = new LoopbackServer(8080, "/camservices",
				(exchange, body) -> LoopbackServer.reply(exchange, status, "text/xml; charset=UTF-8", answer));
	}

	@After
	public void tearDown() {
		camService.close();
	}

	private static LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void type(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.userid)).setText(user);
		((EditText) login.findViewById(R.id.userpassword)).setText(password);
	}

	private static String latestAlert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void grantPermissions() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
	}

	/** Runs the main looper until probe gives a value (background work runs on real threads), up to 5 s. */
	static <T> T await(Supplier<T> probe) throws InterruptedException {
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

	private Intent enterAndAwaitNextScreen(android.app.Activity from) throws InterruptedException {
		from.findViewById(R.id.enter_login).performClick();
		return await(() -> shadowOf(from).getNextStartedActivity());
	}

	static void setLastSuccessfulLogin(Context context, long daysAgo) {
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
		context.getSharedPreferences("sharedPref", Context.MODE_PRIVATE).edit().putString("last_success_login_day", day).commit();
	}

	@Test
	public void formRulesAndRememberedUser() {
		LoginActivity login = open();
		login.findViewById(R.id.enter_login).performClick();
		assertEquals(app.getString(R.string.error_fill_username), latestAlert());

		type(login, "ana", "");
		login.findViewById(R.id.enter_login).performClick();
		assertEquals(app.getString(R.string.error_fill_password), latestAlert());

		type(login, "ana", "secret");
		((CheckBox) login.findViewById(R.id.acceptlopd)).setChecked(false);
		login.findViewById(R.id.enter_login).performClick();
		assertEquals(app.getString(R.string.error_accept_lopd), latestAlert());

		login.findViewById(R.id.mostrar).performClick();
		assertEquals(app.getString(R.string.dlg_title_legal) + "\n\n" + app.getString(R.string.dlg_msg_legal), latestAlert());

		// the two remember boxes exclude each other
		CheckBox userAndPassword = (CheckBox) login.findViewById(R.id.saveuserpass);
		CheckBox userOnly = (CheckBox) login.findViewById(R.id.saveuser);
		userAndPassword.setChecked(true);
		userOnly.setChecked(true);
		assertFalse(userAndPassword.isChecked());

		// valid input without the runtime permissions: the user is remembered, the permissions are
		// asked for and nothing is sent
		((CheckBox) login.findViewById(R.id.acceptlopd)).setChecked(true);
		login.findViewById(R.id.enter_login).performClick();
		assertEquals(100, shadowOf(login).getLastRequestedPermission().requestCode);
		assertTrue(camService.requests.isEmpty());

		LoginActivity again = open();
		assertEquals("ana", ((EditText) again.findViewById(R.id.userid)).getText().toString());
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
	public void twoInstallationsOpenThePickerAndItsChoiceRoutesByType() throws Exception {
		answer = OK_HEAD + "<INSTALLATIONS Total=\"2\">" + FENVANIX + OTHER + "</INSTALLATIONS></RESPONSE>";
		grantPermissions();
		LoginActivity login = open();
		type(login, "ana@home", "p&ss");

		Intent picker = enterAndAwaitNextScreen(login);

		assertNotNull(picker);
		assertEquals(MultiInstallationsActivity.class.getName(), picker.getComponent().getClassName());
		UserDTO user = (UserDTO) picker.getSerializableExtra("UserDTO");
		assertEquals("h-123", user.email);
		assertEquals(2, user.installations.list.size());
		assertEquals(1, camService.requests.size());
		String request = camService.requests.get(0);
		assertTrue(request, request.startsWith("POST /camservices\nrequest=CAMLOG&country=ES&lang="));
		assertTrue(request, request.endsWith("&txtUser=ana%40home&txtPassword=p%26ss&callby=WEB_10"));
		assertEquals("ana@home", AppSettings.getUserName(app));

		// the picker: one wheel row per installation, "number (type)"
		MultiInstallationsActivity multi = Robolectric.buildActivity(MultiInstallationsActivity.class, picker).setup().get();
		assertEquals("ana@home", ((TextView) multi.findViewById(R.id.user_name)).getText().toString());
		WheelView wheel = (WheelView) multi.findViewById(R.id.installations);
		assertEquals(2, wheel.getViewAdapter().getItemsCount());
		TextView row = (TextView) wheel.getViewAdapter().getItem(1, null, null).findViewById(R.id.installation_name);
		assertEquals("2002 (Alarm)", row.getText().toString());

		// another provider's installation: the dialog sends the user to the store page of the other app
		wheel.setCurrentItem(1, false);
		multi.findViewById(R.id.btn_select_installation).performClick();
		assertEquals("2002", MyCamApplication.matricula);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.alert_myverisure_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("market://details?id=" + app.getString(R.string.alert_myverisure_package_name),
				shadowOf(multi).getNextStartedActivity().getDataString());

		// a Fenvanix installation logs in to the viewer's service; that host cannot be reached, so a
		// login that succeeded 3 days ago opens the installations stored on the phone
		setLastSuccessfulLogin(app, 3);
		wheel.setCurrentItem(0, false);
		multi.findViewById(R.id.btn_select_installation).performClick();
		Intent offline = await(() -> shadowOf(multi).getNextStartedActivity());
		assertEquals(InstallationsActivity.class.getName(), offline.getComponent().getClassName());
		assertEquals(21, offline.getIntExtra("login_result", -1));
		assertEquals("1001", MyCamApplication.matricula);
	}

	@Test
	public void oneInstallationIsRoutedByItsProvider() throws Exception {
		grantPermissions();
		// another provider: the dialog that points to the other app, no screen
		answer = OK_HEAD + "<INSTALLATIONS Total=\"1\">" + OTHER + "</INSTALLATIONS></RESPONSE>";
		LoginActivity first = open();
		type(first, "ana", "secret");
		first.findViewById(R.id.enter_login).performClick();
		AlertDialog dialog = await(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && latest.isShowing() && !(latest instanceof ProgressDialog) ? latest : null;
		});
		assertEquals(app.getString(R.string.alert_myverisure_message), shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(first).getNextStartedActivity());

		// a Fenvanix one goes straight to the viewer's login
		answer = OK_HEAD + "<INSTALLATIONS Total=\"1\">" + FENVANIX + "</INSTALLATIONS></RESPONSE>";
		setLastSuccessfulLogin(app, 30);
		LoginActivity login = open();
		type(login, "ana", "secret");

		Intent next = enterAndAwaitNextScreen(login);

		assertNotNull(next);
		assertEquals(InstallationsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(21, next.getIntExtra("login_result", -1));
		assertEquals("1001", ((MyCamApplication) app).getUser_2().getInstallation().installationId);

		// more than 30 days since the last successful login: no offline fallback
		setLastSuccessfulLogin(app, 31);
		LoginActivity later = open();
		type(later, "ana", "secret");
		assertNull(enterAndAwaitNextScreenBriefly(later));
		assertEquals(3, camService.requests.size());
	}

	private Intent enterAndAwaitNextScreenBriefly(LoginActivity login) throws InterruptedException {
		int before = camService.requests.size();
		login.findViewById(R.id.enter_login).performClick();
		await(() -> camService.requests.size() > before ? Boolean.TRUE : null);
		for (int i = 0; i < 25; i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void serverErrorsAreShown() throws Exception {
		grantPermissions();
		answer = "<RESPONSE><RES>ERROR</RES><CODE>3</CODE><MSG>Wrong user or password</MSG></RESPONSE>";
		LoginActivity login = open();
		type(login, "ana", "bad");
		login.findViewById(R.id.enter_login).performClick();
		assertEquals("Wrong user or password", await(ShadowToast::getTextOfLatestToast));
		assertNull(shadowOf(login).getNextStartedActivity());

		ShadowToast.reset();
		status = 500;
		answer = "";
		login.findViewById(R.id.enter_login).performClick();
		assertEquals(app.getString(R.string.internal_server_error), await(ShadowToast::getTextOfLatestToast));
	}
}
