package com.dorlevex.login_and_registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.cloud_storage.CommChannel;
import com.dorlevex.modell.local_storage.Storage;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Fragment that signs in with a Google account through GoogleApiClient, trades the account's
 * access token for a server session via CommChannel, stores that session and the profile, then
 * opens MainActivity. It keeps two separate states: mSignInProgress drives the Google connection
 * loop and currentState tells update() which server reply it is receiving.
 */
public class GoogleOAUTH extends StatedFragment implements
        Observer,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener{

    //TAGS
    private static final String tag = "GoogleOAUTH";
    public static final String EMAIL = "EMAIL";
    public static final String GUEST = "GUEST";
    
    //API
    private GoogleApiClient mGoogleApiClient;
    private PendingIntent mSignInIntent;

    //AFTER GRANTED PERMISSION TO APP
    private int mSignInError;
    /**
     * This is a currentState value. It equals STATE_SIGN_IN_PROGRESS (both 1), which belongs to
     * mSignInProgress.
     */
    private static final int STATE_SIGN_IN = 1;

    //STATES POSSIBLE TO SIGN-IN LOOP
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_SIGN_IN_PROGRESS = 1;
    private static final int STATE_IN_PROGRESS = 2;

    //REQUEST CODES TO SEND TO THE ACTIVITIES
    private static final int RC_SIGN_IN = 0;
    private static final int RC_CONSENT = 1;

    // DID WE ALREADY REQUESTED FOR THE CONSENT.
    private int mSignInProgress;

    //REQUESTED ACTION FLAG FOR SIGNIN IN AND GENERAL STATES
    private static final String SAVED_PROGRESS = "sign_in_progress";

    private int currentState;
    /**
     * Same value as STATE_IN_PROGRESS (2), but only ever compared against currentState.
     */
    private static final int STATE_GETTING_PROFILE_IMAGE = 2;

    //COMMUNICATION

    private CommChannel commChannel;
    private ProgressDialog loading;

    private String token;


    /**
     * No server request is pending at first, so update() matches no case until signUpOrSignIn sets
     * a state.
     */
    public GoogleOAUTH(){
        currentState = STATE_DEFAULT;
    }

    public static GoogleOAUTH newInstance(String token) {
        GoogleOAUTH gpp = new GoogleOAUTH();
        gpp.token = token;
        return gpp;
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        commChannel = new CommChannel();
        commChannel.addObserver(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.google_oauth, container, false);
        view.setOnClickListener(this);
        // Built here because the client needs the attached activity, and the saved bundle restores
        // the sign-in progress.
        setUpGooglePlus(savedInstanceState);
        ChangeFonts.start(getActivity(), view);
        return view;
    }

    private void signUpOrSignIn(String oauth_provider, String access_token){
        // Closes the dialog opened in onConnected before opening a new one, so only one loading
        // dialog is shown.
        MainActivity.finished(loading);
        loading = MainActivity.loading(getActivity(), getString(R.string.loading));
        // Set before the request so update() reads the reply as a sign-in result.
        currentState = STATE_SIGN_IN;
        commChannel.signUpOrSignIn(LabCalc.getDeviceId(getActivity()),
                oauth_provider, access_token);
    }

    /**
     * This method restores the sign-in progress and initializes the GoogleApiClient instance.
     */
    private void setUpGooglePlus(Bundle savedInstanceState){
        // Check if there is a sign-in loop in progress. (WHEN USER GRANTED ACCESS TO APP)
        if (savedInstanceState != null) {
            // Falls back to STATE_DEFAULT when the key is absent.
            mSignInProgress = savedInstanceState.getInt(SAVED_PROGRESS, STATE_DEFAULT);
        }
        mGoogleApiClient = buildGoogleApiClient();
    }

    /**
     * @return newly created instance of GoogleApiClient
     */
    private GoogleApiClient buildGoogleApiClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());

        //ADD THE OBJECT TO PERFORM CALLBACK UPON CONNECTION AND CONNECTION FAILED
        builder.addConnectionCallbacks(this).addOnConnectionFailedListener(this).
                /* AND TO RETRIEVE THE EMAIL OF THE USER WHICH IS USING THE APP */
                addApi(Plus.API, Plus.PlusOptions.builder().build()).addScope(
                new Scope("https://www.googleapis.com/auth/userinfo.email"));
        builder.addScope(new Scope("https://www.googleapis.com/auth/userinfo.profile"));
        builder.addScope(Plus.SCOPE_PLUS_LOGIN);
        return builder.build();
    }


    @Override
    public void update(Observable observable, Object data) {
        // Every reply closes the current dialog first; the success path opens a new one for the
        // picture download.
        MainActivity.finished(loading);
        switch (currentState) {
            case STATE_SIGN_IN:
                JSONObject result = (JSONObject) data;
                // On an error reply nothing is stored and no activity is started.
                if(!MainActivity.isError(getActivity(), result)){
                    // Clears any earlier session before the new values are written.
                    Storage.logout(getActivity());
                    Storage.setLoggedIn(getActivity(), true);
                    Storage.setToken(getActivity(), CommChannel.getToken(result));
                    Storage.setUserId(getActivity(), CommChannel.getUserId(result));
                    Storage.setFirstName(getActivity(), CommChannel.getFirstName(result));
                    Storage.setLastName(getActivity(), CommChannel.getLastName(result));
                    Storage.setEmail(getActivity(), CommChannel.getEmail(result));
                    Storage.setBirthDate(getActivity(), CommChannel.getBirthDate(result));
                    Storage.setGender(getActivity(), CommChannel.getGender(getActivity(), result));
                    Storage.setGenderIndex(getActivity(), CommChannel.getGenderIndex(getActivity(),
                            result));
                    //GETTING PROFILE PICTURE
                    currentState = STATE_GETTING_PROFILE_IMAGE;
                    // The state set above makes the next reply be read as the picture.
                    loading = MainActivity.loading(getActivity(), getString(R.string.loading));
                    commChannel.getProfilePicture(CommChannel.getImage(result));
                }
                break;
            case STATE_GETTING_PROFILE_IMAGE:
                try{
                    Storage.setProfilePicture(getActivity(), (Bitmap)data);
                }
                catch (Exception xep){

                }
                // MainActivity opens whether or not the picture could be stored.
                start();
                break;
        }
    }

    private void showIntro() {
        Intent i = new Intent(getActivity(), Intro.class);
        startActivity(i);
        getActivity().finish();
    }

    private void start() {
        Intent i = new Intent(getActivity(), MainActivity.class);
        startActivity(i);
        getActivity().finish();
    }

    /**
     * This method is invoked when the auth popup from Google is canceled or when it is accepted.
     * @param requestCode the request code which was previously sent.
     * @param responseCode is the used to decide whether the process was successful or not.
     * @param intent
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        switch (requestCode) {
            case RC_SIGN_IN:
                if (responseCode == Activity.RESULT_OK) {
                    // If the error resolution was successful we should continue
                    // processing errors.
                    mSignInProgress = STATE_SIGN_IN_PROGRESS;
                } else {
                    // If the error resolution was not successful or the user canceled,
                    // we should stop processing errors.
                    mSignInProgress = STATE_DEFAULT;
                }
                // connect() is skipped while a connection attempt is already running.
                if (!mGoogleApiClient.isConnecting()) {
                    // If Google Play services resolved the issue with a dialog then
                    // onStart is not called so we need to re-attempt connection here.
                    mGoogleApiClient.connect();
                }
                break;
            case RC_CONSENT:
                if (responseCode == Activity.RESULT_OK) {
                    onConnected(null);
                }
                break;
            default:

                break;
        }
    }

    /**
     * Called upon successful connection; reads the account email and requests an access token
     * for it.
     * @param b
     */
    @Override
    public void onConnected(Bundle b){
        MainActivity.finished(loading);
        // Connected, so the resolution loop ends.
        mSignInProgress = STATE_DEFAULT;

        // Relies on the userinfo.email scope added in buildGoogleApiClient.
        String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
        // Opened with an empty message; signUpOrSignIn replaces it with the loading text.
        loading = MainActivity.loading(getActivity(), "");
        getGoogleAccessToken(email);
        //get the token and send to server

    }

    /**
     * Fetches the access token for the given account in the background and then signs up or
     * signs in with it.
     * @param email
     */
    private void getGoogleAccessToken(final String email) {
        // GoogleAuthUtil.getToken blocks on the network and may not run on the main thread, hence
        // the AsyncTask.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String token = null;
                try {
                    token = GoogleAuthUtil.getToken(getActivity(), email, "oauth2: " + "https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile");
                } catch (IOException transientEx) {
                    // network or server error, the call is expected to succeed if you try again later.
                    Log.e(tag, transientEx.toString());
                } catch (UserRecoverableAuthException e) {
                    // The user must consent to access to their data; the token is fetched again
                    // when they do.
                    Log.e(tag, e.toString()) ;
                    getActivity().startActivityForResult(e.getIntent(), RC_CONSENT);
                } catch (GoogleAuthException authEx) {
                    // Failure. The call is not expected to ever succeed so it should not be
                    // retried.
                    Log.e(tag, authEx.toString());
                }
                // Stays null when any of the exceptions above was caught.
                return token;
            }

            @Override
            protected void onPostExecute(String token) {
                // Runs on the main thread; without a token only the dialog is closed.
                if (token != null)
                    signUpOrSignIn("googleplus", token);
                else
                    MainActivity.finished(loading);
            }
        };
        task.execute();
    }

    @Override
    public void onConnectionSuspended(int i){
        // Reconnects at once; no state is changed.
        mGoogleApiClient.connect();
    }

    /**
     * This method will just check the error codes and if the current state of the progress is not
     * STATE_IN_PROGRESS then the sign-in process begins again.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        MainActivity.finished(loading);
        Log.i(tag, "onConnectionFailed: ConnectionResult.getErrorCode() = "
                + connectionResult.getErrorCode());

        // Only logged; no resolution intent is kept for this error code.
        if (connectionResult.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
            // An API requested for GoogleApiClient is not available. The device's current
            // configuration might not be supported with the requested API or a required component
            // may not be installed.
            Log.w(tag, "CommChannel Unavailable.");
        } else if (mSignInProgress != STATE_IN_PROGRESS) {
            // We do not have an intent in progress so we should store the latest
            // error resolution intent for use when the sign in button is clicked.
            mSignInIntent = connectionResult.getResolution();
            mSignInError = connectionResult.getErrorCode();

            // onClick sets STATE_SIGN_IN_PROGRESS. A failure after a
            // click is therefore resolved at once, while a failure without a click only keeps the
            // intent.
            if (mSignInProgress == STATE_SIGN_IN_PROGRESS) {
                // STATE_SIGN_IN_PROGRESS indicates the user already clicked the sign in button
                // so we should continue processing errors until the user is signed in
                // or they click cancel.
                resolveSignInError();

            }
        }
        // The state 'mSignInProgress == STATE_IN_PROGRESS' needs no explicit handling because
        // an error to resolve has already been saved above.
        onSignedOut();
    }

    private void resolveSignInError() {
        if (mSignInIntent != null) {
            try {
                // Marked before launching, so failures reported while the resolution screen is
                // open do not start a second one.
                mSignInProgress = STATE_IN_PROGRESS;
                // RC_SIGN_IN is the request code that onActivityResult checks.
                getActivity().startIntentSenderForResult(mSignInIntent.getIntentSender(),
                        RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Log.i(tag, "Sign in intent could not be sent: "
                        + e.getLocalizedMessage());
                // The intent was canceled before it was sent.  Attempt to connect to
                // get an updated ConnectionResult.
                mSignInProgress = STATE_SIGN_IN_PROGRESS;
                // A fresh connect yields a new ConnectionResult with a new resolution.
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

    /**
     * This is called in the {@code resolveSignInError} method if the connection result error
     * could not be resolved with an intent.
     */
    private Dialog createErrorDialog() {
        // Reached only when the ConnectionResult carried no resolution intent.
        if (GooglePlayServicesUtil.isUserRecoverableError(mSignInError)) {
            return GooglePlayServicesUtil.getErrorDialog(
                    mSignInError,
                    getActivity(),
                    RC_SIGN_IN,
                    new Dialog.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Log.e(tag, "Google Play services resolution cancelled");
                            // Resetting to STATE_DEFAULT stops later failures from reopening
                            // resolution by themselves.
                            mSignInProgress = STATE_DEFAULT;

                        }
                    });
        } else {
            return new AlertDialog.Builder(getActivity())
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

    private void onSignedOut() {
    }

    @Override
    public void onClick(View v) {
        loading = MainActivity.loading(getActivity(), getString(R.string.loading));
        // Shown before connecting; onConnected or onConnectionFailed closes it.
        mSignInProgress = STATE_SIGN_IN_PROGRESS;
        mGoogleApiClient.connect();
    }

}
