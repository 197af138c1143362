/*
 * Runs the camera Wi-Fi configuration screen: it asks the camera for its wireless state over
 * mXmppIPC, lists the access points the camera reports, and sends back the chosen SSID, security
 * mode and password. Replies arrive through the listeners registered in initCallback. Each cmd 1
 * reply stores a block in mDataManager and requests the next one, until refreshUI acts on
 * mHttpResultType: GET fills the checkbox and list, SELECT redraws the list, and SET moves to
 * NetworkSetupComplete through mHandler. Models for which CameraUtils.isSnhBnModel is true use the
 * OptionBlock, ModelChannelListReader, ProfileBlock and HashBlock chain; other models use
 * CredentialBlock and ChannelListReader.
 */
package com.priveria.shc.main.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.constant.SHCConstant;
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.main.tab.MainTab;
import com.jallatec.smartcam.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.ConnectionInfo;
import unnamed.CredentialBlock;
import unnamed.CameraUtils;
import unnamed.DataManager;
import unnamed.EventNotifier;
import unnamed.HashBlock;
import unnamed.LogManager;
import unnamed.ModelChannelListReader;
import unnamed.OptionBlock;
import unnamed.ProfileBlock;
import unnamed.ChannelListReader;
import unnamed.ResponseDispatcher;
import unnamed.TextValue;
import unnamed.TimeoutListener;
import unnamed.ToastHelper;

/**
 * The activity is its own listener for the enable checkbox, so programmatic setChecked calls in
 * refreshUI and onNewIntent also run onCheckedChanged.
 */
public class NetworkSetup extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	private static final String TAG = "NetworkSetup";

	private final ArrayList<TextValue> oNetworkProfile = new ArrayList<TextValue>();

	private LinearLayout mNetwork_layout = null;
	private CheckBox mNetwork_layout_CheckBox = null;

	private ListView mNetwork_layout_list = null;

	private static final int DIALOG_TASKING = 1;

	/**
	 * Parallel to mSSIDList, index for index: 1 when the entry's token contains WPA or WEP, 0
	 * otherwise. Both arrays are rebuilt by drawAPlist and read by the list's item click handler.
	 */
	private int[] mSecurityOpenArray = null;
	private String[] mSSIDList = null;
	private Button mBtnOthers = null;
	private Button mBtnRefresh = null;
	private Handler mHandler = null;

	private static final int HANDLER_MOVE_NETWORK_SETUP_COMPLETE = 100;

	private int mWizardType;
	private String mJid = null;
	private String mPrivateKey = null;

	/**
	 * Set by a list click or the add-network dialog, then carried as extras_ssid into
	 * NetworkSetupComplete once the SET reply arrives.
	 */
	private String mSelectedSSid = null;
	/**
	 * Both tokens are read from the OptionBlock reply. The wireless one is also sent back in
	 * requestAPSet and requestTokenPacket, and both are forwarded to the completion screen.
	 */
	private String mPrevWiredSettingToken = null;
	private String mPrevWirelessSettingToken = null;

	private DataManager mDataManager = null;

	/**
	 * Records which request is outstanding so that refreshUI can choose its follow-up. refreshUI
	 * resets it to NONE after each reply, so a later reply with no new request only closes the
	 * progress dialog.
	 */
	private final int HTTP_RESULT_TYPE_NONE = -1;
	private final int HTTP_RESULT_TYPE_GET = 0;
	private final int HTTP_RESULT_TYPE_SELECT = 1;
	private final int HTTP_RESULT_TYPE_SET = 2;
	private int mHttpResultType = HTTP_RESULT_TYPE_NONE;

	private RosterInfo mRosterInfo = null;
	private String mModelName = "";

	/**
	 * Stays false until the first refreshUI completes, so the checkbox changes made while loading
	 * the initial state do not send requests from onCheckedChanged.
	 */
	private boolean isFirstRun = false;

	/**
	 * Minimum and maximum password lengths. The OK button stays disabled below the minimum, and
	 * the input filter caps typing at the maximum.
	 */
	private static final int WPA_LOWEST_LENGTH = 8;
	private static final int WPA_MAX_LENGTH = 64;
	
	private static final int WEP_LOWEST_LENGTH = 5;
	private static final int WEP_MAX_LENGTH = 26;	


	/**
	 * The steps run in a fixed order: initData reads JID and model first because init branches on
	 * the model, initUI creates mBtnOthers before initEvent attaches its listener, and mHandler
	 * exists before any SET reply can post to it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Wizard types 10002 and 10003 hide the title bar; the same two values make back
		// navigation go to MainTab instead of CameraSetup.
		switch (getIntent().getIntExtra("wizardType", 10000)) {
		case 10002:
		case 10003:
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			break;
		}
		setContentView(R.layout.network_setup);

		initData();
		init();
		initUI();
		initEvent();
		initNetwork();
		// Starts the GET round trip. The listener that handles the reply is registered in
		// onResume, which runs after onCreate.
		requestGetAndSelect(false);
	}

	/**
	 * Only the model name is re-read, using the mJid from the first intent. The checkbox is then
	 * set from the stored channel list reader, and because isFirstRun is normally true by now, the
	 * change also sends a request.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		
		try {
			mModelName = mRosterManager.getModelName(mJid);
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean isCheckBoxSet = false;
		if(CameraUtils.isBlank(mModelName) == false){
			if(CameraUtils.isSnhBnModel(mModelName)== true){
				// snh bn 모델				
				isCheckBoxSet = mDataManager.modelChannelListReader.isSlot681();
			}else{
				isCheckBoxSet = mDataManager.channelListReader.isSlot551();
			}
		}
		
		boolean isChecked = isCheckBoxSet;

		// With a blank model name, isChecked stays false, so the list is hidden (non-BN models) or
		// a disable is sent (BN models).
		mNetwork_layout_CheckBox.setChecked(isChecked);

	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Registers a fresh ResponseDispatcher on every resume, so replies keep reaching this activity
	 * after it returns to the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initCallback();
	}

	/**
	 * Refresh and Others start disabled; onCheckedChanged enables them whenever the checkbox
	 * becomes checked.
	 */
	private void initUI() {
		loadTittleBar(true, false);
		setTittleText(R.string.wifi_configuration_tittle);
		
		mBtnOthers = (Button)findViewById(R.id.btn_others);
		mBtnOthers.setEnabled(false);

		mBtnRefresh = (Button)findViewById(R.id.btnRefresh);
		mBtnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestGetAndSelect(true);
			}
		});
		mBtnRefresh.setEnabled(false);
	}

	private void initData() {
		isFirstRun = false;

		if (getIntent() != null) {
			mJid = getIntent().getStringExtra("JID");
			mPrivateKey = getIntent().getStringExtra("privateKey");
		}

		try {
			mModelName = mRosterManager.getModelName(mJid);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With no model name, a toast is shown and MainTab is opened. onCreate still runs the
		// remaining steps, and requestGetAndSelect then sends nothing but still starts the
		// 20-second timeout.
		if (CameraUtils.isBlank(mModelName)) {
			ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected,Toast.LENGTH_LONG);
			ToastHelper.show();

			moveTo(MainTab.class, null);
			return;
		}
	}   

	private void initEvent() {
		mBtnOthers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showApPasswordDialog().show();
			}
		});
	}

	/**
	 * new Handler() binds to the thread running onCreate, so setHttpCompleteUISetType can post
	 * from a reply callback and the screen change still happens on that thread.
	 */
	private void initNetwork() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_MOVE_NETWORK_SETUP_COMPLETE:
				{
					String extras_ssid = (String) msg.obj;

					Bundle bundle = new Bundle();
					bundle.putInt("wizardType", mWizardType);
					bundle.putString("extras_ssid", extras_ssid);
					bundle.putString("JID", mJid);
					bundle.putString("privateKey", mPrivateKey);
					bundle.putString("prevWiredSettingTokenKey", mPrevWiredSettingToken);
					bundle.putString("prevWirelessSettingTokenKey", mPrevWirelessSettingToken);
					moveTo(NetworkSetupComplete.class, bundle);
				}
				break;
				}
			}
		};
	}

	/**
	 * Wizard type defaults to 10000 when the intent has no extras or no wizardType key.
	 */
	private void init() {
		Bundle bundle = getIntent().getExtras();

		// 앞 화면들로 부터 맨 처음 넘어온 타입값
		if (bundle != null) {                        
			mWizardType = bundle.getInt("wizardType", 10000);
		} else {
			mWizardType = 10000;
		}

		mNetwork_layout = (LinearLayout)findViewById(R.id.Network_layout);
		mNetwork_layout_CheckBox = (CheckBox)findViewById(R.id.Network_layout_CheckBox);

		setCheckBoxListener();
		
		if(mNetwork_layout_list == null) {
			mNetwork_layout_list = (ListView)findViewById(R.id.Network_layout_list);
		}
		mNetwork_layout_list.setVisibility(View.GONE);

		// Tapping anywhere on the row toggles the checkbox, which goes through onCheckedChanged
		// like a direct tap.
		mNetwork_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = !mNetwork_layout_CheckBox.isChecked();
				mNetwork_layout_CheckBox.setChecked(isChecked);
			}
		});        

		// Chooses the dialog for the tapped access point. Entries flagged 0 in mSecurityOpenArray
		// open the password-free connect dialog; entries flagged 1 open the password dialog for
		// that SSID.
		mNetwork_layout_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				try {
					boolean secured = false;
					// Reading the length before the null check means a null array throws here, and
					// the catch below swallows it, so the tap does nothing until the list has been
					// drawn.
					int list_size = mSecurityOpenArray.length;
					int itemId = (int)mNetwork_layout_list.getItemIdAtPosition(position);
					final String apNameClick = (String)mNetwork_layout_list.getItemAtPosition(position);

					// ArrayAdapter item ids equal positions, so this loop just reads
					// mSecurityOpenArray[position]. For example, with flags {1,0}, a tap on
					// position 1 sets secured to true.
					if (mSecurityOpenArray != null) {
						for (int i = 0 ; i < list_size ; i++) {
							if (itemId == i) {
								if (mSecurityOpenArray[i] == 0) {
									secured = true;
								}
							}
						}
					}

					// Recorded before a dialog opens so that, after a successful SET, mHandler
					// passes this SSID to the completion screen.
					mSelectedSSid = mSSIDList[position];

					// 지정 네트워크.
					if (list_size == itemId) {
						showApPasswordDialog().show();
					} else {
						if (secured) {
							showAPConnectDialog(apNameClick);
						} else {
							showApPasswordDialog(apNameClick).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}           
		});

		// 모델별 예외 처리
		SHCConstant.EnumCameraModel nModel = CameraUtils.findCameraModel(mModelName);

		// For SNH-E6110BN, SNH-C6111BN and SNH-C6112BN, the row background and click handler are
		// removed and the checkbox is made invisible. The checkbox still holds the enabled state
		// that refreshUI sets. All other models keep the default row.
		switch (nModel) {
		case MODEL_SNH_E6110BN:
		case MODEL_SNH_C6111BN:
		case MODEL_SNH_C6112BN:
			if (mNetwork_layout != null) {
				mNetwork_layout.setBackgroundResource(0);
				mNetwork_layout.setOnClickListener(null);
			}

			if (mNetwork_layout_CheckBox != null) {
				mNetwork_layout_CheckBox.setVisibility(View.INVISIBLE);
			}

			break;
		case MODEL_SNH_E6411BN:
		case MODEL_SNH_E6440BN:
		case MODEL_SNH_C6440BN:
			break;

		case MODEL_SNH_C6430BN_SD:
		case MODEL_SNH_1010N:
		case MODEL_SNH_1011N:
		case MODEL_SNH_1011NV:
			break;

		case MODEL_SNH_P6410BN:
			break;

		default:
			break;
		}
	}

	/**
	 * mDataManager is created only once and reused across resumes, so blocks stored by earlier
	 * replies survive. Each dispatcher slot routes one reply type to the matching listener field
	 * below.
	 */
	@Override
	public void initCallback() {
		if(mDataManager == null){
			mDataManager = new DataManager();
		}
		ResponseDispatcher dispatcher = new ResponseDispatcher();
		dispatcher.credentialListener = networkListener;
		dispatcher.optionListener = networkListener6xxx;
		dispatcher.channelListListener = wirelessListener;
		dispatcher.modelChannelListListener = wirelessListener6xxx;
		dispatcher.profileListener = ifExListener6xxx;
		dispatcher.hashListener = dot11Listener6xxx;
		mReceiveChatManager.setPushCallback(NetworkSetup.this, dispatcher);
	}

	private void setCheckBoxListener() {
		mNetwork_layout_CheckBox.setOnCheckedChangeListener(this);
	}

	/**
	 * Rebuilds mSSIDList and mSecurityOpenArray from the latest channel list, putting the entry
	 * whose SSID equals apName first and the rest in list order. For example, with entries [A,B,C]
	 * and apName B, the result is [B,A,C]; with no match, it is [A,B,C].
	 */
	private void drawAPlist(String apName) {
		ArrayList<ConnectionInfo> connectionList = null;

		if (CameraUtils.isSnhBnModel(mModelName)) {
			connectionList = mDataManager.modelChannelListReader.readEntries();
		} else {
			connectionList = mDataManager.channelListReader.readEntries();
		}		

		int list_size = connectionList.size();

		// The arrays are replaced before the empty check, so an empty reply leaves zero-length
		// arrays while the ListView keeps its previous adapter and visibility.
		mSecurityOpenArray = new int[list_size];
		mSSIDList = new String[list_size];
		// Clear empty list;
		oNetworkProfile.clear();

		if (list_size <= 0) {
			return;
		}

		for (ConnectionInfo connectionInfo : connectionList) {
			LogManager.onLogStart();
		}

		// 신호감도 순으로 정렬.
		SHCConstant.EnumCameraModel nModel = CameraUtils.findCameraModel(mModelName);

		// For SNH-E6411BN, SNH-E6440BN and SNH-C6440BN, entries are sorted by port in descending
		// order (p2 minus p1); other models keep the reply's order.
		switch (nModel) {
		case MODEL_SNH_E6411BN:
		case MODEL_SNH_E6440BN:
		case MODEL_SNH_C6440BN:
			Collections.sort(connectionList, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					ConnectionInfo p1 = (ConnectionInfo)o1;
					ConnectionInfo p2 = (ConnectionInfo)o2;
					return (p2.port - p1.port);
				}
			});
			break;
		}

		int setPos = -1;
		int setSsid = -1;
		// The first pass places a matching SSID in slot 0. setSsid stays -1 when nothing matches,
		// so the second pass's pre-increment starts filling at index 0.
		for (int idx=0;idx<list_size;idx++) {
			ConnectionInfo connectionInfo = connectionList.get(idx);
			String itemSSID = connectionInfo.user;

			if (itemSSID.equals(apName)) {
				setPos = idx;
				setSsid = 0;

				if (itemSSID.equals(apName)) {
					String token = connectionInfo.token;
					boolean isSecurityOpen = false;

					// "WPA2" already contains "WPA", so any token containing WPA or WEP gets flag
					// 1, and every other token, including blank ones, gets flag 0.
					if (token.trim().contains("WPA") || token.trim().contains("WPA2") || token.trim().contains("WEP") ) {
						isSecurityOpen = true;
					}

					mSSIDList[setSsid] = itemSSID;
					mSecurityOpenArray[setSsid] = isSecurityOpen?1:0;
				}
			}		
		}

		// Skips only setPos, the last matching index. For example, with list_size 3 and a match at
		// 1, indices 0 and 2 fill slots 1 and 2, which keeps the slot count equal to list_size.
		for (int idx=0;idx<list_size;idx++) {
			if (idx == setPos) {
				continue;
			}
			ConnectionInfo connectionInfo = connectionList.get(idx);
			setSsid++;
			String token = connectionInfo.token;
			boolean isSecurityOpen = false;

			if (token.trim().contains("WPA") || token.trim().contains("WPA2") || token.trim().contains("WEP") ) {
				isSecurityOpen = true;
			}
			mSecurityOpenArray[setSsid] = isSecurityOpen?1:0;
			mSSIDList[setSsid] = connectionInfo.user;
		}

		for (TextValue textValue : oNetworkProfile) {
			LogManager.onLogStart();
		}

		// The adapter is backed by mSSIDList, so list positions match the indices of
		// mSecurityOpenArray used by the click handler.
		mNetwork_layout_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mSSIDList));
		mNetwork_layout_list.setVisibility(View.VISIBLE);
	}


	/**
	 * Only DIALOG_TASKING produces a dialog: a non-cancelable "Connecting" progress dialog. Any
	 * other id returns null.
	 */
	@Override protected Dialog onCreateDialog(int id) {
		Dialog result = null;                

		switch (id) {
		case DIALOG_TASKING:
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.Connecting));
			dialog.setCancelable(false);
			result = dialog;
			break;                        
		}
		return result;
	}

	/**
	 * Confirms a connection to an access point flagged 0. EventNotifier.isUse is false while the
	 * dialog is open, and either button sets it back to true.
	 */
	private void showAPConnectDialog(final String apName) {
		try {
			EventNotifier.getInstance().isUse = false;
			int icon_id = R.drawable.network_signal_03;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The negative button carries the Connect label and the positive button carries
			// Cancel, so Connect is the handler that sends the request.
			builder.setTitle(apName)
			.setIcon(icon_id)                
			.setNegativeButton(getResources().getString(R.string.Connect), new android.content.DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					EventNotifier.getInstance().isUse = true;

					// BN models take a numeric security code and others take a name, matching what
					// getSecurity produces for open networks: "0" or "OPEN", sent with an empty
					// password.
					String securityType = "";
					if (CameraUtils.isSnhBnModel(mModelName)) {
						securityType = "0";
					} else {
						securityType = "OPEN";
					}

					requestAPSet("1", securityType, apName, "");
				}
			})
			.setPositiveButton(getResources().getString(R.string.Cancel), new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					EventNotifier.getInstance().isUse = true;
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();

			TextView textView = (TextView)dialog.findViewById(android.R.id.message);
			textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the password dialog for a listed SSID. It finds the entry whose SSID matches apName,
	 * converts its token with getSecurity, and uses the result both to choose length rules and as
	 * the security value passed to requestAPSet.
	 */
	private Dialog showApPasswordDialog(final String apName) {
		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_custom_network, null);
		dialog.setContentView(view);

		final EditText text = (EditText)view.findViewById(R.id.xmlNetworkApEditText);
		text.setHint(getResources().getString(R.string.hint_router_pw));
		final Button okButton = (Button)view.findViewById(R.id.xmlNetworkApOKBtn);
		okButton.setText(getResources().getString(R.string.Connect));
		final Button cancelButton = (Button)view.findViewById(R.id.xmlNetworkApCancelBtn);
		cancelButton.setText(getResources().getString(R.string.Cancel));

		CameraUtils.setPasswordVisible(text, true);

		final CheckBox showPasswordBox = (CheckBox) view.findViewById(R.id.xmlNetworkShowPWCheckBox);


		EventNotifier.getInstance().isUse = false;

		String psk = "";
		ArrayList<ConnectionInfo> connectionInfoList = null;

		if (CameraUtils.isSnhBnModel(mModelName)) {
			if (mDataManager.modelChannelListReader != null) {
				connectionInfoList = mDataManager.modelChannelListReader.readEntries();
			}			
		} else {
			if (mDataManager.channelListReader != null) {
				connectionInfoList = mDataManager.channelListReader.readEntries();
			}			
		}

		// Only the first entry with a matching SSID is used. If none matches, psk stays empty, no
		// length watcher is added, and the OK button is limited only by the non-blank check.
		for (ConnectionInfo connectionInfo : connectionInfoList) {
			if (apName.equals(connectionInfo.user)) {
				psk = getSecurity(connectionInfo.token);

				break;
			}
		}

		if (!CameraUtils.isBlank(psk)) {
			LogManager.onLogStart();
			
			// Covers both code styles: "1" from BN models and "WEP" from others. For example, a BN
			// token containing WEP becomes "1" and gets the 5 to 26 character rule; "2" or "WPA"
			// gets 8 to 64.
			if (psk.contains("WEP") || psk.contains("1")) {
				text.setFilters(CameraUtils.lengthFilterArray(WEP_MAX_LENGTH));
								
				text.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						int textLength = s.toString().length();
						okButton.setEnabled(textLength >= WEP_LOWEST_LENGTH ? true : false);
					}
				});
			} else if (psk.contains("WPA") || psk.contains("2")) {
				text.setFilters(CameraUtils.lengthFilterArray(WPA_MAX_LENGTH));
				
				text.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						int textLength = s.toString().length();
						okButton.setEnabled(textLength >= WPA_LOWEST_LENGTH ? true : false);
					}
				});
			}
		}       
		
		// Copied into a final local so the anonymous OK listener can capture it.
		final String _psk = psk;
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {                    

				// Nothing is sent while logged out; the toast reports the disconnection and the
				// dialog stays open.
				if (!mLoginManager.isLoggedIn()) {
					ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Network_Disconnected), Toast.LENGTH_SHORT);
					ToastHelper.show();
				} else {
					if (!CameraUtils.isBlank(text.getText().toString()) ) {
						CameraUtils.hideKeyboard(NetworkSetup.this, text);

						try {                            
							dialog.dismiss();
							CameraUtils.hideKeyboard(NetworkSetup.this, text);

							requestAPSet("1", _psk, apName, text.getText().toString()); 

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Enter_PW), Toast.LENGTH_SHORT);
						ToastHelper.show();
					}
				}
			}
		});



		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				EventNotifier.getInstance().isUse = false;

				// Clearing the text here also runs the length watcher, so OK starts disabled for
				// WEP or WPA until the minimum length is typed.
				text.setText("");

				// The keyboard is requested 300 ms after the dialog is shown. The
				// InputMethodManager is fetched when the Runnable is built, and the call runs on
				// the thread that ran onShow.
				new Handler().postDelayed(new Runnable() {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

					@Override
					public void run() {
						inputMethodManager.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
					}
				}, 300);
			}
		});

		// Only cancel, from the Cancel button or the back key, restores isUse and hides the
		// keyboard; the OK path calls dismiss instead.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				EventNotifier.getInstance().isUse = true;
				CameraUtils.hideKeyboard(NetworkSetup.this,text);
			}
		});

		showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, 
					boolean isChecked) {
				CameraUtils.setPasswordVisible(text, isChecked);
			}   
		});

		return dialog;
			}



    /**
     * Turns a security token or spinner label into the value requestAPSet sends. BN models get
     * codes checked in order OPEN, WEP, WPA, with anything else becoming "0"; requestAPSet parses
     * these with Integer.parseInt. For example, "WPA/WPA2 PSK" becomes "2".
     */
    private String getSecurity(final String secure) {

	String securityMode = secure.trim();

	if (CameraUtils.isSnhBnModel(mModelName)) {
		if (securityMode.contains("OPEN")) {
			securityMode ="0";
		} else if (securityMode.contains("WEP")) {
			securityMode = "1";
		} else if (securityMode.contains("WPA")) {
			securityMode = "2";
		} else {
			securityMode ="0";
		}
	} else {
		// 구형
		if (securityMode.trim().equals("None")) {
			securityMode = "OPEN";
		} else if (securityMode.trim().equals("WEP")) {
			securityMode = "WEP";
		} else if (securityMode.trim().equals("WPA/WPA2 PSK")) {
			securityMode = "WPA";
		}
	}
	return securityMode;
    }
    /**
     * Spinner position in the add-network dialog. It is reset to 0 each time that dialog is built
     * and read on OK to pick the choice_secured label.
     */
    int secured_pos_dialog = 0;
    /**
     * Builds the dialog for entering an SSID by hand. The spinner position decides whether a
     * password is required and what length rules apply, and OK sends the SSID, the converted
     * security label and the password through requestAPSet.
     */
    public Dialog showApPasswordDialog() {

	final Dialog dialog = new Dialog(this);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	LayoutInflater inflater = LayoutInflater.from(this);

	View view = inflater.inflate(R.layout.dialog_custom_network_add, null);            
	dialog.setContentView(view);

	final EditText text = (EditText)view.findViewById(R.id.xmlNetworkApAddSSIDEditText);		
	final Spinner securedSpinner = (Spinner)view.findViewById(R.id.xmlNetworkApAddSecuredSpinner);
	final TextView ssidText  = (TextView)view.findViewById(R.id.xmlNetworkApAddPWText);
	final EditText userPW = (EditText)view.findViewById(R.id.xmlNetworkApAddPWEditText);
	final Button okButton = (Button)view.findViewById(R.id.xmlNetworkApAddOKBtn);
	final Button cancelButton = (Button)view.findViewById(R.id.xmlNetworkApAddCancelBtn);

	// The password label and field start hidden, matching spinner position 0, which needs no
	// password.
	ssidText.setVisibility(View.GONE);
	userPW.setVisibility(View.GONE);
	userPW.setHint(getResources().getString(R.string.Enter_PW));

	secured_pos_dialog = 0;

	ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.choice_secured, android.R.layout.simple_spinner_item);
	// 스피너 목록이 나올때의 아이템 모양을 설정한다.
	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	// 스피너에 아답터 연결하기
	securedSpinner.setAdapter(adapter);

	CameraUtils.setPasswordVisible(userPW, true);

	final CheckBox showPasswordBox = (CheckBox) view.findViewById(R.id.xmlNetworkAddShowPWCheckBox);

	securedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
			// Each selection clears the password and unchecks the show box, so no password entered
			// for one security type carries over to another.
			secured_pos_dialog = pos;
			userPW.setText("");

			showPasswordBox.setChecked(false);

			switch (pos) {
			// Position 0 needs no password: OK is enabled at once and the password views are
			// hidden.
			case 0:
				okButton.setEnabled(true);
				userPW.setFilters(CameraUtils.lengthFilterArray(0));
				ssidText.setVisibility(View.GONE);
				userPW.setVisibility(View.GONE);
				showPasswordBox.setVisibility(View.GONE);
				break;
			// Position 1 uses the WEP rules: at most 26 characters, with OK enabled from 5
			// characters on.
			case 1:                                                      
				okButton.setEnabled(false);
				userPW.setFilters(CameraUtils.lengthFilterArray(WEP_MAX_LENGTH));

				userPW.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						int textLength = s.toString().length();
						okButton.setEnabled(textLength >= WEP_LOWEST_LENGTH ? true : false);
					}
				});
				ssidText.setVisibility(View.VISIBLE);
				userPW.setVisibility(View.VISIBLE);
				showPasswordBox.setVisibility(View.VISIBLE);
				break;
			// Position 2 uses the WPA rules: at most 64 characters, with OK enabled from 8
			// characters on.
			case 2:                                                      
				okButton.setEnabled(false);
				userPW.setFilters(CameraUtils.lengthFilterArray(WPA_MAX_LENGTH));

				userPW.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						int textLength = s.toString().length();
						okButton.setEnabled(textLength >= WPA_LOWEST_LENGTH ? true : false);
					}
				});
				ssidText.setVisibility(View.VISIBLE);
				userPW.setVisibility(View.VISIBLE);
				showPasswordBox.setVisibility(View.VISIBLE);
				break;
			}

		}

		public void onNothingSelected(AdapterView<?> parent) {
			System.out.println("onNothingSelected");
		}
	});            

	okButton.setText(getResources().getString(R.string.Connect));
	okButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {                    

			if (!mLoginManager.isLoggedIn()) {
				ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Network_Disconnected), Toast.LENGTH_SHORT);
				ToastHelper.show();
			} else {
				String _ssid = text.getText().toString().trim();
				// The security label is re-read from the same resource array the spinner shows, so
				// the index always matches an item.
				String _secured = getResources().getStringArray(R.array.choice_secured)[secured_pos_dialog];
				String _pw = userPW.getText().toString().trim();
				LogManager.onLogStop();

				if (!_ssid.equals("")) {
					// A password is required only while the password views are visible, which
					// happens for positions 1 and 2.
					if (ssidText.getVisibility() == View.GONE || (ssidText.getVisibility() == View.VISIBLE && !_pw.equals("")) ) {
						CameraUtils.hideKeyboard(NetworkSetup.this, userPW);

						// The label goes through getSecurity, so BN models receive a numeric code
						// and older models a mapped or unchanged name.
						String securityMode = getSecurity(_secured);
						mSelectedSSid = _ssid;

						CameraUtils.hideKeyboard(NetworkSetup.this, userPW);
						dialog.dismiss();
						
						requestAPSet("1", securityMode, _ssid, _pw);
					} else {
						ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Enter_PW), Toast.LENGTH_SHORT);
						ToastHelper.show();
					}
				} else {
					ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Enter_SSID), Toast.LENGTH_SHORT);
					ToastHelper.show();
				}
			}
		}
	});            

	cancelButton.setText(getResources().getString(R.string.Cancel));
	cancelButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.cancel();
		}
	});

	dialog.setOnShowListener(new DialogInterface.OnShowListener() {
		@Override
		public void onShow(DialogInterface dialog) {
			EventNotifier.getInstance().isUse = false;

			text.setText("");

			new Handler().postDelayed(new Runnable() {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				@Override
				public void run() {
					inputMethodManager.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
				}

			}, 300);
		}
	});

	dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			EventNotifier.getInstance().isUse = true;
			CameraUtils.hideKeyboard(NetworkSetup.this, userPW);
		}
	});

	showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, 
				boolean isChecked) {
			CameraUtils.setPasswordVisible(userPW, isChecked);
		}    
	});

	return dialog;
    }

    /**
     * Button state always follows the checkbox. Requests are sent only after the first refreshUI:
     * BN models send the new enabled flag, while other models refetch the list when checked and
     * just hide it when unchecked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	if(mBtnRefresh != null ){
		mBtnRefresh.setEnabled(isChecked);
	}

	mBtnOthers.setEnabled(isChecked);

	// Returning here keeps refreshUI's own setChecked during the initial GET from starting a
	// second request.
	if(isFirstRun == false){
		return;
	}

	if(CameraUtils.isSnhBnModel(mModelName)){
		requestSetEnable(isChecked);
	} else {
		if (isChecked) {
			requestGetAndSelect(true);
		} else {
			mNetwork_layout_list.setVisibility(View.GONE);
		}
	}
    }

    /**
     * Back mirrors onTopTitleBack: wizard types 10002 and 10003 go to MainTab, while every other
     * type returns to CameraSetup with the camera JID and key.
     */
    @Override
    public void onBackPressed() {
	Bundle bundle = null;

	switch (mWizardType) {
	case 10002:
	case 10003:
		moveTo(MainTab.class, null);
		break;
	default:
		bundle = new Bundle();
		bundle.putString("JID", mJid);
		bundle.putString("privateKey", mPrivateKey);
		LogManager.onLogStart();
		moveTo(CameraSetup.class, bundle);
		break;
	}
    }

    /**
     * Runs on the reply to requestSetEnable. If the flag was enabled, the access points are
     * refetched; otherwise the list is hidden and the timeout stops, since nothing more is
     * awaited.
     */
    private void setHttpCompleteUICheckBox() {
	if (mNetwork_layout_CheckBox.isChecked()) {
		requestGetAndSelect(true);
	} else {
		mNetwork_layout_list.setVisibility(View.GONE);
		stopTimeOut();
	}
    }

    /**
     * Final step of every get chain and of the SET reply. It stops the timeout, reads the enabled
     * flag and the current SSID from the stored block, and hands them to the handler for the
     * outstanding request type.
     */
    private void refreshUI() {
		LogManager.onLogStart();
		stopTimeOut();
		
		boolean isEnabled = false;
		String emailAddress = "";

		// In both block types, emailRange holds the SSID: requestAPSet writes the SSID through
		// setEmail for older models.
		if(CameraUtils.isSnhBnModel(mModelName)){
			// snh-bn 모델들
			isEnabled = mDataManager.optionBlock.isEnabled();
			emailAddress = mDataManager.optionBlock.readString(OptionBlock.emailRange);
		} else {
			// 구형모델
			isEnabled = mDataManager.credentialBlock.isConfirmed();
			emailAddress = mDataManager.credentialBlock.readString(CredentialBlock.emailRange);
		}
	
		switch (mHttpResultType) {
		case HTTP_RESULT_TYPE_GET:
			setHttpCompleteUIGetType(isEnabled, emailAddress);
			break;
		case HTTP_RESULT_TYPE_SELECT:
			setHttpCompleteUISelectType(isEnabled, emailAddress);
			break;
		case HTTP_RESULT_TYPE_SET:
			setHttpCompleteUISetType(isEnabled, emailAddress);
			break;
		default:
			closeProgressDialog();
			break;
		}
		// isFirstRun is set only after the handler runs, so checkbox changes made inside
		// setHttpCompleteUIGetType do not send requests.
		mHttpResultType = HTTP_RESULT_TYPE_NONE;      
		isFirstRun = true;
    }

    /**
     * Checking the box here runs onCheckedChanged, which returns early because isFirstRun is still
     * false. The list is drawn only when the camera reports networking as enabled.
     */
    private void setHttpCompleteUIGetType(boolean isEnabled, String emailAddress) {               
		mNetwork_layout_CheckBox.setChecked(isEnabled);
		
		if (isEnabled) {
			mBtnOthers.setEnabled(true);
			
			if(CameraUtils.isSnhBnModel(mModelName)){
				String SSID = "";
				try {
					// BN models take the current SSID from the HashBlock, stored just before this
					// refresh. A read failure leaves SSID empty, and the list then keeps its
					// original order.
					SSID = mDataManager.hashBlock.readString(HashBlock.hashRange);
				} catch (Exception e) {}
				
				if (isEnabled) {
					drawAPlist(SSID.trim());
		    	} else {
		    		drawAPlist("");
		    	}
			} else {
				if (isEnabled) {
					drawAPlist(emailAddress);
		    	} else {
		    		drawAPlist("");
		    	}
			}			
		}   	
		else {   		
			mBtnOthers.setEnabled(false);
		}
    }
    
    /**
     * Unlike the GET path, this does not touch the checkbox. A disabled state still redraws the
     * list, just without moving any entry to the top.
     */
    private void setHttpCompleteUISelectType(boolean isEnabled, String emailAddress) {
		if(CameraUtils.isSnhBnModel(mModelName)){
			String SSID = "";
			try {
				// ProfileBlock's displayNameRange is the field requestAPSet fills with the chosen
				// SSID.
				SSID = mDataManager.profileBlock.readString(ProfileBlock.displayNameRange);
			} catch (Exception e) {}

			if (isEnabled) {
				drawAPlist(SSID.trim());
	    	} else {
	    		drawAPlist("");
	    	}
		} else {
			if (isEnabled) {
				drawAPlist(emailAddress);
	    	} else {
	    		drawAPlist("");
	    	}
		}
	
    }
    
    /**
     * Hands the move to NetworkSetupComplete to mHandler, so it runs on the thread that created
     * the handler, carrying mSelectedSSid as extras_ssid.
     */
    private void setHttpCompleteUISetType(boolean isEnabled, String emailAddress) {             
		Message msg = new Message();
		msg.what = HANDLER_MOVE_NETWORK_SETUP_COMPLETE;
		msg.obj = mSelectedSSid;
		mHandler.sendMessage(msg);
    }

    /**
     * Runs on a worker thread and only sends the flag. It does not change mHttpResultType; the
     * reply comes back through the OptionListener, and then setHttpCompleteUICheckBox decides what
     * happens next.
     */
    private void requestSetEnable(final boolean isEnabled) {
	startTimeOutCheck(mOnTimeOutListener);

	new Thread(new Runnable() {
		@Override
		public void run() {

			OptionBlock configData = mDataManager.optionBlock;
			configData.setEnabled(isEnabled);
			mXmppIPC.sendPacket(configData,mJid);
		}
	}).start();
    }

    /**
     * Sends the chosen network to the camera and marks the request as SET, so the reply's
     * refreshUI moves on to NetworkSetupComplete. Exceptions, such as a non-numeric BN security
     * code, are swallowed after the timeout has already started.
     */
    private void requestAPSet(final String confirm, final String secure ,final String apName, final String pw) {
	mHttpResultType = HTTP_RESULT_TYPE_SET;
	startTimeOutCheck(mOnTimeOutListener);

	try {
		if (CameraUtils.isSnhBnModel(mModelName)) {

			// Edits the stored ProfileBlock in place: the wireless token goes in as user name, the
			// security code as status, the SSID as display name and the password as path.
			ProfileBlock configData = mDataManager.profileBlock;						
			configData.setUserName(mPrevWirelessSettingToken);
			configData.setStatus(Integer.parseInt(secure.trim()));
			configData.setDisplayName(apName);
			configData.setPath(pw);  

			LogManager.onLogStart();
			LogManager.onLogStart();
			LogManager.onLogStart();

			mXmppIPC.sendPacket(configData, mJid);

		} else {
			// Edits the stored CredentialBlock in place: confirm goes in as code, the SSID as
			// email, the password as address and the security name as pin.
			CredentialBlock configData = mDataManager.credentialBlock; 
			configData.confirm();
			configData.setCode(confirm);
			configData.setEmail(apName);
			configData.setAddress(pw);
			configData.setPin(secure);
			configData.clearReset();

			LogManager.onLogStart();
			LogManager.onLogStart();
			LogManager.onLogStart();

			LogManager.onLogStart();
			LogManager.onLogStart();

			mXmppIPC.sendPacket(configData, mJid);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
    }

    /**
     * Starts a 20-second timeout and marks the request as GET (initial load) or SELECT (refresh).
     * BN models send get 1008 and others send get 15; the listener chain then fetches the
     * remaining blocks.
     */
    private void requestGetAndSelect(final boolean isSelect) {
	LogManager.onLogStart();
	startTimeOutCheck(20000, mOnTimeOutListener);

	if (isSelect) {
		mHttpResultType = HTTP_RESULT_TYPE_SELECT;
	} else {
		mHttpResultType = HTTP_RESULT_TYPE_GET;
	}

	// With a blank model nothing is sent, but the timeout keeps running and will return to MainTab
	// after 20 seconds.
	if(CameraUtils.isBlank(mModelName) == false){
		if(CameraUtils.isSnhBnModel(mModelName)){
			LogManager.onLogStart();
			mXmppIPC.requestGetPacket(1008, 0, mJid);
		} else {
			mXmppIPC.requestGetPacket(15, 0, mJid);
		}
	}
    }

    @Override
    public void onTopTitleBack() {
	switch (mWizardType) {
	case 10002:
	case 10003:
		moveTo(MainTab.class, null);
		break;
	default:
		Bundle bundle = new Bundle();
		bundle.putString("JID", mJid);
		bundle.putString("privateKey", mPrivateKey);
		LogManager.onLogStart();
		moveTo(CameraSetup.class, bundle);
		break;
	}
    }

    /**
     * Shared by every request. When no reply stops it in time, the user sees Camera_Not_Connected
     * and is sent to MainTab.
     */
    private TimeoutListener mOnTimeOutListener = new TimeoutListener() {

	@Override
	public void onTimeOut() {
		ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT);
		ToastHelper.show();
		moveTo(MainTab.class, null);
	}
    };

	/**
	 * Older-model reply for CredentialBlock. cmd 1 stores the block and asks for get 151; cmd 0
	 * goes straight to refreshUI, which after requestAPSet leads to the completion screen.
	 */
	private ResponseDispatcher.CredentialListener networkListener = new ResponseDispatcher.CredentialListener() {

		@Override
		public void onResponse(int cmd, CredentialBlock credentialBlock) {
			switch (cmd) {
			case 0:
				refreshUI();
				break;
			case 1:                 
				mDataManager.credentialBlock = credentialBlock;

				mXmppIPC.requestGetPacket(151, 0, mJid);
				break;
			}
		}
	};

	/**
	 * Older-model reply for the channel list. Storing the reader before refreshUI is what lets
	 * drawAPlist read it.
	 */
	private ResponseDispatcher.ChannelListListener wirelessListener = new ResponseDispatcher.ChannelListListener() {

		@Override
		public void onResponse(int cmd,ChannelListReader channelListReader) {
			switch (cmd) { 
			case 0:
				break;
			case 1:
				mDataManager.channelListReader = channelListReader;
				refreshUI();
			break;
			}
		}
	};

	/**
	 * BN reply for OptionBlock. cmd 1 saves the block and both setting tokens, then asks for get
	 * 1010; cmd 0 is the reply to requestSetEnable.
	 */
	private ResponseDispatcher.OptionListener networkListener6xxx = new ResponseDispatcher.OptionListener(){

		@Override
		public void onResponse(int cmd, OptionBlock optionBlock) {
			switch (cmd) {
			case 0:
				setHttpCompleteUICheckBox();
				break;
			case 1:

				LogManager.onLogStart();
				mDataManager.optionBlock = optionBlock;
				String userName = optionBlock.readString(OptionBlock.userRange);
				mPrevWiredSettingToken = userName;
				// The wireless token must be saved before the ProfileListener step, which sends it
				// in requestTokenPacket, and before requestAPSet, which writes it into the
				// profile.
				String token = optionBlock.readString(OptionBlock.passwordRange);
				mPrevWirelessSettingToken = token;             

				LogManager.onLogStart();

				mXmppIPC.requestGetPacket(1010, 0, mJid);
				break;
			}
		}
	};

	/**
	 * BN reply for the channel list. It stores the reader that drawAPlist and the password dialog
	 * read, then asks for get 1009.
	 */
	private ResponseDispatcher.ModelChannelListListener wirelessListener6xxx = new ResponseDispatcher.ModelChannelListListener(){

		@Override
		public void onResponse(int cmd,ModelChannelListReader modelChannelListReader) {
			switch (cmd) {
			case 0:
				break;

			case 1:

				LogManager.onLogStart();
				mDataManager.modelChannelListReader = modelChannelListReader;
				LogManager.onLogStart();

				mXmppIPC.requestGetPacket(1009, 0, mJid);
				break;
			}
		}
	};

    /**
     * BN reply for ProfileBlock. cmd 1 stores it and requests the token packet; cmd 0 calls
     * refreshUI, which after requestAPSet leads to the completion screen.
     */
    private ResponseDispatcher.ProfileListener ifExListener6xxx = new ResponseDispatcher.ProfileListener() {

		@Override
		public void onResponse(int command, ProfileBlock profileBlock) {
			switch (command) {
			case 0:
				refreshUI();
				break;
			case 1:
				LogManager.onLogStart();
				mDataManager.profileBlock = profileBlock;
				LogManager.onLogStart();

				mXmppIPC.requestTokenPacket(mJid, mPrevWirelessSettingToken);
				break;
			}
		}
	};

    /**
     * Last step of the BN get chain. The stored HashBlock supplies the current SSID that
     * refreshUI's GET path moves to the top of the list.
     */
    private ResponseDispatcher.HashListener dot11Listener6xxx = new ResponseDispatcher.HashListener() {

		@Override
		public void onResponse(int command, HashBlock hashBlock) {
			switch (command) {
			case 0:
				break;
			case 1:
				LogManager.onLogStart();
				mDataManager.hashBlock = hashBlock;
				refreshUI();
				break;
			}
		}
	};
}
