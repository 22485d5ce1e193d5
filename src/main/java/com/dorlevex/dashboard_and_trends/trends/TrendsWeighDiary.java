/*
 * Shows the user's weight readings for a period in a chart, with the change in weight, converted
 * to the user's weight unit, and the change in BMI over that period. It also opens a list of that
 * period's readings on request. onCreateView binds the chart and the two delta displays, wires the
 * period options, the interval switcher and the view-all button, and then restores the period.
 * update is the single refresh path for period and interval changes: it loads the readings in the
 * background for the chart and computes both deltas directly. The last loaded readings are kept in
 * bodyStat for the view-all list.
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
import com.dorlevex.dashboard_and_trends.charts.WeighChart;
import com.dorlevex.dashboard_and_trends.trends.common.DateIntervalSwitcher;
import com.dorlevex.dashboard_and_trends.trends.common.TrendsOptions;
import com.dorlevex.modell.app_logic.IdMap;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.modell.local_storage.data.MWeigh;

import java.util.ArrayList;

/**
 * Chart of the user's weight measurements in a selected period,
 * with the change of weight and BMI over that period.
 */
public class TrendsWeighDiary extends TrendsFragment implements
        TrendsOptions.OnTrendsOptionSelectedListener,
        View.OnClickListener,
        DateIntervalSwitcher.OnDateIntervalChanged {

    private DBHandler db;
    /**
     * One chart object is created once and attached to each newly inflated layout.
     */
    private WeighChart combinedChart;
    private View rootView;
    /**
     * Readings from the most recent finished load. It is null until the first background query
     * completes, which is why onClick checks it.
     */
    private ArrayList<MWeigh> bodyStat;
    private TextView deltaWeigh;
    private TextView deltaBMI;

    public static TrendsWeighDiary newInstance() {

        TrendsWeighDiary fragment = new TrendsWeighDiary();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public TrendsWeighDiary() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_trends_weigh_diary, container, false);

        if (combinedChart == null) {
            combinedChart = new WeighChart();
        }

        combinedChart.getView(
                rootView.findViewById(R.id.chart),
                this.getActivity());

        db = DBHandler.getInstance(this.getActivity());

        View display = rootView.findViewById(R.id.display);

        TextView titleTextView = (TextView) display.findViewById(R.id.left_title);
        titleTextView.setText(R.string.delta_weigh);
        TextView unitTextView = (TextView) display.findViewById(R.id.left_unit);
        // The unit label comes from the stored weight unit mapped to a string resource, and it
        // matches the conversion applied to the weight delta in update.
        unitTextView.setText(IdMap.getId(Storage.getWeighUnit(getActivity())));
        deltaWeigh = (TextView) display.findViewById(R.id.left_value);

        titleTextView = (TextView) display.findViewById(R.id.right_title);
        titleTextView.setText(R.string.delta_bmi);
        unitTextView = (TextView) display.findViewById(R.id.right_unit);
        // BMI has no unit, so its label is blanked.
        unitTextView.setText("");
        deltaBMI = (TextView) display.findViewById(R.id.right_value);

        trendsOptions = (TrendsOptions) this
                .getChildFragmentManager()
                .findFragmentById(R.id.options);
        trendsOptions.setOnTrendsOptionSelectedListener(this);
        // Must be set before TrendsOptions resumes, since that fragment hides the day button in
        // its onResume.
        trendsOptions.setDaysEnabled(false);

        dateInterval = (DateIntervalSwitcher) this
                .getChildFragmentManager()
                .findFragmentById(R.id.date_interval);
        dateInterval.setOnDateInterValChangedListener(this);

        Button viewAllData = (Button) rootView.findViewById(R.id.view_all_data);
        viewAllData.setOnClickListener(this);

        reloadOptions(savedInstanceState, R.string.week);
        ChangeFonts.start(this.getActivity(), rootView);
        return rootView;
    }

    /**
     * Update graphs and display.
     *
     * @param begin    time stamp of the given period
     * @param end      time stamp of the current period
     */
    @Override
    void update(String begin, String end) {
        dateInterval.update(trendsOptions.getSelectedItem(), begin, end);

        // Chart data loads off the main thread. begin and end are captured by the anonymous class,
        // so they must not be reassigned in this method. onPostExecute runs on the main thread,
        // where it is safe to touch bodyStat and the chart view.
        new AsyncTask<Void, Void, ArrayList<MWeigh>>() {

            @Override
            protected ArrayList<MWeigh> doInBackground(Void... params) {
                return db.getWeigh(begin, end);
            }

            @Override
            protected void onPostExecute(ArrayList<MWeigh> mWeighs) {
                // bodyStat is replaced only after the query returns, so the view-all list shows
                // the same readings as the chart.
                bodyStat = mWeighs;
                combinedChart.update(mWeighs, trendsOptions.getSelectedItem());
                super.onPostExecute(mWeighs);
            }
        }.execute();

        // Unlike the chart, both deltas are queried on the calling thread. db.getDelta returns the
        // weight change as text; it is parsed, converted from the stored unit to the current unit
        // and formatted back to text. The BMI delta is shown exactly as returned.
        deltaWeigh.setText(LabCalc.doubleToString(LabCalc.convert(
                this.getActivity().getApplicationContext(),
                LabCalc.parseDouble(
                        db.getDelta(
                                "weight",
                                "measure_body_stat",
                                begin,
                                end
                        )
                ),
                LabCalc.UNIT_WEIGH,
                LabCalc.CONVERT_TO_CURRENT,
                1
        )));
        deltaBMI.setText(
                db.getDelta(
                        "bmi",
                        "measure_body_stat",
                        begin,
                        end
                )
        );
    }

    @Override
    public void onTrendsOptionSelected(int option) {
        // A period option change recomputes the data from the base class's start timestamp up to
        // now.
        update(getTimeStamp(), LabCalc.getCurrentTimestamp());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_all_data:
                if (bodyStat != null) {
                    ArrayList<String> guids = new ArrayList<>();
                    ArrayList<String> display = new ArrayList<>();
                    // Walks bodyStat from last to first, so the list shows the readings in the
                    // reverse of the order db.getWeigh returned them. guids and display are filled
                    // in step, so index i in one matches index i in the other, and ViewAllData
                    // relies on that.
                    for (int i = bodyStat.size() - 1; i >= 0; i--) {
                        guids.add(bodyStat.get(i).getGuid());
                        String txt = LabCalc.formatDateTime(
                                bodyStat.get(i).getRecordedAtCalendar());
                        String bmi = bodyStat.get(i).getBMI();
                        // Example: a reading with BMI "24.1" becomes its formatted date and time
                        // followed by ", 24.1 " and the BMI label; an empty BMI leaves only the
                        // date and time.
                        if (!bmi.equals("")) txt += ", " + bmi + " " + getString(R.string.bmi);
                        display.add(txt);
                    }

                    // A period with no readings opens no list.
                    if (guids.size() >= 1) {
                        showListView(
                                "measure_body_stat",
                                guids,
                                display
                        );
                    }
                }
                break;
        }
    }

    @Override
    public void onDateIntervalChanged(String begin, String end) {
        update(begin, end);
    }
}
