/*
 * Dashboard tile for body stats. Row 1 shows the last weight in the week with the week's change in
 * BMI and weight, beside the week's average calories; row 2 is hidden. setUpView creates the views
 * with sample text, and update overwrites all four from measure_body_stat queries over the window
 * from LabCalc's week begin timestamp to now. Weights are converted into the user's chosen unit
 * and labelled with that unit's string. add opens the weight entry screen and trends opens the
 * trends section with page index 2.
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
import com.dorlevex.modell.app_logic.IdMap;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.quick_add.Weigh;

public class DashWeigh extends DashboardFragment {

    /**
     * These views are created in setUpView, so update depends on it having run first.
     */
    private TextView lastWeekWeigh;
    private TextView lastWeekDeltaBMI;
    private TextView lastWeekDeltaWeigh;
    private TextView averageCalories;

    public static DashWeigh newInstance(int title, int color, int icon) {
        DashWeigh fragment = new DashWeigh();
        fragment.setUp(title, color, icon);
        return fragment;
    }

    @Override
    public void add() {
        startActivity(new Intent(getActivity(), Weigh.class));
    }

    @Override
    public void trends() {
        MainActivity activity = (MainActivity) getActivity();
        // Same navigation as the other tiles, with page index 2 stored before the Trends instance
        // is created.
        Trends.selectedPage = 2;
        activity.getNavigationDrawer().selectItem(2);
        activity.getSupportActionBar().setTitle(getString(R.string.title_section2));
        activity.replaceFragment(Trends.newInstance(), "TRENDS");
    }

    @Override
    public void setUpView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setTitleRow(1, R.string.last_week, R.string.average_cal);

        // These texts are placeholders; update replaces every one of them each time it runs.
        lastWeekWeigh = generateTextView(getActivity(), "85 kg", SMALL_TEXT, android.R.color.black, false);
        lastWeekDeltaBMI = generateTextView(getActivity(), getString(R.string.delta_bmi) + " +3", SMALL_TEXT, android.R.color.black, false);
        lastWeekDeltaWeigh = generateTextView(getActivity(), getString(R.string.delta_weigh) + " +1kg", SMALL_TEXT, android.R.color.black, false);

        LinearLayout cell1 = (LinearLayout) rootView.findViewById(R.id.cell_1_1);
        cell1.addView(lastWeekWeigh);
        cell1.addView(lastWeekDeltaBMI);
        cell1.addView(lastWeekDeltaWeigh);

        averageCalories = generateTextView(getActivity(), "2100", BIG_TEXT, android.R.color.black, true);
        TextView kcal = generateTextView(getActivity(), getString(R.string.kcal), SMALL_TEXT, android.R.color.black, true);

        LinearLayout cell2 = (LinearLayout) rootView.findViewById(R.id.cell_1_2);
        cell2.addView(averageCalories);
        cell2.addView(kcal);

        // Row 2 is hidden because this tile fills only row 1.
        setTitleRow(2, View.GONE);
    }

    @Override
    public void update() {
        // Average of the calorie column over the week, set as the text directly.
        averageCalories.setText(db.getAverage("calorie", "measure_body_stat", LabCalc.getBeginTimeStamp(LabCalc.week), LabCalc.getCurrentTimestamp(), 0));

        // The BMI change is shown as the query returns it, with no unit conversion.
        lastWeekDeltaBMI.setText(getString(R.string.delta_bmi) + " " + db.getDelta("bmi", "measure_body_stat", LabCalc.getBeginTimeStamp(LabCalc.week), LabCalc.getCurrentTimestamp()));

        // The weight change goes through LabCalc.parseDouble, then is converted into the current
        // weight unit and labelled through IdMap.
        lastWeekDeltaWeigh.setText(getString(R.string.delta_weigh) + " " + LabCalc.convert(getActivity().getApplicationContext(), LabCalc.parseDouble(db.getDelta("weight", "measure_body_stat", LabCalc.getBeginTimeStamp(LabCalc.week), LabCalc.getCurrentTimestamp())), LabCalc.UNIT_WEIGH, LabCalc.CONVERT_TO_CURRENT, 1) + " " + getString(IdMap.getId(Storage.getWeighUnit(getActivity()))));

        // The latest weight in the week goes through Double.valueOf and is then converted and
        // labelled the same way as the weight change.
        lastWeekWeigh.setText(LabCalc.convert(getActivity().getApplicationContext(), Double.valueOf(db.getLastWeigh(LabCalc.getBeginTimeStamp(LabCalc.week), LabCalc.getCurrentTimestamp())), LabCalc.UNIT_WEIGH, LabCalc.CONVERT_TO_CURRENT, 1) + " " + getString(IdMap.getId(Storage.getWeighUnit(getActivity()))));
    }
}
