/*
 * Tests the visit diary, which only a registered user can use, so user() is overridden. The first
 * test makes an appointment a day ahead with a reminder, note and camera photo. It checks the
 * stored row, the photo row, the result intent and both alarms, then deletes the visit and checks
 * that the alarms are gone. The second test picks the visit date across a recreate and checks it
 * is shown and stored.
 */
package com.dorlevex.quick_add;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.dorlevex.Fresh;
import com.dorlevex.MediaStoreStandIn;
import com.dorlevex.R;
import com.dorlevex.modell.app_logic.LabCalc;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VisitTest extends Form {

    @Override
    protected Activity user() {
        // A new address on each run makes every test's account unique.
        return Fresh.registered("visit" + System.nanoTime() + "@example.com");
    }

    @Test
    public void anAppointmentIsStoredWithItsPhotoAndAlarmsAndItsDeleteCancelsThem() throws IOException {
        // Serves the MediaStore authority so the camera can be given an output uri.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        Visit screen = (Visit) app.start(Visit.class, new Intent());
        // On this screen the insulin_type field holds the visit types: 63 rows. Row 0 is stored as
        // visit type 51.
        tap(screen, R.id.insulin_type);
        assertEquals(63, list().getAdapter().getCount());
        choose(0);
        // A visit a day ahead makes the form an appointment: the title changes and the reminder
        // fields show.
        GregorianCalendar visit = dateTime(screen, R.id.visit_date, 24 * 60);
        assertEquals(screen.getString(R.string.appointment), screen.getTitle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.reminder_container).getVisibility());
        GregorianCalendar reminder = dateTime(screen, R.id.reminder_date, 60);
        type(screen, R.id.note, "eye check");
        screen.findViewById(R.id.take_picture).performClick();
        app.run(100);
        Intent camera = app.outside.get(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to the EXTRA_OUTPUT file, so the test writes a 40 by 30 JPEG there
        // itself.
        FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // No data intent comes back, because the photo is read from the file.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        app.run(100);
        // The pager shows one picture, page 1 of 1.
        assertEquals("1/1", ((TextView) screen.findViewById(R.id.page_indicator)).getText().toString());
        screen.findViewById(R.id.save).performClick();
        app.run(100);

        String[] row = row(screen, "SELECT visit_type, visit_date, reminder_date, comment, status, guid FROM visit_diary");
        assertArrayEquals(new String[] {"51", utc(visit), utc(reminder), "eye check", "0", row[5]}, row);
        assertArrayEquals(new String[] {row[5], "0", "visit"}, row(screen, "SELECT measurement_guid, status, target_table FROM images"));
        // Result code 1 after saving, with the visit type handed back as REMINDER_NAME.
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals(51, shadowOf(screen).getResultIntent().getIntExtra("REMINDER_NAME", 0));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) screen.getSystemService(Activity.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        // There are two alarms, the reminder first and then the visit, each within a second of the
        // picked minute.
        assertEquals(2, set.size());
        assertEquals(reminder.getTimeInMillis(), set.get(0).getTriggerAtMs(), 1000);
        assertEquals(visit.getTimeInMillis(), set.get(1).getTriggerAtMs(), 1000);

        // APPOINTMENT opens the saved visit as an appointment; VISIT_INDEX comes back after
        // delete.
        Visit edit = (Visit) app.start(Visit.class, new Intent().putExtra("guid", row[5]).putExtra("VISIT_INDEX", 2).putExtra(Visit.APPOINTMENT, true));
        assertEquals("eye check", field(edit, R.id.note).getText().toString());
        delete(edit);
        // Result code 2 after deleting, unlike the 1 after saving.
        assertEquals(2, shadowOf(edit).getResultCode());
        assertEquals(2, shadowOf(edit).getResultIntent().getIntExtra("VISIT_INDEX", -1));
        assertEquals("2", row(screen, "SELECT status FROM visit_diary")[0]);
        // Deleting the visit cancels both of its alarms.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aVisitDatePickedAcrossARotationIsShownAndStored() {
        Visit screen = (Visit) app.start(Visit.class, new Intent());
        tap(screen, R.id.insulin_type);
        choose(0);
        // The date picker is left open while the screen is recreated.
        tap(screen, R.id.visit_date);
        screen = (Visit) app.recreate();
        // The picker shown after the recreate takes a time 90 minutes back.
        GregorianCalendar visit = pick(-90);
        // The field on the new screen shows the picked time, so the pick reached it.
        assertEquals(LabCalc.formatDateTime(visit), field(screen, R.id.visit_date).getText().toString());
        screen.findViewById(R.id.save).performClick();
        app.run(100);
        assertEquals(utc(visit), row(screen, "SELECT visit_date FROM visit_diary")[0]);
    }
}
