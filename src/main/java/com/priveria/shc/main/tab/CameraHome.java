/*
 * Home screen for one camera. It reads the JID, private key and serialized roster info from the
 * launch intent, resolves the roster entry and model name, shows the camera nickname, and sets up
 * four buttons. Each button passes a tab code (0 live, 4 events, 2 setup, 10 playback) to
 * checkCertificate. The certificate manager then reports back through certificateCallBack, which
 * opens the matching screen. If a password change is needed and no key is known yet, it first runs
 * AddCameraRegistration for a result and continues through successChangePrivateKey. While the
 * roster entry is still unknown, a timeout runs, and presence updates can fill the entry in; if
 * the timeout fires, the app returns to MainTab with a "not connected" toast.
 */
package com.priveria.shc.main.tab;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Type;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.constant.SHCConstant;
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.main.addcamera.AddCameraRegistration;
import com.priveria.shc.main.event.EventList;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.playback.PhoneRecordDataListActivity;
import com.priveria.shc.main.playback.PlayBackCalendarActivity;
import com.priveria.shc.main.setup.CameraSetup;
import com.jallatec.smartcam.R;

import unnamed.ConnectionCallback;
import unnamed.CameraUtils;
import unnamed.FirmwareDataSerializer;
import unnamed.LogManager;
import unnamed.RosterManager;
import unnamed.TimeoutListener;
import unnamed.ToastHelper;
import com.google.gson.reflect.TypeToken;

public class CameraHome extends BaseActivity implements View.OnClickListener
{
	private final static String TAG = "CameraHome";

	/**
	 * Request code for AddCameraRegistration; onActivityResult only handles results carrying it.
	 */
	private final static int REQUEST_INITALIZE_PASSWORD = 10001;
	
	private NotificationManager mNotificationManager = null;

	// button
	private Button mSMLiveBtn, mSMHistoryBtn, mSMCameraBtn, mPlayBackButton = null;

	private TextView mTv_model = null;

	private RosterInfo mRosterInfo = null;
	/**
	 * Full JID that may include a resource; initData falls back to the part after "/" as the model
	 * name.
	 */
	private String mJid = "";
	private String mModelName = null;
	private String mPrivateKey = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.camera_home);

		initData();
		CustomTitleBar();

		// 노티바 아이콘 제거
		removeNotification();

		init();
		initUI();
		initUIData();
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// The new intent is stored before initData, so the rerun setup reads the new extras.
		setIntent(intent);
		
		initData();
		CustomTitleBar();
		removeNotification();
		init();
		initUI();
		initUIData();
	}

	private void initData()
	{
		Bundle data = getIntent().getExtras();
		if (data != null)
		{
			mJid = data.getString("JID");

			mPrivateKey = data.getString("privateKey");
			String rosterInfo = data.getString("rosterInfo");

			// The roster manager is checked first; serialized roster info from the extras is
			// parsed only when that lookup fails and the string is not blank, and the parsed entry
			// is cached under its bare JID.
			mRosterInfo = mRosterManager.getRosterInfo(mJid);
			if(mRosterInfo == null && !CameraUtils.isBlank(rosterInfo))
			{
				FirmwareDataSerializer parser = new FirmwareDataSerializer();
				Type type = new TypeToken<RosterInfo>(){}.getType();
				mRosterInfo = (RosterInfo)parser.fromJson(rosterInfo, type);
				if (mRosterInfo != null)
				{
					mRosterManager.rosterTable.put(RosterManager.getBareJid(mRosterInfo.getJid()), mRosterInfo);
				}
			}
			

			if (mRosterInfo != null)
			{
				mModelName = mRosterManager.getModelName(mJid);
			}
			else
			{
				try
				{
					// For example, "user@host/res" gives "res". With no "/" or a null mJid, the
					// exception is caught and mModelName keeps its old value.
					String[] jids = mJid.split("/");
					mModelName = jids[1];
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void initCallback()
	{
		super.initCallback();
	}

	@Override
	public void OnViewPresenceStatus(String jid, String bareJID, String resource, String nickName, boolean bIsSHC, int type, boolean isOnline)
	{
		super.OnViewPresenceStatus(jid, bareJID, resource, nickName, bIsSHC, type, isOnline);
		try
		{
			// Acts only while the roster entry is unknown, so presences received after it is set
			// are ignored.
			if (mRosterInfo == null)
			{
				LogManager.onLogStart();
				
				// The timeout is started only when none is running, so repeated presences do not
				// restart it.
				if (!isRunningTimeCheck())
				{
					startTimeOutCheck(new TimeoutListener() {
						@Override
						public void onTimeOut() {
							// TimeOut
							moveTo(MainTab.class, null);
							ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG);
							ToastHelper.show();
						}
					});
				}
				
				// Bare JIDs are compared, so a bare JID matches the full JID with resource.
				if (RosterManager.getBareJid(jid).equals(RosterManager.getBareJid(mJid)))
				{
					// The entry found for the matching JID fills the title and model text, then
					// the pending timeout is stopped.
					mRosterInfo = mRosterManager.getRosterInfo(jid);
					LogManager.onLogTrace();
					
					try
					{
						setTitle(mRosterInfo.getNickName());
						initUIData();
					}
					catch (Exception e2)
					{
						e2.printStackTrace();
					}
					
					stopTimeOut();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Installed on mLiveCertificateMgr by checkCertificate before each connect or check.
	 */
	private ConnectionCallback certificateCallBack = new ConnectionCallback()
	{
			@Override
			public void onFail()
			{
				showChangePasswordDialog();
			}
	
			@Override
			public void onTimeOut()
			{
				// Leaves for MainTab only when no local timeout check is running.
				if (!isRunningTimeCheck())
				{
					moveTo(MainTab.class, null);
					ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_SHORT);
					ToastHelper.show();
				}
			}
	
			@Override
			public void onSuccess(int nextActivity, String privatekey, String jid, byte[] userData)
			{
				Intent intent = getIntent();
				// Storing the key in the current intent keeps it for later initData calls, for
				// example from onRestart.
				intent.putExtra("privateKey", privatekey);
				setIntent(intent);
				
				mPrivateKey = privatekey;
				
				// Codes match those sent from onClick; any other value opens nothing.
				switch (nextActivity)
				{
					case 0:
						showMediaLive(privatekey, userData);
						break;
	
					case 4:
						showEventList(privatekey);
						break;
	
					case 2:
						showCameraSetup(privatekey);
						break;

					case 10:
						showPlayBack(privatekey);
						break;

					default:
						break;
				}
			}
	
			@Override
			public void onUserStop(int resultCode, int nextActivity, String jid, byte[] userData)
			{
				LogManager.onLogStart();
				// Code 8 opens registration for a result when no key is known yet, and shows the
				// change-password dialog otherwise; code 9 and other codes do nothing.
				switch (resultCode)
				{
					case 8: // 비밀번호 변경 요청이 필요할 경우
						if (CameraUtils.isBlank(mPrivateKey))
						{
							Bundle data = new Bundle();
							data.putString("JID", jid);
							data.putInt("nextActivity", nextActivity);
							data.putBoolean("newCamera", false);
							data.putBoolean("initializeCamera", true);
	
							data.putByteArray("userDataIntentKey", userData);
	
							Intent intent = new Intent();
							intent.setClass(CameraHome.this.getApplicationContext(), AddCameraRegistration.class);
							intent.putExtras(data);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivityForResult(intent, REQUEST_INITALIZE_PASSWORD);
						}
						else
						{
							showChangePasswordDialog();
						}
						break;
	
					case 9:
						break;
				}
			}
	};

	private void initUI()
	{
		loadTittleBar(true, true);
		setTittleText(R.string.app_config_camera_home_tittle);

		mTv_model = (TextView) findViewById(R.id.tv_model);

		TextView playBackTextview = (TextView) findViewById(R.id.tvPlayBack);
		if (playBackTextview != null)
		{
			playBackTextview.setText(getString(R.string.playback));
		}

		// Five models show the playback row relabelled events_no_sd, three show it with the normal
		// label, three hide it, and any other model leaves the row's visibility unchanged.
		SHCConstant.EnumCameraModel mCameraModel = CameraUtils.findCameraModel(mModelName);

		switch (mCameraModel)
		{
			case MODEL_SNH_E6110BN:
			case MODEL_SNH_C6111BN:
			case MODEL_SNH_C6112BN:
			case MODEL_SNH_C6440BN:
			case MODEL_SNH_E6440BN:
				if (playBackTextview != null)
				{
					playBackTextview.setText(getString(R.string.events_no_sd));
				}
				findViewById(R.id.playBackLinearLayout).setVisibility(View.VISIBLE);
				break;

			case MODEL_SNH_P6410BN:
			case MODEL_SNH_E6411BN:
			case MODEL_SNH_C6430BN_SD:
				findViewById(R.id.playBackLinearLayout).setVisibility(View.VISIBLE);
				break;

			case MODEL_SNH_1010N:
			case MODEL_SNH_1011N:
			case MODEL_SNH_1011NV:
				findViewById(R.id.playBackLinearLayout).setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	private void initUIData()
	{
		try
		{
			if (mRosterInfo != null)
			{
				String nickName = mRosterInfo.getNickName();
				mTv_model.setText(nickName);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	  public void CustomTitleBar() {

	    try {
	      if (mRosterInfo != null) {
	        setTitle(mRosterInfo.getNickName());
	      }
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  }

		@Override
	  protected void onRestart(){
	  	super.onRestart();
	  	initData();
	  	initUI();
			CustomTitleBar();
	  }

	// //////////////////////////////////////////////////////////////////////////
	// Notification Cancel
	// //////////////////////////////////////////////////////////////////////////
	private void removeNotification()
	{
		// The manager is fetched, used to cancel id 5222, then cleared, so each call fetches it
		// again.
		if (mNotificationManager == null)
		{
			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}

		mNotificationManager.cancel(5222);
		mNotificationManager = null;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// When logged in with no roster entry, the timeout starts even if one is already running;
		// with an entry, the title and nickname are refreshed. When not logged in, a timeout
		// starts only if none is running.
		if (mLoginManager.isLoggedIn())
		{
			if (mRosterInfo == null)
			{
				startTimeOutCheck(new TimeoutListener() {
					@Override
					public void onTimeOut() {
						// TimeOut
						moveTo(MainTab.class, null);
						ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG);
						ToastHelper.show();
					}
				});
			}
			else
			{
				try
				{
					setTitle(mRosterInfo.getNickName());
					initUIData();
				}
				catch (Exception e2)
				{
					e2.printStackTrace();
				}
			}
		}
		else
		{
			if (!isRunningTimeCheck())
			{
				startTimeOutCheck(new TimeoutListener() {
					@Override
					public void onTimeOut() {
						// TimeOut
						moveTo(MainTab.class, null);
						ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG);
						ToastHelper.show();
					}
				});
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mXmppControl = null;

		mSMLiveBtn = null;
		mSMHistoryBtn = null;

		mSMCameraBtn = null;
		mPlayBackButton = null;

		mNotificationManager = null;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	private void init()
	{
		// Views are looked up only once, but listeners and tags are set again on every call; the
		// tag is the view id that onClick switches on.
		if (mSMLiveBtn == null)
		{
			mSMLiveBtn = (Button) findViewById(R.id.xmlSMLiveBtn);
		}
		mSMLiveBtn.setOnClickListener(this);
		mSMLiveBtn.setTag(R.id.xmlSMLiveBtn);

		if (mSMHistoryBtn == null)
		{
			mSMHistoryBtn = (Button) findViewById(R.id.xmlSMHistoryBtn);
		}
		mSMHistoryBtn.setOnClickListener(this);
		mSMHistoryBtn.setTag(R.id.xmlSMHistoryBtn);

		if (mSMCameraBtn == null)
		{
			mSMCameraBtn = (Button) findViewById(R.id.xmlSMCameraBtn);
		}
		mSMCameraBtn.setOnClickListener(this);
		mSMCameraBtn.setTag(R.id.xmlSMCameraBtn);

		if (mPlayBackButton == null)
		{
			mPlayBackButton = (Button) findViewById(R.id.playBackButton);
		}
		mPlayBackButton.setOnClickListener(this);
		mPlayBackButton.setTag(R.id.playBackButton);
	}

	@Override
	public void onClick(View v)
	{
		// Turns the tapped button into the tab code that checkCertificate passes along.
		int id = (Integer) v.getTag();

		switch (id)
		{
			case R.id.xmlSelectionModeView:
				break;

			case R.id.xmlSMLiveBtn:
				checkCertificate(0);
				break;

			case R.id.xmlSMHistoryBtn:
				checkCertificate(4);
				break;

			case R.id.xmlSMCameraBtn:
				checkCertificate(2);
				break;

			case R.id.playBackButton:
				checkCertificate(10);
				break;

			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		LogManager.onLogStart();
		
		// Only a successful result for the password-reset request is forwarded; other results are
		// ignored.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_INITALIZE_PASSWORD)
		{
			Bundle extras = data.getExtras();
			if (extras != null)
			{
				int nextActivity = extras.getInt("nextActivity");
				String privateKey = extras.getString("privateKey");
				String jid = extras.getString("JID");
				
				successChangePrivateKey(nextActivity, privateKey, jid);
			}
		}
	}

	private void successChangePrivateKey(int nextActivity, String privateKey, String jid)
	{
		// The running timeout is replaced by a fresh one before moving on.
		stopTimeOut();
		startTimeOutCheck(new TimeoutListener() {
			@Override
			public void onTimeOut() {
				// TimeOut
				moveTo(MainTab.class, null);
				ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG);
				ToastHelper.show();
			}
		});
		
		LogManager.onLogStart();
		// Each known tab code goes to addCameraMoveTo with the same code and false as the last
		// argument; other codes do nothing.
		switch (nextActivity)
		{
			case 0:
				addCameraMoveTo(0, privateKey, jid, false);
				break;

			case 4:
				addCameraMoveTo(4, privateKey, jid, false);
				break;

			case 2:
				addCameraMoveTo(2, privateKey, jid, false);
				break;
	
			case 10:
				addCameraMoveTo(10, privateKey, jid, false);
				break;

			default:
				break;
		}
	}

	private void showMediaLive(String privatekey, byte[] userData)
	{
		Bundle data = new Bundle();
		try
		{
			data.putString("privateKey", privatekey);
			data.putString("JID", mJid);
			// The callback's userData goes to MediaLive under the key "systemData".
			data.putByteArray("systemData", userData);
			moveTo(MediaLive.class, data);
		}
		catch (Exception e0)
		{
			e0.printStackTrace();
			
			if (!isRunningTimeCheck())
			{
				// TimeOut
				ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG);
				ToastHelper.show();
			}
		}
	}

	private void showEventList(String privatekey)
	{
		try
		{
			Intent intent = new Intent(this, EventList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("privateKey", privatekey);
			intent.putExtra("JID", mJid);
			startActivity(intent);
		}
		catch (Exception e0)
		{
			e0.printStackTrace();
			
			if (!isRunningTimeCheck())
			{
				// TimeOut
				ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG);
				ToastHelper.show();
			}
		}
	}

	private void showCameraSetup(String privatekey)
	{
		try
		{
			Intent intent = new Intent(getApplicationContext(), CameraSetup.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("privateKey", privatekey);
			intent.putExtra("JID", mJid);
			startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			if (!isRunningTimeCheck())
			{
				// TimeOut
				ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG);
				ToastHelper.show();
			}
		}
	}

	private void showPlayBack(String privateKey)
	{
		try
		{
			Intent intent = null;

			// Five models open PhoneRecordDataListActivity with fromType 0 and, when known, the
			// serial; all other models open PlayBackCalendarActivity.
			SHCConstant.EnumCameraModel mCameraModel = CameraUtils.findCameraModel(mModelName);

			switch (mCameraModel)
			{
				case MODEL_SNH_E6110BN:
				case MODEL_SNH_C6111BN:
				case MODEL_SNH_C6112BN:
				case MODEL_SNH_C6440BN:
				case MODEL_SNH_E6440BN:
					intent = new Intent(getApplicationContext(), PhoneRecordDataListActivity.class);
					intent.putExtra("fromType", 0);
					if (mRosterInfo != null)
					{
						intent.putExtra("serial", mRosterInfo.getSerial());
					}
					break;

				case MODEL_SNH_P6410BN:
				case MODEL_SNH_E6411BN:
				case MODEL_SNH_C6430BN_SD:
				case MODEL_SNH_1010N:
				case MODEL_SNH_1011N:
				case MODEL_SNH_1011NV:
				default:
					intent = new Intent(getApplicationContext(), PlayBackCalendarActivity.class);
					break;
			}

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("privateKey", privateKey);
			intent.putExtra("JID", mJid);
			startActivity(intent);
		}
		catch (Exception e0)
		{
			e0.printStackTrace();

			if (!isRunningTimeCheck())
			{
				// TimeOut
				ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG);
				ToastHelper.show();
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		moveTo(MainTab.class, null);
	}

	private void checkCertificate(int selectedTab)
	{
		try
		{
			// Needs both the certificate manager and a login. With no key it connects; with a key
			// it checks the next screen directly. Both report through certificateCallBack.
			if ((mLiveCertificateMgr != null) && mLoginManager.isLoggedIn())
			{
				mLiveCertificateMgr.callback = certificateCallBack;
				if (CameraUtils.isBlank(mPrivateKey))
				{
					mLiveCertificateMgr.connect(selectedTab, mJid);
				}
				else
				{
					mLiveCertificateMgr.checkNextActivity(selectedTab, mJid, mPrivateKey, true, false);
				}
			}
			else
			{
				// Without a manager or login, only the "not connected" toast is shown, and only
				// when no timeout is running.
				if (!isRunningTimeCheck())
				{
					// TimeOut
					ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG);
					ToastHelper.show();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onTopTitleBack()
	{
		// The title bar back button does the same as the hardware back button: it goes to MainTab.
		moveTo(MainTab.class, null);
	}
}
