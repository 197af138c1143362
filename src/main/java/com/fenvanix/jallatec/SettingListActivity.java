/*
 * Shows the camera list as a checklist and saves one per-camera flag, chosen by the "mode" extra:
 * email notification (120), audio (130) or tour (110). onCreate shows the panels for that mode.
 * List clicks flip the camera's mEmail, mAudio or mTour flag, and the adapter redraws from the
 * same Camera objects. Audio and tour saves write every camera through CameraList on the UI
 * thread; the tour save also stores the seek-bar interval. Email mode talks to each camera over
 * HTTPS on a background EmailNotification thread: a read pass at start fills mEmailListArray and
 * the flags, a write pass on save sends them back, and mHandler finishes each pass on the UI
 * thread.
 */
package com.fenvanix.jallatec;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class SettingListActivity extends ListActivity implements View.OnClickListener, 
SeekBar.OnSeekBarChangeListener, MonitorTitleBar.OnTitleListener, TopTitleBar.OnTopTitleListener {
	
	/**
	 * Request code checked in onActivityResult; a result with any other request code is ignored.
	 */
	final private static int CameraInfoCode = 0x64;	
	/**
	 * These three mode codes must equal the copies in SettingListAdapter, because both classes
	 * switch on the same mMode value.
	 */
	final private static int MODE_TOUR = 110;
	final private static int MODE_MAIL = 120;
	final private static int MODE_AUDIO = 130;
	private UserSettings mSettings;
	private CameraList mCameraList;
	private ChannelMap mChannelMap;
	private Email mEmail = null;
	private int mSelectedIndex = -1;
	private int mMode = 0;
	/**
	 * Tour interval in seconds; the seek bar keeps it in the range 5 to 120.
	 */
	private int mTourTime = 5;
	private String mModeData = null;
	private String mEmailText = null;
	private SettingListAdapter mAdapter;
	private TopTitleBar mTopTitleBar;
	private MonitorTitleBar mControlBar;
	private ArrayList<Camera> mCameraListArray;
	/**
	 * Holds one Email for each camera with mPort != 0, in list order, filled by the read pass; the
	 * write pass pairs entries with cameras by that same order.
	 */
	private ArrayList<Email> mEmailListArray;
	private ArrayList<Camera> mTourListArray;
	/**
	 * Shared by both email passes; mHandler dismisses it when a pass reports back.
	 */
	ProgressDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleManager lm = new LocaleManager(this);
        lm.setLocale();
		setContentView(R.layout.setting_list_activity);
		
		Bundle extras = getIntent().getExtras();
		// A mode other than the three codes matches no case in the switch below, so no panel is
		// changed and Save only finishes.
		mMode = extras.getInt("mode");
		if(mMode != MODE_MAIL) {
			mModeData = extras.getString("mode_data");
		}
		
		mSettings = new UserSettings(this);
		mCameraList = new CameraList(this);
		// This same ArrayList is handed to the adapter, so flag changes made in onListItemClick
		// show after notifyDataSetChanged without copying.
		mCameraListArray = mCameraList.all(mSettings.getInstallations());
		mChannelMap = new ChannelMap(this);
		mTourTime = mSettings.getTourTime();
		mAdapter = new SettingListAdapter(this, mCameraListArray);		
		// The mode must be set before the list is attached, since getView picks which flag to draw
		// from it.
		mAdapter.setModeAdapter(mMode);
		
        mTopTitleBar = (TopTitleBar) findViewById(R.id.settinglist_toptitlebar);
        mTopTitleBar.setTopTitleListener(this);
        mTopTitleBar.disableSettingButton();
		
		mControlBar = (MonitorTitleBar) findViewById(R.id.setting_list_controlbar);
		mControlBar.setOnTitleListener(this);
		mControlBar.setSelectedBtnSettings(true);

		EditText emailText = (EditText) findViewById(R.id.setting_noti_email);		
		emailText.setText(mSettings.getNotiEmail());
		
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(mAdapter);
		// Row checks are drawn from the Camera flags by the adapter, not from the ListView's own
		// choice state.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				
		// Variation for Email/Audio/Tour
		switch(mMode) {
			case MODE_MAIL:
				mTopTitleBar.setTitleText(getString(R.string.settings) 
						+ " > " + getString(R.string.text_email));
				
				LinearLayout setting_tour_control = (LinearLayout) findViewById(R.id.setting_tour_control);
				setting_tour_control.setVisibility(View.GONE);
				
				LinearLayout setting_email_control = (LinearLayout) findViewById(R.id.setting_email_control);
				setting_email_control.setVisibility(View.VISIBLE);
				
				LinearLayout setting_audio_text = (LinearLayout) findViewById(R.id.setting_audio_text);
				setting_audio_text.setVisibility(View.GONE);
				
				LinearLayout setting_email_text = (LinearLayout) findViewById(R.id.setting_email_text);
				setting_email_text.setVisibility(View.VISIBLE);
				
				LinearLayout setting_list = (LinearLayout) findViewById(R.id.setting_list);
				setting_list.setVisibility(View.GONE);
				
				mEmailListArray = new ArrayList<Email>();
				CheckBox chkNotiMail = (CheckBox) findViewById(R.id.check_noti_mail);
				chkNotiMail.setOnClickListener(this);
				chkNotiMail.setChecked(mSettings.getEnableNotiEmail());
				// Starts the read pass and opens the progress dialog; the list stays hidden in
				// this mode.
				startGetMailNoti();
				break;
				
			case MODE_AUDIO:
				mTopTitleBar.setTitleText(getString(R.string.settings) 
						+ " > " + getString(R.string.setting_audio));
				
				LinearLayout setting_tour_control2 = (LinearLayout) findViewById(R.id.setting_tour_control);
				setting_tour_control2.setVisibility(View.GONE);
				
				LinearLayout setting_email_control2 = (LinearLayout) findViewById(R.id.setting_email_control);
				setting_email_control2.setVisibility(View.GONE);
				
				LinearLayout setting_email_text2 = (LinearLayout) findViewById(R.id.setting_email_text);
				setting_email_text2.setVisibility(View.GONE);
				
				LinearLayout setting_audio_text2 = (LinearLayout) findViewById(R.id.setting_audio_text);
				setting_audio_text2.setVisibility(View.VISIBLE);
				
				LinearLayout setting_list2 = (LinearLayout) findViewById(R.id.setting_list);
				setting_list2.setVisibility(View.VISIBLE);
				
				mTourListArray = new ArrayList<Camera>();
				
				break;
				
			case MODE_TOUR:
				SeekBar tourSeekBar = (SeekBar) findViewById(R.id.setting_tour_seek);
				// Max 115 plus the offset of 5 gives 5 to 120 seconds; for example, a stored 30
				// seconds sets progress 25.
				tourSeekBar.setMax(115);
				tourSeekBar.setProgress(mTourTime - 5);
				tourSeekBar.setOnSeekBarChangeListener(this);
				
				TextView tourProgressText = (TextView) findViewById(R.id.tour_interval);
				tourProgressText.setText(Integer.toString(mTourTime));
				
				TextView textTourInterval = (TextView) findViewById(R.id.textView_tour_interval);
				textTourInterval.setText(getString(R.string.setting_tour_interval)+": ");
				TextView textTourSeconds = (TextView) findViewById(R.id.textView_tour_seconds);
				textTourSeconds.setText(" "+getString(R.string.setting_tour_sequence));
				TextView textTourMin = (TextView) findViewById(R.id.textView_tour_min);
				textTourMin.setText("5"+" "+getString(R.string.text_sec));
				TextView textTourMax = (TextView) findViewById(R.id.textView_tour_max);
				textTourMax.setText(" 120"+getString(R.string.text_sec));
				
				mTopTitleBar.setTitleText(getString(R.string.settings) 
						+ " > " + getString(R.string.setting_tour));
				
				LinearLayout setting_email_control3 = (LinearLayout) findViewById(R.id.setting_email_control);
				setting_email_control3.setVisibility(View.GONE);
				
				LinearLayout setting_tour_control3 = (LinearLayout) findViewById(R.id.setting_tour_control);
				setting_tour_control3.setVisibility(View.VISIBLE);
				
				LinearLayout setting_audio_text3 = (LinearLayout) findViewById(R.id.setting_audio_text);
				setting_audio_text3.setVisibility(View.GONE);
				
				LinearLayout setting_email_text3 = (LinearLayout) findViewById(R.id.setting_email_text);
				setting_email_text3.setVisibility(View.GONE);
				
				LinearLayout setting_list3 = (LinearLayout) findViewById(R.id.setting_list);
				setting_list3.setVisibility(View.VISIBLE);
				
				mTourListArray = new ArrayList<Camera>();
				
				break;
		}
		
		Button cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		
		Button saveButton = (Button) findViewById(R.id.btn_save);
		saveButton.setOnClickListener(this);		
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_cancel:
				setResult(RESULT_CANCELED);
				finish();
				break;
				
			case R.id.btn_save:
				// The address and enable flag are stored before the thread starts because
				// setEmailNotification reads mEmailText and getEnableNotiEmail. The activity
				// finishes later, when message 0 reaches mHandler, not here.
				if(mMode == MODE_MAIL) {
					EditText emailText = (EditText) findViewById(R.id.setting_noti_email);
					mEmailText = emailText.getText().toString();
					mSettings.setNotiEmail(mEmailText);
					CheckBox chkNotiMail = (CheckBox) findViewById(R.id.check_noti_mail);
					mSettings.setEnableNotiEmail(chkNotiMail.isChecked());
					startSetMailNoti();
				} else if(mMode == MODE_AUDIO) {
					// These saves run on the UI thread and then finish with no setResult, so the
					// caller gets RESULT_CANCELED.
					startSetAudio();
					finish();
				} else if(mMode == MODE_TOUR) {
					startSetTour();
					finish();
				} else {
					mAdapter.getCameraList();
					finish();
				}
				break;
				
			// This listener is registered only in email mode. Checking the box again does not show
			// the list here.
			case R.id.check_noti_mail:
				// hide the camera list when notification is turned off
				LinearLayout setting_list = (LinearLayout) findViewById(R.id.setting_list);
				CheckBox chkNotiMail = (CheckBox) findViewById(R.id.check_noti_mail);
				if(!chkNotiMail.isChecked()) {
					setting_list.setVisibility(View.GONE);
				}
				break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		LocaleManager lm = new LocaleManager(this);
        lm.setLocale();
        
        LinearLayout main_layout = (LinearLayout) findViewById(R.id.layout_setting_list_main);
		MonitorTitleBar controlbar = 
			(MonitorTitleBar) findViewById(R.id.setting_list_controlbar);
		// The bar is removed before it is re-added, since addView throws for a view that already
		// has a parent.
		main_layout.removeView(controlbar);
		
		// In portrait the bar goes at index 1 at full width and is hidden; in landscape it goes
		// first, at full height beside the content, and is shown.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			main_layout.setOrientation(LinearLayout.VERTICAL);
			main_layout.addView(controlbar, 1);
			controlbar.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
			controlbar.setVisibility(View.GONE);
			
		} else {
			main_layout.setOrientation(LinearLayout.HORIZONTAL);
			main_layout.addView(controlbar, 0);
			controlbar.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.MATCH_PARENT));		
			controlbar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Reached through mHandler message 0 after the write pass; it returns the camera list, with
	 * each camera's mEmail flag, as RESULT_OK.
	 */
	protected void onCloseMailNoti() {
		Intent intent = new Intent(SettingListActivity.this, Camera.class);
		intent.putParcelableArrayListExtra("Mail_CameraList", mCameraListArray);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case CameraInfoCode:
				// Any result except a cancel only redraws the rows; the returned data is not read.
				if(resultCode != RESULT_CANCELED) {
					mAdapter.notifyDataSetChanged();
				}
			break;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {	
		// The position indexes mCameraListArray directly, because the adapter's getCount is that
		// list's size and rows keep list order.
		mSelectedIndex = position;
		Camera camera = mCameraListArray.get(mSelectedIndex);
		
		switch(mMode) {
			case MODE_MAIL:
				if(camera.mEmail == true) {
					mCameraListArray.get(mSelectedIndex).mEmail = false;
				} else {
					mCameraListArray.get(mSelectedIndex).mEmail = true;
				}
				mAdapter.notifyDataSetChanged();				
				break;
				
			case MODE_AUDIO:
				if(camera.mAudio == true) {
					mCameraListArray.get(mSelectedIndex).mAudio = false;
				} else {
					mCameraListArray.get(mSelectedIndex).mAudio = true;
				}
				mAdapter.notifyDataSetChanged();
				break;
				
			case MODE_TOUR:
				if(camera.mTour == true) {
					mCameraListArray.get(mSelectedIndex).mTour = false;
				} else {
					mCameraListArray.get(mSelectedIndex).mTour = true;
				}
				mAdapter.notifyDataSetChanged();
				break;				
				
			default:
				break;
		}

	}
	
	/**
	 * Every camera is written, changed or not.
	 */
	protected void startSetAudio() {
		for(int i = 0; i < mCameraListArray.size(); i++) {
			Camera cam = mCameraListArray.get(i);
			mCameraList.updateCamera(cam);
		}
	}
	
	protected void startSetTour() {
		for(int i = 0; i < mCameraListArray.size(); i++) {
			Camera cam = mCameraListArray.get(i);
			mCameraList.updateCamera(cam);
		}
		
		mSettings.setTourTime(mTourTime);
	}
	
	/**
	 * Mode 0 is the write pass; its message 0 leads to onCloseMailNoti. The dialog can be
	 * cancelled, which only hides it while the thread keeps running.
	 */
	protected void startSetMailNoti() {
        EmailNotification mail = new EmailNotification();
        mail.setMode(0);
        Thread mailthread = new Thread(mail);
        mailthread.setDaemon(true);
        mailthread.start();
        
        dialog = ProgressDialog.show(SettingListActivity.this, "", 
        		getString(R.string.setting_email_msg1), true, true);
	}
	
	/**
	 * Mode 1 is the read pass; its message 1 redraws the list with the flags it set.
	 */
	protected void startGetMailNoti() {
        EmailNotification mail = new EmailNotification();
        mail.setMode(1);
        Thread mailthread = new Thread(mail);
        mailthread.setDaemon(true);
        mailthread.start();
        
        dialog = ProgressDialog.show(SettingListActivity.this, "", 
        		getString(R.string.setting_email_msg1), true, true);
	}
	

	/**
	 * The Handler is created while the activity is constructed on the UI thread, so handleMessage
	 * runs there. msg.what is the EmailNotification mode that sent it.
	 */
	Handler mHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    	if(msg.what == 0) {
	    		onCloseMailNoti();
	    	} else if(msg.what == 1) {
	    		// The read pass changed the flags in place in this same list; handing it over
	    		// again and notifying redraws the checks.
	    		mAdapter.setCameraList(mCameraListArray);
	    		mAdapter.notifyDataSetChanged();
	    	}	    	
	    	dialog.dismiss();
	    }
	};
	
	/**
	 * Runs one email pass off the UI thread; the network calls must not run on the UI thread.
	 */
	class EmailNotification implements Runnable { 
	    public int mode = 0;
	 
	    public void setMode(int mode_) {
	    	mode = mode_;
	    }
	 
	    public void run() {
	        try {            
	        	if(mode == 0) {
	        		setEmailNotification();
	        	} else if(mode == 1) {
	        		getEmailNotification();
	        	}
	            
	            // A message is sent only when the pass returns normally; if it throws, the trace
	            // is printed and nothing is posted.
	            mHandler.sendEmptyMessage(mode);
	        } catch(Exception e) { 
	            e.printStackTrace();
	        }
	    } 
	} 
	
	
	/**
	 * Cameras with mPort 0 are skipped, the same ones shown disabled in the list. Each camera is
	 * sent the settings read from it, so fields this screen does not edit keep their values. When
	 * notification is off, recv_email keeps the value read, or is sent as "" if none. Always returns 0.
	 */
	protected int setEmailNotification() {
    	// j counts only cameras with mPort != 0, matching how the read pass appended to
    	// mEmailListArray. If the list is shorter, a fresh Email is used and setEmail fills its
    	// null fields with defaults.
    	int j = 0;
		
		for(int i = 0; i < mCameraListArray.size(); i++) {
			if(mCameraListArray.get(i).mPort != 0) {
				Email email = (j < mEmailListArray.size()) ? mEmailListArray.get(j) : new Email();
				j++;
				if(mSettings.getEnableNotiEmail()) {
					email.enable_email = "on";
					email.recv_email = mEmailText;
				} else {
					email.enable_email = "off";
				}
				setEmail(mCameraListArray.get(i), email);
			} 
		}
		
		return 0;
	}
	
	/**
	 * Posts all seven fields to the camera's email_control.htm over HTTPS, on the host and HTTPS
	 * port taken from the Camera.
	 */
	protected void setEmail(Camera c, Email email) {
		String setEmailUrl = "https://" + c.mHostname + ":" + c.mHttpsPort + "/email_control.htm"; 
		
		// Defaults replace nulls so every key is always in the body; a camera whose read failed
		// gets "off" flags and empty strings.
		if(email.enable_email == null) {
			email.enable_email = "off";   
		} 
		if(email.recv_email == null) {
			email.recv_email = "";   
		}
		if(email.useExternalSMTP == null) {
			email.useExternalSMTP = "off";   
		}
		if(email.server_SMTP == null) {
			email.server_SMTP = "";   
		}
		if(email.user == null) {
			email.user = "";   
		}
		if(email.passwd == null) {
			email.passwd = "";   
		}
		if(email.useSSL == null) {
			email.useSSL = "off";   
		}
		
		String postData = 
			"enable_email=" + enc(email.enable_email) + 
			"&recv_email=" + enc(email.recv_email) + 
			"&useExternalSMTP=" + enc(email.useExternalSMTP) +
			"&server_SMTP=" + enc(email.server_SMTP) +
			"&user=" + enc(email.user) +
			"&passwd=" + enc(email.passwd) +
			"&useSSL=" + enc(email.useSSL);

		try {
			// Failures are only printed, so setEmailNotification goes on to the next camera.
			CHttpUtil.DownloadHtml(setEmailUrl, postData, true, true);
		} catch(Exception e) {
			String t = e.getMessage();
			System.out.println(t);
		}
		
	}
	
	/**
	 * Encodes a form field value as UTF-8 for the POST body.
	 */
	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch(UnsupportedEncodingException e) {
			// UTF-8 is always supported in Java, so this raw fallback is not expected to run.
			return s;
		}
	}
	
	/**
	 * Returns the last camera's Email, or null if no camera has mPort != 0; run ignores the value.
	 */
	protected Email getEmailNotification() {
		// Reads each camera's email settings and marks the cameras that have it enabled
		Email email = null;
		for(int i = 0; i < mCameraListArray.size(); i++) {
			if(mCameraListArray.get(i).mPort != 0) {
				email = getEmail(mCameraListArray.get(i));
				mEmailListArray.add(email);
				// When the camera sent no enable_email value, its mEmail flag is left as it was.
				if(email.enable_email != null) {
					if(email.enable_email.toString().equals("on")) {
						mCameraListArray.get(i).mEmail = true;
					} else {
						mCameraListArray.get(i).mEmail = false;
					}
				} 
			}
		}
		
		return email;
	}
	
	protected Email getEmail(Camera c) {
		
		String emailUrl = "https://" + c.mHostname + ":" + c.mHttpsPort + "/email_attr.txt";
		
		Email email = new Email();
		// Response holds key=value pairs separated by ':'
		try {
			String rawData = "";
			rawData = CHttpUtil.DownloadHtml(emailUrl, null, false, true);
			
			// Example: "enable_email=on:useSSL=off" gives two tokens, and each is split at '='. A
			// key with no '=' leaves value null, so its field is not set. For "a=b=c" only "b" is
			// kept. A ':' inside a value splits it into separate tokens. Empty tokens are skipped.
			StringTokenizer st = new StringTokenizer(rawData, ":");
			while(st.hasMoreTokens()){
				String token = st.nextToken();
				StringTokenizer st2 = new StringTokenizer(token, "=");
				String key = st2.nextToken();
				String value = null;
				if(st2.hasMoreTokens()) {
					value = st2.nextToken();
				}
				
				if(key.toString().equals("enable_email")) {
					if(value != null) {
						email.enable_email = value.toString(); 	
					}
				} else if(key.toString().equals("recv_email")) {
					if(value != null) {
						email.recv_email = value.toString(); 
					}
				} else if(key.toString().equals("useExternalSMTP")) {
					if(value != null) {
						email.useExternalSMTP = value.toString(); 
					}
				} else if(key.toString().equals("server_SMTP")) {
					if(value != null) {
						email.server_SMTP = value.toString(); 
					}
				} else if(key.toString().equals("user")) {
					if(value != null) {
						email.user = value.toString(); 
					}
				} else if(key.toString().equals("passwd")) {
					if(value != null) {
						email.passwd = value.toString(); 
					}
				} else if(key.toString().equals("useSSL")) {
					if(value != null) {
						email.useSSL = value.toString(); 
					}
				}
			}
		} catch(Exception e) {
			String t = e.getMessage();
			System.out.println(t);
		}

		return email;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Reverses the offset used in onCreate: progress 0 gives 5 seconds and progress 115 gives
		// 120.
		mTourTime = progress + 5;
		TextView tourProgressText = (TextView) findViewById(R.id.tour_interval);
		tourProgressText.setText(Integer.toString(mTourTime));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onTopTitleBack() {
		// Back acts the same as the Cancel button.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onTitleLayout() {
		finishByControlBar(MyCamDefinedConstant.ARIControlBarMosico);
	}

	@Override
	public void onTitleTour() {
		finishByControlBar(MyCamDefinedConstant.ARIControlBarTour);
	}
	
	/**
	 * The extra "controlbar_result" tells the caller which control-bar button was pressed, under
	 * the RESULT_CLICK_CONTROLBAR result code.
	 */
	private void finishByControlBar(int mode) {
		Intent intent= new Intent();
		Bundle bundle= new Bundle();
		bundle.putInt("controlbar_result", mode);
		intent.putExtras(bundle);
		setResult(MyCamDefinedConstant.RESULT_CLICK_CONTROLBAR, intent);
		finish();
	}

	@Override
	public void onTopTitleSetting() {}
	
	@Override
	public void onTitleSetting() {}
	
}
