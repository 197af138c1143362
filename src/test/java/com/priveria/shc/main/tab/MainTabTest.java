/*
 * Logs in through SignIn, opens MainTab with the intent that login returns, and checks the tab
 * host's three specs and the title bar. It then checks the two ways out: the settings button
 * restarts MainTab on the setup tab, and back returns to Login. The test relies on SignIn's
 * session, which the @After method always ends so the next test starts signed out.
 */
package com.priveria.shc.main.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jallatec.smartcam.R;
import com.priveria.shc.main.login.Login;
import com.priveria.shc.main.login.SignIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.UserPrefs;

/** MainTab, as Login opens it after a login with an account of stubs/data: three tabs, the title bar and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {

	/**
	 * Runs after each test, pass or fail, so a session opened by SignIn.logIn does not carry into
	 * the next test.
	 */
	@After
	public void logOut() throws Exception {
		SignIn.logOut();
	}

	@Test
	public void mainTabHostsTheListSetupAndInfoTabs() throws Exception {
		Intent afterLogin = SignIn.logIn("homeuser01", "Sun4rise#2026");
		// Auto login is switched on before the screen starts, so the assertion below can show
		// MainTab turning it off; setting it after setup would prove nothing.
		UserPrefs.setLoginAuto(RuntimeEnvironment.getApplication(), true);
		MainTab tab = Robolectric.buildActivity(MainTab.class, afterLogin).setup().get();

		// three tabs, each started with a copy of MainTab's extras (the tab host itself is Robolectric's)
		String[] tags = {"list", "setup", "info"};
		// Parallel to tags: index i pairs a tab tag with the activity class that tab must start,
		// e.g. index 1 pairs setup with LoginSetup.
		Class<?>[] screens = {CameraList.class, LoginSetup.class, AppInfo.class};
		for (int i = 0; i < 3; i++) {
			// Reads the intent stored in each tab spec without starting the tab, so only the
			// target class and the copied user id extra are checked.
			Intent content = shadowOf(shadowOf(tab.getTabHost()).getSpecByTag(tags[i])).getContentAsIntent();
			assertEquals(screens[i].getName(), content.getComponent().getClassName());
			assertEquals("homeuser01", content.getStringExtra("extrasLoginUserId"));
		}
		assertEquals("list", tab.getTabHost().getCurrentTabTag());
		assertEquals(tab.getString(R.string.cam_list_tittle), ((TextView) tab.findViewById(R.id.nevigationText)).getText().toString());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.top_settingbutton).getVisibility());
		assertFalse("auto login is switched off once in", UserPrefs.isLoginAuto(tab));

		// the title's setting button opens the setup tab; back returns to Login without auto login
		tab.findViewById(R.id.top_settingbutton).performClick();
		Intent setup = shadowOf(tab).getNextStartedActivity();
		assertEquals(MainTab.class.getName(), setup.getComponent().getClassName());
		// The settings button restarts MainTab with selectTab 1; the default 0 passed to
		// getIntExtra makes a missing extra fail this check.
		assertEquals(1, setup.getIntExtra("selectTab", 0));
		// A second MainTab built from that intent shows the tab that index 1 selects and hides its
		// own settings button.
		MainTab setupTab = Robolectric.buildActivity(MainTab.class, setup).setup().get();
		assertEquals("setup", setupTab.getTabHost().getCurrentTabTag());
		assertTrue(setupTab.findViewById(R.id.top_settingbutton).getVisibility() != View.VISIBLE);

		// Back is pressed on the first MainTab, not on setupTab; the flag checked below tells
		// Login not to sign straight back in.
		tab.onBackPressed();
		Intent back = shadowOf(tab).getNextStartedActivity();
		assertEquals(Login.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra(Login.EXTRAS_NOT_AUTO_LOGIN, false));
	}
}
