/*
 * Stand-in for an MPAndroidChart 2.1 line data set; the line's styling is not kept (the stand-in
 * draws a plain line in the set's colour).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setLineWidth(float width) {
	}

	public void setCircleColor(int color) {
	}

	public void setCircleSize(float size) {
	}

	public void setFillColor(int color) {
	}

	public void setDrawCubic(boolean enabled) {
	}

	public void setAxisDependency(YAxis.AxisDependency dependency) {
	}
}
