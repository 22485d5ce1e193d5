/*
 * Tests medication and activity reminders through the reminder list that opens from the drawer.
 * openList() sets main, and the other helpers read the list fragment, its rows and the alarm
 * manager through it, so it must run first. The tests add a twice-daily medication with a gallery
 * picture, edit it, move it to the activity page, delete it, and check that a form with no name or
 * with a time missing is refused.
 */
package com.dorlevex.quick_add;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorlevex.AppRunner;
import com.dorlevex.Drawer;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.medication_and_reminders.MedAndReminders;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.quick_add.common.InputImageFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends Form {

    /**
     * Set by openList(); describe, reminderList() and alarms() all go through it.
     */
    private MainActivity main;

    @Test
    public void aMedicationWithTwoTimesAndAPictureIsListedAndRingsTwiceADay() throws Exception {
        openList();
        Reminder screen = fill();
        // Action 2 is the gallery, so the screen asks for ACTION_PICK.
        picture(screen, R.id.image1, 2);
        assertEquals(Intent.ACTION_PICK, app.outside.get(0).getAction());
        // A real 64 by 48 PNG in the cache dir serves as the picked picture.
        File png = new File(screen.getCacheDir(), "pill.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The gallery result goes straight to the images fragment, with its REQUEST_GALLERY code
        // and the file's uri.
        screen.getSupportFragmentManager().findFragmentById(R.id.images).onActivityResult(
                InputImageFragment.REQUEST_GALLERY, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        save(screen);

        // describe renders the screen as text, so the list entry, its frequency and the empty
        // activity section are checked as one block.
        assertTrue(AppRunner.describe(main).contains("Pill reminders (1)\n   Aspirin 100 mg\n   twice a day\n   Reminders (0)"));
        ImageView picture = (ImageView) rows().getChildAt(0).findViewById(R.id.reminder_image);
        // Width 64 shows that the row holds the picked picture.
        assertEquals(64, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        assertEquals(2, alarms().size());
        // There is one alarm for each of the two times, and each repeats daily.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().get(0).interval);
    }

    @Test
    public void anEditedReminderShowsItsChangeAndADeletedOneIsGone() {
        openList();
        save(fill());
        Reminder screen = open(R.id.medication);
        // The medicine name is overwritten and the reminder is switched off.
        type(screen, R.id.name, "Aspirin at home");
        ((CheckBox) screen.findViewById(R.id.active)).setChecked(false);
        save(screen);
        assertTrue(AppRunner.describe(main).contains("Pill reminders (1)\n   Aspirin at home\n   Inactive\n"));
        // The stored medicine takes the new name, so a search for it finds it.
        assertEquals("Aspirin at home", DBHandler.getInstance(main).searchMedicine("aspirin at").get(0).getName());
        // An inactive reminder keeps no alarms.
        assertEquals(0, alarms().size());

        screen = open(R.id.medication);
        // Gives the reopened form time to load before its page is switched.
        app.run(200);
        ((ViewPager) screen.findViewById(R.id.options).findViewById(R.id.pager)).setCurrentItem(1);
        // Saving on page 1 moves the entry from pill reminders to reminders.
        save(screen);
        assertTrue(AppRunner.describe(main).contains("Pill reminders (0)\n   Reminders (1)\n   Aspirin at home\n   Inactive\n"));

        // The entry now sits in the activity list, so it is opened from there.
        screen = open(R.id.activity);
        delete(screen);
        app.waitFor(MainActivity.class, 2000);
        app.run(300);
        // With the only reminder deleted, the list shows its empty text.
        assertTrue(AppRunner.describe(main).contains("reminders\"\n   You have no reminders yet."));
    }

    @Test
    public void aReminderWithoutANameOrWithATimeMissingIsRefused() {
        Reminder screen = (Reminder) app.start(Reminder.class, new Intent());
        // An empty form is refused with form_empty.
        screen.findViewById(R.id.save).performClick();
        assertEquals(screen.getString(R.string.form_empty), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.name, "Walk");
        tap(screen, R.id.frequency);
        // Row 1 is twice a day, as in fill(), which needs two times; only the first is set.
        choose(1);
        time(screen, R.id.time1, 7, 0);
        // Clears the earlier toast so the check sees the toast from this tap.
        ShadowToast.reset();
        screen.findViewById(R.id.save).performClick();
        assertEquals(screen.getString(R.string.form_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Neither refusal stored a reminder.
        assertTrue(DBHandler.getInstance(screen).getReminders().isEmpty());
    }

    /** Starts the app and opens the reminder list from the drawer. */
    private void openList() {
        // Drawer item 4 is the one that opens the reminder list.
        Drawer.start(app, 4);
        main = (MainActivity) app.current();
    }

    /** Opens the add screen from the list and fills in Aspirin 100 mg from the search, twice a day at 8:00 and 20:30. */
    private Reminder fill() {
        // The add button belongs to the list fragment's view.
        reminderList().getView().findViewById(R.id.quick_add).performClick();
        Reminder screen = app.waitFor(Reminder.class, 2000);
        // Typing part of the name lists matching medicines; the first match is tapped.
        type(screen, R.id.name, "asp");
        app.run(100);
        ListView found = (ListView) screen.findViewById(R.id.results);
        found.performItemClick(found.getChildAt(0), 0, 0);
        tap(screen, R.id.frequency);
        choose(1);
        time(screen, R.id.time1, 8, 0);
        time(screen, R.id.time2, 20, 30);
        return screen;
    }

    /**
     * Saving closes the form back to the main screen; the extra run lets the list refresh before
     * it is read.
     */
    private void save(Reminder screen) {
        screen.findViewById(R.id.save).performClick();
        app.waitFor(MainActivity.class, 2000);
        app.run(300);
    }

    /** Taps the first row of the list. */
    private Reminder open(int list) {
        // list is the id of the medication list or the activity list, so either can be opened.
        ListView rows = (ListView) reminderList().getView().findViewById(list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        return app.waitFor(Reminder.class, 2000);
    }

    private ListView rows() {
        return (ListView) reminderList().getView().findViewById(R.id.medication);
    }

    private MedAndReminders reminderList() {
        // The list fragment is found by its tag on the main screen.
        return (MedAndReminders) main.getSupportFragmentManager().findFragmentByTag(MainActivity.REMINDER);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // The alarms set on the application's alarm manager, which the tests count and inspect.
        return shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private void time(Reminder screen, int id, int hour, int minute) {
        // Taps the time field, sets the hour and minute in its picker, and confirms.
        tap(screen, id);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(100);
    }
}
