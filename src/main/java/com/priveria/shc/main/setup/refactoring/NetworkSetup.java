/*
 * Runs the screen where a camera is pointed at a Wi‑Fi access point: it reads the camera's scanned
 * AP list and current settings over IPC, shows them, and writes a new SSID, security mode and
 * password back. onCreate reads the intent and model name, wires response listeners into a
 * ResponseDispatcher, builds the UI and requests data. Listeners called with filter 1 store
 * response blocks in the shared mDataManager; the dispatcher's result callback then calls
 * refreshUI, which reads those blocks to set the checkbox and draw the list. Item clicks open the
 * connect or password dialogs, which end in requestAPSet. Models where isSnhBnModel is true use
 * option/profile/hash blocks and the model channel list with codes 1008–1014; other models use the
 * credential block and channel list with codes 15 and 151.
 */
package com.priveria.shc.main.setup.refactoring;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.constant.SHCConstant;
import com.priveria.shc.main.setup.CameraSetup;
import com.priveria.shc.main.setup.NetworkSetupComplete;
import com.priveria.shc.main.tab.MainTab;
import com.jallatec.smartcam.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.CameraUtils;
import unnamed.ChannelListReader;
import unnamed.TimedCommandDispatcher;
import unnamed.ConnectionInfo;
import unnamed.CredentialBlock;
import unnamed.DataManager;
import unnamed.EventNotifier;
import unnamed.HashBlock;
import unnamed.IntRange;
import unnamed.IpcCallback;
import unnamed.LogManager;
import unnamed.ModelChannelListReader;
import unnamed.OptionBlock;
import unnamed.ProfileBlock;
import unnamed.ResponseDispatcher;
import unnamed.TextValue;
import unnamed.ToastHelper;

/**
 * Implements OnCheckedChangeListener itself so that the Wi‑Fi on/off checkbox reports to
 * onCheckedChanged below.
 */
public class NetworkSetup extends BaseActivity implements OnCheckedChangeListener {
	private static final String TAG = NetworkSetup.class.getSimpleName();
	private final ArrayList<TextValue> mNetworkItemList = new ArrayList<TextValue>();
	/**
	 * Parallel to mSSIDList: an entry is 1 when that AP's security token contains WPA or WEP, else
	 * 0, and item clicks treat 0 as an open network. Stays null until drawAPlist first runs with a
	 * non-empty list.
	 */
	private int[] mSecurityOpenArray = null;
	/**
	 * Backing array for the list adapter, so a list position indexes both this array and
	 * mSecurityOpenArray.
	 */
	private String[] mSSIDList = null;
    private ListView mNetworkAPListView;
	private LinearLayout mNetworkLayout;
	private CheckBox mWifiOnOffCheckBox;
	/**
	 * Id that onCreateDialog turns into a non-cancelable progress dialog.
	 */
	private final static int DIALOG_TASKING = 1;
	/**
	 * Taken from the "wizardType" extra, defaulting to 10000; 10002 and 10003 hide the title bar
	 * and make Back return to MainTab.
	 */
	private int mWizardType;

	private Button mBtnOthers = null;
	private Button mBtnRefresh = null;

	/**
	 * Both tokens are read from the OptionBlock on its filter-1 response and forwarded to
	 * NetworkSetupComplete; the wireless one also becomes the profile user name in requestAPSet.
	 */
	private String mPrevWiredSettingToken = null;
	private String mPrevWirelessSettingToken = null;

	/**
	 * Holds the latest response block of each kind; listeners overwrite it, and it is passed whole
	 * to every startCommands call.
	 */
	private DataManager	mDataManager = null;
	private TimedCommandDispatcher mIpcRequestManager = null;

	private String mModelName = "";
	/**
	 * Stays false until refreshUI has run once; while false, onCheckedChanged only toggles the
	 * buttons and sends no request, so the checkbox can be set from the first response without
	 * echoing a command back.
	 */
	private boolean isFirstRun = false;
	/**
	 * Spinner position in the add-network dialog; on OK it indexes R.array.choice_secured to get
	 * the security label.
	 */
	int secured_pos_dialog = 0; // simple를 위한 변수
	/**
	 * OK is enabled only once the password reaches the lowest length, and the input filter caps it
	 * at the max length (WEP 5–26, WPA 8–64).
	 */
	private static final int WEP_LOWEST_LENGTH = 5;
	private static final int WEP_MAX_LENGTH = 26;
	private static final int WPA_LOWEST_LENGTH = 8;
	private static final int WPA_MAX_LENGTH = 64;

	private String mJid;
	private String mPrivateKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: initData sets mJid before initCallback builds the dispatcher with it,
		// init calls setContentView before initUI looks up views, initUI assigns mBtnOthers before
		// initEvent attaches its listener, and the request goes out only once the dispatcher
		// exists.
		super.onCreate(savedInstanceState);

		initData();
		initCallback();
		init();
		initUI();
		initEvent();

		requestGetAPListData();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the new one; the model name is
		// looked up again for the existing mJid.
		setIntent(intent);
		try {
			mModelName  = mRosterManager.getModelName(mJid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean mBoolean = false;

		// A blank model name leaves the checkbox unchecked; otherwise the flag comes from
		// whichever stored channel reader fits the model family.
		if (!CameraUtils.isBlank(mModelName)) {
			if (CameraUtils.isSnhBnModel(mModelName)) {
				mBoolean = mDataManager.modelChannelListReader.isSlot681();
			} else {
				mBoolean = mDataManager.channelListReader.isSlot551();
			}
		}
		
		// Once isFirstRun is true, a change here fires onCheckedChanged and can send a request.
		mWifiOnOffCheckBox.setChecked(mBoolean);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initUI() {
		mBtnOthers = (Button) findViewById(R.id.btn_others);
		// Both buttons start disabled and are enabled only through onCheckedChanged when the
		// checkbox becomes checked.
		mBtnOthers.setEnabled(false);

		mBtnRefresh = (Button) findViewById(R.id.btnRefresh);
		mBtnRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				requestGetAPListData();
			}
		});

		mBtnRefresh.setEnabled(false);
	}

	
	private void initData() {
		isFirstRun = false;
		
		// JID and privateKey are carried forward to the next screens by onBackPressed and
		// moveToCheckAPActivity.
		if (getIntent() != null) {
			mJid = getIntent().getStringExtra("JID");
			mPrivateKey = getIntent().getStringExtra("privateKey");
		}
		
		try {
			mModelName  = mRosterManager.getModelName(mJid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// With no model name the camera counts as unreachable, so the user is sent to MainTab;
		// requestGetAPListData later sends nothing while the name is blank.
		if (CameraUtils.isBlank(mModelName)) {
			ToastHelper.makeText(getApplicationContext(),
					R.string.Camera_Not_Connected, Toast.LENGTH_LONG);
			ToastHelper.show();
			moveTo(MainTab.class, null);
			return;
		}
	}

	private void initEvent() {
		mBtnOthers.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showApPasswordDialog().show();
			}
		});
	}

	private void init() {
		// Missing extras or a missing key both give the 10000 default.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mWizardType = extras.getInt("wizardType", 10000);
		} else {
			mWizardType = 10000;
		}

		switch (mWizardType) {
		case 10002:
		case 10003:
			// requestWindowFeature must come before setContentView, which Android requires, so
			// this switch has to stay above it.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			break;
		}
		setContentView(R.layout.network_setup);

		mNetworkLayout = (LinearLayout) findViewById(R.id.Network_layout);
		mWifiOnOffCheckBox = (CheckBox) findViewById(R.id.Network_layout_CheckBox);
		setCheckBoxListener();

		if (mNetworkAPListView == null) {
			mNetworkAPListView = (ListView) findViewById(R.id.Network_layout_list);
		}
		// Hidden until drawAPlist fills and shows it.
		mNetworkAPListView.setVisibility(View.GONE);

		mNetworkLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the row toggles the checkbox, which runs onCheckedChanged as if the box
				// itself were tapped.
				mWifiOnOffCheckBox.setChecked(!mWifiOnOffCheckBox.isChecked());
			}
		});

		mNetworkAPListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				try {
					final int mArraySize = mSecurityOpenArray.length;
					// With an ArrayAdapter the item id equals the position, so it indexes
					// mSecurityOpenArray directly.
					int _position = (int) mNetworkAPListView.getItemIdAtPosition(position);
					String _ssidName = (String) mNetworkAPListView.getItemAtPosition(position);

					boolean _isOpen = false;
					if (mSecurityOpenArray != null) {
						for (int i = 0; i < mArraySize; i++) {
							if (_position == i) {
								// A flag of 0 (no WPA/WEP in the token) counts as open, so that AP
								// gets the plain connect dialog instead of the password dialog.
								_isOpen = mSecurityOpenArray[i] == 0;
							}
						}
					}

					// A position one past the last SSID (for example 3 with three SSIDs) opens the
					// blank add-network dialog.
					if (mArraySize == _position) { // 기타선택
						showApPasswordDialog().show();
						return;

					} else {
						if (_isOpen) { // open
							showAPConnectDialog(_ssidName);
						} else { // password
							showApPasswordDialog(_ssidName).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		SHCConstant.EnumCameraModel enumCameraModel = CameraUtils.findCameraModel(mModelName);

		// For the 6110/6111/6112 models the row loses its click handler and background and the
		// checkbox is hidden, so Wi‑Fi cannot be toggled from this screen.
		switch (enumCameraModel) {
		// 6110, 6111, 6112
		case MODEL_SNH_E6110BN:
		case MODEL_SNH_C6111BN:
		case MODEL_SNH_C6112BN:
			if (mNetworkLayout != null) {
				mNetworkLayout.setBackgroundResource(0);
				mNetworkLayout.setOnClickListener(null);
			}

			if (mWifiOnOffCheckBox != null) {
				mWifiOnOffCheckBox.setVisibility(View.INVISIBLE);
			}
			break;

		case MODEL_SNH_1010N:
		case MODEL_SNH_1011N:
		case MODEL_SNH_1011NV:
		case MODEL_SNH_P6410BN:
		case MODEL_SNH_E6411BN:
		case MODEL_SNH_E6440BN:
		case MODEL_SNH_C6440BN:
		case MODEL_SNH_C6430BN_SD:
			break;
		default:
			break;
		}
	}
	

	@Override
	public void initCallback() {
		// Kept if already created so blocks stored earlier survive a second call.
		if (mDataManager == null) {
			mDataManager = new DataManager();
		}
		
		// Each listener field below is bound to one response block type; the dispatcher routes
		// each response to the matching listener and reports overall results to
		// ipcRequestCallBack.
		ResponseDispatcher request = new ResponseDispatcher();
		
		request.credentialListener = networkListener;
		request.optionListener = networkListener6xxx;
		request.channelListListener = wirelessListener;
		request.modelChannelListListener = wirelessListener6xxx;
		request.profileListener = ifExListener6xxx;
		request.hashListener = dot11Listener6xxx;
		
		mIpcRequestManager = new TimedCommandDispatcher(ipcRequestCallBack, request, this, mJid);
	}
	
	private void setCheckBoxListener() {
		mWifiOnOffCheckBox.setOnCheckedChangeListener(this);
	}

	private void drawAPlist(String _ssid) {

		ArrayList<ConnectionInfo> apList;
		
		// The reader must be the one filled by the listener for this model family, otherwise the
		// list comes from stale or null data.
		if (CameraUtils.isSnhBnModel(mModelName)) {
			apList = mDataManager.modelChannelListReader.readEntries();
		} else {
			apList = mDataManager.channelListReader.readEntries();
		}
		
		int size = apList.size();
		mSecurityOpenArray = new int[size];
		mSSIDList = new String[size];

		mNetworkItemList.clear();

		int firstcursor = -1; // 선택된 ssid, 연결된 ssid
		int position = -1; // 상세

		// An empty list returns before the arrays are filled, leaving the list view as it was.
		if (size > 0) {
			
			for (ConnectionInfo tempInfo : apList) {
				new StringBuilder("NetworkItem prev SSID, LEVEL ==> ").append(tempInfo.user).append(", ").append(tempInfo.port);
				LogManager.logDebug();
			}
		} else {
			return;
		}

		switch (CameraUtils.findCameraModel(mModelName)) {
		// 신호강도 강한순 정렬
		case MODEL_SNH_E6411BN:
		case MODEL_SNH_E6440BN:
		case MODEL_SNH_C6440BN:
			// For these three models APs are ordered by port descending, the value logged as the
			// signal level, so the strongest comes first.
			Collections.sort(apList, new Comparator<ConnectionInfo>() {
				@Override
				public int compare(final ConnectionInfo object1,
						final ConnectionInfo object2) {
					return object2.port - object1.port;
				}
			});
			break;
		default:
			break;
		}
		

		// 리스트에 선택된 ssid, 연결된ssid
		for (int loop = 0; loop < size; loop++) {
			ConnectionInfo tempInfo = apList.get(loop);
			String _ssidName = tempInfo.user;

			boolean _isOpen = false;
			
			if (_ssidName.equals(_ssid)) {
				firstcursor = loop;

				String securityPskValue = tempInfo.token;
				if (securityPskValue.trim().contains("WPA") ||
						securityPskValue.trim().contains("WPA2") ||
						securityPskValue.trim().contains("WEP")) {
					_isOpen = true;
				} else {
					_isOpen = false;
				}

				mSSIDList[0] = _ssidName;
				mSecurityOpenArray[0] = _isOpen ? 1 : 0;
				position = 0;
			}
		}

		// 나머지 받은 ssid
		for (int loop = 0; loop < size; loop++) {
			if (loop == firstcursor) {
				continue;
			}

			ConnectionInfo tempInfo = apList.get(loop);
			String securityPskValue = tempInfo.token;
			boolean _isOpen = false;

			if (securityPskValue.trim().contains("WPA") ||
					securityPskValue.trim().contains("WPA2") ||
					securityPskValue.trim().contains("WEP")) {
				_isOpen = true;
			}

			position++;
			mSecurityOpenArray[position] = _isOpen ? 1 : 0;
			mSSIDList[position] = tempInfo.user;
		}

		// Built from mSSIDList after both loops so list positions line up with mSecurityOpenArray.
		mNetworkAPListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mSSIDList));
		mNetworkAPListView.setVisibility(View.VISIBLE);

		for (TextValue textValue : mNetworkItemList) {
			new StringBuilder("NetworkItem SSID ==> ").append(textValue.text);
			LogManager.logDebug();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialogLayout = null;

		switch (id) {
		case DIALOG_TASKING:
			dialogLayout = new ProgressDialog(this);
			dialogLayout.setMessage(getString(R.string.Connecting));
			dialogLayout.setCancelable(false);
			break;
		}

		return dialogLayout;
	}
	
	private void showAPConnectDialog(final String ssidName) {
		try {
			// isUse is cleared while the dialog is up and set back by either button.
			EventNotifier.getInstance().isUse = false;
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this); // 객체 생성

			alertDialogBuilder
					.setTitle(ssidName)
					.setIcon(R.drawable.network_signal_03)
					.setNegativeButton(
							getResources().getString(R.string.Connect),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									EventNotifier.getInstance().isUse = true;

									// Open networks are sent as "OPEN", or as "0" for the BN
									// family, matching what getSecurity returns for each family;
									// the password is empty.
									String securityW = "OPEN";

									if (CameraUtils.isSnhBnModel(mModelName)) {
										securityW = "0";
									}

									requestAPSet("1", securityW, ssidName, "");
								}
							})
					.setPositiveButton(
							getResources().getString(R.string.Cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									EventNotifier.getInstance().isUse = true;
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create(); // 알림창 객체 생성
			alertDialog.show(); // 알림창 띄우기

			// The message view exists only after show, so centering has to come after it.
			TextView _dialogtxtMessage = (TextView) alertDialog
					.findViewById(android.R.id.message);
			_dialogtxtMessage.setGravity(Gravity.CENTER);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	

	/**
	 * Password dialog for a known AP: the AP's token from the current channel reader goes through
	 * getSecurity, and the result both picks the length rules and is sent as the security value.
	 */
	private Dialog showApPasswordDialog(final String apName) {
		LayoutInflater dialogInflater;
		View dialogLayout;

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialogInflater = LayoutInflater.from(this);
		dialogLayout = dialogInflater.inflate(R.layout.dialog_custom_network, null);
		dialog.setContentView(dialogLayout);

		final EditText text = (EditText) dialogLayout.findViewById(R.id.xmlNetworkApEditText);
		text.setHint(getResources().getString(R.string.hint_router_pw));
		final Button okButton = (Button) dialogLayout
				.findViewById(R.id.xmlNetworkApOKBtn);
		okButton.setText(getResources().getString(R.string.Connect));
		final Button cancelButton = (Button) dialogLayout
				.findViewById(R.id.xmlNetworkApCancelBtn);
		cancelButton.setText(getResources().getString(R.string.Cancel));

		CameraUtils.setPasswordVisible(text, true);

		final CheckBox showPassword = (CheckBox) dialogLayout.findViewById(R.id.xmlNetworkShowPWCheckBox);

		EventNotifier.getInstance().isUse = false;

		String psk = "";

		ArrayList<ConnectionInfo> lstConn = null;
		
		if (CameraUtils.isSnhBnModel(mModelName)) {
			
			if (mDataManager.modelChannelListReader != null) {
				lstConn = mDataManager.modelChannelListReader.readEntries();
			}
		} else {
			
			if (mDataManager.channelListReader != null) {
				lstConn = mDataManager.channelListReader.readEntries();
			}
		}

		// Stops at the first entry with this SSID; if none matches, psk stays empty, no length
		// rules are added and an empty security value is sent.
		for (ConnectionInfo info : lstConn) {
			if (apName.equals(info.user)) {
				psk = getSecurity(info.token);
				break;
			}
		}

		if (!CameraUtils.isBlank(psk)) {
			new StringBuilder("showApPasswordDialog  apName = ").append(apName).append(",  psk = ").append(psk);
			LogManager.logDebug();

			// 제한조건(WPA, WEP constraint) 추가
			if (psk.contains("WEP") || psk.contains("1")) {
				text.setFilters(CameraUtils.lengthFilterArray(WEP_MAX_LENGTH));
				text.addTextChangedListener(new TextWatcher() {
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
						int x = s.toString().length();
						okButton.setEnabled(x >= WEP_LOWEST_LENGTH);
					}
				});

			} else if (psk.contains("WPA") || psk.contains("2")) {
				text.setFilters(CameraUtils.lengthFilterArray(WPA_MAX_LENGTH));
				text.addTextChangedListener(new TextWatcher() {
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
						int x = s.toString().length();
						okButton.setEnabled(x >= WPA_LOWEST_LENGTH);
					}
				});

			}

		}

		// Copied to a final local so the OK click listener can capture it.
		final String finalPsk = psk;

		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Requests are not sent while logged out; the dialog stays open.
				if(mLoginManager.isLoggedIn() == false) {
					ToastHelper.makeText(getApplicationContext(),
						getResources().getString(R.string.Network_Disconnected), Toast.LENGTH_SHORT);
					ToastHelper.show();
					return;
				}
				
				// Any non-blank password is accepted here; the length check is only the OK
				// button's enabled state set by the watcher.
				if (!CameraUtils.isBlank(text.getText().toString())) {
					CameraUtils.hideKeyboard(NetworkSetup.this, text);
					try {
						dialog.dismiss();

						CameraUtils.hideKeyboard(NetworkSetup.this, text);

						requestAPSet("1", finalPsk, apName, text.getText()
								.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ToastHelper.makeText(getApplicationContext(),
							getResources().getString(R.string.Enter_PW), Toast.LENGTH_SHORT);
					ToastHelper.show();
				}
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});

		dialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				EventNotifier.getInstance().isUse = false;
				text.setText("");
				// The keyboard is requested after a 300 ms delay so it opens once the dialog
				// window is showing.
				new Handler().postDelayed(new Runnable() {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

					@Override
					public void run() {
						imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
					}
				}, 300);
			}
		});

		// Cancel resets isUse and hides the keyboard; OK only dismisses, so isUse is not reset on
		// that path.
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				EventNotifier.getInstance().isUse = true;
				CameraUtils.hideKeyboard(NetworkSetup.this, text);
			}
		});

		showPassword.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				CameraUtils.setPasswordVisible(text, isChecked);
			}
		});

		return dialog;
	}

	/**
	 * IPC Security 정보 체크
	 * @param psk	String(NetworkItem) 
	 * @return		WPA, WPA2, WEP, OPEN
	 */
	private String getSecurity(String psk) {
		// Trimmed first, so surrounding spaces do not affect the matches below.
		String security = psk.trim();
		
		// The BN family gets numeric codes, with OPEN tested first and WEP before WPA: "WPA2 PSK"
		// gives "2", and an unrecognized value gives "0". requestAPSet parses this with
		// Integer.parseInt, so it must stay numeric.
		if (CameraUtils.isSnhBnModel(mModelName)) {
			if (security.contains("OPEN")) {
				security = "0";
			} else if (security.contains("WEP")) {
				security = "1";
			} else if (security.contains("WPA")) {
				security = "2";
			} else {
				security = "0";
			}
		} else {
			// The other family maps exact labels only ("None" to "OPEN", "WPA/WPA2 PSK" to "WPA");
			// any other value, such as "WPA", is returned trimmed and unchanged.
			if (security.trim().equals("None")) {
				security = "OPEN";
			} else if (security.trim().equals("WEP")) {
				security = "WEP";
			} else if (security.trim().equals("WPA/WPA2 PSK")) {
				security = "WPA";
			}
		}
		
		return security;
	}

	/**
	 * Dialog for an AP typed in by hand: the user enters an SSID, picks a security mode from the
	 * spinner, and enters a password only when the mode needs one.
	 */
	public Dialog showApPasswordDialog() {
		LayoutInflater dialogInflater;
		View dialogLayout;

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialogInflater = LayoutInflater.from(this);
		dialogLayout = dialogInflater.inflate(R.layout.dialog_custom_network_add, null);
		dialog.setContentView(dialogLayout);

		final EditText text = (EditText) dialogLayout.findViewById(R.id.xmlNetworkApAddSSIDEditText);
		final Spinner spSec = (Spinner) dialogLayout.findViewById(R.id.xmlNetworkApAddSecuredSpinner);
		final TextView tvPW = (TextView) dialogLayout.findViewById(R.id.xmlNetworkApAddPWText);
		final EditText etPW = (EditText) dialogLayout.findViewById(R.id.xmlNetworkApAddPWEditText);
		final Button okButton = (Button) dialogLayout.findViewById(R.id.xmlNetworkApAddOKBtn);
		final Button cancelButton = (Button) dialogLayout.findViewById(R.id.xmlNetworkApAddCancelBtn);

		// The password row starts hidden to match spinner position 0, which needs no password.
		tvPW.setVisibility(View.GONE);
		etPW.setVisibility(View.GONE);

		etPW.setHint(getResources().getString(R.string.Enter_PW));

		secured_pos_dialog = 0;

		// 어뎁터에 들어갈 항목 정함.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this,
				R.array.choice_secured,
				android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spSec.setAdapter(adapter);

		CameraUtils.setPasswordVisible(etPW, true);

		final CheckBox showPassword = (CheckBox) dialogLayout.findViewById(R.id.xmlNetworkAddShowPWCheckBox);

		spSec.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				secured_pos_dialog = position;
				etPW.setText("");
				showPassword.setChecked(false);

				// Positions follow R.array.choice_secured: 0 needs no password, 1 is WEP and 2 is
				// WPA; each reselection clears the password and resets the show-password box.
				switch (position) {
				case 0:
					okButton.setEnabled(true);
					// pw 없는 것을 선택하면 함수이용해서 제약 조건 좀 null로 하려고 만들었음.
					etPW.setFilters(CameraUtils.lengthFilterArray(0)); 
					tvPW.setVisibility(View.GONE);
					etPW.setVisibility(View.GONE);
					showPassword.setVisibility(View.GONE);
					break;

				case 1: // wep
					okButton.setEnabled(false);
					// 제한조건(WEP constraint) 추가
					etPW.setFilters(CameraUtils.lengthFilterArray(WEP_MAX_LENGTH));
					etPW.addTextChangedListener(new TextWatcher() {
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
							int x = s.toString().length();
							okButton.setEnabled(x >= WEP_LOWEST_LENGTH);
						}
					});
					tvPW.setVisibility(View.VISIBLE);
					etPW.setVisibility(View.VISIBLE);
					showPassword.setVisibility(View.VISIBLE);
					break;

				case 2: // wpa
					okButton.setEnabled(false);
					// 제한조건(WPA constraint) 추가
					etPW.setFilters(CameraUtils.lengthFilterArray(WPA_MAX_LENGTH));
					etPW.addTextChangedListener(new TextWatcher() {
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
							int x = s.toString().length();
							okButton.setEnabled(x >= WPA_LOWEST_LENGTH);
						}
					});
					tvPW.setVisibility(View.VISIBLE);
					etPW.setVisibility(View.VISIBLE);
					showPassword.setVisibility(View.VISIBLE);
					break;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				System.out.println("onNothingSelected");
			}
		});

		okButton.setText(getResources().getString(R.string.Connect));
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				if(mLoginManager.isLoggedIn() == false) {
					ToastHelper.makeText(getApplicationContext(),
							getResources().getString(R.string.Network_Disconnected), Toast.LENGTH_SHORT);
					ToastHelper.show();
					return;
				}
				
				
				String _ssid = text.getText().toString().trim();
				// The spinner's label is read again here and turned into the family's security
				// value by getSecurity.
				String _secured = getResources().getStringArray(R.array.choice_secured)[secured_pos_dialog];
				String _pw = etPW.getText().toString().trim();
				new StringBuilder("ShowApPasswordDialog _ssid = ").append(_ssid).append(" _secured = ").append(_secured)
						.append(" _pw = ").append(_pw);
				LogManager.logStop();
				if (!_ssid.equals("")) {
					// EditText이 invisible하면 password가 필요가 없고, 그렇지 않으면 반드시 password를 입력해야함.
				    if (tvPW.getVisibility() == View.GONE || (tvPW.getVisibility() == View.VISIBLE && !_pw.equals(""))) {
				    	CameraUtils.hideKeyboard(NetworkSetup.this, etPW);
						String mSecurity = getSecurity(_secured);
						CameraUtils.hideKeyboard(NetworkSetup.this, etPW);

						dialog.dismiss();

						requestAPSet("1", mSecurity, _ssid, _pw);
				    } else {
				    	ToastHelper.makeText(getApplicationContext(),
								getResources().getString(R.string.Enter_PW), Toast.LENGTH_SHORT);
						ToastHelper.show();
					    return;
				    }
				} else {	// SSID가 없으면 입력하라는 팝업
					ToastHelper.makeText(getApplicationContext(),
							getResources().getString(R.string.Enter_SSID), Toast.LENGTH_SHORT);
					ToastHelper.show();
					return;
				}
			}
		});

		cancelButton.setText(getResources().getString(R.string.Cancel));
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});

		dialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				EventNotifier.getInstance().isUse = false;
				text.setText("");
				new Handler().postDelayed(new Runnable() {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

					@Override
					public void run() {
						imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
					}
				}, 300);
			}
		});

		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				EventNotifier.getInstance().isUse = true;
				CameraUtils.hideKeyboard(NetworkSetup.this, etPW);
			}
		});

		showPassword.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				CameraUtils.setPasswordVisible(etPW, isChecked);
			}
		});

		return dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// The buttons always follow the checkbox, even before isFirstRun.
		if (mBtnRefresh != null) {
			mBtnRefresh.setEnabled(isChecked);
		}
		mBtnOthers.setEnabled(isChecked);

		
		if (!isFirstRun) {
			return;
		}

		// The BN family writes the enable flag to the camera; the other family only refetches or
		// hides the list.
		if (CameraUtils.isSnhBnModel(mModelName)) {
			requestSetEnable(isChecked);
		} else {
			if (isChecked) {
				requestGetAPListData();
			} else {
				mNetworkAPListView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// 10002 and 10003 return to MainTab; all other types go back to CameraSetup with the JID
		// and key so it can reopen the same camera.
		switch (mWizardType) {
			case 10002:
			case 10003:
				moveTo(MainTab.class, null);
				break;

			default:
				Bundle bundle = new Bundle();
				bundle.putString("JID", mJid);
				bundle.putString("privateKey", mPrivateKey);
				new StringBuilder("onBackPressed() mPrivateKey = ").append(mPrivateKey);
				LogManager.logDebug();

				moveTo(CameraSetup.class, bundle);
				break;
		}
	}

//  *************Send message & receive response from IPC*************** //
	
	private ResponseDispatcher.CredentialListener networkListener = new ResponseDispatcher.CredentialListener() {
		@Override
		public void onResponse(int filter, CredentialBlock credentialBlock) {
			"onReceiveCmdNetwork filter = ".concat(String.valueOf(filter));
			LogManager.logDebug();

			
			// Filter 1 stores the block; filter 0 reads the SSID from the stored block, which
			// requestAPSet has just filled, and moves on to NetworkSetupComplete.
			switch (filter) {
				case 0:
					String ssid = mDataManager.credentialBlock.readString(CredentialBlock.emailRange);
					moveToCheckAPActivity(ssid);
					break;
				
				case 1:
					mDataManager.credentialBlock = credentialBlock;
					
					break;
			}
		}
	};

	private ResponseDispatcher.ChannelListListener wirelessListener = new ResponseDispatcher.ChannelListListener() {
		@Override
		public void onResponse(int filter, ChannelListReader channelListReader) {
			"onReceiveCmdWireless filter = ".concat(String.valueOf(filter));
			LogManager.logDebug();

			
			// Only filter 1 stores the reader that drawAPlist uses for the other model family.
			switch (filter) {
				case 0:
					return;
					
				case 1:
					mDataManager.channelListReader = channelListReader;
					break;
			}

		}
	};

	//6xxx
	private ResponseDispatcher.OptionListener networkListener6xxx = new ResponseDispatcher.OptionListener() {
		@Override
		public void onResponse(int filter, OptionBlock optionBlock) {
			"onReceiveCmdNetwork6xxx filter = ".concat(String.valueOf(filter));
			LogManager.logDebug();

			
			// Filter 0 leads to setHttpCompleteUICheckBox; filter 1 stores the block and captures
			// both tokens that moveToCheckAPActivity later forwards.
			switch (filter) {
				case 0:
					setHttpCompleteUICheckBox();
					break;
	
				case 1:
					LogManager.logDebug();
					
					mDataManager.optionBlock = optionBlock;
					mPrevWiredSettingToken = optionBlock.readString(OptionBlock.userRange);
					mPrevWirelessSettingToken = optionBlock.readString(OptionBlock.passwordRange);
					
					break;
			}

		}
	};

	private ResponseDispatcher.ModelChannelListListener wirelessListener6xxx = new ResponseDispatcher.ModelChannelListListener() {
		@Override
		public void onResponse(int filter, ModelChannelListReader modelChannelListReader) {
			"onReceiveCmdWireless6xxx filter = ".concat(String.valueOf(filter));
			LogManager.logDebug();

			
			// Filter 1 stores the reader that drawAPlist and onNewIntent use for the BN family.
			switch (filter) {
				case 0:
					return;
		
				case 1:
					LogManager.logDebug();
					mDataManager.modelChannelListReader = modelChannelListReader;
					break;
			}
		}
	};

	//6xxx
	private ResponseDispatcher.ProfileListener ifExListener6xxx = new ResponseDispatcher.ProfileListener() {
		@Override
		public void onResponse(int filter, ProfileBlock profileBlock) {
			"onReceiveCmdIfEx6xxx filter = ".concat(String.valueOf(filter));
			LogManager.logDebug();

			
			// Filter 0 takes the display name that requestAPSet wrote into the stored profile and
			// continues to NetworkSetupComplete.
			switch (filter) {
				case 0:
					String ssid = mDataManager.profileBlock.readString(ProfileBlock.displayNameRange);
					moveToCheckAPActivity(ssid);
					break;
	
				case 1:
					LogManager.logDebug();
					mDataManager.profileBlock = profileBlock;
					break;
			}

		}
	};

	private ResponseDispatcher.HashListener dot11Listener6xxx = new ResponseDispatcher.HashListener() {
		@Override
		public void onResponse(int filter, HashBlock hashBlock) {
			"onReceiveCmdDot11 filter = ".concat(String.valueOf(filter));
			LogManager.logDebug();

			
			// The stored hash block supplies the SSID that refreshUI uses once isFirstRun is true.
			switch (filter) {
				case 0:
					return;
 
				case 1:
					LogManager.logDebug();
					mDataManager.hashBlock = hashBlock;
					break;
			}

		}
	};

	private IpcCallback ipcRequestCallBack = new IpcCallback() {
		@Override
		public void onResult(int n) {
			"IpcRequestCallBack filter = ".concat(String.valueOf(n));
			LogManager.logDebug();

			
			// The progress dialog is closed for every result, so each startCommands call needs
			// exactly this callback to end its spinner.
			closeProgressDialog();

			switch (n) {
            case 0:
            	return;

            case 1:
                // Result 1 triggers refreshUI, which reads the blocks the listeners have stored.
                refreshUI();
                break;

            case 2:
                ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT);
                ToastHelper.show();
                moveTo(MainTab.class, null);
                break;
			}
		}
	};

	/**
	 * 웹 결과 받은 후 UI 작업
	 */
    private void setHttpCompleteUICheckBox() {

        // Follows the checkbox's current state: checked refetches the AP list, unchecked hides it.
        if (mWifiOnOffCheckBox.isChecked()) {
            requestGetAPListData();
        }
        else {
            mNetworkAPListView.setVisibility(View.GONE);
        }
    }

	/**
	 * 결과값으로 Refresh
	 */
	private void refreshUI() {
		LogManager.logDebug();
		
		boolean isChecked = false;
		String ssid = "";

	    // The BN family reads the enabled flag from the option block, and its SSID from the hash
	    // block after the first refresh or from the profile before it; the other family reads both
	    // from the credential block.
	    if (CameraUtils.isSnhBnModel(mModelName)) {
	    	isChecked = mDataManager.optionBlock.isEnabled();
	    	
	    	if (isFirstRun) {
	    		ssid = mDataManager.hashBlock.readString(HashBlock.hashRange);
	    	} else {
	    		ssid = mDataManager.profileBlock.readString(ProfileBlock.displayNameRange);
	    	}
	    	
		} else {
			isChecked = mDataManager.credentialBlock.isConfirmed();
			ssid = mDataManager.credentialBlock.readString(CredentialBlock.emailRange);
		}
	    
	    if (mWifiOnOffCheckBox != null) {
	    	// Runs before isFirstRun is set below, so the first refresh updates the box without
	    	// sending a request from onCheckedChanged.
	    	mWifiOnOffCheckBox.setChecked(isChecked);
	    }
	    
	    if (mBtnOthers != null) {
	    	mBtnOthers.setEnabled(isChecked);
	    }

	    // The list is drawn only while Wi‑Fi is on, with the current SSID moved to the top.
	    if (isChecked) {
	    	drawAPlist(ssid);
	    }

	    isFirstRun = true; // 요청에 대한 응답을 받은 이후에만 checkbox의 status 수정 가능 하도록 체크하기 위한 flag, refreshUI()는 요청 응답 후 불려지므로 여기서 지정
	}

	private void requestSetEnable(final boolean setEnable) {
		showProgressDialog();
		// Only the enable flag changes in the stored option block before the whole DataManager is
		// sent with the 1008 code.
		mDataManager.optionBlock.setEnabled(setEnable);
		ArrayList<IntRange> intRanges = new ArrayList<>();
		intRanges.add(new IntRange(0, 1008));
		mIpcRequestManager.startCommands(intRanges, mDataManager);
	}

	/**
	 * AP 이름과 비번 변경 또는 연결 시작
	 * @param enabled
	 * @param security
	 * @param apName
	 * @param pw
	 */
	private void requestAPSet(final String enabled, final String security,
			final String apName, final String pw) {
		try {
			showProgressDialog();

			ArrayList<IntRange> intRanges = new ArrayList<>();
			
			//1.6xxx model
			if (CameraUtils.isSnhBnModel(mModelName)) {
				// The profile block is edited in place, so the profile listener's filter-0 branch
				// later reads this apName back as the SSID.
				ProfileBlock profileBlock = mDataManager.profileBlock;
				
				profileBlock.setUserName(mPrevWirelessSettingToken);
				// The security value must parse as an integer; a parse failure lands in the catch
				// below and nothing is sent.
				profileBlock.setStatus(Integer.parseInt(security.trim()));
				profileBlock.setDisplayName(apName);
				profileBlock.setPath(pw);
				
				new StringBuilder("IPCNetworkIfExtensionData6410 setSecurityMode = ").append(security.trim());
				LogManager.logDebug();
				"IPCNetworkIfExtensionData6410 setSsid = ".concat(String.valueOf(apName));
				LogManager.logDebug();
				"IPCNetworkIfExtensionData6410 setSecurityPsk = ".concat(String.valueOf(pw));
				LogManager.logDebug();
				
				intRanges.add(new IntRange(0, 1009));
			
				
			//2. Other model	
			} else {
				CredentialBlock credentialBlock = mDataManager.credentialBlock;
				
				// The other family writes enable code, SSID, password and security into the stored
				// credential block, which the credential listener reads back on filter 0.
				credentialBlock.confirm();
				credentialBlock.setCode(enabled);
				credentialBlock.setEmail(apName);
				credentialBlock.setAddress(pw);
				credentialBlock.setPin(security);
				credentialBlock.clearReset();
				
				new StringBuilder("configData.getCurrentApSSID() = ").append(credentialBlock.readString(CredentialBlock.emailRange));
				LogManager.logDebug();
				new StringBuilder("configData.getCurrentApPassword() = ").append(credentialBlock.readString(CredentialBlock.addressRange));
				LogManager.logDebug();
				new StringBuilder("configData.getNetworkSecure() = ").append(credentialBlock.readString(CredentialBlock.pinRange));
				LogManager.logDebug();
				"apName = ".concat(String.valueOf(apName));
				LogManager.logDebug();
				"pw = ".concat(String.valueOf(pw));
				LogManager.logDebug();
				
				intRanges.add(new IntRange(0, 15));
			}

			// One startCommands call sends the whole prepared batch; the result arrives later
			// through ipcRequestCallBack.
			mIpcRequestManager.startCommands(intRanges, mDataManager);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void requestGetAPListData() {
		showProgressDialog();
		ArrayList<IntRange> intRanges = new ArrayList<>();
		
		// The BN family asks for four codes and the other family for two, all in one batch, so a
		// single result callback follows.
		if (!CameraUtils.isBlank(mModelName)) {
			if (CameraUtils.isSnhBnModel(mModelName)) {
				LogManager.logDebug();
				IntRange request1 = new IntRange(1, 1008);
				IntRange request2 = new IntRange(1, 1010);
				IntRange request3 = new IntRange(1, 1009);
				IntRange request4 = new IntRange(1, 1014);
				
				intRanges.add(request1);
				intRanges.add(request2);
				intRanges.add(request3);
				intRanges.add(request4);
			} else {
				IntRange request = new IntRange(1, 15);
				IntRange request2 = new IntRange(1, 151);
				
				intRanges.add(request);
				intRanges.add(request2);
			}
			
			mIpcRequestManager.startCommands(intRanges, mDataManager);
		}
	}
	
	private void moveToCheckAPActivity(String ssid) {
		// wizardType and the JID and key are carried forward, and the two tokens captured from the
		// option block are passed along with the chosen SSID.
		Bundle bundle = new Bundle();
		bundle.putInt("wizardType", mWizardType);
		bundle.putString("extras_ssid", ssid);
		bundle.putString("JID", mJid); 
		bundle.putString("privateKey", mPrivateKey);
		bundle.putString("prevWiredSettingTokenKey", mPrevWiredSettingToken);
		bundle.putString("prevWirelessSettingTokenKey", mPrevWirelessSettingToken);
		
		moveTo(NetworkSetupComplete.class, bundle);
	}
}
