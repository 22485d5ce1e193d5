/*
 * Export screen: a form prefilled with the stored email and a default subject. It asks the server
 * through exportData to export the user's data to the given address. Afterwards it shows a success
 * layout whose button closes the activity.
 */
package com.dorlevex.reports_help_center_and_settings;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.analytics.MixPanel;
import com.dorlevex.modell.local_storage.Storage;

public class ExportEmailForm extends EmailForm
{
	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);
		
		setTitle(getString(R.string.export_your_data));
		
		email.setText(Storage.getEmail(this));
		subject.setText(R.string.default_export_subject);
		label.setText(R.string.add_recipen);
	}
	
	@Override
	public void done()
	{
		// Only the email and the subject are checked here, so the message may be empty.
		if (isDataValid())
		{
			loading = MainActivity.loading(this, getString(R.string.loading));
	    	api.exportData(this, Storage.getToken(this), email.getText().toString(), subject.getText().toString(), message.getText().toString());
		}
	}
	
	private boolean isDataValid()
	{
		boolean result = true;
		
		boolean emailValid = isEmail(email.getText());
		boolean subjectIsNotEmpty = subject.getText().trim().length()>0;
			
		if (!emailValid || !subjectIsNotEmpty)
		{
			result = false;
					
			Toast.makeText(this, R.string.invalid_email, Toast.LENGTH_LONG).show();
		}
		
		return result;
	}
	
	protected static boolean isEmail(CharSequence target)
    {
    	return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
	
	@Override
	public void success()
	{
		// Replacing the whole content view drops the form. By the time this runs, the base class
		// has already hidden the Done item.
		setContentView(R.layout.fragment_export_success);
    	
    	Button button = (Button)findViewById(R.id.send_new_message);
    	
    	button.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				ExportEmailForm.this.finish();
			}
    	});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		MixPanel.screenEvent(this, "Export screen");
	}
}
