/*
 * Lists nearby camera access points from Wi-Fi scans, joins the one the user picks, then reads the
 * camera's device information over HTTP and passes it to the next screen. startWifiScan starts a
 * scan on a worker thread after a pause, and the broadcast receiver filters the results into
 * mWifiDirectCameraList and rebuilds the list adapter, keeping the earlier selection by SSID. Next
 * calls setConnectAp, which sets isNextClick and adds and enables the camera network; from then on
 * the receiver ignores scans and watches connectivity changes, polling until a camera SSID is up,
 * waiting DELAY_MOVE_TO_NEXT_ACTIVITY, then calling requestHttpSerial against the gateway.
 * Timeouts remove the camera network and show a toast; back navigation removes camera networks and
 * turns Wi-Fi off, which onStop turns on again.
 */
package com.priveria.shc.main.wizard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.talnenix.jallatec.rsi.dto.cam.VideoDTO;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.main.playback.CloudRecordPlayBack;
import com.jallatec.smartcam.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.CameraUtils;
import unnamed.DeviceSettings;
import unnamed.FirmwareManager;
import unnamed.HttpRequest;
import unnamed.HttpResponseHandler;
import unnamed.TimeoutListener;
import unnamed.ToastHelper;

public class WifiDirectCameraRegistrationActivity extends BaseActivity {
    
    private static final String TAG = "WifiDirectCameraRegistrationActivity";
    
    private Activity mActivity;
    
    /**
     * Milliseconds (7 s) between the poller seeing a camera connection and the information request
     * being sent.
     */
    private static final int DELAY_MOVE_TO_NEXT_ACTIVITY = 7000;
    
    public static final String HTTP_URL = "http://%s";
    private static final String HTTP_WIFI_DIRECT_SERIAL_URL = "%s/information";
    
    /**
     * Camera entries shown in the list; startWifiScan replaces it with a new empty list, and each
     * scan-results broadcast clears and refills it in place.
     */
    private ArrayList<WifiDirectCameraInfo> mWifiDirectCameraList = null;
    
    private ListView mListView = null;
    private Button mNextButton = null;
    private Button mRefreshButton = null;
    private Button mHelpGuideButton = null;
    
    /**
     * Passphrase used when joining an SSID that contains "DIRECT-" from setConnectAp.
     */
    private static final String WIFI_DIRECT_PASSWORD_6410 = "smartcam";
    
    private WifiManager mWifiManager = null;
    
    private WifiDirectCameraAdapter mAdapter = null;
    
    /**
     * True from a Next press until the HTTP reply or a connect timeout; while true the receiver
     * ignores scan results and handles connectivity changes, while false it does the reverse.
     */
    private boolean isNextClick = false;
    /**
     * Set by disconnectCameraWifi, which turns Wi-Fi off; onStop reads it to turn Wi-Fi back on
     * once and then clears it.
     */
    private boolean isDisconnect = false;
    
    /**
     * Stop flag for the polling thread started in the connectivity branch; the success path and
     * the timeout set it so the loop ends on its next pass.
     */
    private boolean isConnectApThreadCancel = false;
    
    /**
     * Id returned by addNetwork for the camera network, -1 until a join is tried; disconnectWifiAp
     * does nothing while it is -1, and enableOtherAp skips this id.
     */
    private int mNetworkId = -1;
    
    /**
     * SSID of the camera being joined; set by connectWifiAp and cleared by startWifiScan and by
     * the reconnect check in the receiver.
     */
    private String mConnectSsid = "";
    
    /**
     * Lets only one polling pass schedule requestHttpSerial; reset in onResume and when the HTTP
     * request fails.
     */
    private boolean isConnected = false;
    
    private boolean isConnectCamera = false;
    
    /**
     * wizardType from the launching intent, 0 when absent; 10006 and 10007 change the title, and
     * 10007 also sends a successful registration to playback instead of the network list.
     */
    private int mWizard;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_direct_camera_registration);
        loadTittleBar(true, false);
        setTittleText(R.string.cam_guide_wifi_cam_1);
        
        mActivity = this;
        
        Bundle b = getIntent().getExtras();
        
        mWizard = 0;
        
        if(b!=null)
            mWizard = b.getInt("wizardType");
        
        if (mWizard == 10006)
            setTittleText(R.string.cam_network_reconfig);
        else if (mWizard == 10007)
            setTittleText(R.string.demo_mode_tittle);
        
        // init has to run before any broadcast arrives, because the receiver uses mNextButton
        // without a null check.
        init();
        
        startWifiScan();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Clearing isConnected lets a connection seen after returning to the screen schedule the
        // information request again.
        isConnected = false;
        connectBroadCast();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // With the receiver unregistered, scan and connectivity broadcasts that arrive while the
        // screen is paused are not handled.
        diConnectBroadCast();
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Turns Wi-Fi back on after back navigation turned it off in disconnectCameraWifi.
        if (isDisconnect) {
            CameraUtils.enableWifi(getApplicationContext());
            isDisconnect = false;
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        
        // The manager may still be null if back is pressed before the scan thread has fetched it.
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        }
        
        if (mWifiManager != null) {
            String ssid = mWifiManager.getConnectionInfo().getSSID();
            // The currently joined SSID picks the cleanup: an open camera network for "smartcam",
            // a WPA one with a literal passphrase for "DIRECT-", and none for other networks.
            if (CameraUtils.isBlank(ssid) == false) {
                if (ssid.contains("smartcam")) {
                    disconnectCameraWifi(ssid);
                } else if (ssid.contains("DIRECT-")) {
                    disconnectCameraWifi(ssid, "smartcam");
                }
            }
        }
    }
    
    /**
     * Wifi Scan
     */
    private void startWifiScan() {
        // Clearing the target SSID keeps the connectivity check from comparing against a previous
        // camera.
        mConnectSsid = "";
        
        if (mNextButton != null)
            mNextButton.setEnabled(false);
        
        // Arms a timeout whose handler does nothing; the receiver calls stopTimeOut as soon as any
        // camera is listed.
        startTimeOutCheck(new TimeoutListener() {
            @Override
            public void onTimeOut() {
            }
        });
        
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The worker waits 5 s, then posts the list reset to the UI thread, where the
                    // adapter reads the list.
                    Thread.sleep(5000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The old list is emptied and the adapter refreshed before a new list
                            // is made, because the adapter keeps a reference to the old list until
                            // initAdapter builds a new one.
                            if (mWifiDirectCameraList != null && mWifiDirectCameraList.size() > 0) {
                                mWifiDirectCameraList.clear();
                                mWifiDirectCameraList = null;
                                if (mAdapter != null)
                                    mAdapter.notifyDataSetChanged();
                            }
                    
                            mWifiDirectCameraList = new ArrayList<WifiDirectCameraInfo>();
                        }
                    });
                    
                    mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    // Results arrive later as SCAN_RESULTS_AVAILABLE_ACTION in mReceivers, which
                    // must be registered by then through onResume.
                    mWifiManager.startScan();
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        th.start();
    }
    
    private BroadcastReceiver mReceivers = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // After Next the list is frozen so a rescan cannot change the entry being joined.
                if (isNextClick)
                    return;
                
                int selectedPosition = -1;
                
                try {
                    mNextButton.setEnabled(false);
                    // The selected SSID is kept so the same camera stays selected after the
                    // rebuild; if "DIRECT-AB12" was selected and is now the third match,
                    // selectedPosition becomes 2.
                    String prevSsid = "";
                    
                    if (mAdapter != null) {
                        WifiDirectCameraInfo item = mAdapter.getSelectedItem();
                        if (item != null) {
                            prevSsid = item.ssid;
                        }
                    }
                    
                    if (mWifiDirectCameraList != null && mWifiDirectCameraList.size() > 0)
                        mWifiDirectCameraList.clear();
                    
                    List<ScanResult> scanResults = null;
                    
                    if (mWifiManager != null)
                        scanResults = mWifiManager.getScanResults();
                    
                    if (scanResults != null) {
                        String ssid;
                        int signalLevel;
                        String capabilities;
                        for (ScanResult result : scanResults) {
                            ssid = result.SSID;
                            signalLevel = result.level;
                            capabilities = result.capabilities;
                            
                            // Only SSIDs accepted by isWifiDirectCamera are listed; other networks
                            // in range are dropped.
                            if (isWifiDirectCamera(ssid)) {
                                WifiDirectCameraInfo wifi = new WifiDirectCameraInfo();
                                wifi.ssid = ssid;
                                wifi.signalLevel = signalLevel;
                                wifi.capabilities = capabilities;
                                
                                mWifiDirectCameraList.add(wifi);
                                
                                if (ssid.equals(prevSsid)) {
                                    selectedPosition = mWifiDirectCameraList.size() - 1;
                                }
                            }
                        }
                    }
                    
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                
                // When any camera is found the timeout is stopped and a new adapter is built,
                // which resets its selection to -1; with no cameras the old adapter is just
                // refreshed so it shows the emptied list.
                if (mWifiDirectCameraList != null && mWifiDirectCameraList.size() > 0) {
                    stopTimeOut();
                    
                    initAdapter();
                } else if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                
                // Restoring the selection on the new adapter also re-enables Next, just as a tap
                // does.
                if (selectedPosition >= 0) {
                    WifiDirectCameraAdapter adapter = mAdapter;
                    try {
                        adapter.selectedPosition = selectedPosition;
                        adapter.activity.mNextButton.setEnabled(true);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            
            else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Connectivity changes only matter while a join started by Next is in progress.
                if (isNextClick == false) {
                    return;
                }
                try {
                    WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                    String CONNECTED_SSID;
                    
                    // A null SSID is treated as empty so the contains checks below cannot throw.
                    if (wifiInfo.getSSID() == null) {
                        CONNECTED_SSID = "";
                    } else {
                        CONNECTED_SSID = wifiInfo.getSSID();
                    }
                    
                    // If the phone ends up on a different network while isConnectCamera is set,
                    // the target is cleared and setConnectAp joins the selected camera again.
                    if (CONNECTED_SSID.contains(mConnectSsid) == false && isConnectCamera == true) {
                        isConnectCamera = false;
                        mConnectSsid = "";
                        setConnectAp();
                    }
                    
                    // On a camera network the timeout is stopped and a worker polls once a second
                    // until Wi-Fi reports connected on a camera SSID.
                    if (CONNECTED_SSID != null && (CONNECTED_SSID.contains("smartcam") || CONNECTED_SSID.contains("DIRECT-"))) {
                        stopTimeOut(false);
                        final Thread th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                isConnectApThreadCancel = false;
                                
                                // The loop ends on cancel, on success, on interrupt, or on any
                                // other exception.
                                while (true) {
                                    if (isConnectApThreadCancel == true)
                                        break;
                                    
                                    try {
                                        String ssid = mWifiManager.getConnectionInfo().getSSID();
                                        if (CameraUtils.isWifiConnected(getApplicationContext())) {
                                            
                                            if (ssid.contains("smartcam") || ssid.contains("DIRECT-")) {
                                                
                                                // Each connectivity broadcast can start its own
                                                // poller; the first to see the camera sets
                                                // isConnected and schedules the request, and later
                                                // ones leave at once.
                                                if (isConnected == true)
                                                    break;
                                                
                                                isConnected = true;
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        isConnectApThreadCancel = true;
                                                        stopTimeOut(false);
                                                        
                                                        // The Handler is made on the UI thread, so
                                                        // requestHttpSerial runs there after the delay,
                                                        // using the SSID the poller read.
                                                        Handler handler = new Handler();
                                                        handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                requestHttpSerial(ssid);
                                                            }
                                                        }, DELAY_MOVE_TO_NEXT_ACTIVITY);
                                                    }
                                                });
                                                break;
                                            }
                                        }
                                        
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        break;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                }
                            }
                        });
                        th.start();
                        
                        // New timeout for the connect phase: on expiry it stops the poller, drops
                        // the camera network if still joined, shows a toast and interrupts the
                        // worker in case it is asleep.
                        startTimeOutCheck(new TimeoutListener() {
                            @Override
                            public void onTimeOut() {
                                try {
                                    isConnectApThreadCancel = true;
                                    String ssid = mWifiManager.getConnectionInfo().getSSID();
                                    if (ssid.contains("smartcam") || ssid.contains("DIRECT-")) {
                                        disconnectWifiAp();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                
                                try {
                                    ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG);
                                    ToastHelper.show();
                                    th.interrupt();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
    };
    
    private void init() {
        mListView = (ListView) findViewById(R.id.lv_wifi_direct_camera);
        mNextButton = (Button) findViewById(R.id.btnNext);
        mRefreshButton = (Button) findViewById(R.id.btnRefresh);
        // A tapped camera becomes the selection that Next joins.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds the selection; getSelectedItem later reads it for Next.
                mAdapter.selectedPosition = position;
                mNextButton.setEnabled(true);
                mAdapter.notifyDataSetChanged();
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean result is ignored; with no usable selection Next does nothing.
                setConnectAp();
            }
        });
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh runs the whole scan again, including the 5 s wait and the list reset.
                startWifiScan();
            }
        });
    }
    
    /**
     * A new adapter over the current list is built each time cameras are found, so any selection
     * has to be restored afterwards.
     */
    private void initAdapter() {
        mAdapter = new WifiDirectCameraAdapter(this, mWifiDirectCameraList);
        mListView.setAdapter(mAdapter);
    }
    
    /**
     * Returns false with no selection or a blank SSID, and true for any other SSID, even one
     * matching neither pattern, in which case nothing is joined and isNextClick stays false.
     */
    private boolean setConnectAp() {
        WifiDirectCameraInfo item = null;
        
        if (mAdapter != null)
            item = mAdapter.getSelectedItem();
        
        if (item == null)
            return false;
        
        String ssid = item.ssid;
        
        if (CameraUtils.isBlank(ssid) == false) {
            // An SSID with "smartcam" is joined as an open network, one with "DIRECT-" with
            // WIFI_DIRECT_PASSWORD_6410; setting isNextClick switches the receiver to connectivity
            // handling.
            if (ssid.contains("smartcam")) {
                connectWifiAp(ssid);
                isNextClick = true;
            } else if (ssid.contains("DIRECT-")) {
                isNextClick = true;
                connectWifiAp(ssid, WIFI_DIRECT_PASSWORD_6410);
            }
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Marks isDisconnect first so onStop can turn Wi-Fi back on, then updates and disconnects the
     * given open network, removes every saved network whose SSID contains "smartcam", and turns
     * Wi-Fi off; each step has its own try so one failure does not skip the rest.
     */
    private void disconnectCameraWifi(String ssid) {
        isDisconnect = true;
        try {
            WifiConfiguration wifiConfig = CameraUtils.createOpenWifiConfig(ssid, 0);
            mWifiManager.updateNetwork(wifiConfig);
            mWifiManager.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            List<WifiConfiguration> wifiList = mWifiManager.getConfiguredNetworks();
            for (WifiConfiguration config : wifiList) {
                if (config.SSID.contains("smartcam")) {
                    mWifiManager.removeNetwork(config.networkId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            if (mWifiManager != null)
                mWifiManager.setWifiEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same cleanup for a WPA camera network: the config is built with the passphrase, and saved
     * networks whose SSID contains "DIRECT-" are removed.
     */
    private void disconnectCameraWifi(String ssid, String password) {
        isDisconnect = true;
        try {
            WifiConfiguration wifiConfig = CameraUtils.createWpaWifiConfig(ssid, 0, password);
            mWifiManager.updateNetwork(wifiConfig);
            mWifiManager.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            List<WifiConfiguration> wifiList = mWifiManager.getConfiguredNetworks();
            for (WifiConfiguration config : wifiList) {
                if (config.SSID.contains("DIRECT-")) {
                    mWifiManager.removeNetwork(config.networkId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            if (mWifiManager != null)
                mWifiManager.setWifiEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void connectBroadCast() {
        // Unregistering first avoids a second registration of the same receiver when onResume runs
        // again.
        diConnectBroadCast();
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            
            registerReceiver(mReceivers, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void diConnectBroadCast() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, as on the first connectBroadCast; that case is ignored.
            unregisterReceiver(mReceivers);
        } catch (Exception e) {
            
        }
    }
    
    /**
     * Sends a GET to /information on the Wi-Fi gateway, which is the camera while it is joined;
     * the handler treats what 0 as success, 1 as failure and 3 as nothing to do.
     */
    private void requestHttpSerial(final String connectId) {
        HttpRequest request = new HttpRequest();
        String addr = CameraUtils.getGatewayAddress(getApplicationContext());
        String url = String.format(HTTP_WIFI_DIRECT_SERIAL_URL, String.format(HTTP_URL, addr));
        
        request.send(null, url, new HttpResponseHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                    case 0:
                        String serial = "";
                        String modelName = "";
                        String swVersion = "";
                        
                        String result = String.valueOf(msg.obj);
                        DeviceSettings mSettingsServer = new DeviceSettings();
                        // The reply text is parsed into DeviceSettings; the value sent as
                        // intent_sw_version is read from its privateKey field.
                        mSettingsServer = FirmwareManager.getInstance().parseDeviceSettings(mSettingsServer, result);
                        
                        serial = mSettingsServer.serialNumber;
                        modelName = mSettingsServer.modelName;
                        swVersion = mSettingsServer.privateKey;
                        
                        closeProgressDialog();
                        
                        // Re-enables the other saved networks that enableNetwork with
                        // disableOthers had disabled.
                        enableOtherAp();
                        
                        isNextClick = false;
                        
                        // The launching extras are reused so wizardType and any other values
                        // passed in reach the next screen along with the camera data.
                        Bundle b = getIntent().getExtras();
                        if (b == null)
                            b = new Bundle();
                        b.putString("intent_connect_id", connectId);
                        b.putString("intent_serial", serial);
                        b.putString("intent_model_name", modelName);
                        b.putString("intent_sw_version", swVersion);
                        
                        // The receiver is dropped before leaving so later connectivity changes
                        // cannot start another poll.
                        diConnectBroadCast();
                        
                        if (mWizard == 10007) {
                            modelName.contains("6110");
                            
                            // Demo mode plays the camera's RTSP stream
                            VideoDTO vDto = new VideoDTO();
                            // The stream address is built from the gateway on port 554, and the
                            // same string is used as videoPath and as the PATH extra.
                            vDto.videoId = "rtsp://admin:@"+CameraUtils.getGatewayAddress(getApplicationContext())+":554/profile5/media.smp";
                            vDto.videoPath = vDto.videoId;
                            b.putBoolean("modePlayback", true);
                            b.putByteArray("systemData", null);
                            b.putString("titleName", getString(R.string.demo_mode_tittle));
                            b.putSerializable("videoNfo", vDto);
                            b.putString("PATH", vDto.videoId);
                            
                            moveTo(CloudRecordPlayBack.class, b);
                        } else {
                            moveTo(WifiDirectNetworkListActivity.class, b);
                        }
                        break;
                    
                    case 1:
                        closeProgressDialog();
                        
                        // Resetting both flags lets the user press Next again and have a new
                        // connection schedule another request.
                        isNextClick = false;
                        
                        isConnected = false;
                        
                        try {
                            ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG);
                            ToastHelper.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        
                        break;
                    
                    case 3:
                        break;
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any error while handling the reply also stops the running timeout.
                    stopTimeOut();
                }
            }
        });
    }
    
    private void connectWifiAp(final String ssid) {
        
        // On timeout the join is abandoned: isNextClick is cleared so scans update the list again,
        // the added network is removed and a toast is shown.
        startTimeOutCheck(new TimeoutListener() {
            @Override
            public void onTimeOut() {
                isNextClick = false;
                
                if (mWifiManager != null)
                    disconnectWifiAp();
                
                ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG);
                ToastHelper.show();
            }
        });
        
        try {
            mConnectSsid = ssid;
            // Disconnects from the current network before adding the camera network with
            // CameraUtils.createOpenWifiConfig.
            mWifiManager.disconnect();
            
            WifiConfiguration config = CameraUtils.createOpenWifiConfig(ssid, 999999);
            mNetworkId = mWifiManager.addNetwork(config);
            List<WifiConfiguration> wifiList = mWifiManager.getConfiguredNetworks();
            for (WifiConfiguration con : wifiList) {
                if (con.networkId != mNetworkId) {
                    con.priority = 1;
                }
            }
            // enableNetwork with disableOthers set to true makes the platform try this network and
            // disables the other saved ones until enableOtherAp re-enables them.
            mWifiManager.enableNetwork(mNetworkId, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    private void connectWifiAp(final String ssid, final String password) {
        
        // Same timeout handling as the open-network join.
        startTimeOutCheck(new TimeoutListener() {
            @Override
            public void onTimeOut() {
                isNextClick = false;
                
                if (mWifiManager != null)
                    disconnectWifiAp();
                
                ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG);
                ToastHelper.show();
            }
        });
        
        try {
            mConnectSsid = ssid;
            mWifiManager.disconnect();
            
            // Same join as the open-network version, but with a WPA config built from the given
            // passphrase.
            WifiConfiguration config = CameraUtils.createWpaWifiConfig(ssid, 999999, password);
            mNetworkId = mWifiManager.addNetwork(config);
            List<WifiConfiguration> wifiList = mWifiManager.getConfiguredNetworks();
            for (WifiConfiguration con : wifiList) {
                if (con.networkId != mNetworkId) {
                    con.priority = 1;
                }
            }
            mWifiManager.enableNetwork(mNetworkId, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void disconnectWifiAp() {
        // Does nothing until a camera network has been added; otherwise disconnects, removes it,
        // and restores the other saved networks.
        if (mNetworkId != -1) {
            mWifiManager.disconnect();
            mWifiManager.removeNetwork(mNetworkId);
            enableOtherAp();
        }
    }
    
    private void enableOtherAp() {
        // Every saved network except the camera one is enabled without disabling others, then
        // reconnect lets the platform pick one of them.
        List<WifiConfiguration> wifiList = mWifiManager.getConfiguredNetworks();
        for (WifiConfiguration con : wifiList) {
            if (mNetworkId != con.networkId) {
                mWifiManager.enableNetwork(con.networkId, false);
            }
        }
        
        if (mWifiManager != null)
            mWifiManager.reconnect();
    }
    
    /**
     * Accepts "smartcam" anywhere, or "DIRECT-" followed by a part that has "CAM" or is exactly 4
     * characters: "DIRECT-AB12" splits to ["DIRECT", "AB12"] and passes, "DIRECT-ABC" fails, and
     * "DIRECT-" splits to ["DIRECT"] only and fails.
     */
    private boolean isWifiDirectCamera(String ssid) {
        if (CameraUtils.isBlank(ssid) == true)
            return false;
        
        if (ssid.contains("smartcam")) {
            return true;
        } else if (ssid.contains("DIRECT-")) {
            String[] split = ssid.split("-");
            if (split.length < 2) {
                return false;
            }
            
            if (split[1].contains("CAM"))
                return true;
            
            if (split[1].length() == 4)
                return true;
        }
        
        return false;
    }
    
    /**
     * Single-choice list adapter over the filtered scan entries; selectedPosition is -1 for no
     * selection and is set directly by the tap handler and the scan receiver.
     */
    final class WifiDirectCameraAdapter extends ArrayAdapter<WifiDirectCameraInfo> {
        
        private LayoutInflater inflater;
        private ArrayList<WifiDirectCameraInfo> cameraList;
        private int itemLayoutId;
        WifiDirectCameraRegistrationActivity activity;
        
        int selectedPosition;
        
        protected WifiDirectCameraAdapter(WifiDirectCameraRegistrationActivity activity, ArrayList<WifiDirectCameraInfo> cameraList) {
            // The platform single-choice row's root view is a CheckedTextView, which getView casts
            // to.
            super(activity, android.R.layout.simple_list_item_single_choice, cameraList);
            this.activity = activity;
            this.cameraList = cameraList;
            inflater = LayoutInflater.from(activity);
            itemLayoutId = android.R.layout.simple_list_item_single_choice;
            selectedPosition = -1;
        }
        
        /**
         * A null list counts as empty so the ListView shows no rows.
         */
        @Override
        public int getCount() {
            if (cameraList == null) {
                return 0;
            }
            
            return cameraList.size();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows get both their text and their checked state set again, so only the
            // selected row shows a check.
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(itemLayoutId, parent, false);
            }
            ((CheckedTextView) v).setText(cameraList.get(position).ssid);
            ((CheckedTextView) v).setChecked(position == selectedPosition);
            return v;
        }
        
        /**
         * Returns null for no selection or for a stale index past the end of a shorter list, since
         * the thrown exception is caught.
         */
        public WifiDirectCameraInfo getSelectedItem() {
            try {
                if (selectedPosition < 0) {
                    return null;
                }
                
                return cameraList.get(selectedPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            return null;
        }
        
    }
    
    /**
     * One camera scan result, copied from a ScanResult in the receiver.
     */
    final class WifiDirectCameraInfo {
        String ssid;
        int signalLevel;
        String capabilities;
    }
    
    @Override
    public void onTopTitleBack() {
        // The title-bar back button runs the same camera-network cleanup as the hardware back
        // button.
        super.onBackPressed();
        
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        }
        
        if (mWifiManager != null) {
            String ssid = mWifiManager.getConnectionInfo().getSSID();
            if (CameraUtils.isBlank(ssid) == false) {
                if (ssid.contains("smartcam")) {
                    disconnectCameraWifi(ssid);
                } else if (ssid.contains("DIRECT-")) {
                    disconnectCameraWifi(ssid, "smartcam");
                }
            }
        }
    }
}
