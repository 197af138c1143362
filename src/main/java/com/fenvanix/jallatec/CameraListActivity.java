/*
 * Lets the user pick one camera for a channel and returns the choice to the calling activity as an
 * activity result. onCreate reads the "ChannelNumber" extra, fills the list from a CameraList
 * filtered by the installations string from UserSettings, and presets RESULT_OK. Tapping a row
 * stores its position in mSelectedIndex and marks that camera in the adapter. Save returns the
 * position under "camera_list_result" with result code ARISelectedCameraList, while Cancel and the
 * top-bar back button return RESULT_CANCELED. The control bar's tour and setting buttons finish
 * with RESULT_CLICK_CONTROLBAR and an extra that names the button.
 */
package com.fenvanix.jallatec;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

public class CameraListActivity extends ListActivity implements View.OnClickListener, MonitorTitleBar.OnTitleListener, TopTitleBar.OnTopTitleListener {
    private CameraList mCameraList;
    private CameraListAdapter mAdapter;
    private UserSettings mSettings;
    /**
     * -1 means no row has been tapped yet, and Save returns -1 unchanged in that case.
     */
    private int mSelectedIndex = -1;
    private TopTitleBar mTopTitleBar;
    private MonitorTitleBar mControlBar;
    private ChannelListHeader mListHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleManager localeManager = new LocaleManager(this);
        localeManager.setLocale();

        setContentView(R.layout.camera_list_activity);

        mSettings = new UserSettings(this);
        mCameraList = new CameraList(this);
        mAdapter = new CameraListAdapter(this, mCameraList, mSettings.getInstallations());

        // The launching intent must carry extras, otherwise getExtras() is null; a missing
        // "ChannelNumber" key reads as 0, and the headers then show channel 0.
        int channel = getIntent().getExtras().getInt("ChannelNumber");

        mListHeader = (ChannelListHeader)findViewById(R.id.channel_header_text);
        mListHeader.setHeaderText(getString(R.string.title_channel) + " " + channel);

        mTopTitleBar = (TopTitleBar)findViewById(R.id.cameralist_toptitlebar);
        mTopTitleBar.setTopTitleListener(this);
        // Builds a breadcrumb title; for channel 3 it reads set_layout, then " > ", then
        // title_channel and " 3".
        mTopTitleBar.setTitleText(getString(R.string.set_layout) + " > " + getString(R.string.title_channel) + " " + channel);

        mControlBar = (MonitorTitleBar)findViewById(R.id.camera_list_controlbar);
        mControlBar.setOnTitleListener(this);
        mControlBar.setSelectedBtnLayout(true);

        ListView listView = (ListView)findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);

        Button button = (Button)findViewById(R.id.btn_cancel);
        button.setOnClickListener(this);

        button = (Button)findViewById(R.id.btn_save);
        button.setOnClickListener(this);

        // Sets the default result to RESULT_OK with no data. Leaving by any path that doesn't set a
        // result returns this.
        setResult(RESULT_OK);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through and are ignored.
        switch (v.getId()) {
            case R.id.btn_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_save:
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                // This is a position in the filtered list, not a camera id, so it matches a camera
                // only through cameraAtIndex with the same installations filter.
                extras.putInt("camera_list_result", mSelectedIndex);
                intent.putExtras(extras);

                // A custom result code is used here so the caller can tell a save apart from the
                // RESULT_OK default set in onCreate.
                setResult(MyCamDefinedConstant.ARISelectedCameraList, intent);
                finish();

                break;
        }
    }

    @Override
    public void onTopTitleBack() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onTopTitleSetting() {
        // The top bar's setting button ends the screen the same way as the control bar's setting
        // button.
        finishByControlBar(MyCamDefinedConstant.ARIControlBarAjustes);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        mSelectedIndex = position;
        // Uses the same installations filter as the adapter, so the position resolves to the
        // camera shown in the tapped row.
        Camera selectedCamera = mCameraList.cameraAtIndex(mSelectedIndex, mSettings.getInstallations());
        mAdapter.selectCamera(selectedCamera);
        // Forces getView to run again, so the check mark moves to the newly selected camera.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LocaleManager localeManager = new LocaleManager(this);
        localeManager.setLocale();

        LinearLayout layoutMain = (LinearLayout)findViewById(R.id.layout_camera_list_main);
        MonitorTitleBar titleBar = (MonitorTitleBar)findViewById(R.id.camera_list_controlbar);

        // The bar is detached first so it can be re-added at a new index; addView on a view that
        // still has a parent throws.
        layoutMain.removeView(titleBar);

        // In portrait the bar goes at index 1 at full width and is hidden. In landscape it goes
        // first as a full-height side column and is shown.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutMain.setOrientation(LinearLayout.VERTICAL);
            layoutMain.addView(titleBar, 1);
            titleBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            titleBar.setVisibility(View.GONE);
        }
        else {
            layoutMain.setOrientation(LinearLayout.HORIZONTAL);
            layoutMain.addView(titleBar, 0);
            titleBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTitleTour() {
        finishByControlBar(MyCamDefinedConstant.ARIControlBarTour);
    }

    @Override
    public void onTitleSetting() {
        finishByControlBar(MyCamDefinedConstant.ARIControlBarAjustes);
    }

    /**
     * Left empty, so tapping the layout button keeps the user on this screen.
     */
    @Override
    public void onTitleLayout() {
    }

    /**
     * extra is one of the ARIControlBar constants and tells the caller which control-bar button
     * closed the screen.
     */
    private void finishByControlBar(int extra) {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putInt("controlbar_result", extra);
        intent.putExtras(extras);

        setResult(MyCamDefinedConstant.RESULT_CLICK_CONTROLBAR, intent);
        finish();
    }
}
