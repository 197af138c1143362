/*
 * Builds a non-demo UserSession that saves only the user, then hands it to MultiLoginAsyncTask to
 * log in and route the result.
 */
package com.jallatec.smartcam;

import android.content.Context;

import unnamed.UserSession;

public class UserCam extends UserSession{

	public static void validateStoreUserAndPassCams(String username, String password,
			Context context) {
		  UserSession user = new UserSession(username, password);
			user.setContext(context);
			user.setToSaveJustUser(true);
			user.setDemo(false);
			(new MultiLoginAsyncTask(context, user)).execute();
	}
}
