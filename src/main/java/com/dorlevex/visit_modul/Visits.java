package com.dorlevex.visit_modul;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.analytics.AnalyticsApplication;
import com.dorlevex.analytics.MixPanel;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.common.dialogs_and_pickers.PopupListFragment;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.data.MVisit;
import com.dorlevex.modell.local_storage.data.MVisitTypes;
import com.dorlevex.quick_add.Visit;
import com.dorlevex.quick_add.common.InputFragment;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Lists medical records and appointments, filterable by visit type.
 * Items can be opened for viewing/editing and new ones can be added.
 */
public class Visits extends Fragment implements View.OnClickListener, 
		PopupListFragment.OnDialogClickedListener,InputFragment.OnClickListener  {

	/** If true, logging to Log pane is on */
	private static final boolean log = true;	
	/** Log tag */
	private static final String tag = "MedAndReminders";
	/** Request code for starting the view/edit visit activity for result */
	public static final int VISIT_LIST = 8964;
	
	/** Extra key for the visit type id */
	public static final String REMINDER_NAME = "REMINDER_NAME";
	/** Extra key for the comment */
	public static final String REMINDER_COMMENT = "REMINDER_COMMENT"; 
	/** Extra key for the guid */
	public static final String REMINDER_GUID = "REMINDER_GUID";
	/** Extra key for the index in the list */
	public static final String VISIT_INDEX = "VISIT_INDEX";
	/** Extra key for the visit's date */
	public static final String VISIT_DATE = "VISIT_DATE"; 
	
	/** Visit has changed (start for result) */
	public static final int RESULT_CHANGED = 1;
	/** Visit has been deleted (start for result) */
	public static final int RESULT_DELETED=2;
	/** Visit has been added (start for result) */
	public static final int RESULT_ADDED=3;
	
	// Item types
	/** Item type value which marks the header of the past visits */
	public static final int ITEM_TYPE_HEADER_ARCHIVE = 0;
	/** Item type value which marks the header of the upcoming appointments */
	public static final int ITEM_TYPE_HEADER_FUTURE = 1;
	/** Item type value which marks a regular past item in the list */
	public static final int ITEM_TYPE_LIST_ITEM_ARCHIVE = 2;
	/** Item type value which marks a regular upcoming item in the list */
	public static final int ITEM_TYPE_LIST_ITEM_FUTURE = 3;
	
	/** Unused */
	boolean archive = true;
	
	/** View of the add appointment button */
	private View appointment; 
	/** View of the add medical record button */
	private View medicalRecord; 
	/** Database handler */
	private DBHandler db;
	
    private InputFragment visitType;
    private PopupListFragment visitTypeDialog;
    private View view;
	
	/** Visit adapter to be used when creating the list */
	private VisitAdapter visitAdapter;
	
	/** ListView for the visits */
	private ListView visitList;
	
	/**
	 * Visit type filter passed to db.getVisits. It is -1 until a type is picked, and again after
	 * variation 0.
	 */
	int visitTypeId = -1; 
	
	/** Creates a new instance of this fragment */
	public static Visits newInstance() {
		return new Visits();
	}
	
	/** Loading dialog shown while the list is loaded */
    private ProgressDialog loading;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	// Get db insance
    	db = DBHandler.getInstance(getActivity());
    	// Get tracker
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        // Set here because onResume, which runs after onCreateView, sends screen hits through it.
        mTracker = application.getDefaultTracker();
        // Construct layout from XML
		view = inflater.inflate(R.layout.fragment_visits, container, false);
		
		visitType = (InputFragment) getChildFragmentManager().findFragmentById(R.id.insulin_type);
		InputFragment.setUp(visitType, R.string.visit_type_with_examples, InputType.TYPE_CLASS_TEXT);
		
		// One string resource id per visit type index, from 0 to COUNT - 1, in the order the
		// dialog lists them.
		int[] visitTypesArray = new int[MVisitTypes.COUNT];
		for(int i = 0; i<visitTypesArray.length; i++)
		{
			visitTypesArray[i]= MVisitTypes.getResourceId(getActivity(), i);
		}
		
		// The filter dialog writes its choice into visitType and reports it through
		// onDialogClicked.
		visitTypeDialog = PopupListFragment.newInstance(getActivity(), visitType ,
				visitTypesArray, true);
		visitTypeDialog.setOnDialogClickedListener(this);
		
		visitType.setOnClickListener(this);
		visitType.setEnabled(false);
		
		// Add buttons
		medicalRecord=view.findViewById(R.id.medical_record);
		appointment=view.findViewById(R.id.appointment);
		medicalRecord.setOnClickListener(this);
		appointment.setOnClickListener(this);
	
		// Init list view
		visitList = (ListView) view.findViewById(R.id.medication);

		// for adding the filter option
		setHasOptionsMenu(true);
		ChangeFonts.start(getActivity(), view);
		return view;
	}

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The list is loaded only once the view exists, because onPostExecute writes to view and
		// visitList.
		super.onViewCreated(view, savedInstanceState);
		// Load the list of visits
		getVisits();
    }
    
    private Tracker mTracker;

    @Override
    public void onResume() {
        super.onResume();
		// [ANALYTICS SCREEN]: Register screen with tracker
		mTracker.setScreenName("Visits screen");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		MixPanel.screenEvent(getActivity(),
				"MedRecords screen");
    }
   
    @Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater){
    	 inflater.inflate(R.menu.quick_filter, menu);
    }
    
    /* The quick filter item opens the visit type dialog */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.quick_add: 
        	visitTypeDialog.show(getChildFragmentManager(), "");
        	break;
        }
    	// Returns true for every item, so no menu selection reaches other handlers.
    	return true;
    }

    /* Called when one of the add buttons is clicked. */
	@Override
	public void onClick(View v) { 
		// Open the visit screen to add a new medical record or appointment
		Intent intent = new Intent(getActivity(), Visit.class);
		
		switch (v.getId()) {
		case R.id.medical_record:
			// The same Visit screen is used for both kinds; this extra tells it which kind to
			// create.
			intent.putExtra("APPOINTMENT", false);
			break;
		case R.id.appointment: 
			intent.putExtra("APPOINTMENT", true);
			break;
		}
		
		// The shared request code lets onActivityResult handle both adding and editing.
		startActivityForResult(intent, VISIT_LIST);
	}
	
	/** Upon return from the add/view/edit screen of the visit, updates or reloads the list */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode==VISIT_LIST && data!=null) 
		{
			// prepare for retrieving info from extras from edit screen
			int index = data.getIntExtra(VISIT_INDEX, -1);
			
			// A missing VISIT_INDEX extra defaults to -1. The add buttons never set it, so
			// returning from adding a visit always reloads the whole list.
			if (index < 0)
			{
				// no index: reload the whole list
				getVisits();
			}
			else {
				int visitId = data.getIntExtra(REMINDER_NAME, -1);
				String guid = data.getStringExtra(REMINDER_GUID);

				// in case of deletion reload the list, so the headers follow the rows left
				if (resultCode == Visits.RESULT_DELETED && index != -1) {
					getVisits();
				}

				// in case of change reload the list
				else if (resultCode == Visits.RESULT_CHANGED && index != -1 && visitId !=-1 && guid != null) {
					// A change reloads from the database instead of editing the row, so order and
					// headers are rebuilt. Other result codes with a valid index change nothing.
					getVisits();
				} 
			}
		}
	}
	
	// Filter by the selected visit type and reload the list
	@Override
	public void onDialogClicked(int id, int variation, InputFragment target) {
		if (target == visitType) {
			visitTypeId = -1;
			// Variation 0 leaves the filter at -1. Any other variation is shifted down by one, so
			// variation 1 selects visit type index 0.
			if (variation > 0) {
				visitTypeId = MVisitTypes.getVisitId(getActivity(), variation - 1);
			}
			getVisits();
		}

	}

	// Show the visit type dialog when the input is clicked
	@Override
	public void onClick(InputFragment target) {
		if (target == visitType) {
	        visitTypeDialog.show(getChildFragmentManager(), "");
		}
	}
	
    /** Loads the visits in the background and fills the list */
	public void getVisits() {
		// Every call starts a new task and replaces the loading dialog. visitTypeId is read when
		// the background work runs.
		new AsyncTask<Void, Void, ArrayList<MVisit>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				loading = MainActivity.loading(getActivity(),
						getString(R.string.loading));
			}

			@Override
			protected ArrayList<MVisit> doInBackground(Void... params) {
				return db.getVisits(visitTypeId, false);
			}

			@Override
			protected void onPostExecute(ArrayList<MVisit> visits) {
				super.onPostExecute(visits);
				
				Activity act = getActivity();
				
				// A detached fragment has no activity. Only the loading dialog is closed then, and
				// no view is touched.
				if(act == null)
				{
					MainActivity.finished(loading);
				}
				else
				{
					MainActivity.finished(loading);
				
					if (visits.size() == 0) {
						view.findViewById(R.id.empty_list).setVisibility(View.VISIBLE);
						visitList.setVisibility(View.GONE);
					} else {
						List<String> names = new ArrayList<String>();
						List<String> comments = new ArrayList<String>();
						List<String> guids = new ArrayList<String>();
						
						boolean pastAppointmentNeeded = true;
						
						// Each visit gets one type, so positions in the adapter match indexes in
						// visits, guids and this array one to one. Headers are drawn inside the
						// first item of their group, not as separate rows.
						int[] itemTypes = new int[visits.size()];
						
						// Headers come out right only when upcoming visits come before past ones
						// in the order returned. A past first item turns off the archive header
						// check, so no upcoming header would follow.
						for (int i = 0; i < visits.size(); i++) {
							MVisit element = visits.get(i);
							
							GregorianCalendar time = element.getVisitDate();
							
							if(i == 0)
							{
								// the first item gets the header of its group
								if(time.getTimeInMillis() > System.currentTimeMillis())
								{
									itemTypes[i] = ITEM_TYPE_HEADER_FUTURE;
								}
								else
								{
									itemTypes[i] = ITEM_TYPE_HEADER_ARCHIVE;
									pastAppointmentNeeded = false;
								}
							}
							else
							{
								if(time.getTimeInMillis() < System.currentTimeMillis())
								{
									itemTypes[i] = ITEM_TYPE_LIST_ITEM_ARCHIVE;
									// the first past item after upcoming ones gets the archive header
									if(pastAppointmentNeeded && itemTypes[i-1] != ITEM_TYPE_HEADER_ARCHIVE)
									{
										itemTypes[i] = ITEM_TYPE_HEADER_ARCHIVE;
										pastAppointmentNeeded = false;
									}
								}
								else
								{
									itemTypes[i] = ITEM_TYPE_LIST_ITEM_FUTURE;
								}
							}
							
							
							String name = MVisitTypes.getName(act, element.getVisitType());
							// The row text is the type name, a line break, then the formatted date
							// and time.
							names.add(name + "\n" + LabCalc.formatDateTime(time));
							comments.add(element.getComment());

							// the guid is passed to the edit screen when the item is clicked
							guids.add(element.getGuid());
						}
						try
						{
							visitAdapter = new VisitAdapter(getActivity(), android.R.layout.select_dialog_item, itemTypes, 
									names, comments, guids);
	
							view.findViewById(R.id.empty_list).setVisibility(View.GONE);
							visitList.setVisibility(View.VISIBLE);
	
							visitList.setHeaderDividersEnabled(true);
							visitList.setAdapter(visitAdapter);
	
							visitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View v,
										int position, long id) {
									Intent intent = new Intent(getActivity(), Visit.class);
	
									intent.putExtra("APPOINTMENT", visitAdapter.isAppointment(position));
									
									// The edit screen gets the guid and the position. It sends the
									// position back as VISIT_INDEX so a deletion can be applied to
									// this row.
									intent.putExtra("guid", visitAdapter.getGuidAt(position));									
									intent.putExtra(VISIT_INDEX, position);
	
									startActivityForResult(intent, VISIT_LIST);
								}
							});
	
						}catch(NullPointerException exc)
						{
							
						}
	
					}
				}
			}
		}.execute();
	} 
	
	
    /** Adapter which shows the visits with their headers, images and comments. */
	public class VisitAdapter extends ArrayAdapter<String> {

		/**
		 * Parallel lists indexed by list position. strings is also handed to the ArrayAdapter
		 * superclass.
		 */
		private List<String> strings;
		private List<String> guids;
		private List<String> comments;
		private int[] itemType;
		
		public String getGuidAt(int index) 
		{
			return guids.get(index);
		}
		
		public boolean isAppointment(int index) 
		{
			// A header item is also a visit, so a future header counts as an appointment too.
			return itemType[index] == ITEM_TYPE_LIST_ITEM_FUTURE || itemType[index] == ITEM_TYPE_HEADER_FUTURE;
		}
		
		/**
		 * This constructor leaves the lists and itemType null; only the six-argument one is used
		 * in this class.
		 */
		public VisitAdapter(Context context, int resource) {
			super(context, resource);
		}
		
		public VisitAdapter(Context context, int resource, int[] itemTypes, List<String> strings, List<String> comments, List<String> guids) {
			super(context, resource, strings);

			this.strings = strings;
			this.guids = guids;
			this.comments = comments;
			this.itemType = itemTypes;

		}
		
		public void add(String name, String comment,  String guid) {
			strings.add(name);
			guids.add(guid);
			comments.add(comment);

			notifyDataSetChanged();
		}

		public void remove(int position) {
			try
			{
				strings.remove(position);
				guids.remove(position);
				comments.remove(position);

				notifyDataSetChanged();
			} 
			catch (Exception e) {}
		}

		public void set(int position, String name, String comment,  String guid) {
			try
			{
				strings.set(position, name);
				guids.set(position, guid);
				comments.set(position, comment);
				notifyDataSetChanged();
			} catch (Exception e) {}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Always empty, so only the name and date text is shown.
			String imageString = "";
			
			switch(itemType[position])
			{
			
			case ITEM_TYPE_HEADER_ARCHIVE:
				// A new view is inflated for every position, so a recycled view with the other
				// layout is never reused for the wrong type.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_visit_with_header, null);

				TextView title = (TextView) convertView.findViewById(R.id.header);
				title.setText(R.string.history);
				
				ImageView image = (ImageView) convertView.findViewById(R.id.reminder_image);
				image.setImageResource(R.drawable.document);
				break;
			case ITEM_TYPE_HEADER_FUTURE:
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_visit_with_header, null);

				TextView title2 = (TextView) convertView.findViewById(R.id.header);
				title2.setText(R.string.appointments);
				
				ImageView image2 = (ImageView) convertView.findViewById(R.id.reminder_image);
				image2.setImageResource(R.drawable.appointment);
				break;
			case ITEM_TYPE_LIST_ITEM_ARCHIVE:
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_visit, null);
				
				ImageView image3 = (ImageView) convertView.findViewById(R.id.reminder_image);
				image3.setImageResource(R.drawable.document);
				break;
			case ITEM_TYPE_LIST_ITEM_FUTURE:
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_visit, null);
				
				ImageView image4 = (ImageView) convertView.findViewById(R.id.reminder_image);
				image4.setImageResource(R.drawable.appointment);
				break;
			}

			// Fill in ListView
			TextView date = (TextView) convertView.findViewById(R.id.reminder_name);
			date.setText(imageString + strings.get(position));

			TextView comment = (TextView) convertView.findViewById(R.id.reminder_status_and_frequency);
			comment.setText(comments.get(position));
			
			return convertView;
		}
	}
	
	
}
