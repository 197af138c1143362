/*
 * An intro screen for account creation. Next opens AccountSetup, and Back returns to RootActivity
 * with a bundle that asks it to go to login without auto-login.
 */
package com.priveria.shc.main.member;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.RootActivity;
import com.jallatec.smartcam.R;

public class AccountIntro extends BaseActivity {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.account_intro);
		
		RelativeLayout rlNext = (RelativeLayout)findViewById(R.id.rlAccountIntroNext);
		rlNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveTo(AccountSetup.class, null);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// These extras tell RootActivity to show the login screen with no wizard and to skip
		// automatic login, rather than just closing this screen.
		Bundle b = new Bundle();
		b.putInt("wizardType", TYPE_WIZARD_NONE);
		b.putBoolean("notAutoLogin", true);
		b.putInt("flag", RootActivity.MOVE_TO_LOGIN);
		
		moveTo(RootActivity.class, b);
	}
	
}
