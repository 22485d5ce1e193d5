package com.dorlevex.medication_and_reminders;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dorlevex.AppRunner;
import com.dorlevex.Fresh;
import com.dorlevex.R;
import com.dorlevex.common.sliders.OptionSliderFragment;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.modell.local_storage.data.ImageContainer;
import com.dorlevex.modell.local_storage.data.MAlarm;
import com.dorlevex.modell.local_storage.data.MReminder;
import com.dorlevex.modell.local_storage.data.MVisit;
import com.dorlevex.modell.local_storage.data.MVisitTypes;
import com.dorlevex.quick_add.BloodGlucose;
import com.dorlevex.quick_add.Visit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmTest {

    private Context context;
    private DBHandler db;
    private MAlarm alarm;

    /** A medication reminder with a picture and one daily time, armed as after a save or a sync. */
    @Before
    public void setUp() {
        Activity activity = Fresh.activity();
        context = RuntimeEnvironment.getApplication();
        Storage.setUserId(activity, "42");
        db = DBHandler.getInstance(activity);
        MReminder reminder = new MReminder(context);
        reminder.setUser("42");
        reminder.setComment("Aspirin 100 mg");
        reminder.setItemGuid("med-aspirin-100-mg");
        db.updateReminders(reminder);
        alarm = new MAlarm(context);
        alarm.setReminderGuid(reminder.getGuid());
        db.updateAlarms(alarm);
        ImageContainer picture = new ImageContainer();
        picture.setImage(context, 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        db.updateImages("reminder", picture, reminder.getGuid());
        new OriginalAlarmReceiver().setAlarm(context);
    }

    @Test
    public void anAlarmShowsTheReminderWithItsPictureAndThreeAnswers() throws Exception {
        Notification n = ring();
        assertEquals("Aspirin 100 mg", n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(n.getLargeIcon());
        assertEquals("Take", n.actions[0].title);
        assertEquals("Snooze", n.actions[1].title);
        assertEquals("Skip", n.actions[2].title);
    }

    @Test
    public void takeSnoozeAndSkipAreStoredFromTheNotificationAndFromItsScreen() throws Exception {
        Notification n = ring();
        send(n.actions[0].actionIntent);
        assertEquals(1, lastAction());
        assertEquals(0, shadowOf(notifications()).size());
        send(n.actions[2].actionIntent);
        assertEquals(3, lastAction());
        send(n.actions[1].actionIntent);
        assertEquals(2, lastAction());
        assertSnoozed();

        n = ring();
        n.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ReminderAction screen = Robolectric.buildActivity(ReminderAction.class, tap).setup().get();
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals("Aspirin 100 mg", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        screen.findViewById(R.id.take).performClick();
        assertEquals(1, lastAction());
        assertTrue(screen.isFinishing());

        screen = Robolectric.buildActivity(ReminderAction.class, tap).setup().get();
        screen.onBackPressed();
        assertEquals(2, lastAction());
        assertSnoozed();
    }

    @Test
    public void theAfterMealReminderOpensBloodGlucoseAfterMeal() throws Exception {
        AppRunner app = new AppRunner(false);
        BloodGlucose glucose = (BloodGlucose) app.start(BloodGlucose.class, new Intent());
        ((TextView) glucose.getSupportFragmentManager().findFragmentById(R.id.glucose).getView().findViewById(R.id.editText)).setText("6.5");
        ((ViewPager) glucose.findViewById(R.id.options).findViewById(R.id.pager)).setCurrentItem(1);
        glucose.findViewById(R.id.save).performClick();
        app.run(100);

        Notification n = ring("thisisjustacustomreminder");
        assertEquals("After meal", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("android.resource://com.dorlevex/" + R.raw.notification, n.sound.toString());
        n.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        glucose = (BloodGlucose) app.start(BloodGlucose.class, tap);
        OptionSliderFragment options = (OptionSliderFragment) glucose.getSupportFragmentManager().findFragmentById(R.id.options);
        assertEquals(R.string.after_meal, options.getSelectedOption());
    }

    @Test
    public void aVisitReminderOpensTheVisit() throws Exception {
        AppRunner app = new AppRunner(false);
        Visit visit = (Visit) app.start(Visit.class, new Intent());
        visit.getSupportFragmentManager().findFragmentById(R.id.insulin_type).getView().performClick();
        app.run(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        visit.getSupportFragmentManager().findFragmentById(R.id.visit_date).getView().performClick();
        app.run(100);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(new GregorianCalendar().get(Calendar.YEAR) + 1, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(100);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(100);
        visit.findViewById(R.id.save).performClick();
        app.run(100);

        MVisit saved = db.getVisits(-1, true).get(0);
        String guid = saved.getGuid();
        Notification n = ring(guid + guid);
        assertEquals(MVisitTypes.getName(context, saved.getVisitType()), n.extras.getString(Notification.EXTRA_TITLE));
        n.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Visit.class.getName(), tap.getComponent().getClassName());
        assertEquals(guid + guid, tap.getStringExtra("guid"));
    }

    @Test
    public void afterARebootTheAlarmsAreSetAgain() {
        ShadowAlarmManager.ScheduledAlarm daily = alarms().peekNextScheduledAlarm();
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(daily.operation);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, OriginalBootReceiver.class)));

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().peekNextScheduledAlarm().interval);
    }

    private void assertSnoozed() {
        ShadowAlarmManager.ScheduledAlarm next = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, next.type);
        assertEquals(SystemClock.elapsedRealtime() + 10 * 60 * 1000, next.triggerAtTime);
    }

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

    /** Fires the alarm of the guid, delivers its broadcast, runs the service it starts and answers the notification posted. */
    private Notification ring(String guid) throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getDataString().equals("myalarms://" + guid)) {
                alarms().fireAlarm(a);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Service service = Robolectric.buildService(OriginalSchedulingService.class, started).create().startCommand(0, 1).get();
        long end = System.currentTimeMillis() + 5000;
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return shadowOf(notifications()).getNotification(guid, guid.hashCode());
    }

    private int lastAction() {
        Cursor c = db.getReadableDatabase().rawQuery("SELECT action FROM reminder_action ORDER BY rowid DESC", null);
        c.moveToFirst();
        int action = c.getInt(0);
        c.close();
        return action;
    }
}
