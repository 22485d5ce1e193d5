package com.dorlevex.medication_and_reminders;

import android.app.IntentService;
import android.content.Intent;

/**
 * Picks the kind of notification from the extras that OriginalAlarmReceiver forwarded.
 */
public class OriginalSchedulingService extends IntentService
{
    public OriginalSchedulingService()
    {
        super("SchedulingService");
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */

    @Override
    protected void onHandleIntent (Intent intent)
    {
        int name = intent.getIntExtra("name", -1);
        String stringname = intent.getStringExtra("name");
        int comment = intent.getIntExtra("comment", -1);
        String stringcomment = intent.getStringExtra("comment");

        // Int resource ids come from notifyAfterXMin and open blood glucose entry. Strings come
        // from setOneTimeAlarm and open the visit for that guid. Otherwise this is a daily
        // medication alarm.
        if(name != -1 && comment != -1)
        {
            CustomNotification.show(getApplicationContext(), intent.getStringExtra("guid"),
                    name, comment, CustomNotification.ACTION_BG_AFTER_MEAL);
        }
        else if (stringname != null && stringcomment != null)
        {
            CustomNotification.show(getApplicationContext(), intent.getStringExtra("guid"),
                    stringname, stringcomment, CustomNotification.ACTION_VISIT);

        }
        else
            ReminderNotification.show(getApplicationContext(), intent.getStringExtra("guid"));


        // Release the wake lock provided by the WakefulBroadcastReceiver.
        OriginalAlarmReceiver.completeWakefulIntent(intent);
    }
}
