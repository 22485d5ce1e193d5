package com.dorlevex.common.sliders;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of OptionSliderFragment, one option label per page (see fragment_option_slider).
 */
public class TextPager extends ViewPager {

      public TextPager(Context context) {
            super(context);
      }

      public TextPager(Context context, AttributeSet attrs) {
            super(context, attrs);
      }
}
