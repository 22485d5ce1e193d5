/*
 * Stand-in for an MPAndroidChart 2.1 highlight: the x index and the data set it marks.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {

	private final int xIndex;
	private final int dataSetIndex;

	public Highlight(int xIndex, int dataSetIndex) {
		this.xIndex = xIndex;
		this.dataSetIndex = dataSetIndex;
	}

	public int getXIndex() {
		return xIndex;
	}

	public int getDataSetIndex() {
		return dataSetIndex;
	}
}
