/*
 * Blood pressure trends page: for a date range it draws a combined chart of readings and a pie of
 * high versus normal counts, and shows average pressure, average pulse and the two shares in
 * percent. Ranges come from the inherited trendsOptions and dateInterval fragments. Choosing an
 * option or stepping the interval calls update, which relabels the interval, loads the readings
 * for the chart on a background task, and reads the averages and pie counts directly from
 * DBHandler. The last loaded readings back the view-all-data list, shown through the inherited
 * showListView.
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
import com.dorlevex.dashboard_and_trends.charts.BloodPressureChart;
import com.dorlevex.dashboard_and_trends.charts.PieChartFragment;
import com.dorlevex.dashboard_and_trends.trends.common.DateIntervalSwitcher;
import com.dorlevex.dashboard_and_trends.trends.common.TrendsOptions;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.data.MBloodPressure;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TrendsBloodPressure extends TrendsFragment implements TrendsOptions.OnTrendsOptionSelectedListener, View.OnClickListener, DateIntervalSwitcher.OnDateIntervalChanged {

    private DBHandler db;
    private View rootView;

    /**
     * Blood pressure charts.
     */
    private BloodPressureChart combinedChart;
    private PieChartFragment pieChart;

    private TextView averageBP;
    private TextView averagePulse;
    private TextView normal;
    private TextView high;

    /**
     * Set only when the background load finishes, so until the first load completes it stays null
     * and view all data does nothing.
     */
    private ArrayList<MBloodPressure> bloodPressure;


    public TrendsBloodPressure() {
        // Required empty public constructor
    }

    public static TrendsBloodPressure newInstance() {
        TrendsBloodPressure fragment = new TrendsBloodPressure();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trends_blood_pressure, container, false);

        // The chart objects are kept when the view is rebuilt; only their binding to the new
        // rootView is redone.
        if(combinedChart == null){
            combinedChart = new BloodPressureChart();
        }
        combinedChart.getView(rootView.findViewById(R.id.chart), getActivity());

        if(pieChart == null){
            pieChart = new PieChartFragment();
        }
        pieChart.getView(rootView.findViewById(R.id.pieChart), getActivity());

        db = DBHandler.getInstance(getActivity());

        // #################################################################### DISPLAY
        View display = rootView.findViewById(R.id.display);
        ((TextView) display.findViewById(R.id.left_title)).setText(R.string.average_blood_pressure_shortened);
        ((TextView) display.findViewById(R.id.left_unit)).setText(R.string.mmHg);
        averageBP = (TextView) display.findViewById(R.id.left_value);

        ((TextView) display.findViewById(R.id.right_title)).setText(R.string.average_pulse);
        ((TextView) display.findViewById(R.id.right_unit)).setText(R.string.bpm);
        averagePulse = (TextView) display.findViewById(R.id.right_value);

        // #################################################################### PIE-CHART DISPLAY
        View pieDisplay = rootView.findViewById(R.id.pie_display);

        ((TextView) pieDisplay.findViewById(R.id.left_title)).setText(R.string.normal);
        TextView pieLeftUnit = (TextView) pieDisplay.findViewById(R.id.left_unit);
        pieLeftUnit.setText(R.string.percent);
        // Normal value and unit use green_button, and high value and unit use pie_chart_bad, the
        // same two colors update passes to the pie.
        pieLeftUnit.setTextColor(getResources().getColor(R.color.green_button));
        normal = (TextView) pieDisplay.findViewById(R.id.left_value);
        normal.setTextColor(getResources().getColor(R.color.green_button));

        ((TextView) pieDisplay.findViewById(R.id.right_title)).setText(R.string.high);
        TextView pieRightUnit = (TextView) pieDisplay.findViewById(R.id.right_unit);
        pieRightUnit.setText(R.string.percent);
        pieRightUnit.setTextColor(getResources().getColor(R.color.pie_chart_bad));
        high = (TextView) pieDisplay.findViewById(R.id.right_value);
        high.setTextColor(getResources().getColor(R.color.pie_chart_bad));


        // #################################################################### Trends options (select interval for trend)
        trendsOptions = (TrendsOptions) getChildFragmentManager().findFragmentById(R.id.options);
        trendsOptions.setOnTrendsOptionSelectedListener(this);


        // #################################################################### Previous / Next date interval
        dateInterval = (DateIntervalSwitcher) getChildFragmentManager().findFragmentById(R.id.date_interval);
        dateInterval.setOnDateInterValChangedListener(this);


        // #################################################################### SHOW ALL DATA
        Button allData = (Button) rootView.findViewById(R.id.view_all_data);
        allData.setOnClickListener(this);


        // #################################################################### RELOAD
        reloadOptions(savedInstanceState, R.string.week);

        // #################################################################### Customize Fonts
        ChangeFonts.start(getActivity(), rootView);

        return rootView;
    }

    /**
     * The begin and end strings go unchanged to every DBHandler query. Only the chart waits for
     * the background task; the averages and pie data are read on the calling thread.
     */
    @Override
    void update(final String begin, final String end){
        // Change label to correspond with interval.
        dateInterval.update(trendsOptions.getSelectedItem(), begin, end );

        // Get chart data
        new AsyncTask<Void,Void,ArrayList<MBloodPressure>>(){
            @Override
            protected ArrayList<MBloodPressure> doInBackground(Void... params) {
                return db.getBloodPressure(begin, end);
            }
            @Override
            protected void onPostExecute(ArrayList<MBloodPressure> BPs) {
                // onPostExecute runs on the main thread, where the list is stored and the chart
                // redrawn.
                bloodPressure = BPs;
                combinedChart.update(BPs, trendsOptions.getSelectedItem());
                super.onPostExecute(BPs);
            }
        }.execute();



        /**
         * Dynamic fields
         */
        averageBP.setText(db.getAverage("high_value", "measure_blood_pressure", begin, end, 0) + "/" +
                db.getAverage("low_value", "measure_blood_pressure", begin, end, 0));
        // The pressure text joins two separate averages, such as "120/80" from the high_value and
        // low_value columns; the pulse text is the single average of the pulse column.
        averagePulse.setText(db.getAverage("pulse", "measure_blood_pressure", begin, end, 0));


        int[] colors = {
                R.color.pie_chart_bad,
                R.color.green_button
        };
        // The map is keyed by the string resources R.string.high and R.string.normal, which the
        // percent step reads back.
        LinkedHashMap<Integer, Integer> pieData = db.sumBloodPressure(begin, end);
        pieChart.update(pieData, colors);

        // To percentage.
        double dHigh = pieData.get(R.string.high).intValue();
        double dNormal = pieData.get(R.string.normal).intValue();
        // Example: 3 high and 9 normal readings give dAll 12, so normal is 9/12*100 = 75 and high
        // is 25 before LabCalc.round with 1 and conversion to text.
        double dAll = dHigh + dNormal;

        String sNormal = LabCalc.doubleToString(LabCalc.round(dNormal / dAll * 100, 1));
        String sHigh = LabCalc.doubleToString(LabCalc.round(dHigh / dAll * 100, 1));

        normal.setText(sNormal);
        high.setText(sHigh);

    }

    @Override
    public void onTrendsOptionSelected(int position) {
        // A new option reloads from the inherited getTimeStamp() up to the current timestamp.
        update(getTimeStamp(), LabCalc.getCurrentTimestamp());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_all_data:

                if (bloodPressure != null) {
                    ArrayList<String> guids = new ArrayList<String>();
                    ArrayList<String> display = new ArrayList<String>();

                    // Walks from the last reading to the first, so the list shows readings in
                    // reverse of the database order, with guids and display kept at matching
                    // indexes.
                    for (int i = bloodPressure.size() - 1; i >= 0; i--) {
                        guids.add(bloodPressure.get(i).getGuid());
                        String txt = LabCalc.formatDateTime(bloodPressure.get(i).getRecordedAtCalendar());

                        String systole = bloodPressure.get(i).getHighValue();
                        String diastole = bloodPressure.get(i).getLowValue();

                        // The pressure part is added only when both values are non-empty, as ",
                        // 120/80 " followed by the mmHg string; otherwise the entry is just the
                        // date and time.
                        if(!systole.equals("") && !diastole.equals("")){
                            txt += ", " + systole + "/" + diastole + " " + getString(R.string.mmHg);
                        }

                        display.add(txt);
                    }

                    if (guids.size() >= 1) {
                        showListView("measure_blood_pressure", guids, display);
                    }
                }
                break;
        }
    }

    @Override
    public void onDateIntervalChanged(String begin, String end) {
        // The switcher's own begin and end go straight to update, whereas an option change
        // computes them from getTimeStamp and the current time.
        update(begin, end);
    }
}
