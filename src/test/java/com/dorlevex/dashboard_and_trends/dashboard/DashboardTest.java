/*
 * Drives the dashboard through its tiles. Records are entered through each tile's plus button, the
 * tiles' texts are checked against those records, and each tile's trends button must open the
 * matching Trends page or the medication screen, with the drawer row updated. A second test opens
 * QuickAdd from the action bar of the dashboard and of Trends. Both tests use the app and user
 * inherited from Form, along with its type, tap, choose and dateTime helpers for the input
 * screens.
 */
package com.dorlevex.dashboard_and_trends.dashboard;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.dorlevex.AppRunner;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.medication_and_reminders.MedAndReminders;
import com.dorlevex.modell.app_logic.IdMap;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.modell.local_storage.data.MAlarm;
import com.dorlevex.modell.local_storage.data.MReminder;
import com.dorlevex.quick_add.BloodGlucose;
import com.dorlevex.quick_add.BloodPressure;
import com.dorlevex.quick_add.Form;
import com.dorlevex.quick_add.QuickAdd;
import com.dorlevex.quick_add.Reminder;
import com.dorlevex.quick_add.Weigh;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends Form {

    private MainActivity main;

    /** Taps a tile's header button and runs until the screen it opens has settled. */
    private void tap(int tile, int button) {
        // The button is looked up inside the tile because every tile uses the same ids, quick_add
        // and trends.
        main.findViewById(tile).findViewById(button).performClick();
        app.run(300);
        // Idling the main looper for a second lets delayed work posted by the opened screen run
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Saves the form showing and runs until the dashboard is back. */
    private void save() {
        app.current().findViewById(R.id.save).performClick();
        // Saving must finish the form and bring MainActivity back within two seconds.
        app.waitFor(MainActivity.class, 2000);
        app.run(300);
    }

    private void shows(String lines) {
        String shown = AppRunner.describe(main);
        // Each '|' becomes a line break followed by three spaces, the form in which consecutive
        // texts are expected in the description; the whole description is the failure message.
        assertTrue(shown, shown.contains(lines.replace("|", "\n   ")));
    }

    @Test
    public void theTilesShowTheWeekEnteredThroughTheirPlusAndTheirArrowsOpenTrendsOnTheirPage() throws Exception {
        // mg/dL is set so the glucose tile's texts below come out in that unit.
        Storage.setGlucoseUnit(user, IdMap.getName(R.string.mg_dl));
        DBHandler db = DBHandler.getInstance(user);
        MReminder pill = new MReminder(user);
        pill.setUser(Storage.getUserId(user));
        pill.setComment("Aspirin 100 mg tablet");
        pill.setItemGuid("med-aspirin");
        db.updateReminders(pill);
        MAlarm alarm = new MAlarm(user);
        alarm.setReminderGuid(pill.getGuid());
        GregorianCalendar at = new GregorianCalendar();
        at.set(Calendar.HOUR_OF_DAY, 8);
        at.set(Calendar.MINUTE, 30);
        alarm.setTime(at);
        db.updateAlarms(alarm);
        // as a sync stores it: two pills a day since two days and an hour ago, so four were due
        GregorianCalendar started = new GregorianCalendar();
        // Minus 49 hours is two days and an hour; with two pills a day, the three taken actions
        // below give the 75% checked later.
        started.add(Calendar.HOUR_OF_DAY, -49);
        db.addReminderDiary(new JSONObject().put("guid", "d1").put("medicine", "med-aspirin").put("comment", "Aspirin")
                .put("tp", 0).put("pill_count", 2).put("start", LabCalc.getTimestamp(started)));
        for (int i = 0; i < 3; i++) {
            // Three actions of value 1 for the medicine, under the distinct time guids t0, t1 and
            // t2.
            db.updateReminderAction("med-aspirin", "t" + i, 1);
        }

        main = (MainActivity) app.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // the first of each is ten days old: out of the week, in the month
        int[] minutes = {-14400, -120, -60};
        String[][] glucose = {{"250", "2"}, {"180", "12"}, {"117", "4"}};
        String[][] pressure = {{"170", "100"}, {"150", "95"}, {"120", "80"}};
        String[][] weight = {{"90", "3000"}, {"80", "2000"}, {"78.5", "2400"}};
        for (int i = 0; i < 3; i++) {
            tap(R.id.diabetes, R.id.quick_add);
            BloodGlucose g = app.waitFor(BloodGlucose.class, 1000);
            type(g, R.id.glucose, glucose[i][0]);
            type(g, R.id.insulin, glucose[i][1]);
            tap(g, R.id.insulin_type);
            // Alternates between the first and second insulin type over the three rounds.
            choose(i % 2);
            dateTime(g, R.id.timestamp, minutes[i]);
            save();
            tap(R.id.blood_pressure, R.id.quick_add);
            BloodPressure p = app.waitFor(BloodPressure.class, 1000);
            type(p, R.id.systole, pressure[i][0]);
            type(p, R.id.diastole, pressure[i][1]);
            dateTime(p, R.id.timestamp, minutes[i]);
            save();
            tap(R.id.weigh, R.id.quick_add);
            Weigh w = app.waitFor(Weigh.class, 1000);
            type(w, R.id.height, "180");
            type(w, R.id.weigh, weight[i][0]);
            type(w, R.id.carbs, weight[i][1]);
            dateTime(w, R.id.timestamp, minutes[i]);
            save();
        }
        tap(R.id.medication, R.id.quick_add);
        // The medication tile's plus must open Reminder; it is closed without saving, so only the
        // route is checked.
        app.waitFor(Reminder.class, 1000).finish();
        app.waitFor(MainActivity.class, 1000);
        app.run(300);

        // Within the week only 180 and 117 remain, so the peak is 180 and the last is 117; the
        // ten-day-old 250 is counted in neither.
        shows("2 hours ago|12 units|1 hours ago|4 units|Last week|Last month|Peak 180.0 mg/dL|Last 117.0 mg/dL|8%");
        // Two blood pressure readings fall in the week; one is counted high and one normal, giving
        // 50% each.
        shows("50% high|50% normal|150/95");
        // 78.5 kg against the previous 80 kg gives -1.5 kg, and 78.5/3.24 − 80/3.24 gives -0.46
        // BMI; 2200 is the mean of the week's carbs, 2000 and 2400.
        shows("78.5 kg|Δ BMI -0.46|Δ Weight -1.5 kg|2200");
        // 75% is three taken of four due; the comment is cut short to 'Aspirin 100 mg...' and the
        // alarm's 08:30 is shown.
        shows("75%|Adherence|Aspirin 100 mg...|08:30");

        int[] tiles = {R.id.diabetes, R.id.blood_pressure, R.id.weigh};
        // Tiles 0 to 2 must open Trends on the page of the same index and select drawer row 2;
        // drawerRow(1) goes back to the dashboard for the next tile.
        for (int page = 0; page < 3; page++) {
            tap(tiles[page], R.id.trends);
            ViewPager pages = (ViewPager) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TRENDS).getView().findViewById(R.id.viewPager);
            assertEquals(page, pages.getCurrentItem());
            assertEquals(2, main.getNavigationDrawer().getSelectedItem());
            app.drawerRow(1);
        }
        // The medication tile's trends button leads instead to MedAndReminders, on drawer row 4
        // and titled with section 4.
        tap(R.id.medication, R.id.trends);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.REMINDER) instanceof MedAndReminders);
        assertEquals(4, main.getNavigationDrawer().getSelectedItem());
        assertEquals(main.getString(R.string.title_section4), main.getSupportActionBar().getTitle());
    }

    @Test
    public void theActionBarQuickAddOfTheDashboardAndOfTrendsOpensQuickAdd() {
        main = (MainActivity) app.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // Rows 1 and 2 are the dashboard and Trends, as the selected items in the first test show.
        for (int row : new int[] {1, 2}) {
            app.drawerRow(row);
            shadowOf(main).clickMenuItem(R.id.quick_add);
            app.waitFor(QuickAdd.class, 2000).finish();
            app.waitFor(MainActivity.class, 2000);
        }
    }
}
