/*
 * A parsed queue of promos from data.promo, held as parallel lists whose getters read the head.
 * show reports the head as read through CommChannel. When the channel answers, update drops the
 * head if more than one remains, then tells the listener. The JSON kept for toString is not
 * trimmed, so a cached copy still holds every promo.
 */
package com.dorlevex.modell.infobox;

import android.content.Context;

import com.dorlevex.modell.cloud_storage.CommChannel;
import com.dorlevex.modell.local_storage.Storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Promo implements Observer {

    /**
     * This is both the JSON key that is read and the type sent with read reports.
     */
    private static final String type = "promo";

    public interface PromoListener {
        void onPromoWasShown();
    }

    private PromoListener listener;

    /**
     * Parallel lists: index i of each belongs to the same promo, and every remove must touch all
     * eight.
     */
    private List<String> ids;
    private List<String> titles;
    private List<String> descriptions;
    private List<String> backgroundUrls;
    private List<String> urls;
    private List<String> textColors;

    private JSONObject json;
    private List<String> backgroundColors;
    private List<String> buttonText;

    private CommChannel comm = new CommChannel();

    public Promo(String s) throws JSONException {
        this(new JSONObject(s));
    }

    public Promo(JSONObject object) throws JSONException {
        // The promo must observe its channel before show is called, or update would never run.
        comm.addObserver(this);

        ids = new ArrayList<>();
        titles = new ArrayList<>();
        descriptions = new ArrayList<>();
        backgroundUrls = new ArrayList<>();
        urls = new ArrayList<>();
        textColors = new ArrayList<>();

        json = object;
        backgroundColors = new ArrayList<>();
        buttonText = new ArrayList<>();

        JSONObject data = object.getJSONObject("data");
        JSONArray jsonArticles = data.getJSONArray(type);

        // An empty array is rejected, so the index-0 getters are always valid after construction.
        if (jsonArticles.length() == 0) throw new JSONException("promo is empty");

        for (int i = 0; i < jsonArticles.length(); i++) {
            JSONObject article = jsonArticles.getJSONObject(i);

            // Every field is required; a missing one in any entry fails the whole constructor.
            String id = article.getString("id");
            String title = article.getString("title");
            String description = article.getString("description");
            String backgroundUrl = article.getString("backgroundUrl");
            String textColor = article.getString("textColor");
            String urlAndroid = article.getString("url");
            String bgColor = article.getString("backgroundColor");
            String submitText = article.getString("submitTitle");

            ids.add(id);
            titles.add(title);
            descriptions.add(description);
            backgroundUrls.add(backgroundUrl);
            textColors.add(textColor);
            backgroundColors.add(bgColor);
            buttonText.add(submitText);
            urls.add(urlAndroid);
        }
    }

    public void setPromoListener(PromoListener l) {
        this.listener = l;
    }

    public String getId() {
        return ids.get(0);
    }

    public String getTitle() {
        return titles.get(0);
    }

    public String getDescription() {
        return descriptions.get(0);
    }

    /**
     * Returns the backgroundUrl field, not the url field.
     */
    public String getImage() {
        return backgroundUrls.get(0);
    }

    public String getTextColor() {
        return textColors.get(0);
    }

    public String getBackgroundColor() {
        return backgroundColors.get(0);
    }

    public String getButtonText() {
        return buttonText.get(0);
    }

    public String getUrl() {
        return urls.get(0);
    }

    /**
     * The count shrinks by one per answered show until 1 remains.
     */
    public int getCount() {
        return ids.size();
    }

    public String toString() {
        return json.toString();
    }

    /**
     * This only sends the read report; the head changes later, in update.
     */
    public void show(Context context) {
        if (ids.size() > 0) {
            String token = Storage.getToken(context);

            comm.readIt(token, ids.get(0), type);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any response advances the queue. Example: 2 promos become 1, and after that the single
        // promo stays, though the listener is still told.
        if (ids.size() > 1) {
            ids.remove(0);
            titles.remove(0);
            descriptions.remove(0);
            backgroundUrls.remove(0);
            textColors.remove(0);
            backgroundColors.remove(0);
            buttonText.remove(0);
            urls.remove(0);
        }
        if (listener != null) listener.onPromoWasShown();
    }
}
