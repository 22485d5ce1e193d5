/*
 * Stand-in for a Google Play services connection failure: an error code and, where one exists,
 * the intent that resolves it.
 */
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult {

	public static final int API_UNAVAILABLE = 16;

	private final int errorCode;
	private final PendingIntent resolution;

	public ConnectionResult(int errorCode, PendingIntent resolution) {
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public PendingIntent getResolution() {
		return resolution;
	}
}
