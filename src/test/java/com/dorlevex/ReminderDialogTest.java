/*
 * Checks that answering a reminder's dialog records an action. A reminder is stored for a guest,
 * then the app is started with that reminder's guid and the time guid 'time-1'. A row of the
 * latest dialog is clicked, and the newest reminder_action row for that time is read back. Rows 0
 * and 2 are expected to store actions 1 and 3.
 */
package com.dorlevex;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;

import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.data.MReminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReminderDialogTest {

    @Test
    public void theReminderDialogStoresTheChosenAction() {
        Activity activity = Fresh.guest();
        DBHandler db = DBHandler.getInstance(activity);
        MReminder reminder = new MReminder(activity);
        reminder.setComment("Aspirin 100 mg");
        reminder.setItemGuid("med-aspirin-100-mg");
        db.updateReminders(reminder);

        // Each call to answer starts a new AppRunner, but both calls write to the same table under
        // the same time guid.
        assertEquals(1, answer(reminder, 0));
        assertEquals(3, answer(reminder, 2));
    }

    /** Starts the app with a reminder's extras, picks the dialog's row and answers the action stored. */
    private static int answer(MReminder reminder, int row) {
        AppRunner app = new AppRunner(false);
        app.start(MainActivity.class, new Intent().putExtra("reminder_guid", reminder.getGuid()).putExtra("guid", "time-1"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, row, row);
        app.run(200);
        // Both answers write rows for 'time-1', so ordering by rowid descending puts the row from
        // this click first.
        Cursor c = DBHandler.getInstance(app.current()).getReadableDatabase()
                .rawQuery("SELECT action FROM reminder_action WHERE time_guid = 'time-1' ORDER BY rowid DESC", null);
        c.moveToFirst();
        // Column 0 is the action, the only column selected.
        int action = c.getInt(0);
        c.close();
        return action;
    }
}
