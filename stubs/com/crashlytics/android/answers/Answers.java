/*
 * Stand-in for Crashlytics Answers (not served by any registry): each event is written to the
 * log.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

	private static final Answers instance = new Answers();

	public static Answers getInstance() {
		return instance;
	}

	public void logLogin(LoginEvent event) {
		Log.i("Answers", event.toString());
	}

	public void logSignUp(SignUpEvent event) {
		Log.i("Answers", event.toString());
	}
}
