/*
 * Stand-in for MPAndroidChart 2.1 line data; its x values are those of the CombinedData that
 * holds it.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class LineData extends ChartData<LineDataSet> {

	public LineData() {
		super(new ArrayList<String>());
	}
}
