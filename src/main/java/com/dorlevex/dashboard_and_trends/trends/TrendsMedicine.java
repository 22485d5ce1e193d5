/*
 * Shows, for one medicine the user picks from a dialog, how many doses were taken versus skipped
 * in a chosen period, as a pie chart and an adherence percentage. onCreateView inflates the
 * layout, loads the medicine list in the background, and wires the period option buttons and the
 * date interval switcher. Three callbacks lead into update: a new period option, a shifted
 * interval and a picked medicine. update refreshes the interval text, queries the sums and redraws
 * the chart and the percentage. The chosen medicine is kept in selectedMedicineGuid between calls.
 */
package com.dorlevex.dashboard_and_trends.trends;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlevex.R;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.common.dialogs_and_pickers.ListDialogForMedicine;
import com.dorlevex.dashboard_and_trends.charts.PieChartFragment;
import com.dorlevex.dashboard_and_trends.trends.common.DateIntervalSwitcher;
import com.dorlevex.dashboard_and_trends.trends.common.TrendsOptions;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.data.MBloodGlucose;
import com.dorlevex.modell.local_storage.data.MReminderDiary;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TrendsMedicine extends TrendsFragment implements
        TrendsOptions.OnTrendsOptionSelectedListener,
        DateIntervalSwitcher.OnDateIntervalChanged,
        ListDialogForMedicine.OnListDialogClickedListener {

    /**
     * Bundle key that reloadDiabetesOptions reads when a saved state exists.
     */
    private static final String SELECTED_DIABETES_OPTION = "SELECTED_DIABETES_OPTION";
    private DBHandler db;
    /**
     * One chart object is created on the first view and is then attached to each newly inflated
     * layout through getView.
     */
    private PieChartFragment pieChart;
    private View rootView;
    private ArrayList<MBloodGlucose> bloodGlucose;
    private TextView medicine;
    private TextView adherence;
    /**
     * Guid of the medicine last picked in the dialog; it stays null until onDialogClicked sets it,
     * and update passes it to db.sumMedicine as it is.
     */
    private String selectedMedicineGuid;

    public static TrendsMedicine newInstance() {
        TrendsMedicine fragment = new TrendsMedicine();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public TrendsMedicine() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_trends_medication_diary, container, false);

        if (pieChart == null) {
            pieChart = new PieChartFragment();
        }

        pieChart.getView(
                rootView.findViewById(R.id.pieChart),
                this.getActivity());

        // Fetched before the background task starts, and before any option callback can call
        // update, since both read db.
        db = DBHandler.getInstance(this.getActivity());

        // Loads the medicine list off the main thread. onPostExecute runs on the main thread only
        // after onCreateView has returned, so medicine, which is assigned further down, is already
        // set when the click listener is attached to it.
        new AsyncTask<Void, Void, ArrayList<MReminderDiary>>() {

            @Override
            protected ArrayList<MReminderDiary> doInBackground(Void... params) {
                return db.getReminderDiaryMedicines();
            }

            @Override
            protected void onPostExecute(ArrayList<MReminderDiary> mReminderDiaries) {
                super.onPostExecute(mReminderDiaries);
                // One dialog is built from the loaded list and reused for every tap; this fragment
                // is passed in as its listener, so a pick comes back through onDialogClicked.
                final ListDialogForMedicine dialog = ListDialogForMedicine.newInstance(
                        TrendsMedicine.this,
                        mReminderDiaries);
                medicine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.show(getChildFragmentManager(), "");
                    }
                });
            }
        }.execute();
        medicine = (TextView) rootView.findViewById(R.id.medicine);
        trendsOptions = (TrendsOptions) this
                .getChildFragmentManager()
                .findFragmentById(R.id.options);

        // TrendsOptions hides the day button in its own onResume, so this must be set here, before
        // that child fragment resumes.
        trendsOptions.setDaysEnabled(false);
        trendsOptions.setOnTrendsOptionSelectedListener(this);

        dateInterval = (DateIntervalSwitcher) this
                .getChildFragmentManager()
                .findFragmentById(R.id.date_interval);
        dateInterval.setOnDateInterValChangedListener(this);

        //Pie chart display
        View pieDisplay = rootView.findViewById(R.id.display);
        TextView displayTextView = (TextView) pieDisplay.findViewById(R.id.title);
        displayTextView.setText(R.string.adherence);
        TextView unitTextView = (TextView) pieDisplay.findViewById(R.id.unit);
        unitTextView.setText(R.string.percent);
        adherence = (TextView) pieDisplay.findViewById(R.id.value);

        reloadDiabetesOptions(savedInstanceState, 0);
        reloadOptions(savedInstanceState, R.string.week);

        ChangeFonts.start(this.getActivity(), rootView);
        return rootView;
    }

    private void reloadDiabetesOptions(Bundle savedInstanceState, int defaultValue) {
        int options[] = {
                R.string.all,
                R.string.morning_fasting,
                R.string.before_meal,
                R.string.after_meal,
                R.string.other
        };
        int selectedOption;
        if (savedInstanceState != null) {
            selectedOption = savedInstanceState.getInt(SELECTED_DIABETES_OPTION);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Update graphs and display.
     *
     * @param begin    time stamp of the given period
     * @param end      time stamp of the current period
     */
    @Override
    void update(String begin, String end) {
        // Keeps the switcher's begin, end and period in step with what is shown, so its back and
        // forward buttons shift from this interval.
        dateInterval.update(trendsOptions.getSelectedItem(), begin, end);
        // The sums are keyed by string resource id, and the taken and skipped entries are read
        // below; the pie chart gets the green colour first and the bad colour second.
        LinkedHashMap<Integer, Integer> sum =

                db.sumMedicine(
                        selectedMedicineGuid,
                        begin,
                        end
                );

        pieChart.update(sum, new int[]{
                R.color.green_button,
                R.color.pie_chart_bad,
        });

        // Both values are unboxed from the map, so both keys must be present. Worked example: 9
        // taken and 3 skipped give all = 12, and 9 / 12 * 100 = 75 is shown as "75".
        double taken = sum.get(R.string.taken);
        double missed = sum.get(R.string.skipped);
        double all = taken + missed;
        adherence.setText("" + (int) LabCalc.round(taken / all * 100, 0));
    }

    @Override
    public void onTrendsOptionSelected(int option) {
        // A new period option runs from the base class's start timestamp up to the current time.
        update(getTimeStamp(), LabCalc.getCurrentTimestamp());
    }

    @Override
    public void onDateIntervalChanged(String begin, String end) {
        update(begin, end);
    }

    @Override
    public void onDialogClicked(String itemGuid, String name) {
        // The guid is stored before update so that the query uses the newly picked medicine.
        medicine.setText(name);
        this.selectedMedicineGuid = itemGuid;
        update(getTimeStamp(), LabCalc.getCurrentTimestamp());
    }
}
