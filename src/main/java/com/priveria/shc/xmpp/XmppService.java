/*
 * Keeps a push login alive in an unbound Android service. Each start fetches the LoginManager and
 * XmppControl singletons and connects when not logged in. Destruction stops the connection,
 * cancels its notification and records a stopped flag in preferences. A separate static method
 * asks FirmwareManager for firmware entries and saves them to a file as a JSON array, refusing
 * overlapping requests.
 */
package com.priveria.shc.xmpp;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.priveria.shc.constant.Information;
import com.priveria.shc.constant.SHCConstant;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ResultCallback;
import unnamed.LoginManager;
import unnamed.FirmwareEntry;
import unnamed.LogManager;
import unnamed.FirmwareManager;
import unnamed.XmppControl;

public class XmppService extends Service {
	private static String tag = XmppService.class.getSimpleName();
	private LoginManager connectionManager = null;
	private XmppControl pushManager = null;
	private Context context;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, never bind to it.
		return null;
	}

	@Override
	public void onCreate() {
        LogManager.onLogStart();
		super.onCreate();
		initManagers();
        LogManager.onLogStart();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogManager.onLogStart();

		// Repeated on every start because onStartCommand can run many times, unlike onCreate.
		initManagers();

		LogManager.startLogging();

		// Connects only when no login is active, so repeated starts do not reconnect an existing
		// session.
		if (!connectionManager.isLoggedIn()) {
			if (connectionManager != null) {
				connectionManager.connect(context, false);
			} else {
				LogManager.flushLog();
			}
		}

		// The superclass chooses the restart mode that is returned to the system.
		int end = super.onStartCommand(intent, flags, startId);
		LogManager.onLogStart();
		return end;
	}

	private void initManagers() {
		try {
            LogManager.onLogStart();

			context = this;
			// get the connection manager singleton
			connectionManager = LoginManager.getInstance();
			pushManager = XmppControl.getInstance();
			// setContext is called only while XmppControl is not ready, so a ready instance keeps
			// the context it already has.
			if (!pushManager.isReady) {
				pushManager.setContext(context);
			}
            LogManager.onLogStart();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
        LogManager.flushLog();
		super.onDestroy();
		try {
			NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// The notification is cancelled only if a push manager was obtained.
			if (pushManager != null) {
				mNM.cancel(5222);
			}

			if ((connectionManager != null) && (connectionManager.isLoggedIn())) {
				connectionManager.stop();
			} else {
				LogManager.flushLog();
			}

			// Persists STOP_SERVICE as true in the SAVE_XMPP_SERVICE store; commit writes it
			// synchronously.
			SharedPreferences pref = getSharedPreferences(Information.DataStore.SAVE_XMPP_SERVICE.name(), 0);
			SharedPreferences.Editor ed = pref.edit();
			ed.putBoolean(Information.DataStore.STOP_SERVICE.name(), true);
			ed.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Logging is stopped even if cleanup throws; the final flushLog below still runs
			// afterwards.
			LogManager.stopLogging();
		}

        LogManager.flushLog();
	}

  private static boolean updateInProgress;
  public static void saveDeviceList() {
    // A second call while a check is pending returns at once. The guard clears at the start of the
    // callback, whatever the result.
    if (updateInProgress)
      return;

    updateInProgress = true;
    FirmwareManager.getInstance().checkFirmware(new ResultCallback<Integer>() {
      @Override final
      public void onFinished(int returnValue) {
        LogManager.onLogStart();
        try {
          updateInProgress = false;

          // The file is written only for a return value of 200 with a non-empty entry list;
          // otherwise the existing file is not touched.
          if (returnValue == 200) {
            List<FirmwareEntry> deviceList = FirmwareManager.getInstance().entries;

            if (deviceList != null && deviceList.size() != 0) {
              JSONArray jsonArray = new JSONArray();
              JSONObject device = null;
              FirmwareEntry deviceSet = null;
              for (int i = 0; i < deviceList.size(); i++) {
                deviceSet = deviceList.get(i);

                // A JSON error drops only this entry, and the remaining entries are still written.
                try {
                  device = new JSONObject();
                  device.put("name", deviceSet.name);
                  device.put("major", deviceSet.major);
                  device.put("minor", deviceSet.minor);
                  device.put("date", deviceSet.date);
                  device.put("file", deviceSet.file);
                  LogManager.onLogStart();
                  jsonArray.put(device);
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }

              try {
                // Creates the storage folder if it is missing, then overwrites the firmware file
                // with the whole array.
                File storageFolder = new File(SHCConstant.storageDirectory);
                if (!storageFolder.exists()) {
                  storageFolder.mkdirs();
                }
                FileWriter fileWriter = new FileWriter(SHCConstant.firmwareDataFile);
                fileWriter.write(jsonArray.toString());
                fileWriter.flush();
                fileWriter.close();
                LogManager.onLogStart();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }
}
