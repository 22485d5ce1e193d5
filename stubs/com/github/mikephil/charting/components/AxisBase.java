/*
 * Stand-in for the MPAndroidChart 2.1 axis base; grid and axis lines are styling, not kept.
 */
package com.github.mikephil.charting.components;

public abstract class AxisBase {

	public void setDrawGridLines(boolean enabled) {
	}

	public void setDrawAxisLine(boolean enabled) {
	}
}
