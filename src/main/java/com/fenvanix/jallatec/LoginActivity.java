/*
 * Login screen that checks connectivity, collects a user name and password, remembers them
 * according to two mutually exclusive checkboxes and passes them to UserCam for validation once
 * permissions are granted. It also holds the server path: getXmlData posts the credentials and
 * pull-parses the XML reply into XmlData entries kept in m_xmlData, checkInstallation counts
 * distinct installation numbers in those entries, and getCameraList rebuilds the stored camera
 * list and channel map from them, so getXmlData must run before the other two. Help buttons open
 * static QuickAction pop-ups built in setTooltips, and the legal button shows a country-specific
 * notice.
 */
package com.fenvanix.jallatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.common.BaseActivity;
import com.jallatec.smartcam.UserCam;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import unnamed.ActionItem;
import unnamed.QuickAction;

public class LoginActivity extends BaseActivity implements View.OnClickListener, TopTitleBar.OnTopTitleListener
{
	/**
	 * Same object as this, kept so listeners and helpers can reach the activity; onCreate assigns
	 * it before any view lookup.
	 */
	private Activity		mActivity;
	/**
	 * Network-error dialog currently shown, or null; onStart runs the connectivity check only
	 * while it is null, and onStop clears it.
	 */
	private AlertDialog		mAlertDlg;
	private Camera 			mCamera;
	private CameraList 		mCameraList;
	private ChannelMap 		mChannelMap;
	/**
	 * Last idError read from an ERROR tag, or "0" once a CAMARA element has been parsed.
	 */
	private String			mLoginResult;
	private String			mLoginDesc;
	/**
	 * Text of the Titular element from the last reply.
	 */
	private String 			mCustomer;
	/**
	 * Set by checkInstallation only when exactly one installation number was found.
	 */
	private String 			mInstallation;
	private UserSettings 	mSettings;
	private LocaleManager mLocaleManager;
	/**
	 * Private preferences file holding the remembered user_id and user_password strings.
	 */
	private SharedPreferences passcodePref;
	private TopTitleBar		mTopTitleBar;
	/**
	 * Entries from the last getXmlData call; the same list instance is cleared and refilled on
	 * each call, so references returned earlier change with it.
	 */
	ArrayList<XmlData> m_xmlData = null;
	// Drop-down windows
	private static QuickAction quickActionName;
	private static final int ID_HELP_NAME = 1;
	private static QuickAction quickActionPass;
	private static final int ID_HELP_PASS = 2;
	/**
	 * Restored from UserSettings in onCreate; they decide which saved fields are preloaded and
	 * which checkbox starts checked.
	 */
	private boolean mUsePasscode = false;
	private boolean mUseCode = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mSettings = new UserSettings(this);
		mLocaleManager = new LocaleManager(this);
		// Runs before setContentView, so any locale it sets is in place when the layout's strings
		// are loaded.
		mLocaleManager.setLocale();

		mActivity = this;
		mActivity.setContentView(R.layout.login_activity);
		if(mActivity==null)
			return;

		ImageButton btnHelpPass = (ImageButton) mActivity.findViewById(R.id.btn_help_pass);
		ImageButton btnHelpName = (ImageButton) mActivity.findViewById(R.id.btn_help_name);
		btnHelpName.setOnClickListener(showToolTipName);
		btnHelpPass.setOnClickListener(showToolTipPass);
		// Builds the static pop-ups the two listeners above show; the listeners read those fields
		// only at click time.
		setTooltips();

		Button btnLegal = (Button) mActivity.findViewById(R.id.mostrar);
		btnLegal.setOnClickListener(this);
		btnLegal.setText(mActivity.getString(R.string.login_legal_string));

		Button btnEnterLogin = (Button) mActivity.findViewById(R.id.enter_login);
		btnEnterLogin.setOnClickListener(this);

		mCameraList = new CameraList(this);
		mChannelMap = new ChannelMap(this);

		// Preferences
		passcodePref = mActivity.getSharedPreferences("sharedPref",Activity.MODE_PRIVATE);

		mAlertDlg = null;
		
		mUsePasscode = mSettings.isPasswordRemind();
		mUseCode = mSettings.isUserRemind();

		// Preloaded
		if(mUsePasscode) {
			// The password reminder fills both fields from preferences; with only the user
			// reminder the id is restored and the password left blank; otherwise both start empty.
			// Missing preference keys read as an empty string.
			String savedId = passcodePref.getString("user_id", "");
			String savedPassword = passcodePref.getString("user_password", "");
			EditText userId = (EditText) mActivity.findViewById(R.id.userid);
			userId.setText(savedId);
			EditText userPassword = (EditText) mActivity.findViewById(R.id.userpassword);
			userPassword.setText(savedPassword);

		} else if(mUseCode) {
			String savedId = passcodePref.getString("user_id", "");
			EditText userId = (EditText) mActivity.findViewById(R.id.userid);
			userId.setText(savedId);
			EditText userPassword = (EditText) mActivity.findViewById(R.id.userpassword);
			userPassword.setText("");

		} else {
			EditText userId = (EditText) mActivity.findViewById(R.id.userid);
			userId.setText("");
			EditText userPassword = (EditText) mActivity.findViewById(R.id.userpassword);
			userPassword.setText("");
		}
		
		CheckBox acceptLopd = (CheckBox) mActivity.findViewById(R.id.acceptlopd);
		// The acceptance box starts checked; validateFields rejects a login if the user unchecks
		// it.
		acceptLopd.setChecked(true);
		final CheckBox saveUserPass = (CheckBox) mActivity.findViewById(R.id.saveuserpass);
		final CheckBox saveUser = (CheckBox) mActivity.findViewById(R.id.saveuser);
		
		// The two listeners keep the remember checkboxes mutually exclusive: checking one unchecks
		// the other, while unchecking leaves the other alone.
		saveUserPass.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					((CheckBox) mActivity.findViewById(R.id.saveuser)).setChecked(false);
				} 
			}
		});
		
		saveUser.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					((CheckBox) mActivity.findViewById(R.id.saveuserpass)).setChecked(false);
				}
			}
		});
		
		// Set Checkbox
		if(mUsePasscode) {
			// Set after the listeners are installed, so each call here also unchecks the opposite
			// box.
			saveUserPass.setChecked(true);
		}
		if(mUseCode) {
			saveUser.setChecked(true);
		}

		TextView versionTxt = (TextView) mActivity.findViewById(R.id.textVersion);
		try {
			// On NameNotFoundException the version label keeps its layout text.
			PackageInfo pinfo = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), 0);
			versionTxt.setText("Ver. " + pinfo.versionName);
		}
		catch (PackageManager.NameNotFoundException e) {}

		// Back on the title bar finishes the activity; the setting button is disabled and
		// onTopTitleSetting does nothing.
		mTopTitleBar = (TopTitleBar) mActivity.findViewById(R.id.login_toptitlebar);
		mTopTitleBar.disableSettingButton();
		mTopTitleBar.setVisiableAllTextBox(false);
		mTopTitleBar.setTopTitleListener(this);

		mActivity = this;
	}

	public void onStart() 
	{
		super.onStart();
		
		// Skipping the check while a dialog is up avoids stacking a second error dialog; onStop
		// resets the field so returning to the screen checks again.
		if(mAlertDlg==null)
			checkToNetworkStatus();
	}

	public void onStop() {
		super.onStop();
		if(mAlertDlg!=null)
		{
			mAlertDlg.dismiss();
			mAlertDlg = null;
		}
	}

	private void checkToNetworkStatus()
	{
		// Wi-Fi info is read directly; mobile info is null-checked because devices without
		// cellular hardware return null for it. The error dialog appears only when neither is
		// connected.
		ConnectivityManager connManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		boolean isWifiConn = wifi.isConnected();

		boolean isMobileConn = false;
		NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(mobile != null) {
			isMobileConn = mobile.isConnected();
		}
		
		if(isWifiConn == false && isMobileConn == false)
		{
			showDialog();
		}
	}

	private void showDialog() 
	{
		// Not cancelable, so the only way out is OK, which closes this activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(mActivity.getString(R.string.fatal_error))
		.setMessage(mActivity.getString(R.string.err_network_not_reachable))
		.setCancelable(false)
		.setPositiveButton(mActivity.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				mActivity.finish();
			}
		});
		mAlertDlg = builder.create();
		mAlertDlg.show();	
	}

	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.enter_login:
			if (validateFields())
			{
				// Read only after validateFields has confirmed neither is empty; they are stored
				// untrimmed, while getXmlData trims them before sending.
				String strUser 		= ((EditText) mActivity.findViewById(R.id.userid)).getText().toString();
				String strPassword 	= ((EditText) mActivity.findViewById(R.id.userpassword)).getText().toString();

				try
				{
					// Password remind
					SharedPreferences.Editor editor = passcodePref.edit();
					CheckBox cbPass = ((CheckBox) mActivity.findViewById(R.id.saveuserpass));
					CheckBox cbUsername = ((CheckBox) mActivity.findViewById(R.id.saveuser));

					// Save-password takes precedence if both boxes are checked, and the two
					// UserSettings flags are never both set, so onCreate sees at most one
					// reminder. Unused fields are overwritten with empty strings rather than
					// removed.
					if(cbPass.isChecked()) {
						mSettings.setUserRemind(false);
						mSettings.setPasswordRemind(true);
						editor.putString("user_id", strUser);
						editor.putString("user_password", strPassword);

					} else if(cbUsername.isChecked()) {
						mSettings.setUserRemind(true);
						mSettings.setPasswordRemind(false);
						cbPass.setChecked(false);
						editor.putString("user_id", strUser);
						editor.putString("user_password", "");

					} else {
						mSettings.setUserRemind(false);
						mSettings.setPasswordRemind(false);
						cbPass.setChecked(false);
						editor.putString("user_id", "");
						editor.putString("user_password", "");
					}
					// apply writes asynchronously, so the values may not yet be on disk when
					// validation starts.
					editor.apply();

					// Validation starts only when PermissionUtils reports the permissions granted;
					// otherwise this click ends here. Exceptions from saving or validating are
					// only printed.
					if(PermissionUtils.checkAppPermissions(this)) {
						UserCam.validateStoreUserAndPassCams(strUser, strPassword, mActivity);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
		case R.id.mostrar:
			// Chile uses its own title and message, Italia the short title with its own message,
			// and every other country the short title and message; title and body are joined by a
			// blank line.
			int country = mSettings.getCountry();
			String shortTitle = mActivity.getString(R.string.dlg_title_legal);
			String longTitle = mActivity.getString(R.string.dlg_title_legal_chile);
			String shortMessage = mActivity.getString(R.string.dlg_msg_legal);
			String longMessage = mActivity.getString(R.string.dlg_msg_legal_chile);

			if (country == LocaleManager.INDEX_CHILE)
			{
				String legal = longTitle
						+ "\n\n"
						+ longMessage;
				alertMessage(legal);
			}
			else
			{
				if (country == LocaleManager.INDEX_ITALIA)
				{
					String legal = shortTitle
							+ "\n\n"
							+ mActivity.getString(R.string.dlg_msg_legal_italia);
					alertMessage(legal);
				}
				else
				{
					String legal = shortTitle
							+ "\n\n"
							+ shortMessage;
					alertMessage(legal);
				}
			}
			break;
		default:
			break;
		}
	}

	private void showToast(String aMsg)
	{
		Toast.makeText(this, aMsg, Toast.LENGTH_LONG).show();
	}

	private boolean validateFields() {
		// Checks user name, password and acceptance box in that order and stops at the first
		// failure with a dialog. Only an exactly empty string fails, so whitespace-only input
		// passes.
		EditText userId = (EditText) mActivity.findViewById(R.id.userid);
	    if (userId.getText().toString().equals(""))
	    {
			alertMessage(mActivity.getString(R.string.error_fill_username));
			return false;
	    }
		EditText userPassword = (EditText) mActivity.findViewById(R.id.userpassword);
	    if (userPassword.getText().toString().equals(""))
	    {
			alertMessage(mActivity.getString(R.string.error_fill_password));
			return false;
	    }
		CheckBox acceptLopd = (CheckBox) mActivity.findViewById(R.id.acceptlopd);
	    if (!(acceptLopd.isChecked())) {
			alertMessage(mActivity.getString(R.string.error_accept_lopd));
			return false;
	    }
	    return true;
	}

	private void alertMessage(String s) {
		// Fixed OK label; unlike the network dialog it is not stored, so onStop does not dismiss
		// it.
		new AlertDialog.Builder(this)
		.setMessage(s)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		})
		.create()
		.show();  
	}

	public int getCameraList()
	{
		// Saved cameras are read before the list is wiped so per-camera audio and tour values can
		// be carried over by name.
		ArrayList<Camera> tempCam = mCameraList.all();
		mCameraList.deleteAllCamera();
		mChannelMap.resetAllChannel();
		
		int idx = 0;
		for (XmlData mexml:m_xmlData)
		{
			mCamera = new Camera();

			mCamera.mCamid = idx + 1;
			mCamera.mRank = idx;
			mCamera.mName = mexml.d_descrip;
			mCamera.mHostname = mexml.d_IP;
			// Missing ports fall back to 80 and 443; a non-numeric value throws
			// NumberFormatException out of this method.
			if (mexml.d_MovPort == null) {
				mCamera.mPort = 80;
			}
			else {
				mCamera.mPort = Integer.parseInt(mexml.d_MovPort.toString());
			}
			if (mexml.d_HttpPort == null) {
				mCamera.mHttpsPort = 443;
			}
			else {
				mCamera.mHttpsPort  = Integer.parseInt(mexml.d_HttpPort.toString());
			}
			mCamera.mUsername = mexml.d_User;
			mCamera.mPassword = mexml.d_Password;
			// Every camera starts on channel 2, unrotated and with audio on unless a saved camera
			// overrides audio.
			mCamera.mChannel = 2;
			mCamera.mRotate = false;
			mCamera.mAudio = true;

			// Check Audio and Some saved values
			for(int ii=0; ii<tempCam.size(); ii++)
			{
				if(mCamera.mName.equals(tempCam.get(ii).mName)) {
					mCamera.mAudio = tempCam.get(ii).mAudio;
					mCamera.mTour = tempCam.get(ii).mTour;
					mCamera.mTourTime = tempCam.get(ii).mTourTime;
					break;
				}
			}

			if (mexml.d_NUMINST != null) {
				mCamera.mNumInstallation = mexml.d_NUMINST.toString();
			}
			if (mexml.d_Mac != null) {
				mCamera.mMacAddress = mexml.d_Mac.toString();
			}

			if(!mCamera.mHostname.equals("0.0.0.0"))
			{
				mCameraList.insertCamera(mCamera);
				mChannelMap.setCameraAtIndex(mCamera, idx);
				idx++;
			}
			mCamera = null;
		}

		// Always 0; the results live in mCameraList and mChannelMap.
		return 0;
	}

	public boolean checkInstallation()
	{
		// Collect the distinct installation numbers
		Iterator<XmlData> it = m_xmlData.iterator();
		ArrayList<String> customer = new ArrayList<String>();
		while (it.hasNext()) {
			XmlData cd = it.next();
			if (!(customer.contains(cd.d_NUMINST)))
			{
				customer.add(cd.d_NUMINST.toString());
			}
		}

		if (customer.size() > 1)
		{
			return true;
		}
		else
		{
			if (customer.size() == 1)
			{
				mInstallation = customer.get(0).toString();
			}
			return false;
		}
	}

	public ArrayList<XmlData> getXmlData(String aUser, String aPassword)
	{
		// Credentials go as form parameters, trimmed, followed by locale-specific extras from
		// LocaleManager.
		String strUrl = mLocaleManager.getConnectServerURL();

		// Parameter
		String parameters = "";
		parameters = "txtUser=" + aUser.trim() + "&txtPassword=" + aPassword.trim();

		parameters += mLocaleManager.getExtraConnParameters();

		// Reuses one list, so callers holding the previous result see it emptied.
		if (m_xmlData == null) {
			m_xmlData = new ArrayList<XmlData>();
		} else {
			m_xmlData.clear();
		}

		XmlData xmldata = null;

		try 
		{
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			pullParserFactory.setNamespaceAware(true);
			
			XmlPullParser parser = pullParserFactory.newPullParser();
			String tagName;

			// XML Parsing
			StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(tp);
			
			String xmlData = "";

			// XML file download
			CHttpUtil conn = new CHttpUtil();
			xmlData = conn.DownloadHtml(strUrl, parameters);
			
			// Newlines and tabs are stripped so indentation does not appear as text events between
			// tags.
			xmlData = xmlData.replace("\n", "");
			xmlData = xmlData.replace("\t", "");

			parser.setInput(new StringReader(xmlData));

			int eventType = parser.getEventType();
			// ERROR makes a standalone entry carrying idError and dsError. CAMARA opens an entry
			// with result "0" that the child tags NUMINST, IP, ports, User and Password fill, and
			// the matching END_TAG appends it. Child tags met outside a CAMARA have no current
			// entry.
			while (eventType != XmlPullParser.END_DOCUMENT) 
			{
				if(eventType == XmlPullParser.START_DOCUMENT) 
				{
					System.out.println("Start document");
				} 
				else if(eventType == XmlPullParser.END_DOCUMENT) 
				{
					System.out.println("End document");
				} 
				else if(eventType == XmlPullParser.START_TAG) 
				{
					tagName = parser.getName();
					if(tagName.equals("ERROR")) 
					{
						xmldata = new XmlData();
						for(int i=0; i<parser.getAttributeCount(); i++) 
						{
							if(parser.getAttributeName(i).equals("idError")) 
							{
								mLoginResult = parser.getAttributeValue(i);
								xmldata.d_result = mLoginResult;
							}
							else if(parser.getAttributeName(i).equals("dsError")) 
							{
								mLoginDesc = parser.getAttributeValue(i);
								xmldata.d_resDesc = mLoginDesc;
							}
						}
						m_xmlData.add(xmldata);
					}
					else
					{
						if (tagName.equals("CAMARAS")) 
						{
							if (parser.getAttributeName(0).equals("Total")) 
							{
							}
						}
						
						if(tagName.equals("Titular"))
						{
							// nextText moves the parser to the element's END_TAG, so the next() at
							// the loop end continues after it.
							mCustomer = parser.nextText();
						}
						
						if (tagName.equals("CAMARA"))
						{
							xmldata = new XmlData();
							mLoginResult = "0";
							xmldata.d_result = mLoginResult;
							for (int i=0; i<parser.getAttributeCount(); i++) 
							{
								if(parser.getAttributeName(i).equals("IdInterno")) 
								{
									xmldata.d_IdInterno = parser.getAttributeValue(i);
								}
								else if(parser.getAttributeName(i).equals("descrip")) 
								{
									xmldata.d_descrip = parser.getAttributeValue(i);
								}
								else if(parser.getAttributeName(i).equals("connection")) 
								{
									xmldata.d_connection = parser.getAttributeValue(i);
								}
							}
						}
						
						if(tagName.equals("NUMINST")) 
						{
							xmldata.d_NUMINST = parser.nextText();
						}
						else if(tagName.equals("IP")) 
						{
							xmldata.d_IP = parser.nextText();
						} 
						else if(tagName.equals("HttpPort")) 
						{
							xmldata.d_HttpPort = parser.nextText();
						} 
						else if(tagName.equals("RtspPort")) 
						{
							xmldata.d_RtspPort = parser.nextText();
						}
						else if(tagName.equals("MovPort"))
						{
							xmldata.d_MovPort = parser.nextText();
						}
						else if(tagName.equals("User"))
						{
							xmldata.d_User = parser.nextText();
						}
						else if(tagName.equals("Password"))
						{
							xmldata.d_Password = parser.nextText();
						}
					}
				} 
				else if(eventType == XmlPullParser.END_TAG) 
				{
					if (parser.getName().equals("CAMARA")) 
					{
						m_xmlData.add(xmldata);
						xmldata=null;
					}
				} 

				eventType = parser.next();
			}
		} 
		catch (Exception e) 
		{
			// Any failure in download or parsing is only printed; the caller gets whatever entries
			// were collected before it, possibly an empty list.
			String sstr = e.getMessage();
			System.out.println(sstr);
		}

		return m_xmlData;
	}
	
	private void setTooltips() 
	{
		ActionItem itInfoName  = new ActionItem(ID_HELP_NAME, mActivity.getResources().getString(R.string.help_name));
		ActionItem itInfoPass  = new ActionItem(ID_HELP_PASS, getResources().getString(R.string.help_pass));

		// The static pop-ups are rebuilt on every onCreate and bound to the newest activity.
		quickActionName  = new QuickAction(this, 0);
		quickActionPass  = new QuickAction(this, 0);

		quickActionName.addItem(itInfoName);
		quickActionPass.addItem(itInfoPass);
	}
	
	View.OnClickListener showToolTipName = new View.OnClickListener() {
		public void onClick(View v) {
		 	quickActionName.show(v); 
		}	
	};

	View.OnClickListener showToolTipPass = new View.OnClickListener() {
	 	public void onClick(View v) {
	 		quickActionPass.show(v);  
	 	}
	};

	@Override
	public void onTopTitleBack() {
		mActivity.finish();

	}

	@Override
	public void onTopTitleSetting() {

	}

}
