/*
 * Stand-in for the Facebook SDK access token: the token of the signed-in test identity, held as
 * the current one until logout.
 */
package com.facebook;

public class AccessToken {

	private static AccessToken current;

	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}

	public String getToken() {
		return token;
	}
}
