package com.dorlevex.common.sliders;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a TextPager, one TextPagerFragment per option. A new adapter over the same list finds
 * the fragments already added by the fragment manager again.
 */
public class TextPagerAdapter extends FragmentPagerAdapter {

      private List<TextPagerFragment> fragments;

      public TextPagerAdapter(FragmentManager fm, List<TextPagerFragment> fragments) {
            super(fm);
            this.fragments = fragments;
      }

      @Override
      public Fragment getItem(int position) {
            return fragments.get(position);
      }

      @Override
      public int getCount() {
            return fragments.size();
      }
}
