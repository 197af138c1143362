/*
 * Runs the login screen. It fills the id and password fields either from stored preferences or
 * from wizard extras in the launching intent, checks the input, may ask for confirmation on mobile
 * data, then starts a login through mLoginManager with a 45-second timeout. The status listener
 * registered in onResume acts only while isTryLogin is set. On an open state it saves the
 * credentials and the auto-login choice, opens MainTab and starts XmppService; on a closed state
 * it shows an error toast. Auto-login runs only after the notice popup reports dismissal, and
 * isDoubleTouch blocks repeated attempts until a failure, cancel or navigation clears it.
 */
package com.priveria.shc.main.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbelix.smartcam.CallManager.LoginState;
import com.ixbelix.smartcam.CallManager.LogoutReason;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.constant.Information.DataStore;
import com.priveria.shc.main.member.AccountIntro;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.xmpp.XmppService;
import com.jallatec.smartcam.R;

import unnamed.CameraUtils;
import unnamed.LogManager;
import unnamed.LoginManager;
import unnamed.NoticeListeners;
import unnamed.NoticeManager;
import unnamed.TimeoutListener;
import unnamed.ToastHelper;
import unnamed.UserPrefs;

/**
 * Implements the popup listener so that the notice popup's dismissal callbacks drive the
 * auto-login step.
 */
public class Login extends BaseActivity implements NoticeListeners.PopupListener{

	private static final String TAG = Login.class.getSimpleName();

	private InputMethodManager imm = null;
	/**
	 * Guard against repeated login attempts: set when a login click is accepted, cleared on input
	 * error, no network, an exception, cancelling the data dialog, a closed login state, or any
	 * moveTo.
	 */
	private boolean isDoubleTouch = false;
	private Activity mActivity = null;


	private EditText mEt_id = null;
	private EditText mEt_pwd = null;
	private CheckBox mChk_save_info = null;
	private CheckBox mChk_auto_login = null;
	private Button mBtn_login = null;

	private LinearLayout mLl_find_id = null;
	private LinearLayout mLl_find_pwd = null;
	private LinearLayout mLl_register = null;

	/**
	 * Whether credentials are remembered; read from preferences in initDataEternal and later kept
	 * equal to the remember-me checkbox by its listener.
	 */
	private boolean isSavedInfo = false;		
	private boolean isAutoLogin = false;
	/**
	 * Raw preference value, while isAutoLogin is the effective value after the notAutoLogin extra
	 * is applied.
	 */
	private boolean isPreferenceAutoLogin = false;	
	/**
	 * Checkbox states captured when the user opens registration; initUISetData restores them when
	 * the screen returns in a wizard mode.
	 */
	private boolean isTempAutoLogin = false;
	private boolean isTempSavedInfo = false;
	/**
	 * Kept in sync with the two fields by the text watchers; login, validation and saving all read
	 * these fields rather than the views.
	 */
	private String mInputId = "";
	private String mInputPwd = "";

	private int mWizardType = TYPE_WIZARD_NONE;
	/**
	 * Set once and never cleared here, so the simulated auto-login click happens at most once per
	 * activity instance.
	 */
	private boolean isTryAutoLogin = false;
	/**
	 * True from connectServer until a result is handled; the status listener ignores every update
	 * while it is false.
	 */
	private boolean isTryLogin = false;

	public static final String EXTRAS_NOT_AUTO_LOGIN = "notAutoLogin";
	public static final String EXTRAS_WIZARD_ID = "wizardId";
	public static final String EXTRAS_WIZARD_PASSWORD = "wizardPassword";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Order matters: views must exist before listeners attach, and initData must load
		// mWizardType and credentials before initUISetData fills the fields.
		try {		
			initUI();
			initData();		
			initEvent();
			initUISetData();	

			boolean isGranted = true;
			String[] permissions = new String[]{
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.RECORD_AUDIO,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_CONTACTS,
			};

			// Stops at the first permission that is not granted, then requests all four together
			// with request code 100.
			for(int i = 0 ; i < permissions.length ; i++){
				if(ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED){
					isGranted = false;
					break;
				}
			}

			if(!isGranted){
				ActivityCompat.requestPermissions(this, permissions, 100);
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy(){
		super.onDestroy();

		try {
			mXmppControl = null;
			imm = null;
			mActivity = null;
			mEt_id = null;
			mEt_pwd = null;
		} 
		catch (Exception e) {
			e.printStackTrace();
		}				
	}

	@Override
	public void onResume(){
		super.onResume();
		// The status listener is registered again on every resume, after the screen has been
		// built.
		initCallback();

		removeNotification();	

		try {
			mChk_save_info.setText(R.string.Remember_me);			
			mChk_auto_login.setText(R.string.Auto_Login);	

			// Dismissing or suppressing this popup calls back into autoLogin, so auto-login never
			// starts before the popup is handled.
			showNoticePopup();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}			
	}

	@Override
	public void onBackPressed() {
		// Back on this screen exits the application instead of returning to a previous activity.
		exitApplication();
	}

	@Override
	public void onNewIntent(Intent intent){	
		// The new intent is set first so that initData reads its extras; the whole screen,
		// including the content view, is then rebuilt.
		setIntent(intent);

		try {
			initUI();
			initData();		
			initEvent();
			initUISetData();	
		} 
		catch (Exception e) {
			e.printStackTrace();
		}

		super.onNewIntent(intent);
	}

	@Override
	public void onStart(){
		super.onStart();		
	}

	@Override
	public void initCallback(){
		LogManager.onLogStart();

		mLoginManager.setOnLoginStatusListener(new LoginManager.SHCLoginStatusListener() {

			public final void OnLoginStatus(LoginState loginState, LogoutReason logoutReason) {			
				LogManager.onLogStart();

				LogManager.onLogStart();


				// Only a login started by connectServer is handled; status changes arriving at
				// other times are ignored.
				if(isTryLogin){	

					LogManager.onLogStart();


					if(loginState.equals(LoginState.STATE_OPEN)){

						LogManager.onLogStart();

						stopTimeOut();

						// Credentials are stored together with the current remember-me checkbox
						// state.
						UserPrefs.saveUserInfo(mActivity, mChk_save_info.isChecked(), mInputId, mInputPwd);							
						saveAutoLogin();

						int wizardType = TYPE_WIZARD_NONE;						
						Intent intent = new Intent();
						intent = getIntent();
						Bundle bundle = intent.getExtras();

						// The wizard type is forwarded to MainTab and then reset to none in this
						// activity's intent, so a later rebuild from that intent falls into the
						// normal mode; for example TYPE_WIZARD_AUTO goes to MainTab once and the
						// intent then holds TYPE_WIZARD_NONE.
						if (bundle != null) {							
							wizardType = bundle.getInt("wizardType", TYPE_WIZARD_NONE);	
							bundle.putInt("wizardType", TYPE_WIZARD_NONE);	
							intent.putExtras(bundle);
							setIntent(intent);								
						}
						bundle = new Bundle();							
						bundle.putInt("wizardType", wizardType);						

						mWizardType = TYPE_WIZARD_NONE;

						bundle.putString("extrasLoginUserId", mInputId);
						bundle.putString("extrasLoginUserPw", mInputPwd);

						// moveTo also clears isDoubleTouch and writes notAutoLogin into this
						// intent, so returning here will not auto-login again.
						moveTo(MainTab.class, bundle);

						Intent i = new Intent();
						i.setClass(getApplicationContext(), XmppService.class);
						startService(i);						

						if(mLoginManager != null){
							mLoginManager.deleteLoginCount();
						}						
						isTryLogin = false;

						XmppService.saveDeviceList();

					}
					else if(loginState.equals(LoginState.STATE_CLOSED)){

						LogManager.onLogStart();

						isDoubleTouch = false;
						// An unauthorized reason gives the wrong-credentials toast and any other
						// reason except ERROR_NONE gives the server-failure toast; a close with
						// ERROR_NONE leaves the timeout running and isTryLogin set.
						if (logoutReason.equals(LogoutReason.ERROR_UNATHORIZED)) {							
							stopTimeOut();

							isTryLogin = false;

							ToastHelper.makeText(getApplicationContext(), R.string.Incorrect_Id_Password, Toast.LENGTH_LONG);
							ToastHelper.show();
						}
						else if(!logoutReason.equals(LogoutReason.ERROR_NONE)){							
							stopTimeOut();

							isTryLogin = false;
							ToastHelper.makeText(getApplicationContext(), R.string.Connect_Fail_Server, Toast.LENGTH_LONG);
							ToastHelper.show();
						}
					}
				}
			}
		});
	}

	private void initData(){
		LogManager.onLogStop();

		try {
			Intent intent = new Intent();
			intent = getIntent();
			// mWizardType must be read before initDataEternal, which chooses where credentials
			// come from based on it.
			mWizardType = intent.getIntExtra("wizardType", TYPE_WIZARD_NONE);

			LogManager.onLogStart();

			initDataFunctional();
			initDataEternal();		
		} 
		catch (Exception e) {
			e.printStackTrace();			
		}			
	}
	private void initDataFunctional(){
		// Must run before initDataEternal, which passes mActivity as the context for every
		// UserPrefs read.
		mActivity = this;
	}

	private void initDataEternal(){

		boolean isNotUseAutoLogin = getIntent().getBooleanExtra(EXTRAS_NOT_AUTO_LOGIN, false);
		isPreferenceAutoLogin = UserPrefs.isLoginAuto(mActivity);
		// Example: auto-login preference true with notAutoLogin true gives isAutoLogin false,
		// while isPreferenceAutoLogin stays true and still fills the fields.
		isAutoLogin = isNotUseAutoLogin ? false : isPreferenceAutoLogin;
		isSavedInfo = UserPrefs.isLoggedIn(mActivity);

		// Normal mode loads stored credentials only when they were remembered; both wizard modes
		// take the id and password from the intent extras instead.
		switch(mWizardType){
		case TYPE_WIZARD_NONE:
			if(isSavedInfo){
				mInputId = UserPrefs.getUserId(mActivity);
				mInputPwd = UserPrefs.getUserPassword(mActivity);
			}
			break;
		case TYPE_WIZARD_REGISTER_ONLY:
		case TYPE_WIZARD_AUTO:
			mInputId = getIntent().getStringExtra(EXTRAS_WIZARD_ID);
			mInputPwd = getIntent().getStringExtra(EXTRAS_WIZARD_PASSWORD);
			break;
		}		
	}

	private void showNoticePopup(){
		NoticeManager noticeManager = NoticeManager.getInstance(this);
		// The listener is set before show so a dismissal during show is still delivered; autoShow
		// is cleared only after show has run.
		noticeManager.popupListener = this;
		noticeManager.show();
		noticeManager.autoShow = false;
	}


	/**************************************************
	 *                 UI Methods Area
	 **************************************************/
	private void initUI(){
		LogManager.onLogStop();
		try {
			// Setting the content view again creates new views, so every view reference is fetched
			// again below.
			setContentView(R.layout.main);			

			initUILayout();
			initUIAttr();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}			
	}

	private void initUILayout(){
		mEt_id = (EditText) findViewById(R.id.et_id);
		mEt_pwd = (EditText) findViewById(R.id.et_pwd);
		mChk_save_info = (CheckBox) findViewById(R.id.chk_save_info);
		mChk_auto_login = (CheckBox) findViewById(R.id.chk_auto_login);
		mBtn_login = (Button) findViewById(R.id.btn_login);

		mLl_find_id = (LinearLayout) findViewById(R.id.ll_find_id);
		mLl_find_pwd = (LinearLayout) findViewById(R.id.ll_find_pwd);
		mLl_register = (LinearLayout) findViewById(R.id.ll_register);
	}

	private void initUIAttr(){	
		// Asks input methods that read private options to start in English mode.
		mEt_id.setPrivateImeOptions("defaultInputmode=english;");
		mEt_id.setClickable(true);
		mEt_id.setHint(getResources().getString(R.string.ID_Hint));

		mEt_pwd.setClickable(true);
		mEt_pwd.setHint(getResources().getString(R.string.Password_Hint));
		// The password field only accepts what CameraUtils.passwordFilters allow.
		mEt_pwd.setFilters(CameraUtils.passwordFilters);

		mEt_id.addTextChangedListener(new TextWatcher() {

			public final void afterTextChanged(Editable s) {

			}

			public final void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public final void onTextChanged(CharSequence s, int start,
					int before, int count) {

				// The whole field text is copied on every change, including changes made by
				// setText in initUISetData.
				mInputId = mEt_id.getText().toString();
			}
		});

		mEt_pwd.addTextChangedListener(new TextWatcher() {

			public final void afterTextChanged(Editable s) {

			}

			public final void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public final void onTextChanged(CharSequence s, int start,
					int before, int count) {

				mInputPwd = mEt_pwd.getText().toString();
			}
		});
	}

	private void initUISetData(){	
		LogManager.onLogStop();
		switch(mWizardType){

		// In normal mode, an auto-login preference fills the fields and ticks remember-me;
		// otherwise the fields are cleared when nothing is remembered and filled when it is.
		case TYPE_WIZARD_NONE:
			if(isPreferenceAutoLogin){
				mEt_id.setText(mInputId);
				mEt_pwd.setText(mInputPwd);	
				mChk_save_info.setChecked(true);	
			}
			else if(!isSavedInfo){
				mEt_id.setText("");
				mEt_pwd.setText("");
			}
			else{
				mEt_id.setText(mInputId);
				mEt_pwd.setText(mInputPwd);
			}
			break;
		case TYPE_WIZARD_AUTO:
			mEt_id.setText(mInputId);
			mEt_pwd.setText(mInputPwd);	
			break;
		case TYPE_WIZARD_REGISTER_ONLY:
			mEt_id.setText(mInputId);
			mEt_pwd.setText(mInputPwd);	
			break;
		}

		// Wizard modes restore the checkbox states captured before registration; normal mode shows
		// the stored preferences.
		boolean isSetup = (mWizardType == TYPE_WIZARD_REGISTER_ONLY || mWizardType == TYPE_WIZARD_AUTO) ? true : false;



		if(isSetup){
			mChk_save_info.setChecked(isTempSavedInfo);
			mChk_auto_login.setChecked(isTempAutoLogin);

		}else{
			mChk_save_info.setChecked(isSavedInfo);
			mChk_auto_login.setChecked(isPreferenceAutoLogin);

		}



		// Auto-login is only allowed with remember-me; example: remember-me false with auto-login
		// preference true leaves auto-login unticked and disabled.
		if(mChk_save_info.isChecked()){
			mChk_auto_login.setEnabled(true);
		}
		else{
			mChk_auto_login.setEnabled(false);
			mChk_auto_login.setChecked(false);
		}		
	}

	private void initEvent(){


		LogManager.onLogStart();

		removeNotification();

		// Keeps the same rule live as the user toggles remember-me, and mirrors the new state into
		// isSavedInfo.
		mChk_save_info.setOnCheckedChangeListener(new OnCheckedChangeListener() {					

			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mChk_auto_login.setEnabled(true);

				}
				else{
					mChk_auto_login.setEnabled(false);
					mChk_auto_login.setChecked(false);

				}				
				isSavedInfo = isChecked;
			}
		});

		mBtn_login.setOnClickListener(new OnClickListener() {					

			public final void onClick(View v) {

				LogManager.onLogStart();

				try {
					

					// The guard is tested before checkInput so repeated taps show no toasts;
					// checkInput clears the guard itself when the input is rejected.
					if (!isDoubleTouch && checkInput()) {
						isDoubleTouch = true;

						// On mobile data the charge-warning dialog is shown unless the user
						// earlier confirmed it with its checkbox ticked, which saveCheck3G stored.
						if(CameraUtils.is3gConnected(mActivity)){

							SharedPreferences preferences = getSharedPreferences(DataStore.SAVE_XMPP_SERVICE.name(), MODE_PRIVATE);
							if (!preferences.getBoolean(DataStore.CHECK_LOGIN_3G.name(), false)) {
								checkNetworkStatus().show();
							}
							else {
								connectServer();
							}	
						}
						else{
							connectServer();
						}						
					}
				}
				catch (Exception e) {
					// Clears the guard so the button works again after an unexpected failure.
					isDoubleTouch = false;
					e.printStackTrace();
				}
			}					
		});	

		mLl_find_id.setOnClickListener(new OnClickListener() {					

			public final void onClick(View v) {
				try {
					Bundle bundle = new Bundle();
					// FIND_TYPE is 0 from the find-id row and 1 from the find-password row.
					bundle.putInt("FIND_TYPE", 0);
					moveTo(FindAccount.class, bundle);
				} 
				catch (Exception e) {
					e.printStackTrace();
				}				
			}					
		});	

		mLl_find_pwd.setOnClickListener(new OnClickListener() {					

			public final void onClick(View v) {
				try {
					Bundle bundle = new Bundle();
					bundle.putInt("FIND_TYPE", 1);
					moveTo(FindAccount.class, bundle);
				} 
				catch (Exception e) {
					e.printStackTrace();
				}	
			}					
		});	

		mLl_register.setOnClickListener(new OnClickListener() {

			public final void onClick(View v) {
				try {

					// Checkbox states are saved before leaving because they are restored on return
					// in a wizard mode.
					isTempAutoLogin = mChk_auto_login.isChecked();
					isTempSavedInfo = mChk_save_info.isChecked();

					moveTo(AccountIntro.class, null);
				} 
				catch (Exception e) {
					e.printStackTrace();
				}		
			}				
		});	
	}

	private void autoLogin(){

		LogManager.onLogStop();

		LogManager.onLogStop();

		LogManager.onLogStop();

		// Wizard modes connect directly whatever the auto-login setting; normal mode simulates a
		// button click, so validation, the double-tap guard and the mobile-data dialog all still
		// apply.
		switch(mWizardType){
		case TYPE_WIZARD_REGISTER_ONLY:
		case TYPE_WIZARD_AUTO:
			runOnUiThread(new Runnable() {						
				public final void run() {
					connectServer();									
				}
			});			
			break;
		default:

			if(isAutoLogin){
				if(!isTryAutoLogin){
					isTryAutoLogin = true;				
					runOnUiThread(new Runnable() {						
						public final void run() {
							mBtn_login.performClick();

						}
					});				
				}
			}

			break;
		}		
	}

	private void setAleadyFirstLogin(){
		// Writes notAutoLogin true into this activity's current intent so the next initData run
		// with it turns auto-login off.
		LogManager.onLogStart();
		Intent intent = getIntent();				
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		} 
		bundle.putBoolean("notAutoLogin", true);
		getIntent().putExtras(bundle);
		setIntent(getIntent());		
	}

	private void connectServer(){
		// A login is only attempted when mobile data or Wi-Fi is connected; otherwise a toast is
		// shown and the guard is cleared.
		boolean is3gConnected = CameraUtils.is3gConnected(getApplicationContext());
		boolean isWifiConnected = CameraUtils.isWifiConnected(getApplicationContext());

		if(is3gConnected || isWifiConnected){
			try {
				// Set before the login call so the status listener accepts the result that
				// follows.
				isTryLogin = true;

				removeNotification();

				// After 45000 ms, that is 45 seconds, without stopTimeOut being called, the login
				// manager is stopped and a server-failure toast is shown.
				startTimeOutCheck(45000, new TimeoutListener() {

					public final void onTimeOut() {

						if (mLoginManager != null) {
							mLoginManager.stop();



							ToastHelper.makeText(getApplicationContext(), R.string.Connect_Fail_Server, Toast.LENGTH_LONG);
							ToastHelper.show();
						}
					}
				});		

				mLoginManager.login(mInputId, mInputPwd, false);

				LogManager.onLogStart();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{


			ToastHelper.makeText(getApplicationContext(), getString(R.string.Network_Disconnected), Toast.LENGTH_LONG);
			ToastHelper.show();

			isDoubleTouch = false;
		}				
	}

	public Dialog checkNetworkStatus() {
		// Builds the mobile-data warning: OK stores the checkbox and connects, while Cancel or the
		// back key only clears the guard.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_custom_check_3g, null);
		dialog.setContentView(v);

		TextView textView = (TextView) v.findViewById(R.id.xmlMainCheck3GCheckText);
		textView.setText(getResources().getString(R.string.Incur_Additional_Charges_Using_WCDMA));

		final CheckBox checkBox = (CheckBox) v.findViewById(R.id.xmlMainCheck3GCheckBox);

		Button ok = (Button) v.findViewById(R.id.xmlMainCheck3GCheckOKBtn);
		ok.setText(getResources().getString(R.string.OK));
		ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					// The checkbox value is stored whether ticked or not, so leaving it unticked
					// keeps the warning for the next login.
					saveCheck3G(checkBox.isChecked());
					connectServer();
					dialog.dismiss();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		Button cancel = (Button) v.findViewById(R.id.xmlMainCheck3GCheckCancelBtn);
		cancel.setText(getResources().getString(R.string.Cancel));
		cancel.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				try {
					dialog.cancel();
					isDoubleTouch = false;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				isDoubleTouch = false;
			}
		});
		return dialog;
	}

	private void removeNotification() {
		try {
			NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);		
			// Cancels the notification with id 5222 posted by this app; any failure is only
			// printed.
			nm.cancel(5222);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}	

	/**
	 * SharedPreferences methods
	 */

	private boolean getAutoLoginStatus(SharedPreferences preferences){

		// Returns false when the LOGIN_AUTO_STATUS key has never been written.
		return preferences.getBoolean(DataStore.LOGIN_AUTO_STATUS.name(), false);		
	}	

	private void showKeypad(){
		// The input method service is fetched lazily, and the keyboard for the id field is shown
		// after a 200 ms delay.
		if (imm == null)
			imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		new Handler().postDelayed(new Runnable() {

			public void run() {
				if (imm != null) {
					imm.showSoftInput(mEt_id, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, 200);
	}

	private void saveAutoLogin(){
		try {
			// Stores the auto-login checkbox state, which initUISetData has already forced to
			// false whenever remember-me is off.
			UserPrefs.setLoginAuto(mActivity, mChk_auto_login.isChecked());
		}
		catch (Exception e) {
			e.printStackTrace();
		}			
	}

	private void saveCheck3G(boolean isCheck3g){

		try {		
			SharedPreferences pref = getSharedPreferences(DataStore.SAVE_XMPP_SERVICE.name(), MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(DataStore.CHECK_LOGIN_3G.name(), isCheck3g);
			// commit writes synchronously, so the value is stored before connectServer runs in the
			// OK handler.
			editor.commit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Function methods
	 */	

	private boolean checkInput() {	

		// The id is checked before the password and only the first problem is reported; example:
		// both blank shows only the id message. Any failure clears isDoubleTouch.
		boolean result = false;

		try 
		{
			if(CameraUtils.isBlank(mInputId)){

				String message = String.format("%s\n%s", 
						getString(R.string.Input_Error),
						getString(R.string.ID_Hint));

				ToastHelper.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
				ToastHelper.show();

				result = false;
			}
			else if(CameraUtils.isBlank(mInputPwd)){

				String message = String.format("%s\n%s", 
						getString(R.string.Input_Error),
						getString(R.string.Password_Hint));

				ToastHelper.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
				ToastHelper.show();

				result = false;			
			}	

			else{
				result = true;
			}
		} catch(Exception e) {

			result = false;
		}

		if(result == false){
			isDoubleTouch = false;
		}
		return result;
	}



	/**
	 * Override methods
	 */	

	@Override
	public void moveTo(Class<?> classes, Bundle bundle) {	

		// Every navigation from this screen clears the guard and disables auto-login for this
		// intent before the base class switches screens.
		isDoubleTouch = false;
		setAleadyFirstLogin();
		super.moveTo(classes, bundle);
	}



	/**
	 * Popup methods
	 */	


	@Override
	public void onPopupDismiss() {
		// Dismissing the notice popup continues with the auto-login step.
		LogManager.onLogStart();
		try {			
			autoLogin();			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPopupNotShowAgain() {
		// Choosing not to show the popup again also continues with the auto-login step.
		LogManager.onLogStart();
		try {			
			autoLogin();			
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
