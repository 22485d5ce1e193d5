/*
 * Turns an average blood glucose value, given as text, into an HbA1c estimate label by walking
 * down a fixed ladder of thresholds.
 */
package com.dorlevex.modell.app_logic;

public class Hb1AC {

	/**
	 * The input goes straight to Double.parseDouble with no catch. Null therefore throws
	 * NullPointerException, and text that is not a number throws NumberFormatException to the
	 * caller.
	 */
	public static String getValueFromTable(String bloodGlucoseAVG) {
		// This "0" is kept for averages of zero or below. It is also kept for NaN, because every
		// comparison with NaN is false.
		String output = "0";
		double avg = Double.parseDouble(bloodGlucoseAVG);
		// The thresholds are checked from highest to lowest and the first one met wins. Each label
		// therefore covers the range from its own threshold up to, but not including, the next
		// higher one. For example, 11.65 fails 11.7 and passes 11.6, giving "8.9".
		if (avg >= 18.9) {
			output = ">13.5";
		} else if (avg >= 18.1) {
			output = "13";
		} else if (avg >= 17.3) {
			output = "12.5";
		} else if (avg >= 16.5) {
			output = "12";
		} else if (avg >= 15.7) {
			output = "11.5";
		} else if (avg >= 14.9) {
			output = "11";
		} else if (avg >= 14.1) {
			output = "10.5";
		} else if (avg >= 13.3) {
			output = "10";
		} else if (avg >= 12.5) {
			output = "9.5";
		} else if (avg >= 11.7) {
			// From here down, the labels drop by 0.1 for every 0.1 to 0.2 fall in the average.
			// Above this point they rise by 0.5 for every 0.8. For example, 10.0 gives "7.9".
			output = "9";
		} else if (avg >= 11.6) {
			output = "8.9";
		} else if (avg >= 11.4) {
			output = "8.8";
		} else if (avg >= 11.3) {
			output = "8.7";
		} else if (avg >= 11.1) {
			output = "8.6";
		} else if (avg >= 10.9) {
			output = "8.5";
		} else if (avg >= 10.8) {
			output = "8.4";
		} else if (avg >= 10.6) {
			output = "8.3";
		} else if (avg >= 10.5) {
			output = "8.2";
		} else if (avg >= 10.3) {
			output = "8.1";
		} else if (avg >= 10.1) {
			output = "8";
		} else if (avg >= 10.0) {
			output = "7.9";
		} else if (avg >= 9.8) {
			output = "7.8";
		} else if (avg >= 9.7) {
			output = "7.7";
		} else if (avg >= 9.5) {
			output = "7.6";
		} else if (avg >= 9.4) {
			output = "7.5";
		} else if (avg >= 9.2) {
			output = "7.4";
		} else if (avg >= 9.0) {
			output = "7.3";
		} else if (avg >= 8.9) {
			output = "7.2";
		} else if (avg >= 8.7) {
			output = "7.1";
		} else if (avg >= 8.6) {
			output = "7";
		} else if (avg >= 8.4) {
			output = "6.9";
		} else if (avg >= 8.2) {
			output = "6.8";
		} else if (avg >= 8.1) {
			output = "6.7";
		} else if (avg >= 7.9) {
			output = "6.6";
		} else if (avg >= 7.8) {
			output = "6.5";
		} else if (avg >= 7.6) {
			output = "6.4";
		} else if (avg >= 7.5) {
			output = "6.3";
		} else if (avg >= 7.3) {
			output = "6.2";
		} else if (avg >= 7.1) {
			output = "6.1";
		} else if (avg >= 7.0) {
			output = "6";
		} else if (avg >= 6.8) {
			output = "5.9";
		} else if (avg >= 6.7) {
			output = "5.8";
		} else if (avg >= 6.5) {
			output = "5.7";
		} else if (avg >= 6.3) {
			output = "5.6";
		} else if (avg >= 6.2) {
			output = "5.5";
		} else if (avg >= 6.0) {
			output = "5.4";
		} else if (avg >= 5.9) {
			output = "5.3";
		} else if (avg >= 5.7) {
			output = "5.2";
		} else if (avg >= 5.6) {
			output = "5.1";
		} else if (avg >= 5.4) {
			output = "5";
		} else if (avg > 0) {
			output = "<5";
		}
		return output;
	}
}
