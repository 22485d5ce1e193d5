/*
 * Caches the four info-box parts as their JSON text in a private SharedPreferences file and
 * rebuilds them from it for offline use. save writes each part's toString under its own key. A
 * null part throws inside its own try and is skipped, so that key keeps its earlier value. The
 * getters parse the stored text, so a key that was never written surfaces as a JSONException to
 * the caller.
 */
package com.dorlevex.modell.infobox;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;

public class Offline {

    private final static String INFO_BOX = "INFO_BOX";
    private final static String FEED = "FEED";
    private final static String BLOG = "BLOG";
    private final static String NOTIFICATION = "NOTIFICATION";
    private final static String PROMO = "PROMO";

    public static void save(Context context, Articles f, Articles b, Notification n, Promo p) {

        SharedPreferences infoBox = context.getSharedPreferences(INFO_BOX, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = infoBox.edit();

        // Each part has its own try, so one null part does not stop the others from being saved.
        try {
            edit.putString(FEED, f.toString());
        } catch (Exception ignored) {}

        try {
            edit.putString(BLOG, b.toString());
        } catch (Exception ignored) {}

        try {
            edit.putString(NOTIFICATION, n.toString());
        } catch (Exception ignored) {}

        try {
            edit.putString(PROMO, p.toString());
        } catch (Exception ignored) {}

        // commit writes synchronously, so all saved parts are on disk when this returns.
        edit.commit();
    }

    public static Articles getArticles(String t, Context context) throws JSONException {
        SharedPreferences infoBox = context.getSharedPreferences(INFO_BOX, Context.MODE_PRIVATE);

        // Any type other than FEED reads the BLOG entry.
        switch (t) {
            case Articles.FEED:
                return new Articles(t, infoBox.getString(FEED, ""));
            default:
                return new Articles(t, infoBox.getString(BLOG, ""));
        }
    }

    public static Notification getNotification(Context context) throws JSONException {
        SharedPreferences infoBox = context.getSharedPreferences(INFO_BOX, Context.MODE_PRIVATE);

        return new Notification(infoBox.getString(NOTIFICATION, ""));
    }

    public static Promo getPromo(Context context) throws JSONException {
        SharedPreferences infoBox = context.getSharedPreferences(INFO_BOX, Context.MODE_PRIVATE);

        return new Promo(infoBox.getString(PROMO, ""));
    }
}
