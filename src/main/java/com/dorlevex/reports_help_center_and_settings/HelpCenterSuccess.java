/*
 * Confirmation fragment shown after a help center message is sent. Its one button makes the
 * hosting MainActivity replace it with a fresh HelpCenter under the tag "HELP". On resume it
 * reports a screen view to the shared analytics tracker, using the same screen name as the help
 * center form.
 */
package com.dorlevex.reports_help_center_and_settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.analytics.AnalyticsApplication;
import com.dorlevex.common.appearance.ChangeFonts;

public class HelpCenterSuccess extends Fragment implements View.OnClickListener
{
	private MainActivity activity;
	private Tracker mTracker;
	
    /**
     * activity is set here and again in onCreateView, so sendNew() also works in an instance the
     * system recreates.
     */
    public static HelpCenterSuccess newInstance(MainActivity activity)
    {
    	HelpCenterSuccess fragment = new HelpCenterSuccess();
    	
    	fragment.activity = activity;
    	
        return fragment;
    }
    
    public HelpCenterSuccess()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	View view = inflater.inflate(R.layout.fragment_help_center_success, container, false);
    	// The cast requires the host to be a MainActivity; any other host throws
    	// ClassCastException.
    	activity = (MainActivity) getActivity();
    	
	    // Obtain the shared Tracker instance.
	    AnalyticsApplication application = (AnalyticsApplication)getActivity().getApplication();
	    // Assigned here and read in onResume, which runs after onCreateView.
	    mTracker = application.getDefaultTracker();

    	Button send = (Button)view.findViewById(R.id.send_new_message);
    	send.setOnClickListener(this);
    	
    	ChangeFonts.start(getActivity(), view);
    	
    	return view;
    }
    
    @Override
    public void onClick(View v)
    {
    	switch (v.getId())
    	{
    		case R.id.send_new_message:
				sendNew();
			
				break;
    	}
    }
    
    private void sendNew()
    {
    	// A new instance is built, so the form starts over, with only what HelpCenter's
    	// onCreateView fills in, such as the stored email.
    	activity.replaceFragment(HelpCenter.newInstance(activity), "HELP");
    }
    
	@Override
    public void onResume()
	{
	    super.onResume();
	    
	    mTracker.setScreenName("Help center screen");
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
