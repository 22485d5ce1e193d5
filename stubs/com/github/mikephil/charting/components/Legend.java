/*
 * Stand-in for the MPAndroidChart 2.1 legend: whether it is shown (the stand-in draws none).
 */
package com.github.mikephil.charting.components;

public class Legend {

	private boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
