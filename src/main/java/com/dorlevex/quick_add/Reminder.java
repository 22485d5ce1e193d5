package com.dorlevex.quick_add;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Add/edit screen for a medication or activity reminder. Its callers (QuickAdd, DashMedication,
 * InfoNotificationHelper, MedAndReminders) only start it; the screen itself comes with the
 * reminders issue.
 */
public class Reminder extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
