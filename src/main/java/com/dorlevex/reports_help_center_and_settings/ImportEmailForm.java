/*
 * Import screen: the email field is relabelled as the user's own address. The form sends email,
 * subject and message to the server through importData. After a response that is not an error, it
 * shows an import success layout whose button closes the activity.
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

public class ImportEmailForm extends EmailForm
{
	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);
		
		setTitle(getString(R.string.import_your_data));
		
		email.setTitle(getString(R.string.your_email_adress));
		email.setText(Storage.getEmail(this));
		label.setText(R.string.send_import_title_text);
	}
	
	@Override
	public void done()
	{
		// Unlike the export form, this one needs all three fields: a valid email, a non-blank
		// subject and a non-blank message.
		if (isDataValid())
		{
			loading = MainActivity.loading(this, getString(R.string.loading));
	    	// importData takes no Context argument, unlike exportData. The reply still arrives in
	    	// EmailForm.update().
	    	api.importData(Storage.getToken(this), email.getText().toString(), subject.getText().toString(), message.getText().toString());
		}
	}
	
	private boolean isDataValid()
	{
		boolean result = true;
		
		boolean emailValid = isEmail(email.getText());
		boolean subjectIsNotEmpty = subject.getText().trim().length()>0;
		boolean messageIsNotEmpty = message.getText().toString().trim().length()>0;
			
		if (!emailValid || !subjectIsNotEmpty || !messageIsNotEmpty)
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
		// The whole form is replaced by the success layout. The base class has already hidden the
		// Done item before calling this.
		setContentView(R.layout.fragment_import_success);
    	
    	Button button = (Button)findViewById(R.id.send_new_message);
    	
    	button.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				ImportEmailForm.this.finish();
			}
    	});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		MixPanel.screenEvent(this, "Import screen");
	}
}
