/*
 * Lets the user enter or edit a blood glucose entry: the glucose value, insulin dose and type,
 * carbs, a note, the measurement time, a meal-context option and images. onCreate starts with a
 * new MBloodGlucose and an empty ImageContainer, or with the stored record and its images when a
 * "guid" extra is given. It then sets up the input fragments and pickers and fills them through
 * loadGlucose. The picker callbacks write the insulin type and the time straight into the model,
 * and image callbacks change imageContainer. save copies the text fields and the chosen option
 * into the model and writes both record and images, while delete writes them with status 2; both
 * then finish.
 */
package com.dorlevex.quick_add;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.analytics.AnalyticsApplication;
import com.dorlevex.analytics.MixPanel;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.common.dialogs_and_pickers.DateTimeFragment;
import com.dorlevex.common.dialogs_and_pickers.PopupListFragment;
import com.dorlevex.common.sliders.OptionSliderFragment;
import com.dorlevex.medication_and_reminders.OriginalAlarmReceiver;
import com.dorlevex.modell.app_logic.IdMap;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.modell.local_storage.data.ImageContainer;
import com.dorlevex.modell.local_storage.data.MBloodGlucose;
import com.dorlevex.quick_add.common.InputActivity;
import com.dorlevex.quick_add.common.InputFragment;
import com.dorlevex.quick_add.common.InputImageFragment;

import java.util.GregorianCalendar;

public class BloodGlucose extends InputActivity implements InputFragment.OnClickListener,
		PopupListFragment.OnDialogClickedListener,
		DateTimeFragment.OnSetListener, View.OnClickListener,
		InputImageFragment.OnImageIsSetListener {

	private DateTimeFragment dateTimePicker;
	private OptionSliderFragment options;
	/**
	 * insulinType and timestamp are disabled for typing; their text comes only from the popup list
	 * and the date-time picker that onClick(InputFragment) opens.
	 */
	private InputFragment glucose, insulin, carbs, note, insulinType, timestamp;
	private InputImageFragment images;
	private PopupListFragment insulinTypeDialog;
	/**
	 * The record being edited. The dialog callbacks change it at once, but the text fields are
	 * copied into it only in save.
	 */
	private MBloodGlucose mBloodGlucose;
	/**
	 * Holds the image changes reported by InputImageFragment until save or delete stores them
	 * under "blood-sugar" with the record's guid.
	 */
	private ImageContainer imageContainer;
	private DBHandler db;

	private static final String tag = BloodGlucose.class.getSimpleName();
	private static final boolean log = true;
	private Tracker mTracker;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.diabetes_diary));
		setContentView(R.layout.activity_blood_glucose);

		// Obtain the shared Tracker instance.
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();

		findViewById(R.id.root).requestFocus();

		mBloodGlucose = new MBloodGlucose(this);

		imageContainer = new ImageContainer();

		db = DBHandler.getInstance(this);

		// With a guid the screen edits a stored record and its images; without one, the new model
		// and empty container from above stay.
		final String guid = getIntent().getStringExtra("guid");
		if (guid != null) {
			mBloodGlucose = db.getBloodGlucose(guid);

			imageContainer = db.getImages(mBloodGlucose.getGuid());
		}

		options = (OptionSliderFragment) getSupportFragmentManager().findFragmentById(R.id.options);
		// The order of these options sets their slider index: morning fasting 0, before meal 1,
		// after meal 2, other 3. That is the used code minus one, as loadGlucose relies on.
		options.addOption(R.string.morning_fasting);
		options.addOption(R.string.before_meal);
		options.addOption(R.string.after_meal);
		options.addOption(R.string.other);
		options.setColors(getResources().getColor(android.R.color.transparent),
				getResources().getDrawable(R.drawable.option_slider), getResources().getColor(android.R.color.black));
		final int index = getIntent().getIntExtra(TYPE_INDEX, -1);
		// A missing extra (-1) or 0 changes nothing. loadGlucose later selects getUsed() - 1,
		// which replaces this choice unless that call throws.
		if (index > 0) {
			options.select(index);
		}

		glucose = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.glucose);
		// The unit label comes from the stored glucose unit setting, mapped to a string id by
		// IdMap.
		InputFragment.setUp(glucose, R.string.blood_glucose, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				IdMap.getId(Storage.getGlucoseUnit(this)));
		insulin = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.insulin);
		InputFragment.setUp(insulin, R.string.insulin, InputType.TYPE_CLASS_NUMBER, R.string.unit);
		insulinType = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.insulin_type);
		InputFragment.setUp(insulinType, R.string.insulin_type, InputType.TYPE_CLASS_TEXT);
		// Offers three insulin types; onDialogClicked stores the picked index plus one, so "1" to
		// "3".
		insulinTypeDialog = PopupListFragment.newInstance(this, insulinType,
				new int[] { R.string.insulin_rapid, R.string.insulin_long, R.string.insulin_mixed }, false);
		insulinTypeDialog.setOnDialogClickedListener(this);
		insulinType.setOnClickListener(this);
		insulinType.setEnabled(false);
		carbs = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.carbs);
		InputFragment.setUp(carbs, R.string.carbs, InputType.TYPE_CLASS_NUMBER, R.string.gramm);
		note = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.note);

		// Time stamp
		timestamp = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.timestamp);
		InputFragment.setUp(timestamp, R.string.measurement_time, InputType.TYPE_CLASS_TEXT);
		dateTimePicker = DateTimeFragment.newInstance(timestamp, false);
		dateTimePicker.setOnSetListener(this);
		timestamp.setOnClickListener(this);
		timestamp.setEnabled(false);

		images = (InputImageFragment) getSupportFragmentManager().findFragmentById(R.id.images);
		images.setOnImageIsSetListener(this);

		InputFragment.setUp(note, R.string.note, InputType.TYPE_CLASS_TEXT);

		ChangeFonts.start(this, findViewById(R.id.root));

		// loadGlucose reads this.mBloodGlucose for the time and option and its parameter for the
		// other fields; here both are the same object.
		loadGlucose(mBloodGlucose);

		final Button save = (Button) findViewById(R.id.save);
		save.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mTracker.setScreenName("Add diabetes screen");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		MixPanel.screenEvent(this, "Add diabetes screen");
	}

	private void loadGlucose(final MBloodGlucose mBloodGlucose) {

		timestamp.setText(LabCalc.formatDateTime(this.mBloodGlucose.getRecordedAtCalendar()));

		try {
			// Any exception from select is ignored, leaving the selection made in onCreate.
			options.select(this.mBloodGlucose.getUsed() - 1);
		} catch (Exception e) {
		}
		// The stored value is converted with CONVERT_TO_CURRENT into the glucose unit shown on the
		// field.
		glucose.setText(LabCalc.doubleToString(LabCalc.convert(this, mBloodGlucose.getBloodSugarDouble(), LabCalc.UNIT_BLOOD_GLUCOSE, LabCalc.CONVERT_TO_CURRENT, 2)));
		try {
			final int index = Integer.parseInt(mBloodGlucose.getInsulinType());
			// Replays the stored type as a click on list entry index - 1, so "2" picks the second
			// type. A missing or non-numeric type throws and is ignored, leaving the field empty.
			insulinTypeDialog.onClick(insulinTypeDialog.getDialog(), index - 1);
		} catch (Exception e) {

		}
		insulin.setText(mBloodGlucose.getInsulin());
		carbs.setText(mBloodGlucose.getCarb());
		note.setText(mBloodGlucose.getComment());

		images.setImages(imageContainer);
	}

	@Override
	public void save() {
		// Status 0 marks a live record; delete uses 2 and still goes through updateBloodGlucose.
		mBloodGlucose.setStatus(0);
		mBloodGlucose.setBloodSugar(glucose.getText());
		mBloodGlucose.setInsulin(insulin.getText());
		mBloodGlucose.setCarb(carbs.getText());
		mBloodGlucose.setComment(note.getText());

		// Turns the chosen option back into used codes 1 to 4, the reverse of loadGlucose's
		// getUsed() - 1. If no case matches, used keeps its old value.
		switch (options.getSelectedOption()) {
		case R.string.morning_fasting:
			mBloodGlucose.setUsed(1);
			break;
		case R.string.before_meal:
			mBloodGlucose.setUsed(2);

			final OriginalAlarmReceiver alarm = new OriginalAlarmReceiver();
			// Choosing before meal asks for a notification 75 minutes later using the blood
			// glucose and after meal strings. This happens on every such save, including re-saves
			// of an edited entry.
			alarm.notifyAfterXMin(getApplicationContext(), R.string.blood_glucose, R.string.after_meal, 75L);

			break;
		case R.string.after_meal:
			mBloodGlucose.setUsed(3);
			break;
		case R.string.other:
			mBloodGlucose.setUsed(4);
			break;
		}
		db.updateBloodGlucose(mBloodGlucose);
		// Images are written after the record, under the same guid, and only then does the
		// activity finish.
		db.updateImages("blood-sugar", imageContainer, mBloodGlucose.getGuid());

		finish();
	}

	@Override
	public void delete() {
		mBloodGlucose.setStatus(2);
		// Each image index is passed to deleteImage before the container is written, so the
		// record's images are updated together with the record.
		for (int i = 0; i < imageContainer.size(); i++) {
			imageContainer.deleteImage(i);
		}
		db.updateBloodGlucose(mBloodGlucose);
		db.updateImages("blood-sugar", imageContainer, mBloodGlucose.getGuid());
		finish();
	}

	@Override
	public boolean isDataValid() {

		boolean ret = true;

		final String gl = glucose.getText().trim(), ins = insulin.getText().trim(), c = carbs.getText().trim(), n = note
				.getText().trim();
		// Uses the non-short-circuit &, so every test runs. The form is rejected only when all
		// four fields are blank after trimming; a note of "x" alone passes. Time, option and
		// images are not checked.
		if (gl.length() == 0 & ins.length() == 0 & c.length() == 0 & n.length() == 0) {
			ret = false;
			MainActivity.showMessage(this, R.string.form_empty);
		}

		return ret;
	}

	@Override
	public void onClick(final InputFragment v) {
		// Clicks on the two disabled fields open their dialogs instead of the keyboard.
		if (v == insulinType) {

			insulinTypeDialog.show(getSupportFragmentManager(), "");

		}
		if (v == timestamp) {
			dateTimePicker.show(getSupportFragmentManager(), "");
		}
	}

	@Override
	public void onDialogClicked(final int stringResource, final int which, final InputFragment target) {
		if (target == insulinType) {
			// which is zero-based, so the second entry is stored as "2" and read back by
			// loadGlucose.
			mBloodGlucose.setInsulinType(Integer.toString(which + 1));
		}
	}

	@Override
	public void onDateTimeSet(final InputFragment target, final GregorianCalendar dateTime) {
		if (target == timestamp) {
			// The field is refilled from the model's calendar, so it shows exactly what save will
			// store.
			mBloodGlucose.setRecordedAt(dateTime);
			timestamp.setText(LabCalc.formatDateTime(mBloodGlucose.getRecordedAtCalendar()));
		}
	}

	/**
	 * Only the save button registers this listener, so any click here saves valid data.
	 */
	@Override
	public void onClick(final View v) {
		saveIfValid();
	}

	@Override
	public void onImageIsSet(final int id, final Bitmap bitmap) {
		// The id comes from InputImageFragment. Nothing is written to the database until save or
		// delete.
		imageContainer.setImage(this, id, bitmap);
	}

	@Override
	public void onImageIsDeleted(final int id) {
		imageContainer.deleteImage(id);
	}

	/**
	 * Intent extra key; its int value is read in onCreate as the slider index to preselect.
	 */
	public static final String TYPE_INDEX = "TYPE_INDEX";
}
