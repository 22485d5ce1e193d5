/*
 * Stand-in for MPAndroidChart 2.1 bar data; its x values are those of the CombinedData that
 * holds it. Value labels are styling, not kept.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class BarData extends ChartData<BarDataSet> {

	public BarData() {
		super(new ArrayList<String>());
	}

	public void setDrawValues(boolean enabled) {
	}
}
