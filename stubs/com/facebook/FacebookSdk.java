/*
 * Stand-in for the Facebook SDK 4.x, which signs in only against Facebook's servers: there is
 * nothing to set up, so initialising only logs.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

	public static void sdkInitialize(Context context) {
		Log.i("FacebookSdk", "stand-in initialised");
	}
}
