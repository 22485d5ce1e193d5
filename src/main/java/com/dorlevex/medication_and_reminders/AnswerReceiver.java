/*
 * Handles the buttons on a reminder notification. It dismisses the notification named by the
 * "guid" extra, looks up the reminder from "reminder_guid", and records the chosen action against
 * that reminder's item. The intent's action is compared with three string resources: take stores
 * 1, snooze stores 2 and re-arms the alarm through OriginalAlarmReceiver.snooze, and skip stores
 * 3. Any other action records nothing.
 */
package com.dorlevex.medication_and_reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlevex.R;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.data.MReminder;

public class AnswerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive (Context context, Intent intent)
    {
        DBHandler db = DBHandler.getInstance(context);

        String reminderGuid = intent.getStringExtra("reminder_guid");
        String guid = intent.getStringExtra("guid");

        // close the current notification
        if(guid != null)
            ReminderNotification.cancel(context, guid);

        // The cancel above runs before this check, so the notification closes even when no
        // reminder guid was sent or the reminder no longer exists.
        if(reminderGuid != null)
        {
            // get the reminder
            MReminder reminder = db.getReminder(reminderGuid);

            if(reminder != null)
            {
                // get the item
                String itemGuid = reminder.getItemGuid();
                String action = intent.getAction();

                // store the chosen action for the item
                if(action.equals(context.getString(R.string.ACTION_TAKE)))
                {
                    db.updateReminderAction(itemGuid, guid, 1);
                }
                else if(action.equals(context.getString(R.string.ACTION_SNOOZE)))
                {
                    // The notification guid, not the reminder guid, goes to snooze. The snoozed
                    // alarm therefore comes back with that same guid and shows the standard
                    // reminder notification again.
                    db.updateReminderAction(itemGuid, guid, 2);

                    OriginalAlarmReceiver alarm = new OriginalAlarmReceiver();
                    alarm.snooze(context, guid);
                }
                else if(action.equals(context.getString(R.string.ACTION_SKIP)))
                {
                    db.updateReminderAction(itemGuid, guid, 3);
                }
            }
        }
    }
}
