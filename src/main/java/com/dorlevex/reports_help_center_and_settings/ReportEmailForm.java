/*
 * Specializes the shared email form into a report request. onCreate fills in the stored address
 * and a default subject. done validates the fields, shows a loading dialog and passes everything
 * to the api's report call, along with ten begin and end strings read from the launching intent.
 * When success is called, the form's layout is replaced by a confirmation view whose button closes
 * the activity. Each resume logs the same screen name to both the Google Analytics tracker and
 * MixPanel.
 */
package com.dorlevex.reports_help_center_and_settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.analytics.AnalyticsApplication;
import com.dorlevex.analytics.MixPanel;
import com.dorlevex.modell.local_storage.Storage;

/** A screen that sends a report record by using the webservice*/
public class ReportEmailForm extends EmailForm
{
	private Tracker mTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.title_section5));
		
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // The tracker is fetched here, and onResume relies on it; that holds because onCreate
        // always runs before onResume.
        mTracker = application.getDefaultTracker();
        
        email.setText(Storage.getEmail(this));
		subject.setText(R.string.default_report_subject);
	}
	
	@Override public void onResume() 
	{
	    super.onResume();
	    mTracker.setScreenName("Report message data screen");
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	    MixPanel.screenEvent(this, "Report message data screen");
	}

	@Override
	public void done()
	{
		/* if all the fields are valid we try to send the email to the webservice */
		if (isDataValid())
		{
			// The intent that opened this screen carries a begin and end value for each record
			// type; getStringExtra returns null for any extra the caller did not put, and that
			// null is passed on unchanged.
			Intent i =getIntent();
			
			loading = MainActivity.loading(this, getString(R.string.loading));
			
			api.report(
					getApplicationContext(),
					Storage.getToken(this), 
					email.getText().toString(), 
					subject.getText().toString(), 
					message.getText().toString(),
					i.getStringExtra("BLOOD_GLUCOSE_BEGIN"),
					i.getStringExtra("BLOOD_GLUCOSE_END"),
					i.getStringExtra("BLOOD_PRESSURE_BEGIN"),
					i.getStringExtra("BLOOD_PRESSURE_END"),
					i.getStringExtra("BODY_STAT_BEGIN"),
					i.getStringExtra("BODY_STAT_END"),
					i.getStringExtra("MEDICATION_BEGIN"),
					i.getStringExtra("MEDICATION_END"),
					i.getStringExtra("LAB_BEGIN"),
					i.getStringExtra("LAB_END")
					);

		}
	}
	
	/*******************************************************************************************************
	 * HELPERS
	 *******************************************************************************************************/
	
	/** returns true if email address is valid and if we have subject specified, else false */
	private boolean isDataValid()
	{
		// Both checks run before the toast, so one shared invalid-email message covers a bad
		// address, an empty subject, or both.
		boolean result = true;
		boolean validEmail = isEmail(email.getText());
		// Trimmed first, so a subject of only spaces counts as missing.
		boolean validSubject = subject.getText().trim().length() > 0;
		
		if (!validEmail || !validSubject)
		{
			Toast.makeText(this, R.string.invalid_email, Toast.LENGTH_LONG).show();
			result = false;
		}
		
		return result;
	}
	
	/** returns true if the char sequence represents an email address */
	protected static boolean isEmail(CharSequence target) 
	{
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	
	/** shows the success screen after the report was sent */
	@Override
	public void success()
	{
		// The form is replaced in place rather than by a new screen; the button's only action is
		// to finish this activity.
		setContentView(R.layout.fragment_report_success);
		
		Button button = (Button)findViewById(R.id.send_new_message);
        
        button.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	finish();
            }
        });
		
	}
}
