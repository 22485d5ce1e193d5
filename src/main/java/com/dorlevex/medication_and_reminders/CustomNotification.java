/*
 * Builds and posts a notification with sound, vibration and maximum priority, and an action code
 * chooses the screen that a tap opens. ACTION_VISIT opens Visit with the guid,
 * ACTION_BG_AFTER_MEAL opens BloodGlucose with type index 2, and any other code opens
 * MainActivity. The int overload turns string resource ids into text and delegates to the String
 * one. The guid is the notification tag and its hashCode is both the notification id and the
 * PendingIntent request code, so posting again with the same guid replaces the earlier
 * notification instead of adding one.
 */
package com.dorlevex.medication_and_reminders;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.quick_add.BloodGlucose;
import com.dorlevex.quick_add.Visit;

public class CustomNotification
{
    public static final String ACTION = "ACTION";

    public final static int ACTION_VISIT = 0;
    public final static int ACTION_BG_AFTER_MEAL = 1;

    private final static String MYNOTIFICATION = "mynotification://";


    /**
     * title and content are string resource ids. Resources throws NotFoundException if either is
     * not a valid id.
     */
    public static void show (Context context, String guid, int title, int content, int action)
    {
        show(context, guid, context.getString(title), context.getString(content), action);
    }


    public static void show(Context context, String guid, String title, String content, int action)
    {
        Intent customTask = null;

        switch (action)
        {
            case ACTION_VISIT:
                customTask = new Intent(context, Visit.class);
                customTask.putExtra("guid", guid);
                break;
            case ACTION_BG_AFTER_MEAL:
                customTask = new Intent(context, BloodGlucose.class);
                // Only the blood-glucose type index is passed to this screen; the guid is not put
                // on this intent.
                customTask.putExtra(BloodGlucose.TYPE_INDEX, 2);
                break;
            default:
                // go back to main activity if type is unknown
                customTask = new Intent(context, MainActivity.class);
        }

        // The guid's hashCode as request code gives each notification its own PendingIntent, so
        // each opens its own target (such as its Visit guid).
        PendingIntent reminderActions = PendingIntent.getActivity(context, guid.hashCode(), customTask, PendingIntent.FLAG_UPDATE_CURRENT);

        // Addresses the raw notification sound of this package by its resource id.
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification);

        // set the notification
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.android_app_icon)
                        .setContentTitle(title)
                        .setSound(soundUri)
                        .setVibrate(new long[]{1000,1000,1000})
                        .setContentText(content)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setContentIntent(reminderActions)
                        .setAutoCancel(true);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // guid must not be null, since its hashCode is taken both here and for the PendingIntent.
        mNotificationManager.notify(guid, guid.hashCode(), mBuilder.build());
    }
}
