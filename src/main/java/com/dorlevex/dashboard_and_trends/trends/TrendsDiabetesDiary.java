/*
 * Shows blood glucose trends for a chosen reading type and period. onCreateView binds a combined
 * chart and a pie chart, labels two stat panels and registers this fragment as listener on three
 * child fragments: the reading-type switcher, the period selector and the date-interval switcher.
 * Every selection change ends in update(begin, end). update loads the readings for the chart on a
 * background task and queries the average and the high/normal/low counts directly for the text and
 * the pie. The last loaded readings are kept in bloodGlucose so the "view all data" button can
 * list them.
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
import com.dorlevex.dashboard_and_trends.charts.DiabetesChart;
import com.dorlevex.dashboard_and_trends.charts.PieChartFragment;
import com.dorlevex.dashboard_and_trends.trends.common.DateIntervalSwitcher;
import com.dorlevex.dashboard_and_trends.trends.common.TrendsOptions;
import com.dorlevex.modell.app_logic.Hb1AC;
import com.dorlevex.modell.app_logic.IdMap;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.DBStructure;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.modell.local_storage.data.MBloodGlucose;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TrendsDiabetesDiary extends TrendsFragment implements TrendsOptions.OnTrendsOptionSelectedListener, TrendsDiabetesOptions.OnDiabetesOptionSelectedListener, View.OnClickListener, DateIntervalSwitcher.OnDateIntervalChanged {
    private DBHandler db;
    private View rootView;
    /**
     * Bundle key for the switcher's index. onSaveInstanceState writes it and reloadDiabetesOptions
     * reads it back.
     */
    private static final String SELECTED_DIABETES_OPTION = "SELECTED_DIABETES_OPTION";
    private TrendsDiabetesOptions diabetesOptions;
    /**
     * Holds the database filter passed to every query, not the switcher index: 0 for "all",
     * otherwise a DBStructure constant set in onDiabetesOptionSelected.
     */
    private int currentDiabetesOption = 0;
    /**
     * Each instance of this fragment keeps one chart object. onCreateView rebinds it to each newly
     * inflated view through getView.
     */
    private DiabetesChart combinedChart;
    private PieChartFragment pieChart;
    private TextView averageBloodGlucose;
    private TextView estimatedHbA1C;
    private TextView normal;
    private TextView high;
    private TextView low;
    /**
     * Readings from the most recent finished background load. It stays null until the first load
     * completes, and onClick does nothing while it is null.
     */
    private ArrayList<MBloodGlucose> bloodGlucose;

    public static TrendsDiabetesDiary newInstance() {
        TrendsDiabetesDiary fragment = new TrendsDiabetesDiary();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public TrendsDiabetesDiary() {
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trends_diabetes_diary, container, false);

        if (combinedChart == null) combinedChart = new DiabetesChart();
        combinedChart.getView(rootView.findViewById(R.id.chart), getActivity());
        if (pieChart == null) pieChart = new PieChartFragment();
        pieChart.getView(rootView.findViewById(R.id.pieChart), getActivity());

        db = DBHandler.getInstance(getActivity());

        // The display view has left and right title/unit/value slots. The left slot shows the
        // average glucose in the user's unit and the right slot shows the estimated HbA1c in
        // percent; update fills only the value views.
        View display = rootView.findViewById(R.id.display);
        TextView leftTitle = (TextView) display.findViewById(R.id.left_title);
        leftTitle.setText(R.string.average_blood_glucose);
        TextView leftUnit = (TextView) display.findViewById(R.id.left_unit);
        // IdMap.getId turns the stored glucose unit setting into a string resource id for the unit
        // label.
        leftUnit.setText(IdMap.getId(Storage.getGlucoseUnit(getActivity())));
        averageBloodGlucose = (TextView) display.findViewById(R.id.left_value);
        TextView rightTitle = (TextView) display.findViewById(R.id.right_title);
        rightTitle.setText(R.string.estimated_hba1c);
        TextView rightUnit = (TextView) display.findViewById(R.id.right_unit);
        rightUnit.setText(R.string.percent);
        estimatedHbA1C = (TextView) display.findViewById(R.id.right_value);

        // The pie panel uses left for normal, center for high and right for low, all in percent.
        // update fills the three value views kept here.
        View pieDisplay = rootView.findViewById(R.id.pie_display);
        TextView pieLeftTitle = (TextView) pieDisplay.findViewById(R.id.left_title);
        pieLeftTitle.setText(R.string.normal);
        TextView pieLeftUnit = (TextView) pieDisplay.findViewById(R.id.left_unit);
        pieLeftUnit.setText(R.string.percent);
        normal = (TextView) pieDisplay.findViewById(R.id.left_value);
        TextView pieCenterTitle = (TextView) pieDisplay.findViewById(R.id.center_title);
        pieCenterTitle.setText(R.string.high);
        TextView pieCenterUnit = (TextView) pieDisplay.findViewById(R.id.center_unit);
        pieCenterUnit.setText(R.string.percent);
        high = (TextView) pieDisplay.findViewById(R.id.center_value);
        TextView pieRightTitle = (TextView) pieDisplay.findViewById(R.id.right_title);
        pieRightTitle.setText(R.string.low);
        TextView pieRightUnit = (TextView) pieDisplay.findViewById(R.id.right_unit);
        pieRightUnit.setText(R.string.percent);
        low = (TextView) pieDisplay.findViewById(R.id.right_value);

        // The child fragments are found by id in the inflated layout. If the layout lacks one,
        // findFragmentById returns null and the following setter call throws a
        // NullPointerException.
        diabetesOptions = (TrendsDiabetesOptions) getChildFragmentManager().findFragmentById(R.id.diabetes_options);
        diabetesOptions.setOnDiabetesOptionSelectedListener(this);
        trendsOptions = (TrendsOptions) getChildFragmentManager().findFragmentById(R.id.options);
        trendsOptions.setOnTrendsOptionSelectedListener(this);
        dateInterval = (DateIntervalSwitcher) getChildFragmentManager().findFragmentById(R.id.date_interval);
        dateInterval.setOnDateInterValChangedListener(this);
        Button allData = (Button) rootView.findViewById(R.id.view_all_data);
        allData.setOnClickListener(this);

        // setSelected only stores the index. The switcher shows it and fires
        // onDiabetesOptionSelected in its own onResume, which runs update.
        reloadDiabetesOptions(savedInstanceState, 0);
        reloadOptions(savedInstanceState, R.string.week);

        ChangeFonts.start(getActivity(), rootView);
        return rootView;
    }

    /**
     * The label order must match the switch in onDiabetesOptionSelected: 0 all, 1 morning fasting,
     * 2 before meal, 3 after meal, 4 other.
     */
    private void reloadDiabetesOptions(Bundle savedInstanceState, int defaultIndex) {
        diabetesOptions.setOptions(new int[] {
                R.string.all,
                R.string.morning_fasting,
                R.string.before_meal,
                R.string.after_meal,
                R.string.other
        });
        int selected = -1;
        // getInt without a default returns 0 when the key is missing, so defaultIndex is only
        // reached when savedInstanceState is null. With defaultIndex 0, both paths select "all".
        if (savedInstanceState != null) selected = savedInstanceState.getInt(SELECTED_DIABETES_OPTION);
        if (selected != -1) {
            diabetesOptions.setSelected(selected);
        } else {
            diabetesOptions.setSelected(defaultIndex);
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        // Saves the switcher index, not the database filter. After restore, the switcher re-fires
        // the index and onDiabetesOptionSelected maps it again; super saves the period option.
        outState.putInt(SELECTED_DIABETES_OPTION, diabetesOptions.getSelected());
        super.onSaveInstanceState(outState);
    }

    @Override void update(final String begin, final String end) {
        dateInterval.update(trendsOptions.getSelectedItem(), begin, end);

        // Only the chart data is loaded off the UI thread. onPostExecute runs on the UI thread, so
        // bloodGlucose and the chart are updated there.
        new AsyncTask<Void, Void, ArrayList<MBloodGlucose>>() {
            @Override protected ArrayList<MBloodGlucose> doInBackground(Void... params) {
                return db.getBloodGlucose(currentDiabetesOption, begin, end);
            }

            @Override protected void onPostExecute(ArrayList<MBloodGlucose> result) {
                bloodGlucose = result;
                combinedChart.update(result, trendsOptions.getSelectedItem());
                super.onPostExecute(result);
            }
        }.execute();

        // The average, HbA1c and pie counts are queried on the calling thread. The text and pie
        // therefore change at once, while the chart follows when the task ends.
        String avg = db.getAverageBloodGlucose(currentDiabetesOption, begin, end);
        Double avgValue = LabCalc.parseDouble(avg);
        averageBloodGlucose.setText(LabCalc.convert(getActivity(), avgValue, LabCalc.UNIT_BLOOD_GLUCOSE, LabCalc.CONVERT_TO_CURRENT, 1).toString());
        // Hb1AC receives the raw average string, while the average display above shows the value
        // converted to the user's current unit.
        estimatedHbA1C.setText(Hb1AC.getValueFromTable(avg));
        LinkedHashMap<Integer,Integer> map = db.sumBloodGlucose(currentDiabetesOption, begin , end);
        pieChart.update(map, new int[] { R.color.pie_chart_bad, R.color.green_button, R.color.pie_chart_bad});
        // Each Integer is unboxed to double. A missing key yields null and a NullPointerException,
        // so the map from sumBloodGlucose must hold high, normal and low.
        double high = map.get(R.string.high);
        double normal = map.get(R.string.normal);
        double low = map.get(R.string.low);
        // Doubles keep the division fractional. Example: high 2, normal 6, low 2 gives a total of
        // 10 and shares of 20, 60 and 20. With no readings the total is 0 and each share is
        // 0.0/0.0, which is NaN.
        double total = high + normal + low;
        String highPercent = LabCalc.doubleToString(LabCalc.round((high/total)*100, 1));
        String normalPercent = LabCalc.doubleToString(LabCalc.round((normal/total)*100, 1));
        String lowPercent = LabCalc.doubleToString(LabCalc.round((low/total)*100, 1));
        // The locals high, normal and low shadow the TextView fields, so the fields need this.
        this.low.setText(lowPercent);
        this.normal.setText(normalPercent);
        this.high.setText(highPercent);
    }

    /**
     * The option argument is not used because getTimeStamp reads the selected period from
     * trendsOptions. The range runs from the period's start to now.
     */
    @Override public void onTrendsOptionSelected(int option) {
        update(getTimeStamp(), LabCalc.getCurrentTimestamp());
    }

    /**
     * Maps the switcher index to the database filter. Index 0 and any index not listed give 0,
     * meaning all reading types.
     */
    @Override public void onDiabetesOptionSelected(int selectedIndex) {
        switch (selectedIndex) {
            case 1:
                currentDiabetesOption = DBStructure.used_morning_fasting;
                break;
            case 2:
                currentDiabetesOption = DBStructure.used_before_meal;
                break;
            case 3:
                currentDiabetesOption = DBStructure.used_after_meal;
                break;
            case 4:
                currentDiabetesOption = DBStructure.used_other;
                break;
            default:
                currentDiabetesOption = 0;
                break;
        }
        // Changing the reading type resets the range to the period's default window ending now.
        update(getTimeStamp(), LabCalc.getCurrentTimestamp());
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_all_data:
                if (bloodGlucose != null) {
                    ArrayList<String> guids = new ArrayList<>();
                    ArrayList<String> display = new ArrayList<>();
                    // Walks the list from last to first, so the screen shows the readings in
                    // reverse of their loaded order. guids and display are filled together and
                    // stay index-aligned.
                    for (int i = bloodGlucose.size() - 1; i >= 0; i--) {
                        guids.add(bloodGlucose.get(i).getGuid());
                        String txt = LabCalc.formatDateTime(bloodGlucose.get(i).getRecordedAtCalendar());
                        String glucose = LabCalc.doubleToString(LabCalc.convert(getActivity().getApplicationContext(), bloodGlucose.get(i).getBloodSugarDouble(), LabCalc.UNIT_BLOOD_GLUCOSE, LabCalc.CONVERT_TO_CURRENT, 1));
                        // The value and unit are appended only when doubleToString returns
                        // non-empty text; otherwise the entry shows just the date and time.
                        if (!glucose.equals("")) txt += ", " + glucose + " " + getString(IdMap.getId(Storage.getGlucoseUnit(getActivity())));
                        display.add(txt);
                    }
                    // No screen opens when there are no readings. The table name travels as the
                    // TABLE extra together with the aligned lists.
                    if (guids.size() >= 1) showListView("measure_blood_sugar", guids, display);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The interval switcher supplies explicit bounds, and they are used as given rather than
     * derived from the period.
     */
    @Override public void onDateIntervalChanged(String begin, String end) {
        this.update(begin, end);
    }
}
