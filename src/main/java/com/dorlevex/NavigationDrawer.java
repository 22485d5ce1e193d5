package com.dorlevex;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.modell.local_storage.Storage;

/**
 * The side menu of MainActivity. Its rows follow the positions of
 * MainActivity.onNavigationDrawerItemSelectedAndClosed: 0 profile (picture and name), 1 dashboard,
 * 2 trends, 3 visits, 4 medication & reminders, 5 report, 6 help center, 7 settings.
 */
public class NavigationDrawer extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Implemented by the host activity.
	 */
	public interface NavigationDrawerCallbacks {
		/** Called as soon as a row is tapped. */
		void onNavigationDrawerItemSelected(int position);
		/** Called once the drawer has closed after a tap, and for the section opened on start. */
		void onNavigationDrawerItemSelectedAndClosed(int position);
	}

	private static final String STATE_SELECTED_POSITION = "SELECTED_POSITION";

	/** Row titles by position; the action bar shows the title of the selected row. */
	private static final int[] TITLES = {
			R.string.title_section0, R.string.title_section1, R.string.title_section2,
			R.string.title_section3, R.string.title_section4, R.string.title_section5,
			R.string.title_section6, R.string.title_section7 };

	private NavigationDrawerCallbacks callbacks;
	private DrawerLayout drawerLayout;
	private View fragmentContainerView;
	private ListView listView;
	private DrawerAdapter adapter;
	private int selectedPosition;
	// The row tapped while the drawer closes; -1 when none.
	private int pendingPosition = -1;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		callbacks = (NavigationDrawerCallbacks) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The home button of the action bar opens and closes the drawer.
		setHasOptionsMenu(true);
		// Settings restarts the app with the current section after a language change.
		selectedPosition = savedInstanceState != null
				? savedInstanceState.getInt(STATE_SELECTED_POSITION)
				: getActivity().getIntent().getIntExtra(MainActivity.SELECTED_MENU_ITEM, 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = (ListView) inflater.inflate(R.layout.navigation_drawer, container, false);
		adapter = new DrawerAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setItemChecked(selectedPosition, true);
		return listView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
	}

	/**
	 * Joins the drawer to its layout and opens the section the activity was started with.
	 *
	 * @param fragmentId The id of this fragment's view in the activity layout.
	 * @param drawerLayout The layout holding the drawer.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		fragmentContainerView = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;
		drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				getActivity().supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				getActivity().supportInvalidateOptionsMenu();
				if (pendingPosition >= 0) {
					int position = pendingPosition;
					pendingPosition = -1;
					callbacks.onNavigationDrawerItemSelectedAndClosed(position);
				}
			}
		});

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		selectItem(selectedPosition);
		actionBar.setTitle(TITLES[selectedPosition]);
		callbacks.onNavigationDrawerItemSelectedAndClosed(selectedPosition);
	}

	private ActionBar getActionBar() {
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	public boolean isDrawerOpen() {
		return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
	}

	public void close() {
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(fragmentContainerView);
		}
	}

	/**
	 * Marks the row only; the caller shows the section itself.
	 */
	public void selectItem(int position) {
		selectedPosition = position;
		if (listView != null) {
			listView.setItemChecked(position, true);
		}
	}

	public int getSelectedItem() {
		return selectedPosition;
	}

	public DrawerAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectItem(position);
		getActionBar().setTitle(TITLES[position]);
		callbacks.onNavigationDrawerItemSelected(position);
		if (isDrawerOpen()) {
			pendingPosition = position;
			close();
		} else {
			callbacks.onNavigationDrawerItemSelectedAndClosed(position);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && drawerLayout != null) {
			if (isDrawerOpen()) {
				close();
			} else {
				drawerLayout.openDrawer(fragmentContainerView);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The rows of the drawer. Row 0 shows the profile picture and the user's name.
	 */
	public class DrawerAdapter extends BaseAdapter {

		private Bitmap profilePicture = Storage.getProfilePicture(getActivity());

		/**
		 * @param picture The new profile picture; null shows the default picture.
		 */
		public void setProfilePicture(Bitmap picture) {
			profilePicture = picture;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Object getItem(int position) {
			return TITLES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = LayoutInflater.from(parent.getContext()).inflate(position == 0
						? R.layout.navigation_drawer_header : R.layout.navigation_drawer_row, parent, false);
				ChangeFonts.start(parent.getContext(), row);
			}
			TextView title = (TextView) row.findViewById(R.id.start_drawer_title);
			title.setText(TITLES[position]);
			if (position == 0) {
				String name = (Storage.getFirstName(getActivity()) + " "
						+ Storage.getLastName(getActivity())).trim();
				if (name.length() > 0) {
					title.setText(name);
				}
				ImageView picture = (ImageView) row.findViewById(R.id.start_drawer_picture);
				if (profilePicture != null) {
					picture.setImageBitmap(profilePicture);
				} else {
					picture.setImageResource(R.drawable.default_profile_picture);
				}
			}
			return row;
		}
	}
}
