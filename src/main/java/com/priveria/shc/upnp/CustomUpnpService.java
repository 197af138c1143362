package com.priveria.shc.upnp;

import android.net.wifi.WifiManager;

import org.teleal.cling.android.AndroidUpnpServiceImpl;

import unnamed.kx;

public class CustomUpnpService extends AndroidUpnpServiceImpl {
    @Override
    public final kx a(WifiManager wifiManager) {
        // Returns a kx whose a() always yields 7000 instead of the inherited value.
        return new kx(wifiManager){
            @Override
            public final int a() {
                return 7000;
            }
        };
    }
}
