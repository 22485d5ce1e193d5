/*
 * Requests info-box content for a language and token, then splits the single response into feed
 * and blog article lists, a notification and a promo. Each part is parsed on its own, so a part
 * that is missing or empty keeps its previous value (null after the first response) while the
 * others still load. The listener then gets all four parts. It is called again each time an
 * article list or the notification advances, so it can redraw.
 */
package com.dorlevex.modell.infobox;

import com.dorlevex.modell.cloud_storage.CommChannel;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoBox implements Observer, Articles.ArticleListener, Notification.NotificationListener {

    public interface InfoBoxListener {
        void onDataSetChanged(Articles f, Articles b, Notification n, Promo p);
    }

    private InfoBoxListener listener;
    private Articles feed;
    private Articles blog;
    private Notification notification;
    private Promo promo;

    /**
     * Unlike onInfoBoxFinished, this does not check for null, so the listener must be set before
     * an article is shown.
     */
    @Override
    public void onArticleWasShown() {
        listener.onDataSetChanged(feed, blog, notification, promo);
    }

    @Override
    public void onNotificationAction() {
        listener.onDataSetChanged(feed, blog, notification, promo);
    }

    public void setInfoBoxListener(InfoBoxListener listener) {
        this.listener = listener;
    }

    /**
     * The request is sent from the constructor, and a response that arrives before a listener is
     * set is parsed but reported to no one.
     */
    public InfoBox(String lang, String token) {
        CommChannel comm = new CommChannel();
        comm.addObserver(this);
        comm.infoBox(lang, token);
    }

    private void onInfoBoxFinished(Articles f, Articles b, Notification n, Promo p) {
        if (listener != null) listener.onDataSetChanged(f, b, n, p);
    }

    @Override
    public void update(Observable o, Object response) {
        JSONObject r = (JSONObject) response;

        try {
            feed = new Articles(Articles.FEED, r);
            feed.setArticleListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            blog = new Articles(Articles.BLOG, r);
            blog.setArticleListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            notification = new Notification(r);
            notification.setNotificationListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            promo = new Promo(r);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        onInfoBoxFinished(feed, blog, notification, promo);
    }
}
