/*
 * One info box page for an article list of type "feed" or "blog". onCreate parses the JSON
 * argument into Articles and registers this page as its ArticleListener. updateView runs on every
 * resume and whenever Articles reports onArticleWasShown. It always shows the first article's
 * title, description and image, then binds the button. A click while connected logs the open to
 * MixPanel and Google Analytics and opens WebBrowser with the first article's title and link. It
 * then calls readIt on the list.
 */
package com.dorlevex.dashboard_and_trends.dashboard.infobox;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlevex.R;
import com.dorlevex.analytics.AnalyticsApplication;
import com.dorlevex.analytics.MixPanel;
import com.dorlevex.common.InternetUtility;
import com.dorlevex.common.WebBrowser;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.modell.infobox.Articles;

import org.json.JSONException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link InfoFeedOrBlog#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InfoFeedOrBlog extends Fragment implements View.OnClickListener, Articles.ArticleListener {

    private static final String ARG_ARTICLES = "param1";
    private static final String ARG_TYPE = "param2";

    private OnFragmentInteractionListener mListener;
    /**
     * Null if the arguments were missing or parsing threw a JSONException.
     */
    private Articles articles;
    /**
     * Kept so updateView can redraw from the listener callback as well as from onResume.
     */
    private View view;

    public static InfoFeedOrBlog newInstance(String type, String articles) {
        InfoFeedOrBlog fragment = new InfoFeedOrBlog();
        Bundle args = new Bundle();
        args.putString(ARG_ARTICLES, articles);
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public InfoFeedOrBlog() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // The type string comes first, then the JSON text.
                articles = new Articles(getArguments().getString(ARG_TYPE), getArguments().getString(ARG_ARTICLES));
                articles.setArticleListener(this);
            } catch (JSONException e) { e.printStackTrace(); }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_info_feed_or_blog, container, false);


        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    /**
     * Reads only index 0; the rest of the list is shown only if the Articles object changes what
     * index 0 returns.
     */
    public void updateView() {
        TextView title = ((TextView) view.findViewById(R.id.title));
        title.setText(articles.getTitle(0));
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        TextView content = ((TextView) view.findViewById(R.id.content));
        content.setText(articles.getDescription(0));
        FrameLayout image = (FrameLayout) view.findViewById(R.id.image);
        // Clears the frame first so repeated updateView calls replace the image instead of
        // stacking WebImage views.
        image.removeAllViews();
        image.invalidate();
        image.addView(new WebImage(getActivity(), articles.getImage(0)));
        // Runs after all text is set, so the new title and content get the app fonts.
        ChangeFonts.start(getActivity().getApplicationContext(), view);
        Button proceed = (Button) view.findViewById(R.id.button);
        // The listener is rebound on every redraw; a click goes to onClick below.
        proceed.setOnClickListener(this);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setInteractionListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onClick(View view) {
        // Offline clicks do nothing: no logging, no browser.
        if (InternetUtility.isConnected(getActivity())) {
            String mixLabel = "Blog box";
            // The type "feed" is labelled "RSS box"; any other type is labelled "Blog box".
            if ("feed".equals(articles.getType())) {
                mixLabel = "RSS box";
            }
            MixPanel.infoBoxEvent(getActivity(), mixLabel, articles.getTitle(0), articles.getId(0), articles.getLink(0));

            AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
            Tracker mTracker = application.getDefaultTracker();
            String label = "Blog box";
            if ("feed".equals(articles.getType())) {
                label = "RSS box";
            }
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Infobox")
                    .setAction("Open")
                    .setLabel(label + ", title(" + articles.getTitle(0) + "), id(" + articles.getId(0) + ")")
                    .build());
            Intent intent = new Intent(getActivity(), WebBrowser.class);
            intent.putExtra("TITLE", articles.getTitle(0));
            intent.putExtra("URL", articles.getLink(0));
            startActivity(intent);
            // Called after the browser has been started, with the activity as context.
            articles.readIt(getActivity());
        }
    }

    /**
     * Articles calls back here, and the page redraws from its current first entry.
     */
    @Override
    public void onArticleWasShown() {
        updateView();
    }
}
