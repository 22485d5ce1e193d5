/*
 * Shows trends for the values of one chosen lab test. Tapping the chooser text opens a
 * ListDialogForLab, which is rebuilt on each resume from name-to-id pairs loaded in the
 * background. Picking an entry stores labId and reloads. update refreshes the interval display
 * and, once a lab is chosen, loads that lab's values for the range in the background and draws
 * them on the LabChart.
 */
package com.dorlevex.dashboard_and_trends.trends;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorlevex.R;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.common.dialogs_and_pickers.ListDialogForLab;
import com.dorlevex.dashboard_and_trends.charts.LabChart;
import com.dorlevex.dashboard_and_trends.trends.common.DateIntervalSwitcher;
import com.dorlevex.dashboard_and_trends.trends.common.TrendsOptions;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.data.MLabResultValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TrendsLabResults extends TrendsFragment implements TrendsOptions.OnTrendsOptionSelectedListener, View.OnClickListener, DateIntervalSwitcher.OnDateIntervalChanged, ListDialogForLab.OnListDialogClickedListener {
    private DBHandler db;
    private View rootView;
    /**
     * Each instance keeps one chart; onCreateView rebinds it to the new view through getView.
     */
    private LabChart combinedChart;
    /**
     * Set each time a background load finishes.
     */
    private ArrayList<MLabResultValue> resultValues;
    /**
     * Null until a lab is picked in the dialog; update skips the query while it is null.
     */
    Integer labId;
    private TextView labResultChooser;
    /**
     * Null until the resume task finishes, so a tap on the chooser before that does nothing.
     */
    private ListDialogForLab dialog;

    public static TrendsLabResults newInstance() {
        TrendsLabResults fragment = new TrendsLabResults();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public TrendsLabResults() {
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trends_lab_results, container, false);

        labResultChooser = (TextView) rootView.findViewById(R.id.lab_result);
        labResultChooser.setOnClickListener(this);

        if (combinedChart == null) combinedChart = new LabChart();
        combinedChart.getView(rootView.findViewById(R.id.chart), getActivity());

        db = DBHandler.getInstance(getActivity());

        trendsOptions = (TrendsOptions) getChildFragmentManager().findFragmentById(R.id.options);
        trendsOptions.setOnTrendsOptionSelectedListener(this);
        trendsOptions.setDaysEnabled(false);
        dateInterval = (DateIntervalSwitcher) getChildFragmentManager().findFragmentById(R.id.date_interval);
        dateInterval.setOnDateInterValChangedListener(this);
        Button allData = (Button) rootView.findViewById(R.id.view_all_data);
        allData.setOnClickListener(this);

        // Restores the saved period, or week when none is saved.
        reloadOptions(savedInstanceState, R.string.week);

        ChangeFonts.start(getActivity(), rootView);
        return rootView;
    }

    /**
     * super.onResume runs update first, so the interval display refreshes before the lab list
     * loads. Rebuilding the dialog on each resume picks up the current name-to-id pairs.
     */
    @Override public void onResume() {
        super.onResume();

        new AsyncTask<Void, Void, LinkedHashMap<String, Integer>>() {
            @Override protected LinkedHashMap<String, Integer> doInBackground(Void... params) {
                return db.getLabNameIdPairs();
            }

            @Override protected void onPostExecute(LinkedHashMap<String, Integer> mResults) {
                // Passes this fragment as the listener so onDialogClicked receives the choice.
                dialog = ListDialogForLab.newInstance(TrendsLabResults.this, mResults);
                super.onPostExecute(mResults);
            }
        }.execute();
    }

    @Override void update(final String begin, final String end) {
        dateInterval.update(trendsOptions.getSelectedItem(), begin, end);

        // doInBackground reads the labId field when it runs, not when the task is created.
        if (labId != null) {
            new AsyncTask<Void, Void, ArrayList<MLabResultValue>>() {
                @Override protected ArrayList<MLabResultValue> doInBackground(Void... params) {
                    return db.getLabResults(labId, begin, end);
                }

                @Override protected void onPostExecute(ArrayList<MLabResultValue> mResults) {
                    resultValues = mResults;
                    combinedChart.update(mResults, trendsOptions.getSelectedItem());
                    super.onPostExecute(mResults);
                }
            }.execute();
        }
    }

    @Override public void onTrendsOptionSelected(int option) {
        update(getTimeStamp(), LabCalc.getCurrentTimestamp());
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lab_result:
                // Shown on the child fragment manager with an empty tag.
                if (dialog != null) dialog.show(getChildFragmentManager(), "");
                break;
            default:
                break;
        }
    }

    @Override public void onDateIntervalChanged(String begin, String end) {
        this.update(begin, end);
    }

    /**
     * The labId parameter shadows the field, so this.labId stores the choice. The range then
     * restarts at the period's default window ending now.
     */
    @Override public void onDialogClicked(String name, int labId) {
        labResultChooser.setText(name);
        this.labId = labId;
        update(getTimeStamp(), LabCalc.getCurrentTimestamp());
    }
}
