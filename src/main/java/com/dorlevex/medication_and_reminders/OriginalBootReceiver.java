package com.dorlevex.medication_and_reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * AlarmManager forgets every alarm when the device restarts. OriginalAlarmReceiver.setAlarm enables
 * this receiver and cancelAlarm disables it, so after a boot the stored alarms are scheduled again
 * only while reminders are armed.
 */
public class OriginalBootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
        {
            new OriginalAlarmReceiver().setAlarm(context);
        }
    }
}
