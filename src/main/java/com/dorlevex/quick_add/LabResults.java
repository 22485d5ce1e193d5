/*
 * Lets the user search lab result types, enter a value for any of them, and store all values under
 * one measurement time. Text typed in an action-bar field is searched in the database on every
 * change. The matches fill the list, along with any value already held for each match. Picking a
 * row starts LabResultValue for that type, and the value it returns is written into the in-memory
 * map loaded at start, keyed by lab type id. The save button writes that whole map with the chosen
 * time and closes the screen.
 */
package com.dorlevex.quick_add;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlevex.R;
import com.dorlevex.analytics.AnalyticsApplication;
import com.dorlevex.analytics.MixPanel;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.common.dialogs_and_pickers.DateTimeFragment;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.data.MLabResultType;
import com.dorlevex.modell.local_storage.data.MLabResultValue;
import com.dorlevex.quick_add.common.InputFragment;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;

/*
 * Searches lab result types, lets the user enter values for them and saves
 * the entered values with the chosen measurement time.
 */
public class LabResults extends ActionBarActivity implements AdapterView.OnItemClickListener,
        TextWatcher, TextView.OnEditorActionListener, DateTimeFragment.OnSetListener, InputFragment.OnClickListener,
        View.OnClickListener {

    /**
     * Intent extra key for the lab type id. It is used both when starting LabResultValue and when
     * reading the id back from its result.
     */
    public static final String LAB_ID = "LAB_ID";
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int LAB_RESULT_VALUE_IS_SET = 48933;
    private EditText textView;
    private ArrayAdapter searchAdapter;
    private boolean isSearchEnabled = false;
    private DBHandler db;
    /**
     * Types from the last search, in the same order as the adapter rows, so a clicked row position
     * indexes straight into this list.
     */
    private ArrayList<MLabResultType> labresultTypes;
    /**
     * All lab result values loaded in onCreate, keyed by lab type id. Returned values change these
     * objects in place, and save passes the whole map on.
     */
    private LinkedHashMap<Integer, MLabResultValue> results;
    private InputFragment timestamp;
    /**
     * Measurement time saved with the values. It starts at the current time and is replaced
     * whenever the picker reports a new one.
     */
    private GregorianCalendar recordedAt;
    private DateTimeFragment dateTimePicker;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lab_results);


        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();



        db = DBHandler.getInstance(this);
        // The search field is built in code and set as the action bar's custom view. It only shows
        // once the search menu item turns custom display on.
        textView = new EditText(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setSingleLine();
        textView.setTextSize(20);
        textView.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
        // Resource id 0 removes the EditText's default background.
        textView.setBackgroundResource(0);
        textView.setTextColor(getResources().getColor(android.R.color.white));
        textView.addTextChangedListener(this);
        textView.setOnEditorActionListener(this);

        ChangeFonts.start(this, textView);

        ListView results = (ListView) findViewById(R.id.results);
        searchAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1);
        results.setAdapter(searchAdapter);
        results.setOnItemClickListener(this);



        timestamp = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.timestamp);
        InputFragment.setUp(timestamp,
                R.string.measurement_time, InputType.TYPE_CLASS_TEXT);
        // The picker is tied to the timestamp field and reports the chosen time back through
        // onDateTimeSet.
        dateTimePicker = DateTimeFragment.newInstance(timestamp, false);
        dateTimePicker.setOnSetListener(this);
        timestamp.setOnClickListener(this);
        timestamp.setEnabled(false);



        this.results = db.getLabResults();

        ActionBar actionBar = getSupportActionBar();

        actionBar.setCustomView(textView);


        // The current timestamp string is parsed into a calendar, and that same calendar is
        // formatted for the field, so the label and recordedAt agree.
        recordedAt = LabCalc.parseCalendar(LabCalc.getCurrentTimestamp());
        timestamp.setText(LabCalc.formatDateTime(recordedAt));

        Button save = (Button) findViewById(R.id.save);
        save.setOnClickListener(this);

        ChangeFonts.start(this, findViewById(R.id.root));


    }



    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Add labresults screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());



        MixPanel.screenEvent(this, "Add labresults screen");

        // Setting the text runs the TextWatcher, so afterTextChanged reruns the search with an
        // empty string and rebuilds the list on each resume.
        textView.setText("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.search:

                // Marks search mode so the next back press closes the search field instead of
                // leaving the screen.
                isSearchEnabled = true;

                ActionBar actionBar = getSupportActionBar();
                actionBar.setDisplayShowCustomEnabled(true);
                textView.requestFocus();
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Asks for the keyboard on the search field, which received focus just above.
                imm.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
                break;


            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        restoreActionBar(getSupportActionBar());
        getMenuInflater().inflate(R.menu.menu_search, menu);

        return true;
    }



    /**
     * Sets the back arrow as the home indicator. Its click arrives in onOptionsItemSelected as
     * android.R.id.home and is handled by onBackPressed.
     */
    public static void restoreActionBar(ActionBar actionBar) {

        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    public void save() {
        // Passes the whole map and the single time in recordedAt to the database, then closes the
        // screen.
        db.updateLabResults(results, recordedAt);
        finish();
    }


    /* ************************
     * HANDLERS
     * ********************** */

    /**
     * Launch an activity for entering the value of the lab result.
     * @param parent Not important.
     * @param view Not important.
     * @param position The position of the lab result value in the list.
     * @param id Not important.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes labresultTypes, which updateAdapter walked in the same order
        // when it added the rows.
        Intent i = new Intent(this, LabResultValue.class);
        i.putExtra("name", labresultTypes.get(position).getName());   //TODO: use constants for intent extras
        i.putExtra(LAB_ID, labresultTypes.get(position).getId());
        startActivityForResult(i, LAB_RESULT_VALUE_IS_SET);
    }

    /**
     * Appends one row per searched type: the name, plus a second line with value and unit when a
     * value is set, e.g. a value of 5.4 adds "\n5.4 " and the unit. The adapter must be cleared
     * first, as both callers do. Every type id from the search needs an entry in results, since
     * the entry is used without a null check.
     */
    private void updateAdapter() {

        for(int i=0; i<labresultTypes.size(); i++) {
            MLabResultValue resultValue = results.get(labresultTypes.get(i).getId());

            String display = labresultTypes.get(i).getName();
            Double value = resultValue.getValue();
            if(value != null) {
                display += "\n" + value + " " + db.getLabUnit(resultValue.getUnit_id());
            }
            searchAdapter.add(display);
        }
        searchAdapter.notifyDataSetChanged();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Search for the lab result types matching the currently typed string.
     */
    @Override
    public void afterTextChanged(Editable s) {


        // The adapter is emptied before updateAdapter appends, so rows from earlier searches don't
        // pile up.
        if(s != null ) {
            searchAdapter.clear();
            labresultTypes = db.searchLabResult(s.toString());
            updateAdapter();
        }
        else {
            searchAdapter.clear();

        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Returning false leaves the editor action to the default handling.
        return false;

    }

    @Override
    public void onDateTimeSet(InputFragment target, GregorianCalendar dateTime) {
        // The time is stored whatever the target is; only the timestamp field's label is
        // refreshed.
        recordedAt = dateTime;

        if(target == timestamp) {
            timestamp.setText(LabCalc.formatDateTime(recordedAt));
        }
    }

    @Override
    public void onClick(InputFragment fragment) {
        if(fragment == timestamp) {
            // Opens the date-time picker; the chosen time comes back through onDateTimeSet.
            dateTimePicker.show(getSupportFragmentManager(), "");
        }
    }


    @Override
    public void onBackPressed() {

        // In search mode, back hides and clears the search field, which reruns the empty search.
        // Only outside search mode does back leave the screen.
        if(isSearchEnabled) {
            isSearchEnabled = false;
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(false);
            textView.setText("");
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the save button registers this View listener, so any click arriving here saves.
        save();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The id comes back under LAB_ID and the value as a string under "value". The matching map
        // entry gets the parsed value and status 0, and the list is rebuilt from the last search.
        if(requestCode == LAB_RESULT_VALUE_IS_SET && data != null) {
            MLabResultValue value =
                    results.get(data.getIntExtra(LAB_ID, -1));

            value.setValue(LabCalc.parseDouble(data.getStringExtra("value"))); //TODO: constant
            value.setStatus(0); //TODO:enum

            searchAdapter.clear();
            updateAdapter();
        }
    }

}
