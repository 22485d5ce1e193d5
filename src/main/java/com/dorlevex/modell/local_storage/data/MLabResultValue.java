/*
 * Adds a user, lab test id, unit id and numeric value to the fields inherited from Measurement.
 */
package com.dorlevex.modell.local_storage.data;

import android.content.Context;

public class MLabResultValue extends Measurement {
	
	private String user;		// username
	private int lab_id;			// laboratory test id 
	private int unit_id;		// measurement units id
	/**
	 * Boxed so it stays null until setValue is called, while lab_id and unit_id default to 0.
	 */
	private Double value;
	
	
	public MLabResultValue(Context context) {
		super(context);
	}

	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public int getLab_id() {
		return lab_id;
	}
	public void setLab_id(int lab_id) {
		this.lab_id = lab_id;
	}
	public int getUnit_id() {
		return unit_id;
	}
	public void setUnit_id(int unit_id) {
		this.unit_id = unit_id;
	}
	public Double getValue() {
		return value;
	}
	public void setValue(Double value) {
		this.value = value;
	}
}
