/*
 * Plots lab result values as one line, each at its record's list position, and pads the y range
 * around the data. When a height is stored, it adds two horizontal limit lines derived from that
 * height. Tapping a point highlights it but opens no info bar, because showValue is empty.
 */
package com.dorlevex.dashboard_and_trends.charts;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.dorlevex.R;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.modell.local_storage.data.MLabResultValue;

import java.util.ArrayList;

public class LabChart extends CombinedChartFragment {

      private static final float idealLower = 18.5f;
      private static final float idealUpper = 25.0f;
      ArrayList<MLabResultValue> labResults;

      public void update(ArrayList<MLabResultValue> labResult, int option) {
            this.labResults = labResult;
            dispayMode = option;

            // Neither axis is forced to start at zero, so the range set below can begin above it.
            mChart.getAxisRight().setStartAtZero(false);
            YAxis axisLeft = mChart.getAxisLeft();
            axisLeft.setStartAtZero(false);

            // Cleared first, so repeated updates do not stack limit lines.
            axisLeft.removeAllLimitLines();

            // Limit lines are added only when a height is stored; each one is the height in meters
            // squared times its constant, so 180 cm gives 3.24 × 18.5 = 59.94 and 3.24 × 25.0 =
            // 81.
            float heightInMeters = LabCalc.cmToMeters(Storage.getHeight(mChart.getContext()));
            if (heightInMeters > 0) {
                  LimitLine llLower = new LimitLine(heightInMeters * heightInMeters * idealLower);
                  LimitLine llUpper = new LimitLine(heightInMeters * heightInMeters * idealUpper);

                  axisLeft.addLimitLine(llLower);
                  axisLeft.addLimitLine(llUpper);
            }


            ArrayList<Entry> yVals = new ArrayList<>();

            String[] xValsDates = new String[labResult.size()];
            for (int i = 0; i < labResult.size(); i++) {

                  xValsDates[i] = formatTimestamp(labResult.get(i).getRecordedAtCalendar());

                  float value = 0;
                  try {
                        value = labResult.get(i).getValue().floatValue();
                  } catch (Exception e) {
                  }

                  if (value > 0) {
                        yVals.add(new Entry(value, i));
                  }
            }

            CombinedData data = new CombinedData(xValsDates);

            LineData lines = new LineData();
            LineDataSet set = generateLineDataSet(yVals, mChart.getContext().getResources().getColor(R.color.line_chart));

            lines.addDataSet(set);

            // Pads the axis by 15 units around the plotted values; for example, values from 70 to
            // 82 give an axis from 55 to 97.
            mChart.getAxisLeft().setAxisMaxValue(lines.getYMax() + 15);
            mChart.getAxisLeft().setAxisMinValue(lines.getYMin() - 15);
            data.setData(lines);
            update(data);
      }


      /**
       * Left empty, so tapping a point only highlights it.
       */
      @Override
      public void showValue(final int i) {
      }
}
