package com.fenvanix.jallatec;

import com.jallatec.smartcam.InstVeriCamApplication;

/**
 * Adds nothing itself; matricula, expireUser and getUserSession come from InstVeriCamApplication.
 */
public class MyCamApplication extends InstVeriCamApplication
{
	private static final String TAG = "MyCamApplication";
}
