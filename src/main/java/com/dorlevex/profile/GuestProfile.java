/*
 * Shows sign-up and login choices and opens the terms-of-service link. onCreateView wires the
 * Facebook, email sign-up and login buttons to onClick, and embeds a GoogleOAUTH child fragment
 * built from the stored token. onResume reports the screen to Google Analytics and MixPanel and
 * starts a spinner animation, which onPause cancels. The login and email sign-up choices open a
 * new activity and finish the current one, while Facebook hands off to the host's
 * loginWithFacebook.
 */
package com.dorlevex.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.analytics.AnalyticsApplication;
import com.dorlevex.analytics.MixPanel;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.login_and_registration.EmailLogin;
import com.dorlevex.login_and_registration.EmailRegistration;
import com.dorlevex.login_and_registration.GoogleOAUTH;
import com.dorlevex.modell.local_storage.Storage;

public class GuestProfile extends Fragment implements View.OnClickListener {

    private MainActivity activity;
    private Tracker mTracker;
    /**
     * Holds the timer returned by MainActivity.animate in onResume, so that onPause can cancel the
     * same timer and the animation stops while the screen is not resumed.
     */
    private CountDownTimer anim;

    public static GuestProfile newInstance(MainActivity activity){
        GuestProfile fragment = new GuestProfile();
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guest_profile,container,false);

        //GA
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        // Kept in a field because onResume sends the screen view, and the fragment lifecycle runs
        // onCreateView before onResume.
        mTracker = application.getDefaultTracker();

        view.findViewById(R.id.facebook).setOnClickListener(this);

        // Puts the Google sign-in fragment into the R.id.button2 container with the stored token.
        // Because this uses replace, a recreated view swaps out the fragment already in that
        // container instead of stacking a second one.
        getChildFragmentManager().beginTransaction().replace(R.id.button2,
                GoogleOAUTH.newInstance(Storage.getToken(getActivity()))).commit();

        Button email = (Button) view.findViewById(R.id.sign_up_with_email);
        email.setOnClickListener(this);

        Button login = (Button) view.findViewById(R.id.login);
        login.setOnClickListener(this);

        TextView terms = (TextView) view.findViewById(R.id.terms);
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms address comes from a string resource and opens in whichever app
                // handles ACTION_VIEW for it.
                Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.terms_of_service)));
                startActivity(viewIntent);

            }
        });

        ChangeFonts.start(getActivity(), view);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("Guest profile screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        MixPanel.screenEvent(getActivity(),"Guest profile screen");

        // Restarted on every resume to pair with the cancel in onPause, so each visible period has
        // its own timer.
        anim = MainActivity.animate(getActivity(), (ImageView) getView().findViewById(R.id.splashSpinner),
                "laborom_home_",50,50);
    }

    @Override
    public void onPause() {
        super.onPause();
        // anim is assigned only in onResume, so the null check covers a pause before any timer
        // exists.
        if(anim != null)
            anim.cancel();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.login:
                Intent loginIntent = new Intent(getActivity(), EmailLogin.class);
                startActivity(loginIntent);
                // Finishing the host after starting EmailLogin removes it from the back stack, so
                // Back does not return here.
                getActivity().finish();
                break;
            case R.id.facebook:
                // Reads the host through getActivity() rather than the field set by newInstance,
                // so it uses whatever activity is attached now.
                MainActivity activity = (MainActivity)getActivity();
                activity.loginWithFacebook();
                break;
            case R.id.sign_up_with_email:
                Intent intent = new Intent(getActivity(), EmailRegistration.class);
                // Unlike login, registration receives the stored token under the "TOKEN" extra.
                intent.putExtra("TOKEN",Storage.getToken(getActivity()));
                startActivity(intent);
                getActivity().finish();
                break;
        }
    }

}
