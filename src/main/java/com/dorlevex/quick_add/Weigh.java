/*
 * Adds or edits a body measurement record: weight, height, calories, note, time and images. An
 * existing record and its images are loaded from DBHandler when the intent carries a "guid".
 * Weight and height are shown converted to the user's current units. BMI is recomputed whenever
 * either field changes, and an edited height is stored back to Storage for later records. save
 * copies the field texts into the record and writes it with the image container; delete marks the
 * record and every image as deleted before the same writes.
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
import com.dorlevex.common.sliders.OptionSliderFragment;
import com.dorlevex.modell.app_logic.IdMap;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.modell.local_storage.data.ImageContainer;
import com.dorlevex.modell.local_storage.data.MWeigh;
import com.dorlevex.quick_add.common.InputActivity;
import com.dorlevex.quick_add.common.InputFragment;
import com.dorlevex.quick_add.common.InputImageFragment;

import java.util.GregorianCalendar;

public class Weigh extends InputActivity implements InputFragment.OnClickListener, InputFragment.TextChangeListener,
		View.OnClickListener, DateTimeFragment.OnSetListener, InputImageFragment.OnImageIsSetListener {

	private final static String tag = "Weigh";
	private static final boolean debug = true;
	private DBHandler db;
	private MWeigh mWeigh;
	private Tracker mTracker;
	private InputFragment weigh, height, bmi, calories, note, timestamp;
	private InputImageFragment images;
	private OptionSliderFragment options;
	private DateTimeFragment dateTimePicker;
	private ImageContainer imageContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weigh);

		// Analytics
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();

		// db
		db = DBHandler.getInstance(this);

		findViewById(R.id.root).requestFocus();

		// create empty record
		mWeigh = new MWeigh(this);
        imageContainer = new ImageContainer();


		// check if edit mode is on
		String guid = getIntent().getStringExtra("guid");
		// Edit mode swaps in the stored record and its images; this must happen before loadWeigh,
		// which reads both.
		if (guid != null) {
			mWeigh = db.getWeigh(guid);
            imageContainer = db.getImages(mWeigh.getGuid());
		}

		height = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.height);
		// The unit label comes from the stored height unit, mapped to a resource id through IdMap.
		InputFragment.setUp(height, R.string.height, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				IdMap.getId(Storage.getHeightUnit(this)));
		height.setTextChangeListener(this);

		weigh = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.weigh);
		InputFragment.setUp(weigh, R.string.weigh, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				IdMap.getId(Storage.getWeighUnit(this)));
		weigh.setTextChangeListener(this);

		bmi = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.bmi);
        InputFragment.setUp(bmi, R.string.bmi, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // BMI is not typed; its text is set only by afterChanged from weight and height.
        bmi.setEnabled(false);
        bmi.displayNonEditable();

		calories = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.carbs);
		InputFragment.setUp(calories, R.string.calories,
				InputType.TYPE_CLASS_NUMBER, R.string.kcal);

		// timestamp
		timestamp = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.timestamp);
		InputFragment.setUp(timestamp, R.string.measurement_time, InputType.TYPE_CLASS_TEXT);
		dateTimePicker = DateTimeFragment.newInstance(timestamp, false);
		dateTimePicker.setOnSetListener(this);
		timestamp.setOnClickListener(this);
		timestamp.setEnabled(false);

		// note
		note = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.note);
		InputFragment.setUp(note, R.string.note, InputType.TYPE_CLASS_TEXT);

		ChangeFonts.start(this, findViewById(R.id.root));

        images = (InputImageFragment) getSupportFragmentManager().findFragmentById(R.id.images);
        images.setOnImageIsSetListener(this);

		// Runs after every fragment, and the images fragment, is set up, because it writes into
		// each of them.
		loadWeigh(mWeigh);

		Button save = (Button) findViewById(R.id.save);
		save.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Set screen name.
		mTracker.setScreenName("Add weight screen");

		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        MixPanel.screenEvent(this, "Add weight screen");
	}

	private void loadWeigh(MWeigh w) {
		timestamp.setText(LabCalc.formatDateTime(w.getRecordedAtCalendar()));
		// The stored weight is converted to the user's current unit before being shown.
		weigh.setText(LabCalc.doubleToString(LabCalc.convert(this, w.getWeighDouble(),
			LabCalc.UNIT_WEIGH, LabCalc.CONVERT_TO_CURRENT, 2)));
		// A record without a height falls back to the height kept in Storage, which afterChanged
		// updates on each edit.
		if (!w.getHeight().equals("")) {
			height.setText(LabCalc.doubleToString(LabCalc.convert(this, w.getHeightDouble(),
				LabCalc.UNIT_HEIGHT, LabCalc.CONVERT_TO_CURRENT, 2)));
		} else {
			height.setText(LabCalc.doubleToString(LabCalc.convert(this,
					LabCalc.parseDouble(Storage.getHeight(this)), LabCalc.UNIT_HEIGHT, LabCalc.CONVERT_TO_CURRENT,
					2)));
		}
		calories.setText(w.getCalories());
		note.setText(w.getComment());
        // The images fragment is filled from the container loaded in onCreate, which is empty for
        // a new record.
        images.setImages(imageContainer);
	}

	/** Called when user clicks the save button **/
	@Override
	public void save() {
		mWeigh.setStatus(0);
		// Field texts are copied as shown, so the BMI stored is whatever afterChanged last
		// displayed.
		mWeigh.setHeight(height.getText());
		mWeigh.setWeigh(weigh.getText());
		mWeigh.setBMI(bmi.getText());
        mWeigh.setCalories(calories.getText());
		mWeigh.setComment(note.getText());

		db.updateBodyStat(mWeigh);
        // Unlike the visit screen, the whole image container is passed with the "body-stat" tag.
        db.updateImages("body-stat", imageContainer, mWeigh.getGuid());

		finish();
	}

	/** Called when user clicks the delete button **/
	@Override
	public void delete() {
		mWeigh.setStatus(2);
        // Each image position is marked deleted before the write, so updateImages receives the
        // container with all images marked.
        for (int i = 0; i < imageContainer.size(); i++) {
            imageContainer.deleteImage(i);
        }

		db.updateBodyStat(mWeigh);
        db.updateImages("body-stat", imageContainer, mWeigh.getGuid());

		finish();
	}

	@Override
	public boolean isDataValid() {
		// Trimmed so a field holding only spaces counts as empty; calories and note are optional.
		String heightText = height.getText().trim();
		String weighText = weigh.getText().trim();
		if (heightText.length() == 0 || weighText.length() == 0) {
			MainActivity.showErrorMessage(this, R.string.wrong_body_data);
			return false;
		}

		return true;
	}

	@Override
	public void onClick(InputFragment fragment) {
        if (fragment == timestamp) {
            dateTimePicker.show(getSupportFragmentManager(), "");
        }
	}

	@Override
	public void afterChanged(InputFragment fragment) {
        // Only weight and height register this listener; BMI is cleared as soon as either is
        // empty.
        if (weigh.notEmpty() && height.notEmpty()) {
            bmi.setText(LabCalc.getBMI(this, weigh.getText(), height.getText()));
        } else {
            bmi.setText("");
        }
        // An edited height is converted to the default unit and saved as the stored height, giving
        // new records their starting value.
        if (fragment == height) {
            Storage.setHeight(this, LabCalc.doubleToString(LabCalc.convert(this,
					LabCalc.parseDouble(height.getText()), LabCalc.UNIT_HEIGHT, LabCalc.CONVERT_TO_DEFAULT, -1)));
        }
	}

	@Override
	public void onDateTimeSet(InputFragment inputFragment, GregorianCalendar date) {
		if (inputFragment == timestamp) {
			// The text is refreshed from the record's own calendar, so the field shows what will
			// be saved.
			mWeigh.setRecordedAt(date);
			timestamp.setText(LabCalc.formatDateTime(mWeigh.getRecordedAtCalendar()));
		}
	}

	@Override
	public void onClick(View v) {
		// Only the save button uses this listener; saving goes through saveIfValid.
		saveIfValid();
	}

    @Override
    public void onImageIsSet(int index, Bitmap bitmap) {
        // Picker changes update the container that save and delete pass to the database.
        imageContainer.setImage(this, index, bitmap);
    }

    @Override
    public void onImageIsDeleted(int index) {
        imageContainer.deleteImage(index);
    }
}
