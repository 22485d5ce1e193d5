/*
 * Asks for one decimal value for the lab item named by the "name" extra and returns it to the
 * caller as the activity result. save sends back the typed text together with the LAB_ID it was
 * started with. delete finishes without setting a result. isDataValid always accepts, so an empty
 * value is returned as well.
 */
package com.dorlevex.quick_add;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlevex.R;
import com.dorlevex.analytics.AnalyticsApplication;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.quick_add.common.InputActivity;
import com.dorlevex.quick_add.common.InputFragment;

public class LabResultValue extends InputActivity {

	private InputFragment value;
	private int id;
	private Tracker mTracker;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtain the shared Tracker instance.
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
		setContentView(R.layout.activity_lab_result_value);

		value = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.value);
		InputFragment.setUp(value, R.string.add_value, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		value.setTitle(getIntent().getExtras().getString("name"));

		// Defaults to -1 when the caller passes no LAB_ID, and is sent back unchanged so the
		// caller can tell which item the value belongs to.
		id = getIntent().getIntExtra("LAB_ID", -1);

		ChangeFonts.start(this, findViewById(R.id.root));

	}

	@Override
	public void onResume() {
		super.onResume();
		mTracker.setScreenName("Add labresults value screen");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void save() {
		sendResult(value.getText());
		finish();
	}

	@Override
	public void delete() {
		// No setResult here, so the caller receives the default cancelled result.
		finish();
	}

	@Override
	public boolean isDataValid() {
		return true;
	}

	private void sendResult(final String value) {
		// Copies the launching intent, so its extras such as "name" go back along with "value" and
		// "LAB_ID".
		final Intent data = new Intent(getIntent());
		data.putExtra("value", value);
		data.putExtra("LAB_ID", id);
		setResult(RESULT_OK, data);
		finish();
	}
}
