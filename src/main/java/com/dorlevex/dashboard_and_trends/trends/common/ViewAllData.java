/*
 * Lists display lines passed in by the caller and, on a tap, opens the matching edit screen for
 * the tapped record. GUIDS and DISPLAY arrive as two index-aligned lists, and TABLE picks which
 * screen handles the records. Each tap sends the record's guid and its list position. When the
 * edit screen returns data carrying that position, the entry is removed from both lists and the
 * list is rebuilt. A screen view is also reported to analytics on each resume.
 */
package com.dorlevex.dashboard_and_trends.trends.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlevex.R;
import com.dorlevex.analytics.AnalyticsApplication;
import com.dorlevex.analytics.MixPanel;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.quick_add.BloodGlucose;
import com.dorlevex.quick_add.BloodPressure;
import com.dorlevex.quick_add.Weigh;

import java.util.ArrayList;

public class ViewAllData extends ActionBarActivity implements AdapterView.OnItemClickListener {

    static private final String tag = "ViewAllData";

    /**
     * Request code used for every edit screen started here, and checked in onActivityResult.
     */
    static public final int DELETED = 8543;
    private ArrayList<String> guids;
    /**
     * Extra key for the list position; it is sent to the edit screen and expected back in that
     * screen's result.
     */
    static public final String SELECTED_INDEX = "SELECTED_INDEX";
    private ArrayList<String> display;
    private ListView listView;
    private String table;
    private Tracker mTracker;

    /**
     * Called on creating the activity.
     *
     * @param savedInstanceState Bundle of the saved state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // guids and display must have the same length and order, because position i in the list is
        // mapped to guids.get(i).
        guids = this.getIntent().getStringArrayListExtra("GUIDS");
        display = this.getIntent().getStringArrayListExtra("DISPLAY");
        table = this.getIntent().getStringExtra("TABLE");

        setContentView(R.layout.activity_view_all_data);
        this.listView = (ListView) findViewById(R.id.medication);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
            this,
            android.R.layout.simple_list_item_1,
            display);

        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(this);
        ChangeFonts.start(this, findViewById(R.id.medication));
    }

    /**
     * Track the app activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("All measurements screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        MixPanel.screenEvent(this, "All measurements screen");
    }

    //region Action bar
    /**
     * Initializes the Action Bar
     *
     * @param menu  Menu to be initialized.
     * @return Always true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items; the call only sets up the back arrow.
        restoreActionBar(this.getSupportActionBar());
        return true;
    }

    public static void restoreActionBar(ActionBar actionBar) {
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Handles the Action Bar button clicks.
     *
     * @param item  Menu item.
     * @return True after handling the clicked item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The back arrow acts like the system back button.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
    //endregion

    private void startIntent(int position, Intent intent) {
        intent.putExtra("guid", guids.get(position));
        intent.putExtra(SELECTED_INDEX, position);
        // Started for a result so that a deletion can be reflected in this list.
        startActivityForResult(intent, DELETED);
    }

    /**
     * Select an item and start specific intent.
     *
     * @param parent    AdapterView
     * @param view      View
     * @param position  Position of item.
     * @param id        ID of item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A table other than the three listed opens nothing.
        switch (table) {
            case "measure_body_stat" :
                startIntent(position, new Intent(this, Weigh.class));
                break;
            case "measure_blood_pressure" :
                startIntent(position, new Intent(this, BloodPressure.class));
                break;
            case "measure_blood_sugar" :
                startIntent(position, new Intent(this, BloodGlucose.class));
                break;
        }
    }

    /**
     * Handles the results of other activity.
     *
     * @param requestCode   Request code.
     * @param resultCode    Result code.
     * @param data          Intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the returned data and the request code decide whether an entry is removed; the
        // result code plays no part. Example: tapping the third line sends position 2, and a
        // result carrying 2 removes index 2 from both lists, so the later lines move up by one.
        if (data != null && requestCode == DELETED) {
            int index = data.getIntExtra(SELECTED_INDEX, -1);
            if (index >= 0) {
                guids.remove(index);
                display.remove(index);
                // A new adapter is built over the shortened display list so that the ListView
                // shows the removal.
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                        this,
                        android.R.layout.simple_list_item_1,
                        display);
                listView.setAdapter(arrayAdapter);
                listView.invalidate();
            }
        }
    }

}
