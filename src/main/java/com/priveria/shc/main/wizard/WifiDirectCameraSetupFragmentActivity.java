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
import unnamed.ConnectionCallback;
import unnamed.LifecycleListener;
import unnamed.CameraUtils;
import unnamed.WizardView;

/**
 * Camera setup wizard for direct Wi-Fi. It shows two pages (time, event) or, in expansion mode,
 * three pages (time, event, then YouTube or Google Drive). Paging is driven only by the fragments
 * through setFragmentNextPage, and the last page ends in a completion dialog.
 */
public class WifiDirectCameraSetupFragmentActivity extends BaseActivity implements ActivityCallback {

	/**
	 * <pre>
	 * 상태 : 멤버변수
	 * 기능 : 로그 태그
	 * </pre>
	 */
    private final String TAG = WifiDirectCameraSetupFragmentActivity.class.getSimpleName();

    /**
     * <pre>
     * 상태 : 멤버변수
     * 기능 : fragment 전체 개수
     * </pre>
     */
    private int mFragmentCount = ExpansionSetupPage.values().length;

    /**
     * <pre>
     * 상태 : 멤버변수
     * 기능 : 로컬 View Pager 클래스
     * </pre>
     */
    private TestSwipePager mPager;

    /**
     * <pre>
     * 상태 : 멤버변수
     * 기능 : 로컬 View Pager Adapter
     * </pre>
     */
    private CameraSetupFragmentAdapter mAdapter = null;

    /**
     * <pre>
     * 상태 : 멤버변수
     * 기능 : Fragment 배열변수
     * </pre>
     */
    private WizardView[] mFragmentArray = null;

    /**
     * <pre>
     * 상태 : 멤버변수
     * 기능 : Title TextView 배열변수
     * </pre>
     */
    private TextView[] mTextViewTitle = null;

    /**
     * <pre>
     * 상태 : 멤버변수
     * 기능 : 기기 jid
     * </pre>
     */
    private String mJid = null;

    /**
     * <pre>
     * 상태 : 열거형
     * 기능 : 2 Step SetupPage
     * </pre>
     */
    enum TwoStepSetupPage {

        TIME(R.drawable.wizard_two_step_setup_time),     // 타임 설정
        EVENT(R.drawable.wizard_two_step_setup_event);    // 이벤트 설정

        /**
         * <pre>
         * 상태 : 멤버변수
         * 기능 : 리소스 아이디 알림을 위한 화면 이동간의 리소스 변수
         * </pre>
         */
        private int resource;

        /**
         * <pre>
         * 상태 : 생성자
         * 기능 : 이동할 화면 리소스 설정
         * </pre>
         */
        TwoStepSetupPage(int resource) {
            this.resource = resource;
        }

    }

    /**
     * <pre>
     * 상태 : 열거형
     * 기능 : Expansion SetupPage
     * </pre>
     */
    enum ExpansionSetupPage {

        TIME(R.drawable.setup_time_wifi_direct),     // 타임 설정
        EVENT(R.drawable.setup_event_wifi_direct),    // 이벤트 설정
        YOUTUBE(R.drawable.setup_youtube_wifi_direct);    // YoutTube 설정

        /**
         * <pre>
         * 상태 : 멤버변수
         * 기능 : 리소스 아이디 알림을 위한 화면 이동간의 리소스 변수
         * </pre>
         */
        private int resource;

        /**
         * <pre>
         * 상태 : 생성자
         * 기능 : 이동할 화면 리소스 설정
         * </pre>
         */
        ExpansionSetupPage(int resource) {
            this.resource = resource;
        }

    }

    /**
     * <pre>
     * 상태 : 멤버변수
     * 기능 : 와이파이 직접연결 타입
     * </pre>
     */
    private int mWizardType;

    /**
     * <pre>
     * 상태 : 멤버변수
     * 기능 : private Key
     * </pre>
     */
    private String mPrivateKey = null;

    /**
     * <pre>
     * 상태 : 멤버변수
     * 기능 : 카메라 모델명
     * </pre>
     */
    private String mModelName = null;

    /**
     * <pre>
     * 상태 : 멤버변수
     * 기능 : 현재 펌웨어 버전
     * </pre>
     */
    private String mCurrentFirmwareVersion = "";

    /**
     * <pre>
     * 상태 : 멤버변수
     * 기능 : 상위 레이아웃
     * </pre>
     */
    private LinearLayout lnMoveArea;

    /**
     * <pre>
     * 상태 : 멤버변수
     * 기능 : 처음화면 보여지는 fragment의 position
     * </pre>
     */
    private int mCurrentPosition = 0;

    /**
     * <pre>
     * 상태 : 멤버변수
     * 기능 : Expansion SetupPage 사용 여부
     * </pre>
     */
    private boolean isExpansion = false;


    /**
     * <pre>
     * 상태 : 멤버변수
     * 기능 : 메뉴 생성한 다음 한번만 실행되게 하기 위한 플래그 변수
     * </pre>
     */
    private boolean isRunActivity = false;
    
    /**
     * Stays false while the completion dialog is pending. The dialog's onStop sets it to true, so
     * onStart no longer sends the user to MainTab once the live connection has been started.
     */
    private boolean isCameraSettingCompleteClick = false;

    // -------------------------------------------------------------------------
    // Life-Cycle Callback Methods
    // -------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_wifi_direct_camera_setup);
        // Order matters. initData sets isExpansion and mFragmentCount, which size the title and
        // fragment arrays. initUi must run before initFragment because initFragment writes the
        // Google Drive title into mTextViewTitle and needs mPager.
        initData();
        initUi();
        refreshTitle(mCurrentPosition);
        initFragment();
    }

    @Override
    public void onStart() {
        super.onStart();

        // fragment onShowView callback 메시지
        try {
            // Every onStart starts a new thread that waits 500 ms and then posts the first-page
            // onShowView to the UI thread.
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The cast requires every page to be a BaseWizardFragment. Any
                                // exception is caught and logged, and isRunActivity then stays
                                // false, so the next onStart tries again.
                                try {
                                    // 최초 한번만 실행
                                    if (isRunActivity) {
                                        return;
                                    }

                                    // -----------------------------------------------
                                    // Fragment Show View
                                    // -----------------------------------------------
                                    ((BaseWizardFragment) mAdapter.getItem(mCurrentPosition)).onShowView();
                                    // Set only after onShowView returned, so later onStart calls
                                    // (returning from another screen) do not show the page again.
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
            thread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewLoginState(CallManager.LoginState state, CallManager.LogoutReason reason) {
        // When the login reaches STATE_OPEN, the current page gets onShowView again.
        super.onViewLoginState(state, reason);

        // -------------------------------------------------------------------------
        // login state Check
        // -------------------------------------------------------------------------
        if (state.equals(CallManager.LoginState.STATE_OPEN)) {
            // login Complate
            onShowView(mCurrentPosition);
        }
    }

    private void initUi() {
        lnMoveArea = (LinearLayout) findViewById(R.id.lnMoveArea);
        mPager = (TestSwipePager) findViewById(R.id.pager);

        // fragment title
        mTextViewTitle = new TextView[mFragmentCount];

        // Titles are indexed by enum ordinal. In two-step mode the third slot stays null and its
        // row is hidden, and refreshTitle skips null slots.
        if (!isExpansion) {
            mTextViewTitle[TwoStepSetupPage.TIME.ordinal()] = (TextView) findViewById(R.id.tvTimeTitle);
            mTextViewTitle[TwoStepSetupPage.EVENT.ordinal()] = (TextView) findViewById(R.id.tvEventTitle);

            ViewGroup relativeLayoutYoutube = (ViewGroup) findViewById(R.id.youtubeTitleRelativeLayout);
            relativeLayoutYoutube.setVisibility(View.GONE);
        } else {
            mTextViewTitle[ExpansionSetupPage.TIME.ordinal()] = (TextView) findViewById(R.id.tvTimeTitle);
            mTextViewTitle[ExpansionSetupPage.EVENT.ordinal()] = (TextView) findViewById(R.id.tvEventTitle);
            mTextViewTitle[ExpansionSetupPage.YOUTUBE.ordinal()] = (TextView) findViewById(R.id.tvYoutubeTitle);

        }

        lnMoveArea.setBackgroundResource(getFragMentTitleResource(mCurrentPosition));

        // 스크롤 방지
        mPager.setPagingEnabled(false);
        // With swiping off, only setCurrentItem changes pages, and the listener then shows the
        // fragment and refreshes the title.
        mPager.setOnPageChangeListener(mOnPageChangeListener);
    }

    /**
     * <pre>
     * 상태 : 메서드
     * 기능 : 데이터 관련 초기화
     * </pre>
     */
    private void initData() {
        // Reset for each new activity instance, so each instance shows its first page once.
        isRunActivity = false;

        // jid 불러오기
        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            // Missing keys give null strings and a wizardType of 0. A missing firmware version
            // replaces the "" default with null.
            mJid = extras.getString("JID");
            mWizardType = extras.getInt("wizardType");
            mPrivateKey = extras.getString("privateKey");
            mModelName = extras.getString("modelName");
            mCurrentFirmwareVersion = extras.getString("extrasFirmwareVersion");

            // Two pages by default. If extras are absent, isExpansion stays false but
            // mFragmentCount keeps its initial value of 3.
            isExpansion = false;
            mFragmentCount = TwoStepSetupPage.values().length;

            // Expansion 펌웨어 버전이 배포된 모델인지 확인
            if (CameraUtils.isSnh1011Model(mModelName)) {
                // Expansion 펌웨어 버전 보다 카메라 펌웨어 버전이 더 높은지 확인
                if (CameraUtils.isFirmwareVersionAtLeast(mCurrentFirmwareVersion, mModelName)) {
                    // Expansion mode applies when isSnh1011Model is true and
                    // isFirmwareVersionAtLeast holds, or when isSnh1010Family is true. For
                    // example, a model that matches neither check gets 2 pages.
                    isExpansion = true;
                    mFragmentCount = ExpansionSetupPage.values().length;
                } else {
                    if (CameraUtils.isSnh1010Family(mModelName)) {
                        isExpansion = true;
                        mFragmentCount = ExpansionSetupPage.values().length;
                    }
                }
            } else {
                if (CameraUtils.isSnh1010Family(mModelName)) {
                    isExpansion = true;
                    mFragmentCount = ExpansionSetupPage.values().length;
                }
            }
        }
    }

    private void initFragment() {
        // One slot per page. Fragments are built once here and reused by the adapter.
        mFragmentArray = new WizardView[mFragmentCount];

        // show Fragment
        if (!isExpansion) {
            mFragmentArray[TwoStepSetupPage.TIME.ordinal()] = new TimeFragment();
            mFragmentArray[TwoStepSetupPage.EVENT.ordinal()] = new EventFragment();
        } else {
            mFragmentArray[ExpansionSetupPage.TIME.ordinal()] = new TimeFragment();
            mFragmentArray[ExpansionSetupPage.EVENT.ordinal()] = new EventFragment();

            // 펌웨어 버전이 Google Drive 업데이트 버전인 경우 Youtube Fragment가 아닌 Google Drive Fragment로 대체
            if (CameraUtils.isSnh1011Model(mModelName)) {
                if (CameraUtils.isFirmwareVersionAtLeast(mCurrentFirmwareVersion, mModelName)) {
                    // Uses the same test as initData. If it passes, the third page becomes Google
                    // Drive and its title text changes; otherwise the page stays YouTube.
                    mFragmentArray[ExpansionSetupPage.YOUTUBE.ordinal()] = new GoogleDriveFragment();
                    String title = getString(R.string.google_drive_wordwrap);
                    // Each space becomes a line break, so the title wraps one word per line.
                    title = title.replace(" ", "\n");
                    mTextViewTitle[ExpansionSetupPage.YOUTUBE.ordinal()].setText(title);
                } else {
                    mFragmentArray[ExpansionSetupPage.YOUTUBE.ordinal()] = new YoutubeFragment();
                }
            } else {
                mFragmentArray[ExpansionSetupPage.YOUTUBE.ordinal()] = new YoutubeFragment();
            }
        }

        // Every page gets the same device data, plus this activity as callback so that it can call
        // setFragmentNextPage.
        for (WizardView fragment : mFragmentArray) {
            if (fragment != null) {
                fragment.setJid(mJid);
                fragment.setModelName(mModelName);
                fragment.setWizardType(mWizardType);
                fragment.setPrivateKey(mPrivateKey);
                fragment.setActivityCallback(this);
            }
        }

        // Built after mFragmentArray is filled, because getItem and getCount read it.
        mAdapter = new CameraSetupFragmentAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
    }

    /**
     * Back always leaves the wizard for MainTab instead of going to the previous page.
     */
    @Override
    public void onBackPressed() {
        // setupPage finish
        moveTo(MainTab.class, null);
    }

    /**
     * <pre>
     * 상태 : 멤버변수
     * 기능 : ViewPager 페이저 변경 리스너
     * 순서 :
     *
     * 1. Fragment 화면 표시
     * 2. 상단 이동 Area 변경
     * </pre>
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

            // Fragment 화면 표시
            onShowView(position);

            // 각 페이지 공통 화면 변경
            refreshTitle(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * <pre>
     * 설명   : 동작 하기 위한 어댑터 클래스
     * </pre>
     */
    class CameraSetupFragmentAdapter extends FragmentPagerAdapter {

        public CameraSetupFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;

            try {
                // Returns the prebuilt instance. An index outside the array is caught and returns
                // null.
                fragment = (Fragment) mFragmentArray[position];
            } catch (Exception e) {
                e.printStackTrace();
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Equals mFragmentCount after initFragment, so it is 2 or 3.
            return mFragmentArray.length;
        }

    }

    private int getFragMentTitleResource(int position) {
        if (!isExpansion) {
            if (position == TwoStepSetupPage.TIME.ordinal()) {
                return TwoStepSetupPage.TIME.resource;
            } else if (position == TwoStepSetupPage.EVENT.ordinal()) {
                return TwoStepSetupPage.EVENT.resource;
            }
        } else {
            if (position == ExpansionSetupPage.TIME.ordinal()) {
                return ExpansionSetupPage.TIME.resource;
            } else if (position == ExpansionSetupPage.EVENT.ordinal()) {
                return ExpansionSetupPage.EVENT.resource;
            } else if (position == ExpansionSetupPage.YOUTUBE.ordinal()) {
                return ExpansionSetupPage.YOUTUBE.resource;
            }
        }
        // Positions outside the active enum return 0, which removes the background.
        return 0;
    }

    @Override
    public void setFragmentNextPage() {

        // 현재 커스텀 보여지고 있는 View Pager 페이지 전환 API
        mCurrentPosition = mPager.getCurrentItem();

        // The last index is mFragmentCount - 1. For example, with 3 pages, positions 0 and 1 move
        // forward and position 2 opens the completion dialog.
        if (mFragmentCount - 1 == mCurrentPosition) {
            isCameraSettingCompleteClick = false;

            // 완료 dialog 보여주기
            showDefaultDialog(getText(R.string.add_camera_setting_complete_text).toString(), new LifecycleListener() {

                @Override
                public void onStart() {
                    // Leaves for MainTab only while onStop has not yet started the live
                    // connection.
                    if (!isCameraSettingCompleteClick) {
                    	moveTo(MainTab.class, null);
                    }
                }

                @Override
                public void onReset() {
                }

                @Override
                public void onStop() {
                	// The flag is set first, so the onStart path cannot leave the screen while
                	// connecting.
                	isCameraSettingCompleteClick = true;
                	
                	// The callback must be assigned before connect, because connect reports its
                	// result through it.
                	mLiveCertificateMgr.callback = new ConnectionCallback() {
						
						@Override
						public void onUserStop(int method, int iResponseCode,
								String strResponse, byte[] systemData) {
							// A user stop and a failure both lead to the change-password dialog,
							// and a timeout returns to MainTab.
							showChangePasswordDialog();
						}
						
						@Override
						public void onTimeOut() {
							moveTo(MainTab.class, null);
						}
						
						@Override
						public void onSuccess(int iResponseCode, String strHelloBody, String strResponse,
								byte[] systemData) {
							Bundle extras = getIntent().getExtras();
							extras.putByteArray("systemData", systemData);
							
							// Only response code 0 opens MediaLive, carrying the intent extras
							// plus systemData. Other codes leave the screen unchanged.
							if (iResponseCode == 0) {
								moveTo(MediaLive.class, extras);
							}
						}
						
						@Override
						public void onFail() {
							showChangePasswordDialog();
						}
					};
					
                    mLiveCertificateMgr.checkNextActivity(0, mJid, mPrivateKey, false, false);
                }
            });

        } else {
            // Updating mCurrentPosition before setCurrentItem keeps it in step with the page that
            // the listener will show.
            mCurrentPosition++;
            mPager.setCurrentItem(mCurrentPosition);

        }

    }

    /**
     * <pre>
     * 설명   : refeshTitle
     * </pre>
     *
     * @param position
     */
    private void refreshTitle(int position) {

        // 공통 Area 변경
        lnMoveArea.setBackgroundResource(getFragMentTitleResource(position));

        // 타이틀 배경 변경
        String nColorCode = String.format("#%08X", getResources().getColor(R.color.add_camera_setup_normal_color));

        // Sets the move-area background for the page and resets every present title to the same
        // color.
        if (mTextViewTitle != null) {
            for (TextView title : mTextViewTitle) {
                if (title != null) {
                    title.setTextColor(Color.parseColor(nColorCode));
                    title.setTextColor(Color.WHITE);
                }
            }
        }
    }

    /**
     * <pre>
     * 상태 : 메서드
     * 기능 : ViewPager 페이저 변경 리스너후 호출되는 메서드 화면 보여지기전 호출 메서드
     * </pre>
     *
     * @param position
     */
    private void onShowView(int position) {

        if (mFragmentCount < position) {
            return;
        }

        // Storing the position lets a later login STATE_OPEN call show this same page again.
        mCurrentPosition = position;
        mFragmentArray[mCurrentPosition].onShowView();
    }

}
