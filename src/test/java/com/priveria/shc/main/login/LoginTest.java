/*
 * Tests the Login screen under Robolectric. start() grants permissions, resets the toast and
 * dialog shadows and builds Login with the given intent. When SignIn.readNotice reports a notice
 * whose dialog no longer shows, it resets the dialogs again so later asserts see only the screen's
 * own dialogs. The tests read toasts, the latest dialog, the next started intent, the LoginManager
 * singleton and UserPrefs. Preferences stored by one step stay for the next within a test, so the
 * steps in rememberedAccountFillsTheFormAndAutoLoginLogsInByItself must keep their order.
 */
package com.priveria.shc.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jallatec.smartcam.R;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.constant.Information.DataStore;
import com.priveria.shc.main.tab.LoginSetup;
import com.priveria.shc.main.tab.MainTab;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import unnamed.LoginManager;
import unnamed.PlatformCamera;
import unnamed.UserPrefs;

/**
 * The platform's Login screen: its input rules, a login against the accounts of stubs/data (through the
 * call engine's stand-in), the saved-account boxes and auto login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * These must match an account in the accounts data for the successful logins below.
	 */
	private static final String ID = "homeuser01";
	private static final String PASSWORD = "Sun4rise#2026";

	/** Closes the screens (their key checks), logs out and puts the cameras back. */
	@After
	public void logOut() throws Exception {
		PlatformCamera.logout();
	}

	private static Login start(Intent intent) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
		ShadowToast.reset();
		ShadowDialog.reset();
		Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
		// a notice that a start of this run fetched is read first; the checks are on the screen's own dialogs
		if (SignIn.readNotice() && !ShadowDialog.getLatestDialog().isShowing()) {
			ShadowDialog.reset();
		}
		return login;
	}

	private static String text(Login login, int id) {
		return ((TextView) login.findViewById(id)).getText().toString();
	}

	private static CheckBox box(android.app.Activity login, int id) {
		return (CheckBox) login.findViewById(id);
	}

	@Test
	public void blankIdOrPasswordIsRefusedAndAutoLoginNeedsRememberMe() {
		Login login = start(new Intent());
		assertEquals("", text(login, R.id.et_id));
		assertFalse(box(login, R.id.chk_save_info).isChecked());
		// Auto login starts disabled because remember-me is off.
		assertFalse(box(login, R.id.chk_auto_login).isEnabled());

		login.findViewById(R.id.btn_login).performClick();
		// The toast joins the error title and the hint with a newline; an empty ID gives the ID
		// hint.
		assertEquals(login.getString(R.string.Input_Error) + "\n" + login.getString(R.string.ID_Hint),
				ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.et_id)).setText("kim2024");
		((EditText) login.findViewById(R.id.et_pwd)).setText("   ");
		login.findViewById(R.id.btn_login).performClick();
		// A password of only spaces counts as blank and gives the password hint.
		assertEquals(login.getString(R.string.Input_Error) + "\n" + login.getString(R.string.Password_Hint),
				ShadowToast.getTextOfLatestToast());
		// A refused input neither opens a dialog nor starts a screen.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(login).getNextStartedActivity());

		box(login, R.id.chk_save_info).setChecked(true);
		assertTrue(box(login, R.id.chk_auto_login).isEnabled());
		box(login, R.id.chk_auto_login).setChecked(true);
		// Clearing remember-me both disables and unchecks auto login, so it cannot stay on by
		// itself.
		box(login, R.id.chk_save_info).setChecked(false);
		assertFalse(box(login, R.id.chk_auto_login).isEnabled());
		assertFalse(box(login, R.id.chk_auto_login).isChecked());
	}

	@Test
	public void knownAccountOpensMainTabAndAWrongPasswordIsRefused() throws Exception {
		Login login = SignIn.open();
		((EditText) login.findViewById(R.id.et_id)).setText(ID);
		((EditText) login.findViewById(R.id.et_pwd)).setText("Moon4set#2026");

		// over mobile data the charges are asked about first; cancel releases the button
		login.findViewById(R.id.btn_login).performClick();
		Dialog charges = ShadowDialog.getLatestDialog();
		assertTrue(charges.isShowing());
		assertEquals(login.getString(R.string.Incur_Additional_Charges_Using_WCDMA),
				((TextView) charges.findViewById(R.id.xmlMainCheck3GCheckText)).getText().toString());
		// Cancel closes the dialog, and the next press asks again, because nothing was stored.
		charges.findViewById(R.id.xmlMainCheck3GCheckCancelBtn).performClick();
		assertFalse(charges.isShowing());
		login.findViewById(R.id.btn_login).performClick();
		charges = ShadowDialog.getLatestDialog();
		((CheckBox) charges.findViewById(R.id.xmlMainCheck3GCheckBox)).setChecked(true);
		// OK with the box ticked stores CHECK_LOGIN_3G in the SAVE_XMPP_SERVICE preferences, which
		// keeps the dialog from coming back later in this test.
		charges.findViewById(R.id.xmlMainCheck3GCheckOKBtn).performClick();
		assertTrue(login.getSharedPreferences(DataStore.SAVE_XMPP_SERVICE.name(), Context.MODE_PRIVATE)
				.getBoolean(DataStore.CHECK_LOGIN_3G.name(), false));

		// a wrong password: the server refuses it, the screen says so and stays
		SignIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Dialog progress = ShadowDialog.getLatestDialog();
		String refused = login.getString(R.string.Incorrect_Id_Password);
		SignIn.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
		// The refusal leaves the LoginManager singleton logged out.
		assertFalse(LoginManager.getInstance().isLoggedIn());

		// the right one (the charges not asked again): MainTab for the account
		ShadowDialog.reset();
		SignIn.press(login, ID, PASSWORD);
		// Passes when there is no dialog, or when the latest one is not the charges dialog.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.xmlMainCheck3GCheckBox) != null);
		SignIn.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent tab = shadowOf(login).getNextStartedActivity();
		assertEquals(MainTab.class.getName(), tab.getComponent().getClassName());
		// MainTab receives the user's ID in the extrasLoginUserId extra.
		assertEquals(ID, tab.getStringExtra("extrasLoginUserId"));
		assertTrue(LoginManager.getInstance().isLoggedIn());
		// Logs out so the next part starts without a login.
		SignIn.logOut();

		// no network at all: nothing is sent, the user is told
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks both mobile and Wi-Fi as disconnected in the connectivity shadow.
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		Login offline = start(new Intent());
		((EditText) offline.findViewById(R.id.et_id)).setText(ID);
		((EditText) offline.findViewById(R.id.et_pwd)).setText(PASSWORD);
		offline.findViewById(R.id.btn_login).performClick();
		assertEquals(offline.getString(R.string.Network_Disconnected), ShadowToast.getTextOfLatestToast());
		// With no network, neither the charges dialog nor the progress dialog appears.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void rememberedAccountFillsTheFormAndAutoLoginLogsInByItself() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// a login with "remember me"; auto login is then switched on in the setup tab
		Login first = SignIn.open();
		box(first, R.id.chk_save_info).setChecked(true);
		SignIn.press(first, ID, PASSWORD);
		// peek rather than get, so the intent stays for the next line to take.
		SignIn.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		Intent tab = shadowOf(first).getNextStartedActivity();
		LoginSetup setup = PlatformCamera.open(LoginSetup.class, tab);
		// The setup tab is built from the MainTab intent, and its auto-login box starts unchecked.
		assertFalse(box(setup, R.id.chk_auto_login).isChecked());
		box(setup, R.id.chk_auto_login).setChecked(true);
		SignIn.logOut();

		// coming back with notAutoLogin (e.g. from MainTab) shows the box but does not log in
		Login back = start(new Intent().putExtra(Login.EXTRAS_NOT_AUTO_LOGIN, true));
		assertTrue(box(back, R.id.chk_auto_login).isChecked());
		// The extra shows the box checked, but no dialog or login follows.
		assertNull(ShadowDialog.getLatestDialog());

		// the next start: the form is filled in and, once the notice check is done, the screen logs in
		// by itself (over mobile data it first asks about the charges)
		Login again = start(new Intent());
		assertEquals(ID, text(again, R.id.et_id));
		assertEquals(PASSWORD, text(again, R.id.et_pwd));
		assertTrue(box(again, R.id.chk_save_info).isChecked());
		assertTrue(box(again, R.id.chk_auto_login).isChecked());
		Dialog asked = ShadowDialog.getLatestDialog();
		// The charges dialog appears because this test never stored the mobile-data confirmation;
		// OK lets the auto login go on.
		assertTrue(asked != null && asked.isShowing());
		asked.findViewById(R.id.xmlMainCheck3GCheckOKBtn).performClick();
		SignIn.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(MainTab.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		SignIn.logOut();

		// back leaves the app: auto login off, RootActivity told to exit; the next start waits for the button
		back = start(new Intent().putExtra(Login.EXTRAS_NOT_AUTO_LOGIN, true));
		back.onBackPressed();
		// Back stores auto login as off in UserPrefs and starts RootActivity with the EXIT flag.
		assertFalse(UserPrefs.isLoginAuto(context));
		Intent exit = shadowOf(back).getNextStartedActivity();
		assertEquals(RootActivity.class.getName(), exit.getComponent().getClassName());
		assertEquals(RootActivity.EXIT, exit.getIntExtra(RootActivity.FLAG, 0));
		Login login = start(new Intent());
		assertEquals(ID, text(login, R.id.et_id));
		// The remembered ID still fills in, but with auto login off no dialog appears.
		assertNull("no login without auto login", ShadowDialog.getLatestDialog());

		// a new account (AccountSetup's "Next": wizard 10003) logs in with it at once, no questions
		Login signedUp = start(new Intent().putExtra("wizardType", 10003).putExtra(Login.EXTRAS_WIZARD_ID, ID)
				.putExtra(Login.EXTRAS_WIZARD_PASSWORD, PASSWORD));
		// The wizard extras fill in the ID, skip the charges dialog and log in at once, and
		// MainTab gets the same wizardType back.
		assertEquals(ID, text(signedUp, R.id.et_id));
		// Yields null whether there is no dialog or the latest one is not the charges dialog.
		assertNull(ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.xmlMainCheck3GCheckBox));
		SignIn.waitFor(() -> shadowOf(signedUp).peekNextStartedActivity() != null);
		Intent next = shadowOf(signedUp).getNextStartedActivity();
		assertEquals(MainTab.class.getName(), next.getComponent().getClassName());
		assertEquals(10003, next.getIntExtra("wizardType", 0));
		SignIn.logOut();

		// a login without "remember me": the next screen's form is empty, boxes off
		login = start(new Intent().putExtra(Login.EXTRAS_NOT_AUTO_LOGIN, true));
		box(login, R.id.chk_save_info).setChecked(false);
		SignIn.press(login, ID, PASSWORD);
		// Copied into an effectively final local because the lambda cannot capture login, which is
		// reassigned.
		Login forgotten = login;
		SignIn.waitFor(() -> shadowOf(forgotten).peekNextStartedActivity() != null);
		SignIn.logOut();
		login = start(new Intent());
		assertEquals("", text(login, R.id.et_id));
		assertEquals("", text(login, R.id.et_pwd));
		// Without remember-me the saved ID and password are cleared, so the form comes up empty
		// with the box off.
		assertFalse(box(login, R.id.chk_save_info).isChecked());
	}
}
