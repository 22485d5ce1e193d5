/*
 * Stand-in for the Google sign-in token failure (the stand-in token source never fails).
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

	public GoogleAuthException(String message) {
		super(message);
	}
}
