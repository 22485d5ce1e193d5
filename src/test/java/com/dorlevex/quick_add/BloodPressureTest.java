/*
 * Tests the blood pressure form by saving a measurement through its Save button, then editing the
 * systole through the menu's save, then deleting it. After each step the stored row is checked by
 * its guid.
 */
package com.dorlevex.quick_add;

import android.content.Intent;

import com.dorlevex.R;

import org.junit.Test;

import java.util.GregorianCalendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BloodPressureTest extends Form {

    @Test
    public void aMeasurementIsStoredEditedAndDeleted() {
        BloodPressure screen = (BloodPressure) app.start(BloodPressure.class, new Intent());
        type(screen, R.id.systole, "135");
        type(screen, R.id.diastole, "85");
        type(screen, R.id.pulse, "72");
        type(screen, R.id.note, "after a walk");
        GregorianCalendar at = dateTime(screen, R.id.timestamp, -30);
        screen.findViewById(R.id.save).performClick();
        app.run(100);
        String query = "SELECT high_value, low_value, pulse, comment, recorded_at, status, guid FROM measure_blood_pressure";
        String[] row = row(screen, query);
        // Only the guid is compared with itself, because it is generated on save.
        assertArrayEquals(new String[] {"135", "85", "72", "after a walk", utc(at), "0", row[6]}, row);

        BloodPressure edit = (BloodPressure) app.start(BloodPressure.class, new Intent().putExtra("guid", row[6]).putExtra("SELECTED_INDEX", 0));
        assertEquals("after a walk", field(edit, R.id.note).getText().toString());
        type(edit, R.id.systole, "128");
        // Saves through the action bar menu rather than the on-screen button.
        shadowOf(edit).clickMenuItem(R.id.action_save);
        app.run(100);
        // Only high_value changes. The time, comment and guid stay the same, so the edit updates
        // the same row.
        assertArrayEquals(new String[] {"128", "85", "72", "after a walk", utc(at), "0", row[6]}, row(screen, query));

        edit = (BloodPressure) app.start(BloodPressure.class, new Intent().putExtra("guid", row[6]).putExtra("SELECTED_INDEX", 0));
        delete(edit);
        // Still one row, now with status 2, so delete marks the measurement instead of removing
        // it.
        assertArrayEquals(new String[] {"1", "2"}, row(screen, "SELECT count(*), max(status) FROM measure_blood_pressure"));
    }
}
