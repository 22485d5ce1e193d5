/*
 * Fragment for Facebook sign-in. A plain app button forwards its click to a Facebook LoginButton.
 * On success, the Facebook access token is sent to CommChannel.signUpOrSignIn. update first
 * handles the JSON reply: it resets local storage, stores the user, and requests the profile
 * picture. It then handles the image, saves it, and opens MainActivity. The host activity must
 * pass results on to onActivityResult, or the Facebook callback never fires.
 */
package com.dorlevex.login_and_registration;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.cloud_storage.CommChannel;
import com.dorlevex.modell.local_storage.Storage;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class FacebookOAUTH extends Fragment implements View.OnClickListener, Observer {
	private static final String tag = "FacebookOAUTH";
	
	private static final int STATE_DEFAULT = 0;
	private static final int STATE_SOCIAL_SIGNIN_IN_PROGRESS = 1;
	private static final int STATE_GETTING_PROFILE_IMAGE = 2;

	private ProgressDialog loading;

	private Button facebook;
	private LoginButton facebookButton;
	
	/**
	 * Routes each CommChannel notification in update; replies that arrive while it is
	 * STATE_DEFAULT are ignored.
	 */
	private int currentState = STATE_DEFAULT;

	private CommChannel commChannel;

	public static FacebookOAUTH newInstance(String name) {
		FacebookOAUTH frag = new FacebookOAUTH();
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The channel is created in onCreate, before any view exists, so it is ready when the
		// Facebook callback fires.
		commChannel = new CommChannel();
		commChannel.addObserver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The SDK is initialised before the layout holding the LoginButton is inflated.
		FacebookSdk.sdkInitialize(getActivity());  
		View v = inflater.inflate(R.layout.facebook_oauth, container, false);
		setUpFacebook(v);
		ChangeFonts.start(getActivity(), v);
		return v;
	}
	
	@Override
	public void onClick(View v) {
		// Any click on the app's own button triggers the Facebook LoginButton.
		facebookButton.callOnClick();
	}

	private CallbackManager callbackManager;

	private void setUpFacebook(View v) {
		facebook = (Button)v.findViewById(R.id.facebook);
		facebookButton = (LoginButton)v.findViewById(R.id.login_button);
		facebook.setOnClickListener(this);

		// Facebook results only reach the callback below if onActivityResult feeds them to this
		// manager.
		callbackManager = CallbackManager.Factory.create();
		// Asks for profile, birthday and email read permissions, which the server reply later
		// exposes as name, birth date and email.
		facebookButton.setReadPermissions("public_profile", "user_birthday", "email");
	    facebookButton.setFragment(this);
	    // SUPPRESS_SSO makes the login use the web dialog instead of the installed Facebook app.
	    facebookButton.setLoginBehavior(LoginBehavior.SUPPRESS_SSO);

		// Callback registration
	    facebookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
	        @Override
	        public void onSuccess(LoginResult loginResult) {
	        	// The token is read from AccessToken.getCurrentAccessToken rather than from
	        	// loginResult.
	        	signUpOrSignIn("facebook", AccessToken.getCurrentAccessToken().getToken());
	        }

	        @Override
	        public void onCancel() {
	        	
	        }

	        @Override
	        public void onError(FacebookException exception) {
	        	// The exception goes to the log, and the user only sees a generic toast.
	        	Log.e(tag, exception.toString());
	        	Toast.makeText(getActivity(), getString(R.string.facebook_oaut_error), Toast.LENGTH_LONG).show();
	        }
	    });
	}

	private void signUpOrSignIn(String oauth_provider, String access_token) {
		// Any dialog already open is closed before the new loading dialog replaces the reference.
		MainActivity.finished(loading);
		loading = MainActivity.loading(getActivity(), getString(R.string.loading));
		currentState = STATE_SOCIAL_SIGNIN_IN_PROGRESS;
		commChannel.signUpOrSignIn(LabCalc.getDeviceId(getActivity()), oauth_provider, access_token);
	}

	@Override
	public void update(Observable observable, Object data) {
		switch (currentState) {
		case STATE_SOCIAL_SIGNIN_IN_PROGRESS:
			MainActivity.finished(loading);
			JSONObject json = (JSONObject)data;
			if (MainActivity.isError(getActivity(), json)) {
				
			} else {
				// Storage.logout runs before the new values are written. Unlike email login, no
				// user type is stored here.
				Storage.logout(getActivity());
				Storage.setLoggedIn(getActivity(), true);
				Storage.setToken(getActivity(), CommChannel.getToken(json));
				Storage.setUserId(getActivity(), CommChannel.getUserId(json));
				Storage.setFirstName(getActivity(), CommChannel.getFirstName(json));
				Storage.setLastName(getActivity(), CommChannel.getLastName(json));
				Storage.setEmail(getActivity(), CommChannel.getEmail(json));
				Storage.setBirthDate(getActivity(), CommChannel.getBirthDate(json));
				Storage.setGender(getActivity(), CommChannel.getGender(getActivity(), json));
				Storage.setGenderIndex(getActivity(), CommChannel.getGenderIndex(getActivity(), json));
				// Moved before the request so the image reply is handled by the next case.
				currentState = STATE_GETTING_PROFILE_IMAGE;
				loading = MainActivity.loading(getActivity(), getString(R.string.loading));
				commChannel.getProfilePicture(CommChannel.getImage(json));
			}
			break;
		case STATE_GETTING_PROFILE_IMAGE:
			MainActivity.finished(loading);
			// A failed cast or save is swallowed, so the user still reaches MainActivity.
			try {
				Storage.setProfilePicture(getActivity(), (Bitmap)data);
			} catch (Exception e) {
			}
			
			start();
			break;
		case STATE_DEFAULT:
		default:
			break;
		}

	}
	private void showIntro() {
		Intent intent = new Intent(getActivity(), Intro.class);
		startActivity(intent);
		getActivity().finish();
	}
	
	private void start() {
		Intent intent = new Intent(getActivity(), MainActivity.class);
		startActivity(intent);
		getActivity().finish();
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Forwards every result to the Facebook callback manager after the default fragment
	    // handling.
	    callbackManager.onActivityResult(requestCode, resultCode, data);
	}

}
