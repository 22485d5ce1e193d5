/*
 * Stand-in for the Facebook SDK login result; the callers read the token from
 * AccessToken.getCurrentAccessToken().
 */
package com.facebook.login;

public class LoginResult {
}
