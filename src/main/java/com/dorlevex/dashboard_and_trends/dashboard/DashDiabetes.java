/*
 * Dashboard tile for blood glucose and insulin. Row 1 shows the units of the last long- and
 * rapid-acting insulin entries and the time since each, and row 2 shows the week's peak and latest
 * glucose beside an estimated HbA1c from the month's average. setUpView builds these views with
 * placeholder text, and update fills them from database queries, converting glucose into the
 * user's chosen unit and labelling it with that unit's string. add opens the glucose entry screen
 * and trends opens the trends section with page index 0.
 */
package com.dorlevex.dashboard_and_trends.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.dashboard_and_trends.trends.Trends;
import com.dorlevex.modell.app_logic.Hb1AC;
import com.dorlevex.modell.app_logic.IdMap;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.modell.local_storage.data.MBloodGlucose;
import com.dorlevex.quick_add.BloodGlucose;

public class DashDiabetes extends DashboardFragment {

    /**
     * These views are created in setUpView, so update depends on it having run first.
     */
    private TextView lastWeekPeak;
    private TextView lastGlucose;
    private TextView lastLongUnits;
    private TextView lastLongTime;
    private TextView lastRapidUnits;
    private TextView lastRapidTime;
    private TextView lastMonthHb1ac;


    public static DashDiabetes newInstance(int title, int color, int icon) {
        DashDiabetes fragment = new DashDiabetes();
        fragment.setUp(title, color, icon);
        return fragment;
    }

    @Override
    public void add() {
        startActivity(new Intent(getActivity(), BloodGlucose.class));
    }

    @Override
    public void trends() {
        MainActivity activity = (MainActivity) getActivity();
        // Same navigation as the other tiles, with page index 0 stored before the Trends instance
        // is created.
        Trends.selectedPage = 0;
        activity.getNavigationDrawer().selectItem(2);
        activity.getSupportActionBar().setTitle(getString(R.string.title_section2));
        activity.replaceFragment(Trends.newInstance(), "TRENDS");
    }

    @Override
    public void setUpView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setTitleRow(1, R.string.last_long_insulin, R.string.last_rapid_insulin);

        // Time views start as "-" and unit views empty until update fills them.
        lastLongTime = generateTextView(getActivity(), "-", SMALL_TEXT, android.R.color.black, false);
        lastLongUnits = generateTextView(getActivity(), "", SMALL_TEXT, android.R.color.black, false);
        lastRapidTime = generateTextView(getActivity(), "-", SMALL_TEXT, android.R.color.black, false);
        lastRapidUnits = generateTextView(getActivity(), "", SMALL_TEXT, android.R.color.black, false);

        LinearLayout cell_11 = (LinearLayout) rootView.findViewById(R.id.cell_1_1);
        cell_11.addView(lastLongTime);
        cell_11.addView(lastLongUnits);

        LinearLayout cell_12 = (LinearLayout) rootView.findViewById(R.id.cell_1_2);
        cell_12.addView(lastRapidTime);
        cell_12.addView(lastRapidUnits);

        setTitleRow(2, R.string.last_week, R.string.last_month);

        // The peak and last texts keep this "-" form while update finds no reading in the week.
        lastWeekPeak = generateTextView(getActivity(), getString(R.string.peak) + " -", SMALL_TEXT, android.R.color.black, false);
        lastGlucose = generateTextView(getActivity(), getString(R.string.last) + " -", SMALL_TEXT, android.R.color.black, false);

        LinearLayout cell_21 = (LinearLayout) rootView.findViewById(R.id.cell_2_1);
        cell_21.addView(lastWeekPeak);
        cell_21.addView(lastGlucose);

        lastMonthHb1ac = generateTextView(getActivity(), "0%", BIG_TEXT, android.R.color.black, true);
        TextView hb1ac = generateTextView(getActivity(), getString(R.string.estimated_hba1c), SMALL_TEXT, android.R.color.black, true);

        LinearLayout cell_22 = (LinearLayout) rootView.findViewById(R.id.cell_2_2);
        cell_22.addView(lastMonthHb1ac);
        cell_22.addView(hb1ac);
    }

    @Override
    public void update() {
        // The highest reading between the week's begin timestamp and now; with none, the peak text
        // is left unchanged.
        MBloodGlucose maxGlucose = db.getMaxBloodGlucose(LabCalc.getBeginTimeStamp(LabCalc.week), LabCalc.getCurrentTimestamp());
        if (maxGlucose != null) {
            // The stored value is converted into the current glucose unit, and the label comes
            // from mapping the stored unit setting to a string resource through IdMap.
            lastWeekPeak.setText(getString(R.string.peak) + " " + LabCalc.convert(getActivity().getApplicationContext(), maxGlucose.getBloodSugarDouble(), LabCalc.UNIT_BLOOD_GLUCOSE, LabCalc.CONVERT_TO_CURRENT, 1) + " " + getString(IdMap.getId(Storage.getGlucoseUnit(getActivity()))));
        }

        // This local has the same name as the field, which is why the line below writes to the
        // view through this.lastGlucose.
        MBloodGlucose lastGlucose = db.getLastGlucose(LabCalc.getBeginTimeStamp(LabCalc.week),
                LabCalc.getCurrentTimestamp());
        // With no reading in the week, the last-glucose text stays as it was.
        if (lastGlucose != null)
            this.lastGlucose.setText(getString(R.string.last) + " " + LabCalc.convert(getActivity().getApplicationContext(), lastGlucose.getBloodSugarDouble(), LabCalc.UNIT_BLOOD_GLUCOSE, LabCalc.CONVERT_TO_CURRENT, 1) + " " + getString(IdMap.getId(Storage.getGlucoseUnit(getActivity()))));

        // The month's average glucose is looked up in Hb1AC's table and the result is shown with a
        // percent sign.
        lastMonthHb1ac.setText(Hb1AC.getValueFromTable(db.getAverageBloodGlucose(0, LabCalc.getBeginTimeStamp(LabCalc.month), LabCalc.getCurrentTimestamp())) + "%");

        // 2 = long acting insulin
        MBloodGlucose dbGlucose = db.getLastBloodGlucose(2);
        // With no matching entry, units show 0 and the time "-", which clears any values left by
        // an earlier update.
        if (dbGlucose != null) {
            lastLongUnits.setText(dbGlucose.getInsulin() + " " + getString(R.string.unit));
            // LabCalc turns the record's timestamp into elapsed-time text.
            lastLongTime.setText(LabCalc.getElapsedTime(getActivity(), dbGlucose.getRecordedAtCalendar()));
        } else {
            lastLongUnits.setText("0 " + getString(R.string.unit));
            lastLongTime.setText("-");
        }

        // 1 = rapid acting insulin
        dbGlucose = db.getLastBloodGlucose(1);
        // Same handling as the long-acting entry above, for the rapid-acting views.
        if (dbGlucose != null) {
            lastRapidUnits.setText(dbGlucose.getInsulin() + " " + getString(R.string.unit));
            lastRapidTime.setText(LabCalc.getElapsedTime(getActivity(), dbGlucose.getRecordedAtCalendar()));
        } else {
            lastRapidUnits.setText("0 " + getString(R.string.unit));
            lastRapidTime.setText("-");
        }
    }
}
