/*
 * Report screen where the user ticks any of five data categories and picks a date interval for
 * each ticked one. Each category row is a reused layout holding a name, a check box and a content
 * area with a DateIntervalFragment. Ticking a box shows its area and unticking hides it. The Send
 * button opens ReportEmailForm with a begin and an end date string in the Intent extras for each
 * ticked category only, under the public key constants below.
 */
package com.dorlevex.reports_help_center_and_settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.analytics.AnalyticsApplication;
import com.dorlevex.analytics.MixPanel;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.common.dialogs_and_pickers.DateIntervalFragment;
import com.dorlevex.modell.app_logic.LabCalc;

import java.util.List;

public class Report extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{
	private static final String tag = "Report";
	private static final boolean log = true;
	
	private MainActivity activity;
	
	private CheckBox checkDiabetes;
	private CheckBox checkBloodPressure;
	private CheckBox checkWeighDiary;
	private CheckBox checkMedication;
	private CheckBox checkLabResults;
	
	private DateIntervalFragment fragmentDiabetesDiary;
	private DateIntervalFragment fragmentBloodPressureDiary;
	private DateIntervalFragment fragmentWeighDiary;
	private DateIntervalFragment fragmentMedication;
	private DateIntervalFragment fragmentLabResults;
	
	private View timeViewDiabetes;
	private View timeViewBloodPressure;
	private View timeViewWeighDiary;
	private View timeViewMedication;
	private View timeViewLabResult;
	
	private Tracker mTracker;
	
	/**
	 * The keys come in begin and end pairs, one pair per category. A pair is absent from the
	 * Intent when its category is unchecked.
	 */
	public static final String BLOOD_GLUCOSE_BEGIN = "BLOOD_GLUCOSE_BEGIN";
	public static final String BLOOD_GLUCOSE_END = "BLOOD_GLUCOSE_END";
	public static final String BLOOD_PRESSURE_BEGIN = "BLOOD_PRESSURE_BEGIN";
	public static final String BLOOD_PRESSURE_END = "BLOOD_PRESSURE_END";
	public static final String BODY_STAT_BEGIN = "BODY_STAT_BEGIN";
	public static final String BODY_STAT_END = "BODY_STAT_END";
	public static final String MEDICATION_BEGIN = "MEDICATION_BEGIN";
	public static final String MEDICATION_END = "MEDICATION_END";
	public static final String LAB_BEGIN = "LAB_BEGIN";
	public static final String LAB_END = "LAB_END";
	
    public static Report newInstance(MainActivity activity)
    {
    	Report fragment = new Report();
    	
    	fragment.activity = activity;
    	
        return fragment;
    }
    
    public Report()
    {
    }
    
	@Override
    public void onResume()
	{
	    super.onResume();
	    
	    // mTracker is assigned in onCreateView, which the lifecycle runs before onResume.
	    mTracker.setScreenName("Report screen");
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	    
	    MixPanel.screenEvent(getActivity(), "Report screen");
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        
	    // Obtain the shared Tracker instance.
	    AnalyticsApplication application = (AnalyticsApplication)getActivity().getApplication();
	    mTracker = application.getDefaultTracker();

	    View diabetes = view.findViewById(R.id.diabetes);
	    View bloodPressure = view.findViewById(R.id.blood_pressure);
	    View weighDiary = view.findViewById(R.id.weigh_diary);
	    View labResults = view.findViewById(R.id.lab_results);
	    View medication = view.findViewById(R.id.medication);
	    
	    // Every row uses the same inner ids (category, check, content), so each lookup is scoped
	    // to its own row view rather than to the whole layout.
	    setUp(diabetes, R.string.diabetes_diary);
	    setUp(bloodPressure, R.string.blood_pressure_diary);
	    setUp(weighDiary, R.string.weigh_diary);
	    setUp(labResults, R.string.lab_results);
	    setUp(medication, R.string.medication_reminders);
	    
	    this.checkDiabetes = (CheckBox)diabetes.findViewById(R.id.check);
	    this.checkDiabetes.setOnCheckedChangeListener(this);
	    this.checkBloodPressure = (CheckBox)bloodPressure.findViewById(R.id.check);
	    this.checkBloodPressure.setOnCheckedChangeListener(this);
	    this.checkWeighDiary = (CheckBox)weighDiary.findViewById(R.id.check);
	    this.checkWeighDiary.setOnCheckedChangeListener(this);
	    this.checkMedication = (CheckBox)medication.findViewById(R.id.check);
	    this.checkMedication.setOnCheckedChangeListener(this);
	    this.checkLabResults = (CheckBox)labResults.findViewById(R.id.check);
	    this.checkLabResults.setOnCheckedChangeListener(this);
	    
	    timeViewDiabetes = diabetes.findViewById(R.id.content);
	    timeViewBloodPressure = bloodPressure.findViewById(R.id.content);
	    timeViewWeighDiary = weighDiary.findViewById(R.id.content);
	    timeViewLabResult = labResults.findViewById(R.id.content);
	    timeViewMedication = medication.findViewById(R.id.content);
	    
	    // The five date pickers are taken by position from the child fragment manager: index 0 is
	    // diabetes, 1 blood pressure, 2 weight, 3 medication and 4 lab results. This mapping
	    // relies on the order in which the layout adds them; changing that order changes which
	    // interval is sent for which category.
	    List<Fragment> fragments = getChildFragmentManager().getFragments();
	    this.fragmentDiabetesDiary = (DateIntervalFragment)fragments.get(0);
	    this.fragmentBloodPressureDiary = (DateIntervalFragment)fragments.get(1);
	    this.fragmentWeighDiary = (DateIntervalFragment)fragments.get(2);
	    this.fragmentMedication = (DateIntervalFragment)fragments.get(3);
	    this.fragmentLabResults = (DateIntervalFragment)fragments.get(4);
	    
	    Button send = (Button)view.findViewById(R.id.send_report);
	    send.setOnClickListener(this);
	    
	    ChangeFonts.start(getActivity(), view);
	    
	    return view;
    }
    
    private void setUp(View category, int categoryName)
    {
    	TextView name = (TextView)category.findViewById(R.id.category);
    	name.setText(categoryName);
    }

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked)
	{
		// Check boxes are matched by identity; a box that is not one of the five fields is
		// ignored.
		if (view == this.checkDiabetes)
		{
			changeVisibility(timeViewDiabetes, isChecked);
		}
		else
		{
			if (view == this.checkBloodPressure)
			{
				changeVisibility(timeViewBloodPressure, isChecked);
			}
			else
			{
				if (view == this.checkWeighDiary)
				{
					changeVisibility(timeViewWeighDiary, isChecked);
				}
				else
				{
					if (view == this.checkMedication)
					{
						changeVisibility(timeViewMedication, isChecked);
					}
					else
					{
						if (view == this.checkLabResults)
						{
							changeVisibility(timeViewLabResult, isChecked);
						}
					}
				}
			}
		}
	}
	
	private void changeVisibility(View view, boolean visible)
	{
		if (visible)
		{
			view.setVisibility(View.VISIBLE);
		}
		else
		{
			// GONE, unlike INVISIBLE, also frees the space the interval picker takes up.
			view.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// Example: with only blood pressure and lab results ticked, the Intent carries
		// BLOOD_PRESSURE_BEGIN, BLOOD_PRESSURE_END, LAB_BEGIN and LAB_END, and no other date
		// extras. With nothing ticked, the form still opens but carries no date extras.
		Intent i = new Intent(getActivity(), ReportEmailForm.class);
		
		if (this.checkDiabetes.isChecked())
		{
			i.putExtra(BLOOD_GLUCOSE_BEGIN, getBeginOf(fragmentDiabetesDiary));
			i.putExtra(BLOOD_GLUCOSE_END, getEndOf(fragmentDiabetesDiary));
		}
		
		if (this.checkBloodPressure.isChecked())
		{
			i.putExtra(BLOOD_PRESSURE_BEGIN, getBeginOf(fragmentBloodPressureDiary));
			i.putExtra(BLOOD_PRESSURE_END, getEndOf(fragmentBloodPressureDiary));
		}

		if (this.checkWeighDiary.isChecked())
		{
			i.putExtra(BODY_STAT_BEGIN, getBeginOf(fragmentWeighDiary));
			i.putExtra(BODY_STAT_END, getEndOf(fragmentWeighDiary));
		}

		if (this.checkMedication.isChecked())
		{
			i.putExtra(MEDICATION_BEGIN, getBeginOf(fragmentMedication));
			i.putExtra(MEDICATION_END, getEndOf(fragmentMedication));
		}

		if (this.checkLabResults.isChecked())
		{
			i.putExtra(LAB_BEGIN, getBeginOf(fragmentLabResults));
			i.putExtra(LAB_END, getEndOf(fragmentLabResults));
		}
		
		startActivity(i);
	}
	
	private String getBeginOf(DateIntervalFragment fragment)
	{
		// The value sent is whatever LabCalc.getTimestampDateOnly makes of the picker's begin
		// value. getEndOf applies the same conversion to the end value.
		return LabCalc.getTimestampDateOnly(fragment.getBegin());
	}

	private String getEndOf(DateIntervalFragment fragment)
	{
		return LabCalc.getTimestampDateOnly(fragment.getEnd());
	}
}
