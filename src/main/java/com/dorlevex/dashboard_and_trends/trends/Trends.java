/*
 * A tabbed trends screen. An OptionSliderFragment at the top lists five diaries, and a ViewPager
 * below shows one page fragment per diary in the same order. Picking an option on the slider moves
 * the pager, records the index in the static selectedPage and reports a screen view to Google
 * Analytics and Mixpanel. Because selectedPage is static, a later Trends instance, including one
 * opened through InfoNotificationHelper, starts on the last chosen page. The options menu adds a
 * quick-add entry that opens QuickAdd.
 */
package com.dorlevex.dashboard_and_trends.trends;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlevex.R;
import com.dorlevex.analytics.AnalyticsApplication;
import com.dorlevex.analytics.MixPanel;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.common.sliders.OptionSliderFragment;
import com.dorlevex.quick_add.QuickAdd;

public class Trends extends Fragment implements View.OnClickListener, OptionSliderFragment.OnPageSelectedListener, ViewPager.OnPageChangeListener {

    private ViewPager mPager;
    private ScreenSlidePagerAdapter mPagerAdapter;

    /**
     * Found by id in the child fragment manager, so the layout has to declare it as a fragment
     * with id options for the cast to succeed.
     */
    private OptionSliderFragment menuAbove;

    /**
     * Each Trends instance creates its page fragments once, for its own child fragment manager.
     */
    private TrendsBloodPressure bloodPressure;
    private TrendsDiabetesDiary diabetes;
    private TrendsMedicine medication;
    private TrendsWeighDiary weigh;
    private TrendsLabResults labResults;

    private Tracker mTracker;

    /**
     * Static, so it is shared by every Trends instance and outlives them; it is null until a
     * slider pick or InfoNotificationHelper sets it.
     */
    public static Integer selectedPage;

    public Trends() {

    }

    public static Trends newInstance() {

        Trends fragment = new Trends();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_trends, container, false);

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();


        // ########################################################### OptionSliderFragment - AT THE TOP
        menuAbove = (OptionSliderFragment) getChildFragmentManager().findFragmentById(R.id.options);
        // The order of these addOption calls fixes the slider indexes 0 to 4 that onPageSelected
        // and the pager adapter both rely on. Adding or moving an option means changing both
        // switches.
        menuAbove.addOption(R.string.diabetes_diary);
        menuAbove.addOption(R.string.blood_pressure_diary);
        menuAbove.addOption(R.string.weigh_diary);
        menuAbove.addOption(R.string.medication_diary);
        menuAbove.addOption(R.string.lab_results);

        menuAbove.setColors(
                getResources().getColor(R.color.trends_slider),
                getResources().getDrawable(R.drawable.option_slider_purple),
                getResources().getColor(android.R.color.white));

        menuAbove.setOnPageSelectedListener(this);


        // With a stored page, the slider is told to select it. With none, only Mixpanel is told
        // about the diabetes screen here, and Google Analytics gets nothing until the first
        // selection.
        if(selectedPage != null){
            menuAbove.select( selectedPage );
        } else{
            MixPanel.screenEvent(getActivity(), "Trends diabetes screen");
        }


        // ########################################################### Page swiper
        mPager = (ViewPager) view.findViewById(R.id.viewPager);
        mPager.setOffscreenPageLimit(4); // Keeps all five pages loaded.
        // The adapter uses the child fragment manager, so the page fragments belong to this Trends
        // rather than to the activity.
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // Only the slider drives selection: this class's ViewPager callbacks are empty, so a swipe
        // moves the pager without updating the slider or selectedPage.
        mPager.setOnPageChangeListener(this);


        // ########################################################### QUICK-ADD
        setHasOptionsMenu(true);


        // ########################################################## CUSTOMIZE TO USER FONTS
        ChangeFonts.start(getActivity(),  view);

        return view;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.quick_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handling item selection
        switch (item.getItemId()) {
            case R.id.quick_add:

                Intent intent = new Intent(getActivity(), QuickAdd.class);
                startActivity(intent);

                break;
        }
        // Return false to allow normal menu processing to
        // proceed, true to consume it here.
        return true;
    }

    /**
     * This two-argument form is the slider callback. fragmentIndex is ignored, and position serves
     * as both the pager page and the stored selectedPage.
     */
    @Override
    public void onPageSelected(int fragmentIndex, int position) {
        mPager.setCurrentItem(position);
        selectedPage = position;


        // Each page sends the same screen name to both services. A position outside 0 to 4 still
        // moves the pager and is stored, but logs nothing.
        switch (position) {
            case 0:
                // Diabetes
                // Analytics
                mTracker.setScreenName("Trends diabetes screen");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                // Mixpanel
                MixPanel.screenEvent(getActivity(), "Trends diabetes screen");
                break;
            case 1:
                // Blood Pressure
                // Analytics
                mTracker.setScreenName("Trends blood pressure screen");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                // Mixpanel
                MixPanel.screenEvent(getActivity(), "Trends blood pressure screen");
                break;
            case 2:
                // Weight
                // Analytics
                mTracker.setScreenName("Trends weight screen");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                // Mixpanel
                MixPanel.screenEvent(getActivity(), "Trends weight screen");
                break;
            case 3:
                // Medication
                // Analytics
                mTracker.setScreenName("Trends medications screen");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                // Mixpanel
                MixPanel.screenEvent(getActivity(), "Trends medications screen");
                break;
            case 4:
                // Lab Results
                // Analytics
                mTracker.setScreenName("Trends labresults screen");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                // Mixpanel
                MixPanel.screenEvent(getActivity(), "Trends labresults screen");
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Supplies the five page fragments, creating each one on first request and then returning the
     * same instance from the Trends fields.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the five slider options.
            return 5;
        }

        @Override
        public Fragment getItem(int position) {
            // Handle creation data only once, save references.
            Fragment result = null;
            switch(position){
                case 0:
                    if(diabetes == null){
                        diabetes = TrendsDiabetesDiary.newInstance();
                    }
                    result = diabetes;
                    break;
                case 1:
                    if(bloodPressure == null){
                        bloodPressure = TrendsBloodPressure.newInstance();
                    }
                    result = bloodPressure;
                    break;
                case 2:
                    if(weigh == null){
                        weigh = TrendsWeighDiary.newInstance();
                    }
                    result = weigh;
                    break;
                case 3:
                    if(medication == null){
                        medication = TrendsMedicine.newInstance();
                    }
                    result = medication;
                    break;
                // Covers position 4, and any higher position also maps to the lab results page.
                default:
                    if(labResults == null){
                        labResults = TrendsLabResults.newInstance();
                    }
                    result = labResults;
                    break;
            }
            return result;
        }
    }

}
