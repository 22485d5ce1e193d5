/*
 * Edits one medication or activity reminder, with up to four daily alarm times and a single
 * picture. When a "guid" extra is given, onCreate loads the stored reminder, its picture and at
 * most four alarms into the slot array. The pickers and the name search then change that array,
 * count, and the chosen item guid and name. save and delete cancel the scheduled alarms first,
 * then write the reminder, its alarms, the diary and the picture, arm the alarms again from the
 * database, and hand a result back to the caller.
 */
package com.dorlevex.quick_add;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.analytics.AnalyticsApplication;
import com.dorlevex.analytics.MixPanel;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.common.dialogs_and_pickers.PopupListFragment;
import com.dorlevex.common.dialogs_and_pickers.TimeFragment;
import com.dorlevex.common.sliders.OptionSliderFragment;
import com.dorlevex.medication_and_reminders.MedAndReminders;
import com.dorlevex.medication_and_reminders.OriginalAlarmReceiver;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.DBStructure;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.modell.local_storage.data.ImageContainer;
import com.dorlevex.modell.local_storage.data.MAlarm;
import com.dorlevex.modell.local_storage.data.MReminder;
import com.dorlevex.modell.local_storage.data.Medicine;
import com.dorlevex.quick_add.common.InputActivity;
import com.dorlevex.quick_add.common.InputFragment;
import com.dorlevex.quick_add.common.InputImageFragment;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * Add/edit screen for a medication or activity reminder with 1 to 4 daily times and one picture.
 * A "guid" extra opens a stored reminder; MedAndReminders also passes the row as REMINDER_INDEX and
 * reads the result (RESULT_CHANGED or RESULT_DELETED) to patch that row.
 */
public class Reminder extends InputActivity implements InputFragment.OnClickListener,
		InputFragment.TextChangeListener, PopupListFragment.OnDialogClickedListener,
		TimeFragment.OnSetListener, View.OnClickListener, InputImageFragment.OnImageIsSetListener,
		AdapterView.OnItemClickListener {

	/**
	 * Index is count minus one, so the dialog's choice which gives count which+1; for example,
	 * "twice a day" at index 1 means two time slots.
	 */
	private static final int[] FREQUENCIES = { R.string.once_a_day, R.string.twice_a_day,
			R.string.three_times_a_day, R.string.four_times_a_day };
	/**
	 * Slot i of times, timePickers and alarms belongs to the field with id TIME_IDS[i].
	 */
	private static final int[] TIME_IDS = { R.id.time1, R.id.time2, R.id.time3, R.id.time4 };

	private OptionSliderFragment options;
	private InputFragment name, frequency;
	private InputFragment[] times = new InputFragment[4];
	private TimeFragment[] timePickers = new TimeFragment[4];
	private PopupListFragment frequencyDialog;
	private ListView results;
	private CheckBox active;
	private InputImageFragment images;

	private MReminder reminder;
	/** Slots 0..3; the first storedAlarms of them are rows of reminder_time. */
	private MAlarm[] alarms = new MAlarm[4];
	/**
	 * Slots loaded from the database; on save, slots at or above count but below this number are
	 * written with status 2.
	 */
	private int storedAlarms = 0;
	/**
	 * Number of time slots shown and saved, from 1 to 4.
	 */
	private int count = 1;
	/** The item guid and the name that belongs to it; another typed name is a new item. */
	private String itemGuid, itemName;
	/**
	 * Type as loaded, compared in sendResult to tell whether the row moved to the other list.
	 */
	private int originalType;
	/**
	 * The caller's row, or -1 when no REMINDER_INDEX extra was given.
	 */
	private int index;
	private ImageContainer imageContainer;
	private DBHandler db;
	private Tracker mTracker;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.medication_reminders));
		setContentView(R.layout.activity_reminder);

		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();

		findViewById(R.id.root).requestFocus();

		db = DBHandler.getInstance(this);
		reminder = new MReminder(this);
		imageContainer = new ImageContainer();

		final String guid = getIntent().getStringExtra("guid");
		if (guid != null) {
			reminder = db.getReminder(guid);
			imageContainer = db.getImages(guid);
			ArrayList<MAlarm> stored = db.getAlarmsForReminder(guid);
			// Stored alarms beyond the fourth are never loaded, so save and delete leave them as
			// they are.
			for (int i = 0; i < stored.size() && i < alarms.length; i++) {
				alarms[i] = stored.get(i);
				storedAlarms++;
			}
			// A reminder with no stored alarms still shows one slot; three stored alarms give
			// count 3 and "three times a day".
			count = Math.max(1, storedAlarms);
			itemGuid = reminder.getItemGuid();
			// The stored name counts as the item's name, so saving the name unchanged keeps the
			// same item guid.
			itemName = reminder.getComment();
		}
		originalType = reminder.getType();
		index = getIntent().getIntExtra(MedAndReminders.REMINDER_INDEX, -1);

		options = (OptionSliderFragment) getSupportFragmentManager().findFragmentById(R.id.options);
		options.addOption(R.string.medication);
		options.addOption(R.string.activity);
		options.setColors(getResources().getColor(android.R.color.transparent),
				getResources().getDrawable(R.drawable.option_slider), getResources().getColor(android.R.color.black));
		// The slider index is the type minus one, the inverse of save's getSelectedIndex() + 1.
		options.select(reminder.getType() - 1);

		name = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.name);
		InputFragment.setUp(name, R.string.reminder_name, InputType.TYPE_CLASS_TEXT);
		name.setText(reminder.getComment());
		name.setTextChangeListener(this);

		results = (ListView) findViewById(R.id.results);
		results.setOnItemClickListener(this);

		frequency = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.frequency);
		InputFragment.setUp(frequency, R.string.frequency, InputType.TYPE_CLASS_TEXT);
		frequencyDialog = PopupListFragment.newInstance(this, frequency, FREQUENCIES, false);
		frequencyDialog.setOnDialogClickedListener(this);
		frequency.setOnClickListener(this);
		frequency.setEnabled(false);
		// For example, count 1 for a new reminder shows FREQUENCIES[0].
		frequency.setText(FREQUENCIES[count - 1]);

		for (int i = 0; i < times.length; i++) {
			times[i] = (InputFragment) getSupportFragmentManager().findFragmentById(TIME_IDS[i]);
			times[i].setTitle(getString(R.string.reminder_time, i + 1));
			// Each picker is given its own field as the target; onTimeSet compares that target
			// with times[i] to find the slot.
			timePickers[i] = TimeFragment.newInstance(times[i]);
			timePickers[i].setOnSetListener(this);
			times[i].setOnClickListener(this);
			times[i].setEnabled(false);
			if (alarms[i] != null) {
				times[i].setText(LabCalc.getTime(alarms[i].getTime()));
			}
		}
		// Hides the slots at or above count, which were made visible or filled just above.
		showTimes();

		active = (CheckBox) findViewById(R.id.active);
		active.setChecked(reminder.getAcive() == MReminder.ACITVE);

		images = (InputImageFragment) getSupportFragmentManager().findFragmentById(R.id.images);
		images.setSingleImageMode();
		images.setOnImageIsSetListener(this);
		images.setImages(imageContainer);

		findViewById(R.id.save).setOnClickListener(this);

		ChangeFonts.start(this, findViewById(R.id.root));
	}

	@Override
	public void onResume() {
		super.onResume();
		mTracker.setScreenName("Add reminder screen");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		MixPanel.screenEvent(this, "Add reminder screen");
	}

	private void showTimes() {
		for (int i = 0; i < times.length; i++) {
			// With count 2, slots 0 and 1 show and slots 2 and 3 are gone; hidden slots keep their
			// alarms in memory until save.
			times[i].getView().setVisibility(i < count ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void save() {
		// Cancelled while the database still lists the old times, armed again after the writes.
		OriginalAlarmReceiver alarm = new OriginalAlarmReceiver();
		alarm.cancelAlarm(getApplicationContext());

		// Read before itemGuid may change, so the diary of the previous item can be closed below.
		String oldItem = reminder.getItemGuid();
		String text = name.getText().trim();
		reminder.setUser(Storage.getUserId(this));
		reminder.setType(options.getSelectedIndex() + 1);
		reminder.setAcive(active.isChecked() ? MReminder.ACITVE : MReminder.INACITVE);
		// A new item guid is made when no item was chosen or the trimmed text differs from the
		// chosen name. For example, after picking "Aspirin", typing "Aspirin " keeps the guid but
		// "Aspirin 2" makes a new one.
		if (itemGuid == null || !text.equals(itemName)) {
			// A name not picked from the search is a new item; a medicine is added to the list.
			itemGuid = LabCalc.genarateGuid(this);
			if (reminder.getType() == MReminder.MEDICATION) {
				db.addMedicine(itemGuid, text, null);
			}
		}
		reminder.setItemGuid(itemGuid);
		reminder.setComment(text);
		// Live rows get status 0 here; removed rows get status 2, both below and in delete.
		reminder.setStatus(0);
		db.updateReminders(reminder);

		// Example: 3 stored alarms and count 2 means slots 0 and 1 are written, slot 2 gets status
		// 2, and slot 3 is skipped. A slot set in the picker but now hidden is never written.
		for (int i = 0; i < alarms.length; i++) {
			if (i < count) {
				// Relies on every slot below count holding an alarm, which is the condition
				// isDataValid checks.
				alarms[i].setReminderGuid(reminder.getGuid());
				alarms[i].setStatus(0);
				db.updateAlarms(alarms[i]);
			} else if (i < storedAlarms) {
				alarms[i].setStatus(2);
				db.updateAlarms(alarms[i]);
			}
		}

		// The diary counts the doses of an active medication; any other diary of the item ends.
		if (oldItem != null && !oldItem.equals(itemGuid)) {
			db.closeReminderDiary(oldItem);
		}
		if (reminder.getType() == MReminder.MEDICATION && reminder.getAcive() == MReminder.ACITVE) {
			// The diary is given count, the number of daily times.
			db.updateReminderDiary(reminder, count);
		} else {
			db.closeReminderDiary(itemGuid);
		}
		done(alarm, MedAndReminders.RESULT_CHANGED);
	}

	@Override
	public void delete() {
		OriginalAlarmReceiver alarm = new OriginalAlarmReceiver();
		alarm.cancelAlarm(getApplicationContext());

		reminder.setStatus(2);
		db.updateReminders(reminder);
		// Only slots loaded from the database are marked; alarms set in this session were never
		// stored.
		for (int i = 0; i < storedAlarms; i++) {
			alarms[i].setStatus(2);
			db.updateAlarms(alarms[i]);
		}
		db.closeReminderDiary(reminder.getItemGuid());
		for (int i = 0; i < imageContainer.size(); i++) {
			imageContainer.deleteImage(i);
		}
		done(alarm, MedAndReminders.RESULT_DELETED);
	}

	/** Writes the picture, arms the alarms of the database again and returns to the caller. */
	private void done(OriginalAlarmReceiver alarm, int resultCode) {
		// Runs for both save and delete, so the picture is written under the reminder's guid
		// either way.
		db.updateImages("reminder", imageContainer, reminder.getGuid());
		// Arming after the writes schedules from the updated rows; removed alarms are no longer
		// armed.
		alarm.setAlarm(getApplicationContext());
		sendResult(resultCode);
		finish();
	}

	@Override
	public boolean isDataValid() {
		boolean ret = name.notEmpty();
		for (int i = 0; i < count; i++) {
			// &= checks every shown slot, so the form_empty message is shown at most once.
			ret &= alarms[i] != null;
		}
		if (!ret) {
			MainActivity.showMessage(this, R.string.form_empty);
		}
		return ret;
	}

	/**
	 * The caller's extras go back with the row's data. A changed type moves the row to the other
	 * list, so the index is dropped and the whole list reloads.
	 */
	private void sendResult(int resultCode) {
		// Copying the starting intent returns every extra the caller put in it.
		Intent result = new Intent(getIntent());
		result.putExtra(MedAndReminders.REMINDER_INDEX,
				resultCode == MedAndReminders.RESULT_CHANGED && reminder.getType() != originalType ? -1 : index);
		// A deleted row is reported with its original type, so the caller removes it from the list
		// it was in.
		result.putExtra(MedAndReminders.REMINDER_TYPE, resultCode == MedAndReminders.RESULT_DELETED ? originalType : reminder.getType());
		result.putExtra(MedAndReminders.REMINDER_NAME, reminder.getComment());
		result.putExtra(MedAndReminders.REMINDER_GUID, reminder.getGuid());
		// An inactive reminder reports 0; an active one reports its number of daily times.
		result.putExtra(MedAndReminders.REMINDER_INDICATOR, reminder.getAcive() == MReminder.ACITVE ? count : 0);
		setResult(resultCode, result);
	}

	/**
	 * Only the save button registers this listener.
	 */
	@Override
	public void onClick(final View v) {
		saveIfValid();
	}

	@Override
	public void onClick(final InputFragment v) {
		if (v == frequency) {
			frequencyDialog.show(getSupportFragmentManager(), "");
		}
		for (int i = 0; i < times.length; i++) {
			if (v == times[i]) {
				timePickers[i].show(getSupportFragmentManager(), "");
			}
		}
	}

	@Override
	public void onDialogClicked(final int stringResource, final int which, final InputFragment target) {
		// which runs 0 to 3, so count runs 1 to 4; lowering it hides slots but keeps their alarms
		// in memory.
		count = which + 1;
		showTimes();
	}

	@Override
	public void onTimeSet(final InputFragment target, final GregorianCalendar calendar) {
		for (int i = 0; i < times.length; i++) {
			if (target == times[i]) {
				// The first time a slot is set it gets a new alarm; after that the same alarm is
				// reused, so a stored row is updated rather than added again.
				if (alarms[i] == null) {
					alarms[i] = new MAlarm(this);
				}
				// The alarm keeps a copy, not the calendar object the picker passed in.
				alarms[i].setTime((GregorianCalendar) calendar.clone());
				target.setText(LabCalc.getTime(calendar));
			}
		}
	}

	/**
	 * Medicines whose name starts with the typed text are offered while the type is medication.
	 */
	@Override
	public void afterChanged(final InputFragment inputField) {
		String text = name.getText().trim();
		ArrayList<Medicine> found = new ArrayList<>();
		// The search runs only on the medication option; text equal to the chosen name skips it,
		// so right after a pick the list hides.
		if (options.getSelectedIndex() == 0 && text.length() > 0 && !text.equals(itemName)) {
			found = db.searchMedicine(text);
		}
		// An empty result gives an empty adapter and hides the list.
		results.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, found));
		results.setVisibility(found.isEmpty() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		Medicine medicine = (Medicine) parent.getItemAtPosition(position);
		// itemName is set before the text, so if setText notifies afterChanged, the text already
		// equals itemName and no search runs.
		itemName = medicine.getName();
		itemGuid = medicine.getGuid();
		name.setText(itemName);
	}

	@Override
	public void onImageIsSet(final int id, final Bitmap bitmap) {
		// Only the container changes here; the picture is written to the database in done.
		imageContainer.setImage(this, id, bitmap);
	}

	@Override
	public void onImageIsDeleted(final int id) {
		imageContainer.deleteImage(id);
	}
}
