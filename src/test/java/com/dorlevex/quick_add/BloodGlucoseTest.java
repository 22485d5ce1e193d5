/*
 * Tests the blood glucose form end to end, working it as a user does through the Form helpers and
 * then reading the app's database and alarm manager. The first test saves an entry, checks the
 * stored row, its photo row and the reminder alarm, then reopens the entry by guid and deletes it.
 * The second test checks that the measurement moments still show after the screen is recreated.
 */
package com.dorlevex.quick_add;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dorlevex.R;
import com.dorlevex.modell.app_logic.IdMap;
import com.dorlevex.modell.local_storage.Storage;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class BloodGlucoseTest extends Form {

    @Test
    public void aBeforeMealEntryIsStoredInMmolWithItsPhotoSetsTheAfterMealReminderAndCanBeDeleted() {
        // The unit is set to mg/dL before the screen opens, so the 117 typed below is read in
        // mg/dL and stored converted, as 6.5.
        Storage.setGlucoseUnit(user, IdMap.getName(R.string.mg_dl));
        BloodGlucose screen = (BloodGlucose) app.start(BloodGlucose.class, new Intent());
        ((ViewPager) screen.findViewById(R.id.options).findViewById(R.id.pager)).setCurrentItem(1);
        type(screen, R.id.glucose, "117");
        type(screen, R.id.insulin, "4");
        tap(screen, R.id.insulin_type);
        // Row 1 of the insulin type list shows up as insulin_type 2 in the stored row.
        choose(1);
        type(screen, R.id.carbs, "50");
        type(screen, R.id.note, "lunch");
        // Two hours back, with seconds cleared by pick(), so utc(at) matches the stored minute
        // exactly.
        GregorianCalendar at = dateTime(screen, R.id.timestamp, -120);
        photo(screen, R.id.image1);
        screen.findViewById(R.id.save).performClick();
        app.run(100);

        String[] row = row(screen, "SELECT used, blood_sugar, insulin, insulin_type, carb, comment, recorded_at, status, guid FROM measure_blood_sugar");
        // The guid is generated on save, so row[8] is compared with itself; the other columns are
        // checked as values.
        assertArrayEquals(new String[] {"2", "6.5", "4", "2", "50", "lunch", utc(at), "0", row[8]}, row);
        // The photo's row points at the entry through measurement_guid and names its table.
        assertArrayEquals(new String[] {row[8], "0", "blood-sugar"}, row(screen, "SELECT measurement_guid, status, target_table FROM images"));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) screen.getSystemService(Activity.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarms.get(0).getType());
        // The after-meal reminder is due 75 minutes from now, within 5 seconds either way.
        assertEquals(75 * 60000, alarms.get(0).getTriggerAtMs() - SystemClock.elapsedRealtime(), 5000);

        // Opening with a guid loads the saved entry for editing; SELECTED_INDEX is handed back in
        // the result once the entry is deleted.
        BloodGlucose edit = (BloodGlucose) app.start(BloodGlucose.class, new Intent().putExtra("guid", row[8]).putExtra("SELECTED_INDEX", 3));
        assertEquals("117.0", field(edit, R.id.glucose).getText().toString());
        // Width 40 is the 40 by 30 thumbnail that photo() hands back, so the saved picture was
        // loaded again.
        assertEquals(40, shown(edit, R.id.image1).getWidth());
        delete(edit);
        assertEquals(3, shadowOf(edit).getResultIntent().getIntExtra("SELECTED_INDEX", -1));
        // Delete marks the entry and its image with status 2. With one row in each table, the join
        // yields a single row.
        assertArrayEquals(new String[] {"2", "2"}, row(screen, "SELECT s.status, i.status FROM measure_blood_sugar s, images i"));
    }

    @Test
    public void theMeasurementMomentsStillReadAfterARotation() {
        // Recreating the activity stands in for a rotation.
        app.start(BloodGlucose.class, new Intent());
        BloodGlucose screen = (BloodGlucose) app.recreate();
        TextView first = (TextView) ((ViewPager) screen.findViewById(R.id.options).findViewById(R.id.pager)).getChildAt(0);
        assertEquals(screen.getString(R.string.morning_fasting), first.getText().toString());
        // Alpha 0 would mean the text is drawn fully transparent even though it is set.
        assertNotEquals(0, Color.alpha(first.getCurrentTextColor()));
    }
}
