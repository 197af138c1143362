/*
 * Shows the SD card configuration screen when no card is present; the title bar back control and
 * the system back key both return to CameraSetup without extras.
 */
package com.priveria.shc.main.setup;

import android.os.Bundle;

import com.priveria.shc.common.BaseActivity;
import com.jallatec.smartcam.R;

public class SdCardNotInActivity extends BaseActivity {
	private final static String TAG = SdCardNotInActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdcard_not_in);
		loadTittleBar(true, false);
		setTittleText(R.string.sd_configuration_tittle);
	}
	
	@Override
	public void onBackPressed() {
		try {
			// Any exception from navigation is printed and not rethrown.
			moveTo(CameraSetup.class, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onTopTitleBack() {
		try {
			moveTo(CameraSetup.class, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
