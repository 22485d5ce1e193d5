/*
 * Tests the lab results screen. Each lab test is found through the action bar search, tapped, and
 * given a value in a separate value form. The screen then lists the test with its value and unit.
 * Saving stores all the entered values under a single guid.
 */
package com.dorlevex.quick_add;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevex.R;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LabResultsTest extends Form {

    /** Searches the catalogue in the action bar, taps the test and enters its value. */
    private void enter(LabResults screen, String search, String value, String shown) {
        // Opens the search, whose action bar view becomes the text field typed into next.
        shadowOf(screen).clickMenuItem(R.id.search);
        ((TextView) screen.getSupportActionBar().getCustomView()).setText(search);
        ListView list = (ListView) screen.findViewById(R.id.results);
        // The search must narrow the catalogue to exactly one test, which is then tapped as row 0.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // The value form opens as its own activity; the test waits up to a second for it.
        LabResultValue form = app.waitFor(LabResultValue.class, 1000);
        type(form, R.id.value, value);
        shadowOf(form).clickMenuItem(R.id.action_save);
        app.waitFor(LabResults.class, 1000);
        // The list now shows the test's name over its value and unit, such as "Glucose\n5.2
        // mmol/L".
        assertTrue(((ArrayAdapter<String>) list.getAdapter()).getPosition(shown) >= 0);
        // Closes the search so the next call starts from the plain list.
        screen.onBackPressed();
    }

    @Test
    public void searchedTestsTakeValuesThatAreStoredUnderOneEntry() {
        LabResults screen = (LabResults) app.start(LabResults.class, new Intent());
        enter(screen, "gluc", "5.2", "Glucose\n5.2 mmol/L");
        enter(screen, "a1c", "6.1", "HbA1c\n6.1 %");
        screen.findViewById(R.id.save).performClick();
        app.run(100);
        // Glucose is stored with lab and unit 1 and HbA1c with 2, both under one guid and not yet
        // marked deleted.
        assertArrayEquals(new String[] {"1:1:5.2 2:2:6.1", "1", "0"}, row(screen,
                "SELECT group_concat(lab_id || ':' || unit_id || ':' || value, ' '), count(DISTINCT guid), max(status) FROM measure_lab_results"));
    }
}
