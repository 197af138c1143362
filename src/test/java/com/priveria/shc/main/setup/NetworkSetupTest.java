package com.priveria.shc.main.setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.jallatec.smartcam.R;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.CredentialBlock;
import unnamed.TestCamera;

/** NetworkSetup: the networks the camera sees, its current one first; choosing one sends the credentials. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSetupTest {

	static final String JID = CameraSetupTest.JID;

	@After
	public void logout() throws Exception {
		TestCamera.loggedIn(false);
	}

	/** The camera's scan list (cmd 151): count, then 84-byte entries (SSID 64, security 16, signal 1). */
	static byte[] scan(String[]... networks) {
		byte[] data = new byte[4 + 84 * networks.length];
		data[0] = (byte) networks.length;
		for (int i = 0; i < networks.length; i++) {
			byte[] ssid = networks[i][0].getBytes();
			byte[] security = networks[i][1].getBytes();
			System.arraycopy(ssid, 0, data, 4 + i * 84, ssid.length);
			System.arraycopy(security, 0, data, 4 + i * 84 + 64, security.length);
			data[4 + i * 84 + 80] = 50;
		}
		return data;
	}

	@Test
	public void currentNetworkFirstAndChoosingOneSendsItsPassword() throws Exception {
		NetworkSetup screen = Robolectric.buildActivity(NetworkSetup.class, TimeSetupTest.fromCameraSetup(R.id.networkLayout, "SNH-1011N")).setup().get();
		// the camera's wireless record (15): enabled, joined to "Cafe"
		assertArrayEquals(new int[] { 15, 0 }, TestCamera.lastPacket());
		CredentialBlock wireless = new CredentialBlock(new byte[11710]);
		wireless.data[1460] = 1;
		wireless.writeString(CredentialBlock.emailRange, "Cafe");
		TestCamera.reply(JID, 15, 0, wireless.data);
		assertArrayEquals(new int[] { 151, 0 }, TestCamera.lastPacket());
		TestCamera.reply(JID, 151, 0, scan(new String[] { "HomeNet", "WPA/WPA2 PSK" }, new String[] { "Cafe", "NONE" }));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

		assertTrue(((CheckBox) screen.findViewById(R.id.Network_layout_CheckBox)).isChecked());
		ListView list = (ListView) screen.findViewById(R.id.Network_layout_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Cafe", list.getAdapter().getItem(0));
		assertEquals("HomeNet", list.getAdapter().getItem(1));

		// a WPA network asks for its password, then the credentials go to the camera (15, set)
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.xmlNetworkApEditText)).setText("secret1234");
		dialog.findViewById(R.id.xmlNetworkApOKBtn).performClick();
		assertArrayEquals(new int[] { 15, 4 }, TestCamera.lastPacket());
		CredentialBlock sent = TestCamera.records(screen).credentialBlock;
		assertEquals("HomeNet", sent.readString(CredentialBlock.emailRange));
		assertEquals("secret1234", sent.readString(CredentialBlock.addressRange));
		// the scan label "WPA/WPA2 PSK" goes to the camera as "WPA"
		assertEquals("WPA", sent.readString(CredentialBlock.pinRange));

		// the camera takes it: the wait screen asks the camera (15) until it reports the network joined
		TestCamera.reply(JID, 15, 4, null);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Intent wait = shadowOf(screen).getNextStartedActivity();
		assertEquals(NetworkSetupComplete.class.getName(), wait.getComponent().getClassName());
		assertEquals("HomeNet", wait.getStringExtra("extras_ssid"));
		NetworkSetupComplete complete = Robolectric.buildActivity(NetworkSetupComplete.class, wait).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, complete.findViewById(R.id.progress_delay).getVisibility());
		ShadowAlertDialog.reset();
		CredentialBlock joined = new CredentialBlock(new byte[11710]);
		joined.data[1460] = 1;
		joined.writeString(CredentialBlock.emailRange, "HomeNet");
		TestCamera.reply(JID, 15, 0, joined.data);
		for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(complete.getString(R.string.Wifi_connected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.GONE, complete.findViewById(R.id.progress_delay).getVisibility());
	}
}
