/*
 * Shows why Wi-Fi camera setup failed. The wizard type and error message are read from the intent
 * and decide the title, headline and message. Both back actions return to MainTab.
 */
package com.priveria.shc.main.wizard;

import android.os.Bundle;
import android.widget.TextView;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.main.tab.MainTab;
import com.jallatec.smartcam.R;

public class WifiDirectCameraRegistrationFailActivity extends BaseActivity {

    private TextView mTopFailContantsTextView;
    private TextView mSDFailContantsTextView;

    /**
     * Kept only when the intent has no extras; only 10006 changes the texts.
     */
    private int mWizardType = 10000;

    private String mErrorMsg = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The data is read first because initUI chooses its texts from these fields.
        initData();
        initUI();
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                // Bundle.getInt returns 0 for a missing key, which replaces the 10000 default.
                mWizardType = extras.getInt("wizardType");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mErrorMsg = extras.getString("errorMsg");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initUI() {
        setContentView(R.layout.wifi_direct_camera_registration_fail);
        mTopFailContantsTextView = (TextView) findViewById(R.id.tv_title);
        mSDFailContantsTextView = (TextView) findViewById(R.id.tv_message);
        loadTittleBar(true, false);
        setTittleText(R.string.cam_guide_wifi_cam_1);
        if (mWizardType == 10006) {
            mTopFailContantsTextView.setText(getString(R.string.fail_set_wifi_connect_camera));
            setTittleText(R.string.cam_network_reconfig_fail);
        }

        // A null or blank message, such as the "" the ready screen passes, leaves the layout's own
        // text in place.
        if (mErrorMsg != null && !mErrorMsg.trim().equals("")) {
            mSDFailContantsTextView.setText(mErrorMsg);
        }
    }

    @Override
    public void onBackPressed() {
        moveTo(MainTab.class, null);
    }

    @Override
    public void onTopTitleBack() {
        moveTo(MainTab.class, null);
    }

}
