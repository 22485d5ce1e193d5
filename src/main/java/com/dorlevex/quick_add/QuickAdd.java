/*
 * Shows a fixed menu of entry types and opens the screen for the one picked. Each entry is added
 * as a pair: its shown text and its string resource id, kept at the same index in two parallel
 * lists. The click handler switches on that id, while the adapter picks each row's icon by
 * position. Starting any target screen also finishes this one, so back from it does not return
 * here. Medical records are refused with a message for user type 1.
 */
package com.dorlevex.quick_add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlevex.R;
import com.dorlevex.analytics.AnalyticsApplication;
import com.dorlevex.analytics.MixPanel;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.modell.local_storage.Storage;

import java.util.ArrayList;
import java.util.List;

/**
 * QuickAdd is an activity that selects between different types of logs or inputs
 * and starts the activity for the chosen one.
 */
public class QuickAdd extends ActionBarActivity implements AdapterView.OnItemClickListener {

    private final static String tag = "QuickAdd";
    private final static boolean log = true;


    /**
     * Holds the parallel text and id lists, so a clicked position maps back to its resource id.
     */
    private MenuAdapter adapter;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);



        this.setTitle(getString(R.string.quick_add));

        setContentView(R.layout.activity_quick_add);


        ListView listView = (ListView) findViewById(R.id.medication);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();


        List<String> strings = new ArrayList<String>();
        List<Integer> ids = new ArrayList<Integer>();


        // The order of these calls sets row positions, and getView picks icons by position: 0 is
        // the diabetes diary and 5 is medical records. Reordering them needs the icon switch
        // changed to match.
        addStringIdPair(strings, ids, R.string.diabetes_diary);
        addStringIdPair(strings, ids, R.string.blood_pressure_diary);
        addStringIdPair(strings, ids, R.string.weigh_diary);
        addStringIdPair(strings, ids, R.string.medication_reminders);
        addStringIdPair(strings, ids, R.string.lab_results);
        addStringIdPair(strings, ids, R.string.medical_records);

        adapter = new MenuAdapter(this, android.R.layout.select_dialog_item, strings, ids);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        ChangeFonts.start(this, findViewById(R.id.medication));
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("Quick add screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());


        MixPanel.screenEvent(this, "Quick add screen");
    }

    /**
     * Adds the resolved text and its resource id at the same index in both lists, keeping them
     * aligned.
     */
    private void addStringIdPair(List<String> list, List<Integer> ids, int string_id) {
        list.add(getString(string_id));
        ids.add(string_id);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only sets the back arrow; no menu items are inflated, and returning true lets the menu
        // be shown.
        QuickAdd.restoreActionBar(getSupportActionBar());
        return true;
    }



    public static void restoreActionBar(ActionBar actionBar) {
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        boolean handled = true;

        // Home is the back arrow set up in restoreActionBar.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Finishes this activity after starting the target, so it is removed from the back stack.
     */
    public void startIntent(Intent intent) {
        startActivity(intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Switches on the string resource id, not the position, so reordering rows doesn't change
        // which screen opens. For example, position 4 holds R.string.lab_results and opens
        // LabResults.
        switch (adapter.getIdAt(position)) {
            case R.string.blood_pressure_diary:
                startIntent(new Intent(this, BloodPressure.class));
                break;
            case R.string.diabetes_diary:
                startIntent(new Intent(this, BloodGlucose.class));
                break;
            case R.string.weigh_diary:
                startIntent(new Intent(this, Weigh.class));
                break;
            case R.string.lab_results:
                startIntent(new Intent(this, LabResults.class));
                break;
            case R.string.medication_reminders:
                startIntent(new Intent(this, Reminder.class));
                break;
            case R.string.medical_records:
                // User type 1 is not allowed to open medical records.
                if(Storage.getUserType(this) != 1) {
                    startIntent(new Intent(this, Visit.class));
                }
                else {
                    Toast.makeText(this, getString(R.string.must_register_for_this),
                            Toast.LENGTH_LONG).show();
                }
                break;
            default:
                // Reached only for an id with no case here; each of the six ids added in onCreate
                // has one.
                Toast.makeText(this, "I'm working on it.", Toast.LENGTH_LONG).show();
                break;
        }

    }

    /**
     * Array adapter over the menu texts that also keeps each row's resource id.
     */
    public class MenuAdapter extends ArrayAdapter<String> {

        private List<String> strings;
        private List<Integer> ids;


        /**
         * Position indexes the ids list, which must have been supplied through the four-argument
         * constructor.
         */
        public int getIdAt(int position) {
            return ids.get(position);
        }

        /**
         * Leaves strings and ids unset, so getView and getIdAt need the four-argument constructor.
         */
        public MenuAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public MenuAdapter(Context context, int resource, List<String> strings, List<Integer> ids) {
            super(context, resource, strings);
            this.strings = strings;
            this.ids = ids;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated from menu_item_input on every call.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.menu_item_input, null);

            TextView textView = (TextView)view.findViewById(R.id.reminder_name);
            textView.setText(strings.get(position));

            ImageView imageView = (ImageView) view.findViewById(R.id.reminder_image);
            // Icons follow the order of the addStringIdPair calls in onCreate. Positions past 5
            // keep whatever image the layout sets.
            switch (position) {
                case 0:
                    imageView.setImageResource(R.drawable.quickadd_icon_diabetesdiary);
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.quickadd_icon_bloodpressures_diary);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.quickadd_icon_weight);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.quickadd_icon_medication_reminder);
                    break;
                case 4:
                    imageView.setImageResource(R.drawable.quickadd_icon_labresults);
                    break;
                case 5:
                    imageView.setImageResource(R.drawable.ic_action_phonendoscope_dark);
                    break;
            }

            return view;
        }

    }
}
