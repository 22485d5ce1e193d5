/*
 * Stand-in for the MPAndroidChart 2.1 pie chart: keeps its PieData and draws each entry as a
 * plain slice in its colour. Hole, rotation, touch, centre and slice text are styling, not kept.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setUsePercentValues(boolean enabled) {
	}

	public void setDragDecelerationFrictionCoef(float coef) {
	}

	public void setDrawHoleEnabled(boolean enabled) {
	}

	public void setHoleColorTransparent(boolean enabled) {
	}

	public void setTransparentCircleColor(int color) {
	}

	public void setHoleRadius(float percent) {
	}

	public void setTransparentCircleRadius(float percent) {
	}

	public void setDrawCenterText(boolean enabled) {
	}

	public void setRotationAngle(float angle) {
	}

	public void setRotationEnabled(boolean enabled) {
	}

	public void setTouchEnabled(boolean enabled) {
	}

	public void setDrawSliceText(boolean enabled) {
	}

	public void setCenterText(String text) {
	}

	@Override
	protected void drawData(Canvas canvas) {
		PieDataSet set = data.getDataSet();
		float total = 0;
		for (Entry entry : set.getYVals()) {
			total += entry.getVal();
		}
		if (total <= 0) {
			return;
		}
		float size = Math.min(getWidth(), getHeight());
		RectF oval = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2,
				(getWidth() + size) / 2, (getHeight() + size) / 2);
		// Slices start at 0 degrees, the three o'clock position, while the library starts at its
		// rotation angle, 270 by default.
		float angle = 0;
		for (int i = 0; i < set.getYVals().size(); i++) {
			float sweep = set.getYVals().get(i).getVal() / total * 360;
			paint.setColor(set.getColor(i));
			canvas.drawArc(oval, angle, sweep, true, paint);
			angle += sweep;
		}
	}
}
