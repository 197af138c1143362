/*
 * Lets the user choose wired or Wi-Fi camera registration and passes the incoming extras on to the
 * chosen guide. The title is the add-camera text unless wizardType equals
 * TYPE_CAMERA_LIST_OFF_CAMERA_CLICK, which switches it to network reconfiguration. Back, by key or
 * by title bar, returns to the previous screen while logged in. Otherwise it goes to RootActivity,
 * flagged to show the login screen without auto-login.
 */
package com.priveria.shc.main.addcamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.main.wizard.WifiDirectGuideActivity;
import com.priveria.shc.main.wizard.WifiOnActivity;
import com.jallatec.smartcam.R;

import unnamed.CameraUtils;

/**
 * 와이파이 다이렉트설정
 * 로컬/ 일반 설정 선택해주는 화면
 * wizardType 이 10006 일 경우 네트워크 재설정 타이틀을 보여준다
 *
 */
public class SelectRegistrationActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = SelectRegistrationActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if(extras != null){
			int mWizardType = extras.getInt("wizardType");
			new StringBuilder().append(TAG).append("onCreate mWizard = ").append(mWizardType);
		}

		initUI();
	}
	
	/**
	 * The extras are read again here; wizardType defaults to 0, so without extras the default
	 * title stays.
	 */
	private void initUI(){
		setContentView(R.layout.add_camera_selection);
		findViewById(R.id.AddCam_Select_layout_01).setOnClickListener(this);
		findViewById(R.id.AddCam_Select_layout_02).setOnClickListener(this);
		loadTittleBar(true, false);
		// The default title is set first and only replaced when the wizard type matches.
		super.setTittleText(R.string.cam_guide_wifi_cam_1);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		int mWizardType = 0;
		if(extras != null){
			mWizardType = extras.getInt("wizardType");
		}
		if(mWizardType == TYPE_CAMERA_LIST_OFF_CAMERA_CLICK){
		super.setTittleText(R.string.cam_network_reconfig);
		}
	}

	@Override
	public void onBackPressed() {
		// A logged-out user has no earlier screen to return to here, so RootActivity is started
		// with MOVE_TO_LOGIN and notAutoLogin set.
		if(mLoginManager.isLoggedIn())
			super.onBackPressed();
		else{
			Bundle bundle = new Bundle();
			bundle.putBoolean("notAutoLogin", true);
			bundle.putInt("flag", RootActivity.MOVE_TO_LOGIN);
			moveTo(RootActivity.class, bundle);
		}
	}

	@Override
	public void onTopTitleBack() {
		// Behaves the same as the hardware back key.
		if(mLoginManager.isLoggedIn())
			super.onBackPressed();
		else{
			Bundle bundle = new Bundle();
			bundle.putBoolean("notAutoLogin", true);
			bundle.putInt("flag", RootActivity.MOVE_TO_LOGIN);
			moveTo(RootActivity.class, bundle);
		}
		
	}

	@Override
	public void onClick(View v) {

		Bundle bundle;
		// The wizardType of the extras goes on: the wired camera to the serial-number guide, the
		// Wi-Fi camera to its guide, through the Wi-Fi-on screen while Wi-Fi is not connected.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras an empty bundle is sent, so the next screen reads wizardType as 0.
		if(extras == null)
			bundle = new Bundle();
		else {
			// The incoming extras bundle is passed on whole, so every key it holds reaches the
			// next screen, not only wizardType.
			bundle = extras;
			new StringBuilder().append(TAG).append(" mWizard = ").append(extras.getInt("wizardType"));
		}
		if (v.getId() == R.id.AddCam_Select_layout_02)
			moveTo(AddCameraGuide.class, bundle);
		else if (CameraUtils.isWifiConnected(getApplicationContext()))
			moveTo(WifiDirectGuideActivity.class, bundle);
		else
			moveTo(WifiOnActivity.class, bundle);
	}
}
