/*
 * Shows up to four info box pages in a ViewPager with a RadioGroup as the page indicator. The four
 * sections arrive as JSON strings in the fragment arguments. initialisePaging builds one child
 * fragment for each non-null section, in the fixed order feed, blog, promo, notification. Feed,
 * blog and promo need a live connection; the notification does not. pageIds runs parallel to the
 * fragment list, so onPageSelected can map a page index to the radio button it checks.
 */
package com.dorlevex.dashboard_and_trends.dashboard.infobox;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.dorlevex.R;
import com.dorlevex.common.InternetUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link InfoBoxPager#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InfoBoxPager extends Fragment implements ViewPager.OnPageChangeListener {
    /**
     * Argument keys: each section gets a distinct key, so all four strings survive in the same
     * Bundle.
     */
    private static final String ARG_FEED = "param1";
    private static final String ARG_NOTIFICATION = "param2";
    private static final String ARG_BLOG = "param3";
    private static final String ARG_PROMO = "param4";

    private OnFragmentInteractionListener mListener;

    private RadioGroup pages;
    /**
     * Index i holds the radio button id for pager page i; it is filled in the same order as the
     * fragment list.
     */
    private ArrayList<Integer> pageIds;
    private String feed, blog, promo, notification;

    /**
     * A null string means that section has no page.
     */
    public static InfoBoxPager newInstance (String feed, String blog, String notification, String promo) {
        InfoBoxPager fragment = new InfoBoxPager();
        Bundle args = new Bundle();
        args.putString(ARG_FEED, feed);
        args.putString(ARG_NOTIFICATION, notification);
        args.putString(ARG_BLOG, blog);
        args.putString(ARG_PROMO, promo);
        fragment.setArguments(args);
        return fragment;
    }
    public InfoBoxPager() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sections missing from the arguments stay null and get no page.
        if (getArguments() != null) {
            feed = getArguments().getString(ARG_FEED);
            notification = getArguments().getString(ARG_NOTIFICATION);
            blog = getArguments().getString(ARG_BLOG);
            promo = getArguments().getString(ARG_PROMO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_pager, container, false);
        initialisePaging(view);
        return view;
    }

    private void initialisePaging(View view) {
        pages = (RadioGroup) view.findViewById(R.id.pages);
        View page1 = view.findViewById(R.id.page1);
        View page2 = view.findViewById(R.id.page2);
        View page3 = view.findViewById(R.id.page3);
        View page4 = view.findViewById(R.id.end);
        pageIds = new ArrayList<Integer>();

        List<Fragment> fragments = new ArrayList<Fragment>();

        // Checked again here, so feed, blog and promo passed in while offline are dropped and only
        // the notification can show.
        boolean connected = InternetUtility.isConnected(getActivity().getApplicationContext());

        // Example: online with only a feed and a notification gives fragments [feed, notification]
        // and pageIds [page1, end], with page2 and page3 hidden.
        if (connected && feed != null) {
            fragments.add(InfoFeedOrBlog.newInstance("feed", feed));
            pageIds.add(R.id.page1);
        } else {
            page1.setVisibility(View.GONE);
        }

        if (connected && blog != null) {
            fragments.add(InfoFeedOrBlog.newInstance("blog", blog));
            pageIds.add(R.id.page2);
        } else {
            page2.setVisibility(View.GONE);
        }

        if (connected && promo != null) {
            fragments.add(InfoPromo.newInstance(promo));
            pageIds.add(R.id.page3);
        } else {
            page3.setVisibility(View.GONE);
        }

        // The notification is added regardless of connectivity.
        if (notification != null) {
            fragments.add(InfoNotification.newInstance(notification));
            pageIds.add(R.id.end);
        } else {
            page4.setVisibility(View.GONE);
        }

        PagerAdapter mPagerAdapter = new PagerAdapter(getChildFragmentManager(), fragments);

        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(mPagerAdapter);
        pager.setOnPageChangeListener(this);
        // Count minus one keeps every page alive; with 4 pages the limit is 3. ViewPager raises
        // values below 1 to its default.
        pager.setOffscreenPageLimit(mPagerAdapter.getCount() - 1);
        pager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.fragment_padding));

        // With no pages, get(0) throws IndexOutOfBoundsException, which is swallowed, and no radio
        // button is checked.
        try {
            pages.check(pageIds.get(0));
        } catch (Exception ignored) {}
    }

    @Override
    public void onPageScrolled(int pageIndex, float positionOffset, int positionOffsetPixels) {}
    @Override
    public void onPageSelected(int pageIndex) {
        try {
            // An index outside pageIds is swallowed the same way and leaves the indicator
            // unchanged.
            pages.check(pageIds.get(pageIndex));
        } catch (Exception ignored) {}
    }
    @Override
    public void onPageScrollStateChanged(int state) {}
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
        // Drops the listener on detach, so onButtonPressed does nothing until a new one is set.
        mListener = null;
    }

    /**
     * Serves the prepared fragment list by index; FragmentPagerAdapter keeps the created pages in
     * the given child FragmentManager.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int pageIndex) { return this.fragments.get(pageIndex); }
        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }

    public interface OnFragmentInteractionListener {

        public void onFragmentInteraction(Uri uri);
    }
}
