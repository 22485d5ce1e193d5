package com.dorlevex.medication_and_reminders;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dorlevex.Fresh;
import com.dorlevex.R;
import com.dorlevex.common.sliders.OptionSliderFragment;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.modell.local_storage.data.ImageContainer;
import com.dorlevex.modell.local_storage.data.MAlarm;
import com.dorlevex.modell.local_storage.data.MReminder;
import com.dorlevex.modell.local_storage.data.MVisitTypes;
import com.dorlevex.quick_add.BloodGlucose;
import com.dorlevex.quick_add.Form;
import com.dorlevex.quick_add.Visit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderAlarmTest extends Form {

    /**
     * Set in user() and shared by the helpers; alarm is the reminder's first daily time.
     */
    private Context context;
    private DBHandler db;
    private MAlarm alarm;

    /** A medication reminder with a picture and one daily time, armed as after a save or a sync. */
    @Override
    protected Activity user() {
        Activity activity = Fresh.activity();
        context = RuntimeEnvironment.getApplication();
        // The stored user id matches the reminder's user below.
        Storage.setUserId(activity, "42");
        db = DBHandler.getInstance(activity);
        MReminder reminder = new MReminder(context);
        reminder.setUser("42");
        reminder.setComment("Aspirin 100 mg");
        reminder.setItemGuid("med-aspirin-100-mg");
        db.updateReminders(reminder);
        alarm = new MAlarm(context);
        // The alarm belongs to the reminder through the reminder's guid.
        alarm.setReminderGuid(reminder.getGuid());
        db.updateAlarms(alarm);
        ImageContainer picture = new ImageContainer();
        // The picture is stored as image 0 under "reminder" with the reminder's guid and becomes
        // the notification's large icon.
        picture.setImage(context, 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        db.updateImages("reminder", picture, reminder.getGuid());
        new OriginalAlarmReceiver().setAlarm(context);
        return activity;
    }

    @Test
    public void anAlarmShowsTheReminderWithItsPictureAndThreeAnswers() throws Exception {
        Notification n = ring();
        assertEquals("Aspirin 100 mg", n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(n.getLargeIcon());
        // The actions are ordered take, snooze, skip; the other tests send them by these indexes.
        assertEquals("Take", n.actions[0].title);
        assertEquals("Snooze", n.actions[1].title);
        assertEquals("Skip", n.actions[2].title);
    }

    @Test
    public void takeSnoozeAndSkipAreStoredFromTheNotificationAndFromItsScreen() throws Exception {
        Notification n = ring();
        // Take stores action 1 and removes the notification.
        send(n.actions[0].actionIntent);
        assertEquals(1, lastAction());
        assertEquals(0, shadowOf(notifications()).size());
        send(n.actions[2].actionIntent);
        assertEquals(3, lastAction());
        // Skip stored 3 before this; snooze stores 2 and schedules a one-off alarm.
        send(n.actions[1].actionIntent);
        assertEquals(2, lastAction());
        assertSnoozed();

        n = ring();
        n.contentIntent.send();
        // The notification tap starts ReminderAction, and its recorded intent builds the screen.
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ReminderAction screen = Robolectric.buildActivity(ReminderAction.class, tap).setup().get();
        // Opening the answer screen clears the notification.
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals("Aspirin 100 mg", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        screen.findViewById(R.id.take).performClick();
        assertEquals(1, lastAction());
        assertTrue(screen.isFinishing());

        // A second screen from the same intent checks that back counts as a snooze.
        screen = Robolectric.buildActivity(ReminderAction.class, tap).setup().get();
        screen.onBackPressed();
        assertEquals(2, lastAction());
        assertSnoozed();
    }

    /** Snoozed, then taken when the snooze rings; the daily alarm rings again the next day. */
    @Test
    public void theDailyAlarmRingsEveryDayAndASnoozeRingsOnceBesideIt() throws Exception {
        // A snooze leaves two alarms for the same guid, the daily one and the one-off; ring()
        // fires the first one it finds.
        send(ring().actions[1].actionIntent);
        assertEquals(2, alarms().getScheduledAlarms().size());
        send(ring().actions[0].actionIntent);
        // After the take the first scheduled alarm still repeats daily, so the reminder rings
        // again.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().getScheduledAlarms().get(0).interval);
        assertNotNull(ring());
    }

    /** Two times of the reminder ring; the earlier one's notification opens the answer screen of its own time. */
    @Test
    public void eachAlarmsNotificationOpensTheAnswerOfItsOwnAlarm() throws Exception {
        // A second time of the same reminder, armed beside the first.
        MAlarm evening = new MAlarm(context);
        evening.setReminderGuid(alarm.getReminderGuid());
        db.updateAlarms(evening);
        new OriginalAlarmReceiver().setAlarm(context);
        Notification morning = ring();
        // Both notifications coexist because each is posted under its own guid.
        ring(evening.getGuid());
        morning.contentIntent.send();
        // The earlier notification's tap carries its own alarm guid, not the later one's.
        assertEquals(alarm.getGuid(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("guid"));
    }

    @Test
    public void theAfterMealReminderOpensBloodGlucoseAfterMeal() throws Exception {
        BloodGlucose glucose = (BloodGlucose) app.start(BloodGlucose.class, new Intent());
        type(glucose, R.id.glucose, "6.5");
        ((ViewPager) glucose.findViewById(R.id.options).findViewById(R.id.pager)).setCurrentItem(1);
        glucose.findViewById(R.id.save).performClick();
        app.run(100);

        // The after-meal save makes a reminder that rings under this fixed guid.
        Notification n = ring("thisisjustacustomreminder");
        assertEquals("After meal", n.extras.getString(Notification.EXTRA_TEXT));
        // The sound is the app's raw notification resource as an android.resource URI.
        assertEquals("android.resource://com.dorlevex/" + R.raw.notification, n.sound.toString());
        n.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        glucose = (BloodGlucose) app.start(BloodGlucose.class, tap);
        OptionSliderFragment options = (OptionSliderFragment) glucose.getSupportFragmentManager().findFragmentById(R.id.options);
        assertEquals(R.string.after_meal, options.getSelectedOption());
    }

    @Test
    public void eachVisitReminderOpensItsOwnVisit() throws Exception {
        String eyes = visit(0, "new glasses");
        String heart = visit(1, "heart check");
        // Visit reminders ring under the visit guid written twice; for a guid "abc" the key is
        // "abcabc".
        Notification n = ring(eyes + eyes);
        assertEquals(MVisitTypes.getName(context, db.getVisit(eyes).getVisitType()), n.extras.getString(Notification.EXTRA_TITLE));
        ring(heart + heart);
        // The heart visit has rung as well, so the eye visit's tap must still open its own note.
        n.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Visit.class.getName(), tap.getComponent().getClassName());
        assertEquals("new glasses", field((Visit) app.start(Visit.class, tap), R.id.note).getText().toString());
    }

    @Test
    public void anEditedVisitRingsWithItsNewNote() throws Exception {
        String guid = visit(0, "new glasses");
        // Reopens the saved visit by guid and saves a new note; the reminder must ring with it.
        save((Visit) app.start(Visit.class, new Intent().putExtra("guid", guid)), "contact lenses");
        assertEquals("contact lenses", ring(guid + guid).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void afterARebootTheAlarmsAreSetAgain() {
        ShadowAlarmManager.ScheduledAlarm daily = alarms().peekNextScheduledAlarm();
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(daily.operation);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, OriginalBootReceiver.class)));

        // The enabled boot receiver handles BOOT_COMPLETED once the main looper is idled and arms
        // one daily alarm again.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().peekNextScheduledAlarm().interval);
    }

    /** A new visit of the type in list row `row`, tomorrow, with the note. Answers its guid. */
    private String visit(int row, String note) {
        // Picks the visit type from list row row, then passes 24 * 60, that is 1440, to the Form
        // date helper.
        Visit screen = (Visit) app.start(Visit.class, new Intent());
        tap(screen, R.id.insulin_type);
        choose(row);
        dateTime(screen, R.id.visit_date, 24 * 60);
        return save(screen, note);
    }

    /** Types the note into the visit screen and saves it. Answers the visit's guid. */
    private String save(Visit screen, String note) {
        type(screen, R.id.note, note);
        screen.findViewById(R.id.save).performClick();
        app.run(100);
        // The saved visit's guid comes back in the screen's result under REMINDER_GUID.
        return shadowOf(screen).getResultIntent().getStringExtra("REMINDER_GUID");
    }

    /**
     * A snooze is an elapsed-realtime wakeup exactly 10 * 60 * 1000 = 600000 ms ahead; exact
     * equality needs the test clock not to move between scheduling and this check.
     */
    private void assertSnoozed() {
        ShadowAlarmManager.ScheduledAlarm next = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, next.type);
        assertEquals(SystemClock.elapsedRealtime() + 10 * 60 * 1000, next.triggerAtTime);
    }

    /**
     * Idling the main looper makes the receiver handle the intent before the test reads the
     * database.
     */
    private static void send(PendingIntent intent) throws Exception {
        intent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private Notification ring() throws Exception {
        return ring(alarm.getGuid());
    }

    /** Fires the next alarm of the guid, delivers its broadcast, runs the service it starts and answers the notification posted. */
    private Notification ring(String guid) throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getDataString().equals("myalarms://" + guid)) {
                alarms().fireAlarm(a);
                break;
            }
        }
        // Idling delivers the alarm broadcast; the service it starts is only recorded, so the test
        // builds and starts it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand is given flags 0 and start id 1.
        Service service = Robolectric.buildService(OriginalSchedulingService.class, started).create().startCommand(0, 1).get();
        // Polls every 20 ms for up to 5 s until the service stops itself, allowing for work that
        // ends after startCommand returns.
        long end = System.currentTimeMillis() + 5000;
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Notifications are posted with the guid as tag and guid.hashCode() as id.
        return shadowOf(notifications()).getNotification(guid, guid.hashCode());
    }

    private int lastAction() {
        // Rows are read newest first by rowid; the codes seen are 1 take, 2 snooze, 3 skip.
        Cursor c = db.getReadableDatabase().rawQuery("SELECT action FROM reminder_action ORDER BY rowid DESC", null);
        c.moveToFirst();
        int action = c.getInt(0);
        c.close();
        return action;
    }
}
