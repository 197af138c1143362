/*
 * Signs in with SignIn, opens the camera list and waits for its six cameras, then causes session
 * losses and checks that LoginManager signs in again and the list refills. networkChanges fakes a
 * connected Wi-Fi network and broadcasts the connectivity change, and creating the session-drop
 * file under StandIns' data makes the server end the session. The first test also restarts the
 * session through XmppService and shows that, with Login in front, a network change signs out
 * instead. The second test repeats the drop to show that each drop is recovered.
 */
package com.priveria.shc.xmpp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.jallatec.smartcam.R;
import com.priveria.shc.main.login.Login;
import com.priveria.shc.main.login.SignIn;
import com.priveria.shc.main.tab.CameraList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandIns;
import unnamed.LoginManager;
import unnamed.PlatformCamera;

/**
 * Staying signed in: on a network change (XmppBCReceiver) and when the server drops the session (BaseActivity)
 * the app signs in again through the call engine and the camera list fills again; with a pre-login screen in
 * front it signs out instead; XmppService, started after the login, signs in again when the session is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppServiceTest {

	/** Closes the screens (their key checks), logs out and puts the cameras back. */
	@After
	public void logOut() throws Exception {
		PlatformCamera.logout();
	}

	private static void networkChanges() {
		Context app = RuntimeEnvironment.getApplication();
		// Builds a connected Wi-Fi NetworkInfo, registers it with the ConnectivityManager shadow
		// and also sends it in the broadcast, so a receiver reading either source sees the same
		// state.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
		// Idling the main looper delivers the broadcast before the caller checks LoginManager.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aNetworkChangeSignsInAgainAndTheServiceKeepsTheSession() throws Exception {
		Intent tab = SignIn.logIn("homeuser01", "Sun4rise#2026");
		CameraList list = PlatformCamera.open(CameraList.class, tab);
		ListView cameras = (ListView) list.findViewById(R.id.xmlDSLListView);
		// Six rows is this account's roster; every later wait repeats the count to prove the list
		// filled again.
		SignIn.waitFor(() -> cameras.getAdapter().getCount() == 6);

		// the network changes: the session is opened again, the roster comes again
		networkChanges();
		// Checked right after the broadcast: the receiver has started signing in, and the sign-in
		// completes asynchronously.
		assertTrue(LoginManager.getInstance().isLoggingIn());
		SignIn.waitFor(() -> LoginManager.getInstance().isLoggedIn() && cameras.getAdapter().getCount() == 6);

		// the server drops the session (the call engine's stand-in): the screen connects again, the roster comes again
		StandIns.data("session-drop").createNewFile();
		// Waiting for logged-out first ensures the next wait sees a new login, not the session
		// that was just dropped.
		SignIn.waitFor(() -> !LoginManager.getInstance().isLoggedIn());
		SignIn.waitFor(() -> LoginManager.getInstance().isLoggedIn() && cameras.getAdapter().getCount() == 6);

		// the session ends: XmppService, as Login starts it, signs in again with the account
		SignIn.logOut();
		// Created and started the way a started service would be; with the session gone, it signs
		// in again on its own.
		Robolectric.buildService(XmppService.class).create().startCommand(0, 1);
		SignIn.waitFor(() -> LoginManager.getInstance().isLoggedIn());

		// with a pre-login screen in front a network change signs out instead
		Robolectric.buildActivity(Login.class).setup();
		// Login is built and its notice read, so the pre-login screen is in front when the network
		// change arrives.
		SignIn.readNotice();
		networkChanges();
		SignIn.waitFor(() -> !LoginManager.getInstance().isLoggedIn());
		// The change only signs out: no new sign-in attempt is under way afterwards.
		assertFalse(LoginManager.getInstance().isLoggingIn());
	}

	@Test
	public void eachDropOfTheSessionConnectsAgain() throws Exception {
		Intent tab = SignIn.logIn("homeuser01", "Sun4rise#2026");
		CameraList list = PlatformCamera.open(CameraList.class, tab);
		ListView cameras = (ListView) list.findViewById(R.id.xmlDSLListView);
		SignIn.waitFor(() -> cameras.getAdapter().getCount() == 6);

		// the server drops the session twice: after the first reconnect, the second drop is retried as well
		for (int drop = 0; drop < 2; drop++) {
			StandIns.data("session-drop").createNewFile();
			SignIn.waitFor(() -> !LoginManager.getInstance().isLoggedIn());
			SignIn.waitFor(() -> LoginManager.getInstance().isLoggedIn() && cameras.getAdapter().getCount() == 6);
		}
	}
}
