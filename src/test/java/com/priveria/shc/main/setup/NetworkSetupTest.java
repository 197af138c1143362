package com.priveria.shc.main.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.Table;
import unnamed.PlatformCamera;

/** NetworkSetup: the networks the camera sees, its current one first; choosing one gives the camera its password. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSetupTest {

	@After
	public void logout() throws Exception {
		PlatformCamera.logout();
	}

	static NetworkSetup open() throws Exception {
		NetworkSetup screen = PlatformCamera.open(NetworkSetup.class, CameraSetupTest.row(R.id.networkLayout));
		ListView list = (ListView) screen.findViewById(R.id.Network_layout_list);
		PlatformCamera.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return screen;
	}

	@Test
	public void currentNetworkFirstAndAChosenOneIsJoinedWithItsPassword() throws Exception {
		NetworkSetup screen = open();
		// Wi-Fi on, joined to HomeNet: it comes first, then the others the camera sees
		assertTrue(((CheckBox) screen.findViewById(R.id.Network_layout_CheckBox)).isChecked());
		ListView list = (ListView) screen.findViewById(R.id.Network_layout_list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("HomeNet", list.getAdapter().getItem(0));
		assertEquals("Cafe-Guest", list.getAdapter().getItem(1));
		assertEquals("Neighbour-5G", list.getAdapter().getItem(2));

		// a WPA network asks for its password; the camera takes it and the completion screen follows
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.xmlNetworkApEditText)).setText("not-yours-9");
		dialog.findViewById(R.id.xmlNetworkApOKBtn).performClick();
		Intent complete = PlatformCamera.next(screen);
		assertEquals(NetworkSetupComplete.class.getName(), complete.getComponent().getClassName());
		assertEquals("Neighbour-5G", complete.getStringExtra("extras_ssid"));
		assertEquals("wlan0", complete.getStringExtra("prevWirelessSettingTokenKey"));

		// the wait screen asks the camera until it reports the network joined
		NetworkSetupComplete wait = PlatformCamera.open(NetworkSetupComplete.class, complete);
		assertEquals(View.VISIBLE, wait.findViewById(R.id.progress_delay).getVisibility());
		PlatformCamera.waitFor(() -> PlatformCamera.showing(wait.getString(R.string.Wifi_connected)));
		assertEquals(View.GONE, wait.findViewById(R.id.progress_delay).getVisibility());

		// opened again, the camera is on the chosen network
		list = (ListView) open().findViewById(R.id.Network_layout_list);
		assertEquals("Neighbour-5G", list.getAdapter().getItem(0));
	}

	@Test
	public void aCameraStillOnAnotherNetworkIsNotReportedConnected() throws Exception {
		// the camera is on HomeNet while the user chose Cafe-Guest: it answers HomeNet on the wireless interface
		PlatformCamera.home();
		NetworkSetupComplete wait = PlatformCamera.open(NetworkSetupComplete.class, new Intent().putExtra("wizardType", 10000)
				.putExtra("JID", PlatformCamera.JID).putExtra("privateKey", PlatformCamera.KEY).putExtra("extras_ssid", "Cafe-Guest")
				.putExtra("prevWiredSettingTokenKey", "eth0").putExtra("prevWirelessSettingTokenKey", "wlan0"));
		// the first round asks the camera a second after the screen opens
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			PlatformCamera.settle();
			assertFalse(PlatformCamera.showing(wait.getString(R.string.Wifi_connected)));
		}
		assertEquals(View.VISIBLE, wait.findViewById(R.id.progress_delay).getVisibility());

		// once the camera is on Cafe-Guest, a later round reports it joined
		Table records = Table.load("camera-records");
		records.add(PlatformCamera.SERIAL, "1009", "583", "0:s=wlan0;64:s=Cafe-Guest;325=0", "");
		records.save();
		PlatformCamera.waitFor(() -> PlatformCamera.showing(wait.getString(R.string.Wifi_connected)));
	}
}
