/*
 * Builds a donut-style pie chart inside a view group the caller passes in. getView clears that
 * group, inflates the chart layout into it and sets up a chart that ignores touch, draws no slice
 * labels and uses percent values. It stores the chart in mChart, so getView has to run before
 * update. update turns an ordered map of label resource IDs to counts into entries and labels,
 * applies the given colors and redraws.
 */
package com.dorlevex.dashboard_and_trends.charts;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.dorlevex.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PieChartFragment {

    /**
     * Set by getView; update reaches the chart's context and data through it.
     */
    private PieChart mChart;

    public View getView(View view, Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup group = (ViewGroup) view;
        // Clearing first means a repeated call replaces the earlier chart instead of adding a
        // second copy to the same group.
        group.removeAllViews();
        // Inflating with a root attaches the layout to that group and returns the group itself,
        // which is the view handed back.
        view = inflater.inflate(R.layout.fragment_piechart, (ViewGroup) view);

        mChart = (PieChart) view.findViewById(R.id.chart1);

        mChart.setNoDataTextDescription(context.getString(R.string.no_data_for_char));

        mChart.setUsePercentValues(true);
        mChart.setDescription("");
        mChart.setDragDecelerationFrictionCoef(0.95f);

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColorTransparent(true);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setHoleRadius(40f);
        mChart.setTransparentCircleRadius(42f);

        mChart.setDrawCenterText(true);

        mChart.setRotationAngle(0);
        mChart.setRotationEnabled(false);
        mChart.setTouchEnabled(false);

        mChart.setDrawSliceText(false);

        return view;
    }

    public void update(LinkedHashMap<Integer, Integer> nameValuePairs, int[] colors) {
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        int index = 0;
        // Each value's x index follows insertion order: the first gets 0, the next 1, and so on.
        // LinkedHashMap walks values and keys in the same order, so each value lines up with the
        // label the key loop adds at the same position.
        for (int nameValuePair : nameValuePairs.values()) {
            yVals1.add(new Entry(nameValuePair, index));
            index = index + 1;
        }

        ArrayList<String> xVals = new ArrayList<String>();
        for (int nameValuePair : nameValuePairs.keySet()) {
            // Each key is a string resource ID, resolved to display text through the chart's
            // context.
            xVals.add(mChart.getContext().getString(nameValuePair));
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        // Passing a context makes the library read each int as a color resource ID; colors go to
        // slices in entry order.
        dataSet.setColors(colors, mChart.getContext());

        dataSet.setDrawValues(false);
        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);

        mChart.setCenterText("");

        mChart.setData(data);
        mChart.getLegend().setEnabled(false);

        mChart.invalidate();
    }
}
