package com.dorlevex.common.appearance;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.dorlevex.modell.local_storage.Storage;

import java.util.Locale;

public class Localization {

    /**
     * Shows the activity in the app language chosen in Settings. Storage.getLanguage gives the
     * IdMap entry name of the language, which is its code (e.g. "en"), so IdMap.create must have
     * run. Call it before setContentView.
     */
    public static void change(Activity activity) {
        Locale locale = new Locale(Storage.getLanguage(activity));
        Locale.setDefault(locale);
        Resources res = activity.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
