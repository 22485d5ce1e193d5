/*
 * Dashboard tile for blood pressure that shows how the last week's readings split at a high value
 * of 140 and the week's peak reading. setUpView builds text views with placeholder text, places
 * them in the two cells of row 1 and hides row 2. update replaces all three texts from database
 * queries over the window from LabCalc's week begin timestamp to now. add opens the blood pressure
 * entry screen and trends switches the main activity to the trends section.
 */
package com.dorlevex.dashboard_and_trends.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.dashboard_and_trends.trends.Trends;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.data.MBloodPressure;
import com.dorlevex.quick_add.BloodPressure;

public class DashBloodPressure extends DashboardFragment {

    /**
     * These views are created in setUpView and rewritten by update, so update needs setUpView to
     * have run.
     */
    private TextView lastWeekAverageHigh;
    private TextView lastWeekAverageNormal;
    private TextView lastWeekPeak;

    public static DashBloodPressure newInstance(int title, int color, int icon) {
        DashBloodPressure fragment = new DashBloodPressure();
        fragment.setUp(title, color, icon);
        return fragment;
    }

    @Override
    public void add() {
        startActivity(new Intent(getActivity(), BloodPressure.class));
    }

    @Override
    public void trends() {
        MainActivity activity = (MainActivity) getActivity();
        // The page index is stored in a static field before the new Trends instance replaces the
        // current fragment; drawer item 2 and the title are set to match.
        Trends.selectedPage = 1;
        activity.getNavigationDrawer().selectItem(2);
        activity.getSupportActionBar().setTitle(getString(R.string.title_section2));
        activity.replaceFragment(Trends.newInstance(), "TRENDS");
    }

    @Override
    public void setUpView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitleRow(1, R.string.last_week_average, R.string.last_week_peek);

        // The texts given here are only placeholders; update overwrites each of them.
        lastWeekAverageHigh = generateTextView(getActivity(), "43% High", SMALL_TEXT, android.R.color.holo_red_dark, false);
        lastWeekAverageNormal = generateTextView(getActivity(), "57% Normal", SMALL_TEXT, android.R.color.holo_green_dark, false);
        lastWeekPeak = generateTextView(getActivity(), "165/101", BIG_TEXT, android.R.color.holo_red_dark, true);
        TextView hgmm = generateTextView(getActivity(), getString(R.string.mmHg), SMALL_TEXT, android.R.color.holo_red_dark, true);

        LinearLayout cell1 = (LinearLayout) rootView.findViewById(R.id.cell_1_1);
        LinearLayout cell2 = (LinearLayout) rootView.findViewById(R.id.cell_1_2);
        cell1.addView(lastWeekAverageHigh);
        cell1.addView(lastWeekAverageNormal);

        cell2.addView(lastWeekPeak);
        cell2.addView(hgmm);

        // Row 2 is hidden because this tile fills only row 1.
        setTitleRow(2, View.GONE);
    }

    @Override
    public void update() {

        MBloodPressure bloodPressure = db.getMaxBloodPressure(LabCalc.getBeginTimeStamp(LabCalc.week), LabCalc.getCurrentTimestamp());
        if (bloodPressure != null) {
            // Shown as high value over low value, e.g. 165/101.
            lastWeekPeak.setText(bloodPressure.getHighValue() + "/" + bloodPressure.getLowValue());
        } else {
            // With no reading in the window the peak shows "0/0".
            lastWeekPeak.setText("0/0");
        }

        // All three queries sum high_value, split at 140, so the percentages are shares of summed
        // high values, not counts of readings: a high sum of 300 out of 1000 shows 30%.
        double high = db.sum("high_value", "measure_blood_pressure", "high_value > 140", LabCalc.getBeginTimeStamp(LabCalc.week), LabCalc.getCurrentTimestamp());
        // A reading of exactly 140 counts as normal.
        double low = db.sum("high_value", "measure_blood_pressure", "high_value <= 140", LabCalc.getBeginTimeStamp(LabCalc.week), LabCalc.getCurrentTimestamp());
        double all = db.sum("high_value", "measure_blood_pressure", null, LabCalc.getBeginTimeStamp(LabCalc.week), LabCalc.getCurrentTimestamp());

        // all must be positive for the division; a part of zero shows 0% directly.
        if (all > 0 && high > 0) {
            lastWeekAverageHigh.setText((int) LabCalc.round(high / all * 100, 0) + "% " + getString(R.string.high));
        } else {
            lastWeekAverageHigh.setText("0% " + getString(R.string.high));
        }

        if (all > 0 && low > 0) {
            lastWeekAverageNormal.setText((int) LabCalc.round(low / all * 100, 0) + "% " + getString(R.string.normal));
        } else {
            lastWeekAverageNormal.setText("0% " + getString(R.string.normal));
        }

    }
}
