/*
 * Holds one body measurement of height, weight, BMI and calories plus a comment, on top of
 * Measurement's guid, timestamp and status. Each number is stored boxed and read either raw
 * through the Double getters or as text through LabCalc, and the String setters parse through
 * LabCalc.
 */
package com.dorlevex.modell.local_storage.data;

import android.content.Context;

import com.dorlevex.modell.app_logic.LabCalc;

public class MWeigh extends Measurement {

	private Double height;
	private Double weigh;
	private Double bmi;
	private Integer calories;
	private String comment = "";

	public MWeigh(Context context) {
		super(context);
	}
	
	public void setHeight(String height) {
		this.height = LabCalc.parseDouble(height);
	}

	public void setHeight(Double height) {
		this.height = height;
	}
	
	public void setWeigh(String weigh) {
		this.weigh = LabCalc.parseDouble(weigh);
	}
	
	public void setWeigh(Double weigh) {
		this.weigh = weigh;
	}

	/**
	 * Both setBMI overloads store the value as given; nothing here derives it from height and
	 * weight, so callers must set it again after changing either.
	 */
	public void setBMI(Double bmi) {
		this.bmi = bmi;
	}
	
	public void setCalories(String caloires) {
		this.calories = LabCalc.parseInteger(caloires);
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public String getComment() {
		return this.comment;
	}
	
	public String getHeight() {
		return LabCalc.doubleToString(this.height);
	}

	public String getWeigh(){
		return LabCalc.doubleToString(this.weigh);
	}
	
	public String getCalories(){
		return LabCalc.integerToString(this.calories);
	}
	
	public String getBMI(){
		return LabCalc.doubleToString(this.bmi);
	}
	
	public void setBMI(String bmi) {
		this.bmi = LabCalc.parseDouble(bmi);
	}
	
	public Double getBmiDouble() {
		return this.bmi;
	}
	
	public Double getHeightDouble() {
		return this.height;
	}

	public Double getWeighDouble(){
		return this.weigh;
	}
	
}
