package com.dorlevex.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView inside a pager: while a page is pinched, or zoomed wider than the screen, it keeps its
 * touches, so pinching and panning are not taken over by the pager as a swipe. A page that fits
 * leaves the swipe to the pager.
 */
public class TouchyWebView extends WebView {

    public TouchyWebView(Context context) {
        super(context);
    }

    public TouchyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        requestDisallowInterceptTouchEvent(event.getPointerCount() > 1
                || canScrollHorizontally(1) || canScrollHorizontally(-1));
        return super.onTouchEvent(event);
    }
}
