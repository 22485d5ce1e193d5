/*
 * Tests the visits list with a guest user and three stored visits: one 3 days ahead and two in the
 * past. Upcoming visits appear under an Appointments header and past ones under History, with the
 * header only on the first row of each group. rows() renders each row as header, type name and
 * comment so whole lists can be compared. The test then filters by type, opens both add screens,
 * edits one visit's note and deletes another, checking the reloaded list after each return to
 * MainActivity.
 */
package com.dorlevex.visit_modul;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevex.AppRunner;
import com.dorlevex.Drawer;
import com.dorlevex.Fresh;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.data.MVisit;
import com.dorlevex.modell.local_storage.data.MVisitTypes;
import com.dorlevex.quick_add.Visit;
import com.dorlevex.quick_add.common.InputFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisitsTest {

    @Test
    public void visitsAreListedFilteredAddedOpenedChangedAndDeleted() {
        Activity a = Fresh.guest();
        // Type names come from MVisitTypes, so the expected rows follow whatever strings the app
        // shows.
        String first = MVisitTypes.getName(a, 1), second = MVisitTypes.getName(a, 2);
        visit(a, 1, 3, "dentist");
        MVisit past = visit(a, 2, -2, "skin check");
        visit(a, 1, -10, "old");
        AppRunner app = new AppRunner(false);
        Visits visits = (Visits) Drawer.start(app, 3);
        ListView list = (ListView) visits.getView().findViewById(R.id.medication);
        // The future visit comes first, then the past ones newest first (-2 days before -10).
        assertEquals(Arrays.asList("Appointments " + first + " dentist", "History " + second + " skin check",
                first + " old"), rows(list));

        InputFragment type = (InputFragment) visits.getChildFragmentManager().findFragmentById(R.id.insulin_type);
        // The All entry must be row 0 of the popup.
        assertEquals(0, pick(app, type, a.getString(R.string.all)));
        pick(app, type, first);
        // Filtering to type 1 drops the skin check, so the History header moves to the old visit.
        assertEquals(Arrays.asList("Appointments " + first + " dentist", "History " + first + " old"), rows(list));
        pick(app, type, a.getString(R.string.all));
        assertEquals(3, list.getAdapter().getCount());

        visits.getView().findViewById(R.id.appointment).performClick();
        Visit add = app.waitFor(Visit.class, 2000);
        // The default false makes a missing APPOINTMENT extra fail; the appointment button must
        // pass true.
        assertTrue(add.getIntent().getBooleanExtra(Visit.APPOINTMENT, false));
        add.finish();
        app.waitFor(MainActivity.class, 2000);
        visits.getView().findViewById(R.id.medical_record).performClick();
        add = app.waitFor(Visit.class, 2000);
        // Here the default is true, so only an explicit false passes.
        assertFalse(add.getIntent().getBooleanExtra(Visit.APPOINTMENT, true));
        add.finish();
        app.waitFor(MainActivity.class, 2000);

        // Row 1 is the skin check, and the guid extra shows the row opens that stored visit.
        list.performItemClick(null, 1, 1);
        Visit open = app.waitFor(Visit.class, 2000);
        assertEquals(past.getGuid(), open.getIntent().getStringExtra("guid"));
        ((InputFragment) open.getSupportFragmentManager().findFragmentById(R.id.note)).setText("rash gone");
        open.findViewById(R.id.save).performClick();
        app.waitFor(MainActivity.class, 2000);
        app.run(300);
        assertEquals("History " + second + " rash gone", rows(list).get(1));

        list.performItemClick(null, 0, 0);
        open = app.waitFor(Visit.class, 2000);
        // Row 0 is the dentist appointment; the delete menu item asks for confirmation, and the
        // positive button gives it.
        shadowOf(open).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.waitFor(MainActivity.class, 2000);
        app.run(300);
        // With the only appointment gone, the History header now heads row 0.
        assertEquals(Arrays.asList("History " + second + " rash gone", first + " old"), rows(list));
    }

    private static MVisit visit(Activity a, int type, int days, String comment) {
        MVisit v = new MVisit(a);
        v.setVisitType(type);
        GregorianCalendar date = new GregorianCalendar();
        date.add(GregorianCalendar.DAY_OF_MONTH, days);
        v.setVisitDate(date);
        v.setComment(comment);
        DBHandler.getInstance(a).updateVisit(v);
        return v;
    }

    /** Taps the type filter and the popup's row that shows text; answers that row's index. */
    private static int pick(AppRunner app, InputFragment type, String text) {
        type.getView().performClick();
        app.run(200);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // at stays -1 when no row matches, and the loop stops at the first match.
        int at = -1;
        for (int i = 0; i < items.getAdapter().getCount() && at < 0; i++) {
            if (text.equals(items.getAdapter().getItem(i))) at = i;
        }
        items.performItemClick(null, at, at);
        app.run(300);
        return at;
    }

    /** Each row as shown: its header (if any), its name without the date, its comment. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView header = (TextView) row.findViewById(R.id.header);
            String name = ((TextView) row.findViewById(R.id.reminder_name)).getText().toString();
            // The name text holds the type name, a newline and the date; cutting at the first
            // newline keeps only the type name.
            rows.add((header == null ? "" : header.getText() + " ") + name.substring(0, name.indexOf('\n')) + " "
                    + ((TextView) row.findViewById(R.id.reminder_status_and_frequency)).getText());
        }
        return rows;
    }
}
