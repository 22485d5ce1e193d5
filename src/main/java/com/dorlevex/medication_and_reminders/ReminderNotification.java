/*
 * Posts and cancels the notification for one alarm guid. show looks up the reminder for that alarm
 * and reads its first image, then closes the database before building anything. It then builds a
 * max-priority notification with a custom sound, vibration and a wearable background. Tapping the
 * notification opens ReminderAction. Its three action buttons broadcast take, snooze or skip to
 * AnswerReceiver, and swiping it away sends the snooze broadcast too. Every notification is keyed
 * by tag guid and id guid.hashCode(), and cancel relies on that same pair.
 */
package com.dorlevex.medication_and_reminders;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.dorlevex.R;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.data.MReminder;

public class ReminderNotification {
	public static final String ACTION = "ACTION";
	/**
	 * URI scheme prefix. Each answer intent's data is this prefix plus the alarm guid, so intents
	 * for different alarms differ in their data.
	 */
	private final static String MYNOTIFICATION = "mynotification://";

	public static void cancel(Context context, String guid) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only a notification posted with exactly this tag and id is removed, so this must stay in
		// step with the notify call in show.
		mNotificationManager.cancel(guid, guid.hashCode());
	}

	public static void show(Context context, String guid) {

		DBHandler db = DBHandler.getInstance(context);
		MReminder reminder = db.getReminderForAlarm(guid);
		if (reminder == null) {
			// No reminder belongs to this alarm, so nothing is posted.
			db.close();
		} else {
			// The image is read before close(). It may be null, and only the large icon below
			// checks for that.
			Bitmap image = db.getImages(reminder.getGuid()).getImage(0);
			db.close();

			// Points at the notification sound bundled under res/raw in this app's package.
			Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification);

			// Create the builder
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
					// Smaller icon
					.setSmallIcon(R.drawable.android_app_icon)

					// Extend with specific wearable features.
					.extend(new NotificationCompat.WearableExtender().setBackground(image))

					// Content title
					.setContentTitle(
							context.getString(R.string.app_name) + " - " + context.getString(R.string.reminders))
								// Sound
							.setSound(soundUri)
							// Vibrate timings
							.setVibrate(new long[] { 1000, 1000, 1000 })

							// Content text
							.setContentText(reminder.getComment())
							// Priority
							.setPriority(NotificationCompat.PRIORITY_MAX);

			// Open the reminder actions screen when the user clicks the notification
			Intent reminderActions = new Intent(context, ReminderAction.class);
			// The reminder guid lets ReminderAction load the text and image, and the alarm guid
			// lets it cancel this notification and record the answer.
			reminderActions.putExtra("reminder_guid", reminder.getGuid());
			reminderActions.putExtra("guid", guid);
			// The alarm guid's hashCode as request code gives each alarm's notification its own
			// PendingIntent and extras.
			PendingIntent reminderActionPending = PendingIntent.getActivity(context, guid.hashCode(), reminderActions,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// With auto-cancel, tapping the body dismisses the notification before ReminderAction
			// opens.
			mBuilder.setContentIntent(reminderActionPending);
			mBuilder.setAutoCancel(true);

			// Add the actions
			// TAKE
			Intent yes = new Intent(context, AnswerReceiver.class);
			// All three answer broadcasts share the request code guid.hashCode(). PendingIntents
			// are told apart by action and data, not extras, so the distinct action strings keep
			// take, snooze and skip from collapsing into one. The per-guid data does the same
			// across alarms.
			yes.setData(Uri.parse(MYNOTIFICATION + guid));
			yes.putExtra("reminder_guid", reminder.getGuid());
			yes.putExtra("guid", guid);
			yes.setAction(context.getString(R.string.ACTION_TAKE));
			// FLAG_UPDATE_CURRENT makes an existing matching PendingIntent carry these new extras
			// instead of stale ones.
			PendingIntent pendingIntentYes = PendingIntent.getBroadcast(context, guid.hashCode(), yes,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.addAction(R.drawable.ic_action_accept, context.getString(R.string.take), pendingIntentYes);

			// Snooze
			Intent maybe = new Intent(context, AnswerReceiver.class);
			maybe.setData(Uri.parse(MYNOTIFICATION + guid));
			maybe.putExtra("reminder_guid", reminder.getGuid());
			maybe.putExtra("guid", guid);
			maybe.setAction(context.getString(R.string.ACTION_SNOOZE));
			// This same PendingIntent is reused as the delete intent, so a swipe-away behaves like
			// pressing Snooze.
			PendingIntent pendingIntentMaybe = PendingIntent.getBroadcast(context, guid.hashCode(), maybe,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.addAction(R.drawable.ic_action_alarms, context.getString(R.string.snooze), pendingIntentMaybe);

			// Skip
			Intent no = new Intent(context, AnswerReceiver.class);
			no.setData(Uri.parse(MYNOTIFICATION + guid));
			no.putExtra("reminder_guid", reminder.getGuid());
			no.putExtra("guid", guid);
			no.setAction(context.getString(R.string.ACTION_SKIP));
			PendingIntent pendingIntentNo = PendingIntent.getBroadcast(context, guid.hashCode(), no,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.addAction(R.drawable.ic_action_cancel, context.getString(R.string.skip), pendingIntentNo);

			if (image != null) {
				mBuilder.setLargeIcon(image);
			}

			// Dismissing the notification snoozes the reminder
			mBuilder.setDeleteIntent(pendingIntentMaybe);

			// Fire it
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting again for the same guid replaces the earlier notification instead of adding
			// a second one.
			mNotificationManager.notify(guid, guid.hashCode(), mBuilder.build());
		}
	}
}
