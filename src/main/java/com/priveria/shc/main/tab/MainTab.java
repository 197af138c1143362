/*
 * Hosts the main screen as a TabActivity with three tabs: camera list, setup (LoginSetup) and
 * info. The selectTab extra (0, 1 or 2) picks which one is shown. onCreate and onNewIntent both
 * read selectTab, set up the top title bar for that tab and rebuild every tab through setupTabs.
 * setupTabs copies the current intent's extras into each tab's intent, so onNewIntent must call
 * setIntent first. The title bar's setting button relaunches this activity on tab 1, and its back
 * button clears auto-login, then leaves for RootActivity or returns to tab 0.
 */
package com.priveria.shc.main.tab;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.fenvanix.jallatec.TopTitleBar;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.main.login.Login;
import com.jallatec.smartcam.InstVeriCamApplication;
import com.jallatec.smartcam.R;

import unnamed.CameraUtils;
import unnamed.EventNotifier;
import unnamed.LogManager;
import unnamed.UserPrefs;

public class MainTab extends TabActivity implements TopTitleBar.OnTopTitleListener{
    private static final String TAG = "MainTab";

    /**
     * Index of the tab to show: 0 list, 1 setup, 2 info, in the order setupTabs adds them; a
     * missing extra gives 0.
     */
    public int selectedTab = 0;

    /**
     * Assigned only when selectedTab is 0; onTopTitleBack reads it only in that case.
     */
    protected EventNotifier appState;
    public TopTitleBar titleBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_title_tab);
        Intent iTab = getIntent();


        InstVeriCamApplication.setCurrentContext(this);

        if (null != iTab && iTab.getExtras() != null) {
            selectedTab = iTab.getExtras().getInt("selectTab", 0);
        }
        // 첫번째 탭에서만 설정 보여주기
        if (selectedTab == 0) {
            setupTitleBar(true);
            appState = EventNotifier.getInstance();
        } else {
            setupTitleBar(false);
        }

        // Clears auto-login on every create. This runs before setupTabs, so the setup tab created
        // afterwards reads the cleared value.
        UserPrefs.setLoginAuto(this, false);

        // 탭 화면 셋팅 후 어케 반응할것인가 설정
        setupTabs();

        final TabHost tabHost = getTabHost();
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                onTabSwitched();
            }
        });
        tabHost.setCurrentTab(selectedTab);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setupTabs reads getIntent, so the new intent must be installed first or the tabs would
        // be rebuilt with the old extras.
        setIntent(intent);
        InstVeriCamApplication.setCurrentContext(this);;

        // A missing selectTab gives tab 0; for example, launchActivity(MainTab.class, null) from
        // onTopTitleBack lands on the camera list.
        selectedTab = intent.getIntExtra("selectTab", 0);

        // 첫번째 탭에서만 설정 보여주기
        if (selectedTab == 0) {
            setupTitleBar(true);
            appState = EventNotifier.getInstance();
        } else {
            setupTitleBar(false);
        }

        setupTabs();

        TabHost tabHost = getTabHost();
        tabHost.setCurrentTab(selectedTab);
    }

    private void setupTabs() {
        // 탭 레이아웃 셋팅
        final TabHost tabHost = getTabHost();
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        Intent cameraListIntent = new Intent();
        Intent setupIntent = new Intent();
        Intent infoIntent = new Intent();

        // Every tab gets a copy of the same extras, so selectTab and any other values are also
        // visible to CameraList, LoginSetup and AppInfo.
        if (extras != null) {
            cameraListIntent.putExtras(extras);
            setupIntent.putExtras(extras);
            infoIntent.putExtras(extras);
        }

        // 탭 구성 클래스 셋팅
        cameraListIntent.setClass(getApplicationContext(), CameraList.class);
        setupIntent.setClass(getApplicationContext(), LoginSetup.class);
        infoIntent.setClass(getApplicationContext(), AppInfo.class);

        try {
            // Existing tabs are removed so repeated calls from onNewIntent rebuild three tabs
            // instead of appending more; a failure here is only printed.
            tabHost.clearAllTabs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 각 탭 구성 (화면상의 탭 버튼)
        tabHost.addTab(tabHost
                .newTabSpec("list")
                .setIndicator(getResources().getString(R.string.Camera), getResources().getDrawable(R.drawable.maintab_list))
                .setContent(cameraListIntent)
        );

        tabHost.addTab(tabHost
                .newTabSpec("setup")
                .setIndicator(getResources().getString(R.string.Setup), getResources().getDrawable(R.drawable.maintab_setup))
                .setContent(setupIntent)
        );
        tabHost.addTab(tabHost
                .newTabSpec("info")
                .setIndicator(getResources().getString(R.string.Info), getResources().getDrawable(R.drawable.maintab_info))
                .setContent(infoIntent));

        getApplicationContext();
        CameraUtils.hideTabStripCorners(tabHost.getTabWidget());

        Bundle bnd = new Bundle();
        intent.putExtras(bnd);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
    	LogManager.onLogStop();
        super.onResume();
    }

    public static void onTabSwitched() {
    }

    @Override
    public void onBackPressed() {
        // The back key returns to Login with notAutoLogin set, instead of finishing the tab host.
        Bundle bnd = new Bundle();
        bnd.putBoolean("notAutoLogin", true);
        launchActivity(Login.class, bnd);
    }

    private void launchActivity(Class<?> activity, Bundle bnd) {
        Intent it = new Intent();
        it.setClass(getApplicationContext(), activity);

        if (bnd != null)
            it.putExtras(bnd);

        // With CLEAR_TOP and SINGLE_TOP, an instance of the target already in the task is brought
        // forward, the activities above it are closed, and it receives onNewIntent instead of
        // being created again.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(it);
    }

    private void setupTitleBar(boolean isEnableSetting) {
        titleBar = (TopTitleBar) findViewById(R.id.cam_toptitlebar);
        if (titleBar != null) {
            titleBar.enableBackButton();
            // The setting button is enabled only for tab 0. The title is the camera list title for
            // tab 0 and the config title for any other index.
            if (isEnableSetting) {
                titleBar.enableSettingButton();
            } else {
                titleBar.disableSettingButton();
            }
            titleBar.setVisiableAllTextBox(true);
            titleBar.setTopTitleListener(this);

            if (selectedTab == 0) {
                titleBar.setTitleText(getString(R.string.cam_list_tittle));
            } else {
                titleBar.setTitleText(getString(R.string.app_config_tittle));
            }

        }

    }

    @Override
    public void onTopTitleBack() {
        // Default back handling runs first; then preferences are changed through the context of
        // the current tab's indicator view.
        super.onBackPressed();

        // Saved user info is reset unless the application class name contains MyCamApplication.
        if(!getApplicationContext().getClass().getName().contains("MyCamApplication")) {
            UserPrefs.saveUserInfo(getTabHost().getTabWidget().getChildAt(getTabHost().getCurrentTab()).getContext(), false, "", "");
        }

        UserPrefs.setLoginAuto(getTabHost().getTabWidget().getChildAt(getTabHost().getCurrentTab()).getContext(), false);
        try {
            // For tab 0, appState.isNoTask() is checked, and either branch launches RootActivity
            // with flag EXIT. Any other tab relaunches this activity with no extras, which selects
            // tab 0.
            if (selectedTab == 0) {
                if(appState.isNoTask()) {
                    Bundle bnd = new Bundle();
                    bnd.putInt("flag", RootActivity.EXIT);
                    launchActivity(RootActivity.class, bnd);
                }
                else {
                    Bundle bnd = new Bundle();
                    bnd.putInt("flag", RootActivity.EXIT);
                    launchActivity(RootActivity.class, bnd);
                }
            } else {
                launchActivity(MainTab.class, null);
            }
        } catch (Exception e) {
            // If anything above throws, the task is sent to the back and the process ends with
            // System.exit(0).
            e.printStackTrace();
            moveTaskToBack(true);
            System.exit(0);
        }
    }

    @Override
    public void onTopTitleSetting() {
        Bundle bundle = new Bundle();
        // Tab 1 is the setup tab. When this activity is already in the task, the launch flags
        // deliver the bundle through onNewIntent, which switches tabs in place.
        bundle.putInt("selectTab", 1);
        launchActivity(MainTab.class, bundle);
    }
}
