/*
 * Builds one intro page from the picture, title and text resource ids in its arguments, and passes
 * the page's ImageView to an optional listener once the view exists. newInstance must be used so
 * that the arguments are present. onCreateView reads them, and onViewCreated, which the framework
 * calls right after it, hands the listener the same ImageView that getImageView returns.
 */
package com.dorlevex.common.sliders;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevex.R;
import com.dorlevex.common.appearance.ChangeFonts;

/**
 * One intro page: a picture, a title and a text, each given as a resource id.
 */
public class SlideFragment extends Fragment {

      private static final String IMAGE = "IMAGE", TITLE = "TITLE", TEXT = "TEXT";

      public interface OnSlideFragmentCratedListener {
            /**
             * Called once the page's view exists, with the image view that shows its picture.
             */
            void onSlideFragmentCrated(Fragment which, ImageView imageView);
      }

      private ImageView imageView;
      /**
       * Not kept in the arguments, so a fragment recreated by the system has no listener until it
       * is set again, and until then no callback fires.
       */
      private OnSlideFragmentCratedListener listener;

      public static SlideFragment newInstance(int image, int title, int text) {
            SlideFragment slideFragment = new SlideFragment();
            Bundle args = new Bundle();
            args.putInt(IMAGE, image);
            args.putInt(TITLE, title);
            args.putInt(TEXT, text);
            // Arguments survive recreation of the fragment, unlike fields set directly on the
            // instance.
            slideFragment.setArguments(args);
            return slideFragment;
      }

      public void setOnSlideFragmentCratedListener(OnSlideFragmentCratedListener listener) {
            this.listener = listener;
      }

      /**
       * Null until onCreateView has run.
       */
      public ImageView getImageView() {
            return imageView;
      }

      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.slide_fragment, container, false);

            imageView = (ImageView) rootView.findViewById(R.id.start_slide_image);
            imageView.setImageResource(getArguments().getInt(IMAGE));
            ((TextView) rootView.findViewById(R.id.start_slide_title)).setText(getArguments().getInt(TITLE));
            ((TextView) rootView.findViewById(R.id.start_slide_text)).setText(getArguments().getInt(TEXT));
            // Fonts are applied after the texts are set, across the whole inflated page.
            ChangeFonts.start(getActivity(), rootView);

            return rootView;
      }

      @Override
      public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Without a listener, the image view can be reached only through getImageView.
            if (listener != null) {
                  listener.onSlideFragmentCrated(this, imageView);
            }
      }
}
