/*
 * Runs the settings screen. It shows a password-remind checkbox loaded from UserSettings and
 * writes it back only when Save is pressed. The Tour, Mail and Audio rows open
 * SettingListActivity, and the folder row opens FileExplorerActivity, each with
 * startActivityForResult. When a sub-screen, the top bar or the control bar reports a control-bar
 * button, this screen finishes with RESULT_CLICK_CONTROLBAR and that button's id, so whoever
 * opened it can act on the choice.
 */
package com.fenvanix.jallatec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class SettingsActivity extends BaseLangActivity implements
		View.OnClickListener, MonitorTitleBar.OnTitleListener,
		TopTitleBar.OnTopTitleListener {

	/**
	 * Request codes for startActivityForResult. The first three are also sent as the "mode" extra,
	 * and onActivityResult checks a result against all four.
	 */
	private static final int ACTIVITY_TOUR = 110;
	private static final int ACTIVITY_MAIL = 120;
	private static final int ACTIVITY_AUDIO = 130;

	private static final int ACTIVITY_PATH = 140;

	private TopTitleBar mTopTitleBar;
	private MonitorTitleBar mControlBar;
	/**
	 * Created in onCreate before updateFields reads from it. Every later read and write of the
	 * checkbox value goes through it.
	 */
	private UserSettings mSettings;
	ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before setContentView and getString, so any locale it applies already holds when
		// the layout and the title text load.
		new LocaleManager(this).setLocale();
		setContentView(R.layout.settings_activity);
		mSettings = new UserSettings(this);

		mTopTitleBar = (TopTitleBar) findViewById(R.id.setting_toptitlebar);
		mTopTitleBar.setTopTitleListener(this);
		// The settings button on the top bar is hidden on this screen, and onTopTitleSetting does
		// nothing.
		mTopTitleBar.disableSettingButton();

		mTopTitleBar.setTitleText(getString(R.string.settings));

		mControlBar = (MonitorTitleBar) findViewById(R.id.settings_controlbar);
		mControlBar.setOnTitleListener(this);
		// Marks the control bar's settings button as the current one.
		mControlBar.setSelectedBtnSettings(true);

		Button btn;
		btn = (Button) findViewById(R.id.btn_save);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.btn_cancel);
		btn.setOnClickListener(this);

		LinearLayout linelay;
		linelay = (LinearLayout) findViewById(R.id.settings_noty_mail);
		linelay.setOnClickListener(this);

		linelay = (LinearLayout) findViewById(R.id.settings_audio);
		linelay.setOnClickListener(this);

		linelay = (LinearLayout) findViewById(R.id.settings_tour);
		linelay.setOnClickListener(this);

		linelay = (LinearLayout) findViewById(R.id.settings_save_idpw);
		linelay.setOnClickListener(this);

		linelay = (LinearLayout) findViewById(R.id.settings_record_folder);
		linelay.setOnClickListener(this);

		// Must come after setContentView and after mSettings is created, because it looks up the
		// checkbox and reads the stored flag.
		updateFields();
	}

	@Override
	public void onClick(View v) {
		// validateFields always returns true, so Save always stores the checkbox and returns
		// RESULT_OK. Cancel returns RESULT_CANCELED without writing anything.
		switch (v.getId()) {
		case R.id.btn_save:
			if (validateFields()) {
				saveFields();
				setResult(RESULT_OK);
				finish();
			}
			break;
		case R.id.btn_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		// The sub-screen gets its header from "title_string" and its list type from "mode". The
		// request code equals the mode, so onActivityResult can tell which sub-screen came back.
		case R.id.settings_tour: {
			Intent intent = new Intent(SettingsActivity.this,
					SettingListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title_string", "Tour");
			bundle.putInt("mode", ACTIVITY_TOUR);
			intent.setClass(SettingsActivity.this, SettingListActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, ACTIVITY_TOUR);
		}
			break;

		case R.id.settings_noty_mail: {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("title_string", "Mail");
			bundle.putInt("mode", ACTIVITY_MAIL);
			intent.setClass(SettingsActivity.this, SettingListActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, ACTIVITY_MAIL);
		}
			break;

		case R.id.settings_audio: {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("title_string", "Audio");
			bundle.putInt("mode", ACTIVITY_AUDIO);
			intent.setClass(SettingsActivity.this, SettingListActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, ACTIVITY_AUDIO);
		}
			break;

		// The folder picker gets no extras. Its "Path" result is stored in onActivityResult.
		case R.id.settings_record_folder:
			startActivityForResult(new Intent(SettingsActivity.this, FileExplorerActivity.class), ACTIVITY_PATH);
			break;
		}
	}

	private void alertMessage(String s) {
		new AlertDialog.Builder(this)
		.setMessage(s)
		.setPositiveButton(
				"OK",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * Copies the stored flag into the checkbox. The flag is false if it has never been saved.
	 */
	private void updateFields() {
		boolean remind = mSettings.isPasswordRemind();
		CheckBox cbox1 = (CheckBox) findViewById(R.id.set_password_remind_check);
		cbox1.setChecked(remind);
	}

	private boolean validateFields() {
		return true;
	}

	/**
	 * Only the checkbox is saved here, and setPasswordRemind commits it at once.
	 */
	private void saveFields() {
		CheckBox cbox1 = (CheckBox) findViewById(R.id.set_password_remind_check);
		boolean remind = cbox1.isChecked();
		mSettings.setPasswordRemind(remind);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A control-bar click inside any sub-screen is passed up. This screen finishes with the
		// same button id, so the click travels back through each screen in the chain.
		if ((requestCode == ACTIVITY_TOUR || requestCode == ACTIVITY_MAIL || requestCode == ACTIVITY_AUDIO || requestCode == ACTIVITY_PATH)
				&& resultCode == MyCamDefinedConstant.RESULT_CLICK_CONTROLBAR && data != null) {
			Bundle bd = data.getExtras();
			int btn = bd.getInt("controlbar_result");
			finishByControlBar(btn);
		}
		// The chosen folder comes without a trailing slash; the clip name is appended to it.
		if (requestCode == ACTIVITY_PATH && resultCode == RESULT_OK && data != null) {
			// For example, a returned Path of /mnt/sdcard/Clips is stored as /mnt/sdcard/Clips/,
			// matching the trailing slash of the default in getSaveFilePath.
			mSettings.setSaveFilePath(data.getStringExtra("Path") + "/");
		}
	}

	@Override
	public void onTopTitleBack() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onTopTitleSetting() {
	}

	@Override
	public void onTitleSetting() {
	}

	@Override
	public void onTitleLayout() {
		// The layout and tour buttons close settings and report which button was pressed, using
		// the same result path as sub-screen clicks.
		finishByControlBar(MyCamDefinedConstant.ARIControlBarMosico);
	}

	@Override
	public void onTitleTour() {
		finishByControlBar(MyCamDefinedConstant.ARIControlBarTour);
	}

	/**
	 * Stores btn under "controlbar_result", the key onActivityResult reads. Any screen that opened
	 * this one can decode the result the same way.
	 */
	private void finishByControlBar(int btn) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("controlbar_result", btn);
		intent.putExtras(bundle);
		setResult(MyCamDefinedConstant.RESULT_CLICK_CONTROLBAR, intent);
		finish();
	}

}
