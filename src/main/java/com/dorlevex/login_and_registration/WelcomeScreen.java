/*
 * Signs in a guest account for this device while a spinner plays, then opens MainActivity after a
 * five-second pause and a reply from CommChannel. onResume starts a background thread, then sends
 * addGuest when no guest username is stored, or loginWithGuest otherwise. update stores the
 * session on success and clears isLoading, which the thread waits on. The thread opens
 * MainActivity only if Storage reports a login, and finishes this screen either way.
 */
package com.dorlevex.login_and_registration;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.analytics.AnalyticsApplication;
import com.dorlevex.analytics.MixPanel;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.common.appearance.Localization;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.cloud_storage.CommChannel;
import com.dorlevex.modell.local_storage.Storage;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class WelcomeScreen extends FragmentActivity implements Observer {

    private CountDownTimer anim;
    private static final String tag = "WelcomeScreen";
    private Tracker mTracker;
    private int currentState;

    private static final int STATE_DEFAULT = 0;
    /**
     * Set when a new guest is created; the waiting thread then adds SHOW_HELP to the MainActivity
     * intent.
     */
    private static final int STATE_CREATE_GUEST = 4;

    private static final int STATE_LOGIN_WITH_GUEST = 3;


    public static final String GUEST = "GUEST";
    private CommChannel commChannel;

    // Read by the waiting thread started in onResume
    volatile boolean isLoading;

    @Override
    public void update(Observable observable, Object data) {
        switch (currentState){
            case STATE_CREATE_GUEST:
            case STATE_LOGIN_WITH_GUEST:
                JSONObject o = (JSONObject) data;
                if(MainActivity.isError(this, o)){
                    // A failed login with stored credentials resets the stored guest; a failed
                    // creation leaves storage unchanged.
                    if(currentState == STATE_LOGIN_WITH_GUEST){
                        Storage.setGuest(this, null);
                    }
                }
                else{
                    Storage.setLoggedIn(this, true);
                    Storage.setToken(this, CommChannel.getToken(o));
                    Storage.setUserId(this, CommChannel.getUserId(o));
                    Storage.setGuest(this, o);
                    Storage.setUserType(this, Storage.GUEST_USER);
                }

                break;
            default:

        }
        // Cleared after a reply, success or error alike, so the waiting thread goes on once
        // CommChannel answers.
        isLoading = false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentState = STATE_DEFAULT;
        isLoading = true;
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        Localization.change(this);
        commChannel = new CommChannel();
        commChannel.addObserver(this);
        setContentView(R.layout.activity_welcome_screen);

        ChangeFonts.start(this, findViewById(R.id.activity_welcome_screen));
    }

    @Override
    public void onBackPressed() {
        MainActivity.exit(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Welcome screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        MixPanel.screenEvent(WelcomeScreen.this, "Welcome screen");
        anim = MainActivity.animate(getApplicationContext(), (ImageView)findViewById(R.id.splashSpinner), "laborom_home_", 50, 50);
        // A return to the screen keeps the waiting thread and the request already started.
        if(currentState != STATE_DEFAULT)
            return;
        // Sleeps five seconds first, so the screen stays up at least that long even when the reply
        // is faster, then spins on isLoading until update clears it.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                while(isLoading){

                }

                Intent screen = new Intent(getApplicationContext(), MainActivity.class);
                if(currentState == STATE_CREATE_GUEST){
                    screen.putExtra("SHOW_HELP", true);
                }
                // finish() runs in both cases, so without a login the app leaves this screen with
                // nothing started from here.
                if(Storage.isLoggedIn(WelcomeScreen.this))
                    startActivity(screen);
                finish();
            }
        });
        t.start();


        // The thread is already running when the request goes out, but its five-second sleep comes
        // before it reads currentState.
        if(Storage.getGuestUsername(this).equals("")){
            currentState = STATE_CREATE_GUEST;
            commChannel.addGuest(LabCalc.getDeviceId(this),
                    getString(R.string.hash_for_guest));
        }
        else{
            currentState = STATE_LOGIN_WITH_GUEST;
            commChannel.loginWihtGuest(LabCalc.getDeviceId(this), Storage.getGuestUsername(this),
                    Storage.getGuestPassword(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume creates a new animation each time, so the old one is cancelled here; the
        // waiting thread is left running.
        if(anim != null){
            anim.cancel();
        }
    }
}
