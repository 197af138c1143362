/*
 * Welcome screen that shows installer data received as intent extras and copies it into static
 * fields on the application class. The continue button starts a credential check through
 * UserSession. The demo button opens a WiFi setup screen chosen by whether WiFi is connected.
 * onResume requests a notice and starts a 3000 ms timeout; either the timeout or a successful HTTP
 * callback posts mRunnable, which closes this screen and opens RootActivity with MOVE_TO_LOGIN.
 * onPause removes a pending post. Both posting paths skip the post while mHandler is null, and it
 * stays null until initialize runs.
 */
package com.jallatec.smartcam.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvanix.jallatec.TopTitleBar;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.constant.Information;
import com.priveria.shc.main.wizard.WifiDirectGuideActivity;
import com.priveria.shc.main.wizard.WifiOnActivity;
import com.jallatec.smartcam.InstVeriCamApplication;
import com.jallatec.smartcam.R;

import unnamed.AppSettings;
import unnamed.CameraUtils;
import unnamed.NoticeListeners;
import unnamed.NoticeManager;
import unnamed.TimeoutListener;
import unnamed.UserSession;

public class Intro extends BaseActivity implements NoticeListeners.HttpListener{
	private static final String TAG = Intro.class.getSimpleName();
	private TopTitleBar mTopTitleBar;
    private LinearLayout mInstallerDataLy;
    /**
     * Holds this activity so the anonymous click listener can pass it on as a Context.
     */
    private Context mActivity;
	/**
	 * Created together in initialize(). Every post first checks mHandler for null.
	 */
	private Handler mHandler = null;
	private Runnable mRunnable = null;
	private TextView installerTv,installationTv,countryTv,maintenanceTv;
	private String installer,country,installation,maintenance;
	private Button continueBt,mBtn_demo;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wellcome_activity);

		mActivity = this;
		initData();
		InstVeriCamApplication.setCurrentContext(this);
		
		// Writes false under the STOP_SERVICE key in the private preferences file named after
		// SAVE_XMPP_SERVICE. commit writes synchronously on this thread.
		SharedPreferences settings = getSharedPreferences(Information.DataStore.SAVE_XMPP_SERVICE.name(), MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(Information.DataStore.STOP_SERVICE.name(), false);
		editor.commit();
		
		TextView textVersion = (TextView)findViewById(R.id.textVersion);
		// If the package lookup throws NameNotFoundException, the version label is left as the
		// layout set it.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
	
			
			textVersion.setText("Ver. "+version);
			
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
	
	private void initialize() {
		mHandler = new Handler();
		
		mRunnable = new Runnable() {
			public void run() {
				// finish() comes first so this screen does not stay on the back stack behind the
				// root activity.
				finish(); 
				Intent rootIntent = new Intent(Intro.this, RootActivity.class);
				rootIntent.putExtra("flag", RootActivity.MOVE_TO_LOGIN);
				startActivity(rootIntent);
				// Sets the fade and hold animations for this transition, so it has to follow
				// startActivity.
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		};
	}
	
	
	private void initData() {
		mTopTitleBar = (TopTitleBar) this.findViewById(R.id.front_toptitlebar);
        mTopTitleBar.disableSettingButton();
        mTopTitleBar.disableBackButton();
        mTopTitleBar.setVisiableAllTextBox(false);
        
        installerTv = (TextView) this.findViewById(R.id.installer_tv);
        installationTv = (TextView) this.findViewById(R.id.installation_tv);
        countryTv = (TextView) this.findViewById(R.id.country_tv);
        maintenanceTv = (TextView) this.findViewById(R.id.maintenance_tv);
        continueBt = (Button) this.findViewById(R.id.continue_bt);
        mBtn_demo = (Button) this.findViewById(R.id.btn_demo);
        mInstallerDataLy = (LinearLayout) this.findViewById(R.id.installer_data);
        
        Bundle bundle = null;
		bundle = getIntent().getExtras();
		// A missing key gives null for that field. Only installation is trimmed, so the other
		// values keep any surrounding spaces.
		if(bundle != null){
			try {
				installer =bundle.getString("installer") ;
				country =bundle.getString("country") ;
				installation =bundle.getString("installation") ;
				if(installation != null){
					installation = installation.trim();
				}
				maintenance =bundle.getString("maintenance") ;
			} catch (Exception e) {
			}
		}
		
		// When the installer is missing or only whitespace, the data block and continue button are
		// hidden, leaving the demo button as the only way forward.
		if(installer == null || installer.trim().equals("")){
			mInstallerDataLy.setVisibility(View.GONE);
			continueBt.setVisibility(View.GONE);
			
		}
		// These statics are assigned even when null, which replaces values stored by an earlier
		// screen.
		InstVeriCamApplication.matricula = installer;
		InstVeriCamApplication.installation = installation;
		InstVeriCamApplication.country = country;
		InstVeriCamApplication.maintenance = maintenance;
		
		installerTv.setText(installer);
		installationTv.setText(installation);
		countryTv.setText(country);
		maintenanceTv.setText(maintenance);
        
		continueBt.setOnClickListener(continueListener);
		mBtn_demo.setOnClickListener(demoListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		final NoticeManager noticePopupManager = NoticeManager.getInstance(getApplicationContext());
		
		// The timeout clears the HTTP listener before posting, so the notice manager no longer
		// points back to this activity after the timeout.
		startTimeOutCheck(3000, new TimeoutListener() {
			@Override
			public void onTimeOut() {
				noticePopupManager.httpListener = null;
				if(mHandler != null) mHandler.post(mRunnable);
				
			}
		});
		// The listener is set before the request is sent.
		noticePopupManager.httpListener = this;
		
		noticePopupManager.requestNotice();
		noticePopupManager.autoShow = true;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Removing the callback while paused stops a queued hand-off from finishing this screen in
		// the background.
		if(mHandler != null) mHandler.removeCallbacks(mRunnable);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	View.OnClickListener demoListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try{
				
				// get extras
				Intent intent = getIntent();
				Bundle bundle = intent.getExtras();
				// This activity's own intent is rewritten with wizardType TYPE_WIZARD_NONE, while
				// the next screen receives TYPE_DEMO_CLICK in a separate bundle.
				if (bundle == null) bundle = new Bundle();
				// add wizard type to extras
				bundle.putInt("wizardType", TYPE_WIZARD_NONE);
				intent.putExtras(bundle);
				setIntent(intent);

				Bundle extras = new Bundle();
				extras.putInt("wizardType", TYPE_DEMO_CLICK);
				
				// A connected WiFi leads to the direct guide; otherwise the user is first asked to
				// turn WiFi on.
				if(CameraUtils.isWifiConnected(getApplicationContext()))
					moveTo(WifiDirectGuideActivity.class, extras);
				else 
					moveTo(WifiOnActivity.class, extras);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	View.OnClickListener continueListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				// Only non-blank displayed values overwrite the statics; blank ones keep what
				// initData stored.
				if(installerTv!=null && installerTv.getText()!=null && !installerTv.getText().toString().trim().equals("")){
					InstVeriCamApplication.matricula = installerTv.getText().toString();
				}
				if(installationTv!=null && installationTv.getText()!=null && !installationTv.getText().toString().trim().equals("")){
					InstVeriCamApplication.installation = installationTv.getText().toString();
				}
				if(maintenanceTv!=null && maintenanceTv.getText()!=null && !maintenanceTv.getText().toString().trim().equals("")){
					InstVeriCamApplication.maintenance = maintenanceTv.getText().toString();
				}
				if(countryTv!=null && countryTv.getText()!=null && !countryTv.getText().toString().trim().equals("")){
					InstVeriCamApplication.country = countryTv.getText().toString();
					// Country is also stored through AppSettings, using the context saved in
					// onCreate.
					AppSettings.setCountry(InstVeriCamApplication.getCurrentContext(), InstVeriCamApplication.country);
				}
				// Passes the installer and maintenance values read from the extras, not the
				// displayed text, along with this activity as context.
				UserSession.validateCamsStoreUserAndPass(installer, maintenance, mActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
	@Override
	public void onSuccessHttpComunication() {
		// With 400 ms remaining, the delayed runnable runs after 1000 - 400 = 600 ms, stops the
		// timeout and then posts mRunnable. With 1500 ms remaining, mRunnable is posted at once.
		int time = getTimeoutThreadRemainTime();
		
		if (mHandler!=null) {
			if (time < 1000) {
				// if the rest of time is less than 1 second wait time finish
				mHandler.postDelayed(new Runnable() {
					public void run() {
						stopTimeOut();
						mHandler.post(mRunnable);
					}
				}, 1000 - time);
			} else {
				// there is enough time
				mHandler.post(mRunnable);
			}
		}
	}
	
}
