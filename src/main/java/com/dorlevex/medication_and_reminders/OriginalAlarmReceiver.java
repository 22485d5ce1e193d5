package com.dorlevex.medication_and_reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.data.MAlarm;

import java.util.ArrayList;

public class OriginalAlarmReceiver extends WakefulBroadcastReceiver
{
    /**
     * Prefix of every alarm's data URI. onReceive cuts off exactly this many characters to recover
     * the guid.
     */
    private static final String MYALARMS = "myalarms://";

    @Override
    public void onReceive (Context context, Intent intent)
    {
        Intent service = new Intent(context, OriginalSchedulingService.class);

        String uri = intent.getDataString();
        // name and comment arrive either as string resource ids (ints, from notifyAfterXMin) or as
        // plain strings (from setOneTimeAlarm). Each is read both ways; getIntExtra returns -1 for
        // a String extra, and getStringExtra returns null for an int extra.
        int name = intent.getIntExtra("name", -1);
        String stringname = intent.getStringExtra("name");
        int comment = intent.getIntExtra("comment", -1);
        String stringcomment = intent.getStringExtra("comment");
        String guid = uri.substring(MYALARMS.length(), uri.length());

        // The service checks the same pairs in the same order. Int extras lead to the
        // blood-glucose notification, string extras to the visit notification, and no extras to
        // the standard reminder.
        if(name != -1 && comment != -1)
        {
            service.putExtra("name", name);
            service.putExtra("comment", comment);
        }
        else if(stringname != null && stringcomment != null)
        {
            service.putExtra("name", stringname);
            service.putExtra("comment", stringcomment);
        }

        service.putExtra("guid", guid);

        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, service);
    }

    /**
     * Arms one RTC_WAKEUP alarm per stored MAlarm that repeats daily from its stored time. Each
     * guid gets its own PendingIntent (request code guid.hashCode()), so calling this again
     * replaces the existing alarms instead of duplicating them.
     */
    public void setAlarm(Context context)
    {
        activateBroadcastReceiver(context);

        DBHandler db = DBHandler.getInstance(context);
        ArrayList<MAlarm> alarms = db.getAlarms();
        db.close();

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        for(int i = 0; i < alarms.size(); i++)
        {
            PendingIntent alarmIntent = generateIntent(context, alarms.get(i).getGuid());

            // alarm will go off everyday until stopped
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                    alarms.get(i).getTime().getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                    alarmIntent);
        }

        // Enabling the boot receiver goes together with arming the daily alarms; cancelAlarm
        // disables it again.
        ComponentName receiver = new ComponentName(context, OriginalBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Fires ten minutes from now (INTERVAL_HOUR/6 is 60 / 6 minutes), measured on the
     * elapsed-realtime clock so that wall-clock changes do not move it. No extras are set, so the
     * service shows the standard reminder notification for the guid.
     */
    public void snooze (Context context, String guid)
    {
        // A one-shot PendingIntent of its own (request code next to the daily one's), so a snooze
        // rings once and leaves the daily alarm of the guid armed.
        Intent intent = new Intent(context, OriginalAlarmReceiver.class);
        intent.setData(Uri.parse(MYALARMS + guid));
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, guid.hashCode() + 1, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                + AlarmManager.INTERVAL_HOUR/6, alarmIntent);
    }

    // shows a notification after the given number of minutes
    public void notifyAfterXMin (Context context, int name, int comment, long mins)
    {
        // name and comment are string resource ids, and as ints they make the service show the
        // blood-glucose-after-meal notification. For example, mins = 90 sets the alarm 1000 * 60 *
        // 90 = 5,400,000 ms from now; mins is a long, so the product is computed as a long.
        Intent intent = new Intent(context, OriginalAlarmReceiver.class);
        intent.putExtra("name", name);
        intent.putExtra("comment", comment);

        // using one time intent
        String alarmGuid = "thisisjustacustomreminder";
        intent.setData(Uri.parse(MYALARMS + alarmGuid));

        // The fixed guid means only one such alarm is pending at a time. A new call replaces the
        // earlier one in AlarmManager, and FLAG_UPDATE_CURRENT gives it the new name and comment.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, alarmGuid.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * 60 * mins, alarmIntent);
    }

    /**
     * time is a wall-clock time in milliseconds, because the alarm uses RTC_WAKEUP. The string
     * name and comment make the service show the visit notification, whose tap opens Visit with
     * this guid.
     */
    public void setOneTimeAlarm (Context context, String guid, String name,
                                 String comment, long time)
    {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmMgr.set(AlarmManager.RTC_WAKEUP, time, generateOneTimeIntent (context, guid, name, comment));

        activateBroadcastReceiver(context);
    }

    /**
     * Cancels by building an equal PendingIntent. Matching uses the request code and
     * Intent.filterEquals, which ignores extras, so the guid alone decides which alarm is removed.
     */
    public void removeOneTimeAlarm (Context context, String guid, String name, String comment)
    {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmMgr.cancel(generateOneTimeIntent(context, guid, name, comment));
    }

    private PendingIntent generateOneTimeIntent (Context context, String guid, String name,
                                                 String comment)
    {
        Intent intent = new Intent(context, OriginalAlarmReceiver.class);
        intent.putExtra("name", name);
        intent.putExtra("comment", comment);
        intent.setData(Uri.parse(MYALARMS + guid));
        // FLAG_UPDATE_CURRENT gives an alarm armed again after an edit the visit's new extras.
        return PendingIntent.getBroadcast(context, guid.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Only guids stored in the database when this is called are cancelled.
     */
    public void cancelAlarm(Context context)
    {
        DBHandler db = DBHandler.getInstance(context);
        ArrayList<MAlarm> alarms = db.getAlarms();
        db.close();

        // If the alarm has been set, cancel it.
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        for(int i = 0; i < alarms.size(); i++)
        {
            alarmMgr.cancel(generateIntent(context, alarms.get(i).getGuid()));
        }

        ComponentName receiver = new ComponentName(context, OriginalBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        // A disabled receiver gets no broadcasts at all, including one-time and snooze alarms that
        // are still pending.
        deactivateBroadcastReceiver(context);
    }

    /**
     * setAlarm and cancelAlarm both build the daily PendingIntent here, so a cancel matches the
     * one that was armed.
     */
    private PendingIntent generateIntent(Context context, String guid)
    {
        Intent intent = new Intent(context, OriginalAlarmReceiver.class);
        intent.setData(Uri.parse(MYALARMS + guid));
        // Not one-shot: the repeating alarm sends it every day.
        return PendingIntent.getBroadcast(context, guid.hashCode(), intent, 0);
    }

    /**
     * Enables this manifest receiver so that it can receive the alarm broadcasts. DONT_KILL_APP
     * keeps the running app alive through the change.
     */
    private void activateBroadcastReceiver(Context context)
    {
        PackageManager pm  = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, OriginalAlarmReceiver.class);
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    private void deactivateBroadcastReceiver(Context context)
    {
        PackageManager pm  = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, OriginalAlarmReceiver.class);
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
