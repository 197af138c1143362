/*
 * Binds to the device service and, once connected, starts camera discovery that reports to the
 * listener given at construction. Pass connection to a bindService call; service holds the binder
 * only between onServiceConnected and onServiceDisconnected.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.priveria.shc.main.addcamera.AddCameraIntro;

public final class CameraServiceConnector
{
   public DeviceServiceBinder service;
   
   public AddCameraIntro.RemoteDeviceListener listener;
   
   
   
   public CameraServiceConnector(final AddCameraIntro.RemoteDeviceListener listener) {
      this.listener = listener;
      
   }
   
   
   
   /**
    * Callbacks for service binding.
    */
   public ServiceConnection connection =
         new ServiceConnection()
         {
            @Override
            public final void onServiceConnected(final ComponentName name, final IBinder binder) {
               
               try { CameraServiceConnector.this.service = (DeviceServiceBinder)binder; }
               catch (final Exception e) { e.printStackTrace(); }
               
               // The finder is reset first, then the listener is attached, and only then is the
               // manager started, so the listener is in place before discovery begins.
               CameraServiceConnector.this.service.getDeviceFinder().reset();
               
               CameraServiceConnector.this.service.getDeviceFinder().setListener(CameraServiceConnector.this.listener);
               
               CameraServiceConnector.this.service.getDeviceManager().start();
            }
            
            @Override
            public final void onServiceDisconnected(final ComponentName name) {
               CameraServiceConnector.this.service = null;
            }
            
         };
   
}
