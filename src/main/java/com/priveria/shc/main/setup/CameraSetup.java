/*
 * Shows the configuration menu for one camera, with rows for general, time, network, event and SD
 * card settings. The camera JID and private key arrive as extras and are passed on unchanged to
 * every screen this one opens. Tapping a row first connects to the camera with its password
 * through the certificate manager; a successful reply supplies the firmware version, which is
 * forwarded with the JID and key to the setup screen matching the tapped row. Connection failure
 * or a user stop show the change-password dialog, a timeout shows a toast. Back and the title-bar
 * back both return to CameraHome with the same JID and key.
 */
package com.priveria.shc.main.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.constant.SHCConstant;
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.main.tab.CameraHome;
import com.jallatec.smartcam.R;

import unnamed.ConnectionCallback;
import unnamed.DeviceInfoRecord;
import unnamed.RosterManager;
import unnamed.ToastHelper;
import unnamed.CameraUtils;

public class CameraSetup extends BaseActivity implements View.OnClickListener {

	LinearLayout mEventLinearLayout = null;
	LinearLayout mSdCardLinearLayout = null;
	private TextView mTv_model = null;
	/**
	 * A blank key makes onClick skip connecting and go straight to the change-password dialog.
	 */
	private String mPrivateKey = null;
	private String mJid = null;
	private String mModelName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.camera_setup_main);
			initData();
			initUI();
			initUIData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so initData reads the new extras rather than those of the
		// original launch.
		setIntent(intent);
		try {
			initData();
			initUI();
			initUIData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		Bundle args = new Bundle();
		args.putString("JID", mJid);
		args.putString("privateKey", mPrivateKey);
		moveTo(CameraHome.class, args);
	}

	private void initData() {
		Bundle args = getIntent().getExtras();
		// With no extras the fields keep their previous values, which are null on first creation.
		if (null != args) {
			mPrivateKey = args.getString("privateKey");
			mJid = args.getString("JID");
			mModelName = mRosterManager.getModelName(mJid);

		}
	}

	private void initUI() {
		loadTittleBar(true, false);
		// Title reads as the configuration title followed by the user name in brackets.
		setTittleText(getString(R.string.cam_config_tittle) + " ("
				+ RosterManager.getUserName(mJid) + ")");
		mTv_model = (TextView) findViewById(R.id.tv_model);

		LinearLayout generalLayout = (LinearLayout) findViewById(R.id.generalLayout);
		LinearLayout timeLayout = (LinearLayout) findViewById(R.id.timeLayout);
		LinearLayout networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
		mEventLinearLayout = (LinearLayout) findViewById(R.id.eventLayout);
		mSdCardLinearLayout = (LinearLayout) findViewById(R.id.sdcardLayout);
		// Hidden first so that a re-run from onNewIntent resets it; only the second model group
		// reveals it, and unknown models fall to default and stay hidden.
		mSdCardLinearLayout.setVisibility(View.GONE);

		generalLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		networkLayout.setOnClickListener(this);
		mEventLinearLayout.setOnClickListener(this);
		mSdCardLinearLayout.setOnClickListener(this);

		
		SHCConstant.EnumCameraModel camModel = CameraUtils
				.findCameraModel(mModelName);
		switch (camModel) {

		case MODEL_SNH_1010N:
		case MODEL_SNH_1011N:
		case MODEL_SNH_1011NV:
		case MODEL_SNH_E6110BN:
		case MODEL_SNH_C6111BN:
		case MODEL_SNH_C6112BN:
		case MODEL_SNH_C6440BN:
			break;
		case MODEL_SNH_P6410BN:
		case MODEL_SNH_E6411BN:
		case MODEL_SNH_E6440BN:
		case MODEL_SNH_C6430BN_SD:
			showSdCardSettingLayout();
			break;
		default:
			break;
		}

	}

	private void showSdCardSettingLayout() {
		mSdCardLinearLayout.setVisibility(View.VISIBLE);
	}

	private void initUIData() {
		try {
			// An exception while reading the roster or its nickname leaves the label as it was and
			// is only printed.
			RosterInfo roster = mRosterManager.getRosterInfo(mJid);
			String nickName = roster.getNickName();
			mTv_model.setText(nickName);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Refreshes the nickname label each time the screen comes back to the foreground.
			initUIData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(final View view) {

		try {
			// Connecting needs a certificate manager, a logged-in session and a non-blank key.
			if ((null != mLiveCertificateMgr)
					&& mLoginManager.isLoggedIn()
					&& (!CameraUtils
							.isBlank(mPrivateKey))) {
				ConnectionCallback connectedListener = new ConnectionCallback() {

					@Override
					public void onFail() {
						showChangePasswordDialog();
					}

					@Override
					public void onUserStop(int protocolType,
							int controlType, String jid, byte[] packetData) {
						showChangePasswordDialog();
					}

					@Override
					public void onTimeOut() {

						ToastHelper.makeText(
								getApplicationContext(),
								getString(R.string.Camera_Not_Connected),
								Toast.LENGTH_SHORT);
						ToastHelper.show();
					}

					// get FIRMWARE_VERSION
					@Override
					public void onSuccess(int protocolType, String jid,
							String userId, byte[] packetData) {

						// The firmware version is the string in the response record's slot96
						// field.
						DeviceInfoRecord respRecord = new DeviceInfoRecord(
								packetData);
						String firmwareVersion = respRecord
								.readString(DeviceInfoRecord.slot96);
						Bundle args = new Bundle();
						args.putString("JID", mJid);
						args.putString("privateKey", mPrivateKey);
						args.putString(
								"extrasFirmwareVersion",
								firmwareVersion);

						// Dispatches on the tapped row captured at click time; an unmatched id
						// does nothing even after a successful connect.
						int viewId = view.getId();

						if (viewId == R.id.generalLayout) {
							moveTo(GeneralSetup.class, args);
						} else if (viewId == R.id.eventLayout) {
							moveTo(EventSetup.class, args);
						} else if (viewId == R.id.networkLayout) {
							moveTo(NetworkSetup.class, args);
						} else if (viewId == R.id.timeLayout) {
							moveTo(TimeSetup.class, args);
						} else if (viewId == R.id.sdcardLayout) {
							moveTo(SdCardSetup.class, args);
						}
					}
				};

				// Set before connecting because the manager reports through this field; each tap
				// replaces the previous callback.
				mLiveCertificateMgr.callback = connectedListener;
				// request 2 fetches the device info
				mLiveCertificateMgr.connectWithPassword(2,
						mJid, mPrivateKey);
			} else {
				showChangePasswordDialog();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onTopTitleBack() {
		// Same navigation as the hardware back key.
		Bundle args = new Bundle();
		args.putString("JID", mJid);
		args.putString("privateKey", mPrivateKey);
		moveTo(CameraHome.class, args);
	}
}
