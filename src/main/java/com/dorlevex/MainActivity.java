package com.dorlevex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.dorlevex.analytics.MixPanel;
import com.dorlevex.common.HelpDialog;
import com.dorlevex.common.appearance.Localization;
import com.dorlevex.common.dialogs_and_pickers.ActionDialogFragment;
import com.dorlevex.dashboard_and_trends.dashboard.Dashboard;
import com.dorlevex.dashboard_and_trends.trends.Trends;
import com.dorlevex.login_and_registration.WelcomeScreen;
import com.dorlevex.medication_and_reminders.MedAndReminders;
import com.dorlevex.medication_and_reminders.OriginalAlarmReceiver;
import com.dorlevex.modell.app_logic.IdMap;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.cloud_storage.CommChannel;
import com.dorlevex.modell.cloud_storage.SyncBackgroundService;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.StaticDBHandler;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.modell.local_storage.data.MReminder;
import com.dorlevex.profile.GuestProfile;
import com.dorlevex.profile.Profile;
import com.dorlevex.quick_add.QuickAdd;
import com.dorlevex.reports_help_center_and_settings.HelpCenter;
import com.dorlevex.reports_help_center_and_settings.Report;
import com.dorlevex.reports_help_center_and_settings.Settings;
import com.dorlevex.visit_modul.Visits;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * This is the main activity. The main responsibilities of this activity is to set up
 * the navigation drawer and fragment view, composed of multiple module. Also manages
 * dialogs and facebook login.
 */
public class MainActivity extends ActionBarActivity implements NavigationDrawer.NavigationDrawerCallbacks,
			ActionDialogFragment.OnActionSelectedListener, HelpDialog.HelpDialogListener, Observer{

	/**
	 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
	 */
	private NavigationDrawer mNavigationDrawer;
	
	// Keys for the modules. Used to generate the correct fragment or view.
	public final static String DASHBOARD = "DASHBOARD";
	public final static String TRENDS = "TRENDS";
	public final static String VISITS = "VISITS";
	public final static String REMINDER = "REMINDER";
	public final static String PROFILE = "PROFILE";
	public final static String GUEST_PROFILE = "GUEST";
	public final static String SETTINGS = "SETTINGS";
	public final static String REPORT = "REPORT";
	public final static String HELP = "HELP";
	
	public final static String SELECTED_MENU_ITEM = "SELECTED_MENU_ITEM";
	
	/**
	 * The current selected module.
	 */
	private String currentFragment;
	private static Trends trends;
	
	/**
	 * Intent extra telling whether the dashboard help dialog should be shown.
	 */
	public final static String SHOW_HELP = "SHOW_HELP";
	
	/**
	 * Handler for the local database.
	 */
	private DBHandler db;
	
	// Reminders id.
	private String reminderGuid, timeGuid;
	
	// Google & Facebook.
	private GoogleApiClient mGoogleApiClient;
	private LoginButton facebookButton;
	private CallbackManager callbackManager;
	
	// Communication with the server.
	private CommChannel commChannel;
	private ProgressDialog loading;
	private static final int STATE_DEFAULT = 0;
	private static final int STATE_SOCIAL_SIGNIN_IN_PROGRESS = 1;
	private static final int STATE_GETTING_PROFILE_IMAGE = 2;
	private static final int STATE_LOGOUT_IN_PROGRESS = 3;
	private int currentState = STATE_DEFAULT;
	
	private SyncBackgroundService sync;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Crash reporting is set up first, so failures during the rest of onCreate are captured.
		Fabric.with(this, new Crashlytics());
		
		// Initialize the ID map.
		IdMap.create(getResources());
		
		// Change the display language.
		Localization.change(this);
		
		// Create the local databases if they do not exist.
		try {
			StaticDBHandler medicine = new StaticDBHandler(
					getApplicationContext(), "static_db");
			medicine.createDataBase();
			StaticDBHandler labResults = new StaticDBHandler(
					getApplicationContext(), "labresult");
			labResults.createDataBase();
		} catch (IOException e) {
			
		}
		
		// Initialize instances of the helpers needed for server communication and local data storage.
		db = DBHandler.getInstance(this);
		commChannel = new CommChannel();
		commChannel.addObserver(this);
		
		// The SDK is initialized before setUpView inflates the layout, because that layout holds
		// the Facebook LoginButton found in setUpFacebook.
		FacebookSdk.sdkInitialize(getApplicationContext());
		
		// Create the main view. If the user is not logged in, the welcome screen
		// will be shown.
		if (Storage.isLoggedIn(this)) {
			// If the dashboard should display a help message.
			if (getIntent().getBooleanExtra(SHOW_HELP, false)) {
				HelpDialog help = new HelpDialog(this,
						R.layout.help_dialog_dashboard);
				help.setHelpDialogListener(this);
				help.show();
				
				MixPanel.screenEvent(this, MixPanel.ADD_FIRST_MEASUREMENT_SCREEN);
			}
			setUpView(savedInstanceState);
			// This must follow setUpView, since it looks up the login button in activity_main.
			// callbackManager is only created here, so onActivityResult depends on the logged-in
			// branch having run.
			setUpFacebook();
			
			// Information to get known whether the current used host on server 
			// is production or developer host.
			if ("https://api.medtrack.example/api/".equals("http://api.dev.medtrack.example/api/")) {
				getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.GREEN));
				Toast.makeText(this, "You are using the developer host!\nChange it before release!", Toast.LENGTH_LONG).show();
			}
			
			// These are needed for server profile.
			updateISOCountry();
			
		    // If the app was started from a reminder notification.
		    reminderGuid = getIntent().getStringExtra("reminder_guid");
			timeGuid = getIntent().getStringExtra("guid");
			if (reminderGuid != null && timeGuid != null) {
				ActionDialogFragment dialog = ActionDialogFragment
						.newInstance(this, R.array.reminder_actions);
				dialog.show(getSupportFragmentManager(), "");
			}
			
			if (Storage.fixNeeded(this)) {
				db.fixBloodPressure();
			}
		} else {
			// welcome() finishes this activity, so nothing else is set up for a logged-out user.
			welcome();
		}
	}
	
	private void setUpView(Bundle savedInstanceState) {
		// Display the main and only root view.
		setContentView(R.layout.activity_main);

		// Navigation drawer.
		mNavigationDrawer = (NavigationDrawer) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);

		// Set up the drawer.
		mNavigationDrawer.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
	}
	
	/**
	 * Replaces the currently shown fragment.
	 * 
	 * @param fragment The fragment to show.
	 * @param tag The tag of the fragment.
	 */
	public void replaceFragment(Fragment fragment, String tag) {
		FragmentManager fm = getSupportFragmentManager();

		// The fragment stored under the previous tag is removed before the new one is added. A
		// null fragment only removes the current one and leaves currentFragment unchanged.
		Fragment newFragment = fm.findFragmentByTag(currentFragment);
		if (newFragment != null) {
			fm.beginTransaction().remove(newFragment).commit();
		}
		
		if (fragment != null) {
			currentFragment = tag;
			fm.beginTransaction().replace(R.id.container, fragment, tag).commit();
		}
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
	}

	@Override
	public void onNavigationDrawerItemSelectedAndClosed(int position) {

		Fragment selectedFragment;
		// Positions must follow the order of the drawer items. A position outside 0 to 7 changes
		// nothing.
		switch (position) {
		case 0: // Profile.
			int current = Storage.getUserType(this);
			// User type 1 gets the guest profile; every other value gets the full profile.
			if (current == Storage.GUEST_USER) {				
				selectedFragment = GuestProfile.newInstance(this);
				replaceFragment(selectedFragment, GUEST_PROFILE);
			} else {
				selectedFragment = Profile.newInstance(this);
				replaceFragment(selectedFragment, PROFILE);
			}
			break;
		
		case 1: // Dashboard.
			selectedFragment = Dashboard.newInstance();
			replaceFragment(selectedFragment, DASHBOARD);
			break;
		
		case 2: // Trends.
			selectedFragment = Trends.newInstance();
			replaceFragment(selectedFragment, TRENDS);
			break;
		case 3: // Visits.
			selectedFragment = Visits.newInstance();
			replaceFragment(selectedFragment, VISITS);
			break;
		case 4: // Medicine & reminders.
			selectedFragment = MedAndReminders.newInstance();
			replaceFragment(selectedFragment, REMINDER);
			break;
		case 5: // Report.
			selectedFragment = Report.newInstance(this);
			replaceFragment(selectedFragment, REPORT);
			break;
		case 6: // Help Center.
			selectedFragment = HelpCenter.newInstance(this);
			replaceFragment(selectedFragment, HELP);
			break;
		
		case 7: // Settings.
			selectedFragment = Settings.newInstance(this);
			replaceFragment(selectedFragment, SETTINGS);
			break;
		}
	}

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_action_app_icon_header_hamburger);
		actionBar.setDisplayShowTitleEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!mNavigationDrawer.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	public NavigationDrawer getNavigationDrawer() {
		return mNavigationDrawer;
	}

	private void welcome() {
		Intent intent = new Intent(this, WelcomeScreen.class);
		startActivity(intent);
		finish();
	}
	
	public void signOutFromFaceBook() {
		LoginManager.getInstance().logOut();
	}
	
	/**
	 * Log out functionality. Cancels the scheduled alarm, sends a log out request
	 * to the server and logs out from facebook.
	 */
	public void logout() {
		
		// Cancel alarm
		OriginalAlarmReceiver alarm = new OriginalAlarmReceiver();
		alarm.cancelAlarm(getApplicationContext());

		// Delete Token
		commChannel.logout(new String(Storage.getToken(this)));
		
		// Reset user data
		Storage.logout(this);
		// After logout, any later server callback falls through to the default case in update.
		currentState = STATE_LOGOUT_IN_PROGRESS;
		signOutFromFaceBook();
		welcome();
	}

	/**
	 * Server request/response error handling.
	 * 
	 * @param context Activity context who need error handling.
	 * @param result Server answer JSON object.
	 * 
	 * @return Is the server answer an error?
	 */
	public static boolean isError(Context context, JSONObject result) {

		// Status 0 is the only success. Statuses 1 and 7 show the same wrong-credentials message.
		int status = CommChannel.getStatus(result);

		boolean error = true;
		switch (status) {
		case -1:
			error = MainActivity.showErrorMessage(context, R.string.no_net);
			break;
		case CommChannel.STATUS_OK:
			error = false;
			break;
		case 1:
			error = MainActivity.showErrorMessage(context,
					R.string.wrong_user_or_pass_server);
			break;
		case 7:
			error = MainActivity.showErrorMessage(context,
					R.string.wrong_user_or_pass_server);
			break;
		case 8:
			error = MainActivity.showErrorMessage(context,
					R.string.existing_user);
			break;
		case 666:
			error = MainActivity.showErrorMessage(context,
					R.string.general_server_error);
			break;
		case 9:
			error = MainActivity.showErrorMessage(context,
					R.string.invalid_hash);
			break;
		case 11:
			error = MainActivity.showErrorMessage(context,
					R.string.existing_registered_user);
			break;
		default:
			// For an unlisted status, the server's "error" text is shown and error stays true. If
			// that field cannot be read, the general error message is shown instead.
			try {
				Toast.makeText(context, result.getString("error"), Toast.LENGTH_LONG).show();
			} catch (Exception r) {
				error = MainActivity.showErrorMessage(context,
						R.string.general_error);
			}
			break;
		}

		return error;
	}
	
	/**
	 * This always returns true so that isError can assign the result directly.
	 */
	public static boolean showErrorMessage(Context context, int message) {
		showMessage(context, message);
		return true;
	}

	public static void showMessage(Context context, int message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Closes the open drawer, leaves the app from the dashboard and
	 * otherwise returns to the dashboard.
	 */
	@Override
	public void onBackPressed() {
		if (mNavigationDrawer.isDrawerOpen()){
			mNavigationDrawer.close();
		} else if (currentFragment == DASHBOARD) {
			super.onBackPressed();
		} else {
			// Index 1 is the dashboard position in onNavigationDrawerItemSelectedAndClosed.
			mNavigationDrawer.selectItem(1);
			getSupportActionBar().setTitle(R.string.title_section1);
			replaceFragment(Dashboard.newInstance(), DASHBOARD);
		}
	}
	
	public static void exit(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.exit_dialog).setCancelable(false)
				.setPositiveButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setNegativeButton(R.string.dialog_yes,	new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								activity.finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Creates and starts a frame animation.
	 * @param context The activity which needs the animation.
	 * @param imageView The image view which will contain the animation.
	 * @param imageName Base image name in the drawable folder.
	 * @param frames The number of frames of the animation.
	 * @param frameDuration The duration of one frame.
	 */
	public static CountDownTimer animate(
			final Context context,
			final ImageView imageView,
			final String imageName,
			final long frames,
			final long frameDuration) {
		// The timer runs 350 ms longer than the frames themselves, and that lead-in shows no
		// frame. For example, 10 frames of 50 ms give a duration of 850 ms.
		final long duration = (frames * frameDuration) + 350L;
		return new CountDownTimer(duration, 1) {
			
			// Ongoing frame. 
			long current = 0L;

			@Override
			public void onTick(long millisUntilFinished) {
				// This is the time elapsed after the 350 ms lead-in. It is negative during the
				// lead-in, so no frame changes until it reaches zero.
				long currentMillis = duration - millisUntilFinished - 350L;
				if (currentMillis >= 0L) {
					// This is the index of the frame due now. For example, 120 ms with 50 ms
					// frames gives 2, which loads the drawable imageName + "2". Since current
					// starts at 0, onTick never sets frame 0; the first frame shown is 1.
					final long needed = currentMillis / frameDuration;
					// Ticks every millisecond mostly yield the same index, so the resource lookup
					// runs only when the index moves forward.
					if (current < needed) {
						current = needed;
						final String resourceName = imageName + current;
						Integer resourceId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
						if (resourceId != null) {
							imageView.setImageResource(resourceId);
						}
					}
				}
			}

			@Override
			public void onFinish() {
				// Finishing always shows the frame numbered frames, so the animation ends on its
				// last image even if ticks were skipped.
				final String resourceName = imageName + frames;
				Integer resourceId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
				if (resourceId != null) {
					imageView.setImageResource(resourceId);
				}				
			}
		}.start();
	}
	
	public static ProgressDialog loading(Context context, String title){
		return ProgressDialog.show(context, "", title);
	}
	
	public static void finished(ProgressDialog progressDialog){
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		String projectToken = getString(R.string.mix_panel_token);
		MixpanelAPI mMixpanel = MixpanelAPI.getInstance(this, projectToken);
		// Queued Mixpanel events are flushed before the activity goes away.
		mMixpanel.flush();
		
		final Context context = getApplicationContext();
		// A background sync is started on exit only while a user is still logged in.
		if (Storage.isLoggedIn(this) && context != null) {
			sync = new SyncBackgroundService();
			sync.start(context);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is posted to the ActivityResultBus queue before the Facebook callback manager
		// handles it.
		ActivityResultBus.getInstance().postQueue(new ActivityResultEvent(requestCode, resultCode, data));
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Update ISO country and app version to the server.
	 */
	private void updateISOCountry() {
        
        // The stored values are copied before they are overwritten, so they can be compared
        // afterwards.
        String previousCountry = new String(Storage.getISOCountry(this));
        String previousApp = new String(Storage.getVersion(this));
        
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String countryCodeValue = tm.getSimCountryIso().trim();
            
            // When the SIM gives fewer than two characters, the network country is used. If that
            // is also too short, "N/A" is stored.
            if (countryCodeValue == null || countryCodeValue.length() < 2) {
                countryCodeValue = tm.getNetworkCountryIso().trim();
            }

            if (countryCodeValue != null && countryCodeValue.length() >= 2) {
                Storage.setISOCountry(this, countryCodeValue);
            } else {
                Storage.setISOCountry(this, "N/A");
            }
            
            Storage.setVersion(this, getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            
        } catch (PackageManager.NameNotFoundException e) {
        	Storage.setVersion(this, "N/A");
        }
        
        String currentCountry = Storage.getISOCountry(this);
        String currentApp = Storage.getVersion(this);
        // The server is only contacted when the country or the app version differs from the stored
        // value.
        if (!previousCountry.equals(currentCountry) || !previousApp.equals(currentApp)) {
        	commChannel.setCountry(
        			Storage.getToken(this), 
        			currentCountry, 
        			Storage.getLanguage(this), 
        			currentApp);
        }
    }

	@Override
	public void onActionSelected(DialogFragment dialog, int action) {
		// Both ids come from the notification intent in onCreate, and the dialog is only shown
		// when both are present. They are cleared at the end so the action is applied once.
		MReminder reminder = db.getReminder(reminderGuid);
		String reminderServerId = reminder.getItemGuid();
		
		// Reminder actions: 1 taken, 2 snoozed, 3 skipped. The dialog hands over the position in
		// R.array.reminder_actions: take, snooze, skip.
		switch (action) {
		case 0:
			db.updateReminderAction(reminderServerId, timeGuid, 1);
			break;
		case 2:
			db.updateReminderAction(reminderServerId, timeGuid, 3);
			break;
		// Any action other than take or skip is stored as a snooze and reschedules the alarm.
		default:
			db.updateReminderAction(reminderServerId, timeGuid, 2);
			OriginalAlarmReceiver alarm = new OriginalAlarmReceiver();
			alarm.snooze(getApplicationContext(), timeGuid);
			break;
		}
		
		reminderGuid = null;
		timeGuid = null;
	}

	@Override
	public void onHelpDialogAction() {
		startActivity(new Intent(getApplicationContext(), QuickAdd.class));
	}
	
	public void loginWithFacebook() {
		// This only works after setUpFacebook has assigned facebookButton.
		facebookButton.callOnClick();
	}
	
	private void setUpFacebook() {
		facebookButton = (LoginButton) findViewById(R.id.login_button);
		callbackManager = CallbackManager.Factory.create();
		facebookButton.setReadPermissions("public_profile", "user_birthday", "email");
		facebookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
		    public void onSuccess(LoginResult loginResult) {
				// The token is read from the current AccessToken, which the SDK sets on a
				// successful login.
				signUpOrSignIn("facebook", AccessToken.getCurrentAccessToken().getToken());
		    }
		    
		    @Override
		    public void onCancel() {
		    	
		    }
		    
		    @Override
		    public void onError(FacebookException exception) {
		        Log.e("FacebookOAUTH", exception.toString());
				Toast.makeText(
						MainActivity.this, 
						MainActivity.this.getString(R.string.facebook_oaut_error),
						Toast.LENGTH_LONG).show();
		    }
		});
	}
	
	/**
	 * Sign in user or sign up to the server with an OAuth provider.
	 * 
	 * @param oauth_provider the OAuth provider, e.g. facebook
	 * @param access_token the received access token
	 */
	private void signUpOrSignIn(String oauth_provider, String access_token) {
		// Any open progress dialog is dismissed first, so only one is shown.
		finished(loading);
		loading = loading(this, this.getString(R.string.loading));
		currentState = STATE_SOCIAL_SIGNIN_IN_PROGRESS;
		commChannel.signUpOrSignIn(LabCalc.getDeviceId(this), oauth_provider, access_token);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Server responses are routed by currentState. A response that arrives in the default or
		// logout state is ignored.
		switch (currentState) {
		case STATE_SOCIAL_SIGNIN_IN_PROGRESS:
			finished(loading);
			JSONObject result = (JSONObject) data;
			if (! isError(this, result)) {
				// Data of any previous user is cleared before the social sign-in fields are
				// stored.
				Storage.logout(this);
				Storage.setLoggedIn(this, true);
				Storage.setToken(this, CommChannel.getToken(result));
				Storage.setUserId(this, CommChannel.getUserId(result));
				Storage.setFirstName(this, CommChannel.getFirstName(result));
				Storage.setLastName(this, CommChannel.getLastName(result));
				Storage.setEmail(this, CommChannel.getEmail(result));
				Storage.setBirthDate(this, CommChannel.getBirthDate(result));
				Storage.setGender(this, CommChannel.getGender(this, result));
				Storage.setGenderIndex(this, CommChannel.getGenderIndex(this, result));
				
				// The state is switched before the picture request, so the next callback is
				// handled as the profile image.
				currentState = STATE_GETTING_PROFILE_IMAGE;
				loading = loading(this, this.getString(R.string.loading));
				commChannel.getProfilePicture(CommChannel.getImage(result));
			}
			break;
		case STATE_GETTING_PROFILE_IMAGE:
			finished(loading);
			try {
				Storage.setProfilePicture(this, (Bitmap)data);
			} catch(Exception e) {
				
			}
			// Relaunching this activity makes onCreate take the logged-in branch with the new
			// user's data.
			start();
			break;
		default:
			
			break;
		}
	}
	
	private void start() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
