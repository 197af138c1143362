package unnamed;

import android.net.wifi.WifiManager;

/**
 * Configuration of the UPnP discovery service (CustomUpnpService): a() is the interval, in
 * milliseconds, at which the device registry is refreshed.
 */
public class kx {

	protected final WifiManager wifiManager;

	public kx(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	public int a() {
		return 1000;
	}
}
