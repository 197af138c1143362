/*
 * Waits for Wi-Fi to come on: while shown, it listens for Wi-Fi scan-result broadcasts. The first
 * one received while Wi-Fi is enabled stops the timeout, opens WifiDirectGuideActivity with this
 * activity's launch extras and closes this screen. The receiver is registered in onCreate and
 * removed in onDestroy.
 */
package com.priveria.shc.main.wizard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.priveria.shc.common.BaseActivity;
import com.jallatec.smartcam.R;

/**
 * WiFiOn 
 */
public class WifiOnActivity extends BaseActivity{
	private static final String TAG = WifiOnActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.wifi_on);
		connectBroadCast();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		diConnectBroadCast();
	}

	/** 
	 * WiFi On 여부 수신 리시버
	 */
	private BroadcastReceiver mReceivers = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			WifiManager wifiManager = (WifiManager) WifiOnActivity.this.getSystemService(Context.WIFI_SERVICE);
			// Only scan-result broadcasts are handled, and only while isWifiEnabled is true.
			if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				try {
					if (wifiManager.isWifiEnabled()) {
						stopTimeOut();					
						Bundle extras = getIntent().getExtras();
						moveTo(WifiDirectGuideActivity.class, extras);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * 브로드 케스트 연결
	 */
	private void connectBroadCast() {
		// Unregistering first keeps a single registration if this runs twice.
		diConnectBroadCast();
		
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			
			registerReceiver(mReceivers, intentFilter);				
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * 브로드 케스트 연결 해제
	 */
	private void diConnectBroadCast() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, and the empty catch makes that call harmless.
			unregisterReceiver(mReceivers);
		} catch (Exception e) {
		}
	}

}
