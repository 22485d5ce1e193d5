/*
 * Stand-in for an MPAndroidChart 2.1 limit line: a value marked across the chart.
 */
package com.github.mikephil.charting.components;

public class LimitLine {

	private final float limit;

	public LimitLine(float limit) {
		this.limit = limit;
	}

	public float getLimit() {
		return limit;
	}
}
