/*
 * Stand-in for the MPAndroidChart 2.1 chart base (a renderer, not served here): a View that keeps
 * the data handed to it, so a screen's chart can be read back; without data it shows the no-data
 * text, with data the subclass draws it plainly. The description is styling, not kept.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {

	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Legend legend = new Legend();
	private String noDataText = "";
	private String noDataTextDescription = "";
	protected T data;

	public Chart(Context context) {
		super(context);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Chart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setNoDataText(String text) {
		noDataText = text;
	}

	public void setNoDataTextDescription(String text) {
		noDataTextDescription = text;
	}

	public void setDescription(String description) {
	}

	public void setData(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}

	public void clear() {
		data = null;
		invalidate();
	}

	public Legend getLegend() {
		return legend;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (data != null) {
			drawData(canvas);
			return;
		}
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(14 * getResources().getDisplayMetrics().density);
		canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
		canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f + paint.getTextSize() * 1.5f, paint);
	}

	protected abstract void drawData(Canvas canvas);
}
