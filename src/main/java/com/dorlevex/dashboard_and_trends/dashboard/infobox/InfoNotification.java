/*
 * One info box page for a single notification. onCreate parses the JSON argument into a
 * Notification and registers this page as its listener. updateView runs on every resume and on
 * onNotificationAction. It paints the background and the button text with the notification's color
 * string and maps its icon name to a drawable through InfoNotificationHelper. It also sets the
 * title, description and button text. A click logs the open to MixPanel and Google Analytics,
 * navigates through InfoNotificationHelper.goTo, then calls proceed on the notification.
 */
package com.dorlevex.dashboard_and_trends.dashboard.infobox;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.analytics.AnalyticsApplication;
import com.dorlevex.analytics.MixPanel;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.modell.infobox.Notification;

import org.json.JSONException;

/**
 * Use the {@link InfoNotification#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class InfoNotification extends Fragment implements View.OnClickListener, Notification.NotificationListener {
    private static final String ARG_NOTIFICATION = "param1";

    /**
     * Cleared in onDetach; onSuggestionClick calls it only while set.
     */
    private OnSuggestionClickListener mListener;
    /**
     * Null if the arguments were missing or parsing threw a JSONException.
     */
    private Notification notification;
    private View view;

    public static InfoNotification newInstance (String notification) {
        InfoNotification fragment = new InfoNotification();
        Bundle args = new Bundle();
        args.putString(ARG_NOTIFICATION, notification);
        fragment.setArguments(args);
        return fragment;
    }
    public InfoNotification() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                notification = new Notification(getArguments().getString(ARG_NOTIFICATION));
                notification.setNotificationListener(this);
            } catch (JSONException e) { e.printStackTrace(); }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_info_notification, container, false);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }
    private void updateView() {
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on
        // anything it cannot parse.
        view.findViewById(R.id.background).setBackgroundColor(Color.parseColor(notification.getBackgroundColor()));

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        // The notification names its icon, and the helper turns that name into a drawable resource
        // id.
        icon.setImageResource(InfoNotificationHelper.getIcon(getActivity().getApplicationContext(), notification.getIcon()));

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(notification.getTitle());
        title.setTypeface(title.getTypeface(), Typeface.BOLD);

        TextView content = ((TextView) view.findViewById(R.id.content));
        content.setText(notification.getDescription());

        Button proceed = (Button) view.findViewById(R.id.proceed);
        proceed.setText(notification.getButtonText());
        // The button text uses the same color as the background, so both change together.
        proceed.setTextColor(Color.parseColor(notification.getBackgroundColor()));
        proceed.setOnClickListener(this);

        ChangeFonts.start(getActivity().getApplicationContext(), view);
    }

    public void onSuggestionClick() {
        if (mListener != null) {
            // Always reports position 0.
            mListener.onSuggestionClick(0);
        }
    }

    public void setOnSuggestionClickListener(OnSuggestionClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnSuggestionClickListener {
        public void onSuggestionClick(int position);
    }

    @Override
    public void onClick(View view) {
        // A system box has no link, so null is passed where article boxes pass their URL.
        MixPanel.infoBoxEvent(getActivity(), "System box", notification.getTitle(), notification.getId(), null);
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Infobox")
                .setAction("Open")
                .setLabel("System box, title(" + notification.getTitle() + "), id(" + notification.getId() + ")")
                .build());
        // The cast needs the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        InfoNotificationHelper.goTo((MainActivity) getActivity(), notification.getAction());
        // proceed runs after navigation, with the application context.
        notification.proceed(getActivity().getApplicationContext());
    }

    @Override
    public void onNotificationAction() {
        updateView();
    }
}
