/*
 * Stand-in for MPAndroidChart 2.1 easing (a renderer, not served here): the stand-in charts do
 * not animate.
 */
package com.github.mikephil.charting.animation;

public class Easing {

	public enum EasingOption {
		EaseInOutCubic
	}
}
