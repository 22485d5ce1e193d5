/*
 * Stand-in for MPAndroidChart 2.1 combined data: the x values and the attached line and bar
 * parts (null until attached); its data sets are the line sets, then the bar sets.
 */
package com.github.mikephil.charting.data;

import java.util.Arrays;

public class CombinedData extends ChartData<DataSet<? extends Entry>> {

	private LineData lineData;
	private BarData barData;

	public CombinedData(String[] xVals) {
		super(Arrays.asList(xVals));
	}

	public void setData(LineData data) {
		lineData = data;
		joinDataSets();
	}

	public void setData(BarData data) {
		barData = data;
		joinDataSets();
	}

	public LineData getLineData() {
		return lineData;
	}

	public BarData getBarData() {
		return barData;
	}

	private void joinDataSets() {
		dataSets.clear();
		if (lineData != null) {
			dataSets.addAll(lineData.getDataSets());
		}
		if (barData != null) {
			dataSets.addAll(barData.getDataSets());
		}
	}
}
