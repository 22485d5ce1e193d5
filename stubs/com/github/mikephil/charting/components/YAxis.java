/*
 * Stand-in for the MPAndroidChart 2.1 y axis: keeps whether it is shown, its limit lines and the
 * range set on it (NaN while unset, when the chart fits the range to its data).
 */
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class YAxis extends AxisBase {

	public enum AxisDependency {
		LEFT
	}

	private boolean enabled = true;
	private final List<LimitLine> limitLines = new ArrayList<LimitLine>();
	private float axisMaxValue = Float.NaN;
	private float axisMinValue = Float.NaN;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** The stand-in range starts at zero or below the lowest value, whichever is lower. */
	public void setStartAtZero(boolean startAtZero) {
	}

	public void addLimitLine(LimitLine limitLine) {
		limitLines.add(limitLine);
	}

	public void removeAllLimitLines() {
		limitLines.clear();
	}

	public List<LimitLine> getLimitLines() {
		return limitLines;
	}

	public void setAxisMaxValue(float max) {
		axisMaxValue = max;
	}

	public float getAxisMaxValue() {
		return axisMaxValue;
	}

	public void setAxisMinValue(float min) {
		axisMinValue = min;
	}

	public float getAxisMinValue() {
		return axisMinValue;
	}
}
