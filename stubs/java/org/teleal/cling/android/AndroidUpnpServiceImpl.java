/*
 * Stands in for the Cling UPnP library's Android service (org.teleal.cling.android), which no
 * registry serves. A plain bound service with no UPnP stack: onBind gives no binder, so a client's
 * onServiceConnected is never called and discovery finds no devices. a(WifiManager) is the
 * configuration hook that subclasses override.
 */
package org.teleal.cling.android;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import unnamed.kx;

public class AndroidUpnpServiceImpl extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public kx a(WifiManager wifiManager) {
		return new kx(wifiManager);
	}
}
