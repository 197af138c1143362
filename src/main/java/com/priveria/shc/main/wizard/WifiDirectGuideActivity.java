/*
 * Shows the guide screen that comes before Wi-Fi direct camera registration. It plays a frame
 * animation set as the layout's background and picks the title bar text from the wizard type in
 * the intent. The Next button moves on to registration only while Wi-Fi is enabled; otherwise it
 * shows a toast. The animation starts on window focus changes and stops in onPause, and onDestroy
 * drops the reference.
 */
package com.priveria.shc.main.wizard;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.priveria.shc.common.BaseActivity;
import com.jallatec.smartcam.R;

import unnamed.AppSettings;
import unnamed.ToastHelper;

public class WifiDirectGuideActivity extends BaseActivity {

    private AnimationDrawable mFrameAnim = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_direct_guide);
        LinearLayout background = (LinearLayout) findViewById(R.id.lnBackgoundImage);

        AppSettings.getCountry(this);
        // The layout must give this view an AnimationDrawable background, or this cast fails.
        mFrameAnim = (AnimationDrawable) background.getBackground();

        // 타이틀바 타이틀 설정
        loadTittleBar(true, false);
        setTittleText(R.string.cam_guide_wifi_cam_1);

        Bundle extras = getIntent().getExtras();
        int wizardType = 0;
        if (extras != null) {
            wizardType = extras.getInt("wizardType");
            // Only these two wizard types replace the title set just above; any other value keeps
            // it, including 0 when no extras are present.
            if (wizardType == 10006) {
                mTopTitleBar.setTitleText(getResources().getString(R.string.cam_network_reconfig));
            } else if (wizardType == 10007) {
                mTopTitleBar.setTitleText(getResources().getString(R.string.demo_mode_tittle));
            }
        }
        View btnNext = findViewById(R.id.btnNext);

        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WifiManager wifiManager = (WifiManager) WifiDirectGuideActivity.this.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager.isWifiEnabled()) {
                    Bundle extras = getIntent().getExtras();
                    // The extras are passed on unchanged, so registration receives wizardType and
                    // the other values this screen got.
                    moveTo(WifiDirectCameraRegistrationActivity.class, extras);
                } else {
                    ToastHelper.makeText(WifiDirectGuideActivity.this, getString(R.string.add_camera_wifi_activation), Toast.LENGTH_LONG);
                    ToastHelper.show();
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (mFrameAnim != null) {
            // This runs on every focus change, gained or lost; start() has no effect while the
            // animation is already running.
            mFrameAnim.start();
        } 
    }

    @Override
    public void onPause() {
        super.onPause();
        mFrameAnim.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFrameAnim != null) mFrameAnim = null;
    }
}
