/*
 * Stands in for the Cling UPnP library's Android service (org.teleal.cling.android), which no
 * registry serves. A plain bound service with no UPnP stack: its binder (DeviceServiceBinder) finds the
 * cameras of the stand-ins' data that are on this LAN (cameras.tsv, lan = yes) and reports them to the
 * listener as found devices (name = model, serial = serial), looking again every
 * createConfiguration(WifiManager).getRegistryMaintenanceIntervalMillis() ms for cameras that came
 * or went. createConfiguration(WifiManager) is the configuration hook that subclasses override.
 */
package org.teleal.cling.android;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import com.priveria.shc.main.addcamera.AddCameraIntro;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.Table;
import unnamed.DeviceServiceBinder;
import unnamed.RemoteDevice;

public class AndroidUpnpServiceImpl extends Service {

	private final Search search = new Search();

	@Override
	public IBinder onBind(Intent intent) {
		// Returns the app's DeviceServiceBinder. Cling's service instead binds an
		// AndroidUpnpService that hands out the UPnP service, its registry and its control point,
		// and it builds that service from createConfiguration in onCreate.
		return search;
	}

	@Override
	public void onDestroy() {
		search.shutdown();
		super.onDestroy();
	}

	public AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
		return new AndroidUpnpServiceConfiguration(wifiManager);
	}

	final class Search extends Binder implements DeviceServiceBinder, DeviceServiceBinder.DeviceFinder, DeviceServiceBinder.DeviceManager {

		private final Map<String, RemoteDevice> found = new HashMap<String, RemoteDevice>();
		private AddCameraIntro.RemoteDeviceListener listener;
		private ScheduledExecutorService searching;

		@Override
		public DeviceFinder getDeviceFinder() {
			return this;
		}

		@Override
		public DeviceManager getDeviceManager() {
			return this;
		}

		@Override
		public synchronized void reset() {
			found.clear();
		}

		@Override
		public synchronized void setListener(AddCameraIntro.RemoteDeviceListener listener) {
			this.listener = listener;
		}

		@Override
		public synchronized void removeListener(AddCameraIntro.RemoteDeviceListener listener) {
			if (this.listener == listener) {
				this.listener = null;
			}
		}

		@Override
		public synchronized void start() {
			shutdown();
			searching = Executors.newSingleThreadScheduledExecutor(r -> {
				Thread thread = new Thread(r, "upnp-search");
				thread.setDaemon(true);
				return thread;
			});
			int interval = createConfiguration((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getRegistryMaintenanceIntervalMillis();
			searching.scheduleWithFixedDelay(this::look, 0, interval, TimeUnit.MILLISECONDS);
		}

		@Override
		public synchronized void shutdown() {
			if (searching != null) {
				searching.shutdownNow();
				searching = null;
			}
		}

		/** The cameras on the LAN now: new ones are reported added, gone ones removed. */
		private synchronized void look() {
			Map<String, RemoteDevice> now = new HashMap<String, RemoteDevice>();
			try {
				for (Map<String, String> camera : Table.load("cameras").where("lan", "yes")) {
					RemoteDevice device = found.get(camera.get("serial"));
					if (device == null) {
						device = new RemoteDevice();
						device.deviceInfo.name = camera.get("model");
						device.deviceInfo.serial = camera.get("serial");
					}
					now.put(camera.get("serial"), device);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			for (Map.Entry<String, RemoteDevice> device : now.entrySet()) {
				if (!found.containsKey(device.getKey()) && listener != null) {
					listener.remoteDeviceAdded(device.getValue());
				}
			}
			for (Map.Entry<String, RemoteDevice> device : found.entrySet()) {
				if (!now.containsKey(device.getKey()) && listener != null) {
					listener.remoteDeviceRemoved(device.getValue());
				}
			}
			found.clear();
			found.putAll(now);
		}
	}
}
