/*
 * Holds one kind of article list (feed, blog or news) parsed from data.<type> of a JSON response,
 * stored as parallel lists indexed by position. readIt reports the first article as read through
 * CommChannel. When the channel answers, update drops that article from the lists and from the
 * kept JSON, so that toString, which Offline caches, stays in step; then it tells the listener.
 * The last remaining article is never dropped.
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

public class Articles implements Observer {

    /**
     * These values are also the keys of the arrays under "data".
     */
    public static final String FEED = "feed";
    public static final String BLOG = "blog";
    public static final String NEWS = "news";

    public interface ArticleListener {
        void onArticleWasShown();
    }

    private ArticleListener listener;
    private String type;
    /**
     * Parallel lists: index i of every list belongs to the same article, and every add and remove
     * must touch all seven.
     */
    private List<String> ids;
    private List<String> titles;
    private List<String> links;
    private List<String> pubDates;
    private List<String> descriptions;
    private List<String> contents;
    private List<String> images;
    /**
     * The original response object, trimmed in place by update.
     */
    private JSONObject json;

    private CommChannel comm = new CommChannel();

    public Articles(String type, String s) throws JSONException {
        this(type, new JSONObject(s));
    }

    public Articles(String type, JSONObject object) throws JSONException {
        comm.addObserver(this);

        this.type = type;
        ids = new ArrayList<>();
        titles = new ArrayList<>();
        links = new ArrayList<>();
        pubDates = new ArrayList<>();
        descriptions = new ArrayList<>();
        contents = new ArrayList<>();
        images = new ArrayList<>();
        json = object;

        // Any missing key or field in any article throws, so either every article is parsed or the
        // constructor fails.
        JSONObject data = object.getJSONObject("data");
        JSONArray jsonArticles = data.getJSONArray(type);

        // Rejecting an empty array means getCount is at least 1 after construction, and index 0 is
        // always valid.
        if (jsonArticles.length() == 0) throw new JSONException("news is empty");

        for (int i = 0; i < jsonArticles.length(); i++) {
            JSONObject article = jsonArticles.getJSONObject(i);

            String id = article.getString("id");
            String title = article.getString("title");
            String link = article.getString("link");
            String pubDate = article.getString("pubDate");
            String description = article.getString("description");
            String content = article.getString("content");
            String image = article.getString("image");

            ids.add(id);
            titles.add(title);
            links.add(link);
            pubDates.add(pubDate);
            descriptions.add(description);
            contents.add(content);
            images.add(image);
        }
    }

    public void setArticleListener(ArticleListener l) {
        this.listener = l;
    }

    /**
     * Index must be below getCount; these getters do no bounds check of their own.
     */
    public String getId(int i) {
        return ids.get(i);
    }

    public String getTitle(int i) {
        return titles.get(i);
    }

    public String getLink(int i) {
        return links.get(i);
    }

    public String getPubDate(int i) {
        return pubDates.get(i);
    }

    public String getDescription(int i) {
        return descriptions.get(i);
    }

    public String getContent(int i) {
        return contents.get(i);
    }

    public String getImage(int i) {
        return images.get(i);
    }

    public int getCount() {
        return ids.size();
    }

    public String toString() {
        return json.toString();
    }

    /**
     * Only the head article is ever reported as read.
     */
    public void readIt(Context context) {
        if (ids.size() > 0) {
            String token = Storage.getToken(context);

            comm.readIt(token, ids.get(0), NEWS);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any response, success or error, advances the list. Example: 3 articles become 2, while
        // with 1 left nothing is removed, but the listener is still told.
        if (ids.size() > 1) {
            ids.remove(0);
            titles.remove(0);
            links.remove(0);
            pubDates.remove(0);
            descriptions.remove(0);
            contents.remove(0);
            images.remove(0);

            try {
                JSONObject data = json.getJSONObject("data");
                JSONArray stored = data.getJSONArray(type);
                // A copy without index 0 replaces the stored array, so the JSON matches the
                // trimmed lists.
                JSONArray remaining = new JSONArray();
                for (int i = 1; i < stored.length(); i++) {
                    remaining.put(stored.get(i));
                }
                data.put(type, remaining);

            } catch (Exception e) {
                // On failure the lists are already trimmed but the JSON is not, so a cached copy
                // would still contain the old head.
                e.printStackTrace();
            }
        }
        if (listener != null) listener.onArticleWasShown();
    }

    public String getType() {
        return type;
    }
}
