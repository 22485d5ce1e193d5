/*
 * Builds the dashboard screen: four diary panels, a quick-add menu item and an info box area. At
 * creation it checks connectivity once. When online it creates an InfoBox with the stored language
 * and token and registers itself as its listener, so results arrive later through
 * onDataSetChanged. When offline it loads the last cached feed, blog, notification and promo from
 * Offline and shows them at once. Every path ends in showInfoBox, which turns the four models into
 * strings and swaps an InfoBoxPager into the web_content container.
 */
package com.dorlevex.dashboard_and_trends.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.dorlevex.common.InternetUtility;
import com.dorlevex.dashboard_and_trends.dashboard.infobox.InfoBoxPager;
import com.dorlevex.modell.infobox.Articles;
import com.dorlevex.modell.infobox.InfoBox;
import com.dorlevex.modell.infobox.Notification;
import com.dorlevex.modell.infobox.Offline;
import com.dorlevex.modell.infobox.Promo;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.quick_add.QuickAdd;

import org.json.JSONException;

public class Dashboard extends Fragment implements InfoBox.InfoBoxListener {

    /**
     * Assigned in onCreateView and read in onResume; the fragment lifecycle runs onCreateView
     * first, so it is set by then.
     */
    private Tracker mTracker;
    /**
     * Stays null when the device was offline at creation; otherwise it holds the InfoBox this
     * fragment listens to.
     */
    InfoBox infoBox;

    public static Dashboard newInstance() {
        Dashboard fragment = new Dashboard();
        return fragment;
    }
    public Dashboard() {


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This single check decides between a live fetch and the cache; connectivity is checked
        // again later in showInfoBox and InfoBoxPager.
        boolean hasInternet = InternetUtility.isConnected(getActivity().getApplicationContext());

        if (hasInternet) {
            infoBox = new InfoBox(Storage.getLanguage(getActivity().getApplicationContext()), Storage.getToken(getActivity().getApplicationContext()));
            infoBox.setInfoBoxListener(this);
        } else {
            // Each slot starts as null so a section that fails to parse stays null; showInfoBox
            // treats null as "not present".
            Articles feed = null;
            Articles blog = null;
            Notification notification = null;
            Promo promo = null;
            // Each section has its own try block, so one corrupt cached section does not stop the
            // others from loading.
            try {
                feed = Offline.getArticles("feed", getActivity().getApplicationContext());
            } catch (JSONException e) { e.printStackTrace(); }
            try {
                blog = Offline.getArticles("blog", getActivity().getApplicationContext());
            } catch (JSONException e) { e.printStackTrace(); }
            try {
                notification = Offline.getNotification(getActivity().getApplicationContext());
            } catch (JSONException e) { e.printStackTrace(); }
            try {
                promo = Offline.getPromo(getActivity().getApplicationContext());
            } catch (JSONException e) { e.printStackTrace(); }
            showInfoBox(feed, blog, notification, promo);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The cast needs the app's Application class to be AnalyticsApplication.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        DashDiabetes diabetes = DashDiabetes.newInstance(R.string.diabetes_diary, R.color.dash_diabetes, R.drawable.icon_dashboard_diabetes);
        DashBloodPressure bloodPressure = DashBloodPressure.newInstance(R.string.blood_pressure_diary, R.color.dash_blood_pressure, R.drawable.icon_dashboard_blood_pressure);
        DashWeigh weigh = DashWeigh.newInstance(R.string.weigh_diary, R.color.dash_weigh, R.drawable.icon_dashboard_weigh);
        DashMedication medication = DashMedication.newInstance(R.string.medication_diary, R.color.dash_medication, R.drawable.icon_dashboard_medicine);
        // Each panel is added in its own transaction into its own container of the inflated
        // layout.
        getChildFragmentManager().beginTransaction().add(R.id.diabetes, diabetes).commit();
        getChildFragmentManager().beginTransaction().add(R.id.blood_pressure, bloodPressure).commit();
        getChildFragmentManager().beginTransaction().add(R.id.weigh, weigh).commit();
        getChildFragmentManager().beginTransaction().add(R.id.medication, medication).commit();

        // Without this call onCreateOptionsMenu is never invoked and the quick-add item does not
        // appear.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name must be set before sending, because the screen-view hit carries the
        // tracker's current screen name.
        mTracker.setScreenName("Dashboard screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        MixPanel.screenEvent(getActivity(), "Dashboard screen");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.quick_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.quick_add:
            Intent intent = new Intent(getActivity(), QuickAdd.class);
            startActivity(intent);
            break;
        }

        // Returns true for every item, including ones not handled above, so every selection counts
        // as consumed here.
        return true;
    }

    @Override
    public void onDataSetChanged(Articles feed, Articles blog, Notification suggestion, Promo promo) {
        // The listener can fire after the fragment has been detached, when getActivity() is null
        // and both calls below would fail.
        if (getActivity() != null) {
            // Saved before display, so a later offline start can read these same sections back
            // through Offline.
            Offline.save(getActivity(), feed, blog, suggestion, promo);
            showInfoBox(feed, blog, suggestion, promo);
        }
    }

    /**
     * A null model throws a NullPointerException inside its own try block, which is swallowed, so
     * a missing section becomes a null string.
     */
    private void showInfoBox(Articles feed, Articles blog, Notification suggestion, Promo promo) {
        String f = null, b = null, s = null, p = null;
        try { f = feed.toString(); } catch (Exception e) {}
        try { b = blog.toString(); } catch (Exception e) {}
        try { s = suggestion.toString(); } catch (Exception e) {}
        try { p = promo.toString(); } catch (Exception e) {}

        // offline only the notification is shown
        boolean show = InternetUtility.isConnected(getActivity().getApplicationContext()) ? f != null || b != null || s != null || p != null : s != null;
        // Online, any non-null section is enough to show the box. Offline, only the notification
        // counts. For example, offline with a cached feed and blog but no notification, show is
        // false and nothing is replaced.
        if (show) {
            try {
                // The argument order (feed, blog, notification, promo) matches
                // InfoBoxPager.newInstance.
                InfoBoxPager infoBoxPager = InfoBoxPager.newInstance(f, b, s, p);
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.move_top_in, R.anim.move_top_out)
                        .replace(R.id.web_content, infoBoxPager).commit();
            } catch (IllegalStateException e) {}
        }
    }

}
