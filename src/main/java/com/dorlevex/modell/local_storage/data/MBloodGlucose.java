/*
 * Holds one blood glucose record on top of the guid, UTC timestamp and sync status that
 * Measurement sets up in its constructor. The sugar level is kept as a Double, with String
 * overloads that go through LabCalc for parsing and formatting, while the insulin, type, carb and
 * comment fields are plain strings that start empty.
 */
package com.dorlevex.modell.local_storage.data;

import android.content.Context;

import com.dorlevex.modell.app_logic.LabCalc;

public class MBloodGlucose extends Measurement {

	private Double bloodSugar;
	private int used = 0;
	private String insulin = "";
	private String insulinType = "";
	private String carb = "";
	private String comment = "";
	
	/**
	 * Insulin kind codes; insulinType is a String, so the setters here do not store these ints.
	 */
	public static final int RAPID 							= 1;
	public static final int LONG 							= 2;
	public static final int MIXED 							= 3;
	
	public MBloodGlucose(Context context) {
		super(context);
	}
	
	public void setBloodSugar(String bloodSugar) {
		this.bloodSugar = LabCalc.parseDouble(bloodSugar);
	}
	
	public void setBloodSugar(Double bloodSugar) {
		this.bloodSugar = bloodSugar;
	}
	
	public void setInsulin(String insulin) {
		this.insulin = insulin;
	}
	
	public void setInsulinType(String insulinType) {
		this.insulinType = insulinType;
	}
	
	public void setCarb(String carb) {
		this.carb = carb;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public String getBloodSugar(){
		return LabCalc.doubleToString(bloodSugar);
	}
	
	public Double getBloodSugarDouble(){
		return bloodSugar;
	}
	
	public String getInsulin(){
		return insulin;
	}
	
	public String getInsulinType(){
		return insulinType;
	}
	
	public String getCarb(){
		return carb;
	}

	public String getComment(){
		return comment;
	}
	
	public int getUsed() {
		return used;
	}

	public void setUsed(int used) {
		this.used = used;
	}

}
