/*
 * Runs the welcome screen, where a user picks Google, Facebook, email login, email registration or
 * guest use. A Google or Facebook login yields an access token, which signUpOrSignIn sends to
 * commChannel. Every server reply comes back through update(), which reads it according to
 * currentState: a guest reply is stored and opens MainActivity, a sign-in reply is stored and
 * leads to a profile picture request, and the picture reply starts SyncBackgroundService. When the
 * sync finishes, onSyncFinnished launches MainActivity. currentState must be set before each
 * commChannel request, because update() has nothing else to tell the replies apart.
 */
package com.dorlevex.login_and_registration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.analytics.AnalyticsApplication;
import com.dorlevex.analytics.Crashlytics;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.common.appearance.Localization;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.cloud_storage.CommChannel;
import com.dorlevex.modell.cloud_storage.SyncBackgroundService;
import com.dorlevex.modell.local_storage.Storage;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * The activity is its own click handler, observer of commChannel, Google client callback target
 * and sync listener, so each of those flows ends in one of its methods.
 */
public class WelcomeScreenOriginal extends FragmentActivity implements
        View.OnClickListener, Observer,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, SyncBackgroundService.SyncListener {

	/**
	 * These values say which commChannel request is outstanding, so update() knows whether to read
	 * the reply as JSON or as a Bitmap; STATE_DEFAULT (0) is also reused as the idle value of
	 * mSignInProgress.
	 */
	private static final int STATE_DEFAULT = 0; //
	private static final int STATE_GETTING_PROFILE_IMAGE = 2; //
	private static final int STATE_SIGN_IN = 1;
	private static final int STATE_LOGIN_WITH_GUEST = 3;
	private static final int STATE_CREATE_GUEST = 4;

	private int currentState = STATE_DEFAULT;

	private static final String tag = "WelcomeScreen";
    /**
     * Key under which onSaveInstanceState stores mSignInProgress and setUpGooglePlus reads it
     * back.
     */
    private static final String SAVED_PROGRESS = "sign_in_progress";

	private Button google;

    /**
     * Timer returned by MainActivity.animate in onResume; it is cancelled in onPause so the
     * animation does not run while the screen is hidden.
     */
    private CountDownTimer anim;

	/**
	 * Receives the results forwarded from onActivityResult, which is how the Facebook LoginButton
	 * learns the outcome of its login.
	 */
	private CallbackManager callbackManager;
	/**
	 * SDK login button; the layout's own facebook button triggers it through callOnClick, and its
	 * registered callback carries on the flow.
	 */
	private LoginButton facebookButton;

	private CommChannel commChannel;

	private Tracker mTracker;
    /**
     * Set when the sign-in reply has an empty last-login value; start() then adds the SHOW_HELP
     * extra to the MainActivity intent.
     */
    private boolean showIntro = false;

    /* Request code used to invoke sign in user interactions. */
    private static final int RC_SIGN_IN = 0;

    /* Client used to interact with Google APIs. */
    private GoogleApiClient mGoogleApiClient;

    /* When set, the next successful connection clears and revokes the default
     * account and reconnects, so the user can pick an account again.
     */
    private boolean mustReset = true;

    /**
     * The progress dialog now on screen; each step closes it with MainActivity.finished before
     * opening the next one, so only one is shown at a time.
     */
    private ProgressDialog loading;

    /* Google sign-in progress states. */
    private static final int STATE_SOCIAL_SIGNIN_IN_PROGRESS = 1;
    /**
     * Marks that a resolution intent is on screen; while it is set, onConnectionFailed neither
     * stores the new failure nor starts another resolution.
     */
    private static final int STATE_IN_PROGRESS = 2;

    /* Keep track of the current intent state returned by an intent. */
    private int mSignInProgress;

    /* Store the PendingIntent used to resolve connection failures. */
    private PendingIntent mSignInIntent;

    /* Used to store the error code for the most recent connection failure. */
    private int mSignInError;

    /**
     * Holds "facebook" or "googleplus" from the last signUpOrSignIn call, so update() can report
     * which provider the reply belongs to.
     */
    private String current_oauth_provider = "";

    private SyncBackgroundService sync;
    /**
     * Set on the first start() call, so MainActivity is launched and this activity finished only
     * once, even if onSyncFinnished fires again.
     */
    private boolean launchingMain = false;

    public static final String GUEST = "GUEST";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
		Localization.change(this);
		commChannel = new CommChannel();
		// Registering as observer before any request is made ensures every reply reaches update().
		commChannel.addObserver(this);

        // The SDK must be initialised before setUpFacebook creates the CallbackManager and
        // configures the LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_welcome_screen);

        // Runs while the first layout is set, so findViewById can find the LoginButton;
        // facebookButton keeps that reference after the second setContentView replaces the content
        // with the visible buttons.
        setUpFacebook(savedInstanceState);
        setUpGooglePlus(savedInstanceState);

        setContentView(R.layout.activity_welcome_screen_original);

        google = (Button) findViewById(R.id.google);
		Button facebook = (Button) findViewById(R.id.facebook);
		Button signUpWithEmail = (Button) findViewById(R.id.sign_up_with_email);
        TextView useAsGuestButton = (TextView) findViewById(R.id.try_without_reg);
        Button login = (Button) findViewById(R.id.login);
		google.setOnClickListener(this);
		facebook.setOnClickListener(this);
		signUpWithEmail.setOnClickListener(this);
        useAsGuestButton.setOnClickListener(this);
        login.setOnClickListener(this);

        TextView terms = (TextView) findViewById(R.id.terms);
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.terms_of_service)));
                startActivity(myWebLink);
            }
        });

		// Applied last so the fonts reach every view of the final layout.
		ChangeFonts.start(this, findViewById(R.id.activity_welcome_screen));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			// Email login and email registration both finish this activity, so Back from those
			// screens does not return here.
			case R.id.login :
				Intent intent = new Intent(this, EmailLogin.class);
                startActivity(intent);
                finish();
				break;
			case R.id.google :
                // With the reset flag set, the first onConnected after this tap throws the
                // connection away, which makes the user choose an account again.
                mustReset = true;

                loading = MainActivity.loading(this, getString(R.string.login));

                /* Mark the sign-in as requested so that connection errors
                * get resolved right away.
                */
                mSignInProgress = STATE_SOCIAL_SIGNIN_IN_PROGRESS;
                // onConnected or onConnectionFailed continues the flow; loading stays up until one
                // of them closes it.
                mGoogleApiClient.connect();

                break;
			case R.id.facebook :
                facebookButton.callOnClick();
				break;
			case R.id.sign_up_with_email :
				Intent intent2 = new Intent(this, EmailRegistration.class);
                startActivity(intent2);
                finish();
				break;
            // An empty stored guest username means this device has no guest yet. Example: on the
            // first tap a guest is created from the device id and the hash string; on later taps
            // the stored username and password are used to log in.
            case R.id.try_without_reg:
                loading = MainActivity.loading(this, getString(R.string.login));
                if (Storage.getGuestUsername(this).equals("")) {
                    currentState = STATE_CREATE_GUEST;
                    commChannel.addGuest(LabCalc.getDeviceId(this), getString(R.string.hash_for_guest));
                } else {
                    currentState = STATE_LOGIN_WITH_GUEST;
                    commChannel.loginWihtGuest(LabCalc.getDeviceId(this), Storage.getGuestUsername(this), Storage.getGuestPassword(this));
                }
                break;
			default :
				break;
		}
	}

    /**
     * Closes any dialog left open (for example the one from the Google token fetch), opens one
     * titled with the activity title, and sets STATE_SIGN_IN so update() treats the reply as a
     * sign-in result.
     */
    private void signUpOrSignIn(String oauth_provider, String access_token) {
        MainActivity.finished(loading);
        current_oauth_provider = oauth_provider;
        loading = MainActivity.loading(this, getTitle().toString());
        currentState = WelcomeScreenOriginal.STATE_SIGN_IN;
        commChannel.signUpOrSignIn(LabCalc.getDeviceId(this), oauth_provider, access_token);
    }

    @Override
    public void onBackPressed() {
        MainActivity.exit(this);
    }

	@Override
	public void update(Observable observable, Object object) {
        // Every reply first closes the dialog that was opened for its request.
        MainActivity.finished(loading);
        if (currentState == STATE_CREATE_GUEST || currentState == STATE_LOGIN_WITH_GUEST) {
            JSONObject reply = (JSONObject) object;
            if (MainActivity.isError(this, reply)) {
                // A failed guest login clears the stored guest, so the next tap takes the create
                // branch instead of retrying the same credentials.
                if (currentState == STATE_LOGIN_WITH_GUEST) {
                    Storage.setGuest(this, null);
                }
            } else {
                Storage.setLoggedIn(this, true);
                Storage.setToken(this, CommChannel.getToken(reply));
                Storage.setUserId(this, CommChannel.getUserId(reply));
                Storage.setGuest(this, reply);
                Storage.setUserType(this, Storage.GUEST_USER);
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // Only a newly created guest gets SHOW_HELP. Example: a first run goes through
                // STATE_CREATE_GUEST and the extra is added; a later run goes through
                // STATE_LOGIN_WITH_GUEST and it is not.
                if (currentState == STATE_CREATE_GUEST) {
                    intent.putExtra("SHOW_HELP", true);
                }
                startActivity(intent);
                finish();
            }
        } else {
            switch (currentState) {
                case STATE_DEFAULT:
                    break;
                case STATE_SIGN_IN:
                    JSONObject reply = (JSONObject) object;
                    // On error the outcome is only reported; the dialog is already closed and the
                    // user stays on this screen.
                    if (MainActivity.isError(this, reply)) {
                        Crashlytics.login(false, current_oauth_provider, reply);
                    } else {
                        Crashlytics.login(true, current_oauth_provider, reply);
                        Storage.setLoggedIn(this, true);
                        Storage.setToken(this, CommChannel.getToken(reply));
                        Storage.setUserId(this, CommChannel.getUserId(reply));
                        Storage.setFirstName(this, CommChannel.getFirstName(reply));
                        Storage.setLastName(this, CommChannel.getLastName(reply));
                        Storage.setEmail(this, CommChannel.getEmail(reply));
                        Storage.setBirthDate(this, CommChannel.getBirthDate(reply));
                        Storage.setGender(this, CommChannel.getGender(this, reply));
                        Storage.setGenderIndex(this, CommChannel.getGenderIndex(this, reply));
                        if (CommChannel.getLastLogin(reply).equals("")) {
                            showIntro = true;
                        }
                        // Changing the state before the picture request makes the next update()
                        // call read its object as a Bitmap instead of JSON.
                        currentState = STATE_GETTING_PROFILE_IMAGE;
                        loading = MainActivity.loading(this, getString(R.string.loading));
                        commChannel.getProfilePicture(CommChannel.getImage(reply));
                    }
                    break;
                case STATE_GETTING_PROFILE_IMAGE:
                    // Any failure, such as an object that is not a Bitmap, is swallowed, so a
                    // missing picture does not stop the login; synchronisation starts either way.
                    try {
                        Storage.setProfilePicture(this, (Bitmap) object);
                    } catch (Exception ex) {
                    }
                    loading = MainActivity.loading(this, getString(R.string.synchronizing));
                    sync = new SyncBackgroundService();
                    sync.setSyncListener(this);
                    // This step ends in onSyncFinnished, which closes the synchronizing dialog and
                    // calls start().
                    sync.start(this);
                    break;
            }
        }
	}

    private void setUpFacebook(Bundle savedInstanceState) {
        callbackManager = CallbackManager.Factory.create();

        facebookButton = (LoginButton) findViewById(R.id.login_button);
        // Asks for profile, birthday and email read permissions, which the server sign-up can draw
        // on.
        facebookButton.setReadPermissions("public_profile", "user_birthday", "email");
        facebookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The token comes from the SDK's current access token rather than from
                // loginResult. Cancel and error do nothing, and no dialog needs closing, because
                // the Facebook path opens none before this point.
                signUpOrSignIn("facebook", AccessToken.getCurrentAccessToken().getToken());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });
    }
    
    private void setUpGooglePlus(Bundle savedInstanceState) {
        // Restore from saved instance state
        if (savedInstanceState != null) {
            // Restores a Google sign-in progress value saved before recreation, or STATE_DEFAULT
            // if none was saved.
            mSignInProgress = savedInstanceState
                    .getInt(SAVED_PROGRESS, STATE_DEFAULT);
        }

        mGoogleApiClient = buildGoogleApiClient();
    }

    private GoogleApiClient buildGoogleApiClient() {
        // The client gets the Plus API with email, profile and Plus login scopes and reports to
        // this activity; it is only built here and is not connected until the Google button or a
        // resolution result calls connect().
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(new Scope("https://www.googleapis.com/auth/userinfo.email"))
                .addScope(new Scope("https://www.googleapis.com/auth/userinfo.profile"))
                .addScope(Plus.SCOPE_PLUS_LOGIN);

        return builder.build();
    }

	@Override
	protected void onResume() {
		super.onResume();
		mTracker.setScreenName("Welcome screen");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		// Restarted on every resume, because onPause cancels it.
		anim = MainActivity.animate(getApplicationContext(),
				(ImageView) findViewById(R.id.splashSpinner), "laborom_home_",
				50, 50);
	}

    @Override
    protected void onPause() {
        super.onPause();
        if (anim != null) {
            anim.cancel();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dropping the connection on stop means the Google flow must begin again with a new
        // connect() call.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so an in-progress resolution is not restarted after the activity is recreated.
        outState.putInt(SAVED_PROGRESS, mSignInProgress);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        MainActivity.finished(loading);
        // When the reset flag is set, the account is cleared and revoked and the client
        // reconnects. Because mustReset is now false, the next onConnected takes the else branch
        // and reads the account name. Example: tap, connect, onConnected with reset, then
        // reconnect; if that fails, the failure path resolves it; otherwise the second onConnected
        // fetches the token.
        if (mGoogleApiClient.isConnected() && mustReset == true) {
            mustReset = false;
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
        } else {
            // Opens a new dialog because the token fetch runs in the background; onPostExecute or
            // signUpOrSignIn closes it.
            mSignInProgress = STATE_DEFAULT;
            final String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
            loading = MainActivity.loading(this, "");
            getGoogleAccessToken(email);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        MainActivity.finished(loading);
        Log.i(tag, "onConnectionFailed: ConnectionResult.getErrorCode() = "
                + result.getErrorCode());

        if (result.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
            // The requested API is unavailable; nothing to resolve.
            Log.w(tag, "CommChannel Unavailable.");
        } else {

            // The resolution is stored even when the user has not asked to sign in, but it is
            // acted on only when mSignInProgress says a sign-in was requested.
            if (mSignInProgress != STATE_IN_PROGRESS) {
                // We do not have an intent in progress so we should store the latest
                // error resolution intent for use when the sign in button is clicked.
                mSignInIntent = result.getResolution();
                mSignInError = result.getErrorCode();

                if (mSignInProgress == STATE_SOCIAL_SIGNIN_IN_PROGRESS) {
                    // A sign-in was requested, so resolve the error now.
                    resolveSignInError();
                }
            }
        }
    }

    private void resolveSignInError() {
        if (mSignInIntent != null) {
            try {
                // Set before launching, so failure callbacks that arrive while the resolution
                // screen is shown do not start a second one.
                mSignInProgress = STATE_IN_PROGRESS;
                // We have an intent which will allow our user to sign in or resolve an error.
                // For example if the user needs to select an account to sign in with, or if
                // they need to consent to the permissions your app is requesting.
                startIntentSenderForResult(mSignInIntent.getIntentSender(), RC_SIGN_IN, null,
                        0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent. Attempt to connect to
                // get an updated ConnectionResult.
                Log.i(tag, "Sign in intent could not be sent: " + e.getLocalizedMessage());
                // Goes back to the requested state and reconnects, so the fresh ConnectionResult
                // is resolved at once in onConnectionFailed.
                mSignInProgress = STATE_SOCIAL_SIGNIN_IN_PROGRESS;
                mGoogleApiClient.connect();
            }
        } else {
            // Google Play services wasn't able to provide an intent for some
            // error types, so we show the default Google Play services error
            // dialog which may still start an intent on our behalf if the
            // user can resolve the issue.
            createErrorDialog().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        switch (requestCode) {
            case RC_SIGN_IN:
                // Clearing the reset flag makes the reconnect after a resolution go straight to
                // fetching the token instead of revoking the chosen account again.
                mustReset = false;
                if (responseCode == RESULT_OK) {
                    // If the error resolution was successful we should continue
                    // processing errors.
                    mSignInProgress = STATE_SOCIAL_SIGNIN_IN_PROGRESS;
                } else {
                    // If the error resolution was not successful or the user canceled,
                    // we should stop processing errors.
                    mSignInProgress = STATE_DEFAULT;
                }

                // Connect is skipped while a connection attempt is already running, since its
                // callback will arrive anyway.
                if (!mGoogleApiClient.isConnecting()) {
                    // Re-attempt the connection after the resolution.
                    mGoogleApiClient.connect();
                }
                break;
        }
        // Every result, RC_SIGN_IN included, is also passed to the Facebook CallbackManager, which
        // is how the Facebook login result reaches its callback.
        callbackManager.onActivityResult(requestCode, responseCode, intent);
    }


    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects right away; the result arrives through onConnected or onConnectionFailed
        // again.
        mGoogleApiClient.connect();
    }

    private Dialog createErrorDialog() {
        // A recoverable error shows the Play services dialog, whose result comes back to
        // onActivityResult under RC_SIGN_IN; otherwise a plain message is shown. In both cases
        // cancelling or closing returns mSignInProgress to STATE_DEFAULT.
        if (GooglePlayServicesUtil.isUserRecoverableError(mSignInError)) {
            return GooglePlayServicesUtil.getErrorDialog(mSignInError, this,
                    RC_SIGN_IN, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Log.e(tag, "Google Play services resolution cancelled");
                            mSignInProgress = STATE_DEFAULT;
                        }
                    });
        } else {
            return new AlertDialog.Builder(this)
                    .setMessage(R.string.play_services_error)
                    .setPositiveButton(R.string.close,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.e(tag, "Google Play services error could not be "
                                            + "resolved: " + mSignInError);
                                    mSignInProgress = STATE_DEFAULT;
                                }
                            }).create();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_signup, menu);
        return true;
    }

    /**
     * Fetches an OAuth token for the account email in the background, with a scope string that
     * starts with "oauth2:" and lists the email and profile scopes. onPostExecute runs on the main
     * thread and either continues to the server sign-in or only closes the dialog.
     */
    private void getGoogleAccessToken(final String email) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String token = null;
                String scope = "oauth2: https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile";

                try {
                    token = GoogleAuthUtil.getToken(WelcomeScreenOriginal.this, email, scope);
                } catch (IOException e) {
                    Log.e(tag, e.toString());
                } catch (UserRecoverableAuthException e) {
                    // For a recoverable auth error, the default account is cleared and the
                    // recovery intent is started under RC_SIGN_IN; onActivityResult then
                    // reconnects without a reset.
                    mGoogleApiClient.clearDefaultAccountAndReconnect();
                    Log.e(tag, e.toString());
                    Intent recover = e.getIntent();
                    startActivityForResult(recover, RC_SIGN_IN);
                } catch (GoogleAuthException e) {
                    Log.e(tag, e.toString());
                }

                // Stays null when any of the caught exceptions occurs; then onPostExecute only
                // closes the dialog.
                return token;
            }

            @Override
            protected void onPostExecute(String token) {
                if (token != null)
                    signUpOrSignIn("googleplus", token);
                else
                    MainActivity.finished(loading);
            }
        };
        task.execute();
    }

    /**
     * Opens the Intro screen and finishes this one.
     */
    private void showIntro() {
        Intent intent = new Intent(this, Intro.class);
        startActivity(intent);
        finish();
    }

    /**
     * Called from onSyncFinnished; the SHOW_HELP extra is added only for an account whose first
     * login this was.
     */
    private void start() {
        if (!launchingMain) {
            launchingMain = true;
            Intent intent = new Intent(this, MainActivity.class);
            if (showIntro) {
                intent.putExtra("SHOW_HELP", true);
            }
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onSyncFinnished() {
        MainActivity.finished(loading);
        start();
    }
}
