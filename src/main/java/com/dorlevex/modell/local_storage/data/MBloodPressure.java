/*
 * Holds one blood pressure record with high, low and pulse values and a comment, all kept as
 * strings that start empty, so no parsing or range check happens here; identity, timestamp and
 * status come from Measurement.
 */
package com.dorlevex.modell.local_storage.data;

import android.content.Context;

public class MBloodPressure extends Measurement {
	
	private String highValue = ""; 
	private String lowValue = "";
	private String pulse = "";
	private String comment = "";

	public MBloodPressure(Context context) {
		super(context);
	}
	
	public String getHighValue() {
		return highValue;
	}
	
	public String getLowValue() {
		return lowValue;
	}
	
	public String getPulse() {
		return pulse;
	}
	
	public String getComment() {
		return comment;
	}
	
	public void setHighValue(String highValue) {
		this.highValue = highValue;
	}
	
	public void setLowValue(String lowValue) {
		this.lowValue = lowValue;
	}
	
	public void setPulse(String pulse) {
		this.pulse = pulse;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
	
}
