package com.jallatec.smartcam.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jallatec.smartcam.R;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.main.login.Login;
import com.priveria.shc.main.wizard.WifiOnActivity;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppSettings;
import unnamed.CamServiceStub;
import unnamed.UserPrefs;

/**
 * The installer entry: Continue validates the installation (INSTVAL) with the cam service and, on
 * success, stores the XMPP account and goes to the platform's Login through RootActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallerLoginTest {

	private CamServiceStub service;

	@After
	public void stopService() {
		if (service != null) {
			service.stop();
		}
	}

	private static Intent installer(String name) {
		return new Intent().putExtra("installer", name).putExtra("country", "PT")
				.putExtra("installation", " 4711 ").putExtra("maintenance", "MNT-9");
	}

	/** Clicks Continue and waits (up to 5 s) for the task's answer: a started screen or a toast. */
	private static Intent pressContinue(Intro intro) throws Exception {
		ShadowToast.reset();
		intro.findViewById(R.id.continue_bt).performClick();
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(intro).getNextStartedActivity();
			if (next != null && RootActivity.class.getName().equals(next.getComponent().getClassName())) {
				return next;
			}
			if (ShadowToast.getLatestToast() != null) {
				return null;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no answer from the login task within 5 s");
	}

	@Test
	public void continueValidatesTheInstallationAndOpensLogin() throws Exception {
		service = CamServiceStub.start("<RESPONSE><RES>OK</RES><STATUS/><CODE>0</CODE><MSG>ok</MSG>"
				+ "<USERXMPP><User>Inst.4711</User><Password>xmpp-pw</Password></USERXMPP></RESPONSE>");
		Intro intro = Robolectric.buildActivity(Intro.class, installer("Ana Ruiz")).setup().get();

		Intent root = pressContinue(intro);

		assertNotNull("no RootActivity; toast: " + ShadowToast.getTextOfLatestToast(), root);
		assertEquals(RootActivity.MOVE_TO_LOGIN, root.getIntExtra(RootActivity.FLAG, 0));
		assertTrue(intro.isFinishing());
		assertEquals(URI.create(service.configuredUrl).getPath(), service.path);
		assertTrue(service.body, service.body.startsWith("request=INSTVAL&country=PT&"));
		assertTrue(service.body, service.body.contains("&insNumber=4711&"));
		assertTrue(service.body, service.body.contains("&matricula=Ana+Ruiz&"));
		assertTrue(service.body, service.body.endsWith("&srvreqnum=MNT-9"));
		assertEquals("Ana Ruiz", AppSettings.getUserName(intro));
		// the XMPP account of the installation is what Login signs in with (user in lower case)
		assertTrue(UserPrefs.isLoggedIn(intro));
		assertTrue(UserPrefs.isLoginAuto(intro));
		assertEquals("inst.4711", UserPrefs.getUserId(intro));
		assertEquals("xmpp-pw", UserPrefs.getUserPassword(intro));

		// Login gets the installation's account and signs in with it by itself (over mobile data
		// it first asks about the charges)
		RootActivity rootActivity = Robolectric.buildActivity(RootActivity.class, root).setup().get();
		Intent loginIntent = shadowOf(rootActivity).getNextStartedActivity();
		assertEquals(Login.class.getName(), loginIntent.getComponent().getClassName());
		ShadowDialog.reset();
		Login login = Robolectric.buildActivity(Login.class, loginIntent).setup().get();
		assertEquals("inst.4711", ((TextView) login.findViewById(R.id.et_id)).getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.chk_auto_login)).isChecked());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.xmlMainCheck3GCheckOKBtn));
	}

	@Test
	public void serviceErrorsStayOnTheScreenWithAMessage() throws Exception {
		// status 500 inside the answer -> the app's own text
		service = CamServiceStub.start("<RESPONSE><RES>ERROR</RES><CODE>500</CODE><MSG>db down</MSG></RESPONSE>");
		Intro intro = Robolectric.buildActivity(Intro.class, installer("Ana Ruiz")).setup().get();
		assertNull(pressContinue(intro));
		assertEquals(intro.getString(R.string.internal_server_error), ShadowToast.getTextOfLatestToast());
		assertFalse(intro.isFinishing());
		assertFalse(UserPrefs.isLoggedIn(intro));

		// HTTP 500 from the service -> same text
		service.answer(500, "");
		assertNull(pressContinue(intro));
		assertEquals(intro.getString(R.string.internal_server_error), ShadowToast.getTextOfLatestToast());

		// any other refusal -> the service's own message
		service.answer(200, "<RESPONSE><RES>ERROR</RES><CODE>401</CODE><MSG>Unknown installation</MSG></RESPONSE>");
		assertNull(pressContinue(intro));
		assertEquals("Unknown installation", ShadowToast.getTextOfLatestToast());
		assertFalse(intro.isFinishing());
	}

	@Test
	public void blankInstallerHidesDataAndContinueAndLeavesTheDemo() {
		Intro intro = Robolectric.buildActivity(Intro.class, installer("  ")).setup().get();
		assertEquals(View.GONE, intro.findViewById(R.id.installer_data).getVisibility());
		assertEquals(View.GONE, intro.findViewById(R.id.continue_bt).getVisibility());
		assertEquals(View.VISIBLE, intro.findViewById(R.id.btn_demo).getVisibility());

		// Demo starts the camera wizard in demo mode (no Wi-Fi here: turn it on first)
		intro.findViewById(R.id.btn_demo).performClick();
		Intent demo = shadowOf(intro).getNextStartedActivity();
		assertEquals(WifiOnActivity.class.getName(), demo.getComponent().getClassName());
		assertEquals(10007, demo.getIntExtra("wizardType", 0));
	}
}
