/*
 * Runs the add-camera screen: while on Wi-Fi it binds a UPnP discovery service, collects found
 * devices into a map keyed by serial and shows them in a list, where a tap copies the serial into
 * the input field. A Handler ticks once per second to watch that list, stopping when something
 * appears or after the tick limit. The check button validates the serial, posts it to a
 * registration web service and, on an OK reply, sends a private-key request over chat. A
 * device-name push reply then opens AddCameraRegistration with the received record. onCreate or
 * onNewIntent builds all state, onResume starts the search and onPause tears it down.
 */
package com.priveria.shc.main.addcamera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.upnp.CustomUpnpService;
import com.jallatec.smartcam.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.BaseRemoteListener;
import unnamed.CameraServiceConnector;
import unnamed.CameraUtils;
import unnamed.DataManager;
import unnamed.DeviceAdapter;
import unnamed.DeviceItem;
import unnamed.DeviceNameRecord;
import unnamed.HttpRequest;
import unnamed.HttpResponseHandler;
import unnamed.LogManager;
import unnamed.RemoteDevice;
import unnamed.RequestParams;
import unnamed.ResponseDispatcher;
import unnamed.RosterManager;
import unnamed.TimeoutListener;

/**
 * Device discovery runs only between onResume and onPause; the serial check and registration flow
 * can run at any time the screen is shown.
 */
public class AddCameraIntro extends BaseActivity implements OnClickListener {
	private static final String TAG 							= AddCameraIntro.class.getSimpleName();

	private static final String UPNP_TAG = "UPNP";
	private final String DEVICE_MANUFACTURER = "examplecorp";
	/**
	 * Ticks are 1000 ms apart and mSearchCount starts at 0, so the search gives up on the tick
	 * that raises the count to 31, roughly 31 seconds after onResume.
	 */
	private static final int UPNP_TIMEOUT_COUNT = 30;

	private ListView mUPnPListView;
	private CameraServiceConnector mUpnpController;
	private ProgressBar mUPnPProgressBar;
	private EditText mAddCameraSerialEditText = null;
	/**
	 * Keyed by serial, so a device announced twice replaces its earlier entry instead of adding a
	 * second row; recreated in init and cleared in stopUPNP.
	 */
	private Map<String, DeviceItem> mUpnpDevices = null;

	private Handler mSearchHandler = null;
	/**
	 * Reset in onResume and read by the not-found dialog's dismiss listener to decide whether
	 * ticking should resume.
	 */
	private int mSearchCount = 0;
	private static final int HANDLER_SEARCH_ITEM  = 100;
	private static final int HANDLER_ADD_ITEM =  101;

	private TextView mTv_status = null, mTv_status_act = null;
	private RelativeLayout mRl_main = null;

	private PopupWindow mPopupHelp = null;
	private LinearLayout mPopupHelpLayout = null;
	private Button mBtn_prev = null;
	/**
	 * Set by the layout listener and by hardware keyboard changes; while true, the timeout tick
	 * neither unbinds the service nor shows the not-found dialog, leaving teardown to onPause.
	 */
	private boolean mIsKeybardShow = false;

	private DataManager mDataManager = null;
	private AddCameraIntro.RemoteDeviceListener mRegistryListener = new AddCameraIntro.RemoteDeviceListener();
	private DeviceAdapter mUpnpListAdapter;

	private static final String ADD_CAMERA_RESPONSE_OK	= "OK";
	private static final String ADD_CAMERA_RESPONSE_NOK = "NOK";

	private String mAddCameraModelName;
	private int mWizardType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_camera_intro);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Order matters: init finds the list and progress views that later steps touch, and
		// initNetwork must create mSearchHandler before initAction posts to it.
		init();
		initUI();
		initPopup();
		initEvent();
		initNetwork();
		initAction();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		// Rebuilds everything from the new intent, so the wizard type is read again and the device
		// map starts empty.
		init();
		initUI();
		initPopup();
		initEvent();
		initNetwork();
		initAction();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-registers the push dispatcher on every resume so device-name replies reach
		// mUserListener.
		initCallback();

		try {
			if (CameraUtils.isWifiConnected(this)) {
				mUPnPProgressBar.setVisibility(View.VISIBLE);

				mTv_status.setText(getString(R.string.camera_setup_intro_search_camera));
				mTv_status_act.setText(getString(R.string.camera_setup_intro_select_input));

				startUPnP();

				// The count is reset before the first tick, which fires one second later.
				mSearchCount = 0;
				mSearchHandler.sendEmptyMessageDelayed(HANDLER_SEARCH_ITEM, 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			// Ticks and the service binding are torn down whenever a binding exists, whatever the
			// Wi-Fi state is when the activity pauses.
			if (mUpnpController != null) {
				// Stops the polling chain before the binding goes away, so no tick runs against a
				// null controller.
				mSearchHandler.removeMessages(HANDLER_SEARCH_ITEM);

				if (mUPnPProgressBar != null) {
					mUPnPProgressBar.setVisibility(View.GONE);
				}

				stopUPNP();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initUI() {
		loadTittleBar(true, false);
		setTittleText(R.string.cam_guide_wifi_cam_1);

		mRl_main = (RelativeLayout) findViewById(R.id.rl_main);
		mTv_status = (TextView) findViewById(R.id.tv_status);
		mTv_status_act = (TextView) findViewById(R.id.tv_status_act);
		mBtn_prev = (Button) findViewById(R.id.btn_prev);
	}

	private void initPopup() {
		try {
			mPopupHelpLayout = (LinearLayout) View.inflate(this, R.layout.slice_addcamera_help, null);
			// -2 is WRAP_CONTENT for both sides and the popup takes focus; the empty
			// BitmapDrawable background lets outside touches dismiss it.
			mPopupHelp = new PopupWindow(mPopupHelpLayout, -2, -2, true);
			mPopupHelp.setBackgroundDrawable(new BitmapDrawable());
			mPopupHelp.setOutsideTouchable(true);

			LinearLayout ll_popup_main = (LinearLayout) mPopupHelpLayout.findViewById(R.id.ll_popup_main);
			// Any tap on the popup's content closes it.
			ll_popup_main.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopupHelp.dismiss();
				}
			});
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void initEvent() {
		mBtn_prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mRl_main.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// A large gap between root height and visible frame means the soft keyboard is open
				Rect r = new Rect();
				mRl_main.getWindowVisibleDisplayFrame(r);

				int screenHeight = mRl_main.getRootView().getHeight();
				int heightDiff = screenHeight - (r.bottom - r.top);
				// Example: root height 1920 with a visible frame of 1100 gives 820, so the
				// keyboard counts as shown; a difference of 100 or less counts as hidden.
				if (heightDiff > 100) {
					mIsKeybardShow = true;
				} else {
					mIsKeybardShow = false;
				}
			}
		});
	}

	private void initNetwork() {		
		mSearchHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what){
				case HANDLER_SEARCH_ITEM:
					try {
						new StringBuilder("HANDLER_SEARCH_ITEM mSearchCount = ").append(mSearchCount);
						LogManager.i();
						mSearchCount++;
						// Any row in the adapter ends the search; the status text is then picked
						// by the size of the device map.
						if(!mUPnPListView.getAdapter().isEmpty()){
							mSearchHandler.removeMessages(HANDLER_SEARCH_ITEM);

							if (mUPnPProgressBar != null) {
								mUPnPProgressBar.setVisibility(View.GONE);
							}

							if (mUpnpDevices.size() > 0) {
								mTv_status.setText(getString(R.string.camera_setup_intro_findout_camera));
							} else {
								mTv_status.setText(getString(R.string.camera_setup_intro_not_findout_camera));
							}
							// Leaves the switch without scheduling another tick, so polling stays
							// stopped.
							break;
						}

						if (mSearchCount > UPNP_TIMEOUT_COUNT) {
							mTv_status.setText(getString(R.string.camera_setup_intro_not_findout_camera));
							mTv_status_act.setText(getString(R.string.camera_setup_intro_not_found_act));

							mSearchHandler.removeMessages(HANDLER_SEARCH_ITEM);
							mUPnPProgressBar.setVisibility(View.GONE);	
							// With the keyboard up the service stays bound and no dialog pops over
							// the input.
							if (mIsKeybardShow == false) {
								stopUPNP();
								showNotFoundeAlert();
							}
						} else {
							// Each tick schedules exactly one successor, keeping the poll at
							// one-second intervals.
							mSearchHandler.sendEmptyMessageDelayed(HANDLER_SEARCH_ITEM, 1000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				}
			}
		};
	}

	@Override
	public void initCallback(){
		// Created once and kept across resumes; it holds the device-name record used when moving
		// to registration.
		if (mDataManager == null) {
			mDataManager = new DataManager();
		} 

		try {
			ResponseDispatcher responseDispatcher = new ResponseDispatcher();
			responseDispatcher.deviceNameListener = mUserListener;
			mReceiveChatManager.setPushCallback(this, responseDispatcher);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Without Wi-Fi the not-found dialog is shown at once and one immediate tick is posted, since
	 * onResume will not start a search.
	 */
	private void initAction() {
		try {
			if (!CameraUtils.isWifiConnected(this)) {
				mUPnPProgressBar.setVisibility(View.GONE);
				mTv_status.setText(getString(R.string.camera_setup_intro_not_findout_camera));
				mTv_status_act.setText(getString(R.string.camera_setup_intro_not_found_act));

				showNotFoundeAlert();
				mSearchHandler.sendEmptyMessage(HANDLER_SEARCH_ITEM);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void init() {
		try {
			Bundle intentExtras = getIntent().getExtras();
			if (intentExtras != null) {
				// Falls back to TYPE_WIZARD_AUTO_ADD_CAMERA both when the extra is missing and
				// when there are no extras; the value is forwarded to the registration screen.
				mWizardType	= intentExtras.getInt("wizardType", TYPE_WIZARD_AUTO_ADD_CAMERA);
			} else {
				mWizardType	= TYPE_WIZARD_AUTO_ADD_CAMERA;
			}

			mRosterManager = RosterManager.getInstance();

			mUpnpDevices = new HashMap<String, DeviceItem>();

			TextView serialnumtxtview=(TextView) findViewById(R.id.AddCam_Serial_num_text);

			ImageView askimage=(ImageView)findViewById(R.id.AddCam_Question_Mark_Image);
			mAddCameraSerialEditText = (EditText) findViewById(R.id.AddCam_SerialNumber_EditText);
			Button  serialnumtxtbutton= (Button)findViewById(R.id.AddCam_Serial_num_Button);
			mUPnPListView = (ListView) findViewById(R.id.xmlUPnPListView);
			mUPnPProgressBar = (ProgressBar) findViewById(R.id.xmlUPnPProgressBar);

			askimage.setOnClickListener(this);
			serialnumtxtbutton.setOnClickListener(this);

			// Each view is tagged with its own id so onClick can switch on the tag.
			askimage.setTag(R.id.AddCam_Question_Mark_Image);
			serialnumtxtbutton.setTag(R.id.AddCam_Serial_num_Button);

			serialnumtxtview.setText(getString(R.string.Serial_Number));
			mAddCameraSerialEditText.setText("");
			mAddCameraSerialEditText.setHint(getString(R.string.Enter_Serial));
			mAddCameraSerialEditText.setPrivateImeOptions("defaultInputmode=english;");
			mAddCameraSerialEditText.setFilters(CameraUtils.userIdFilters);
			serialnumtxtbutton.setText(getString(R.string.Check));

			mUPnPProgressBar.setVisibility(View.VISIBLE);

			// Selecting a discovered device only fills the field; the user still presses the check
			// button.
			mUPnPListView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ListAdapter listAdapter = (ListAdapter) parent.getAdapter();
					DeviceItem renderer = (DeviceItem)listAdapter.getItem(position);
					String deviceSerial = renderer.getSerial().trim();
					mAddCameraSerialEditText.setText(deviceSerial);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean requestPrivateKey(String aFieldText) {
		boolean result = false;

		try {
			String strFullJid = mRosterManager.findFullJid(aFieldText);
			String strKey = mXmppIPC.requestGetPacket(25, 1, strFullJid);
			String strHost = "ipc://" + strKey;
			mLoginManager.sendChat(strFullJid, strHost);

			"=====requestPrivateKey=====   serial = ".concat(String.valueOf(aFieldText));
			LogManager.i();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public void onClick(View v) {
		int nID = (Integer) v.getTag();
		switch (nID) {
		case R.id.AddCam_Question_Mark_Image :
			LogManager.i();
			// Stops ticking while the help dialog is up; its dismiss listener restarts the ticks
			// if the limit has not been passed.
			if (mSearchHandler !=null)
				mSearchHandler.removeMessages(HANDLER_SEARCH_ITEM);
			showNotFoundeAlert();
			break;
		case R.id.AddCam_Serial_num_Button:
			LogManager.i();
			try {
				String aFieldText;
				boolean isExist;

				// Example: a 14-character entry is rejected here before any login check or network
				// request.
				if (mAddCameraSerialEditText.getText().length() < 15){
					showEmptyDialog(getString(R.string.Enter_Serial));
					return;
				}

				if (mLoginManager.isLoggedIn() == false) {
					showEmptyDialog(getString(R.string.Network_Disconnected));
					return ;
				}

				aFieldText = mAddCameraSerialEditText.getText().toString();
				// Lowercased so the roster lookup matches how the serial is sent to the server.
				aFieldText = aFieldText.toLowerCase();
				isExist = mRosterManager.hasBuddy(aFieldText);
				// After the inversion isExist is true when the serial is not yet a roster buddy,
				// which is the case that proceeds to registration.
				isExist = !isExist;

				new StringBuilder("Add Camera Serial isExist ==> ").append(!isExist);
				LogManager.i();
				if (isExist) {
					requestAddCameara(aFieldText);
				}else{
					showEmptyDialog(getString(R.string.Registered_Camera));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default :
			break;
		}
	}

	private void requestAddCameara(final String aFieldText) {
		LogManager.i();

		// The timer started here is stopped on every reply path except OK; on OK it keeps running
		// until showAddCameraRegistration stops it, otherwise mOnTimeOutListener reports failure.
		startTimeOutCheck(mOnTimeOutListener);

		String url = "https://www-eu01.camera-service.example/web/scripts/ajax/ajax_regist.jsp";

		HttpRequest request = new HttpRequest();
		RequestParams rp = new RequestParams();

		String jSonString="";
		// Reads the field again and trims it, e.g. " ABC123 " becomes "CHECK_USER;abc123", whereas
		// aFieldText passed to requestPrivateKey is lowercased but not trimmed.
		jSonString = "CHECK_USER;" + mAddCameraSerialEditText.getText().toString().trim().toLowerCase();

		rp.put("data", jSonString);
		"url = ".concat(String.valueOf(url));
		LogManager.i();
		request.request(url, rp, new HttpResponseHandler() {
			@Override
			public void handleMessage(Message msg) {
				new StringBuilder("requestAddCameara msg.what = ").append(msg.what);
				LogManager.i();
				try {
					switch (msg.what) {
					case 0:
						String result = String.valueOf(msg.obj).trim();
						"requestAddCameara result = ".concat(String.valueOf(result));
						LogManager.onLogStop();

						// Compared case-insensitively after trimming: "ok" continues to the key
						// request, "NOK" shows the failure dialog, anything else stops the timer
						// silently.
						if (ADD_CAMERA_RESPONSE_OK.equalsIgnoreCase(result)) {
							requestPrivateKey(aFieldText);
						} else if (ADD_CAMERA_RESPONSE_NOK.equalsIgnoreCase(result)) {
							stopTimeOut();
							showEmptyDialog(getString(R.string.fail_account_camera));
						} else {
							stopTimeOut();
						}
						break;

					case 1:
						showEmptyDialog(getString(R.string.fail_account_camera));
						stopTimeOut();
						break;

					// This code is ignored, leaving the timeout running.
					case 3:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					stopTimeOut();
				}
			}
		});
	}

	private TimeoutListener mOnTimeOutListener = new TimeoutListener() {
		@Override
		public void onTimeOut() {
			showEmptyDialog(getString(R.string.fail_account_camera));
		}
	};

	public void showQuestionMarkDialog() {
		mPopupHelp.showAtLocation(mRl_main, Gravity.CENTER, 0, 0);	
	}

	/**
	 * Both buttons and cancel only dismiss; the message view exists only after show(), which is
	 * why centring happens afterwards.
	 */
	private void showEmptyDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		builder.setMessage( message).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}

	/**
	 * Builds the adapter from the current map contents, which init or stopUPNP have just emptied.
	 * Binding goes through the application context with auto-create, so stopUPNP must unbind on
	 * that same context. Devices then arrive through mRegistryListener.
	 */
	private void startUPnP() {
		LogManager.i();
		ArrayList<DeviceItem> list = new ArrayList<DeviceItem>();
		Iterator<String> key = mUpnpDevices.keySet().iterator();
		while (key.hasNext()) {
			list.add(mUpnpDevices.get(key.next()));

		}

		mUpnpListAdapter = new DeviceAdapter(this, R.layout.upnp_list_item, list);
		mUpnpController = new CameraServiceConnector(mRegistryListener);
		getApplicationContext().bindService(new Intent(this, CustomUpnpService.class), mUpnpController.connection, Context.BIND_AUTO_CREATE);
		mUPnPListView.setAdapter(mUpnpListAdapter);
	}


	private void stopUPNP() {
		LogManager.i();
		// The service may still be null if the binding has not connected yet; in that case only
		// the unbind runs.
		if (mUpnpController.service != null) {
			mUpnpController.service.getDeviceFinder().removeListener(mUpnpController.listener);
			mUpnpController.service.getDeviceFinder().shutdown();
		}

		getApplicationContext().unbindService(mUpnpController.connection);
		mUpnpDevices.clear();
		// Nulling the controller marks the search as stopped; onPause checks it so the unbind is
		// not repeated after a timeout.
		mUpnpController = null;
	} 

	private void showNotFoundeAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view =  View.inflate(this, R.layout.slice_no_addcamera, null);
		builder.setView(view);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create();

		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Example: help opened at count 5 resumes ticking from 5 with an immediate tick on
				// dismissal; after a timeout (count 31) nothing restarts.
				if (mSearchCount <= UPNP_TIMEOUT_COUNT) {
					if (mSearchHandler != null) {
						mSearchHandler.sendEmptyMessage(HANDLER_SEARCH_ITEM);
					}
				}
			}
		});
		dialog.show();
	}

	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Other values of hardKeyboardHidden leave the flag unchanged.
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			mIsKeybardShow = true;
		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			mIsKeybardShow = false;
		}
	}

	private ResponseDispatcher.DeviceNameListener mUserListener = new ResponseDispatcher.DeviceNameListener() {
		@Override
		public void onResponse(int errorCode, String errorString, DeviceNameRecord deviceNameRecord) {
			LogManager.i();
			// Only code 1 acts; code 0 and any other code just log.
			switch (errorCode) {
			case 0: {
				LogManager.i();
				break;
			}

			case 1: {
				LogManager.i();
				mDataManager.deviceNameRecord = deviceNameRecord;

				try {
					// Takes the second '/'-separated part, e.g. "cam/ABC100" gives "ABC100"; a
					// missing part or null string leaves an empty model name.
					mAddCameraModelName = errorString.split("\\/")[1];
				} catch (Exception e) {
					mAddCameraModelName = "";
					e.printStackTrace();
				}

				String userRecord = mDataManager.deviceNameRecord.readString(DeviceNameRecord.slot17);
				// A blank slot17 marks the camera as new; either way the registration screen opens
				// with the flag set accordingly.
				if (CameraUtils.isBlank(userRecord)) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("newCamera", true);
					showAddCameraRegistration(bundle);
					return;
				} else {
					Bundle bundle = new Bundle();
					bundle.putBoolean("newCamera", false);
					showAddCameraRegistration(bundle);
					return;
				}
			}
			}
		}
	};

	/**
	 * Added devices are wrapped and handed to updateList; removals only log, so removed devices
	 * stay listed until the map is cleared.
	 */
	public final class RemoteDeviceListener extends BaseRemoteListener {
		@Override
		public void remoteDeviceAdded(RemoteDevice device) {
			new StringBuilder("remoteDeviceAdded device = ").append(device.getDisplayString()).append(", ").append(device.deviceInfo.name);
			LogManager.i();
			DeviceItem deviceItem = new DeviceItem();
			deviceItem.device = device;
			updateList(deviceItem, HANDLER_ADD_ITEM);
		}

		@Override
		public void remoteDeviceRemoved(RemoteDevice device) {
			new StringBuilder("remoteDeviceRemoved device = ").append(device.getDisplayString()).append(", ").append(device.deviceInfo.name);
			LogManager.i();
		}
	}

	private void showAddCameraRegistration(Bundle aBundle) {
		new StringBuilder().append(TAG).append("    WIZARD_TYPE = ").append(mWizardType);
		LogManager.i();

		// Stopped first so the pending timeout cannot show a failure dialog after leaving this
		// screen.
		stopTimeOut();

		Bundle dataBundle = new Bundle();
		if (aBundle != null) {
			dataBundle.putAll(aBundle);
		}
		// The raw record bytes, lowercased serial, model name and wizard type are merged over the
		// caller's keys, so these entries win on any key clash.
		dataBundle.putByteArray("userDataIntentKey", mDataManager.deviceNameRecord.data);
		dataBundle.putString("serial", mAddCameraSerialEditText.getText().toString().toLowerCase());
		dataBundle.putString("modelName", mAddCameraModelName);
		dataBundle.putInt("whereActivity", 1001);
		dataBundle.putInt("wizardType", mWizardType);
		
		moveTo(AddCameraRegistration.class, dataBundle);
		// Cleared so returning to this screen does not re-submit the old serial.
		mAddCameraSerialEditText.setText("");
	}

	@Override
	public void onTopTitleBack() {
		super.onBackPressed();
	}

	/**
	 * Posts to mHandler, so map and adapter changes happen on the thread that created the
	 * activity, not on the discovery callback thread.
	 */
	private void updateList(DeviceItem deviceItem, int what) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = deviceItem;
		mHandler.sendMessage(msg);
	}

	/**
	 * Created while the activity is constructed, so it runs on the main thread's looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_ADD_ITEM: 
				if (mUpnpDevices != null) {
					try {
						DeviceItem deviceItem = (DeviceItem) msg.obj;

						// Repeated announcements for one serial overwrite the existing entry.
						mUpnpDevices.put(deviceItem.getSerial(), deviceItem);

						if (mUpnpListAdapter != null) {
							// The whole list is rebuilt from the map on each addition; HashMap
							// order is not fixed, so rows may change position as devices arrive.
							ArrayList<DeviceItem> list = new ArrayList<DeviceItem>();
							Iterator<String> key = mUpnpDevices.keySet().iterator();

							while (key.hasNext()) {					
								list.add(mUpnpDevices.get(key.next()));
							}
							mUpnpListAdapter.devices = list;
							mUpnpListAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
}
