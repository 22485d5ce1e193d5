/*
 * Stand-in for the MPAndroidChart 2.1 x axis; the stand-in chart spreads the x values evenly and
 * labels none, so the position is not kept.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		BOTTOM
	}

	public void setPosition(XAxisPosition position) {
	}
}
