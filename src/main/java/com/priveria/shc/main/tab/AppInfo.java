/*
 * Shows an about screen with the build version and build date, and lets the user download a help
 * guide through the system DownloadManager. When a download finishes, the system downloads list
 * opens. onCreate must set the layout and then call init, initUI and initEvent in that order,
 * because init and initUI look up views in the layout and initEvent uses the row that initUI
 * finds. The completion receiver is registered in onResume and unregistered in onPause, so it only
 * listens while the screen is in the foreground.
 */
package com.priveria.shc.main.tab;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.RootActivity;
import com.jallatec.smartcam.R;

import unnamed.HttpRequest;

public class AppInfo extends BaseActivity implements View.OnClickListener
{
	/**
	 * Static build date parts, read from string resources in onCreate before init calls
	 * makeDateTime; read before that, they format as "null".
	 */
	private static String MAKE_DTAE_YEAR, MAKE_DTAE_MONTH, MAKE_DTAE_DAY;

	/**
	 * Shown as it is in the build version row.
	 */
	private final String BUILD_VERSION = "v2.40"; // 빌드 버전

	/**
	 * Used as the title of the download entry.
	 */
	private static final String GUIDE_FILE_NAME = "SmartCam Help_Guide";

	/**
	 * Id returned by enqueue; each new download overwrites it.
	 */
	private long mEnqueueId;
	private DownloadManager.Request mRequest;
	private DownloadManager mDownloadManager;

	private HttpRequest mHttpClient;

	private boolean isDownloading = false;

	private final String LANGUAGE_KOREA = "ko"; // 한국
	private final String LANGUAGE_ENGLISH = "en"; // 영어
	private final String LANGUAGE_FRANCE = "fr"; // 프랑스
	private final String LANGUAGE_SPAIN = "ko"; // 스페인
	private final String LANGUAGE_GERMANY = "de"; // 독일
	private final String LANGUAGE_TAIWAN = "tw"; // 대만
	private final String LANGUAGE_CHINA = "zh"; // 중국

	private final String[] mAvailableLanguage = {
		LANGUAGE_KOREA,
		LANGUAGE_ENGLISH,
		LANGUAGE_FRANCE,
		LANGUAGE_SPAIN,
		LANGUAGE_GERMANY,
		LANGUAGE_TAIWAN
	};

	private Activity mActivity = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Any exception during setup is printed and swallowed, so the screen can be left partly
		// set up.
		try
		{
			// 빌드 날짜 세팅
			MAKE_DTAE_YEAR = getString(R.string.Build_year);
			MAKE_DTAE_MONTH = getString(R.string.Build_month);
			MAKE_DTAE_DAY = getString(R.string.Build_day);
	
			// Must come before init and initUI, which both call findViewById on this layout.
			setContentView(R.layout.info);
	
			mActivity = this;
	
			// 노티바 아이콘 제거
			removeNotification();
	
			init();
			// initUI must run before initEvent, which sets a listener on the view found here.
			initUI();
			initEvent();
			initAction();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back goes to RootActivity with the MOVE_TO_LOGIN flag and notAutoLogin set, instead of
		// finishing normally.
		Bundle data = new Bundle();
		data.putInt("wizardType", TYPE_WIZARD_NONE);
		data.putBoolean("notAutoLogin", true);
		data.putInt("flag", RootActivity.MOVE_TO_LOGIN);
	    moveTo(RootActivity.class, data);
	}

	LinearLayout mLl_help_guide = null;

	private void initUI()
	{
		mLl_help_guide = (LinearLayout)findViewById(R.id.ll_helpguide);
	}

	private void initEvent()
	{
		mLl_help_guide.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Creates the public Downloads directory if needed; the result of mkdirs is
				// ignored.
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
				Uri uri = Uri.parse(getString(R.string.download_help_guide_url)); 
				downloadFile(uri, GUIDE_FILE_NAME);
			}
		});
	}

	private void initAction()
	{
	}

	private void removeNotification()
	{
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification with id 5222, the same id that CameraHome cancels.
		notificationManager.cancel(5222);
	}

	private void init()
	{
		anim();

		// Must be set before any help guide click, because downloadFile enqueues on it.
		mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

		mHttpClient = new HttpRequest();

		// 빌드 버전 가져와서 세팅
		TextView xmlBuildVersionTitle = (TextView) findViewById(R.id.xmlBuildVersionTitle);
		TextView xmlBuildVersion = (TextView) findViewById(R.id.xmlBuildVersion);
		xmlBuildVersionTitle.setText(getResources().getString(R.string.Build_Version));
		xmlBuildVersion.setText(BUILD_VERSION);

		// 빌드 날짜 가져와서 세팅
		TextView xmlBuildDateTitle = (TextView) findViewById(R.id.xmlBuildDateTitle);
		TextView xmlBuildDate = (TextView) findViewById(R.id.xmlBuildDate);
		xmlBuildDateTitle.setText(getResources().getString(R.string.Created_Date));
		xmlBuildDate.setText(makeDateTime());
	}

	private void anim()
	{
		// The three info rows get this activity as their click listener, use their own view id as
		// tag, and have click sounds turned off.
		LinearLayout xmlBuildVersionLayout = (LinearLayout) findViewById(R.id.xmlBuildVersionLayout);
		LinearLayout xmlBuildDateLayout = (LinearLayout) findViewById(R.id.xmlBuildDateLayout);
		LinearLayout xmlCopylightLayout = (LinearLayout) findViewById(R.id.xmlCopylightLayout);
	
		xmlBuildVersionLayout.setOnClickListener(this);
		xmlBuildDateLayout.setOnClickListener(this);
		xmlCopylightLayout.setOnClickListener(this);
	
		// onClick casts the tag back to Integer and switches on it, so every row wired here needs
		// an Integer tag.
		xmlBuildVersionLayout.setTag(R.id.xmlBuildVersionLayout);
		xmlBuildDateLayout.setTag(R.id.xmlBuildDateLayout);
		xmlCopylightLayout.setTag(R.id.xmlCopylightLayout);
	
		xmlBuildVersionLayout.setSoundEffectsEnabled(false);
		xmlBuildDateLayout.setSoundEffectsEnabled(false);
		xmlCopylightLayout.setSoundEffectsEnabled(false);
	}

	public String makeDateTime()
	{
		String dateTime = "";

		// Joins the parts with ". "; for example, year Y, month M and day D give "Y. M. D".
		dateTime = String.format("%s. %s. %s", MAKE_DTAE_YEAR, MAKE_DTAE_MONTH, MAKE_DTAE_DAY);

		return dateTime;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		try
		{
			IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			// Paired with unregisterReceiver in onPause, so each resume registers the receiver
			// once.
			registerReceiver(mCompleteReceiver, intentFilter);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Applies the exit animation pair when the activity is destroyed.
		this.overridePendingTransition(R.anim.acright, R.anim.acleft);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		unregisterReceiver(mCompleteReceiver);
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

	@Override
	public void onClick(View v)
	{
		// Each of the three handled tags leaves the switch without doing anything.
		int id = (Integer) v.getTag();

		switch (id)
		{
			case R.id.xmlBuildVersionLayout:
				break;
	
			case R.id.xmlBuildDateLayout:
				break;
	
			case R.id.xmlCopylightLayout:
				break;
		}
	}

	private void downloadFile(Uri uri, String title)
	{
		mRequest = new DownloadManager.Request(uri);
		// Only a title is set on the request; DownloadManager defaults cover everything else.
		mRequest.setTitle(title);
		mEnqueueId = mDownloadManager.enqueue(mRequest);
	}

	private BroadcastReceiver mCompleteReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Reacts to any download-complete broadcast by clearing the flag and opening the
			// system downloads list.
			isDownloading = false;
	
			Intent downFinished = new Intent();
			downFinished.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
			startActivity(downFinished);
		}
	};
}
