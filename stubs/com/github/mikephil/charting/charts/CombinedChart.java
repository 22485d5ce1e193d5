/*
 * Stand-in for the MPAndroidChart 2.1 combined chart: keeps its CombinedData, axes, limit lines
 * and highlight, and draws all x values side by side (bars, lines, the left axis' limit lines,
 * the highlighted index). A tap reports the entry under it to the value-selected listener, or
 * nothing selected; highlightValue only marks. Zoom, animation and the remaining styling are not
 * kept.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class CombinedChart extends Chart<CombinedData> {

	public enum DrawOrder {
		BAR, BUBBLE, CANDLE, LINE, SCATTER
	}

	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final XAxis xAxis = new XAxis();
	private Highlight[] highlighted;
	private OnChartValueSelectedListener selectionListener;
	private OnChartGestureListener gestureListener;

	public CombinedChart(Context context) {
		super(context);
	}

	public CombinedChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CombinedChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setDrawGridBackground(boolean enabled) {
	}

	public void setDrawBarShadow(boolean enabled) {
	}

	public void setAutoScaleMinMaxEnabled(boolean enabled) {
	}

	/**
	 * The order is ignored: drawData paints the sets as CombinedData lists them, line sets before
	 * bar sets, unlike the library, which follows this order.
	 */
	public void setDrawOrder(DrawOrder[] order) {
	}

	public void setScaleYEnabled(boolean enabled) {
	}

	public void setVisibleXRangeMaximum(float maxXRange) {
	}

	public void zoom(float scaleX, float scaleY, float x, float y) {
	}

	public void animateX(int durationMillis, Easing.EasingOption easing) {
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		selectionListener = listener;
	}

	public void setOnChartGestureListener(OnChartGestureListener listener) {
		gestureListener = listener;
	}

	public BarData getBarData() {
		return data == null ? null : data.getBarData();
	}

	/** Every x value is shown. */
	public int getLowestVisibleXIndex() {
		return 0;
	}

	public int getHighestVisibleXIndex() {
		return data == null ? 0 : data.getXValCount() - 1;
	}

	/** null removes the highlight. */
	public void highlightValues(Highlight[] highs) {
		highlighted = highs;
		invalidate();
	}

	public void highlightValue(int xIndex, int dataSetIndex) {
		highlightValues(new Highlight[]{new Highlight(xIndex, dataSetIndex)});
	}

	public Highlight[] getHighlighted() {
		return highlighted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any finger lift counts as a single tap, even at the end of a drag, unlike the library,
		// which tells taps apart with a gesture detector.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (gestureListener != null) {
				gestureListener.onChartSingleTapped(event);
			}
			if (selectionListener != null) {
				tap(event.getX());
			}
		}
		return true;
	}

	private void tap(float x) {
		if (data != null && data.getXValCount() > 0 && getWidth() > 0) {
			int xIndex = Math.min((int) (x / slotWidth()), data.getXValCount() - 1);
			// The first data set with an entry at the tapped index wins, line sets before bar
			// sets, whatever the touch's height; the library picks the set nearest the touch.
			for (int i = 0; i < data.getDataSets().size(); i++) {
				Entry entry = data.getDataSets().get(i).getEntryForXIndex(xIndex);
				if (entry != null) {
					selectionListener.onValueSelected(entry, i, new Highlight(xIndex, i));
					return;
				}
			}
		}
		selectionListener.onNothingSelected();
	}

	private float slotWidth() {
		return getWidth() / (float) Math.max(1, data.getXValCount());
	}

	/** The left axis' range where set, else from zero (or the lowest value) to the highest. */
	private float toY(float value) {
		float min = Float.isNaN(axisLeft.getAxisMinValue()) ? Math.min(0, data.getYMin()) : axisLeft.getAxisMinValue();
		float max = Float.isNaN(axisLeft.getAxisMaxValue()) ? data.getYMax() : axisLeft.getAxisMaxValue();
		return getHeight() - (value - min) / Math.max(max - min, 1) * getHeight();
	}

	@Override
	protected void drawData(Canvas canvas) {
		float slot = slotWidth();
		for (DataSet<? extends Entry> set : data.getDataSets()) {
			paint.setColor(set.getColor());
			Entry previous = null;
			for (Entry entry : set.getYVals()) {
				float x = (entry.getXIndex() + 0.5f) * slot;
				if (set instanceof BarDataSet) {
					canvas.drawRect(x - slot / 4, toY(entry.getVal()), x + slot / 4, toY(0), paint);
				} else {
					canvas.drawCircle(x, toY(entry.getVal()), 4, paint);
					if (previous != null) {
						canvas.drawLine((previous.getXIndex() + 0.5f) * slot, toY(previous.getVal()), x, toY(entry.getVal()), paint);
					}
					previous = entry;
				}
			}
		}
		paint.setColor(Color.RED);
		for (LimitLine line : axisLeft.getLimitLines()) {
			canvas.drawLine(0, toY(line.getLimit()), getWidth(), toY(line.getLimit()), paint);
		}
		if (highlighted != null) {
			paint.setColor(Color.BLACK);
			for (Highlight highlight : highlighted) {
				float x = (highlight.getXIndex() + 0.5f) * slot;
				canvas.drawLine(x, 0, x, getHeight(), paint);
			}
		}
	}
}
