/*
 * Shows one promotional box built from a JSON string. newInstance stores the string in the
 * fragment arguments, onCreate parses it into a Promo and registers this fragment as its listener,
 * and updateView fills the title, text, button colors and a web image from that Promo. updateView
 * runs on every onResume and again whenever Promo reports it was shown. A tap on the button logs
 * the open to Mixpanel and Google Analytics, opens the promo URL in whatever app handles it, then
 * calls promo.show.
 */
package com.dorlevex.dashboard_and_trends.dashboard.infobox;

import android.content.Intent;
import android.graphics.Color;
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
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.modell.infobox.Promo;

import org.json.JSONException;

public class InfoPromo extends Fragment implements View.OnClickListener, Promo.PromoListener {

    // the fragment initialization parameters
    private static final String ARG_PROMO = "param1";

    private Promo promo;
    private View view;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param promo the JSON data
     * @return A new instance of fragment InfoPromo.
     */
    public static InfoPromo newInstance(String promo) {

        InfoPromo fragment = new InfoPromo();

        Bundle args = new Bundle();
        // Keeping the JSON in the arguments lets the framework recreate the fragment with the same
        // data; onCreate parses it again each time.
        args.putString(ARG_PROMO, promo);
        fragment.setArguments(args);
        return fragment;
    }
    public InfoPromo() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            try {
                promo = new Promo(getArguments().getString(ARG_PROMO));
                promo.setPromoListener(this);

            } catch (JSONException e) {
                // When parsing fails, the exception is only printed and promo stays null.
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_info_promo, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    private void updateView() {
        FrameLayout image = (FrameLayout) view.findViewById(R.id.image);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView content = (TextView) view.findViewById(R.id.content);
        Button button = (Button) view.findViewById(R.id.proceed);

        button.setOnClickListener(this);

        // Color.parseColor throws IllegalArgumentException for a color string it cannot read.
        int foregroundColor = Color.parseColor(promo.getTextColor());
        int backgroundColor = Color.parseColor(promo.getBackgroundColor());

        button.setText(promo.getButtonText());
        // The button text takes the promo's background color, while the title and description take
        // its text color.
        button.setTextColor(backgroundColor);

        content.setText(promo.getDescription());
        content.setTextColor(foregroundColor);

        title.setText(promo.getTitle());
        title.setTextColor(foregroundColor);

        // Clearing the frame first means each repeated updateView leaves exactly one WebImage in
        // it instead of a growing stack.
        image.removeAllViews();
        image.invalidate();

        image.addView(new WebImage(getActivity().getApplicationContext(), promo.getImage()));

        ChangeFonts.start(getActivity().getApplicationContext(), view);
    }

    @Override
    public void onClick(View view) {

        // Send statistics.
        MixPanel.infoBoxEvent(getActivity(), "System box", promo.getTitle(), promo.getId(), promo.getUrl());
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        // The label is built from the title and id: a title "Spring" with id 7 gives "Promo box,
        // title(Spring), id(7)".
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Infobox")
                .setAction("Open")
                .setLabel("Promo box, title(" + promo.getTitle() + "), id(" + promo.getId() + ")")
                .build());

        // ACTION_VIEW with only a data URI leaves the choice of handling app to the system.
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(promo.getUrl()));
        startActivity(intent);
        promo.show(getActivity().getApplicationContext());
    }

    @Override
    public void onPromoWasShown() {
        updateView();
    }
}
