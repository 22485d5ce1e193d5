/*
 * A parsed queue of notifications from data.notification, held as parallel lists whose getters
 * always read the head. proceed reports the head as read and, if more than one remains, drops it
 * at once and tells the listener. The last entry is kept. Unlike Articles, removal does not wait
 * for a server response, and the kept JSON is not trimmed, so toString returns the full original
 * array.
 */
package com.dorlevex.modell.infobox;

import android.content.Context;

import com.dorlevex.modell.cloud_storage.CommChannel;
import com.dorlevex.modell.local_storage.Storage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification {

    /**
     * This is both the JSON key that is read and the type sent with each read report.
     */
    private static final String type = "notification";

    public interface NotificationListener {
        void onNotificationAction();
    }

    private NotificationListener listener;

    /**
     * Parallel lists: index i of each belongs to the same notification.
     */
    private List<String> ids;
    private List<String> titles;
    private List<String> descriptions;
    private List<String> textColors;
    private List<String> buttonText;
    private List<String> backgroundColors;

    private JSONObject json;
    /**
     * Integer codes read with getInt; a non-numeric value makes the constructor throw.
     */
    private List<Integer> actions;

    private List<Integer> icons;

    private final CommChannel comm = new CommChannel();

    public Notification(String s) throws JSONException {
        this(new JSONObject(s));
    }

    public Notification(JSONObject object) throws JSONException {
        ids = new ArrayList<>();
        titles = new ArrayList<>();
        descriptions = new ArrayList<>();
        backgroundColors = new ArrayList<>();
        textColors = new ArrayList<>();
        actions = new ArrayList<>();
        icons = new ArrayList<>();
        buttonText = new ArrayList<>();

        json = object;
        JSONObject data = object.getJSONObject("data");
        JSONArray jsonArticles = data.getJSONArray(type);

        // An empty array is rejected, so the index-0 getters are always valid after construction.
        if (jsonArticles.length() == 0) throw new JSONException("notification is empty");

        for (int i = 0; i < jsonArticles.length(); i++) {
            JSONObject article = jsonArticles.getJSONObject(i);

            // Every field is required; one bad entry fails the whole queue.
            String id = article.getString("id");
            String title = article.getString("title");
            String description = article.getString("description");
            String bgColor = article.getString("backgroundColor");
            String textColor = article.getString("textColor");
            String submitText = article.getString("submitTitle");
            Integer action = article.getInt("action");
            Integer icon = article.getInt("icon");

            ids.add(id);
            titles.add(title);
            descriptions.add(description);
            backgroundColors.add(bgColor);
            textColors.add(textColor);
            buttonText.add(submitText);
            actions.add(action);
            icons.add(icon);
        }
    }

    public void setNotificationListener(NotificationListener l) {
        this.listener = l;
    }

    /**
     * Every getter reads index 0, the current head of the queue.
     */
    public String getId() {
        return ids.get(0);
    }

    public String getTitle() {
        return titles.get(0);
    }

    public String getDescription() {
        return descriptions.get(0);
    }

    public String getBackgroundColor() {
        return backgroundColors.get(0);
    }

    public String getTextColor() {
        return textColors.get(0);
    }

    public String getButtonText() {
        return buttonText.get(0);
    }

    public Integer getAction() {
        return actions.get(0);
    }

    public Integer getIcon() {
        return icons.get(0);
    }

    public String toString() {
        return json.toString();
    }

    public void proceed(Context context) {
        // Example: with 3 entries, the first is reported and removed, leaving 2. With 1 entry
        // left, it is reported again on each call but never removed, and the listener is not
        // called.
        if (ids.size() > 0) {
            String token = Storage.getToken(context);

            comm.readIt(token, ids.get(0), type);
        }

        if (ids.size() > 1) {
            ids.remove(0);
            titles.remove(0);
            descriptions.remove(0);
            textColors.remove(0);
            buttonText.remove(0);
            backgroundColors.remove(0);
            actions.remove(0);
            icons.remove(0);

            if (listener != null) listener.onNotificationAction();
        }
    }
}
