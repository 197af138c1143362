/*
 * Declares a nested enum of named constants with no fields or methods, so each constant carries
 * only its name and position.
 */
package com.priveria.shc.constant;

public final class Information {

	public enum DataStore {
		// 로그인 및 임시 아이디
		SAVE_XMPP_SERVICE, STOP_SERVICE, CHECK_LOGIN_3G, KEY_ID, KEY_PASSWORD, KEY_TEMP_ID, KEY_TEMP_PASSWORD, KEY_EXPIRE_TIME, KEY_PRIVATE_KEY, 
		LOGIN_USER_STATUS, LOGIN_AUTO_STATUS,
		NOTIFY_REQUESTCODE
	}

}
