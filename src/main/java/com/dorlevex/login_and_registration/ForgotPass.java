/*
 * Password reset screen: it prefills the email passed in by EmailLogin and, on Send or the done
 * menu item, asks CommChannel to start a reset. The single reply arrives through update, which
 * closes the dialog and finishes the screen on success.
 */
package com.dorlevex.login_and_registration;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.analytics.AnalyticsApplication;
import com.dorlevex.analytics.MixPanel;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.modell.cloud_storage.CommChannel;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class ForgotPass extends ActionBarActivity implements View.OnClickListener, Observer {
	private EditText editText;
    private CommChannel commChannel;
    private ProgressDialog loading;
    private Tracker mTracker;
    private boolean showMessage = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
		commChannel = new CommChannel();
    	commChannel.addObserver(this);
		
		// The back arrow uses the same icon as the login screens; any item other than done leads
		// to onBackPressed.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);
		actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_forgot);
		
		editText = (EditText)findViewById(R.id.email);
		Button b = (Button)findViewById(R.id.send);
		
		// The screen must be started with extras that hold the EMAIL key, as
		// EmailLogin.forgotPassword does.
		Bundle bundle = getIntent().getExtras();
		editText.setText(bundle.getString(EmailLogin.EMAIL));
		b.setOnClickListener(this);
		
		ChangeFonts.start(this, findViewById(R.id.activity_forgot));
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		mTracker.setScreenName("Password reset screen");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        MixPanel.screenEvent(this, "Password reset screen");
	}

	@Override
	public void onClick(View v) {
		forgotPass();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_forgot_pass, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// done sends the request; any other item, home included, runs onBackPressed and then the
		// default handling.
		switch (item.getItemId()) {
		case R.id.done:
			forgotPass();
			return true;
		default:
			onBackPressed();
			return super.onOptionsItemSelected(item);
		}

	}

	private boolean isDataValid() {
		// Uses only the email pattern; unlike login, there is no separate blank check.
		return EmailLogin.isEmail(editText.getText().toString());
	}

	@Override
	public void update(Observable observable, Object data) {

		// Every notification is taken as the reset reply. On an error reply the screen stays open
		// so the user can try again.
		MainActivity.finished(loading);
		JSONObject json = (JSONObject)data;
		if (MainActivity.isError(this, json)) {

		} else {
			showMessage = true;
			finish();
		}
	}
	
	private void forgotPass() {
		// Invalid input does nothing: no dialog, no request and no message.
		if (isDataValid()) {
			loading = MainActivity.loading(this, getString(R.string.loading));
			commChannel.forgotPassword(editText.getText().toString());
		}
	}
}
