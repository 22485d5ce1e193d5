/*
 * Turns blood glucose records into a combined chart, with one line for the glucose value converted
 * to the current unit and bars for insulin, each placed at the record's list position. showValue
 * describes the record at a tapped position in the info bar. It loads that record's images from
 * the database for the slideshow and links to the record's edit screen.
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
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.DBStructure;
import com.dorlevex.modell.local_storage.data.ImageContainer;
import com.dorlevex.modell.local_storage.data.MBloodGlucose;
import com.dorlevex.quick_add.BloodGlucose;

import java.util.ArrayList;

public class DiabetesChart extends CombinedChartFragment {

      ArrayList<MBloodGlucose> diabetes;


      public void update(ArrayList<MBloodGlucose> diabetes, int option) {
            this.diabetes = diabetes;
            dispayMode = option;

            ArrayList<Entry> yVals1 = new ArrayList<>();
            ArrayList<BarEntry> yVals2 = new ArrayList<>();

            String[] xValsDates = new String[diabetes.size()];
            for (int i = 0; i < diabetes.size(); i++) {

                  xValsDates[i] = formatTimestamp(diabetes.get(i).getRecordedAtCalendar());

                  float bloodSugar = 0;
                  float insulin = 0;
                  try {
                        // LabCalc.convert turns the stored value into the current unit before it
                        // is plotted; if the conversion throws, the value stays 0 and the record
                        // gets no point.
                        bloodSugar = LabCalc.doubleToFloat(LabCalc.convert(mChart.getContext(), diabetes.get(i).getBloodSugarDouble(), LabCalc.UNIT_BLOOD_GLUCOSE, LabCalc.CONVERT_TO_CURRENT, 1));
                  } catch (Exception e) {
                  }
                  try {
                        insulin = Float.parseFloat(diabetes.get(i).getInsulin());
                  } catch (Exception e) {
                  }

                  if (bloodSugar > 0) {
                        yVals1.add(new Entry(bloodSugar, i));
                  }
                  // Only positive insulin amounts become bars, so a record with no insulin, or
                  // with insulin that cannot be read, leaves an empty slot at its index.
                  if (insulin > 0) {
                        yVals2.add(new BarEntry(insulin, i));
                  }
            }

            CombinedData data = new CombinedData(xValsDates);

            BarData bars = new BarData();
            LineData lines = new LineData();
            LineDataSet set = generateLineDataSet(yVals1, mChart.getContext().getResources().getColor(R.color.line_chart));
            BarDataSet barSet = generateBarDataSet(R.string.insulin, yVals2, mChart.getContext().getResources().getColor(R.color.button_darker_blue));

            lines.addDataSet(set);
            bars.addDataSet(barSet);

            data.setData(lines);
            data.setData(bars);
            update(data);
      }

      @Override
      public void showValue(final int i) {
            Intent goToPage = new Intent(mChart.getContext(), BloodGlucose.class);
            goToPage.putExtra("guid", diabetes.get(i).getGuid());

            // The handler is closed straight after the images are loaded, before the dialog is
            // built.
            DBHandler db = DBHandler.getInstance(mChart.getContext());
            ImageContainer images = db.getImages(diabetes.get(i).getGuid());
            db.close();

            // Uses the same conversion as the chart, so the number shown matches the plotted
            // point.
            String message = LabCalc.formatDateTime(diabetes.get(i).getRecordedAtCalendar()) + "\n" + mChart.getContext().getString(R.string.blood_glucose) + ": " + LabCalc.convert(mChart.getContext(), diabetes.get(i).getBloodSugarDouble(), LabCalc.UNIT_BLOOD_GLUCOSE, LabCalc.CONVERT_TO_CURRENT, 1);
            // The insulin type line is added only when the stored type parses and maps to a
            // string; any exception leaves the message without it.
            try {
                  String insulinType = mChart.getContext().getString(DBStructure.getInsulinType(LabCalc.parseInteger(diabetes.get(i).getInsulinType())));
                  message += "\n" + mChart.getContext().getString(R.string.insulin_type) + ": " + insulinType;
            } catch (Exception e) {

            }

            // Unlike the blood pressure chart, this passes the loaded images, so attached pictures
            // cycle in the bar.
            generateInfoBar(message, !diabetes.get(i).getComment().equals(""), images, goToPage);
      }
}
