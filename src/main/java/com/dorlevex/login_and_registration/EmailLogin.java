/*
 * Email sign-in screen: the login button or the done menu item validates the email and password,
 * then asks CommChannel to log in. Replies come back through update, which this activity receives
 * as an observer. currentState decides whether a reply is the login JSON or the profile image.
 * After a successful login the user fields are stored, the profile picture is fetched, and a
 * SyncBackgroundService runs. When it calls onSyncFinnished, MainActivity is opened. Each stage
 * closes the previous progress dialog before opening its own.
 */
package com.dorlevex.login_and_registration;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.analytics.AnalyticsApplication;
import com.dorlevex.analytics.Crashlytics;
import com.dorlevex.analytics.MixPanel;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.cloud_storage.CommChannel;
import com.dorlevex.modell.cloud_storage.SyncBackgroundService;
import com.dorlevex.modell.local_storage.Storage;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class EmailLogin extends ActionBarActivity implements View.OnClickListener, Observer, SyncBackgroundService.SyncListener {
	private static final String tag = "EmailLogin";
	protected CommChannel commChannel;
	protected EditText email, password;
	protected Button login;
	protected TextView forgot;
	protected ProgressDialog loading;
	private Tracker mTracker;
	
	private SyncBackgroundService sync;
	
	/**
	 * Tells update what the next CommChannel notification answers: a login reply, a profile image,
	 * or nothing while idle. Subclasses reuse this field with their own constants.
	 */
	protected int currentState = STATE_DEFAULT;
	protected static final int STATE_DEFAULT = 0;
	protected static final int STATE_LOGIN_IN_PROGRESS = 1;
	/**
	 * Private, so a subclass can use the number 2 for a state of its own; the subclass's update
	 * replaces this one and never reads this constant.
	 */
	private static final int STATE_GETTING_PROFILE_IMAGE = 2;
	protected static final String EMAIL= "EMAIL";
	
	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so returning from the password reset screen reports this screen
		// view again to both Google Analytics and MixPanel.
		mTracker.setScreenName("Login screen");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        MixPanel.screenEvent(this, "Login screen");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
		
		setContentView(R.layout.activity_email_login_signup);   
		// The layout is shared with registration, which shows the terms link; login hides it.
		findViewById(R.id.agree_terms).setVisibility(View.GONE);

		commChannel = new CommChannel();
		// This activity is the channel's observer, so every server reply reaches update.
		commChannel.addObserver(this);

		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);

		login = (Button) findViewById(R.id.login);
		forgot = (TextView) findViewById(R.id.forgot);

		login.setOnClickListener(this);
		forgot.setOnClickListener(this);

		ChangeFonts.start(this, findViewById(R.id.activity_signup));
		
		email.clearFocus();
	}
	
	/**
	 * Static so that the registration screen can reuse it; pressing the arrow reaches
	 * onOptionsItemSelected as android.R.id.home.
	 */
	public static void restoreActionBar(ActionBar actionBar) {
		actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			done();
			break;
		case R.id.forgot:
			forgotPassword();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_login, menu);

		restoreActionBar(getSupportActionBar());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean handled = false;
		if (id == android.R.id.home) {
			onBackPressed();
			handled = true;
		} else if (id == R.id.done) {
			// Both the done item and the login button go through done, which returns false when
			// the input was rejected.
			handled = done();	
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void onBackPressed() {
		// Back leaves by opening MainActivity and finishing this screen, instead of only returning
		// to the previous one.
		super.onBackPressed();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void update(Observable observable, Object data) {
		switch (currentState) {
		case STATE_LOGIN_IN_PROGRESS:

			// The login dialog is closed first, for an error reply and a success reply alike.
			MainActivity.finished(loading);
			JSONObject json = (JSONObject)data;
			if (MainActivity.isError(this, json)) {
				Crashlytics.login(false, "Email login", json);
			} else {
				Crashlytics.login(true, "Email login", json);
				// On success the reply fields are copied into local storage, and the account is
				// marked as an email user before the picture request.
				Storage.setLoggedIn(this, true);
				Storage.setToken(this, CommChannel.getToken(json));
				Storage.setUserId(this, CommChannel.getUserId(json));
				Storage.setFirstName(this, CommChannel.getFirstName(json));
				Storage.setLastName(this, CommChannel.getLastName(json));
				Storage.setEmail(this, CommChannel.getEmail(json));
				Storage.setBirthDate(this, CommChannel.getBirthDate(json));
				Storage.setGender(this, CommChannel.getGender(this, json));
				Storage.setGenderIndex(this, CommChannel.getGenderIndex(this, json));
				Storage.setUserType(this, Storage.EMAIL_USER);
				
				// The state changes before the request is sent, so the picture reply is routed to
				// the next case.
				currentState = STATE_GETTING_PROFILE_IMAGE;
				loading = MainActivity.loading(this, getString(R.string.loading));
				commChannel.getProfilePicture(CommChannel.getImage(json));
			}
			break;
		case STATE_GETTING_PROFILE_IMAGE:
			MainActivity.finished(loading);
			loading = MainActivity.loading(this, getString(R.string.synchronizing));
			
			// Any exception from the cast or the save is swallowed, so synchronization still
			// starts without a picture.
			try {
				Storage.setProfilePicture(this, (Bitmap)data);
			} catch (Exception e) {
			}
			
			// The sync listener is set before start, so onSyncFinnished can end the flow.
			sync = new SyncBackgroundService();
			sync.setSyncListener(this);
			sync.start(this);
			break;
		case STATE_DEFAULT:
			break;
		default:
			break;
		}

	}
	
	private void login() {
		// Hides the soft keyboard from the focused view, if there is one, before the progress
		// dialog appears.
		View view = this.getCurrentFocus();
	    if (view != null) {  
	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
	    
		loading = MainActivity.loading(this, getString(R.string.login));
		// The state is set before the request so that the reply is treated as a login result.
		currentState = STATE_LOGIN_IN_PROGRESS;
		commChannel.login(LabCalc.getDeviceId(this), email.getText().toString(), password.getText().toString());
	}
	
	/**
	 * The email typed so far goes under the EMAIL key, so ForgotPass can prefill it. This screen
	 * is not finished, so it stays underneath.
	 */
	private void forgotPassword() {
		Intent intent = new Intent(this, ForgotPass.class);
		Bundle bundle = new Bundle();
		bundle.putString(EMAIL, email.getText().toString());
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	protected boolean isDataValid() {
		boolean isValid = true;
		// The email must be non-blank and must match the email pattern. The password must be at
		// least 6 characters after trimming, so "  abc  " trims to "abc" (3) and fails, while
		// "abcdef" passes.
		boolean emailValid = email.getText().toString().trim().length() > 0 && isEmail(email.getText().toString());
		boolean passwordValid = password.getText().toString().trim().length() >= 6;
		if (!emailValid || !passwordValid) {
			isValid = false;
		}
		return isValid;
	}
	
	/**
	 * Matches the whole string against the platform email pattern; ForgotPass uses it too.
	 */
	protected static boolean isEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * Returns true only when a login request was sent. Otherwise it shows the invalid
	 * email/password message and returns false.
	 */
	private boolean done() {
		boolean handled;
		if (isDataValid()) {
			login();	
			handled = true;
		} else {
			MainActivity.showMessage(this, R.string.invalid_email_pass);
			handled = false;
		}
		return handled;
	}
	
	protected void loggedIn() {
		// The flag keeps MainActivity from being started twice if the sync reports completion more
		// than once.
		if (!launchingMain) {
			launchingMain = true;
			Intent intent = new Intent(this, MainActivity.class);
	        startActivity(intent);
	        finish();
		}
	}
	private boolean launchingMain = false;

	@Override
	public void onSyncFinnished() {
		MainActivity.finished(loading);
		loggedIn();
	}

}
