/*
 * Shows the settings tab where the user turns auto-login, push alerts, alert sound, vibration,
 * mute, message popups and popups on screen-off on or off. Each box change goes straight to
 * UserPrefs through its checkbox listener. onCreate runs initData to load stored values into
 * fields, initUI to find views, initEvent to attach listeners, initUIData to set boxes from the
 * fields and initAction to set which boxes are enabled. Listeners are attached before the boxes
 * are set, so any initial setChecked call that changes a box also runs that box's listener. The
 * sound, vibrate and mute boxes are wired so that checking sound or vibrate unchecks mute, and
 * clearing both checks it. A button opens a dialog that leads into a Wi-Fi setup screen.
 */
package com.priveria.shc.main.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.main.playback.PhoneRecordDataListActivity;
import com.priveria.shc.main.wizard.WifiDirectGuideActivity;
import com.priveria.shc.main.wizard.WifiOnActivity;
import com.jallatec.smartcam.R;

import unnamed.CameraUtils;
import unnamed.EventNotifier;
import unnamed.LogManager;
import unnamed.UserPrefs;

/**
 * 기타 설정 클래스
 */
public class LoginSetup extends BaseActivity {

    private final static String TAG = "LoginSetup";

    /**
     * Looked up in initData rather than initUI; onResume calls initData again, so it is fetched
     * again on each resume.
     */
    private Button mReconfig_network_bt = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initEvent runs before initUIData, so any setChecked there that changes a
        // box fires its listener, which writes the same value back to UserPrefs. initAction sets
        // the enabled states because setChecked fires no listener when a box already holds that
        // value. Any exception is only printed, which can leave the screen partly set up.
        try {
            setContentView(R.layout.user_setup);
            initData();
            initUI();
            initEvent();
            initUIData();
            initAction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Hands MainTab with no extras to moveTo instead of running the default back behavior.
        moveTo(MainTab.class, null);
    }

    private Activity mActivity = null;

    private CheckBox mChk_auto_login = null;

    private CheckBox mChk_alert = null;
    private CheckBox mChk_sounds = null;
    private CheckBox mChk_vibrate = null;
    private CheckBox mChk_non_sounds = null;
    private CheckBox mChk_popup_alert = null;
    private CheckBox mChk_popup_on_screenoff = null;

    private CheckBox mHqModeCheckBox = null;
    private LinearLayout mHqModeLinearLayout = null;

    private LinearLayout mLayout_file_list = null;

    /**
     * Copies of the stored preferences, read in initData and applied in initUIData and initAction;
     * the listeners write to UserPrefs directly and never update these fields.
     */
    private boolean mIsAutoLogin = false;
    private boolean mUseAlert = false;
    private boolean mPopupAlert = false;
    private boolean mPopupOnScreenOff = false;
    private boolean mUsePushSound = false;
    private boolean mUsePushVibrate = false;
    /**
     * Holds the dialog only while showOffCameraClickDialog builds and shows it; it is set back to
     * null right after show.
     */
    private AlertDialog mPopupDialog = null;

    /**
     * Still loaded and bound to its checkbox, even though initUI hides the row that holds that
     * checkbox.
     */
    private boolean isLiveConnectHqMode = false;

    private void initData() {
        mActivity = LoginSetup.this;

        // Called from onCreate and again from onResume, so the fields pick up preferences changed
        // on other screens.
        mIsAutoLogin = UserPrefs.isLoginAuto(mActivity);
        mUseAlert = UserPrefs.isUsePushAlert(mActivity);
        mPopupAlert = UserPrefs.getUsePopupAlert(mActivity, false);
        mPopupOnScreenOff = UserPrefs.getUsePopupAlertOnScreenOff(mActivity, false);
        mUsePushSound = UserPrefs.getUsePushSound(mActivity, true);
        mUsePushVibrate = UserPrefs.getUsePushVibrate(mActivity, false);
        isLiveConnectHqMode = UserPrefs.getUsePopupLiveHqMode(mActivity, false);

        mReconfig_network_bt = (Button) findViewById(R.id.reconfig_network_bt);
    }

    private void initUI() {
        mChk_auto_login = (CheckBox) findViewById(R.id.chk_auto_login);
        mChk_alert = (CheckBox) findViewById(R.id.chk_alert);
        mChk_sounds = (CheckBox) findViewById(R.id.chk_sounds);
        mChk_vibrate = (CheckBox) findViewById(R.id.chk_vibrate);
        mChk_non_sounds = (CheckBox) findViewById(R.id.chk_non_sounds);
        mChk_popup_alert = (CheckBox) findViewById(R.id.chk_popup_alert);
        mChk_popup_on_screenoff = (CheckBox) findViewById(R.id.chk_popup_on_screenoff);

        mHqModeCheckBox = (CheckBox) findViewById(R.id.hqModeCheckBox);
        mHqModeLinearLayout = (LinearLayout) findViewById(R.id.hqModeLinearLayout);
        mHqModeLinearLayout.setVisibility(View.GONE); // live 화면 팝업 HQ 모드 설정 숨김

        // Tapping this layout opens the phone recordings list (see initEvent).
        mLayout_file_list = (LinearLayout) findViewById(R.id.file_management_layout);

        // Labels are set in code on every initUI call, replacing any text the layout gives these
        // boxes.
        mChk_sounds.setText(R.string.total_setup_sound);
        mChk_vibrate.setText(R.string.total_setup_vibrate);
        mChk_non_sounds.setText(R.string.total_setup_mute);
        mChk_popup_alert.setText(R.string.total_setup_message_popup);
        mChk_popup_on_screenoff.setText(R.string.total_setup_message_popup_screen_off);

    }

    private void initUIData() {
        // These boxes are only set when the stored flag is true; a false flag leaves the box as it
        // is.
        if (mIsAutoLogin)
            mChk_auto_login.setChecked(true);

        if (mUsePushSound) {
            // Because listeners are already attached, a change here runs the sound listener, which
            // stores true and unchecks mute.
            mChk_sounds.setChecked(true);
        }
        if (mUsePushVibrate)
            mChk_vibrate.setChecked(true);
        // Mute is derived, not stored. Sound false and vibrate false gives mute checked; if either
        // is true, mute is left as it is.
        if (!mUsePushSound && !mUsePushVibrate)
            mChk_non_sounds.setChecked(true);

        // These use setChecked(value), so they clear boxes as well as set them.
        mHqModeCheckBox.setChecked(isLiveConnectHqMode);
        mChk_popup_alert.setChecked(mPopupAlert);
        mChk_popup_on_screenoff.setChecked(mPopupOnScreenOff);

        if (mUseAlert) {
            mChk_alert.setChecked(true);
        } else {
            mChk_alert.setChecked(false);
        }

    }

    private void initEvent() {
        // Checking also calls setLoggedIn; unchecking only stores false.
        mChk_auto_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				UserPrefs.setLoginAuto(mActivity, isChecked);
				if(isChecked) UserPrefs.setLoggedIn(mActivity);
            }
        });
        // Turning alerts off disables the sound, vibrate, mute and both popup boxes without
        // changing whether they are checked. Turning alerts on enables them again, and the
        // screen-off box is enabled only while the popup box is checked. initAction repeats this
        // logic for the starting state, so both places must change together.
        mChk_alert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserPrefs.setUsePushAlert(mActivity, isChecked);
                if (isChecked) {
                    LogManager.onLogStop();
                    mChk_sounds.setEnabled(true);
                    mChk_vibrate.setEnabled(true);
                    mChk_non_sounds.setEnabled(true);
                    mChk_popup_alert.setEnabled(true);
                    if (mChk_popup_alert.isChecked()) {
                        mChk_popup_on_screenoff.setEnabled(true);
                    } else {
                        mChk_popup_on_screenoff.setEnabled(false);
                    }
                } else {
                    LogManager.onLogStop();
                    mChk_sounds.setEnabled(false);
                    mChk_vibrate.setEnabled(false);
                    mChk_non_sounds.setEnabled(false);
                    mChk_popup_alert.setEnabled(false);
                    mChk_popup_on_screenoff.setEnabled(false);
                }
            }
        });

        // Trace with vibrate clear: clearing sound stores false and checks mute, which runs the
        // mute listener. That listener sets sound and vibrate to false, but both are already
        // false, so no further callbacks fire.
        mChk_sounds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UserPrefs.setUsePushSound(mActivity, true);
                    mChk_non_sounds.setChecked(false);
                } else {
                    UserPrefs.setUsePushSound(mActivity, false);
                    if (!mChk_vibrate.isChecked()) {
                        mChk_non_sounds.setChecked(true);
                    }
                }

                UserPrefs.getUsePushSound(mActivity, true);
                LogManager.onLogStop();
                UserPrefs.getUsePushVibrate(mActivity, false);
                LogManager.onLogStop();
            }
        });

        // Mirrors the sound listener. Checking stores true and clears mute; clearing stores false
        // and checks mute only if sound is also clear.
        mChk_vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UserPrefs.setUsePushVibrate(mActivity, true);
                    mChk_non_sounds.setChecked(false);
                } else {
                    UserPrefs.setUsePushVibrate(mActivity, false);
                    if (!mChk_sounds.isChecked()) {
                        mChk_non_sounds.setChecked(true);
                    }
                }

                UserPrefs.getUsePushSound(mActivity, true);
                LogManager.onLogStop();
                UserPrefs.getUsePushVibrate(mActivity, false);
                LogManager.onLogStop();
            }
        });

        // Writes nothing itself; the stored values change through the sound and vibrate listeners
        // that its setChecked calls trigger. Unchecking mute while vibrate is clear turns sound
        // on, so at least one of the two stays on.
        mChk_non_sounds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mChk_sounds.setChecked(false);
                    mChk_vibrate.setChecked(false);
                } else {
                    if (!mChk_vibrate.isChecked()) {
                        mChk_sounds.setChecked(true);
                    }
                }

                UserPrefs.getUsePushSound(mActivity, true);
                LogManager.onLogStop();
                UserPrefs.getUsePushVibrate(mActivity, false);
                LogManager.onLogStop();
            }
        });

        // The screen-off box keeps its checked value while it is disabled here.
        mChk_popup_alert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserPrefs.setUsePopupAlert(mActivity, isChecked);
                if (isChecked) {
                    mChk_popup_on_screenoff.setEnabled(true);
                } else {
                    mChk_popup_on_screenoff.setEnabled(false);
                }
            }
        });

        mChk_popup_on_screenoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserPrefs.setUsePopupAlertOnScreenOff(mActivity, isChecked);
            }
        });

        mLayout_file_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bnd = new Bundle();
                bnd.putInt("fromType", 1);
                moveTo(PhoneRecordDataListActivity.class, bnd);
            }
        });

        mHqModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserPrefs.setUsePopupLiveHqMode(mActivity, isChecked);
            }
        });

        mReconfig_network_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOffCameraClickDialog();
            }
        });

    }

    /**
     * EventNotifier's isUse stays false while this dialog is up. The dismiss listener sets it back
     * to true, and that listener runs after either button or a cancel.
     */
    public void showOffCameraClickDialog() {
        EventNotifier.getInstance().isUse = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.not_connect_camera_set_wifi) + "\n\n" + getString(R.string.select_off_camera_popup_describe));
        // The positive slot carries the R.string.no label and only dismisses; the negative slot,
        // labelled R.string.yes, starts the Wi-Fi flow.
        mPopupDialog = builder.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Writes wizardType TYPE_WIZARD_NONE into this activity's own
                                // intent while keeping its other extras, so later getIntent calls
                                // here read that value. The next screen gets a fresh bundle
                                // holding TYPE_CAMERA_LIST_OFF_CAMERA_CLICK.
                                Intent it = getIntent();
                                Bundle bundle = it.getExtras();
                                if (bundle == null) {
                                    bundle = new Bundle();
                                }
                                bundle.putInt("wizardType", TYPE_WIZARD_NONE);
                                it.putExtras(bundle);
                                setIntent(it);
                                Bundle wifi_bundle = new Bundle();
                                wifi_bundle.putInt("wizardType", TYPE_CAMERA_LIST_OFF_CAMERA_CLICK);
                                
                                // If Wi-Fi is already connected, the flow goes to
                                // WifiDirectGuideActivity; otherwise it goes to WifiOnActivity.
                                if(CameraUtils.isWifiConnected(getApplicationContext())) {
                                	moveTo(WifiDirectGuideActivity.class, wifi_bundle);
                                } else {
                                	moveTo(WifiOnActivity.class, wifi_bundle);
                                }
                            }
                        }).create();
        mPopupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventNotifier.getInstance().isUse = true;
            }
        });
        mPopupDialog.show();

        // The message view exists only after show has built the dialog's content, so centering has
        // to come after show.
        TextView messageText = (TextView) mPopupDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);

        // Only the field is cleared; the dialog that was shown stays up and still restores isUse
        // when dismissed.
        mPopupDialog = null;
    }

    /**
     * Sets mChk_alert again and applies the alert listener's enable rules directly, because
     * setChecked does not fire that listener when the box already holds the value. Runs only from
     * onCreate, not from onResume.
     */
    private void initAction() {
        if (mUseAlert) {
            mChk_alert.setChecked(true);
        } else {
            mChk_alert.setChecked(false);
        }

        if (mUseAlert) {
            LogManager.onLogStop();
            mChk_sounds.setEnabled(true);
            mChk_vibrate.setEnabled(true);
            mChk_non_sounds.setEnabled(true);
            mChk_popup_alert.setEnabled(true);
            if (mChk_popup_alert.isChecked()) {
                mChk_popup_on_screenoff.setEnabled(true);
            } else {
                mChk_popup_on_screenoff.setEnabled(false);
            }
        } else {
            LogManager.onLogStop();
            mChk_sounds.setEnabled(false);
            mChk_vibrate.setEnabled(false);
            mChk_non_sounds.setEnabled(false);
            mChk_popup_alert.setEnabled(false);
            mChk_popup_on_screenoff.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        // Preferences are read again and the boxes re-applied, but initEvent and initAction do not
        // run again. The listeners attached in onCreate stay on the same views, so any setChecked
        // change here fires them.
        super.onResume();
        try {
            initData();
            initUI();
            initUIData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTopTitleBack() {
        // The title-bar back action goes to MainTab, the same as the back key.
        moveTo(MainTab.class, null);
    }
}
