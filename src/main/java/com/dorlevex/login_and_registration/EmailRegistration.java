/*
 * Email sign-up screen built on the login screen: it reuses that screen's layout, fields,
 * validation and CommChannel, and changes the button text and the visible links. done sends a
 * registration request, or a guest upgrade when a TOKEN extra is present. update then stores the
 * returned user, fetches the profile picture, and opens MainActivity with help shown. Unlike
 * login, no synchronization runs after sign-up.
 */
package com.dorlevex.login_and_registration;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.analytics.Crashlytics;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.cloud_storage.CommChannel;
import com.dorlevex.modell.local_storage.Storage;

import java.util.Observable;

import org.json.JSONObject;

public class EmailRegistration extends EmailLogin {
	private static final String tag = "EmailRegistration";

	/**
	 * currentState starts at the parent's STATE_DEFAULT, 0, and 0 matches no case here, so stray
	 * notifications fall to default. The value 2 is this class's first step.
	 */
	private static final int STATE_EMAIL_REG_IN_PROGRESS = 2;
	private static final int STATE_GETTING_PROFILE_IMAGE = 3;

	@Override
	public void update(Observable observable, Object data) {
		switch (currentState) {
		case STATE_EMAIL_REG_IN_PROGRESS:
			MainActivity.finished(loading);

			JSONObject json = (JSONObject)data;
			if (MainActivity.isError(this, json)) {
				Crashlytics.signUp(false, "Email", json);
			} else {
				Crashlytics.signUp(true, "Email", json);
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
				
				// Set before the request so that the picture reply lands in the next case.
				currentState = STATE_GETTING_PROFILE_IMAGE;
				loading = MainActivity.loading(this, getString(R.string.loading));
				commChannel.getProfilePicture(CommChannel.getImage(json));
			}
			break;
		case STATE_GETTING_PROFILE_IMAGE:
			MainActivity.finished(loading);
			// A failed cast or save is swallowed, and sign-up still continues.
			try {
				Storage.setProfilePicture(this, (Bitmap)data);
			} catch (Exception e) {
			}
			// Goes straight to MainActivity, with no background sync as in login.
			signedUp();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.forgot).setVisibility(View.GONE);
		findViewById(R.id.agree_terms).setVisibility(View.VISIBLE);
		login.setText(getString(R.string.sign_up_with_email));
		login.setOnClickListener(this);
		// super.onCreate already registered this activity; clearing and adding again leaves it as
		// the channel's single observer.
		commChannel.deleteObservers();
		commChannel.addObserver(this);

		TextView agree = (TextView) findViewById(R.id.agree_terms);
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the terms of service address, taken from a string resource, in whatever
				// app handles ACTION_VIEW.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_of_service)));
				startActivity(i);
			}
		});
		
		email.clearFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			done();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_signup, menu);

		restoreActionBar(getSupportActionBar());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean handled = false;
		// Items other than home and done return false without calling super.
		if (id == android.R.id.home) {
			onBackPressed();
			handled = true;
		} else if (id == R.id.done) {
			handled = done();
		}

		return handled;
	}
	
	private void registerWithEmail() {
		loading = MainActivity.loading(this, getString(R.string.sign_up));
		currentState = STATE_EMAIL_REG_IN_PROGRESS;
		// With a TOKEN extra, the new credentials are attached to that guest account. Without it,
		// a fresh registration is sent with the device id.
		String guest = getIntent().getStringExtra("TOKEN");
		
		if (guest == null) {
			commChannel.registerWithEmail(LabCalc.getDeviceId(this), email.getText().toString(), password.getText().toString());
		} else {
			commChannel.signupWithEmailGuest(email.getText().toString(), password.getText().toString(), guest);
		}
	}
	
	protected void signedUp() {
		Intent intent = new Intent(this, MainActivity.class);
		// SHOW_HELP tells MainActivity that the user has just signed up.
		intent.putExtra("SHOW_HELP", true);
        startActivity(intent);
        finish();
	}
	
	private boolean done() {
		boolean handled;
		// isDataValid is inherited, so sign-up applies the same email rule and 6-character
		// password rule as login.
		if (isDataValid()) {
			registerWithEmail();	
			handled = true;
		} else {
			MainActivity.showMessage(this, R.string.invalid_email_pass);
			handled = false;
		}
		return handled;
	}

}
