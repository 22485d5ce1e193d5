/*
 * Turns a list of blood pressure records into a combined chart, with two lines for the upper and
 * lower values and bars for the pulse, all placed at each record's position in the list. update
 * stores the list and the display mode, then builds the data. showValue later uses the same
 * position to describe a tapped record in the info bar and to link to its edit screen.
 */
package com.dorlevex.dashboard_and_trends.charts;

import android.content.Intent;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.dorlevex.R;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.data.MBloodPressure;
import com.dorlevex.quick_add.BloodPressure;

import java.util.ArrayList;

public class BloodPressureChart extends CombinedChartFragment {

      ArrayList<MBloodPressure> bp;


      public void update(ArrayList<MBloodPressure> bp, int option) {
            this.bp = bp;
            dispayMode = option;

            ArrayList<Entry> yVals1 = new ArrayList<>();
            ArrayList<Entry> yVals2 = new ArrayList<>();
            ArrayList<BarEntry> yVals3 = new ArrayList<>();

            // One x label per record, so the x index of every entry equals its list index, even
            // where a value is left out.
            String[] xValsDates = new String[bp.size()];
            for (int i = 0; i < bp.size(); i++) {

                  xValsDates[i] = formatTimestamp(bp.get(i).getRecordedAtCalendar());

                  float systole = 0;
                  float diastole = 0;
                  int pulse = 0;
                  // A value that is missing or not a number stays 0 and is skipped below, leaving
                  // a gap at that index; for example, a pulse of "n/a" gives no bar while both
                  // lines still get their points.
                  try {
                        systole = Float.parseFloat(bp.get(i).getHighValue());
                  } catch (Exception e) {
                  }

                  try {
                        diastole = Float.parseFloat(bp.get(i).getLowValue());
                  } catch (Exception e) {
                  }

                  try {
                        pulse = Integer.parseInt(bp.get(i).getPulse());
                  } catch (Exception e) {
                  }

                  if (systole > 0) {
                        yVals1.add(new Entry(systole, i));
                  }
                  if (diastole > 0) {
                        yVals2.add(new Entry(diastole, i));
                  }
                  if (pulse > 0) {
                        yVals3.add(new BarEntry(pulse, i));
                  }
            }

            CombinedData data = new CombinedData(xValsDates);

            // Both line sets get the same color, and the pulse bars get a second color.
            BarData bars = new BarData();
            LineData lines = new LineData();
            LineDataSet set = generateLineDataSet(yVals1, mChart.getContext().getResources().getColor(R.color.line_chart));
            LineDataSet set2 = generateLineDataSet(yVals2, mChart.getContext().getResources().getColor(R.color.line_chart));
            BarDataSet barSet = generateBarDataSet(R.string.pulse, yVals3, mChart.getContext().getResources().getColor(R.color.button_darker_blue));

            lines.addDataSet(set);
            lines.addDataSet(set2);
            bars.addDataSet(barSet);

            data.setData(lines);
            data.setData(bars);
            update(data);
      }

      @Override
      public void showValue(final int i) {
            Intent goToPage = new Intent(mChart.getContext(), BloodPressure.class);
            goToPage.putExtra("guid", bp.get(i).getGuid());

            // Shows the stored strings as they are, such as "120/80", and shows the note icon when
            // the comment is non-empty; images is null, so the bar shows no picture.
            generateInfoBar(LabCalc.formatDateTime(bp.get(i).getRecordedAtCalendar()) + "\n" + mChart.getContext().getString(R.string.blood_pressure_shortened) + ": " + bp.get(i).getHighValue() + "/" + bp.get(i).getLowValue() + "\n" + mChart.getContext().getString(R.string.pulse) + ": " + bp.get(i).getPulse(), !bp.get(i).getComment().equals(""), null, goToPage);
      }
}
