package com.dorlevex.analytics;

import android.app.Application;

import com.dorlevex.R;
import com.dorlevex.modell.app_logic.IdMap;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application: holds the one analytics tracker that the screens report to.
 */
public class AnalyticsApplication extends Application {

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Receivers and screens opened from a notification start without MainActivity, which
        // otherwise is the one to fill IdMap.
        IdMap.create(getResources());
    }

    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return tracker;
    }
}
