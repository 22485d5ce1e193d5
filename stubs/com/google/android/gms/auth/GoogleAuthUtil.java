/*
 * Stand-in for the Google OAuth token source: the token of an account is derived from its name,
 * googleplus-test-token-<account>, which the stand-in server takes as that identity.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		return "googleplus-test-token-" + accountName;
	}
}
