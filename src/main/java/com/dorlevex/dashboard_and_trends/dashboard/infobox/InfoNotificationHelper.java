/*
 * Routes a numeric destination code to a screen of MainActivity. Codes 0 and 7 to 10 swap the main
 * fragment and move the drawer highlight and action bar title with it, 1 to 6 open the trends
 * screen, and 11 to 15 launch a separate data-entry activity. Every fragment switch goes through
 * menu and every activity launch goes through start. The trends page codes work through the static
 * Trends.selectedPage, which a new Trends fragment reads when it builds its view, so the field is
 * set before menu replaces the fragment. getIcon turns a state number into a drawable resource by
 * name.
 */
package com.dorlevex.dashboard_and_trends.dashboard.infobox;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.dashboard_and_trends.trends.Trends;
import com.dorlevex.medication_and_reminders.MedAndReminders;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.profile.GuestProfile;
import com.dorlevex.profile.Profile;
import com.dorlevex.quick_add.BloodGlucose;
import com.dorlevex.quick_add.BloodPressure;
import com.dorlevex.quick_add.LabResults;
import com.dorlevex.quick_add.Reminder;
import com.dorlevex.quick_add.Weigh;
import com.dorlevex.reports_help_center_and_settings.HelpCenter;
import com.dorlevex.reports_help_center_and_settings.Report;
import com.dorlevex.reports_help_center_and_settings.Settings;

public class InfoNotificationHelper {

    /**
     * PROFILE
     */
    public static final int PROFILE = 0;

    /**
     * TRENDS
     */
    public static final int TRENDS = 1;

    /**
     * TRENDS DIABETES
     */
    public static final int TRENDS_DIABETES = 2;

    /**
     * TRENDS BLOOD PRESSURE
     */
    public static final int TRENDS_BLOOD_PRESSURE = 3;

    /**
     * TRENDS BODY STAT
     */
    public static final int TRENDS_BODY_STAT = 4;

    /**
     * TRENDS MEDICINE
     */
    public static final int TRENDS_MEDICINE = 5;

    /**
     * TRENDS LAB RESULTS
     */
    public static final int TRENDS_LAB_RESULTS = 6;

    /**
     * REMINDER
     */
    public static final int REMINDER = 7;

    /**
     * REPORT
     */
    public static final int REPORT = 8;

    /**
     * HELP CENTER
     */
    public static final int HELP_CENTER = 9;

    /**
     * SETTINGS
     */
    public static final int SETTINGS = 10;

    /**
     * ADD DIABETES
     */
    public static final int ADD_DIABETES = 11;

    /**
     * ADD BLOOD PRESSURE
     */
    public static final int ADD_BLOOD_PRESSURE = 12;

    /**
     * ADD WEIGHT
     */
    public static final int ADD_WEIGHT = 13;

    /**
     * ADD MEDICATION
     */
    public static final int ADD_MEDICATION = 14;

    /**
     * ADD LAB RESULT
     */
    public static final int ADD_LABRESULT = 15;

    /**
     * Go to a screen.
     * @param where one of the integer constants in this class
     */
    public static void goTo(MainActivity activity, int where) {

        // Any code outside 0 to 15 reaches default and changes nothing.
        switch (where) {
            case PROFILE:
                // Guests get GuestProfile under tag "GUEST" and other users get Profile under tag
                // "PROFILE", both at drawer position 0. Code that finds the profile fragment by
                // tag therefore sees a different tag depending on the user type.
                if (Storage.getUserType(activity) == Storage.GUEST_USER)
                    menu(activity, 0, R.string.title_section0, GuestProfile.newInstance(activity), "GUEST");
                else
                    menu(activity, 0, R.string.title_section0, Profile.newInstance(activity), "PROFILE");
                break;
            // All six trends codes open the same Trends fragment. Each page code sets the page it
            // opens on; TRENDS shows whatever page its static selectedPage already holds.
            case TRENDS:
                menu(activity, 2, R.string.title_section2, Trends.newInstance(), "TRENDS");
                break;
            case TRENDS_DIABETES:
                // Page numbers 0 to 4 follow the order of the options Trends adds to its slider:
                // diabetes, blood pressure, weight, medication, lab results. So TRENDS_BODY_STAT
                // lands on the weight page, 2.
                Trends.selectedPage = 0;
                menu(activity, 2, R.string.title_section2, Trends.newInstance(), "TRENDS");
                break;
            case TRENDS_BLOOD_PRESSURE:
                Trends.selectedPage = 1;
                menu(activity, 2, R.string.title_section2, Trends.newInstance(), "TRENDS");
                break;
            case TRENDS_BODY_STAT:
                Trends.selectedPage = 2;
                menu(activity, 2, R.string.title_section2, Trends.newInstance(), "TRENDS");
                break;
            case TRENDS_MEDICINE:
                Trends.selectedPage = 3;
                menu(activity, 2, R.string.title_section2, Trends.newInstance(), "TRENDS");
                break;
            case TRENDS_LAB_RESULTS:
                Trends.selectedPage = 4;
                menu(activity, 2, R.string.title_section2, Trends.newInstance(), "TRENDS");
                break;
            // Drawer positions follow MainActivity's drawer rows, and each title its row.
            case REMINDER:
                menu(activity, 4, R.string.title_section4, MedAndReminders.newInstance(), "REMINDER");
                break;
            case REPORT:
                menu(activity, 5, R.string.title_section5, Report.newInstance(activity), "REPORT");
                break;
            case HELP_CENTER:
                menu(activity, 6, R.string.title_section6, HelpCenter.newInstance(activity), "HELP");
                break;
            case SETTINGS:
                menu(activity, 7, R.string.title_section7, Settings.newInstance(activity), "SETTINGS");
                break;
            // The ADD codes start a new activity over MainActivity and leave the drawer, the title
            // and the current fragment as they were.
            case ADD_DIABETES:
                start(activity, BloodGlucose.class);
                break;
            case ADD_BLOOD_PRESSURE:
                start(activity, BloodPressure.class);
                break;
            case ADD_WEIGHT:
                start(activity, Weigh.class);
                break;
            case ADD_MEDICATION:
                start(activity, Reminder.class);
                break;
            case ADD_LABRESULT:
                start(activity, LabResults.class);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the drawable identifier of the notification icon "noti_laborom_icon_" + stateId.
     */
    public static int getIcon(Context context, int stateId) {
        // Looks the drawable up by name at run time, so stateId 3 gives "noti_laborom_icon_3".
        // Android returns 0 when no drawable has that name, so an unknown state yields 0 rather
        // than an exception.
        return context.getResources().getIdentifier("noti_laborom_icon_" + stateId, "drawable", context.getPackageName());
    }

    /**
     * Keeps drawer, title and content in step: the drawer row at position is selected, the title
     * is set from the string resource, and then fragment replaces the current one under tag.
     */
    private static void menu(MainActivity activity, int position, int title, Fragment fragment, String tag) {
        activity.getNavigationDrawer().selectItem(position);
        activity.getSupportActionBar().setTitle(title);
        activity.replaceFragment(fragment, tag);
    }

    /**
     * Builds an explicit intent for the target class with no extras and starts it from the
     * activity.
     */
    private static void start(MainActivity activity, Class target) {
        activity.startActivity(new Intent(activity, target));
    }

}
