/*
 * Lets the user pick the Wi-Fi network a camera should join, while the phone is connected to that
 * camera's own access point. It fetches the camera's scanned access point list over HTTP from the
 * gateway address, shows the parsed entries in a list, and opens a confirm dialog for open
 * networks or a password dialog for secured ones; a third dialog takes a network typed in by hand.
 * Every path ends in requestPutHttpNetwork, which PUTs an XML network setting to the camera. Then,
 * on reply or timeout, moveToNextActivity drops the phone's camera Wi-Fi profiles and hands the
 * serial, model and software version on to WifiDirectCameraReadyActivity.
 */
package com.priveria.shc.main.wizard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.constant.SHCConstant;
import com.jallatec.smartcam.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;

import unnamed.CameraUtils;
import unnamed.FirmwareManager;
import unnamed.HttpRequest;
import unnamed.HttpResponseHandler;
import unnamed.HttpStatus;
import unnamed.TimeoutListener;

public class WifiDirectNetworkListActivity extends BaseActivity {
	private static final String TAG = WifiDirectNetworkListActivity.class
			.getSimpleName();

	private static final String HTTP_WIFI_DIRECT_AP_LIST_URL = "%s/device/network/aplist";
	private static final String HTTP_WIFI_DIRECT_AP_PUT_URL = "%s/device/network";

	private static final String WIFI_OPEN = "open";

	/**
	 * 10 * 1000 * 3 = 30000 ms. It is used both as the PUT request timeout and as the delay after
	 * which the wizard moves on even without a reply.
	 */
	private static final int PUT_CAMERA_HTTP_TIMEOUT = 10 * 1000 * 3;

	private String mBaseHttpUrl = "";
	private String mWifiDirectApListUrl = "";
	private String mWifiDirectApPutUrl = "";

	private String mSerial;
	private String mModelName;
	private String swVersion;

	private ListView listView = null;
	private Button btnRefresh = null;
	private Button btnOthers = null;
	private WifiManager mWifiManager = null;
	/**
	 * Holds the entries from the latest list request; the adapter keeps this same list object, so
	 * clearing it here also empties what the list view shows.
	 */
	private ArrayList<HttpStatus> dataList = null;

	// wifi password length
	private static final int WPA_LOWEST_LENGTH = 8;
	/**
	 * The dialogs enforce these ranges: WPA keys must be 8 to 64 characters and WEP keys 5 to 26.
	 * The maximum is set as an input length filter, and the OK button turns on only once the
	 * minimum is reached.
	 */
	private static final int WPA_MAX_LENGTH = 64;
	private static final int WEP_LOWEST_LENGTH = 5;
	private static final int WEP_MAX_LENGTH = 26;
	// wifi signal strength
	private static final int WIFI_RSSI_POWER_FULL = 80;
	private static final int WIFI_RSSI_POWER_MIDDLE = 60;
	private static final int WIFI_RSSI_POWER_ROW = 40;

	/**
	 * Rebuilt on every successful list request by initAdapter, and null until the first one
	 * succeeds.
	 */
	private WifiApAdapter mWifiDirectNetworkAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_setup);
		loadTittleBar(true, false);
		setTittleText(R.string.cam_guide_wifi_cam_1);
		init();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (listView != null)
				listView.setEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The serial is lowercased here and again in moveToNextActivity, so the next screen
			// always gets a lowercase serial.
			mSerial = extras.getString("intent_serial").toLowerCase();
			mModelName = extras.getString("intent_model_name");
			swVersion = extras.getString("intent_sw_version");
		}

		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		listView = (ListView) findViewById(R.id.Network_layout_list);
		btnRefresh = (Button) findViewById(R.id.btnRefresh);
		btnOthers = (Button) findViewById(R.id.btn_others);

		// An entry whose detail equals "open" in any letter case only needs a confirmation. Any
		// other detail, including a blank one, opens the password dialog.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				try {
					HttpStatus apInfo = mWifiDirectNetworkAdapter
							.getApInfo(position);
					if (apInfo == null) {
						return;
					} else {
						if (WIFI_OPEN.equalsIgnoreCase(apInfo.detail)) {
							showAPConnectDialog(apInfo);
						} else {
							showApPasswordDialog(apInfo);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empties both the shared list and the adapter before asking again, so an old list
				// is not left on screen if the new request fails or returns nothing.
				if (dataList != null) {
					dataList.clear();
				}
				if (mWifiDirectNetworkAdapter != null) {
					mWifiDirectNetworkAdapter.clear();
				}
				requestHttpApList();
			}
		});

		btnOthers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showApPasswordDialog();
			}
		});

		// Both URLs depend on the gateway address at the time init runs, which is the camera while
		// the phone is on its access point.
		mBaseHttpUrl = String.format("http://%s",
				CameraUtils.getGatewayAddress(getApplicationContext()));
		mWifiDirectApListUrl = String.format(HTTP_WIFI_DIRECT_AP_LIST_URL,
				mBaseHttpUrl);
		mWifiDirectApPutUrl = String.format(HTTP_WIFI_DIRECT_AP_PUT_URL,
				mBaseHttpUrl);
	}

	private void initData() {
		requestHttpApList();
	}

	/**
	 * Wraps the current dataList in a new adapter, replacing any previous one, and makes the list
	 * visible.
	 */
	private void initAdapter() {
		mWifiDirectNetworkAdapter = new WifiApAdapter(this, android.R.layout.simple_list_item_1, dataList);
		listView.setAdapter(mWifiDirectNetworkAdapter);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Each step sits in its own try block, so a failure in disconnecting or in reading the saved
	 * networks does not skip the later steps.
	 */
	private void disconnectCameraWifi() {
		try {
			mWifiManager.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Removes every saved network whose SSID contains "smartcam" or "DIRECT-", so the phone
		// does not rejoin the camera on its own after this point.
		try {
			List<WifiConfiguration> configList = mWifiManager
					.getConfiguredNetworks();
			for (WifiConfiguration wifiConfig : configList) {
				String ssid = wifiConfig.SSID;
				if (ssid.contains("smartcam")
						|| ssid.contains("DIRECT-")) {
					mWifiManager.removeNetwork(wifiConfig.networkId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Asks the Wi-Fi manager to associate again, which lets the phone pick one of the saved
		// networks that remain.
		try {
			if (mWifiManager != null) {
				mWifiManager.reassociate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows each access point's message (its SSID) in the platform's one-line list item.
	 */
	final class WifiApAdapter extends ArrayAdapter {
		private ArrayList<HttpStatus> apList;
		private int layoutResId;
		private LayoutInflater inflater;

		protected WifiApAdapter(Context context, int layoutResId, ArrayList<HttpStatus> apList) {
			// The ArrayAdapter is built without items, so its own storage stays empty. getCount,
			// getItem and getView therefore read from apList instead.
			super(context, layoutResId);
			this.layoutResId = layoutResId;
			this.apList = apList;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public Object getItem(int position) {
			return getApInfo(position);
		}

		/**
		 * Returns null when the list is null or empty, which the item click handler checks before
		 * opening any dialog.
		 */
		public HttpStatus getApInfo(int position) {
			if (apList != null && apList.size() > 0) {
				return apList.get(position);
			}
			return null;
		}

		@Override
		public int getCount() {
			if (apList == null) {
				return 0;
			} else {
				return apList.size();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses a recycled row when the list view supplies one, and inflates a new one only
			// otherwise.
			if (view == null) {
				view = inflater.inflate(layoutResId, parent, false);
			}
			((TextView) view.findViewById(android.R.id.text1)).setText(getApInfo(position).message);

			return view;
		}
	}

	/**
	 * Dialog for a network the camera did not list. The user types the SSID and picks a security
	 * type from the spinner, and the password field appears only for secured types.
	 */
	private void showApPasswordDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_custom_network_add, null);
		dialog.setContentView(view);

		final EditText ssidEdit = (EditText) view
				.findViewById(R.id.xmlNetworkApAddSSIDEditText);
		final Spinner spinner = (Spinner) view
				.findViewById(R.id.xmlNetworkApAddSecuredSpinner);
		final TextView passwordLabel = (TextView) view
				.findViewById(R.id.xmlNetworkApAddPWText);
		final EditText passwordEdit = (EditText) view
				.findViewById(R.id.xmlNetworkApAddPWEditText);
		final Button okButton = (Button) view
				.findViewById(R.id.xmlNetworkApAddOKBtn);
		final Button cancelButton = (Button) view
				.findViewById(R.id.xmlNetworkApAddCancelBtn);

		// Hidden until a secured type is chosen; the spinner callback then shows or hides it
		// again.
		passwordLabel.setVisibility(View.GONE);
		passwordEdit.setVisibility(View.GONE);
		passwordEdit.setHint(getResources().getString(R.string.Enter_PW));

		final ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.choice_secured,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		CameraUtils.setPasswordVisible(passwordEdit, true);
		final CheckBox showPasswordCheckBox = (CheckBox) view
				.findViewById(R.id.xmlNetworkAddShowPWCheckBox);

		// Position 0 takes no password, position 1 uses the WEP length rules and position 2 the
		// WPA rules. OK is enabled at once for 0, and for 1 and 2 only after enough characters are
		// typed.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Any change of type clears the typed password and turns off show password, so a
				// key typed for one type is never sent with another.
				passwordEdit.setText("");
				showPasswordCheckBox.setChecked(false);
				switch (position) {
				case 0:
					okButton.setEnabled(true);
					passwordLabel.setVisibility(View.GONE);
					passwordEdit.setVisibility(View.GONE);
					showPasswordCheckBox.setVisibility(View.GONE);
					// A length filter of 0 stops any input while no password is wanted.
					passwordEdit.setFilters(CameraUtils
							.lengthFilterArray(0));
					break;
				case 1:
					okButton.setEnabled(false);
					passwordLabel.setVisibility(View.VISIBLE);
					passwordEdit.setVisibility(View.VISIBLE);
					showPasswordCheckBox.setVisibility(View.VISIBLE);
					passwordEdit.setFilters(CameraUtils
							.lengthFilterArray(WEP_MAX_LENGTH));
					// Each time WEP is selected another watcher is added. Every watcher attached
					// so far runs on each edit and sets the OK button from its own minimum length.
					passwordEdit.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							int wepTotalLength = s.toString().length();
							okButton.setEnabled((wepTotalLength >= WEP_LOWEST_LENGTH));
						}
					});
					break;
				case 2:
					okButton.setEnabled(false);
					passwordLabel.setVisibility(View.VISIBLE);
					passwordEdit.setVisibility(View.VISIBLE);
					showPasswordCheckBox.setVisibility(View.VISIBLE);
					passwordEdit.setFilters(CameraUtils
							.lengthFilterArray(WPA_MAX_LENGTH));
					passwordEdit.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							int wpaTotalLength = s.toString().length();
							okButton.setEnabled((wpaTotalLength >= WPA_LOWEST_LENGTH));
						}
					});
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				System.out.println("onNothingSelected");
			}
		});

		// SSID null protect
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner's text is mapped by getSecurity to the value sent as the security
				// field; for example "WPA/WPA2 PSK" becomes "WPA".
				String ssid = ssidEdit.getText().toString().trim();
				String security = String.valueOf(spinner.getSelectedItem());
				String detail = getSecurity(security);
				String passWord = passwordEdit.getText().toString().trim();

				if (CameraUtils.isBlank(ssid)) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.Enter_SSID),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The label's visibility stands for whether the chosen type needs a key. A visible
				// label with a blank password is refused with a toast, and the dialog stays open.
				if (passwordLabel.getVisibility() == View.GONE) {
					// open network, no password needed
				} else if (passwordLabel.getVisibility() == View.VISIBLE
						&& !CameraUtils.isBlank(passWord)) {
					// password entered
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.Enter_PW),
							Toast.LENGTH_SHORT).show();
					return;
				}

				CameraUtils.hideKeyboard(WifiDirectNetworkListActivity.this,
						passwordEdit);

				// The request is started before the dialog closes; hideKeyboard runs first so the
				// keyboard does not stay over the list.
				requestPutHttpNetwork(detail, ssid, passWord);

				dialog.dismiss();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Password dialog for a listed network. It sends the entry's own message as the SSID and its
	 * own detail as the security value, so only the key is typed here.
	 */
	private void showApPasswordDialog(final HttpStatus apInfo) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_custom_network, null);
		dialog.setContentView(view);

		final EditText passwordEdit = (EditText) view
				.findViewById(R.id.xmlNetworkApEditText);
		passwordEdit.setHint(getResources().getString(R.string.hint_router_pw));

		final Button okButton = (Button) view
				.findViewById(R.id.xmlNetworkApOKBtn);
		okButton.setText(getResources().getString(R.string.OK));
		// Stays disabled until a length watcher below turns it on.
		okButton.setEnabled(false);

		final Button cancelButton = (Button) view
				.findViewById(R.id.xmlNetworkApCancelBtn);
		cancelButton.setText(getResources().getString(R.string.Cancel));

		CameraUtils.setPasswordVisible(passwordEdit, true);

		/* set onclick event */
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String detail = apInfo.detail;
				String ssid = apInfo.message;
				String passWord = passwordEdit.getText().toString().trim();
				requestPutHttpNetwork(detail, ssid, passWord);
				dialog.dismiss();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		// Clears the field each time the dialog is shown. The soft keyboard request is posted
		// rather than made at once, so it runs after the show has been handled.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				passwordEdit.setText("");
				final Runnable showImm = new Runnable() {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

					@Override
					public void run() {
						imm.showSoftInput(passwordEdit,
								InputMethodManager.SHOW_IMPLICIT);
					}
				};

				Handler handler = new Handler();
				// 300 ms after the dialog is shown, the keyboard is requested for the password
				// field.
				handler.postDelayed(showImm, 300L);
			}
		});

		// Cancel goes through dialog.cancel, so this listener runs and closes the keyboard; OK
		// uses dismiss and does not reach it.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				CameraUtils.hideKeyboard(WifiDirectNetworkListActivity.this,
						passwordEdit);
			}
		});

		final CheckBox showPasswordCheckBox = (CheckBox) view
				.findViewById(R.id.xmlNetworkShowPWCheckBox);
		showPasswordCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						CameraUtils.setPasswordVisible(passwordEdit, isChecked);
					}
				});

		// The branches are tested in order. A detail with "WEP" or "1" gets the 5 to 26 rule;
		// otherwise one with "WPA" or "2" gets 8 to 64. For example "WPA2" matches the second
		// branch, while "WPA1" matches the first because it contains "1". A blank detail gets no
		// rule.
		String detail = apInfo.detail;
		if (CameraUtils.isBlank(detail)) {
			// no security type, keep the default input
		} else if (detail.contains("WEP")
				|| detail.contains("1")) {
			passwordEdit.setFilters(CameraUtils
					.lengthFilterArray(WEP_MAX_LENGTH));
			passwordEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					int wepTotalLength = s.toString().length();
					okButton.setEnabled((wepTotalLength >= WEP_LOWEST_LENGTH));
				}
			});
		} else if (detail.contains("WPA")
				|| detail.contains("2")) {
			passwordEdit.setFilters(CameraUtils
					.lengthFilterArray(WPA_MAX_LENGTH));
			passwordEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					int wpaTotalLength = s.toString().length();
					okButton.setEnabled((wpaTotalLength >= WPA_LOWEST_LENGTH));
				}
			});
		}
		dialog.show();
	}

	/**
	 * Confirmation for an open network, titled with its SSID. The button labelled OK sends the
	 * setting, and the one labelled Cancel does nothing beyond closing the dialog.
	 */
	private void showAPConnectDialog(final HttpStatus apInfo) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(apInfo.message)
					.setIcon(R.drawable.network_signal_03)
					.setNegativeButton(R.string.OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Open networks are sent with an empty password, which
									// getReplacePutHttpNetworkString keeps as "".
									String detail = apInfo.detail;
									String ssid = apInfo.message;
									requestPutHttpNetwork(detail, ssid, "");
									dialog.dismiss();
								}
							})
					.setPositiveButton(R.string.Cancel,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

								}
							});

			AlertDialog alert = builder.create();
			alert.show();
			TextView dialogTitle = (TextView) alert
					.findViewById(android.R.id.message);
			dialogTitle.setGravity(Gravity.CENTER);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the spinner's label to a security value: "None" or anything containing "OPEN" gives
	 * "OPEN", "WEP" gives "WEP", and "WPA/WPA2 PSK" gives "WPA". Any other label is returned
	 * trimmed but otherwise unchanged.
	 */
	private String getSecurity(String security)
	{
		String mSecurity = security.trim();
		if (mSecurity.trim().equals("None")) {
			mSecurity = "OPEN";
		} else if (mSecurity.contains("OPEN")) {
			mSecurity = "OPEN";
		} else if (mSecurity.trim().equals("WEP")) {
			mSecurity = "WEP";
		} else if (mSecurity.trim().equals("WPA/WPA2 PSK")) {
			mSecurity = "WPA";
		}
		return mSecurity;
	}

	/**
	 * Shows the progress dialog, then asks the camera for its access point list with a 20000 ms
	 * timeout. The handler either fills the list or shows a not-connected toast, and on every
	 * handled outcome calls stopTimeOut.
	 */
	private void requestHttpApList() {
		showProgressDialog();
		HttpRequest request = new HttpRequest(1);
		request.setTimeout(20000);
		request.send(null, mWifiDirectApListUrl, new HttpResponseHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case 0:
						String response = String.valueOf(msg.obj);
						SHCConstant.EnumCameraModel model = CameraUtils
								.findCameraModel(mModelName);
						boolean containType2_09over = false;
						// Only the three listed models set this flag, which is passed to the
						// parser along with the response text.
						switch (model) {
						case MODEL_SNH_E6411BN:
						case MODEL_SNH_E6440BN:
						case MODEL_SNH_C6440BN:
							containType2_09over = true;
							break;
						default:
							break;
						}
						dataList = FirmwareManager.getInstance()
								.parseAccessPoints(response,
										containType2_09over);
						// An empty or null result leaves the previous adapter in place. After a
						// refresh that adapter has already been emptied, so the list shows
						// nothing.
						if (dataList != null && dataList.size() > 0) {
							initAdapter();
						}
						stopTimeOut();
						break;
					// Any message code 1 is reported as the camera not being connected.
					case 1:
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.Camera_Not_Connected),
								Toast.LENGTH_LONG).show();
						stopTimeOut();
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					stopTimeOut();
				}
			}
		});
	}

	/**
	 * Sends the chosen network to the camera. SSID and password are escaped first so they cannot
	 * break the XML body.
	 */
	private void requestPutHttpNetwork(String detail, String ssid,
			String password) {
		ssid = getReplacePutHttpNetworkString(ssid);
		password = getReplacePutHttpNetworkString(password);

		// If neither reply code arrives within 30000 ms, the timeout listener moves the wizard on
		// all the same.
		startTimeOutCheck(PUT_CAMERA_HTTP_TIMEOUT, new TimeoutListener() {
			@Override
			public void onTimeOut() {
				try {
					moveToNextActivity();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Blocks a second pick while a request is pending; onResume turns the list back on when
		// the user comes back to this screen.
		listView.setEnabled(false);

		// The body always asks for a wireless link with DHCP, carrying the escaped SSID and
		// password and the security value given.
		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		builder.append("<Network>");
		builder.append("<selectedNetwork>Wireless</selectedNetwork>");
		builder.append("<wireless>");
		builder.append("<fromDHCP>True</fromDHCP>");
		builder.append("<ssid>").append(ssid).append("</ssid>");
		builder.append("<password>").append(password).append("</password>");
		builder.append("<security>").append(detail).append("</security>");
		builder.append("</wireless>");
		builder.append("</Network>");
		StringEntity entity = null;
		try {
			entity = new StringEntity(builder.toString().trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpRequest request = new HttpRequest();
		request.setTimeout(PUT_CAMERA_HTTP_TIMEOUT);
		request.send(request.requestType, request.requestId, HttpRequest
				.buildRequest(new HttpPut(mWifiDirectApPutUrl), entity),
				"application/xml",
				new HttpResponseHandler() {
					@Override
					public void handleMessage(Message msg) {
						try {
							switch (msg.what) {
							// Codes 0 and 1 both advance the wizard, so reaching the next screen
							// does not depend on which code the camera's reply produced.
							case 0:
							case 1:
								moveToNextActivity();
								stopTimeOut();
								break;
							default:
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							stopTimeOut();
						}
					}
				}, getApplicationContext());
	}

	/**
	 * Trims the input and returns "" for a blank value. Otherwise it replaces only the three
	 * characters &, < and > with their XML entities.
	 */
	private String getReplacePutHttpNetworkString(String str) {
		String rtnStr = str.trim();
		if (CameraUtils.isBlank(rtnStr)) {
			return "";
		}

		// Ampersands are replaced first so the entities added next are not escaped again. For
		// example "a<b&c" becomes "a<b&amp;c" and then "a&lt;b&amp;c".
		if (rtnStr.contains("&")) {
			rtnStr = rtnStr.replace("&", "&amp;");
		}
		if (rtnStr.contains("<")) {
			rtnStr = rtnStr.replace("<", "&lt;");
		}
		if (rtnStr.contains(">")) {
			rtnStr = rtnStr.replace(">", "&gt;");
		}

		return rtnStr;
	}

	/**
	 * Called from a response handler or the timeout listener, so the work is posted to the UI
	 * thread before Wi-Fi is changed and the next screen is opened.
	 */
	private void moveToNextActivity() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					disconnectCameraWifi();
					// Starts from the extras this screen received and overwrites the three keys
					// with this screen's values, but only where those values are not blank.
					Bundle bundle = getIntent().getExtras();
					if (bundle == null) {
						bundle = new Bundle();
					}

					if (!CameraUtils.isBlank(mSerial)) {
						bundle.putString("intent_serial",
								mSerial.toLowerCase());
					}

					if (!CameraUtils.isBlank(mModelName)) {
						bundle.putString("intent_model_name", mModelName);
					}

					if (!CameraUtils.isBlank(swVersion)) {
						bundle.putString("intent_sw_version", swVersion);
					}

					moveTo(WifiDirectCameraReadyActivity.class, bundle);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
