/*
 * Walks the user through three picture slides in a ViewPager, then opens MainActivity, either
 * straight away or after a guest sign-in. Each page change runs update(int), which checks that
 * page's RadioGroup button and fades the root background to that slide's colour. When scrolling
 * settles, updateImageView animates the current slide. Reaching the fourth, empty page or tapping
 * skip shows a loading dialog. When the GUEST extra was true, that step asks CommChannel to add or
 * log in a guest, and the reply comes to update(Observable, Object), which reads currentState.
 */
package com.dorlevex.login_and_registration;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.analytics.AnalyticsApplication;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.common.sliders.SlideFragment;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.cloud_storage.CommChannel;
import com.dorlevex.modell.local_storage.Storage;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Represents an intro screen that lets choosing to skip the intro and go directly to the main
 * activity.
 */
public class Intro extends FragmentActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener, Observer,
        SlideFragment.OnSlideFragmentCratedListener {
    /**
     * Holds the pagerAdapter.
     */
    private PagerAdapter mPagerAdapter;

    /**
     * holds the pages id.s
     */
    private RadioGroup pages;

    /**
     * Holds the skip button.
     */
    private TextView skip;
    /**
     * Set from the GoogleOAUTH.GUEST extra; when true, finishing the intro first signs in a guest
     * through CommChannel instead of opening MainActivity directly.
     */
    private boolean guest = false;
    private static final String tag = "Intro";

    /**
     * Which guest request is pending: 1 for loginWithGuest, 2 for addGuest, 0 before either;
     * update(Observable, Object) branches on it only when the reply is an error.
     */
    private int currentState;
    private CommChannel commChannel;
    private ProgressDialog loading;

    private View view;
    /**
     * Holds the timer returned by MainActivity.animate for the current slide; update(int) cancels
     * it on every page change and updateImageView replaces it once the pager is idle.
     */
    private CountDownTimer timer;
    private ViewPager pager;
    private SlideFragment firstFragment;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        currentState = 0;
        commChannel = new CommChannel();
        commChannel.addObserver(this);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            guest = b.getBoolean(GoogleOAUTH.GUEST, false);
        }
        setContentView(R.layout.activity_intro);
        view = findViewById(R.id.activity_intro);
        pages = (RadioGroup) findViewById(R.id.pages);
        skip = (TextView) findViewById(R.id.skip_intro);
        skip.setOnClickListener(this);

        this.initialisePaging();

        ChangeFonts.start(this, findViewById(R.id.activity_intro));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the background to the action-bar colour; on return, the update call in onResume
        // fades from that colour to the current slide's colour.
        findViewById(R.id.activity_intro).setBackgroundColor
                (getResources().getColor(R.color.actionbar));
    }

    @Override
    protected void onStop() {
        super.onStop();
        findViewById(R.id.activity_intro).setBackgroundColor
                (getResources().getColor(R.color.actionbar));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Intro screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Re-applies the current page; if the pager is still on the last, empty page, this repeats
        // the exit path (loading dialog, then guest sign-in or proceed).
        update(pager.getCurrentItem());
    }

    /**
     * This method instantiates the {@code PagerAdapter} which hold the steps.
     */
    private void initialisePaging() {

        // Four pages: three slides plus a plain Fragment at index 3, which only serves to trigger
        // the exit in update(int) when the user swipes to it.
        List<Fragment> fragments = new Vector<Fragment>();
        firstFragment = SlideFragment.newInstance(R.drawable.slide1, R.string.slide1_title, R.string.slide1_text);
        // Only the first slide gets the creation listener, because its animation must start
        // without any scroll event; the others start from onPageScrollStateChanged.
        firstFragment.setOnSlideFragmentCratedListener(this);
        fragments.add(firstFragment);
        fragments.add(SlideFragment.newInstance(R.drawable.slide2, R.string.slide2_title, R.string.slide2_text));
        fragments.add(SlideFragment.newInstance(R.drawable.slide3, R.string.slide3_title, R.string.slide3_text));
        fragments.add(new Fragment());
        this.mPagerAdapter = new PagerAdapter(this.getSupportFragmentManager(), fragments);

        this.pager = (ViewPager) super.findViewById(R.id.pager);
        this.pager.setAdapter(this.mPagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // Keeps up to two pages on each side of the current one alive, so slide fragments keep
        // their views while the user moves between neighbouring slides.
        this.pager.setOffscreenPageLimit(2);
    }

    /**
     * This method updates {@code RadioGroup} view to mark where the user is on the screen.
     */
    private void update(int pos) {
        if (timer != null) {
            timer.cancel();
        }
        switch (pos) {
            case 0:
                pages.check(R.id.page1);
                replaceBackground(R.color.intro_1);
                break;
            case 1:
                // anim_intro_2_
                pages.check(R.id.page2);
                replaceBackground(R.color.intro_2);
                break;
            case 2:
                //anim_intro_3_
                pages.check(R.id.page3);
                replaceBackground(R.color.intro_3);
                break;
            case 3:
                pages.check(R.id.end);
                // The previous dialog is handed to MainActivity.finished first, because the next
                // line overwrites loading, its only reference here.
                MainActivity.finished(loading);
                loading = MainActivity.loading(this, getString(R.string.loading));
                if (guest) {
                    decideWhatToDo();
                } else {
                    proceed();
                }
                break;
            default:
        }
    }


    private void updateImageView(int i) {
        // Clears the image of every other page. Index 3 holds a plain Fragment, so its cast throws
        // ClassCastException, which the empty catch swallows. The catch also swallows any other
        // exception, such as from a slide with no image view yet.
        for (int j = 0; j < mPagerAdapter.getCount(); j++) {
            if (j != i) {
                try {
                    SlideFragment p = (SlideFragment) mPagerAdapter.getItem(j);
                    p.getImageView().setImageDrawable(null);
                } catch (Exception xep) {

                }
            }
        }
        switch (i) {
            case 0:
                SlideFragment p0 = (SlideFragment) mPagerAdapter.getItem(i);
                ImageView imageView0 = p0.getImageView();
                timer = MainActivity.animate(getApplicationContext(), imageView0,
                        "anim_intro_1_", 31, 25);
                break;
            case 1:
                SlideFragment p1 = (SlideFragment) mPagerAdapter.getItem(i);
                ImageView imageView1 = p1.getImageView();
                timer = MainActivity.animate(getApplicationContext(), imageView1,
                        "anim_intro_2_", 31, 25);
                break;
            case 2:
                SlideFragment p2 = (SlideFragment) mPagerAdapter.getItem(i);
                ImageView imageView2 = p2.getImageView();
                timer = MainActivity.animate(getApplicationContext(), imageView2,
                        "anim_intro_3_", 31, 25);
                break;
            default:
        }
    }

    public void replaceBackground(int newColor) {
        // Starts from the current background colour if it is a ColorDrawable, else from 0, which
        // ArgbEvaluator treats as transparent black; for example, moving from intro_1 to intro_2
        // blends the two ARGB values over 500 ms.
        int colorFrom = findViewById(R.id.activity_intro).getBackground() instanceof ColorDrawable ?
                ((ColorDrawable) findViewById(R.id.activity_intro).getBackground()).getColor() : 0;

        ObjectAnimator colorFade = ObjectAnimator.ofObject((View) findViewById(R.id.activity_intro),
                "backgroundColor", new ArgbEvaluator(), colorFrom, getResources().getColor
                (newColor));
        colorFade.setDuration(500);
        colorFade.start();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        update(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // The animation starts only once the page has settled.
            updateImageView(this.pager.getCurrentItem());
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.skip_intro) {
            loading = MainActivity.loading(this, getString(R.string.loading));
            if (guest) {
                decideWhatToDo();
            } else {
                proceed();
            }
        }
    }

    @Override
    public void onSlideFragmentCrated(Fragment which, ImageView imageView) {
        if (which == firstFragment) {
            MainActivity.animate(getApplicationContext(), imageView, "anim_intro_1_", 31, 50);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        JSONObject o = (JSONObject) data;
        if (MainActivity.isError(this, o)) {
            Log.e(tag, "Error");
            MainActivity.finished(loading);
            // After a failed guest login (state 1), the stored guest is reset with setGuest(null)
            // and skip is clicked again, which runs decideWhatToDo again; a failed addGuest (state
            // 2) only closes the dialog and leaves the user on the intro.
            switch (currentState) {
                case 1:
                    Storage.setGuest(this, null);
                    skip.callOnClick();
                    //decide if continuing or not
                    break;
                case 2:
                    break;
                case 3:
                    break;
                default:
            }
        } else {
            // A successful add or login is stored as a logged-in guest session before MainActivity
            // opens.
            Storage.setLoggedIn(this, true);
            Storage.setToken(this, CommChannel.getToken(o));
            Storage.setUserId(this, CommChannel.getUserId(o));
            Storage.setGuest(this, o);
            Storage.setUserType(this, Storage.GUEST_USER);
            proceed();
        }
    }

    private void decideWhatToDo() {
        // An empty stored guest username means this device has no guest yet, so one is created;
        // otherwise the stored credentials are sent.
        if (Storage.getGuestUsername(this).equals("")) {
            addGuest();
        } else {
            loginWithGuest();
        }
    }

    private void loginWithGuest() {
        currentState = 1;
        commChannel.loginWihtGuest(LabCalc.getDeviceId(this), Storage.getGuestUsername(this),
                Storage.getGuestPassword(this));
    }


    private void addGuest() {
        currentState = 2;
        commChannel.addGuest(LabCalc.getDeviceId(this),
                getString(R.string.hash_for_guest));
    }

    private void proceed() {
        Intent intent = new Intent(Intro.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Ends the loading dialog before the activity goes, since proceed() finishes the activity
        // while that dialog may still be showing.
        MainActivity.finished(loading);
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(this, WelcomeScreen.class);
        startActivity(i);
    }

    /**
     * @hide
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }
}
