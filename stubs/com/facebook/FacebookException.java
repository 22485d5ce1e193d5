/*
 * Stand-in for the Facebook SDK error (the stand-in sign-in never fails).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
