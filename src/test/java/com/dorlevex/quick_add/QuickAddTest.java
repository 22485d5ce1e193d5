/*
 * Tests the quick-add list that opens from the dashboard menu. Its rows open the diaries in a
 * fixed order, and the medical visit row only opens for an account. A second test presses the
 * on-screen Save on empty or half-filled forms and checks that each is refused with its message
 * and that no table gets a row.
 */
package com.dorlevex.quick_add;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.modell.local_storage.Storage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class QuickAddTest extends Form {

    private void tapRow(int row) {
        // Rows are read from the screen that is current at the time of the tap.
        ListView rows = (ListView) app.current().findViewById(R.id.medication);
        // The row's view is built from the adapter for the click.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        app.run(100);
    }

    @Test
    public void theDashboardsQuickAddOpensEachDiaryAndMedicalRecordsOnlyForAnAccount() {
        app.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // Start-up is given up to 20 seconds before the menu's quick add is tapped.
        shadowOf(app.waitFor(MainActivity.class, 20000)).clickMenuItem(R.id.quick_add);
        assertEquals(6, ((ListView) app.waitFor(QuickAdd.class, 2000).findViewById(R.id.medication)).getAdapter().getCount());
        Class<?>[] opens = {BloodGlucose.class, BloodPressure.class, Weigh.class, Reminder.class, LabResults.class};
        for (int row = 0; row < opens.length; row++) {
            // Each tap leaves for another screen, so every row after the first needs a new
            // quick-add screen.
            if (row > 0) {
                app.start(QuickAdd.class, new Intent());
            }
            tapRow(row);
            assertSame(opens[row], app.current().getClass());
        }

        // Row 5, the sixth, is refused for the guest this test runs as: a toast shows and the
        // quick-add screen stays current.
        Activity quick = app.start(QuickAdd.class, new Intent());
        tapRow(5);
        assertEquals(quick.getString(R.string.must_register_for_this), ShadowToast.getTextOfLatestToast());
        assertSame(quick, app.current());
        // After the stored user type is set to 4, the same row opens the visit form.
        Storage.setUserType(quick, 4);
        tapRow(5);
        app.waitFor(Visit.class, 1000);
    }

    /** The on-screen Save runs the same check as the menu's: an empty form stores nothing and stays open. */
    @Test
    public void theSaveButtonRefusesAnIncompleteForm() {
        // forms and messages run in parallel: entry i is expected to show message i.
        Class<?>[] forms = {BloodGlucose.class, BloodPressure.class, Weigh.class, Visit.class};
        int[] messages = {R.string.form_empty, R.string.wrone_pb_data, R.string.wrong_body_data, R.string.form_empty};
        for (int i = 0; i < forms.length; i++) {
            Activity form = app.start(forms[i].asSubclass(Activity.class), new Intent());
            if (form instanceof BloodPressure) {
                // Only one of the pressure values is given, so a half-filled form is checked too.
                type((BloodPressure) form, R.id.systole, "120");
            }
            if (form instanceof Weigh) {
                // Only the weight is given, without a height.
                type((Weigh) form, R.id.weigh, "70");
            }
            form.findViewById(R.id.save).performClick();
            app.run(100);
            assertFalse(form.isFinishing());
            assertEquals(form.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        for (String table : new String[] {"measure_blood_sugar", "measure_blood_pressure", "measure_body_stat", "visit_diary"}) {
            // row() returns null when a query finds nothing. The cast holds because the last form
            // started, the visit, is still current.
            assertNull(row((Visit) app.current(), "SELECT * FROM " + table));
        }
    }
}
