/*
 * Stand-in for the MPAndroidChart 2.1 value formatter: the text a value is shown as.
 */
package com.github.mikephil.charting.utils;

public interface ValueFormatter {

	String getFormattedValue(float value);
}
