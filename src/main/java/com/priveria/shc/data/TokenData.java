/*
 * Gson fills both fields by name through reflection; the class has getters but no setters.
 */
package com.priveria.shc.data;

/**
 * Answer of the token request (JSON read by gson): the access token and its expiry time
 * ("yyyy-MM-dd HH:mm:ss").
 */
public class TokenData {
	private String accessToken;
	private String expireTime;

	public String getAccessToken() {
		return accessToken;
	}

	public String getExpireTime() {
		return expireTime;
	}
}
