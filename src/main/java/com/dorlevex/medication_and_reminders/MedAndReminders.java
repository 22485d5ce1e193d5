/*
 * Shows the user's reminders in two lists, medication and activity. They are loaded from the
 * database on a background task and split by reminder type. Each list holds three index-aligned
 * lists (comment text, guid, indicator) in a ReminderAdapter, and a row's indicator selects either
 * the inactive badge (0) or a frequency label. Tapping a row, the add button or the menu item
 * opens the Reminder screen for a result under REMINDER_LIST, and onActivityResult then either
 * reloads everything or patches one row in place. Screen views are reported to analytics on each
 * resume.
 */
package com.dorlevex.medication_and_reminders;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.analytics.AnalyticsApplication;
import com.dorlevex.analytics.MixPanel;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.DBStructure;
import com.dorlevex.modell.local_storage.data.ImageContainer;
import com.dorlevex.modell.local_storage.data.MReminder;
import com.dorlevex.quick_add.Reminder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MedAndReminders extends Fragment implements View.OnClickListener
{
    private ListView medication;
    private ListView activity;
    /**
     * Both adapters are rebuilt by each completed getReminders load. The row click listeners and
     * onActivityResult use whichever adapter was built last.
     */
    private ReminderAdapter medicineAdapter;
    private ReminderAdapter acivityAdapter;
    private View view;
    /**
     * Progress dialog for getReminders: it is opened in onPreExecute and closed in onPostExecute.
     */
    private ProgressDialog loading;
    /**
     * Shared database handle, set in onCreateView before onViewCreated starts the first load.
     */
    private DBHandler db;

    private Tracker mTracker;

    /**
     * Keys of the result extras read by onActivityResult. The row click listeners also send
     * REMINDER_INDEX when they open the Reminder screen.
     */
    public final static String REMINDER_NAME = "REMINDER_NAME";
    public final static String REMINDER_TYPE = "REMINDER_TYPE";
    public final static String REMINDER_INDEX = "REMINDER_INDEX";
    public final static String REMINDER_GUID = "REMINDER_GUID";
    public final static String REMINDER_INDICATOR = "REMINDER_INDICATOR";

    // request code for the reminder screen
    public final static int REMINDER_LIST = 8433;


    public static MedAndReminders newInstance()
    {
        return new MedAndReminders();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        db = DBHandler.getInstance(getActivity());

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        view = inflater.inflate(R.layout.fragment_med_and_reminders, container, false);

        medication = (ListView) view.findViewById(R.id.medication);
        activity = (ListView) view.findViewById(R.id.activity);

        Button add = (Button) view.findViewById(R.id.quick_add);
        add.setOnClickListener(this);


        // Without this call the fragment's onCreateOptionsMenu is not invoked, and the quick_add
        // menu item does not appear.
        setHasOptionsMenu(true);

        ChangeFonts.start(getActivity(), view);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Loads only after onCreateView has stored view and db, because getReminders and the
        // adapters it builds use both.
        getReminders();
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Sent on every resume, so coming back from the Reminder screen counts as another screen
        // view.
        mTracker.setScreenName("Reminders screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        MixPanel.screenEvent(getActivity(), "Reminders screen");
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.quick_add, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.quick_add:

                // Same as the quick_add button in onClick: the Reminder screen is opened with
                // neither a guid nor a REMINDER_INDEX extra.
                Intent intent = new Intent(getActivity(), Reminder.class);
                startActivityForResult(intent, REMINDER_LIST);
                break;
        }

        // Returns true for every item, so the event counts as handled even for ids this switch
        // does not match.
        return true;
    }

    /**
     * Writes the title followed by the row count. For example, a title text of X and a counter of
     * 3 gives "X (3)".
     */
    private void updateHeader(int headerId, int titleId, int counter)
    {
        TextView textview = (TextView) view.findViewById(headerId);
        textview.setText(getString(titleId) + " (" + counter + ")");
    }

    /**
     * Appends one reminder to all three lists, so they stay the same length and position i in each
     * list describes the same reminder.
     */
    private void add(List<String> strings, List<String> guids, List<Integer> indicators,
                     MReminder reminder, Integer indicator)
    {
        strings.add(reminder.getComment());
        guids.add(reminder.getGuid());
        indicators.add(indicator);
    }

    /**
     * Only the quick_add button is registered with this listener, so any click here opens a blank
     * Reminder screen.
     */
    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(getActivity(), Reminder.class);
        startActivityForResult(intent, REMINDER_LIST);
    }


    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with null data is ignored, and the lists stay as they were.
        if(requestCode == REMINDER_LIST && data != null)
        {
            // A missing index reads as -1 and takes the full-reload branch.
            int index = data.getIntExtra(REMINDER_INDEX, -1);

            if(index < 0)
            {
                // just show all medication and entries again from the DB like usual
                getReminders();
            }
            else
            {
                // Missing extras read as -1 or null. The branches below check them before any row
                // is touched.
                int type = data.getIntExtra(REMINDER_TYPE, -1);
                String name = data.getStringExtra(REMINDER_NAME);
                String guid = data.getStringExtra(REMINDER_GUID);
                int indicator = data.getIntExtra(REMINDER_INDICATOR, -1);

                // if the reminder has been deleted, reload the lists, so the headers count the rows left
                if(resultCode == RESULT_DELETED && index != -1 && type != -1)
                {
                    getReminders();
                }
                // reminder has been changed, update the adapter
                else if(resultCode == RESULT_CHANGED
                                    && index != -1
                                    && type != -1
                                    && name != null
                                    && guid != null
                                    && indicator != -1)
                {
                    // type picks the adapter and index is the row position. For example,
                    // RESULT_CHANGED with type MEDICATION and index 2 replaces the third
                    // medication row's text, guid and indicator. Any other result code with a row
                    // index, including RESULT_ADDED, changes nothing.
                    switch (type)
                    {
                        case MReminder.MEDICATION:
                            medicineAdapter.set(index, name, guid, indicator);
                            break;
                        case MReminder.ACTIVITY:
                            acivityAdapter.set(index, name, guid, indicator);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Array adapter over three lists that must stay index-aligned. The strings list is also given
     * to ArrayAdapter, which counts rows by it, so every change has to update all three lists
     * together.
     */
    public class ReminderAdapter extends ArrayAdapter<String>
    {
        private List<String> strings;
        private List<String> guids;
        private List<Integer> indicators;

        public ReminderAdapter(Context context, int textViewResourceId)
        {
            super(context, textViewResourceId);
        }

        /**
         * Used by the row click listeners to send the tapped row's guid to the Reminder screen.
         */
        public String getGuidAt (int position)
        {
            return guids.get(position);
        }

        public ReminderAdapter(Context context, int resource, List<String> objects,
                               List<String> guids, List<Integer> indicators)
        {
            super(context, resource, objects);

            this.strings = objects;
            this.guids = guids;
            this.indicators = indicators;
        }

        /**
         * Adding to the shared strings list also grows the count that ArrayAdapter reports, and
         * notifyDataSetChanged redraws the list.
         */
        public void add (String string, String guid, Integer indicator)
        {
            this.strings.add(string);
            this.guids.add(guid);
            this.indicators.add(indicator);
            notifyDataSetChanged();
        }

        /**
         * index is an int, so List.remove(int) removes by position rather than by value, which
         * matters for the List<Integer> of indicators. If index is out of range, the first remove
         * throws and the catch leaves all three lists unchanged.
         */
        public void remove (int index)
        {
            try
            {
                this.strings.remove(index);
                this.guids.remove(index);
                this.indicators.remove(index);
                notifyDataSetChanged();
            }
            catch (Exception e)
            {
            }
        }

        /**
         * Replaces all three values at one position. An out-of-range index throws on the first
         * set, and the catch leaves the row unchanged and skips the redraw.
         */
        public void set (int index, String string, String guid, Integer indicator)
        {
            try
            {
                this.strings.set(index, string);
                this.guids.set(index, guid);
                this.indicators.set(index, indicator);
                notifyDataSetChanged();
            }
            catch (Exception e)
            {
            }
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Each row is inflated fresh from list_item_reminder; convertView is not reused.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.list_item_reminder, null);

            TextView text = (TextView) v.findViewById(R.id.reminder_name);
            // This view shows either the inactive badge and text (indicator 0) or, for any other
            // indicator, the string resource id that DBStructure.getFrequency returns for it.
            TextView status_and_freq = (TextView) v.findViewById(R.id.reminder_status_and_frequency);

            // item is inactive
            if (indicators.get(position).intValue() == 0)
            {
                status_and_freq.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reminder_inactive, 0, 0, 0);
                status_and_freq.setText(R.string.inactive_reminder);
            }
            else
                status_and_freq.setText(DBStructure.getFrequency(indicators.get(position).intValue()).intValue());


            text.setText(strings.get(position));

            // get image
            ImageView icon = (ImageView) v.findViewById (R.id.reminder_image);

            // Reads the images stored under the row's guid and shows the first one, or the
            // add-photo placeholder if there is none.
            ImageContainer imageContainer = db.getImages(guids.get(position));
            Bitmap image = imageContainer.getImage(0);

            // load image
            if(image != null)
                icon.setImageBitmap(image);
            else
                icon.setImageResource(R.drawable.add_photo);

            return v;
        }
    }

    /**
     * Loads all reminders off the main thread, then rebuilds both adapters, the header counts and
     * the row click listeners in onPostExecute. db.getReminders maps each reminder to its
     * indicator, and because the map is a LinkedHashMap the rows keep the order in which the map
     * was filled.
     */
    public void getReminders ()
    {
        new AsyncTask<Void, Void, LinkedHashMap<MReminder, Integer>>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();

                // refresh progress dialog
                loading = MainActivity.loading(getActivity(), getString(R.string.loading));
            }

            @Override
            protected LinkedHashMap<MReminder, Integer> doInBackground(Void... things)
            {
                return db.getReminders();
            }

            @Override
            protected void onPostExecute(LinkedHashMap<MReminder, Integer> reminders)
            {
                super.onPostExecute(reminders);

                // The dialog is closed before either the empty layout or the lists are shown.
                MainActivity.finished(loading);

                // show the empty list text view & hide the listviews if no items in list
                if (reminders.size() == 0)
                {
                    view.findViewById(R.id.empty_list).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.title_row_1).setVisibility(View.GONE);
                    view.findViewById(R.id.title_row_2).setVisibility(View.GONE);
                    medication.setVisibility(View.GONE);
                    activity.setVisibility(View.GONE);
                }
                else
                {
                    List<String> medicationReminders = new ArrayList<>();
                    List<String> medicationGuids = new ArrayList<>();
                    List<Integer> medicationIndicators = new ArrayList<>();

                    List<String> activityReminders = new ArrayList<>();
                    List<String> activityGuids = new ArrayList<>();
                    List<Integer> activityIndicators = new ArrayList<>();

                    // Reminders whose type is neither MEDICATION nor ACTIVITY are dropped. For
                    // example, three medication entries and one activity entry give header counts
                    // of 3 and 1.
                    for (MReminder reminder : reminders.keySet())
                    {
                        Integer indicator = reminders.get(reminder);
                        switch (reminder.getType())
                        {
                            case MReminder.MEDICATION:
                                add(medicationReminders, medicationGuids, medicationIndicators, reminder, indicator);
                                break;
                            case MReminder.ACTIVITY:
                                add(activityReminders, activityGuids, activityIndicators, reminder, indicator);
                                break;
                            default:
                                break;
                        }
                    }

                    // getActivity() returns null once the fragment is detached. The catch then
                    // discards the whole result, so a load that finishes after the screen is gone
                    // changes nothing.
                    try
                    {
                        // set adapters
                        medicineAdapter = new ReminderAdapter(getActivity().getApplicationContext(),
                                android.R.layout.select_dialog_item, medicationReminders,
                                medicationGuids, medicationIndicators);

                        acivityAdapter = new ReminderAdapter(getActivity().getApplicationContext(),
                                android.R.layout.select_dialog_item, activityReminders,
                                activityGuids, activityIndicators);

                        // Counts are the sizes of the lists just split by type.
                        updateHeader(R.id.header_medication, R.string.pill_reminders, medicineAdapter.getCount());
                        updateHeader(R.id.header_activity, R.string.reminders, acivityAdapter.getCount());

                        view.findViewById(R.id.empty_list).setVisibility(View.GONE);
                        view.findViewById(R.id.title_row_1).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.title_row_2).setVisibility(View.VISIBLE);
                        medication.setVisibility(View.VISIBLE);
                        activity.setVisibility(View.VISIBLE);

                        medication.setHeaderDividersEnabled(true);
                        activity.setHeaderDividersEnabled(true);

                        activity.setAdapter(acivityAdapter);
                        medication.setAdapter(medicineAdapter);

                        medication.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                            {
                                // open reminder with ACTIVITY_RESULT
                                Intent intent = new Intent(getActivity(), Reminder.class);
                                // The adapter field is read when the row is tapped, so the guid
                                // comes from the adapter built by the latest load.
                                intent.putExtra("guid", medicineAdapter.getGuidAt(i));

                                // using REMINDER_INDEX as the extra here to indicate that only one page is being opened
                                // up & not the whole list
                                intent.putExtra(REMINDER_INDEX, i);

                                startActivityForResult(intent, REMINDER_LIST);
                            }
                        });

                        activity.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                            {
                                // open reminder with ACTIVITY_RESULT
                                Intent intent = new Intent(getActivity(), Reminder.class);
                                // Same flow as the medication list, using the activity adapter's
                                // guid and the position within the activity list.
                                intent.putExtra("guid", acivityAdapter.getGuidAt(i));

                                // using REMINDER_INDEX as the extra here to indicate that only one page is being opened
                                // up & not the whole list
                                intent.putExtra(REMINDER_INDEX, i);

                                startActivityForResult(intent, REMINDER_LIST);
                            }
                        });
                    }
                    catch (NullPointerException e)
                    {
                    }
                }

            }
        }.execute();
    }

    private static final boolean log = true;

    // start activity for result constants
    public final static int RESULT_CHANGED = 1;
    /**
     * onActivityResult reloads on RESULT_DELETED and patches one row on RESULT_CHANGED.
     */
    public final static int RESULT_DELETED = 2;
    public final static int RESULT_ADDED = 3;


    private static final String tag = "MedAndReminders";
}
