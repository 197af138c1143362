/*
 * Shows the screen saying a new camera was added, and from it opens either live view or the
 * camera's setup pages. getIntentData keeps the camera's JID, private key, model, wizard type and
 * origin screen from the extras. A button tap hands these to mLiveCertificateMgr with a status
 * code, and certificateCallBack receives the result. Status 0 opens MediaLive; status 13 opens the
 * Wi-Fi direct or wired setup screen chosen by the origin. Both of those close this screen, and
 * back goes to MainTab.
 */
package com.priveria.shc.main.addcamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.main.wizard.WifiDirectCameraSetupFragmentActivity;
import com.priveria.shc.main.wizard.WiredCameraSetupFragmentActivity;
import com.jallatec.smartcam.R;

import unnamed.ConnectionCallback;
import unnamed.DeviceInfoRecord;
import unnamed.LogManager;
import unnamed.ToastHelper;

/**
 * 와이파이 다이렉트설정
 * 신규 추가된 카메라들면 성공했다고 통보해준다
 *
 */
public class AddCameraSuccessActivity extends BaseActivity {

	private final static String TAG = AddCameraSuccessActivity.class.getSimpleName();

	/**
	 * Values a caller puts under EXTRAS_WHERE_ACTIVITY; in case 13 they pick the Wi-Fi direct or
	 * the wired setup screen.
	 */
	public static final int WIFI_DIRECT_ACTIVITY = 1000;
	public static final int LAN_CONNECT_ACTIVITY = 1001;

	public static final String EXTRAS_WHERE_ACTIVITY = "whereActivity";
	
	/**
	 * Stays 0 when the extra is missing, since Bundle.getInt returns 0 for absent keys; 0 matches
	 * neither setup screen.
	 */
	private int whereActivity = 0;
	private String mJid = null;
	private String mPrivateKey = null;
	private String mModelName = null;
	private int mWizardType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without extras every field keeps its default: null strings and 0 numbers, which are then
		// passed to the certificate check.
		getIntentData();
		
		setContentView(R.layout.add_camera_success);
		loadTittleBar(true, false);
		super.setTittleText(R.string.cam_guide_wifi_cam_1);
	}
	
	private void getIntentData() {

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if(extras != null){
			mJid = extras.getString("JID");
			mPrivateKey = extras.getString("privateKey");
			mModelName = extras.getString("modelName");
			mWizardType = extras.getInt("wizardType");
			whereActivity = extras.getInt(EXTRAS_WHERE_ACTIVITY);
		}
		new StringBuilder().append(TAG).append("    getIntentData() mWizardType = ").append(mWizardType);
		LogManager.onLogStart();
	}

	/**
	 * The layout's two buttons: Setup asks for the camera's certificate with status 13 (the setup
	 * pages), Live with status 0 (live view); certificateCallBack then opens the screen.
	 */
	public void onClick(View v) {
		// The callback is set on each tap, so this activity's handler gets the result of the check
		// started on the next line.
		mLiveCertificateMgr.callback = certificateCallBack;
		mLiveCertificateMgr.checkNextActivity(v.getId() == R.id.btn_setup ? 13 : 0, mJid, mPrivateKey, false, false);
	}
	@Override
	public void onBackPressed() {

		// Back ignores the previous screen and goes to MainTab with no extras; the title-bar back
		// does the same.
		moveTo(MainTab.class, null);
	}

	@Override
	public void onTopTitleBack() {
		moveTo(MainTab.class, null);
	}

	private ConnectionCallback certificateCallBack = new ConnectionCallback(){

		@Override
		public void onSuccess(int status, String jid, String ip, byte[] systemData) {
			// The status echoes the code passed in onClick: 0 for live, 13 for setup. Statuses 1
			// to 7 only call LogManager.onLogStart, and any other value does nothing.
			switch (status) {
			case 0:
				try {
					Bundle bundle = new Bundle();
					bundle.putString("privateKey", jid);
					bundle.putString("JID", ip);
					bundle.putByteArray("systemData", systemData);
					bundle.putInt("wizardType", mWizardType);
					moveTo(MediaLive.class, bundle);
					// Finishing here means back from live view does not return to this screen.
					finish();

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					LogManager.onLogStart();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					LogManager.onLogStart();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					LogManager.onLogStart();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					LogManager.onLogStart();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 5:
				try {
					LogManager.onLogStart();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 6:
				try {
					LogManager.onLogStart();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 7:
				try {
					LogManager.onLogStart();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 13:
				try {
					DeviceInfoRecord mInfoRec = new DeviceInfoRecord(systemData);
					// The firmware version is read from the record built from systemData, at
					// slot96, and passed on as extrasFirmwareVersion.
					String extrasFirmwareVersion = mInfoRec.readString(DeviceInfoRecord.slot96);
					Bundle bundle = new Bundle();
					bundle.putString("privateKey", jid);
					bundle.putString("JID", ip);
					bundle.putString("modelName", mModelName);
					bundle.putString("extrasFirmwareVersion", extrasFirmwareVersion);
					bundle.putInt("wizardType", mWizardType);
					switch(whereActivity){
					case WIFI_DIRECT_ACTIVITY:
						moveTo(WifiDirectCameraSetupFragmentActivity.class, bundle);
						break;
					case LAN_CONNECT_ACTIVITY:
						moveTo(WiredCameraSetupFragmentActivity.class, bundle);
						break;
					}
					// Runs whatever whereActivity holds, so with 0 the screen closes without
					// opening a setup screen.
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			} 
		}

		@Override
		public void onTimeOut() {
			// After a timeout the screen stays open, so the user can tap again to repeat the
			// check.
			ToastHelper.makeText(AddCameraSuccessActivity.this, R.string.Camera_Not_Connected, Toast.LENGTH_LONG);
			ToastHelper.show();

		}
		@Override
		public void onFail() {

		}
		@Override
		public void onUserStop(int status, int userStopStatus, String ip, byte[] systemData) {

		}

	};

}
