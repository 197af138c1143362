/*
 * What the service hands to bound clients: the finder, to attach or detach a listener and reset or
 * shut it down, and the manager, to start searching.
 */
package unnamed;

import com.priveria.shc.main.addcamera.AddCameraIntro;

/**
 * Binder of the UPnP discovery service (CustomUpnpService): the device finder holds the devices
 * found and reports them to a listener, the device manager runs the search.
 */
public interface DeviceServiceBinder {

	DeviceFinder getDeviceFinder();

	DeviceManager getDeviceManager();

	interface DeviceFinder {

		void reset();

		void setListener(AddCameraIntro.RemoteDeviceListener listener);

		void removeListener(AddCameraIntro.RemoteDeviceListener listener);

		void shutdown();
	}

	interface DeviceManager {

		void start();
	}
}
