/*
 * Plots stored weight records as a line on a combined chart. Two limit lines mark the weights that
 * give a body-mass index of 18.5 and 25 at the stored height. update converts each record into the
 * current unit, makes one x label per record and pads the y axis around the data before passing it
 * to the inherited update. showValue maps a chart position back to the same record list and shows
 * that record's details in an info bar, with an intent for the weight entry screen.
 */
package com.dorlevex.dashboard_and_trends.charts;

import android.content.Intent;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.dorlevex.R;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.modell.local_storage.data.ImageContainer;
import com.dorlevex.modell.local_storage.data.MWeigh;
import com.dorlevex.quick_add.Weigh;

import java.util.ArrayList;

public class WeighChart extends CombinedChartFragment {

    /**
     * Kept from the last update so showValue can look up a record by chart position; positions
     * equal list indices because one x label is made per record.
     */
    ArrayList<MWeigh> weigh;
    /**
     * BMI bounds in kg/m² from which the two limit lines are derived.
     */
    private static final float idealLower = 18.5f;
    private static final float idealUpper = 25.0f;

    public void update(ArrayList<MWeigh> weigh, int option) {
        this.weigh = weigh;
        dispayMode = option;

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setStartAtZero(false);
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setStartAtZero(false);

        // Old limit lines are removed first; otherwise each update would add another pair.
        leftAxis.removeAllLimitLines();

        // limit lines at the ideal BMI range for the stored height
        float height = LabCalc.cmToMeters(Storage.getHeight(mChart.getContext()));
        // A height of zero or below adds no limit lines.
        if (height > 0) {
            // Weight equals height squared times BMI: for 1.80 m, 3.24 × 18.5 gives 59.94 and 3.24
            // × 25 gives 81.
            LimitLine llLower = new LimitLine(height * height * idealLower);
            LimitLine llUpper = new LimitLine(height * height * idealUpper);

            leftAxis.addLimitLine(llLower);
            leftAxis.addLimitLine(llUpper);
        }

        ArrayList<Entry> entries = new ArrayList<Entry>();
        String x[] = new String[weigh.size()];
        for (int i = 0; i < weigh.size(); i++) {
            x[i] = formatTimestamp(weigh.get(i).getRecordedAtCalendar());
            // If conversion throws, value stays 0 and the record gets no point, but its x label is
            // still kept so later indices stay aligned with the list.
            float value = 0;
            try {
                value = LabCalc.doubleToFloat(LabCalc.convert(mChart.getContext(), weigh.get(i).getWeighDouble(), LabCalc.UNIT_WEIGH, LabCalc.CONVERT_TO_CURRENT, 1));
            } catch (Exception e) {
            }
            // Zero or negative values are left out instead of being drawn.
            if (value > 0) {
                entries.add(new Entry(value, i));
            }
        }

        CombinedData data = new CombinedData(x);

        LineData lineData = new LineData();
        LineDataSet set = generateLineDataSet(entries, mChart.getContext().getResources().getColor(R.color.line_chart));
        lineData.addDataSet(set);

        // The left axis reaches 15 units past the data on each side: readings from 70 to 80 give
        // an axis from 55 to 95.
        mChart.getAxisLeft().setAxisMaxValue(lineData.getYMax() + 15);
        mChart.getAxisLeft().setAxisMinValue(lineData.getYMin() - 15);
        data.setData(lineData);

        update(data);
    }

    @Override
    public void showValue(int pos) {
        Intent intent = new Intent(mChart.getContext(), Weigh.class);
        // The record's guid goes into the intent under the key "guid".
        intent.putExtra("guid", weigh.get(pos).getGuid());

        DBHandler db = DBHandler.getInstance(mChart.getContext());
        ImageContainer imageContainer = db.getImages(weigh.get(pos).getGuid());
        // The database handle is closed right after the images are read.
        db.close();

        // The text holds date, converted weight and BMI on separate lines; the flag is true when
        // the record's comment is not empty.
        generateInfoBar(LabCalc.formatDateTime(weigh.get(pos).getRecordedAtCalendar()) + "\n"
                + mChart.getContext().getString(R.string.weigh) + ": " + LabCalc.convert(mChart.getContext(), weigh.get(pos).getWeighDouble(), LabCalc.UNIT_WEIGH, LabCalc.CONVERT_TO_CURRENT, 1) + "\n"
                + mChart.getContext().getString(R.string.bmi) + ": " + weigh.get(pos).getBMI(), !weigh.get(pos).getComment().equals(""), imageContainer, intent);
    }
}
