/*
 * Drives the blood pressure trends page through its view-all-data list. Records are created with
 * TrendsTest.bp, and the list's adapter items are compared with strings built from each record's
 * own time. Tapping the first row opens that record in the BloodPressure form, and deleting it
 * there must leave one row in the same list object.
 */
package com.dorlevex.dashboard_and_trends.trends;

import android.widget.ListView;

import com.dorlevex.R;
import com.dorlevex.dashboard_and_trends.trends.common.ViewAllData;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.data.MBloodPressure;
import com.dorlevex.quick_add.BloodPressure;
import com.dorlevex.quick_add.Form;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ViewAllDataTest extends Form {

    /**
     * Reads the adapter's items rather than the child views, so rows that are not laid out still
     * count; an empty adapter gives an empty list.
     */
    private static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        return rows;
    }

    @Test
    public void theBloodPressurePageListsTheWeeksRecordsARowOpensItsEntryAndDeletingItThereDropsTheRow() {
        MBloodPressure last = TrendsTest.bp(user, "150", "95", "80", 1, "");
        MBloodPressure first = TrendsTest.bp(user, "130", "85", "70", 60, "");
        TrendsTest.bp(user, "120", "80", "60", 240, "");
        // Opens the page TrendsTest.page returns for index 1 and taps its view-all-data button.
        TrendsTest.page(app, 1).findViewById(R.id.view_all_data).performClick();
        ListView list = (ListView) app.waitFor(ViewAllData.class, 2000).findViewById(R.id.medication);
        // Each expected row is LabCalc's formatting of the record's stored time, then
        // systole/diastole in mmHg; the list must hold the 150 record, then the 130 record, and
        // not the third one.
        String lastRow = LabCalc.formatDateTime(last.getRecordedAtCalendar()) + ", 150/95 mmHg";
        String firstRow = LabCalc.formatDateTime(first.getRecordedAtCalendar()) + ", 130/85 mmHg";
        assertEquals(Arrays.<Object>asList(lastRow, firstRow), rows(list));

        // Position 0 is the 150 record's row, so its form must show 150 as systole.
        list.performItemClick(list.getChildAt(0), 0, 0);
        BloodPressure edit = app.waitFor(BloodPressure.class, 2000);
        assertEquals("150", field(edit, R.id.systole).getText().toString());
        delete(edit);
        // The list captured earlier is read again, so its adapter must reflect the deletion once
        // the list screen is back.
        app.waitFor(ViewAllData.class, 2000);
        assertEquals(Arrays.<Object>asList(firstRow), rows(list));
    }
}
