/*
 * Holds a current version string, a new version string and an expiry value. All three are set once
 * in the constructor and then exposed only through getters, with no setters.
 */
package com.priveria.shc.data;

public class FirmwareData {
	private String mFirmWareInfoCurrentVersion;
	private String mFirmWareInfoNewVersion;
	private long mExpireTime;

	public FirmwareData(String current_ver, String new_ver, long expire) {
		this.mFirmWareInfoCurrentVersion = current_ver;
		this.mFirmWareInfoNewVersion = new_ver;
		this.mExpireTime = expire;

	}

	public String getFirmWareInfoCurrentVersion() {
		return mFirmWareInfoCurrentVersion;
	}

	public String getFirmWareInfoNewVersion() {
		return mFirmWareInfoNewVersion;
	}

	public long getExpireTime() {
		return mExpireTime;
	}
}
