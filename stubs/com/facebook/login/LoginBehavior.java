/*
 * Stand-in for the Facebook SDK login behaviour (the stand-in signs in the same way for each).
 */
package com.facebook.login;

public enum LoginBehavior {
	SUPPRESS_SSO
}
