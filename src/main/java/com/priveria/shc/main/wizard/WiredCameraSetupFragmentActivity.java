/*
 * Drives a paged camera setup wizard whose launch extras supply the camera's JID, key, model,
 * wizard type and firmware version. From model and firmware it picks a three-page flow (time,
 * event, network) or a four-page flow that adds a YouTube or Google Drive page. Pages are
 * WizardView fragments held in an array that the pager adapter serves by index, and the same index
 * picks the title strip background. Swiping is off, so pages advance only when a fragment calls
 * setFragmentNextPage through ActivityCallback. On the last page a completion dialog leads to a
 * certificate check that opens MediaLive or the main tab.
 */
package com.priveria.shc.main.wizard;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbelix.smartcam.CallManager;
import com.priveria.shc.common.BaseActivity;
import com.elvodex.test.TestSwipePager;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.tab.MainTab;
import com.jallatec.smartcam.R;

import unnamed.ActivityCallback;
import unnamed.CameraUtils;
import unnamed.ConnectionCallback;
import unnamed.LifecycleListener;
import unnamed.LoginManager;
import unnamed.WizardView;

public class WiredCameraSetupFragmentActivity extends BaseActivity implements ActivityCallback{

	private static final String TAG = WiredCameraSetupFragmentActivity.class.getSimpleName();
	
	/**
	 * Page order of the four-page flow: each constant's ordinal is its pager index and array slot,
	 * and resource is the drawable shown behind the title strip while that page is current.
	 */
	enum LanSetupStep{
		TIME(R.drawable.setup_time_lan),
    EVENT(R.drawable.setup_event_lan),
    YOUTUBE(R.drawable.setup_youtube_lan),
    NETWORK(R.drawable.setup_network_lan);
		private int resource;
		private LanSetupStep(int resource){
			this.resource = resource;
		}
	}
	
	/**
	 * Page order of the three-page flow; NETWORK is ordinal 2 here but 3 in LanSetupStep, so
	 * indexes must come from the enum that matches isExpansion.
	 */
	enum WifiDirectStep{
		TIME(R.drawable.setup_time_wifi_direct),
    EVENT(R.drawable.setup_event_wifi_direct),
    NETWORK(R.drawable.setup_youtube_wifi_direct);
		private int resource;
		private WifiDirectStep(int resource){
			this.resource = resource;
		}
	}
	
	
	/**
	 * This is the three-step count, matching the default isExpansion; initData replaces it from
	 * isExpansion only when the intent has extras.
	 */
	private int mFragmentCount = WifiDirectStep.values().length;
	private WizardView[] mFragmentArray = null;
	private TextView[] mTextViewTitle = null;
	private LinearLayout lnMoveArea;
	
	private String mJid = null;
	private String mPrivateKey = null;
	private String mModelName = null;
	private int mWizardType;
	
	private String mCurrentFirmwareVersion = "";
	
	private TestSwipePager mPager;
	private int mCurrentPosition = 0;
	private CameraSetupFragmentAdapter mAdapter = null;
	private LoginManager mLoginManager = null;
	
	/**
	 * True selects the four-page LanSetupStep flow; set only in initData and read by the UI,
	 * fragment, paging and title code.
	 */
	private boolean isExpansion = false;
	
	/**
	 * Set once the delayed first onShowView in onStart has run, so later onStart calls do not
	 * repeat it.
	 */
	private boolean isRunActivity = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.fragment_lan_camera_setup);
		// Order matters: initData fixes isExpansion and mFragmentCount, and initUi sizes the title
		// array from them. refreshTitle needs lnMoveArea, and initFragment may rewrite a title
		// view that initUi looked up.
		initData();
		initUi();
		refreshTitle(mCurrentPosition);
		initFragment();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		try {
			// Sleeps 500 ms on a background thread, then on the UI thread calls onShowView on the
			// current page's fragment; failures there are only logged.
			Thread delayThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(500);
			
						WiredCameraSetupFragmentActivity.this.runOnUiThread(new Runnable() {		
							@Override
							public void run() {
								try {
									if(isRunActivity) {
		        						return;
		        					}

									// getItem returns the array entry directly, so this reaches
									// the fragment created in initFragment.
									BaseWizardFragment baseWizardFragment = (BaseWizardFragment)mAdapter.getItem(mCurrentPosition);
									baseWizardFragment.onShowView();
									
									isRunActivity = true;
								} catch (Exception e) {
				    				e.printStackTrace();
				    			}		
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
			
			delayThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	private void initUi() {
		lnMoveArea = (LinearLayout) findViewById(R.id.lnMoveArea);
		mPager = (TestSwipePager)findViewById(R.id.pager);
		
		mTextViewTitle = new TextView[mFragmentCount];
		
		// Titles are placed by the ordinal of the active enum, so in three-page mode the network
		// title sits at index 2.
		if(!isExpansion) {
			mTextViewTitle[WifiDirectStep.TIME.ordinal()] = (TextView)findViewById(R.id.tvTimeTitle);
      mTextViewTitle[WifiDirectStep.EVENT.ordinal()] = (TextView)findViewById(R.id.tvEventTitle);
      mTextViewTitle[WifiDirectStep.NETWORK.ordinal()] = (TextView)findViewById(R.id.tvNetworkTitle);

			// The Youtube title view is hidden in this mode
			final ViewGroup youtubeTitleRelativeLayout = (ViewGroup)findViewById(R.id.youtubeTitleRelativeLayout);
			youtubeTitleRelativeLayout.setVisibility(View.GONE);
		} else {
			mTextViewTitle[LanSetupStep.TIME.ordinal()] = (TextView)findViewById(R.id.tvTimeTitle);
      mTextViewTitle[LanSetupStep.EVENT.ordinal()] = (TextView)findViewById(R.id.tvEventTitle);
      mTextViewTitle[LanSetupStep.YOUTUBE.ordinal()] = (TextView)findViewById(R.id.tvYoutubeTitle);
			mTextViewTitle[LanSetupStep.NETWORK.ordinal()] = (TextView)findViewById(R.id.tvNetworkTitle);
		}
		
		lnMoveArea.setBackgroundResource(getFragMentTitleResource(mCurrentPosition));
		// Swiping is off; pages change only through setFragmentNextPage.
		mPager.setPagingEnabled(false);
		mPager.setOnPageChangeListener(mOnPageChangeListener);
	}
	
	@Override
	public void onViewLoginState(CallManager.LoginState state, CallManager.LogoutReason reason) {
		super.onViewLoginState(state, reason);
		// When the login session opens, the current page's onShowView runs again.
		if(state.equals(CallManager.LoginState.STATE_OPEN)) {
			onShowView(mCurrentPosition);
		}
	}
	
	private void initData() {
		isRunActivity = false;
		
		Bundle extras = getIntent().getExtras();
		if(null != extras){
			mJid = extras.getString("JID");
			mPrivateKey = extras.getString("privateKey");
			
			mWizardType = extras.getInt("wizardType");
			mModelName = extras.getString("modelName");
			
			mCurrentFirmwareVersion = extras.getString("extrasFirmwareVersion");

			// Worked cases: a model passing isSnh1011Model with firmware at least the required
			// version gets four pages. Below that version it gets four only if isSnh1010Family
			// also holds, and any other model gets four only if isSnh1010Family holds. With no
			// extras, isExpansion stays false and the three-page count stays.
			isExpansion = false;
			if (CameraUtils.isSnh1011Model(mModelName)) {
				boolean isEqualOrGreaterVersion = CameraUtils.isFirmwareVersionAtLeast(mCurrentFirmwareVersion, mModelName);
				if(!isEqualOrGreaterVersion) {
					if (CameraUtils.isSnh1010Family(mModelName)) {
						isExpansion = true;
					}
				} else {
					isExpansion = true;
				}
			} else {
				if(CameraUtils.isSnh1010Family(mModelName)) {
					isExpansion = true;
				}
			}
			
			if (!isExpansion) {
				mFragmentCount = WifiDirectStep.values().length;
			} else {
				mFragmentCount = LanSetupStep.values().length;
			}
		}
	}

	private void initFragment() {
		if ( null != mAdapter ) {
			mAdapter = null;
		}
		
		mFragmentArray = new WizardView[mFragmentCount];
		
		if(!isExpansion) {
			mFragmentArray[WifiDirectStep.TIME.ordinal()] = new TimeFragment();
      mFragmentArray[WifiDirectStep.EVENT.ordinal()] = new EventFragment();
			mFragmentArray[WifiDirectStep.NETWORK.ordinal()] = new NetworkFragment();
		} else {
			mFragmentArray[LanSetupStep.TIME.ordinal()] = new TimeFragment();
      mFragmentArray[LanSetupStep.EVENT.ordinal()] = new EventFragment();

			// Same firmware test as initData. At or above the version, the third slot holds
			// GoogleDriveFragment and its title becomes the Google Drive string with each space
			// turned into a line break, so two words show on two lines; otherwise the slot holds
			// YoutubeFragment.
			if (CameraUtils.isSnh1011Model(mModelName)) {
				boolean isEqualOrGreaterVersion = CameraUtils.isFirmwareVersionAtLeast(mCurrentFirmwareVersion, mModelName);
				if(!isEqualOrGreaterVersion) {
					mFragmentArray[LanSetupStep.YOUTUBE.ordinal()] = new YoutubeFragment();
				}
				else {
					mFragmentArray[LanSetupStep.YOUTUBE.ordinal()] = new GoogleDriveFragment();
					String tempString = getString(R.string.google_drive_wordwrap);
					CharSequence youtubeTitle = tempString.replace(" ", "\n");
					mTextViewTitle[LanSetupStep.YOUTUBE.ordinal()].setText(youtubeTitle);
				}
			} else {
				mFragmentArray[LanSetupStep.YOUTUBE.ordinal()] = new YoutubeFragment();
			}
			mFragmentArray[LanSetupStep.NETWORK.ordinal()] = new NetworkFragment();
		}
		
		// Every page gets the same camera identity and wizard type, plus this activity as
		// callback, so any fragment can advance the wizard.
		for(WizardView fragment : mFragmentArray){
			fragment.setJid(mJid);
			fragment.setModelName(mModelName);
			fragment.setWizardType(mWizardType);
			fragment.setPrivateKey(mPrivateKey);
			fragment.setActivityCallback(this);
		}
		
		// The adapter reads mFragmentArray and mFragmentCount on demand, so both must be set
		// before setAdapter.
		mAdapter = new CameraSetupFragmentAdapter(getSupportFragmentManager());  
		mPager.setAdapter(mAdapter);
	}
	
	@Override
	public void onBackPressed() {
		// Back leaves the wizard for the main tab instead of returning to the previous page.
		moveTo(MainTab.class, null);
	}
	
	@Override
	public void setFragmentNextPage() {
		// Re-reads the position from the pager so the check below uses the page actually shown.
		mCurrentPosition = mPager.getCurrentItem();
				
		int lastPosition = 0;
		
		if(isExpansion) {
			// The last index is 3 in the four-page flow and 2 in the three-page flow.
			lastPosition = LanSetupStep.NETWORK.ordinal(); // is last one ?
		} else {
      lastPosition = WifiDirectStep.NETWORK.ordinal();
		}
		
				
		if(mCurrentPosition == lastPosition) {
			// -> 플레이 가능한 상태 다이어로그 표시후에 -> 라이브 화면으로 전환
					
			isCameraSettingCompleteClick = false;
					
			String dialogMsg = getText(R.string.add_camera_setting_complete_text).toString();
			showDefaultDialog(dialogMsg, new LifecycleListener() {
				
				@Override
				public void onStart() {
					if(!isCameraSettingCompleteClick) {
						moveTo(MainTab.class, null);
					}
				}
				
				@Override
				public void onStop() {
					isCameraSettingCompleteClick = true;
					// onStop installs the result callback before starting the check. A timeout
					// goes to the main tab, and success with status 0 opens MediaLive with the
					// launch extras plus the returned bytes under systemData. A user stop or a
					// failure shows the change-password dialog.
					mLiveCertificateMgr.callback = new ConnectionCallback() {
						@Override
						public void onTimeOut() {
							moveTo(MainTab.class, null);
						}
						
						@Override
						public void onSuccess(int status, String jid, String password, byte[] playData) {
							Bundle extras = getIntent().getExtras();
							extras.putByteArray("systemData", playData);
							
							if(status == 0 ) {
								moveTo(MediaLive.class, extras);
							}
						}
						
						@Override
						public void onUserStop(int status, int lastScreenId, String key, byte[] systemData) {
							showChangePasswordDialog();
						}
						
						@Override
						public void onFail() {
							showChangePasswordDialog();
						}
					};
					mLiveCertificateMgr.checkNextActivity(0, mJid, mPrivateKey, false, false);			
				}
				
				@Override
				public void onReset() {}
			});			
		}
		else {
			// Otherwise the wizard advances one page, and the pager's onPageSelected then shows
			// the fragment and redraws the title.
			mCurrentPosition++;
			mPager.setCurrentItem(mCurrentPosition);
		}
	}
	
	private void refreshTitle(int position) {
		// The strip background is the drawable for this position's step.
		lnMoveArea.setBackgroundResource(getFragMentTitleResource(position));
		
		String setupNormalColor = String.format("#%08X", getResources().getColor(R.color.add_camera_setup_normal_color));
		for(TextView tv : mTextViewTitle) {
			tv.setTextColor(Color.parseColor(setupNormalColor));
			tv.setTextColor(Color.WHITE);
		}
	}
	
	class CameraSetupFragmentAdapter extends FragmentPagerAdapter {

		public CameraSetupFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			try {
				// Array order is the page order; an index outside the array is caught and yields
				// null.
				fragment = (Fragment) mFragmentArray[position];
			} catch (Exception e) {
				fragment = null;
				e.printStackTrace();
			}
			
			return fragment;
		}

		@Override
		public int getCount() {
			// Three or four, fixed by initData.
			return mFragmentCount;
		}
	}
	
	/** 페이지 체인지 */
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Fired for each selection, including setCurrentItem from setFragmentNextPage.
			onShowView(position);
			refreshTitle(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};
	
  private boolean isCameraSettingCompleteClick = false;
	
	private int getFragMentTitleResource(int position) {
		// YOUTUBE | GOOGLE DRIVE
		if(!isExpansion) {
			// A position matching no earlier step falls through to NETWORK; for example, position
			// 2 in three-page mode gives the WifiDirectStep.NETWORK drawable.
			return position == WifiDirectStep.TIME.ordinal() ? WifiDirectStep.TIME.resource
          : (position == WifiDirectStep.EVENT.ordinal() ?  WifiDirectStep.EVENT.resource
					: WifiDirectStep.NETWORK.resource);
		} else {
			return position == LanSetupStep.TIME.ordinal() ? LanSetupStep.TIME.resource
          : position == LanSetupStep.EVENT.ordinal() ? LanSetupStep.EVENT.resource
							: position == LanSetupStep.YOUTUBE.ordinal() ? LanSetupStep.YOUTUBE.resource
							: LanSetupStep.NETWORK.resource;
		}
	}
	
	private void onShowView(int position) {
		if ( mFragmentCount < position ) {
			return;
		}
		
		// Records the shown position so setFragmentNextPage and onViewLoginState work from it,
		// then tells that page's fragment it is visible.
		mCurrentPosition = position;
		mFragmentArray[mCurrentPosition].onShowView();
	}
}
