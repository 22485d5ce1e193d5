/*
 * Stand-in for MPAndroidChart 2.1 pie data: the slice labels and the one data set. Value text
 * is styling, not kept.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

public class PieData extends ChartData<PieDataSet> {

	public PieData(List<String> xVals, PieDataSet dataSet) {
		super(xVals);
		addDataSet(dataSet);
	}

	public PieDataSet getDataSet() {
		return dataSets.get(0);
	}

	public void setValueFormatter(ValueFormatter formatter) {
	}

	public void setValueTextSize(float size) {
	}

	public void setValueTextColor(int color) {
	}
}
