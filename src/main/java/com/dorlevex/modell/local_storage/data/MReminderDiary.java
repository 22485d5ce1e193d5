/*
 * Holds one diary period as mutable fields. A new instance starts now, has no end, an empty
 * comment and type 1; the rest comes from Measurement through the context constructor.
 */
package com.dorlevex.modell.local_storage.data;

import android.content.Context;

import java.util.GregorianCalendar;

/**
 * One period of a reminder's diary (a row of reminder_diary): frequency is pills a day, an open
 * period has no end. Type 1 is the medicine diary.
 */
public class MReminderDiary extends Measurement {

	private String user;
	private String itemGuid;
	/**
	 * Defaults to the moment of construction, so a period created without setStartedAt begins now.
	 */
	private GregorianCalendar startedAt = new GregorianCalendar();
	/**
	 * Left null by default, which is how a period with no end is kept.
	 */
	private GregorianCalendar endedAt;
	private double frequency;
	/**
	 * Empty rather than null, so callers reading getComment get a string without a null check.
	 */
	private String comment = "";
	private int type = 1;

	public MReminderDiary(Context context) {
		super(context);
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getItemGuid() {
		return itemGuid;
	}

	public void setItemGuid(String itemGuid) {
		this.itemGuid = itemGuid;
	}

	public GregorianCalendar getStartedAt() {
		return startedAt;
	}

	public void setStartedAt(GregorianCalendar startedAt) {
		this.startedAt = startedAt;
	}

	public GregorianCalendar getEndedAt() {
		return endedAt;
	}

	public void setEndedAt(GregorianCalendar endedAt) {
		this.endedAt = endedAt;
	}

	public double getFrequency() {
		return frequency;
	}

	public void setFrequency(double frequency) {
		this.frequency = frequency;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
