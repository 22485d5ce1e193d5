/*
 * Shows a horizontal pager of text pages, one per option value added through addOption, and tracks
 * which one is selected. Options must be added after onCreate, which creates the lists, and before
 * onResume, which builds a new adapter from the page list on every resume. Colors given to
 * setColors are stored and applied at the next onResume, and a delayed select then restores the
 * stored index once the adapter is set. Page changes, whether from a swipe or from select, update
 * the stored index and option and are passed on to the listener.
 */
package com.dorlevex.common.sliders;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorlevex.R;

import java.util.ArrayList;
import java.util.List;

public class OptionSliderFragment extends Fragment implements ViewPager.OnPageChangeListener {

      private static final String SELECTED_ITEM = "SELECTED_ITEM";

      /**
       * Called on every page change; its first argument receives the option value of the page, not
       * its index.
       */
      public interface OnPageSelectedListener {
            public void onPageSelected(int index, int position);
      }

      private List<TextPagerFragment> fragments;
      private List<Integer> options;
      private TextPager pager;
      private View view;
      /**
       * Zero means no color was set, so onResume leaves that color as it is.
       */
      private int bgColor = 0;
      private int textColor = 0;
      private Integer selectedOption;
      private Integer selectedIndex = 0;
      private OnPageSelectedListener listener;

      @Override
      public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            fragments = new ArrayList<>();
            options = new ArrayList<>();
      }

      @Override
      public View onCreateView(LayoutInflater inflater,
                               ViewGroup container,
                               Bundle savedInstanceState) {
            view = inflater.inflate(R.layout.fragment_option_slider, container, false);

            pager = (TextPager) view.findViewById(R.id.pager);
            pager.setOnPageChangeListener(this);

            return view;
      }

      /**
       * Needs onCreateView to have run, since it casts the inflated root to FrameLayout; the
       * foreground drawable is applied at once, but the two colors only at the next onResume.
       */
      public void setColors(int bgColor, Drawable fgColor, int textColor) {
            FrameLayout frameLayout = (FrameLayout) view;

            this.bgColor = bgColor;
            this.textColor = textColor;
            frameLayout.setForeground(fgColor);
      }

      public void setOnPageSelectedListener(OnPageSelectedListener listener) {
            this.listener = listener;
      }

      @Override
      public void onResume() {
            super.onResume();

            // Runs after 100 ms so that it reaches the pager after the adapter set below; with no
            // options it does nothing, so an empty slider never calls select.
            pager.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                        if (options.size() > 0) {
                              select(selectedIndex);
                        }
                  }
            }, 100);

            // Each page only stores the color, which takes effect when that page resumes under the
            // new adapter.
            if (textColor != 0) {
                  for (int i = 0; i < fragments.size(); i++) {
                        fragments.get(i).setTextColor(textColor);
                  }
            }

            pager.setAdapter(new TextPagerAdapter(getChildFragmentManager(), fragments));
            if (bgColor != 0) {
                  view.setBackgroundColor(bgColor);
            }
      }

      public void addOption(int option) {
            fragments.add(TextPagerFragment.newInstance(option));
            options.add(option);
      }

      /**
       * An index outside the options makes options.get throw, which is caught, so the selection
       * and the pager stay as they were.
       */
      public void select(int index) {
            try {
                  selectedOption = options.get(index);
                  pager.setCurrentItem(index, true);
                  selectedIndex = index;
            } catch (Exception e) {
            }
      }

      /**
       * Unboxes selectedOption, which is set only by select or by a page change, so one of them
       * must have happened first.
       */
      public int getSelectedOption() {
            return selectedOption;
      }

      public int getSelectedIndex() {
            return selectedIndex;
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
            selectedIndex = position;
            selectedOption = options.get(position);
            if (listener != null) {
                  listener.onPageSelected(selectedOption, position);
            }
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
}
