/*
 * Checks four runtime permissions needed at startup and, if any is missing, requests all four in
 * one prompt under code 100.
 */
package com.fenvanix.jallatec;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

	interface PermissionRequestCode {
		/**
		 * 앱 기동시에 필요한 4가지 퍼미션
		 */
		final int APP_PERMISSIONS = 100;
	}

	/**
	 * 어플리케이션 기동시에 필요한 퍼미션
	 */
	public static boolean checkAppPermissions(Activity currentActivity) {

		String[] permissions = {
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS
		};

		return checkPermissions(currentActivity, permissions, PermissionRequestCode.APP_PERMISSIONS);
	}

	private static boolean checkPermissions(Activity currentActivity, String[] permissions, int permissionrequestcode) {

		boolean isGranted = true;

		for (String permission : permissions) {
			// Stops at the first permission that is not granted; one is enough to trigger the
			// request.
			if (ContextCompat.checkSelfPermission(currentActivity, permission) != PackageManager.PERMISSION_GRANTED) {
				isGranted = false;
				break;
			}
		}

		// A false return means the request was just sent, not that the user refused; the answer
		// reaches the activity's onRequestPermissionsResult.
		if (!isGranted) {
			ActivityCompat.requestPermissions(currentActivity, permissions, permissionrequestcode);
		}

		return isGranted;
	}
}
