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

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import unnamed.TimedWorkers;
import unnamed.UserPrefs;

/**
 * The platform's Login screen: its input rules, the saved-account boxes, auto login, and what a
 * login does while the call engine (a stand-in here) never opens the XMPP session.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static Login start(Intent intent) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
		ShadowToast.reset();
		ShadowDialog.reset();
		return Robolectric.buildActivity(Login.class, intent).setup().get();
	}

	private static String text(Login login, int id) {
		return ((TextView) login.findViewById(id)).getText().toString();
	}

	private static CheckBox box(Login login, int id) {
		return (CheckBox) login.findViewById(id);
	}

	@Test
	public void blankIdOrPasswordIsRefusedAndAutoLoginNeedsRememberMe() {
		Login login = start(new Intent());
		assertEquals("", text(login, R.id.et_id));
		assertFalse(box(login, R.id.chk_save_info).isChecked());
		assertFalse(box(login, R.id.chk_auto_login).isEnabled());

		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.Input_Error) + "\n" + login.getString(R.string.ID_Hint),
				ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.et_id)).setText("kim2024");
		((EditText) login.findViewById(R.id.et_pwd)).setText("   ");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.Input_Error) + "\n" + login.getString(R.string.Password_Hint),
				ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(login).getNextStartedActivity());

		box(login, R.id.chk_save_info).setChecked(true);
		assertTrue(box(login, R.id.chk_auto_login).isEnabled());
		box(login, R.id.chk_auto_login).setChecked(true);
		box(login, R.id.chk_save_info).setChecked(false);
		assertFalse(box(login, R.id.chk_auto_login).isEnabled());
		assertFalse(box(login, R.id.chk_auto_login).isChecked());
	}

	@Test
	public void savedAccountFillsTheFormAndAutoLoginStartsByItself() {
		Context context = RuntimeEnvironment.getApplication();
		UserPrefs.saveUserInfo(context, true, "kim2024", "Secret-77");
		UserPrefs.setLoginAuto(context, false);

		Login login = start(new Intent());
		assertEquals("kim2024", text(login, R.id.et_id));
		assertEquals("Secret-77", text(login, R.id.et_pwd));
		assertTrue(box(login, R.id.chk_save_info).isChecked());
		assertTrue(box(login, R.id.chk_auto_login).isEnabled());
		assertFalse(box(login, R.id.chk_auto_login).isChecked());
		assertNull("no login without auto login", ShadowDialog.getLatestDialog());

		// auto login on: once the notice check is done the screen logs in by itself (over mobile
		// data it first asks about the charges)
		UserPrefs.setLoginAuto(context, true);
		login = start(new Intent());
		assertTrue(box(login, R.id.chk_auto_login).isChecked());
		Dialog asked = ShadowDialog.getLatestDialog();
		assertTrue(asked != null && asked.isShowing());
		assertEquals(login.getString(R.string.Incur_Additional_Charges_Using_WCDMA),
				((TextView) asked.findViewById(R.id.xmlMainCheck3GCheckText)).getText().toString());

		// back leaves the app: auto login off, RootActivity told to exit
		login.onBackPressed();
		assertFalse(UserPrefs.isLoginAuto(context));
		Intent exit = shadowOf(login).getNextStartedActivity();
		assertEquals(RootActivity.class.getName(), exit.getComponent().getClassName());
		assertEquals(RootActivity.EXIT, exit.getIntExtra(RootActivity.FLAG, 0));
		UserPrefs.setLoginAuto(context, true);

		// coming back with notAutoLogin (e.g. from MainTab) shows the box but does not log in
		login = start(new Intent().putExtra(Login.EXTRAS_NOT_AUTO_LOGIN, true));
		assertTrue(box(login, R.id.chk_auto_login).isChecked());
		assertNull(ShadowDialog.getLatestDialog());

		// a new account (AccountSetup's "Next": wizard 10003) logs in with it at once, no questions
		login = start(new Intent().putExtra("wizardType", 10003).putExtra(Login.EXTRAS_WIZARD_ID, "newuser2024")
				.putExtra(Login.EXTRAS_WIZARD_PASSWORD, "k7m2x9p4w8"));
		assertEquals("newuser2024", text(login, R.id.et_id));
		assertTrue(login.isRunningTimeCheck());
		assertNull(ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.xmlMainCheck3GCheckBox));
		login.stopTimeOut();

		// signed out (saved status false): empty form, boxes off
		UserPrefs.saveUserInfo(context, false, "kim2024", "Secret-77");
		UserPrefs.setLoginAuto(context, false);
		login = start(new Intent());
		assertEquals("", text(login, R.id.et_id));
		assertEquals("", text(login, R.id.et_pwd));
		assertFalse(box(login, R.id.chk_save_info).isChecked());
	}

	@Test
	public void loginOverMobileDataAsksOnceThenTimesOutWithoutAnOpenSession() throws Exception {
		Login login = start(new Intent());
		((EditText) login.findViewById(R.id.et_id)).setText("kim2024");
		((EditText) login.findViewById(R.id.et_pwd)).setText("Secret-77");

		login.findViewById(R.id.btn_login).performClick();
		Dialog charges = ShadowDialog.getLatestDialog();
		assertTrue(charges.isShowing());
		// cancel releases the button: the next press asks again
		charges.findViewById(R.id.xmlMainCheck3GCheckCancelBtn).performClick();
		assertFalse(charges.isShowing());
		login.findViewById(R.id.btn_login).performClick();
		charges = ShadowDialog.getLatestDialog();
		assertTrue(charges.isShowing());
		((CheckBox) charges.findViewById(R.id.xmlMainCheck3GCheckBox)).setChecked(true);
		charges.findViewById(R.id.xmlMainCheck3GCheckOKBtn).performClick();
		assertTrue(login.getSharedPreferences(DataStore.SAVE_XMPP_SERVICE.name(), Context.MODE_PRIVATE)
				.getBoolean(DataStore.CHECK_LOGIN_3G.name(), false));

		// the login runs under a progress dialog
		ProgressDialog progress = null;
		for (int i = 0; i < 100 && progress == null; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
			if (ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()) {
				progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			}
		}
		assertTrue("no progress dialog", progress != null);

		// the stand-in engine never opens the session: the screen waits, and when its 45 s check
		// runs out it gives up (the check is brought forward through the worker's own startTimer2)
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		String gaveUp = login.getString(R.string.Connect_Fail_Server);
		assertFalse("gave up at once", gaveUp.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(progress.isShowing());
		TimedWorkers.expireScreenTimeouts();
		for (int i = 0; i < 100 && !gaveUp.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(gaveUp, ShadowToast.getTextOfLatestToast());
		assertFalse(progress.isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());

		// with the charges confirmed once, a new screen logs in without asking
		login = start(new Intent());
		((EditText) login.findViewById(R.id.et_id)).setText("kim2024");
		((EditText) login.findViewById(R.id.et_pwd)).setText("Secret-77");
		login.findViewById(R.id.btn_login).performClick();
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.xmlMainCheck3GCheckBox) != null);
		login.stopTimeOut();

		// no network at all: nothing is sent, the user is told
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		login = start(new Intent());
		((EditText) login.findViewById(R.id.et_id)).setText("kim2024");
		((EditText) login.findViewById(R.id.et_pwd)).setText("Secret-77");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.Network_Disconnected), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
