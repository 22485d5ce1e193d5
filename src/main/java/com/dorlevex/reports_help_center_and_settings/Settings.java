/*
 * Builds a settings page that shows the stored language and the weight, height and glucose units,
 * and writes a new choice back to Storage as soon as a dialog reports it. Each unit row is an
 * InputFragment paired with a PopupListFragment; tapping the row shows its popup, and the popup's
 * callback is matched to the row by identity. IdMap converts between the names kept in Storage and
 * the string resource ids shown on screen. A language pick also restarts MainActivity, while
 * import, export and logout go through onClick(View) and depend on the stored user type.
 */
package com.dorlevex.reports_help_center_and_settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.analytics.AnalyticsApplication;
import com.dorlevex.analytics.MixPanel;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.common.dialogs_and_pickers.LanguageDialogFragment;
import com.dorlevex.common.dialogs_and_pickers.PopupListFragment;
import com.dorlevex.dashboard_and_trends.dashboard.infobox.InfoNotificationHelper;
import com.dorlevex.modell.app_logic.IdMap;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.quick_add.common.InputFragment;

/** A fragment where the user can choose the language and measurement units, export or import data and log out*/
public class Settings extends Fragment implements 
LanguageDialogFragment.OnLanguageDialogClickedListener,
InputFragment.OnClickListener, 
View.OnClickListener,
PopupListFragment.OnDialogClickedListener
{
	private static final String tag = "Settings";
	private static final boolean log = true;
	
	//view data
	private MainActivity activity;
	
	/**
	 * Opens the language dialog and is also the TextView the dialog hands back, so onDialogClicked
	 * can recognise a language pick by comparing against it.
	 */
	private TextView language;
	private InputFragment weigh;
	private InputFragment height;
	private InputFragment glucose;
	
	/**
	 * Each popup is bound to its row and unit list when created and reports picks through
	 * onDialogClicked(which, position, inputFragment).
	 */
	private PopupListFragment weighSelection;
	private PopupListFragment heightSelection;
	private PopupListFragment glucoseSelection;
	
	private Tracker mTracker;
	
	/** creates a new instance */
	public static Settings newInstance(MainActivity activity)
	{
		Settings fragment = new Settings();
		// Logout and the language restart call the activity; onCreate sets it again, so an
		// instance the system recreates has it too.
		fragment.activity = activity;
		
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		activity = (MainActivity) getActivity();
	}
	
	@Override public void onResume() 
	{
	    super.onResume();
	    mTracker.setScreenName("Settings screen");
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	    MixPanel.screenEvent(getActivity(), "Settings screen");
	}

	@Override
	public View onCreateView
	(
		LayoutInflater inflater,
		ViewGroup container, 
		Bundle savedInstanceState
	)
	{
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		
		// The tracker is set here and used in onResume; this works because the fragment lifecycle
		// runs onCreateView before onResume.
		AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();


		language = (TextView) view.findViewById(R.id.app_language);
		language.setOnClickListener(this);


		//初始语言
		try{
			// If the stored name cannot be mapped or anything else throws, the exception is
			// dropped and the label keeps the text from the layout.
			language.setText(IdMap.getId(Storage.getLanguage(getActivity())));
		}catch (Exception e){

		}

		int[] weighUnit = 
		{
			R.string.kilo, 
			R.string.lbs
		};
		
		// The row fragments are found through the child fragment manager by id and must already
		// exist after inflation, since the reference is used straight away.
		weigh = (InputFragment)getChildFragmentManager().findFragmentById(R.id.weigh);
		InputFragment.setUp(weigh, R.string.weigh, InputType.TYPE_CLASS_TEXT);
		weighSelection = PopupListFragment.newInstance(getActivity(), weigh, weighUnit, false);
		weigh.setOnClickListener(this);
		weighSelection.setOnDialogClickedListener(this);
		weigh.setEnabled(false);
		
		int[] heightUnit = 
		{
			R.string.centimeter, 
			R.string.feet
		};
		
		height = (InputFragment)getChildFragmentManager().findFragmentById(R.id.height);
		InputFragment.setUp(height, R.string.height, InputType.TYPE_CLASS_TEXT);
		heightSelection = PopupListFragment.newInstance(getActivity(), height, heightUnit, false);
		height.setOnClickListener(this);
		heightSelection.setOnDialogClickedListener(this);
		height.setEnabled(false);
		
		int[] glucoseUnit = 
		{
			R.string.mmol_l, 
			R.string.mg_dl
		};
		
		glucose = (InputFragment)getChildFragmentManager().findFragmentById(R.id.glucose);
		InputFragment.setUp(glucose, R.string.glucose, InputType.TYPE_CLASS_TEXT);
		glucoseSelection = PopupListFragment.newInstance(getActivity(), glucose, glucoseUnit, false);
		glucose.setOnClickListener(this);
		glucoseSelection.setOnDialogClickedListener(this);
		glucose.setEnabled(false);
		


		
		Button export = (Button)view.findViewById(R.id.export_your_data);
		export.setOnClickListener(this);
		
		Button importData = (Button)view.findViewById(R.id.import_your_data);
		importData.setOnClickListener(this);
		
		// Must run after all three rows are set up, because it writes into weigh, height and
		// glucose.
		loadSettings();
		
		Button logout = (Button)view.findViewById(R.id.logout);
		logout.setOnClickListener(this);
		
		View divider = view.findViewById(R.id.logout_divider);
		
		// user type 1 is a guest without an account
		if (Storage.GUEST_USER == Storage.getUserType(getActivity()))
		{
			// GONE removes both the button and its divider from the layout, so no empty gap is
			// left.
			logout.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}

		ChangeFonts.start(getActivity(), view);

		return view;
	}
	
	/*************************************************************************************************************
	 * HELPERS
	 *************************************************************************************************************/
	
	/** loads the settings from the storage*/
	private void loadSettings()
	{
		// IdMap.getId turns each stored unit name into a string resource id, and 0 is treated as
		// no saved choice. For example, with no glucose unit saved, glucoseUnit is 0 and the row
		// shows mmol_l.
		int weighUnit = IdMap.getId(Storage.getWeighUnit(getActivity()));
		int heightUnit = IdMap.getId(Storage.getHeightUnit(getActivity()));
		int glucoseUnit = IdMap.getId(Storage.getGlucoseUnit(getActivity()));

		if (weighUnit != 0) 
			weigh.setText(weighUnit);
		else 
			weigh.setText(R.string.kilo);

		if (heightUnit != 0) 
			height.setText(heightUnit);
		else 
			height.setText(R.string.centimeter);

		if (glucoseUnit != 0) 
			glucose.setText(glucoseUnit);
		else 
			glucose.setText(R.string.mmol_l);
	}

	@Override
	public void onClick(InputFragment inputFragment) 
	{
		if (inputFragment == weigh)
		{
			// Shown on the child fragment manager with an empty tag; nothing in this class looks
			// the popup up by tag later.
			weighSelection.show(getChildFragmentManager(), "");
		}
		if (inputFragment == height)
		{
			heightSelection.show(getChildFragmentManager(), "");
		}
		if (inputFragment == glucose)
		{
			glucoseSelection.show(getChildFragmentManager(), "");
		}
	}
	
	@Override
	public void onClick(View view)
	{
		int id = view.getId();

		switch (id)
		{

		// This uses the activity field, which onCreate sets from getActivity().
		case R.id.logout:
			activity.logout();
		break;

		case R.id.app_language:
		{
			// The dialog receives the language label itself, which comes back as the textView
			// argument of onDialogClicked; the array lists the twelve languages offered.
			LanguageDialogFragment languageSelection = LanguageDialogFragment.newInstance(this, language,
					new int[]{R.string.ar, R.string.in, R.string.da, R.string.de, R.string.en, R.string.es,
					R.string.hu, R.string.nl, R.string.no, R.string.pt, R.string.fi, R.string.sv});
			languageSelection.setOnDialogClickedListener(this);
			// Unlike the unit popups, this dialog is shown on the activity's fragment manager,
			// with the app_language string as its tag.
			languageSelection.show(getActivity().getSupportFragmentManager(), getString(R.string.app_language));
			break;
		}

		case R.id.import_your_data:

			// Import and export follow the same rule. Guests (type 1) get a must-register message
			// and go through InfoNotificationHelper.goTo(activity, PROFILE).
			if (Storage.getUserType(getActivity()) != Storage.GUEST_USER)
			{
				Intent importIntent = new Intent(getActivity(), ImportEmailForm.class);
				startActivity(importIntent);	
			}
			else
			{
				Toast.makeText(getActivity(), getString(R.string.must_register_for_this), Toast.LENGTH_LONG).show();
				// This local shadows the activity field and is cast fresh from getActivity() for
				// the helper call.
				MainActivity activity = (MainActivity)getActivity();
			    InfoNotificationHelper.goTo(activity, InfoNotificationHelper.PROFILE);
			}
			
		break;
		case R.id.export_your_data:

			if (Storage.getUserType(getActivity()) != Storage.GUEST_USER)
			{
				Intent exportIntent = new Intent(getActivity(), ExportEmailForm.class);
				startActivity(exportIntent);
			}
			else
			{
				Toast.makeText(getActivity(), getString(R.string.must_register_for_this), Toast.LENGTH_LONG).show();
				MainActivity activity = (MainActivity)getActivity();
			    InfoNotificationHelper.goTo(activity, InfoNotificationHelper.PROFILE);
			}
			
		break;
		default:
			;
		break;
		}
	}

	@Override
	public void onDialogClicked(int which, TextView textView)//更改语言用
	{
		// Only the language label is handled here; any other TextView is ignored.
		if (textView == language)
		{
			// IdMap.getName turns the picked resource id back into the name Storage keeps, the
			// reverse of the lookup used to fill the label.
			Storage.setLanguage(getActivity(), IdMap.getName(which));
			Intent main = new Intent(activity.getApplicationContext(), MainActivity.class);

			Bundle b = new Bundle();

			// Passes the drawer's current selection to the new MainActivity, so the restarted
			// activity receives the section the user was in.
			b.putInt("SELECTED_MENU_ITEM", activity.getNavigationDrawer().getSelectedItem());

			main.putExtras(b);

			// The old activity is finished before the new one is started from it; both calls use
			// the activity field, which must be set by this point.
			activity.finish();

			// restart the main activity so the new language is applied
			activity.startActivity(main);
		}
	}

	@Override
	public void onDialogClicked(int which, int position, InputFragment inputFragment) 
	{
		// Each unit is saved the moment it is picked, with no separate save step; only which is
		// used, not position.
		if (inputFragment == weigh)
		{
			Storage.setWeighUnit(getActivity(), IdMap.getName(which));
		}
		if (inputFragment == height)
		{
			Storage.setHeightUnit(getActivity(), IdMap.getName(which));
		}
		if (inputFragment == glucose)
		{
			Storage.setGlucoseUnit(getActivity(), IdMap.getName(which));
		}
	}
}
