/*
 * Opens the screens MainTab hosts, LoginSetup and AppInfo, through PlatformCamera.open with the
 * extras a tab gets, then drives their views and checks the preferences written and the intents
 * started. The setup test follows the checkbox rules: sound, vibrate and silent clear one another,
 * the popup enables its screen-off option, and clearing alerts disables every dependent box. A
 * second screen then reads the saved choices back. The other tests check the file-list and
 * network-reconfigure exits, the info screen's build labels and help-guide download, and back
 * navigation, with PlatformCamera.logout resetting shared state after each one.
 */
package com.priveria.shc.main.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jallatec.smartcam.R;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.main.login.Login;
import com.priveria.shc.main.playback.PhoneRecordDataListActivity;
import com.priveria.shc.main.wizard.WifiOnActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import unnamed.PlatformCamera;
import unnamed.UserPrefs;

/** The three screens MainTab hosts, started with the intent the tab host gives them. */
@RunWith(RobolectricTestRunner.class)
public class TabScreensTest {

	/** Closes the screens, ends a login they started (the app keeps the last account) and puts the cameras back. */
	@After
	public void logout() throws Exception {
		PlatformCamera.logout();
	}

	private static Intent tabIntent() {
		// The extras MainTab copies to each tab, a wizard type and the user id, so the screens
		// read the same values they would inside the tab host.
		return new Intent().putExtra("wizardType", 10000).putExtra("extrasLoginUserId", "kim2024");
	}

	/**
	 * Cast helper: every id passed must be a CheckBox in the screen's layout, or the cast throws.
	 */
	private static CheckBox box(LoginSetup screen, int id) {
		return (CheckBox) screen.findViewById(id);
	}

	@Test
	public void setupTabKeepsTheAlertChoicesConsistentAndSaved() {
		LoginSetup screen = PlatformCamera.open(LoginSetup.class, tabIntent());
		// The activity itself is the Context for the UserPrefs reads, so the checks see the
		// preferences the screen has just written.
		Context context = screen;
		// defaults: alerts on with sound, no popup (so no screen-off popup)
		assertTrue(box(screen, R.id.chk_alert).isChecked());
		assertTrue(box(screen, R.id.chk_sounds).isChecked());
		assertFalse(box(screen, R.id.chk_non_sounds).isChecked());
		assertFalse(box(screen, R.id.chk_popup_on_screenoff).isEnabled());
		assertEquals(View.GONE, screen.findViewById(R.id.hqModeLinearLayout).getVisibility());

		box(screen, R.id.chk_sounds).setChecked(false);
		// With sound cleared and vibrate off no alert style is left, so the screen checks silent
		// by itself and stores sound as false; passing the default true to getUsePushSound makes a
		// missing value fail.
		assertTrue("nothing left on -> silent", box(screen, R.id.chk_non_sounds).isChecked());
		assertFalse(UserPrefs.getUsePushSound(context, true));
		box(screen, R.id.chk_vibrate).setChecked(true);
		// Turning vibrate on clears silent, and turning silent on clears vibrate again, as the
		// next three steps show.
		assertFalse(box(screen, R.id.chk_non_sounds).isChecked());
		assertTrue(UserPrefs.getUsePushVibrate(context, false));
		box(screen, R.id.chk_non_sounds).setChecked(true);
		assertFalse(box(screen, R.id.chk_vibrate).isChecked());
		assertFalse(UserPrefs.getUsePushVibrate(context, true));
		box(screen, R.id.chk_non_sounds).setChecked(false);
		assertTrue("silent off -> sound back on", box(screen, R.id.chk_sounds).isChecked());

		box(screen, R.id.chk_popup_alert).setChecked(true);
		// The screen-off popup box is enabled only once the popup box is checked; its disabled
		// default was asserted above.
		assertTrue(box(screen, R.id.chk_popup_on_screenoff).isEnabled());
		assertTrue(UserPrefs.getUsePopupAlert(context, false));
		// Clearing the main alert box stores push alerts as off and disables every dependent box,
		// which the loop that follows checks.
		box(screen, R.id.chk_alert).setChecked(false);
		assertFalse(UserPrefs.isUsePushAlert(context));
		for (int id : new int[] {R.id.chk_sounds, R.id.chk_vibrate, R.id.chk_non_sounds, R.id.chk_popup_alert, R.id.chk_popup_on_screenoff}) {
			assertFalse(box(screen, id).isEnabled());
		}

		// Checking auto login stores both the auto-login and the logged-in flags.
		box(screen, R.id.chk_auto_login).setChecked(true);
		assertTrue(UserPrefs.isLoginAuto(context));
		assertTrue(UserPrefs.isLoggedIn(context));

		// the choices come back on a new screen
		LoginSetup again = PlatformCamera.open(LoginSetup.class, tabIntent());
		assertFalse(box(again, R.id.chk_alert).isChecked());
		assertTrue(box(again, R.id.chk_popup_alert).isChecked());
		assertTrue(box(again, R.id.chk_auto_login).isChecked());
	}

	@Test
	public void setupTabOpensFileListAndNetworkSetup() {
		LoginSetup screen = PlatformCamera.open(LoginSetup.class, tabIntent());
		screen.findViewById(R.id.file_management_layout).performClick();
		Intent files = shadowOf(screen).getNextStartedActivity();
		assertEquals(PhoneRecordDataListActivity.class.getName(), files.getComponent().getClassName());
		// The file list is started with fromType 1; the default 0 makes a missing extra fail.
		assertEquals(1, files.getIntExtra("fromType", 0));

		screen.findViewById(R.id.reconfig_network_bt).performClick();
		// The reconfigure button shows a confirmation whose message joins two string resources
		// with a blank line.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.not_connect_camera_set_wifi) + "\n\n" + screen.getString(R.string.select_off_camera_popup_describe),
				shadowOf(dialog).getMessage().toString());
		// Here the negative button is the confirming one; idling the looper runs the posted work
		// that starts the next screen before it is read.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "yes"
		ShadowLooper.idleMainLooper();
		Intent wifi = shadowOf(screen).getNextStartedActivity();
		assertEquals("no Wi-Fi -> turn it on first", WifiOnActivity.class.getName(), wifi.getComponent().getClassName());
		// The Wi-Fi-on screen must receive wizard type 10006; the default 0 makes a missing extra
		// fail.
		assertEquals(10006, wifi.getIntExtra("wizardType", 0));
	}

	@Test
	public void infoTabShowsTheBuildAndDownloadsTheHelpGuide() {
		AppInfo info = PlatformCamera.open(AppInfo.class, tabIntent());
		// The version label is compared with a literal, so this check must change along with the
		// app's version.
		assertEquals("v2.40", ((TextView) info.findViewById(R.id.xmlBuildVersion)).getText().toString());
		// The date label joins three string resources, each followed by a dot and a space except
		// the last.
		assertEquals(info.getString(R.string.Build_year) + ". " + info.getString(R.string.Build_month) + ". "
				+ info.getString(R.string.Build_day), ((TextView) info.findViewById(R.id.xmlBuildDate)).getText().toString());

		info.findViewById(R.id.ll_helpguide).performClick();
		DownloadManager downloads = (DownloadManager) info.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadow = shadowOf(downloads);
		// Tapping the help guide enqueues exactly one DownloadManager request, for the URL held in
		// the string resource.
		assertEquals(1, shadow.getRequestCount());
		assertEquals(info.getString(R.string.download_help_guide_url), shadowOf(shadow.getRequest(0)).getUri().toString());

		// a finished download opens the system's downloads list
		info.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(info.getPackageName()));
		ShadowLooper.idleMainLooper();
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(info).getNextStartedActivity().getAction());

		// Back goes to RootActivity with MOVE_TO_LOGIN, again carrying the flag that keeps Login
		// from signing in automatically.
		info.onBackPressed();
		Intent back = shadowOf(info).getNextStartedActivity();
		assertEquals(RootActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(RootActivity.MOVE_TO_LOGIN, back.getIntExtra(RootActivity.FLAG, 0));
		assertTrue(back.getBooleanExtra(Login.EXTRAS_NOT_AUTO_LOGIN, false));
	}
}
