/*
 * Shows one of two agreement screens, chosen by the "filter" extra, and reports the user's choice
 * to the caller. initData reads the filter, initUI wires the two buttons, and setTextUI fills the
 * title and body text. That order matters, because setTextUI needs both mFilter and the text views
 * to be set first. Either button sets RESULT_CANCELED or RESULT_OK and closes the screen. Back is
 * disabled, so those buttons are the only way out.
 */
package com.priveria.shc.main.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priveria.shc.common.BaseActivity;
import com.jallatec.smartcam.R;

/**
 * 서비스 약관 관련 화면 Activity
 *
 */
public class TermsOfServiceActivity extends BaseActivity implements View.OnClickListener {
	public static final String EXTRAS_FILTER = "filter";

	public static final int FILTER_TERMS_OF_SERVICE = 0;
	public static final int FILTER_INFORMATION = 1;

	private int mFilter = FILTER_TERMS_OF_SERVICE;
	private TextView mTermsOfServiceTitleTextView = null;
	private TextView mDurationTextView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.terms_of_service);

		initData();
		initUI();
		setTextUI();
	}

	/**
	 * 초기 데이터 세팅
	 */
	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			// Bundle.getInt returns 0 when the key is missing, so a bundle without "filter" falls
			// back to FILTER_TERMS_OF_SERVICE.
			mFilter = bundle.getInt(EXTRAS_FILTER);
		}
	}

	/**
	 * UI 초기화
	 */
	private void initUI() {
		mTermsOfServiceTitleTextView = (TextView) findViewById(R.id.termsOfServiceTitleTextView);
		mDurationTextView = (TextView) findViewById(R.id.durationTextView);

		Button nonPermissionButton = (Button) findViewById(R.id.nonPermissionButton);
		Button permissionButton = (Button) findViewById(R.id.permissionButton);

		nonPermissionButton.setOnClickListener(this);
		permissionButton.setOnClickListener(this);
	}

	/**
	 * 약관 종류(서비스 약관, 개인정보 취급방침)에 따른 약관 소개 텍스트 설정
	 */
	private void setTextUI() {
		// Any filter value other than the two constants leaves both text views showing whatever
		// the layout defines.
		switch (mFilter) {
		case FILTER_TERMS_OF_SERVICE:
			mTermsOfServiceTitleTextView.setText(getString(R.string.Terms_of_Service));
			mDurationTextView.setText(getString(R.string.Terms_of_Use));
			break;

		case FILTER_INFORMATION:
			mTermsOfServiceTitleTextView.setText(getString(R.string.Personal_Information_Collection));
			mDurationTextView.setText(getString(R.string.Privacy_Policy));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.nonPermissionButton:
			setResult(RESULT_CANCELED);
			break;

		case R.id.permissionButton:
			setResult(RESULT_OK);
			break;
		}

		// Every click finishes the screen, after the result has been set for a button that
		// matches. The caller tells accept from decline through onActivityResult.
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back 버튼은 막음
	}
}
