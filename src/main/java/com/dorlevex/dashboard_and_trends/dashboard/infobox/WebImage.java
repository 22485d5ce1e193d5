/*
 * A WebView used as an image holder: it keeps a URL and, each time it is attached to a window,
 * loads a small HTML page that draws that URL as a CSS background over the whole view. Clicks and
 * the touch listener are switched off at attach time.
 */
package com.dorlevex.dashboard_and_trends.dashboard.infobox;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

public class WebImage extends WebView {

    private String url;

    public WebImage(Context context) {
        super(context);
    }

    public WebImage(Context context, String url) {
        super(context);
        this.url = url;

        //// TODO: pretty crude way to make the WebView transparent. Clean up.
        this.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        getSettings().setLoadWithOverviewMode(true);
        setClickable(false);
        setOnTouchListener(null);

        // background-size cover scales the picture to fill both width and height and crops the
        // overflow, centered by background-position, so no empty bands show.
        String imgSrcHtml = "<html>" +
                "<head><style>" +
                ".with-bg-size { background-image: url('" + url + "'); " +
                "width: 100%; " +
                "height: 100%; " +
                "background-position: center; " +
                "background-size: cover; }" +
                "</style></head>" +
                "<body style='margin:0;padding:0;'>" +
                "<div class=\"with-bg-size\"></div>" +
                "</body>" +
                "</html>";
        loadData(imgSrcHtml, "text/html", "UTF-8");
    }
}
