/*
 * Lets the user enter or edit a blood pressure record: systolic and diastolic values, pulse, a
 * note and the measurement time. onCreate loads the stored record when a "guid" extra is given,
 * sets up the input fragments and the date-time picker, and fills them through loadBloodPressure.
 * A time picked in the dialog goes into the model at once; the other fields are copied in only by
 * save. save (status 0) and delete (status 2) both write through DBHandler.updateBloodPressure and
 * then finish.
 */
package com.dorlevex.quick_add;

import android.app.ProgressDialog;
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
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.cloud_storage.CommChannel;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.data.MBloodPressure;
import com.dorlevex.quick_add.common.InputActivity;
import com.dorlevex.quick_add.common.InputFragment;

import java.util.GregorianCalendar;

public class BloodPressure extends InputActivity implements
		DateTimeFragment.OnSetListener, InputFragment.OnClickListener, View.OnClickListener {

	private DateTimeFragment dateTimePicker;
	private InputFragment systole, diastole, pulse, carbs, note, timestamp;

	/**
	 * Replaced by the stored record in onCreate when a guid is passed; otherwise a new record is
	 * filled in.
	 */
	private MBloodPressure mBloodPressure;
	private DBHandler db;
	private CommChannel commChannel;
	private ProgressDialog loading;
	private static final String tag = BloodPressure.class.getSimpleName();
	private static final boolean log = true;
	private Tracker mTracker;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_pressure);

		// Obtain the shared Tracker instance.
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();

		mBloodPressure = new MBloodPressure(this);
		db = DBHandler.getInstance(this);

		final String guid = getIntent().getStringExtra("guid");
		if (guid != null) {
			mBloodPressure = db.getBloodPressure(guid);
		}

		findViewById(R.id.root).requestFocus();

		// Time stamp
		timestamp = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.timestamp);
		InputFragment.setUp(timestamp, R.string.measurement_time, InputType.TYPE_CLASS_TEXT);
		// The timestamp field is disabled for typing; its text is set only by onDateTimeSet after
		// the picker opened from onClick(InputFragment).
		dateTimePicker = DateTimeFragment.newInstance(timestamp, false);
		dateTimePicker.setOnSetListener(this);
		timestamp.setOnClickListener(this);
		timestamp.setEnabled(false);

		systole = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.systole);
		InputFragment.setUp(systole, R.string.systole, InputType.TYPE_CLASS_NUMBER, R.string.mmHg);

		diastole = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.diastole);
		InputFragment.setUp(diastole, R.string.diastole, InputType.TYPE_CLASS_NUMBER, R.string.mmHg);

		pulse = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.pulse);
		InputFragment.setUp(pulse, R.string.pulse, InputType.TYPE_CLASS_NUMBER);

		note = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.note);
		InputFragment.setUp(note, R.string.note, InputType.TYPE_CLASS_TEXT);

		ChangeFonts.start(this, findViewById(R.id.root));

		// Runs after every field is set up, since it writes into each of them.
		loadBloodPressure(mBloodPressure);

		final Button save = (Button) findViewById(R.id.save);
		save.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		mTracker.setScreenName("Add blood pressure screen");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		MixPanel.screenEvent(this, "Add blood pressure screen");
	}

	private void loadBloodPressure(final MBloodPressure bp) {
		// The time is shown from the record's calendar; the other values are shown as the record
		// holds them.
		timestamp.setText(LabCalc.formatDateTime(bp.getRecordedAtCalendar()));
		systole.setText(bp.getHighValue());
		diastole.setText(bp.getLowValue());
		pulse.setText(bp.getPulse());
		note.setText(bp.getComment());
	}

	@Override
	public void save() {
		// Status 0 marks a live record; delete sets 2 and keeps the row through the same update
		// call.
		mBloodPressure.setStatus(0);
		mBloodPressure.setHighValue(systole.getText());
		mBloodPressure.setLowValue(diastole.getText());
		mBloodPressure.setPulse(pulse.getText());
		mBloodPressure.setComment(note.getText());
		db.updateBloodPressure(mBloodPressure);
		finish();
	}

	@Override
	public void delete() {
		mBloodPressure.setStatus(2);
		db.updateBloodPressure(mBloodPressure);
		finish();
	}

	@Override
	public boolean isDataValid() {

		boolean ret = true;
		final String sbp = systole.getText().trim(), dbp = diastole.getText().trim();
		// Both systolic and diastolic values are required; pulse and note may stay empty. For
		// example, "120" with an empty diastolic value shows the error and returns false.
		if (sbp.length() == 0 || dbp.length() == 0) {
			ret = false;
			MainActivity.showErrorMessage(this, R.string.wrone_pb_data);
		}

		return ret;
	}

	@Override
	public void onClick(final View v) {
		saveIfValid();
	}

	@Override
	public void onClick(final InputFragment v) {
		// Only the timestamp field opens a dialog; the save button goes to onClick(View) instead.
		if (v == timestamp) {
			dateTimePicker.show(getSupportFragmentManager(), "");

		}
	}

	@Override
	public void onDateTimeSet(final InputFragment target, final GregorianCalendar dateTime) {
		if (target == timestamp) {
			// The model is updated at once, and the field is refilled from the model's calendar so
			// it matches what save stores.
			mBloodPressure.setRecordedAt(dateTime);
			timestamp.setText(LabCalc.formatDateTime(mBloodPressure.getRecordedAtCalendar()));
		}
	}

}
