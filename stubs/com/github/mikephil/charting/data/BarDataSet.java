/*
 * Stand-in for an MPAndroidChart 2.1 bar data set; the bar spacing is styling, not kept.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

	public BarDataSet(List<BarEntry> yVals, String label) {
		super(yVals, label);
	}

	public void setBarSpacePercent(float percent) {
	}
}
