/*
 * Stand-in for an MPAndroidChart 2.1 pie data set: slice colours come from colour resources;
 * slice spacing and selection shift are styling, not kept.
 */
package com.github.mikephil.charting.data;

import android.content.Context;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

	public PieDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setSliceSpace(float space) {
	}

	public void setSelectionShift(float shift) {
	}

	public void setColors(int[] colorResIds, Context context) {
		colors.clear();
		for (int id : colorResIds) {
			colors.add(context.getResources().getColor(id));
		}
	}
}
