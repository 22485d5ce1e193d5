/*
 * Base class for trend screens. Subclasses bind trendsOptions and dateInterval in onCreateView and
 * implement update(begin, end). This class restores and saves the selected period, turns that
 * period into a begin timestamp, and calls update on every resume with a range from the period
 * start to now. showListView opens ViewAllData with a table name and two index-aligned lists.
 */
package com.dorlevex.dashboard_and_trends.trends;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dorlevex.R;
import com.dorlevex.dashboard_and_trends.trends.common.DateIntervalSwitcher;
import com.dorlevex.dashboard_and_trends.trends.common.TrendsOptions;
import com.dorlevex.dashboard_and_trends.trends.common.ViewAllData;
import com.dorlevex.modell.app_logic.LabCalc;

import java.util.ArrayList;

public abstract class TrendsFragment extends Fragment {
    /**
     * Intent extra keys that ViewAllData reads: display texts, record guids and table name.
     */
    public final static String DISPLAY = "DISPLAY";
    public final static String GUIDS = "GUIDS";
    public final static String TABLE = "TABLE";
    protected static final String SELECTED_OPTION = "SELECTED_OPTION";
    protected TrendsOptions trendsOptions;
    protected DateIntervalSwitcher dateInterval;

    abstract void update(String begin, String end);

    protected void reloadOptions(Bundle savedInstanceState, int defaultOption) {
        int selected = -1;
        // Uses a default of -1, so a bundle without the key falls back to defaultOption.
        if (savedInstanceState != null) selected = savedInstanceState.getInt(SELECTED_OPTION, -1);
        if (selected != -1) {
            trendsOptions.setItemSelected(selected);
        } else {
            trendsOptions.setItemSelected(defaultOption);
        }
    }

    /**
     * The selected item is a string resource id, not an index. Any id other than day, week, month
     * or year maps to LabCalc.all.
     */
    protected String getTimeStamp() {
        String beginTimeStamp;
        switch (trendsOptions.getSelectedItem()) {
            case R.string.day:
                beginTimeStamp = LabCalc.getBeginTimeStamp(LabCalc.day);
                break;
            case R.string.week:
                beginTimeStamp = LabCalc.getBeginTimeStamp(LabCalc.week);
                break;
            case R.string.month:
                beginTimeStamp = LabCalc.getBeginTimeStamp(LabCalc.month);
                break;
            case R.string.year:
                beginTimeStamp = LabCalc.getBeginTimeStamp(LabCalc.year);
                break;
            default:
                beginTimeStamp = LabCalc.getBeginTimeStamp(LabCalc.all);
                break;
        }

        return beginTimeStamp;
    }

    /**
     * guids and display must be the same length and in the same order, since entry i of each
     * describes the same record.
     */
    protected void showListView(final String dbTableName, final ArrayList<String> guids, final ArrayList<String> display) {
        Intent i = new Intent(getActivity(), ViewAllData.class);
        i.putExtra(TrendsFragment.TABLE, dbTableName);
        i.putStringArrayListExtra(TrendsFragment.GUIDS, guids);
        i.putStringArrayListExtra(TrendsFragment.DISPLAY, display);
        startActivity(i);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        // Skipped when no subclass has bound trendsOptions, so saving state cannot dereference
        // null.
        if (trendsOptions != null) {
            outState.putInt(SELECTED_OPTION, trendsOptions.getSelectedItem());
        }
        super.onSaveInstanceState(outState);
    }

    @Override public void onResume() {
        super.onResume();

        // Each resume resets the range to the period start through now, replacing any interval
        // picked in the date switcher.
        update(getTimeStamp(), LabCalc.getCurrentTimestamp());
    }
}
