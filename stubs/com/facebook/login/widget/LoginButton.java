/*
 * Stand-in for the Facebook SDK login button: a click signs in a test identity, the system
 * property standin.facebook.user (default facebook.tester@example.com), makes its token
 * facebook-test-token-<user> the current AccessToken, and calls the registered callback's
 * onSuccess. The stand-in server takes that token as that identity.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginResult;

public class LoginButton extends Button implements View.OnClickListener {

	private FacebookCallback<LoginResult> callback;

	public LoginButton(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOnClickListener(this);
	}

	/** The test identity has every permission asked for. */
	public void setReadPermissions(String... permissions) {
	}

	/** The callback is answered directly, not through an activity result of the fragment. */
	public void setFragment(Fragment fragment) {
	}

	public void setLoginBehavior(LoginBehavior loginBehavior) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		String user = System.getProperty("standin.facebook.user", "facebook.tester@example.com");
		AccessToken.setCurrentAccessToken(new AccessToken("facebook-test-token-" + user));
		if (callback != null) {
			callback.onSuccess(new LoginResult());
		}
	}
}
