/*
 * Edits one visit record, new or loaded by the "guid" intent extra, through input fields, a popup
 * list for the type, date-time pickers and an image viewer. Picking a visit date in the future
 * shows the reminder row and switches the title; picking one in the past hides the row and clears
 * the reminder. Image changes are only queued in the guid lists, and the database gets them when
 * save runs. save and delete write the visit through DBHandler, then set or cancel its one-time
 * alarms. Both then return a result to the caller built by sendResult and finish the activity.
 */
package com.dorlevex.quick_add;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.Tracker;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.analytics.MixPanel;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.common.dialogs_and_pickers.DateTimeFragment;
import com.dorlevex.common.dialogs_and_pickers.PopupListFragment;
import com.dorlevex.common.sliders.OptionSliderFragment;
import com.dorlevex.medication_and_reminders.OriginalAlarmReceiver;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.data.ImageContainer;
import com.dorlevex.modell.local_storage.data.MVisit;
import com.dorlevex.modell.local_storage.data.MVisitTypes;
import com.dorlevex.quick_add.common.InputActivity;
import com.dorlevex.quick_add.common.InputFragment;
import com.dorlevex.quick_add.common.InputImageFragment;
import com.dorlevex.visit_modul.ImageViewer;
import com.dorlevex.visit_modul.Visits;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class Visit extends InputActivity implements InputFragment.OnClickListener,
		PopupListFragment.OnDialogClickedListener, DateTimeFragment.OnSetListener, View.OnClickListener,
		InputImageFragment.OnImageIsSetListener, ImageViewer.ImageArrayChangeListener {

    /**
     * Intent extra key. When it is true, the title is set and the reminder row is shown even when
     * the visit has no reminder yet.
     */
    public final static String APPOINTMENT = "APPOINTMENT";
	private final static String tag = "Visit";
	private MVisit mVisit;
	private Tracker mTracker;
	private static final String PREFS_VISIT = "PREFS_VISIT";
	private InputFragment visitType, note, visitDate, reminder;
	private OptionSliderFragment options;
	private DateTimeFragment visitPicker, reminderPicker;
	private PopupListFragment visitTypeDialog;
	private ImageContainer imageContainer;
	private DBHandler db;
	/**
	 * Mirrors the images shown in the viewer, in viewer order, so an index reported by
	 * onImageDeleted maps straight to a guid.
	 */
	private ArrayList<String> guids;
	/**
	 * The pending add and delete lists reach the database only through db.updateImages in save;
	 * delete and leaving the screen without saving do not use them.
	 */
	private ArrayList<String> guidsMustBeAdded;
	private ArrayList<String> guidsMustBeDeleted;
	/**
	 * Caller's position for this visit, read from VISIT_INDEX and echoed back by sendResult; it
	 * stays -1 when the extra is absent.
	 */
	private int index = -1;
    private boolean isAppointment = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.medical_records));
		setContentView(R.layout.activity_visit);
		findViewById(R.id.root).requestFocus();
		// Starts as a blank record; it is replaced below when a guid is passed, so later code
		// always has a non-null mVisit to read from.
		mVisit = new MVisit(this);
		imageContainer = new ImageContainer();
		db = DBHandler.getInstance(this);

		// visit type
		visitType = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.insulin_type);
		InputFragment.setUp(visitType, R.string.visit_type_with_examples, InputType.TYPE_CLASS_TEXT);
		// One string resource per type index, so the position the dialog reports is a type index
		// that onDialogClicked maps to a visit id.
		int[] items = new int[MVisitTypes.COUNT];
		for (int i = 0; i < items.length; i++) {
			items[i] = MVisitTypes.getResourceId(this, i);
		}
		visitTypeDialog = PopupListFragment.newInstance(this, visitType, items, false);
		visitTypeDialog.setOnDialogClickedListener(this);
		visitType.setOnClickListener(this);
		visitType.setEnabled(false);

		// note
		note = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.note);
		InputFragment.setUp(note, R.string.note, InputType.TYPE_CLASS_TEXT);

		// visit date
		visitDate = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.visit_date);
		InputFragment.setUp(visitDate, R.string.visit_date, InputType.TYPE_CLASS_TEXT);
		visitPicker = DateTimeFragment.newInstance(visitDate, true);
		visitPicker.setOnSetListener(this);
		visitDate.setOnClickListener(this);
		visitDate.setEnabled(false);

		// reminder date
		reminder = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.reminder_date);
		InputFragment.setUp(reminder, R.string.visit_reminder_date,
				InputType.TYPE_CLASS_TEXT);
		reminderPicker = DateTimeFragment.newInstance(reminder, true);
		reminderPicker.setOnSetListener(this);
		reminder.setOnClickListener(this);
		reminder.setEnabled(false);

        isAppointment = getIntent().getBooleanExtra(APPOINTMENT, false);
        if (isAppointment) {
            setTitle(getString(R.string.appointment));
        } else {
            setTitle(getString(R.string.medical_record));
        }

		// No guid means a new visit; with a guid the stored record is loaded into the fields.
		String guid = getIntent().getStringExtra("guid");

		if (guid != null) {
			mVisit = db.getVisit(guid);

			// If the lookup fails, the first half of the string is tried. A key built as guid +
			// guid, like the visit alarm key in save, has the plain guid as its first half.
			if (mVisit == null) {
				mVisit = db.getVisit(guid.substring(0, guid.length() / 2));
			}

			loadVisit(mVisit);

		} else if (isAppointment) {
            View reminderContainer = findViewById(R.id.reminder_container);
            reminderContainer.setVisibility(View.VISIBLE);
        }
		// Read after loading so it does not depend on whether the visit was found.
		index = getIntent().getIntExtra("VISIT_INDEX", -1);

		// For a new visit this asks for the images of the blank record's own guid.
		guids = db.getImageGuids(mVisit.getGuid());
		guidsMustBeAdded = new ArrayList<>();
		guidsMustBeDeleted = new ArrayList<>();

		ImageViewer imageViewer = ImageViewer.newInstance(mVisit.getGuid(), guids);
		imageViewer.setImageArrayChangeListener(this);
		// replace swaps out any viewer already in the pager; onRestoreInstanceState rebuilds it
		// the same way over the restored lists.
		getSupportFragmentManager().beginTransaction().replace(R.id.pager, imageViewer).commit();

		// buttons
		Button save = (Button) findViewById(R.id.save);
		save.setOnClickListener(this);

		ChangeFonts.start(this, findViewById(R.id.root));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putStringArrayList("guids", guids);

		outState.putStringArrayList("guidsMustBeAdded", guidsMustBeAdded);
		outState.putStringArrayList("guidsMustBeDeleted", guidsMustBeDeleted);

		// A type of 0 or less is not saved, and getInt returns 0 for a missing key, so on restore
		// an unset type is skipped.
		int visitType = mVisit.getVisitType();
		if (visitType > 0) {
			outState.putInt("visit_type", visitType);
		}

		GregorianCalendar visit_date = mVisit.getVisitDate();
		if (visit_date != null) {
			// Dates travel as LabCalc timestamp strings and come back through
			// LabCalc.parseCalendar.
			outState.putString("visit_date", LabCalc.getTimestamp(visit_date));
		}

		GregorianCalendar reminder_date = mVisit.getReminderDate();
		if (reminder_date != null) {
			outState.putString("reminder_date", LabCalc.getTimestamp(reminder_date));
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so values restored here overwrite those loaded from the database.
		int visit_type = savedInstanceState.getInt("visit_type");
		if (visit_type > 0) {
			mVisit.setVisitType(visit_type);
			visitType.setTitle(R.string.visit_type);
		}

		String visit_date = savedInstanceState.getString("visit_date");
		if (visit_date != null) {
			mVisit.setVisitDate(LabCalc.parseCalendar(visit_date));
		}

		String reminder_date = savedInstanceState.getString("reminder_date");
		if (reminder_date != null) {
			mVisit.setReminderDate(LabCalc.parseCalendar(reminder_date));
			// A saved reminder means the row was in use, so it is shown and refilled whatever the
			// visit date is.
			findViewById(R.id.reminder_container).setVisibility(View.VISIBLE);
			reminder.setText(LabCalc.formatDateTime(mVisit.getReminderDate()));
		}

		// The lists are swapped for the bundle copies, and the viewer is rebuilt over them so it
		// and onImageDeleted index the same list.
		guids = savedInstanceState.getStringArrayList("guids");
		guidsMustBeAdded = savedInstanceState.getStringArrayList("guidsMustBeAdded");
		guidsMustBeDeleted = savedInstanceState.getStringArrayList("guidsMustBeDeleted");

		ImageViewer imageViewer = ImageViewer.newInstance(mVisit.getGuid(), guids);
		imageViewer.setImageArrayChangeListener(this);
		getSupportFragmentManager().beginTransaction().replace(R.id.pager, imageViewer).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Chooses the label from the intent flag alone; date picks that switch the title log their
        // own event in onDateTimeSet.
        if (isAppointment) {
            MixPanel.screenEvent(this, "New appointment");
        } else {
            MixPanel.screenEvent(this, "New medical record");
        }
	}

	private void loadVisit(MVisit visit) {
		visitDate.setText(LabCalc.formatDateTime(visit.getVisitDate()));
		// Any exception from formatting the reminder is swallowed; the branch below sets the
		// reminder text again in the cases it handles.
		try {
			reminder.setText(LabCalc.formatDateTime(visit.getReminderDate()));
		} catch (Exception e) {
		}
		visitType.setText(MVisitTypes.getName(this, visit.getVisitType()));
        visitType.setTitle(R.string.visit_type);
		note.setText(visit.getComment());
		final View reminderContainer = findViewById(R.id.reminder_container);
		GregorianCalendar reminderTime = mVisit.getReminderDate();
		// Three cases: a future reminder shows the row with its time; with no future reminder, the
		// appointment flag shows the row and keeps the text set above; otherwise the row is hidden
		// and its text cleared.
		if (reminderTime != null && reminderTime.getTimeInMillis() > System.currentTimeMillis()) {
			reminderContainer.setVisibility(View.VISIBLE);
			reminder.setText(LabCalc.formatDateTime(mVisit.getReminderDate()));
		} else if (isAppointment) {
            reminderContainer.setVisibility(View.VISIBLE);
        } else {
			reminderContainer.setVisibility(View.GONE);
			reminder.setText("");
		}
	}

	/** Called when user clicks the save button **/
	@Override
	public void save() {
		// Status 0 is written on save and 2 on delete, so a saved visit always leaves with status
		// 0.
		mVisit.setStatus(0);
		mVisit.setComment(note.getText());

		db.updateVisit(mVisit);
		// Applies only the queued image changes under the "visit" tag, not the whole guid list.
		db.updateImages("visit", mVisit.getGuid(), guidsMustBeAdded, guidsMustBeDeleted);

		OriginalAlarmReceiver alarm = new OriginalAlarmReceiver();
		GregorianCalendar visitDate = mVisit.getVisitDate();
		// A visit can have two alarms: the visit time keyed by guid + guid and the reminder keyed
		// by guid alone, so neither replaces the other. Only times still ahead of now are
		// scheduled; an alarm armed before an edit moved its time out of reach is cancelled.
		if (visitDate.getTimeInMillis() > System.currentTimeMillis()) {
			alarm.setOneTimeAlarm(getApplicationContext(), mVisit.getGuid() + mVisit.getGuid(),
					MVisitTypes.getName(this, mVisit.getVisitType()), mVisit.getComment(),
					visitDate.getTimeInMillis());
		} else {
			alarm.removeOneTimeAlarm(getApplicationContext(), mVisit.getGuid() + mVisit.getGuid(),
					MVisitTypes.getName(this, mVisit.getVisitType()), mVisit.getComment());
		}

		// A fresh receiver is used for the reminder, keyed by the guid alone.
		alarm = new OriginalAlarmReceiver();
		GregorianCalendar reminderDate = mVisit.getReminderDate();
		// A null reminder takes the else branch, so any reminder alarm armed under this guid is
		// cancelled.
		if (reminderDate != null
				&& reminderDate.getTimeInMillis() > System.currentTimeMillis()) {
			alarm.setOneTimeAlarm(getApplicationContext(), mVisit.getGuid(),
					MVisitTypes.getName(this, mVisit.getVisitType()), mVisit.getComment(),
					reminderDate.getTimeInMillis());
		} else {
			alarm.removeOneTimeAlarm(getApplicationContext(), mVisit.getGuid(),
					MVisitTypes.getName(this, mVisit.getVisitType()), mVisit.getComment());
		}

		// The result must be set before finish so the caller receives it.
		sendResult(Visits.RESULT_CHANGED);

		finish();
	}

	/** Called when user clicks the delete button **/
	@Override
	public void delete() {
		// Queued image changes are not written here; only the status changes in the database.
		mVisit.setStatus(2);

		db.updateVisit(mVisit);

		OriginalAlarmReceiver alarm = new OriginalAlarmReceiver();
		GregorianCalendar visitDate = mVisit.getVisitDate();
		// Only alarms whose times are still ahead are cancelled; a past visit or reminder time
		// leaves its alarm key untouched.
		if (visitDate.getTimeInMillis() > System.currentTimeMillis()) {
			alarm.removeOneTimeAlarm(getApplicationContext(), mVisit.getGuid() + mVisit.getGuid(),
					MVisitTypes.getName(this, mVisit.getVisitType()), mVisit.getComment());
		}

		alarm = new OriginalAlarmReceiver();
		GregorianCalendar reminderDate = mVisit.getReminderDate();
		if (reminderDate != null
				&& reminderDate.getTimeInMillis() > System.currentTimeMillis()) {
			alarm.removeOneTimeAlarm(getApplicationContext(), mVisit.getGuid(),
					MVisitTypes.getName(this, mVisit.getVisitType()), mVisit.getComment());
		}

		sendResult(Visits.RESULT_DELETED);
		finish();
	}

	@Override
	public boolean isDataValid() {
		// Checks the text shown in the type and date fields, not the values on mVisit; the note
		// may stay empty.
		if (visitType.getText().length() == 0 || visitDate.getText().length() == 0) {
            MainActivity.showMessage(this, R.string.form_empty);
            return false;
        }

		return true;
	}

	@Override
	public void onClick(InputFragment fragment) {
		// Each input fragment opens its own dialog; the fragments are distinct, so at most one
		// branch runs.
		if (fragment == visitType) {
			visitTypeDialog.show(getSupportFragmentManager(), "");
		}
		if (fragment == visitDate) {
			visitPicker.show(getSupportFragmentManager(), "");
		}
		if (fragment == reminder) {
			reminderPicker.show(getSupportFragmentManager(), "");
		}
	}

	@Override
	public void onDialogClicked(int stringResource, int which, InputFragment inputFragment) {
		if (inputFragment == visitType) {
			// The picked position is mapped back to a visit type id rather than stored as the list
			// position.
			mVisit.setVisitType(MVisitTypes.getVisitId(this, which));
			visitType.setTitle(R.string.visit_type);
		}
	}

	@Override
	public void onDateTimeSet(InputFragment inputFragment, GregorianCalendar date) {
		// A future date turns the screen into an appointment and a past one into a record.
		// Analytics fires only when the title actually changes, so repeated picks on the same side
		// log once. isAppointment keeps its intent value.
		if (inputFragment == visitDate) {
			final View reminderContainer = findViewById(R.id.reminder_container);
			if(date.getTimeInMillis() > System.currentTimeMillis()){
                String titleWas = getTitle().toString();
                String titleWillBe = getString(R.string.appointment);
				reminderContainer.setVisibility(View.VISIBLE);
                if (!titleWas.equals(titleWillBe)) {
                    setTitle(titleWillBe);
                    MixPanel.screenEvent(this, "New appointment");
                }
			} else {
                String titleWas = getTitle().toString();
                String titleWillBe = getString(R.string.medical_record);
				reminderContainer.setVisibility(View.GONE);
                if (!titleWas.equals(titleWillBe)) {
                    setTitle(titleWillBe);
                    MixPanel.screenEvent(this, "New medical record");
                }
				// Clearing the reminder in both the record and the field means save will cancel
				// the reminder alarm instead of arming it.
				mVisit.setReminderDate(null);
				reminder.setText("");
			}
			mVisit.setVisitDate(date);
			visitDate.setText(LabCalc.formatDateTime(date));
		} else if (inputFragment == reminder) {
			mVisit.setReminderDate(date);
			reminder.setText(LabCalc.formatDateTime(date));
		}
	}

	@Override
	public void onClick(View v) {
		// Only the save button registers this listener; input fragments call the InputFragment
		// overload instead.
		saveIfValid();
	}

	@Override
	public void onImageIsSet(int index, Bitmap bitmap) {
		// Bitmaps go into imageContainer by position; the database writes in save use the guid
		// lists, not this container.
		imageContainer.setImage(this, index, bitmap);
	}

	@Override
	public void onImageIsDeleted(int index) {
		imageContainer.deleteImage(index);
	}

	protected void sendResult(int resultCode) {
		// Copies the launching intent so its extras return to the caller along with VISIT_INDEX.
		Intent resultIntent = new Intent(getIntent());
		resultIntent.putExtra("VISIT_INDEX", index);

		// Only a change sends the visit details (type id under REMINDER_NAME, guid, formatted
		// date, comment); a delete sends just the index.
		if (resultCode == Visits.RESULT_CHANGED) {
			resultIntent.putExtra("REMINDER_NAME", mVisit.getVisitType());
			resultIntent.putExtra("REMINDER_GUID", mVisit.getGuid());
			resultIntent.putExtra("VISIT_DATE", LabCalc.formatDateTime(mVisit.getVisitDate()));
			resultIntent.putExtra("REMINDER_COMMENT", mVisit.getComment());
		}

		setResult(resultCode, resultIntent);
	}

	@Override
	public void onImageAdded(String guid) {
		// A new image is appended to the visible list and queued for insertion on save.
		guids.add(guid);
		guidsMustBeAdded.add(guid);
	}

	@Override
	public void onImageDeleted(int index) {
		// The guid is read before removal because remove shifts later entries: guids [a, b, c]
		// with index 1 queues b and leaves [a, c].
		guidsMustBeDeleted.add(guids.get(index));
		guids.remove(index);
	}
}
