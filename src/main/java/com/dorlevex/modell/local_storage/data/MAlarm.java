package com.dorlevex.modell.local_storage.data;

import android.content.Context;

import java.util.GregorianCalendar;

/**
 * One alarm time of a reminder (a row of reminder_time). The time is the next occurrence of its
 * HH:mm; a new alarm repeats daily.
 */
public class MAlarm extends Measurement {

	private String reminderGuid;
	private GregorianCalendar time = new GregorianCalendar();
	private int repeat = 1;

	public MAlarm(Context context) {
		super(context);
	}

	public String getReminderGuid() {
		return reminderGuid;
	}

	public void setReminderGuid(String reminderGuid) {
		this.reminderGuid = reminderGuid;
	}

	public GregorianCalendar getTime() {
		return time;
	}

	public void setTime(GregorianCalendar time) {
		this.time = time;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}
}
