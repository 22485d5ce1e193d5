/*
 * Records a visit with its own date, an optional reminder date, a visit type number and a comment;
 * these dates are separate from the recordedAt time that Measurement sets on creation.
 */
package com.dorlevex.modell.local_storage.data;

import android.content.Context;

import java.util.GregorianCalendar;

public class MVisit extends Measurement{

	/**
	 * Both calendars stay null until their setters run, so readers must handle null.
	 */
	private GregorianCalendar visitDate;
	private GregorianCalendar reminderDate;
	private String comment = "";
	private int visitType;
	
	public MVisit(Context context) {
		super(context);
	}

	public int getVisitType() {
		return visitType;
	}

	public void setVisitType(int visitType) {
		this.visitType = visitType;
	}

	public GregorianCalendar getVisitDate() {
		return visitDate;
	}

	public void setVisitDate(GregorianCalendar visitDate) {
		this.visitDate = visitDate;
	}

	public GregorianCalendar getReminderDate() {
		return reminderDate;
	}

	public void setReminderDate(GregorianCalendar reminderDate) {
		this.reminderDate = reminderDate;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
	
}
