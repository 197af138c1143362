/*
 * Holds the WifiManager for subclasses and fixes registry maintenance at 1000 ms, so the device
 * registry is refreshed once per second.
 */
package org.teleal.cling.android;

import android.net.wifi.WifiManager;

/**
 * Configuration of the UPnP discovery service (CustomUpnpService):
 * getRegistryMaintenanceIntervalMillis() is the interval, in milliseconds, at which the device
 * registry is refreshed.
 */
public class AndroidUpnpServiceConfiguration {

	protected final WifiManager wifiManager;

	public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	public int getRegistryMaintenanceIntervalMillis() {
		return 1000;
	}
}
