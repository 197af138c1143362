/*
 * Runs the wizard step that reads a camera's network settings through PacketBuilder requests,
 * lists the access points it found, and sends a chosen SSID, security type and password back to
 * the camera. onShowView installs a Handler, registers the ResponseDispatcher listeners and sends
 * a first GET. Each reply stores its block or reader in the shared DataManager, then either
 * requests the next packet or calls refreshUI. Cameras for which is6xxxModel() is true request
 * 1008, 1010 and 1009 and then a token packet, using OptionBlock, ModelChannelListReader,
 * ProfileBlock and HashBlock; other models request 15 and then 151, using CredentialBlock and
 * ChannelListReader. mHttpResultType is set before a request and tells refreshUI whether to draw
 * the list, redraw it or move on to NetworkSetupComplete.
 */
package com.priveria.shc.main.wizard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnShowListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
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
import com.priveria.shc.main.setup.NetworkSetupComplete;
import com.priveria.shc.main.tab.MainTab;
import com.jallatec.smartcam.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.ChannelListReader;
import unnamed.CallbackRegistry;
import unnamed.ConnectionInfo;
import unnamed.CredentialBlock;
import unnamed.DataManager;
import unnamed.HashBlock;
import unnamed.LifecycleListener;
import unnamed.LoginManager;
import unnamed.ModelChannelListReader;
import unnamed.OptionBlock;
import unnamed.PacketBuilder;
import unnamed.ProfileBlock;
import unnamed.ResponseDispatcher;
import unnamed.TextValue;
import unnamed.TimeoutListener;
import unnamed.ToastHelper;
import unnamed.CameraUtils;

@SuppressWarnings("rawtypes")
public class NetworkFragment extends BaseWizardFragment {
	private static final String TAG = "NetworkFragment";
	/**
	 * The what value posted by setHttpCompleteUISetType; initNetwork's handler turns it into the
	 * move to NetworkSetupComplete.
	 */
	private static final int HANDLER_MOVE_NETWORK_SETUP_COMPLETE = 100;

	private LinearLayout mNetwork_layout;
	private CheckBox mNetwork_layout_CheckBox;
	private ListView mNetwork_layout_list;

	/**
	 * The three result types are stored in mHttpResultType before a request and read by refreshUI
	 * when the reply chain ends: GET sets the checkbox and draws the list, SELECT only redraws the
	 * list, and SET leaves the screen.
	 */
	private final int HTTP_RESULT_TYPE_GET = 0;
	private final int HTTP_RESULT_TYPE_SELECT = 1;
	private final int HTTP_RESULT_TYPE_SET = 2;
	private int mHttpResultType = 0;


	/**
	 * Spinner position in the manual-entry dialog; it is reset to 0 each time that dialog is built
	 * and read by its OK button to pick the security label.
	 */
	private int secured_pos_dialog = 0;


	/**
	 * The max values go into input length filters and the lowest values gate the OK button, so a
	 * WEP key must be 5 to 26 characters and a WPA key 8 to 64.
	 */
	private static final int WEP_LOWEST_LENGTH = 5;
	private static final int WEP_MAX_LENGTH = 26;
	private static final int WPA_LOWEST_LENGTH = 8;
	private static final int WPA_MAX_LENGTH = 64;

	private PacketBuilder mXmppIPC = null;
	private CallbackRegistry mReceiveChatManager = null;
	private DataManager mDataManager = null;
	private LoginManager mLoginManager = null;

	/**
	 * Backing list of NetworkAdapter. drawAPlist clears and refills this same instance, so the
	 * adapter sees the change once it is notified.
	 */
	private final ArrayList<TextValue> oNetworkProfile = new ArrayList<>();
	/**
	 * Indexed like mSSIDList and the adapter rows: 1 when the AP's token contains WPA or WEP, 0
	 * otherwise. drawAPlist rebuilds both arrays.
	 */
	private int[] mSecurityOpenArray = null;
	private String[] mSSIDList = null;
	private String mSelectedSSid;
	/**
	 * Both tokens are read from the OptionBlock reply on is6xxxModel() cameras and stay null on
	 * other models. The wireless token is written into the ProfileBlock on a set, and both are
	 * passed on to NetworkSetupComplete.
	 */
	private String mPrevWiredSettingToken;
	private String mPrevWirelessSettingToken;
	private Button mBtnNext = null;
	private Button mBtnRefresh = null;
	private Handler mHandler = null;
	private NetworkAdapter mNetworkAdapter = null;

	/**
	 * Stays false until the first refreshUI finishes. The checkbox listener ignores changes while
	 * it is false, so the programmatic setChecked during the first load sends no request.
	 */
	private boolean isFragmentRun = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_network_setup, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init needs the view inflated in onCreateView, and initData then reads the wizard
		// arguments. The network requests wait for onShowView.
		init();
		initData();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onShowView() {
		new StringBuilder().append(TAG).append("     onShowView()");

		// The Handler and the listeners must exist before requestCreateData sends a packet,
		// because the replies use them.
		initNetwork();
		initCallBack();
		setModelUI();
		requestCreateData();

	}

	private void init() {
		new StringBuilder().append(TAG).append("     init()");

		mNetwork_layout = (LinearLayout) getView().findViewById(R.id.Network_layout);
		mNetwork_layout_CheckBox = (CheckBox) getView().findViewById(R.id.Network_layout_CheckBox);

		// Looked up on each view creation, so the list of the current view is used.
		mNetwork_layout_list = (ListView) getView().findViewById(R.id.Network_layout_list);


		mNetwork_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the row toggles the checkbox, which runs the listener from
				// setCheckBoxListener. setModelUI removes this handler for some models.
				mNetwork_layout_CheckBox.setChecked(!mNetwork_layout_CheckBox.isChecked());
			}
		});

		mNetwork_layout_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{
					boolean secured = false;

					boolean isTwoUnit = false;
					// The adapter shows one more row than there are profiles. A tap on that extra
					// row opens the manual SSID dialog and returns early.
					boolean isLastItem = position == oNetworkProfile.size() ? true : false;

					// Secure Manual selection
					if(isLastItem){
						showApPasswordDialog().show();
						return;
					}

					// Row ids equal positions (see getItemId), so positionInParent indexes
					// mSecurityOpenArray directly. An entry of 0 means the token had no WPA or
					// WEP.
					int openLenSSID = mSecurityOpenArray.length;
					int positionInParent = (int) mNetwork_layout_list.getItemIdAtPosition(position);
					String selectItem = (String) mNetwork_layout_list.getItemAtPosition(position);

					if(mSecurityOpenArray != null){
						for(int i =0 ; i < openLenSSID;i ++){
							if(positionInParent == i){
								if(mSecurityOpenArray[i] == 0){
									secured = true;

								} else {
									secured = false;
								}
							}
						}
					}

					// mSSIDList follows the adapter row order, so the position gives the SSID that
					// setHttpCompleteUISetType passes on later.
					mSelectedSSid = mSSIDList[position];

					if(openLenSSID == positionInParent){
						isTwoUnit = true;
					}
					if(isTwoUnit){
						showApPasswordDialog().show();
					} else {


						// The flag is true for an AP whose array entry is 0; that AP gets the
						// connect prompt with no password. An entry of 1 opens the password dialog
						// instead.
						if(secured) {
							showAPConnectDialog(selectItem);

						} else {
							showApPasswordDialog(selectItem).show();
						}
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		});


		mBtnNext = (Button) getView().findViewById(R.id.btnNext);
		mBtnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextStep();
			}
		});
		// Next stays disabled until the first refreshUI. Refresh starts disabled and follows the
		// checkbox through its listener.
		mBtnNext.setEnabled(false);

		mBtnRefresh = (Button) getView().findViewById(R.id.btnRefresh);
		mBtnRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refresh reloads the settings and the list with the SELECT type, so the checkbox
				// keeps the state the user set.
				requestGetAndSelect(true);
			}
		});
		mBtnRefresh.setEnabled(false);

		setCheckBoxListener();
	}

	private void initData(){
		Bundle bundle = getArguments();
		if(bundle != null){
			// These fields come from BaseWizardFragment. Without arguments they keep their earlier
			// values, and mJid is the target of every packet sent here.
			mJid = bundle.getString("JID");
			mModelName = bundle.getString("modelName");
			mPrivateKey = bundle.getString("privateKey");
			mWizardType = bundle.getInt("wizardType");
		}
		isFragmentRun = false;
	}

	private void initCallBack(){
		// The singletons are fetched again on each show. mDataManager is created only once, so
		// cached blocks survive later shows and requestCreateData can skip reloading.
		mXmppIPC = PacketBuilder.getInstance();
		mReceiveChatManager = CallbackRegistry.getInstance();
		mLoginManager = LoginManager.getInstance();

		if(mDataManager == null){
			mDataManager = new DataManager();
		}
		// Each response type gets its own listener. setPushCallback registers them against the
		// activity.
		ResponseDispatcher callback = new ResponseDispatcher();
		callback.credentialListener = networkListener;
		callback.optionListener = networkListener6xxx;
		callback.channelListListener = wirelessListener;
		callback.modelChannelListListener = wirelessListener6xxx;
		callback.profileListener = ifExListener6xxx;
		callback.hashListener = dot11Listener6xxx;
		mReceiveChatManager.setPushCallback(getActivity(), callback);
	}

	private void setModelUI(){

		// With no model name nothing changes and the checkbox row stays clickable.
		if(CameraUtils.isBlank(mModelName)) return;

		SHCConstant.EnumCameraModel model = CameraUtils.findCameraModel(mModelName);

		// For the first three models the network row loses its background and click handler and
		// the checkbox is hidden, so the network option cannot be toggled from the UI.
		switch(model){
		case MODEL_SNH_E6110BN:
		case MODEL_SNH_C6111BN:
		case MODEL_SNH_C6112BN:{
			if(mNetwork_layout != null) {
				mNetwork_layout.setBackgroundResource(0);
				mNetwork_layout.setOnClickListener(null);
			}
			if(mNetwork_layout_CheckBox != null) mNetwork_layout_CheckBox.setVisibility(View.INVISIBLE);
			break;}
		case MODEL_SNH_1010N:
		case MODEL_SNH_1011N:
		case MODEL_SNH_1011NV:
		case MODEL_SNH_E6411BN:
		case MODEL_SNH_C6430BN_SD:
		case MODEL_SNH_C6440BN:
		case MODEL_SNH_E6440BN:
		case MODEL_SNH_P6410BN:
		default:
			break;
		}
	}

	private void requestCreateData(){
		// A cached OptionBlock or CredentialBlock means the first step of an earlier load
		// completed, so no new GET is sent when the view is shown again.
		if(mDataManager != null){
			if(mDataManager.optionBlock != null){
				return;
			}
		}
		if(mDataManager != null){
			if(mDataManager.credentialBlock != null){
				return;
			}
		}
		requestGetAndSelect(false);
	}

	private void requestGetAndSelect(boolean select){
		// The timeout is 20000 ms here. stopTimeOut in refreshUI or in setHttpCompleteUICheckBox
		// cancels it; otherwise onTimeOutListener shows the not-connected dialog.
		startTimeOutCheck(20000, onTimeOutListener);
		if(select){
			mHttpResultType = HTTP_RESULT_TYPE_SELECT;
		} else {
			mHttpResultType = HTTP_RESULT_TYPE_GET;
		}

		// This GET starts the reply chain. The listener for its reply stores the block and
		// requests the next packet.
		if(is6xxxModel()){
			mXmppIPC.requestGetPacket(1008, 0, mJid);
		} else {
			mXmppIPC.requestGetPacket(15, 0, mJid);
		}
	}

	private void setHttpCompleteUICheckBox(){
		// networkListener6xxx calls this for action 0 after the enabled flag was sent. A checked
		// box reloads the list; an unchecked box stops the timeout and hides the list.
		boolean networkCheck = mNetwork_layout_CheckBox.isChecked();

		if(networkCheck){
			requestGetAndSelect(true);
		} else {
			stopTimeOut();
			mNetwork_layout_list.setVisibility(View.GONE);
		}
	}

	private void drawAPlist(String currentAP){
		ArrayList<ConnectionInfo> channelListResult = null;

		if(is6xxxModel()){
			// The reader comes from the reply chain, and the list is rebuilt from scratch on every
			// call.
			channelListResult = mDataManager.modelChannelListReader.readEntries();
		} else {
			channelListResult = mDataManager.channelListReader.readEntries();
		}


		int lengthOfAP = channelListResult.size();


		int indexOfCurrentAP = -1;
		int firstIndexOfAP = -1;




		// The arrays are sized before the empty check, so an empty scan leaves zero-length arrays
		// and a cleared profile list.
		mSecurityOpenArray = new int[lengthOfAP];
		mSSIDList = new String[lengthOfAP];


		oNetworkProfile.clear();

		if(lengthOfAP <= 0){
			// The adapter shares oNetworkProfile, so notifying it after the clear makes getCount
			// return 0. The list view keeps its current visibility.
			if(mNetworkAdapter != null){
				mNetworkAdapter.notifyDataSetChanged();
			}
			return;
		}

		SHCConstant.EnumCameraModel model = CameraUtils.findCameraModel(mModelName);

		switch(model){
		case MODEL_SNH_E6411BN:
		case MODEL_SNH_E6440BN:
		case MODEL_SNH_C6440BN:{
			// On these three models the entries are sorted by port, highest first; for example,
			// ports 3, 9 and 5 come out as 9, 5 and 3.
			Collections.sort(channelListResult, new Comparator() {
				@Override
				public int compare(Object obj1, Object obj2) {
					ConnectionInfo fo1 = (ConnectionInfo)obj1;
					ConnectionInfo fo2 = (ConnectionInfo)obj2;
					return (fo2.port - fo1.port );
				}
			});
			break;}
		default:
			break;
		}

		// The current AP, if present, is placed first in the list
		for(int i= 0 ; i < lengthOfAP;i++){
			boolean secured = false;

			ConnectionInfo _connectionInfo = channelListResult.get(i);
			String APName = _connectionInfo.user;

			// The match is exact and case-sensitive. With duplicate names the last match becomes
			// indexOfCurrentAP, and the next loop places the earlier ones.
			if(APName.equals(currentAP)){
				indexOfCurrentAP = i;
				firstIndexOfAP = 0;
				APName.equals(currentAP);

				String psk = _connectionInfo.token;
				boolean resultSecured = psk.trim().contains("WPA") || psk.trim().contains("WPA2") || psk.trim().contains("WEP");
				if(resultSecured){
					secured = true;
				}
				mSSIDList[0] = APName;
				mSecurityOpenArray[0] = secured ? 1 : 0;
			}
		}

		// When no AP matched, firstIndexOfAP is still -1, so slots fill from 0 in scan order. When
		// one matched, slot 0 is taken and the others fill from 1. Example: scan A, B, C with
		// current B gives B, A, C.
		for(int i= 0 ; i < lengthOfAP;i++){

			if(i != indexOfCurrentAP){
				ConnectionInfo _connectionInfo = channelListResult.get(i);

				String psk = _connectionInfo.token;
				boolean resultSecured = psk.trim().contains("WPA") || psk.trim().contains("WPA2") || psk.trim().contains("WEP");

				firstIndexOfAP += 1;
				mSecurityOpenArray[firstIndexOfAP] = resultSecured ? 1 : 0;

				String APName = _connectionInfo.user;
				mSSIDList[firstIndexOfAP] = APName;

				APName.equals(currentAP);
			}
		}

		// Only the names reach the adapter; the security flags stay in mSecurityOpenArray under
		// the same index.
		for(String APName : mSSIDList){
			TextValue listItem = new TextValue();
			listItem.text = APName;
			oNetworkProfile.add(listItem);
		}

		for(TextValue listItem : oNetworkProfile){
			new StringBuilder("NetworkItem SSID ==> ").append(listItem.text);
		}

		// Each draw sets a new adapter over the shared list and makes the list visible.
		mNetworkAdapter = new NetworkAdapter(getActivity(), android.R.layout.simple_list_item_1, oNetworkProfile);
		mNetwork_layout_list.setAdapter(mNetworkAdapter);
		mNetwork_layout_list.setVisibility(View.VISIBLE);
	}

	private void refreshUI(){
		boolean enable = false;
		String currentAP = "";

		// enable and currentAP come from the cached OptionBlock or CredentialBlock, which the
		// reply chain must have set before refreshUI runs.
		if(is6xxxModel()){
			OptionBlock optionBlock = mDataManager.optionBlock;

			enable = optionBlock.isEnabled();
			currentAP = optionBlock.readString(OptionBlock.addressRange);
		} else {
			CredentialBlock credentialBlock = mDataManager.credentialBlock;

			enable = credentialBlock.isConfirmed();
			currentAP = credentialBlock.readString(CredentialBlock.emailRange);
		}

		switch(mHttpResultType){
		case HTTP_RESULT_TYPE_GET: {
			setHttpCompleteUIGetType(enable, currentAP);
			break;}
		case HTTP_RESULT_TYPE_SELECT: {
			setHttpCompleteUISelectType(enable, currentAP);
			break;}
		case HTTP_RESULT_TYPE_SET: {
			setHttpCompleteUISetType(enable, currentAP);
			break;}
		}

		// A completed reply chain ends here: Next is enabled, the timeout stops, and isFragmentRun
		// turns on checkbox handling.
		mBtnNext.setEnabled(true);
		stopTimeOut();
		isFragmentRun = true;
	}

	private void setHttpCompleteUIGetType(boolean enable, String currentAP){
		// Setting the checkbox fires its listener. On the first load isFragmentRun is still false,
		// so no request follows.
		mNetwork_layout_CheckBox.setChecked(enable);

		// With the network disabled the list is not drawn, and the list view keeps its visibility.
		if(enable){
			if(is6xxxModel()){
				String szCurrentAP = "";
				try{
				// On these models the current AP name comes from the HashBlock. If the read fails,
				// the empty string means no row is moved to the top.
				szCurrentAP = mDataManager.hashBlock.readString(HashBlock.hashRange);
				} catch(Exception e){

				}
				if(enable){
					drawAPlist(szCurrentAP.trim());
				} else {
					drawAPlist("");
				}
			} else {
				if(enable){
					drawAPlist(currentAP);
				} else {
					drawAPlist("");
				}
			}
		}

	}

	private void setHttpCompleteUISelectType(boolean enable, String currentAP){

		// SELECT takes the current AP name from the ProfileBlock instead. A failed read again
		// leaves it empty.
		if(is6xxxModel()){
			String szDisplayName = "";
			try{
				szDisplayName = mDataManager.profileBlock.readString(ProfileBlock.displayNameRange);
			} catch(Exception e){

			}
			if(enable){
				drawAPlist(szDisplayName.trim());
			} else {
				drawAPlist("");
			}
		} else {

			if(enable){
				drawAPlist(currentAP);
			} else {
				drawAPlist("");
			}

		}

	}

	private void setHttpCompleteUISetType(boolean enable, String currentAP){
		// The set reply ends here: the SSID chosen in a dialog or a row goes to the handler, which
		// opens NetworkSetupComplete.
		Message msg = new Message();
		msg.what = HANDLER_MOVE_NETWORK_SETUP_COMPLETE;
		msg.obj = mSelectedSSid;
		mHandler.sendMessage(msg);
	}

	private void initNetwork() {
		// The no-argument Handler binds to the Looper of the thread that runs onShowView, so
		// handleMessage runs on that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_MOVE_NETWORK_SETUP_COMPLETE: {
					String store_ssid = (String) msg.obj;
					Bundle bundle = new Bundle();
					bundle.putInt("wizardType", mWizardType);
					bundle.putString("extras_ssid", store_ssid);
					bundle.putString("JID", mJid);
					bundle.putString("privateKey", mPrivateKey);
					bundle.putString("prevWiredSettingTokenKey", mPrevWiredSettingToken);
					bundle.putString("prevWirelessSettingTokenKey", mPrevWirelessSettingToken);
					((BaseActivity)getActivity()).moveTo(NetworkSetupComplete.class, bundle);
					break;
				}
				default:
					break;
				}
			}
		};
	}

	private void setCheckBoxListener(){
		mNetwork_layout_CheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(mBtnRefresh != null){
					// Refresh is usable only while the network is checked. This runs even before
					// isFragmentRun turns on.
					mBtnRefresh.setEnabled(isChecked);
				}

				new StringBuilder("==  isFragmentRun = ").append(isFragmentRun);

				if(!isFragmentRun) return;

				// On is6xxxModel() cameras the flag is written to the camera first and the reply
				// decides what to show. Other models only reload or hide the list locally.
				if(is6xxxModel()){
					requestSetEnable(isChecked);
				} else {
					if(isChecked){
						requestGetAndSelect(true);
					} else {
						mNetwork_layout_list.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	private void requestSetEnable(final boolean enable){
		// This uses startTimeOutCheck's default timeout. The block is changed and sent on a new
		// thread.
		startTimeOutCheck(onTimeOutListener);

		new Thread(new Runnable(){
			@Override
			public void run() {

				OptionBlock optionBlock = mDataManager.optionBlock;

				optionBlock.setEnabled(enable);

				mXmppIPC.sendPacket(optionBlock, mJid);
			}
		}).start();
	}

	/**
	 * Adapter over oNetworkProfile that adds one trailing row for manual entry.
	 */
	public final class NetworkAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int layoutRes;
		private ArrayList<TextValue> items;

		public NetworkAdapter(Context context, int layoutRes, ArrayList<TextValue> items) {
			this.inflater = LayoutInflater.from(context);
			this.layoutRes = layoutRes;
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null or empty list gives 0 rows, which hides the manual row too. Otherwise the
			// count is size plus one; for example, 3 profiles give 4 rows.
			if(items == null || items.size() == 0) {
				return 0;
			} else {
				return items.size()+1;
			}

		}

		@Override
		public Object getItem(int index) {
			// Valid only for an index below items.size(). The click handler deals with the
			// trailing row before it calls this.
			return items.get(index).text;
		}

		@Override
		public long getItemId(int index) {
			// The id equals the position, and the click handler relies on this to index
			// mSecurityOpenArray.
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = inflater.inflate(layoutRes, parent, false);
			}
			// The row after the items is the manual entry row.
			TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
			textView.setText(index < items.size() ? items.get(index).text : getString(R.string.Other_Wifi_List_Item));

			return convertView;
		}

	}

	/**
	 * Turns a security label into the form that requestAPSet sends for the current model.
	 */
	private String getSecurity(String szSecurity){
		String resultStr = szSecurity.trim();

		if(is6xxxModel()){
			// On is6xxxModel() cameras the result is a digit for ProfileBlock.setStatus: OPEN
			// gives 0, WEP 1, WPA 2, and anything else 0. The checks run in that order, so WEP
			// wins over WPA. For example, " WPA2-PSK " gives "2".
			if(resultStr.contains("OPEN")){
				resultStr = "0";
			} else if(resultStr.contains("WEP")){
				resultStr =  "1";
			} else if(resultStr.contains("WPA")){
				resultStr =  "2";
			} else {
				resultStr =  "0";
			}

		} else {
			// Other models get text: None becomes OPEN, WPA/WPA2 PSK becomes WPA, and any other
			// label is returned trimmed.
			if(resultStr.trim().equals("None")){
				resultStr = "OPEN";
			} else if(resultStr.trim().equals("WEP")){
				resultStr = "WEP";
			} else if(resultStr.trim().equals("WPA/WPA2 PSK")){
				resultStr = "WPA";
			}
		}
		return resultStr;
	}

	/**
	 * Every caller here passes "1" as fore, and only the CredentialBlock path uses it.
	 */
	private void requestAPSet(final String fore, final String secured, final String ssid, final String password){
		startTimeOutCheck(onTimeOutListener);
		// SET makes refreshUI move to NetworkSetupComplete when the reply arrives.
		mHttpResultType = HTTP_RESULT_TYPE_SET;

		try{

			if(is6xxxModel()){
				ProfileBlock profileBlock = mDataManager.profileBlock;

				profileBlock.setUserName(mPrevWirelessSettingToken);
				// secured must be a digit string here. A non-number throws NumberFormatException,
				// the catch below takes it, and no packet is sent.
				profileBlock.setStatus(Integer.parseInt(secured.trim()));
				profileBlock.setDisplayName(ssid);
				profileBlock.setPath(password);
				mXmppIPC.sendPacket(profileBlock, mJid);

			} else {
				CredentialBlock credentialBlock = mDataManager.credentialBlock;

				// The SSID goes into the email field, which refreshUI later reads back as the
				// current AP. The password goes into the address field and the security label into
				// the pin.
				credentialBlock.confirm();
				credentialBlock.setCode(fore);
				credentialBlock.setEmail(ssid);
				credentialBlock.setAddress(password);
				credentialBlock.setPin(secured.trim());
				credentialBlock.clearReset();

				new StringBuilder("configData.getCurrentApSSID() = ").append(credentialBlock.readString(CredentialBlock.emailRange));
				new StringBuilder("configData.getCurrentApPassword() = ").append(credentialBlock.readString(CredentialBlock.addressRange));
				new StringBuilder("configData.getNetworkSecure() = ").append(credentialBlock.readString(CredentialBlock.pinRange));


				mXmppIPC.sendPacket(credentialBlock, mJid);

			}
		} catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Builds the manual SSID dialog, and the caller must call show(). The comments in the spinner
	 * listener treat positions 0, 1 and 2 of R.array.choice_secured as open, WEP and WPA.
	 */
	public Dialog showApPasswordDialog(){
		final Dialog dialog = new Dialog(getActivity());


		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater li = LayoutInflater.from(getActivity());
		final View custom_network_add = li.inflate(R.layout.dialog_custom_network_add, null);
		dialog.setContentView(custom_network_add);

		final EditText setWifiSSID = (EditText) custom_network_add.findViewById(R.id.xmlNetworkApAddSSIDEditText);
		final Spinner secured = (Spinner) custom_network_add.findViewById(R.id.xmlNetworkApAddSecuredSpinner);
		final TextView etv_pw = (TextView) custom_network_add.findViewById(R.id.xmlNetworkApAddPWText);
		final EditText edit_pw = (EditText) custom_network_add.findViewById(R.id.xmlNetworkApAddPWEditText);
		final Button ok = (Button) custom_network_add.findViewById(R.id.xmlNetworkApAddOKBtn);
		final Button cancle = (Button) custom_network_add.findViewById(R.id.xmlNetworkApAddCancelBtn);

		etv_pw.setVisibility(View.GONE);
		edit_pw.setVisibility(View.GONE);
		edit_pw.setHint(getResources().getString(R.string.Enter_PW));
		// Resetting to 0 makes a new dialog start on the open choice, which hides the password
		// fields.
		secured_pos_dialog = 0;
		final ArrayAdapter<CharSequence> adapter_secured = ArrayAdapter.createFromResource(
				getActivity(), R.array.choice_secured, android.R.layout.simple_spinner_item);
		adapter_secured.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		secured.setAdapter(adapter_secured);

		CameraUtils.setPasswordVisible(edit_pw, true);
		final CheckBox chk_pw = (CheckBox) custom_network_add.findViewById(R.id.xmlNetworkAddShowPWCheckBox);

		secured.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					final int position, long id) {
				// Each selection clears the password and the show-password box, so text typed for
				// one type is not carried over to another.
				secured_pos_dialog = position;
				edit_pw.setText("");
				chk_pw.setChecked(false);

				switch (position) {
				//Open
				case 0: {
					ok.setEnabled(true);
					// A filter length of 0 blocks any typed text for the open choice.
					edit_pw.setFilters(CameraUtils.lengthFilterArray(0));

					etv_pw.setVisibility(View.GONE);
					edit_pw.setVisibility(View.GONE);
					chk_pw.setVisibility(View.GONE);
					break;}
					// WEP
				case 1:
					ok.setEnabled(false);
					edit_pw.setFilters(CameraUtils.lengthFilterArray(WEP_MAX_LENGTH));

					edit_pw.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							int cntWEP = 0;
							String szWEP = s.toString();
							cntWEP = szWEP.length();

							// For example, 4 characters keep OK disabled and 5 enable it; the
							// filter stops input at 26.
							if (cntWEP >= WEP_LOWEST_LENGTH)
								ok.setEnabled(true);
							else
								ok.setEnabled(false);
						}
					});

					etv_pw.setVisibility(View.VISIBLE);
					edit_pw.setVisibility(View.VISIBLE);
					chk_pw.setVisibility(View.VISIBLE);
					break;

					// WPA/PSK
				case 2:
					ok.setEnabled(false);
					edit_pw.setFilters(CameraUtils.lengthFilterArray(WPA_MAX_LENGTH));

					edit_pw.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							int cntPSK = 0;
							String szPSK = s.toString();
							cntPSK = szPSK.length();

							// WPA needs at least 8 characters, and the filter caps input at 64.
							if (cntPSK >= WPA_LOWEST_LENGTH)
								ok.setEnabled(true);
							else
								ok.setEnabled(false);
						}
					});

					etv_pw.setVisibility(View.VISIBLE);
					edit_pw.setVisibility(View.VISIBLE);
					chk_pw.setVisibility(View.VISIBLE);
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				System.out.println("onNothingSelected");

			}

		});

		ok.setText(getResources().getString(R.string.Connect));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent while not logged in; a toast is shown and the dialog stays open.
				if(!mLoginManager.isLoggedIn()){
					ToastHelper.makeText(getActivity(), getResources().getString(R.string.Network_Disconnected), Toast.LENGTH_SHORT);
					ToastHelper.show();
					return;
				}
				String _ssid = setWifiSSID.getText().toString().trim();
				// The label is read from the same array the spinner shows, and getSecurity then
				// turns it into the form that is sent.
				String _secured = getResources().getStringArray(R.array.choice_secured)[secured_pos_dialog];
				String _pw = edit_pw.getText().toString().trim();
				new StringBuilder("showApPasswordDialog _ssid = ").append(_ssid).append(" _secured = ").append(_secured).append(" _pw = ").append(_pw);
				if ( !_ssid.equals("")){

					// A password is needed only while the password label is visible, which happens
					// for the WEP and WPA positions.
					if( ((etv_pw.getVisibility() == View.GONE) || ((etv_pw.getVisibility() == View.VISIBLE) && !_pw.equals(""))) ){
						CameraUtils.hideKeyboard(getActivity(), edit_pw);
						String _fore = "1";
						String _secured_pos_dialog = getSecurity(_secured);
						// The SSID is stored before the request so setHttpCompleteUISetType can
						// pass it on when the reply arrives.
						mSelectedSSid = _ssid;
						CameraUtils.hideKeyboard(getActivity(), edit_pw);
						dialog.dismiss();
						requestAPSet(_fore, _secured_pos_dialog, _ssid, _pw);
					} else {
						ToastHelper.makeText(getActivity(),getResources().getString(R.string.Enter_PW), Toast.LENGTH_SHORT);
						ToastHelper.show();
					}
				} else {
					ToastHelper.makeText(getActivity(),getResources().getString(R.string.Enter_SSID), Toast.LENGTH_SHORT);
					ToastHelper.show();
				}
			}
		});
		cancle.setText(getResources().getString(R.string.Cancel));
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setOnShowListener(new OnShowListener(){
			@Override
			public void onShow(DialogInterface dialog) {
				// The SSID is cleared each time the dialog appears, and the keyboard request is
				// posted 300 ms later.
				setWifiSSID.setText("");

				new Handler().postDelayed(new Runnable() {
					InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					@Override
					public void run() {
						inputMethodManager.showSoftInput(setWifiSSID, 1);
					}
				}, 300);
			}
		});
		dialog.setOnCancelListener(new OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancel only hides the keyboard and sends nothing.
				CameraUtils.hideKeyboard(getActivity(), edit_pw);
			}
		});
		chk_pw.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Switches whether the password field shows its text.
				CameraUtils.setPasswordVisible(edit_pw, isChecked);
			}

		});
		return dialog;
	}

	/**
	 * Connect sends the SSID with open security and an empty password, as "0" or "OPEN" to match
	 * the form getSecurity gives for the model. Cancel only closes the prompt.
	 */
	private void showAPConnectDialog(final String ssid) {
		try {
			new AlertDialog.Builder(getActivity())
			.setTitle(ssid)
			.setIcon(R.drawable.network_signal_03)
			.setNegativeButton(getResources().getString(R.string.Connect), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String str_fore = "1";
					String str_secured = is6xxxModel() ? "0" : "OPEN";
					String str_pw = "";
					requestAPSet(str_fore, str_secured, ssid, str_pw);
				}
			}).setPositiveButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The security type for a listed AP is looked up in the cached scan by SSID instead of being
	 * asked for.
	 */
	public Dialog showApPasswordDialog(final String ssid){
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater li = LayoutInflater.from(getActivity());
		final View custom_network = li.inflate(R.layout.dialog_custom_network, null);
		dialog.setContentView(custom_network);

		final EditText edit_pw = (EditText) custom_network.findViewById(R.id.xmlNetworkApEditText);
		edit_pw.setHint(getResources().getString(R.string.hint_router_pw));
		final Button ok = (Button) custom_network.findViewById(R.id.xmlNetworkApOKBtn);
		ok.setText(getResources().getString(R.string.Connect));
		final Button cancle = (Button) custom_network.findViewById(R.id.xmlNetworkApCancelBtn);
		cancle.setText(getResources().getString(R.string.Cancel));
		CameraUtils.setPasswordVisible(edit_pw, true);

		final CheckBox chk_pw = (CheckBox) custom_network.findViewById(R.id.xmlNetworkShowPWCheckBox);

		ArrayList<ConnectionInfo> channelListResult =  null;

		// Here the reader is chosen by CameraUtils.isSnhBnModel, not by is6xxxModel as in
		// drawAPlist.
		if(CameraUtils.isSnhBnModel(mModelName)){
			if(mDataManager.modelChannelListReader != null){
				channelListResult = mDataManager.modelChannelListReader.readEntries();
			}
		} else {
			if(mDataManager.channelListReader != null){
				channelListResult = mDataManager.channelListReader.readEntries();
			}
		}


		String securedValue = "";

		// The first exact SSID match wins. With no match securedValue stays empty.
		for(ConnectionInfo connectInfo : channelListResult){
			String tempSsid = connectInfo.user;

			if(ssid.equals(tempSsid)){
				securedValue = getSecurity(connectInfo.token);
				break;
			}
		}

		if(!CameraUtils.isBlank(securedValue)){
			new StringBuilder("showApPasswordDialog  apName = ").append(ssid).append(",  psk = ").append(securedValue);
			// Both forms are checked because getSecurity returns digits for some models and names
			// for others. An empty value adds no filter or watcher, so only the non-empty check
			// below gates OK.
			if(securedValue.contains("WEP") || securedValue.contains("1")){
				edit_pw.setFilters(CameraUtils.lengthFilterArray(WEP_MAX_LENGTH));
				edit_pw.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
					@Override
					public void onTextChanged(CharSequence s, int start,int before, int count) {}
					@Override
					public void afterTextChanged(Editable s) {
						int cntWEP = 0;
						String szWEP = s.toString();
						cntWEP = szWEP.length();

						if (cntWEP >= WEP_LOWEST_LENGTH)
							ok.setEnabled(true);
						else
							ok.setEnabled(false);
					}
				});

			} else if(securedValue.contains("WPA") || securedValue.contains("2")){
				edit_pw.setFilters(CameraUtils.lengthFilterArray(WPA_MAX_LENGTH));
				edit_pw.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
					@Override
					public void afterTextChanged(Editable s) {
						int cntPSK = 0;
						String szPSK = s.toString();
						cntPSK = szPSK.length();

						if (cntPSK >= WPA_LOWEST_LENGTH)
							ok.setEnabled(true);
						else ok.setEnabled(false);
					}
				});
			}
		}

		// A final copy so the click listener can capture it.
		final String szSecured = securedValue;

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mLoginManager.isLoggedIn()){
					ToastHelper.makeText(getActivity(), getResources().getString(R.string.Network_Disconnected), Toast.LENGTH_SHORT);
					ToastHelper.show();
					return;
				}
				// Any non-empty password passes here, since the length rules live in the watchers
				// above. The password is sent untrimmed, unlike in the manual dialog.
				if ( !edit_pw.getText().toString().equals("")){
					String fore = "1";
					CameraUtils.hideKeyboard(getActivity(), edit_pw);
					dialog.dismiss();
					String secured = szSecured;
					String ssid_ = ssid;
					String pw = edit_pw.getText().toString();
					CameraUtils.hideKeyboard(getActivity(), edit_pw);
					requestAPSet(fore, secured, ssid_, pw);
				} else {
					ToastHelper.makeText(getActivity(),getResources().getString(R.string.Enter_PW), Toast.LENGTH_SHORT);
					ToastHelper.show();
				}
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setOnShowListener(new OnShowListener(){
			@Override
			public void onShow(DialogInterface dialog) {
				// The password is cleared on each show, and the keyboard is requested for edit_pw
				// 300 ms later.
				edit_pw.setText("");

				new Handler().postDelayed(new Runnable() {
					InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					@Override
					public void run() {
						inputMethodManager.showSoftInput(edit_pw, 1);
					}
				}, 300);
			}
		});
		dialog.setOnCancelListener(new OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				CameraUtils.hideKeyboard(getActivity(), edit_pw);
			}
		});
		chk_pw.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				CameraUtils.setPasswordVisible(edit_pw, isChecked);
			}

		});
		return dialog;
	}

	/**
	 * Every timeout started here uses this listener. It shows Camera_Not_Connected through the
	 * hosting BaseActivity, and any exception is printed rather than thrown.
	 */
	private TimeoutListener onTimeOutListener = new TimeoutListener() {

		@Override
		public void onTimeOut() {
			try{
			((BaseActivity) getActivity()).showDefaultDialog(getString(R.string.Camera_Not_Connected), mIDefaultDialogClickListenter);
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * When the not-connected dialog's onStop runs, the wizard leaves for MainTab.
	 */
	private LifecycleListener mIDefaultDialogClickListenter = new LifecycleListener() {

		@Override
		public void onStop() {
			((BaseActivity) getActivity()).moveTo(MainTab.class, null);
		}

		@Override
		public void onStart() {
			
		}

		@Override
		public void onReset() {
			
		}
	};

	// Callbacks for the camera packet responses
	private ResponseDispatcher.CredentialListener networkListener = new ResponseDispatcher.CredentialListener(){

		@Override
		public void onResponse(int actionType, CredentialBlock value) {
			// Action 1 stores the CredentialBlock from the first GET and requests packet 151.
			// Action 0 calls refreshUI, which moves on during a set.
			switch(actionType){
			case 0:{
				refreshUI();
				break;}
			case 1:{
				mDataManager.credentialBlock = value;

				mXmppIPC.requestGetPacket(151, 0, mJid);
				break;}
			}
		}
	};


	private ResponseDispatcher.ChannelListListener wirelessListener = new ResponseDispatcher.ChannelListListener(){

		@Override
		public void onResponse(int resultCode, ChannelListReader value) {
			// On other models the list reply ends the chain: storing the reader and calling
			// refreshUI draws the list. resultCode 0 does nothing, so the timeout is left running.
			switch(resultCode){
			case 0:{

				break;}
			case 1:{
				mDataManager.channelListReader = value;
				refreshUI();
				break;}
			}
		}

	};

	private ResponseDispatcher.OptionListener networkListener6xxx = new ResponseDispatcher.OptionListener(){
		@Override
		public void onResponse(int actionType, OptionBlock value) {
			// Action 1 caches the OptionBlock and both tokens and then requests packet 1010.
			// Action 0 goes to setHttpCompleteUICheckBox.
			switch(actionType){
			case 0:{
				setHttpCompleteUICheckBox();
				break;}
			case 1:{
				mDataManager.optionBlock = value;

				mPrevWiredSettingToken = value.readString(OptionBlock.userRange);
				mPrevWirelessSettingToken = value.readString(OptionBlock.passwordRange);

				mXmppIPC.requestGetPacket(1010, 0, mJid);
				break;}
			}		
		}
	};

	private ResponseDispatcher.ModelChannelListListener wirelessListener6xxx = new ResponseDispatcher.ModelChannelListListener(){

		@Override
		public void onResponse(int resultCode, ModelChannelListReader value) {
			// Result 1 stores the scan in DataManager and then requests packet 1009; result 0 is
			// ignored.
			switch(resultCode){
			case 0:{

				break;}
			case 1:{
				mDataManager.modelChannelListReader = value;

				mXmppIPC.requestGetPacket(1009, 0, mJid);
				break;}
			}
		}
	};

	private ResponseDispatcher.ProfileListener ifExListener6xxx = new ResponseDispatcher.ProfileListener(){

		@Override
		public void onResponse(int actionType, ProfileBlock value) {
			// Action 1 caches the ProfileBlock and sends the token request with the wireless
			// token. Action 0 calls refreshUI.
			switch(actionType){
			case 0:{
				refreshUI();
				break;}
			case 1:{
				mDataManager.profileBlock = value;
				mXmppIPC.requestTokenPacket(mJid, mPrevWirelessSettingToken);
				break;}
			}
		}
	};

	private ResponseDispatcher.HashListener dot11Listener6xxx = new ResponseDispatcher.HashListener(){
		@Override
		public void onResponse(int resultCode, HashBlock value) {
			// On is6xxxModel() cameras the HashBlock reply ends the chain, and for GET refreshUI
			// reads the current AP name from it.
			switch(resultCode){
			case 0:{

				break;}
			case 1:{
				mDataManager.hashBlock = value;
				refreshUI();
				break;}
			}
		}
	};


}
