/*
 * Holds a getToken method that accepts a token string and does nothing with it.
 */
package com.priveria.shc.common;

public class JSInterface {

	JSInterface() {
	}

	public void getToken(String token) {
	}
}
