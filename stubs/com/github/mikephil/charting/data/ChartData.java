/*
 * Stand-in for MPAndroidChart 2.1 chart data: the x values and the data sets, with the lowest
 * and highest value over all of them (0 and 0 when there is no entry).
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

	private final List<String> xVals;
	protected final List<T> dataSets = new ArrayList<T>();

	protected ChartData(List<String> xVals) {
		this.xVals = xVals;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public int getXValCount() {
		return xVals.size();
	}

	public List<T> getDataSets() {
		return dataSets;
	}

	public void addDataSet(T dataSet) {
		dataSets.add(dataSet);
	}

	public float getYMin() {
		return extreme(false);
	}

	public float getYMax() {
		return extreme(true);
	}

	private float extreme(boolean max) {
		float result = 0;
		boolean found = false;
		for (T set : dataSets) {
			for (Entry entry : set.getYVals()) {
				if (!found || (max ? entry.getVal() > result : entry.getVal() < result)) {
					result = entry.getVal();
					found = true;
				}
			}
		}
		return result;
	}
}
