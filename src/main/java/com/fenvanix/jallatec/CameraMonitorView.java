/*
 * A compound view that inflates camera_monitor_view and exposes its panels (screen, PTZ, crop, top
 * title bar, action bar, settings bar) as public fields for the hosting screen. The constructor
 * wires the PTZ and crop controls, fifteen progress bars and six progress-bar layouts into
 * MonitorScreenView. The other methods show or hide panels by switching between VISIBLE and GONE.
 * For the action bar and title bar they also record the state in flags read by isActionBarEnabled
 * and isTitleBarEnabled. The title-bar flag changes only through enableTitleBar and
 * disableTitleBar, not through showTitleBar or closeTitleBar.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class CameraMonitorView extends LinearLayout {
    public MonitorScreenView mScreenView;
    public PtzControlView mPtzControl;
    public CropControlView mCropControl;
    public TopTitleBar mTopTitleBar;
    public MonitorActionBar mActionBar;
    public MonitorTitleBar mTitleBar;
    /**
     * These flags follow the enable and disable calls, not the actual visibility, and both start
     * false whatever the layout shows.
     */
    private boolean mActionBarEnabled;
    private boolean mTitleBarEnabled;

    private ProgressBar[] mIndicator;
    private LinearLayout[] mIndicatorView;

    public CameraMonitorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.camera_monitor_view, this);
        mScreenView = (MonitorScreenView)findViewById(R.id.screenview);
        mPtzControl = (PtzControlView)findViewById(R.id.ptzcontrol);
        mCropControl = (CropControlView)findViewById(R.id.cropcontrol);
        mTopTitleBar = (TopTitleBar)findViewById(R.id.toptitlebar);
        mActionBar = (MonitorActionBar)findViewById(R.id.actionbar);
        mTitleBar = (MonitorTitleBar)findViewById(R.id.settingsbar);

        mScreenView.setPtzControl(mPtzControl);
        mScreenView.setCropControl(mCropControl);

        // Sized for the fifteen progressBar ids below and handed to the screen view in that order,
        // so index 0 is progressBar1 and index 14 is progressBar15.
        mIndicator = new ProgressBar[15];

        mIndicator[0] = (ProgressBar) findViewById(R.id.progressBar1);
        mIndicator[1] = (ProgressBar) findViewById(R.id.progressBar2);
        mIndicator[2] = (ProgressBar) findViewById(R.id.progressBar3);
        mIndicator[3] = (ProgressBar) findViewById(R.id.progressBar4);
        mIndicator[4] = (ProgressBar) findViewById(R.id.progressBar5);
        mIndicator[5] = (ProgressBar) findViewById(R.id.progressBar6);
        mIndicator[6] = (ProgressBar) findViewById(R.id.progressBar7);
        mIndicator[7] = (ProgressBar) findViewById(R.id.progressBar8);
        mIndicator[8] = (ProgressBar) findViewById(R.id.progressBar9);
        mIndicator[9] = (ProgressBar) findViewById(R.id.progressBar10);
        mIndicator[10] = (ProgressBar) findViewById(R.id.progressBar11);
        mIndicator[11] = (ProgressBar) findViewById(R.id.progressBar12);
        mIndicator[12] = (ProgressBar) findViewById(R.id.progressBar13);
        mIndicator[13] = (ProgressBar) findViewById(R.id.progressBar14);
        mIndicator[14] = (ProgressBar) findViewById(R.id.progressBar15);

        mScreenView.setIndicator(mIndicator);

        // Six layouts, ProgressBarLayout1 to ProgressBarLayout6, stored at indexes 0 to 5 in that
        // order.
        mIndicatorView = new LinearLayout[6];

        mIndicatorView[0] = (LinearLayout) findViewById(R.id.ProgressBarLayout1);
        mIndicatorView[1] = (LinearLayout) findViewById(R.id.ProgressBarLayout2);
        mIndicatorView[2] = (LinearLayout) findViewById(R.id.ProgressBarLayout3);
        mIndicatorView[3] = (LinearLayout) findViewById(R.id.ProgressBarLayout4);
        mIndicatorView[4] = (LinearLayout) findViewById(R.id.ProgressBarLayout5);
        mIndicatorView[5] = (LinearLayout) findViewById(R.id.ProgressBarLayout6);

        mScreenView.setIndicatorView(mIndicatorView);
    }

    public void setConnectedCropChannel(boolean connectedCropChannel) {
        mCropControl.setConnectedCropChannel(connectedCropChannel);
    }

    public void setOriginalResolution(int width, int height) {
        mCropControl.setOriginalResolution(width, height);
    }

    public void enableTopTitleBar() {
        mTopTitleBar.setVisibility(View.VISIBLE);
    }

    public void disableTopTitleBar() {
        mTopTitleBar.setVisibility(View.GONE);
    }

    public void enableActionBar() {
        mActionBar.setVisibility(View.VISIBLE);
        mActionBarEnabled = true;
    }

    public void disableActionBar() {
        mActionBar.setVisibility(View.GONE);
        mActionBarEnabled = false;
    }

    public boolean isActionBarEnabled() {
        return mActionBarEnabled;
    }

    /**
     * Only true does anything: it hides PTZ and sets only the fourth action-bar flag, the save
     * position in the other overload's call. Passing false changes nothing.
     */
    public void setActionBarEnableButton(boolean enableButton) {
        if (enableButton) {
            mPtzControl.setVisibility(View.GONE);
            mActionBar.setEnableButton(false, false, false, true, false);
        }
    }

    /**
     * PTZ is switched here through visibility; the other five flags go to the action bar in the
     * order they are given.
     */
    public void setActionBarEnableButton(boolean enabledPTZ, boolean enableResolution, boolean enableStreamMode, boolean enableSound, boolean enableSave, boolean enableVoiceTalk)
    {
        if (enabledPTZ)
            mPtzControl.setVisibility(View.VISIBLE);
        else
            mPtzControl.setVisibility(View.GONE);

        mActionBar.setEnableButton(enableResolution, enableStreamMode, enableSound, enableSave, enableVoiceTalk);
    }

    public void enableTitleBar() {
        showTitleBar();
        mTitleBarEnabled = true;
    }

    public void disableTitleBar() {
        closeTitleBar();
        mTitleBarEnabled = false;
    }

    public boolean isTitleBarEnabled() {
        return mTitleBarEnabled;
    }

    public void togglePtzControl() {
        // Only VISIBLE becomes GONE. Both GONE and INVISIBLE become VISIBLE.
        int visibility = mPtzControl.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        mPtzControl.setVisibility(visibility);
    }

    public void closePtzControl() {
        mPtzControl.setVisibility(View.GONE);
    }

    /**
     * Unlike the action bar, PTZ keeps no flag, so its getVisibility value is its only state.
     */
    public void enablePtzControl() {
        mPtzControl.setVisibility(View.VISIBLE);
    }

    public void toggleCropControl() {
        // Same toggle rule as the PTZ control: VISIBLE becomes GONE, and anything else becomes
        // VISIBLE.
        int visibility = mCropControl.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        mCropControl.setVisibility(visibility);
    }

    public void closeCropControl() {
        mCropControl.setVisibility(View.GONE);
    }

    public void showTitleBar() {
        mTitleBar.setVisibility(View.VISIBLE);
    }

    public void closeTitleBar() {
        mTitleBar.setVisibility(View.GONE);
    }
}
