/*
 * Shows one due reminder's comment text and its first image, and records the user's answer to it.
 * The screen is opened with the "reminder_guid" and "guid" extras that ReminderNotification puts
 * on its content intent. onCreate first removes that alarm's notification, then loads the reminder
 * and its images from the shared DBHandler and wires the three buttons to onClick. Take, snooze
 * and skip store the action codes 1, 2 and 3 through updateReminderAction. Snoozing, including
 * leaving with the back key, also asks OriginalAlarmReceiver to reschedule the alarm.
 */
package com.dorlevex.medication_and_reminders;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevex.R;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.data.ImageContainer;
import com.dorlevex.modell.local_storage.data.MReminder;

public class ReminderAction extends Activity implements View.OnClickListener {
	private MReminder reminder;
	private ImageContainer imageContainer;
	private Button take;
	private Button snooze;
	private Button skip;
	private String guid;
	private String reminderGuid;
	private String itemGuid;
	private DBHandler db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = DBHandler.getInstance(this);
		setContentView(R.layout.activity_reminder_action);

		reminderGuid = getIntent().getStringExtra("reminder_guid");
		guid = getIntent().getStringExtra("guid");
		if (guid != null) {
			// Uses the same tag and id pair (guid and guid.hashCode()) that
			// ReminderNotification.show posts with, so the notification goes away as soon as this
			// screen opens.
			ReminderNotification.cancel(this, guid);
		}
		if (reminderGuid != null) {
			reminder = db.getReminder(reminderGuid);
			// itemGuid is needed together with guid before onClick will record any answer.
			itemGuid = reminder.getItemGuid();
			imageContainer = db.getImages(reminderGuid);
			if (imageContainer != null && imageContainer.getImage(0) != null) {
				ImageView imageView = (ImageView) findViewById(R.id.image);
				imageView.setImageBitmap(imageContainer.getImage(0));
				imageView.setVisibility(View.VISIBLE);
			}
		}

		TextView name = (TextView) findViewById(R.id.name);
		name.setText(reminder.getComment());

		take = (Button) findViewById(R.id.take);
		snooze = (Button) findViewById(R.id.snooze);
		skip = (Button) findViewById(R.id.skip);

		take.setOnClickListener(this);
		snooze.setOnClickListener(this);
		skip.setOnClickListener(this);

		ChangeFonts.start(this, findViewById(R.id.root));
	}

	@Override
	public void onBackPressed() {
		// Leaving the screen counts as snoozing the reminder
		db.updateReminderAction(itemGuid, guid, 2);
		// A back press stores code 2 and reschedules, which is exactly what the snooze button
		// does.
		OriginalAlarmReceiver alarm = new OriginalAlarmReceiver();
		alarm.snooze(getApplicationContext(), guid);
		finish();
	}

	@Override
	public void onClick(View aView) {

		// Without both guids nothing is stored, and the click only closes the screen.
		if (guid != null && itemGuid != null) {
			switch (aView.getId()) {
			case R.id.take:
				// The codes 1 (take), 2 (snooze) and 3 (skip) must match the ones onBackPressed
				// writes.
				db.updateReminderAction(itemGuid, guid, 1);
				break;
			case R.id.snooze:
				db.updateReminderAction(itemGuid, guid, 2);
				OriginalAlarmReceiver alarm = new OriginalAlarmReceiver();
				alarm.snooze(getApplicationContext(), guid);
				break;
			case R.id.skip:
				db.updateReminderAction(itemGuid, guid, 3);
				break;
			}
		}
		// Runs for every click, whether or not an answer was stored.
		finish();
	}
}
