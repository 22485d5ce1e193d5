package com.dorlevex.common.sliders;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlevex.R;

/**
 * One pager page showing a single string resource, with an optional text color.
 */
public class TextPagerFragment extends Fragment {

      private Integer text;
      private TextView textView;
      private Integer textColor = null;

      @Override
      public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Read from the arguments, which a page that the system recreates keeps too.
            text = getArguments().getInt("text");
      }

      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Inflate the layout holding a single text view.
            View rootView = inflater
                    .inflate(R.layout.text_pager, container, false);

            textView = (TextView) rootView.findViewById(R.id.text);

            return rootView;
      }

      /**
       * text is a string resource id, looked up in onResume.
       */
      public static TextPagerFragment newInstance(int text) {
            TextPagerFragment textPagerFragment = new TextPagerFragment();
            textPagerFragment.text = text;
            Bundle args = new Bundle();
            args.putInt("text", text);
            textPagerFragment.setArguments(args);
            return textPagerFragment;
      }

      /**
       * Only stored here; without it the page keeps the theme's text color. The color takes effect
       * at the next onResume, not while the page is already showing.
       */
      public void setTextColor(int color) {
            this.textColor = color;
      }

      @Override
      public void onResume() {
            super.onResume();

            if (text != null) {
                  textView.setText(getActivity().getString(text));
            }
            // textView is null until onCreateView has run.
            if (textColor != null && textView != null) {
                  textView.setTextColor(textColor);
            }
      }
}
