/*
 * Base of the record classes in this package that extend it: the constructor stamps a fresh guid
 * from LabCalc and the current time in the UTC zone, and status starts as status_changed.
 * Subclasses only add fields and must pass their Context to this constructor, which keeps it for
 * them.
 */
package com.dorlevex.modell.local_storage.data;

import android.content.Context;

import com.dorlevex.modell.app_logic.LabCalc;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Measurement {
	
	private String guid = "";
	private GregorianCalendar recordedAt;
	private int status = status_changed;
	protected Context context;
	
	/**
	 * Same values as the first three status codes in ImageContainer.
	 */
	public static final int status_changed = 0;
	public static final int status_ok = 1;
	public static final int status_deleted = 2;
	
	public static final String UTC = "UTC";
	
	public Measurement(Context context) {
		this.context = context;
		recordedAt = new GregorianCalendar();
		recordedAt.setTimeZone(TimeZone.getTimeZone(UTC));
		this.guid = LabCalc.genarateGuid(context);
	}
	
	public String getGuid() {
		return guid;
	}
	
	public GregorianCalendar getRecordedAtCalendar() {
		return recordedAt;
	}
	
	public int getStatus() {
		return status;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	public void setRecordedAt(GregorianCalendar recordedAt) {
		this.recordedAt = recordedAt;
	}
	
	
}
