/*
 * Stand-in for an MPAndroidChart 2.1 data set: its entries, label and colours. Value labels are
 * styling, not kept.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {

	private final List<T> yVals;
	private final String label;
	protected final List<Integer> colors = new ArrayList<Integer>();

	public DataSet(List<T> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
		colors.add(Color.GRAY);
	}

	public List<T> getYVals() {
		return yVals;
	}

	public String getLabel() {
		return label;
	}

	public int getValueCount() {
		return yVals.size();
	}

	/** The entry at this x index, or null. */
	public T getEntryForXIndex(int xIndex) {
		for (T entry : yVals) {
			if (entry.getXIndex() == xIndex) {
				return entry;
			}
		}
		return null;
	}

	public void setColor(int color) {
		colors.clear();
		colors.add(color);
	}

	public int getColor() {
		return colors.get(0);
	}

	public int getColor(int index) {
		return colors.get(index % colors.size());
	}

	public void setDrawValues(boolean enabled) {
	}
}
