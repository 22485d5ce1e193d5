/*
 * Fragment for sending a support message made of the user's email, a subject chosen from a fixed
 * list, and free text. Typing into the subject input is disabled; tapping it opens a popup list
 * instead. The Send button and the save menu item both lead to send(). send() checks the inputs,
 * shows a loading dialog and calls CommChannel, which answers in update(). On success the hosting
 * MainActivity swaps in HelpCenterSuccess, whose button swaps a fresh HelpCenter back in.
 */
package com.dorlevex.reports_help_center_and_settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.analytics.AnalyticsApplication;
import com.dorlevex.analytics.MixPanel;
import com.dorlevex.common.KeyboardManager;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.common.dialogs_and_pickers.PopupListFragment;
import com.dorlevex.modell.cloud_storage.CommChannel;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.quick_add.common.InputFragment;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class HelpCenter extends Fragment implements View.OnClickListener, Observer, InputFragment.OnClickListener
{
	private static final String tag = "HelpCenter";
	private static final boolean log = true;
	
	private MainActivity activity;
	private ProgressDialog loading;
	private CommChannel commChannel;
	private InputFragment email;
	private InputFragment subject;
	private EditText message;
	private PopupListFragment subjectSelection;
	
	private Tracker mTracker;
	
    /**
     * activity is set here and again in onAttach, so an instance the system recreates can also
     * navigate in update().
     */
    public static HelpCenter newInstance(MainActivity activity)
    {
    	HelpCenter fragment = new HelpCenter();
    	
    	fragment.activity = activity;
    	
        return fragment;
    }
    
    public HelpCenter()
    {
    }
    
	@Override
    public void onResume()
	{
	    super.onResume();
	    
	    mTracker.setScreenName("Help center screen");
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	    
	    MixPanel.screenEvent(getActivity(), "Help center screen");
	}
    
	@Override
	public void onCreate(Bundle state)
    {
    	super.onCreate(state);
    	
    	// Created in onCreate, so the channel and its observer registration outlive a recreated
    	// view and last for the fragment's life.
    	this.commChannel = new CommChannel();
    	this.commChannel.addObserver(this);
    	
    	// Without this call onCreateOptionsMenu is not invoked and the save item never appears.
    	setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	View view = inflater.inflate(R.layout.fragment_help_center, container, false);
    	
	    // Obtain the shared Tracker instance.
	    AnalyticsApplication application = (AnalyticsApplication)getActivity().getApplication();
	    // Assigned here and read in onResume, which the fragment lifecycle runs after
	    // onCreateView, so the field is set by then.
	    mTracker = application.getDefaultTracker();
    	
    	email = (InputFragment)this.getChildFragmentManager().findFragmentById(R.id.email);
    	InputFragment.setUp(email, R.string.your_email_adress, InputType.TYPE_CLASS_TEXT);
    	email.setText(Storage.getEmail(getActivity()));

    	subject = (InputFragment)this.getChildFragmentManager().findFragmentById(R.id.subject);
    	InputFragment.setUp(subject, R.string.subject, InputType.TYPE_CLASS_TEXT);
    	
    	// The popup is given the subject input and five subject strings. It is shown from
    	// onClick(InputFragment) when the subject input is tapped.
    	subjectSelection = PopupListFragment.newInstance(getActivity(), subject, new int[]{R.string.subject1, R.string.technical_issue, R.string.subject3, R.string.subject4, R.string.other}, false);
    	subject.setOnClickListener(this);
    	// Disabled so the subject cannot be typed in directly.
    	subject.setEnabled(false);
    	
    	message = (EditText)view.findViewById(R.id.message);

    	Button send = (Button)view.findViewById(R.id.send);
    	send.setOnClickListener(this);
    	
    	KeyboardManager.start(getActivity(), view);
    	
    	ChangeFonts.start(getActivity(), view);
    	
    	view.requestFocus();
    	
    	email.setText(Storage.getEmail(getActivity()));
    	
    	return view;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
    	inflater.inflate(R.menu.menu_profile, menu);
		
		super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	if (item.getItemId() == R.id.save)
    	{
    		send();
    	}
    	
    	// The save item is not consumed here; the return value still comes from the superclass.
    	return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onAttach(Activity activity)
    {
    	super.onAttach(activity);
    	this.activity = (MainActivity) activity;
    }
    
    @Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.send:
				send();
			
			 break;
		}
	}
    
    private void send()
    {
    	if (isDataValid())
    	{
	    	loading = MainActivity.loading(getActivity(), getString(R.string.loading));
	    	// Email and subject are passed as InputFragment.getText() returns them, and the
	    	// message is converted to a String.
	    	commChannel.helpCenter(Storage.getToken(getActivity()), email.getText(), subject.getText(), message.getText().toString());
    	}
    }
    
    private boolean isDataValid()
    {
    	boolean result = true;
    	
    	boolean emailValid = isEmail(email.getText());
    	// Any of the three checks failing gives the same invalid_email toast. For example, a valid
    	// address with the subject "   " trims to length 0, so nothing is sent.
    	boolean subjectIsNotEmpty = subject.getText().trim().length()>0;
    	boolean messageIsNotEmpty = message.getText().toString().trim().length()>0;
    	
    	if (!emailValid || !subjectIsNotEmpty || !messageIsNotEmpty)
    	{
    		result = false;
    				
    		Toast.makeText(getActivity(), R.string.invalid_email, Toast.LENGTH_LONG).show();
    	}
    	
    	return result;
    }

	@Override
	public void update(Observable observable, Object data)
	{
		// Closed first, so the dialog also goes away on error responses.
		MainActivity.finished(loading);
		
		JSONObject response = (JSONObject)data;
		
		if (!MainActivity.isError(getActivity(), response))
		{
			// Uses the activity field, set in newInstance and onAttach, to swap the fragment under
			// the tag "HELP_SUCCESS".
			activity.replaceFragment(HelpCenterSuccess.newInstance(activity), "HELP_SUCCESS");
		}
	}
	
	protected static boolean isEmail(CharSequence target)
    {
    	return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

	@Override
	public void onClick(InputFragment input)
	{
		// Only the subject input opens the popup; no click listener is set on the email input
		// here.
		if (input == subject)
		{
			subjectSelection.show(getChildFragmentManager(), "");
		}
	}
}
