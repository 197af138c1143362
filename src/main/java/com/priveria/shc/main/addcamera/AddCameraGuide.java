/*
 * Shows the first camera guide screen with a frame-animated background. It reads wizardType from
 * the intent extras, defaulting to TYPE_WIZARD_AUTO_ADD_CAMERA. The next button passes that type
 * to AddCameraIntro, and the previous button closes the screen.
 */
package com.priveria.shc.main.addcamera;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.priveria.shc.common.BaseActivity;
import com.jallatec.smartcam.R;

import unnamed.LogManager;

public class AddCameraGuide extends BaseActivity {

	private final String TAG = AddCameraGuide.class.getSimpleName();
	private Button mBtn_prev = null;
	private Button mBtn_next = null;
	private LinearLayout mGuideBackground = null;
	private AnimationDrawable mFrameAnim = null;
	private int mWizardType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcamera_guide_one);
		// Order matters: initAnimation reads mGuideBackground, which initUI assigns, and initEvent
		// uses both buttons.
		initData();
		initUI();
		initAnimation();
		initEvent(); 
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that initData reads the new extras rather than the
		// original launch intent.
		setIntent(intent);
		initData();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		new StringBuilder().append(TAG).append("    bundle = ").append(bundle);
		LogManager.onLogStart();
		if (bundle != null) {
			// A bundle that lacks the key also falls back to the default type.
			mWizardType = bundle.getInt("wizardType", TYPE_WIZARD_AUTO_ADD_CAMERA);
		} else {
			new StringBuilder().append(TAG).append("    bundle null        ");
			LogManager.onLogStart();
			mWizardType = TYPE_WIZARD_AUTO_ADD_CAMERA;
		}
		new StringBuilder().append(TAG).append("    mWizardType = ").append(mWizardType);
		LogManager.onLogStart();
	}

	private void initUI() {
		loadTittleBar(true, false);
		setTittleText(R.string.cam_guide_wifi_cam_1);
		mBtn_prev = (Button) findViewById(R.id.btn_prev);
		mBtn_next = (Button) findViewById(R.id.btn_next);
		mGuideBackground = (LinearLayout) findViewById(R.id.lnBackgoundImage);
	}

	private void initAnimation() {
		// The cast requires the layout background to be an AnimationDrawable; any other drawable
		// throws ClassCastException.
		mFrameAnim = (AnimationDrawable) mGuideBackground.getBackground();
	}

	private void initEvent() {
		mBtn_prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mBtn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				//카메라 등록!!
				setIntent(null);
				Bundle bundle = new Bundle();
				bundle.putInt("wizardType", mWizardType);
				moveTo(AddCameraIntro.class, bundle);
				new StringBuilder().append(TAG).append("   mWizardType = ").append(mWizardType);
				LogManager.onLogStart();
			}

		});

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (mFrameAnim != null) {
			// The animation is started on focus changes rather than in onCreate, and it runs again
			// on each later focus change.
			mFrameAnim.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Relies on onCreate having set mFrameAnim, because unlike the other callbacks there is no
		// null check here.
		mFrameAnim.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mFrameAnim != null) {
			mFrameAnim = null;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onTopTitleBack() {
		// The title bar's back button behaves the same as the system back key.
		super.onBackPressed();
	}
}
