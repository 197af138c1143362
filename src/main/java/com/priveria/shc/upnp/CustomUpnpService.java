/*
 * Makes the Cling Android UPnP service build its configuration through createConfiguration, where
 * only the registry maintenance interval is changed and everything else keeps the library
 * behaviour for the given WifiManager.
 */
package com.priveria.shc.upnp;

import android.net.wifi.WifiManager;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

public class CustomUpnpService extends AndroidUpnpServiceImpl {
    @Override
    public final AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
        // Returns a configuration whose getRegistryMaintenanceIntervalMillis() always yields 7000 instead of the inherited value.
        return new AndroidUpnpServiceConfiguration(wifiManager){
            @Override
            public final int getRegistryMaintenanceIntervalMillis() {
                return 7000;
            }
        };
    }
}
