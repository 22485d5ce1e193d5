/*
 * Replaces the typeface of every TextView in a view tree with one of four bundled asset faces,
 * chosen by the view's current style. start walks the tree depth-first, recursing into each
 * ViewGroup's children, and hands each TextView to setTypeface. The instanceof check means
 * TextView subclasses are included. Each face is loaded from the assets on first use and kept in a
 * static field, so later calls from any screen reuse the same Typeface objects.
 */
package com.dorlevex.common.appearance;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ChangeFonts {

    /**
     * Lazily filled caches shared by all callers; each stays null until its getter first runs.
     */
    private static Typeface normalFont, boldFont, boldItalicFont, italicFont;

    /**
     * Creates the face on the first call and afterwards returns the cached instance, whatever
     * AssetManager is passed later.
     */
    private static Typeface getNormalFont(AssetManager assets) {
        if(normalFont == null) {
            normalFont = Typeface.createFromAsset(assets, "fonts/SourceSansPro-Light.ttf");
        }

        return normalFont;
    }

    private static Typeface getBoldFont(AssetManager assets) {
        if(boldFont == null) {
            boldFont = Typeface.createFromAsset(assets, "fonts/SourceSansPro-Regular.ttf");
        }

        return boldFont;
    }

    private static Typeface getBoldItalicFont(AssetManager assets) {
        if(boldItalicFont == null) {
            boldItalicFont = Typeface.createFromAsset(assets, "fonts/SourceSansPro-Italic.ttf");
        }

        return boldItalicFont;
    }

    private static Typeface getItalicFont(AssetManager assets) {
        if(italicFont == null) {
            italicFont = Typeface.createFromAsset(assets, "fonts/SourceSansPro-LightItalic.ttf");
        }

        return italicFont;
    }

    /**
     * Each recursion level has its own try, so an exception while handling one child ends only
     * that child's call, and the parent's loop goes on to its siblings.
     */
    public static void start(Context context, View v) {
        try {
            if (v instanceof ViewGroup){
                ViewGroup vg = (ViewGroup)v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    start(context, child);
                }
            } else if (v instanceof TextView){
                setTypeface(((TextView) v), context.getAssets());
            }
        } catch (Exception e) {}
    }

    /**
     * The style is matched exactly: BOLD, ITALIC and BOLD_ITALIC each get their own face. NORMAL,
     * any other style or a null typeface get the normal face, and a null textView is ignored.
     */
    public static void setTypeface(TextView textView, AssetManager assets) {
        if (textView != null){
            if (textView.getTypeface() != null && (textView.getTypeface().getStyle() == Typeface.BOLD)){
                textView.setTypeface(getBoldFont(assets));
            } else if (textView.getTypeface() != null && (textView.getTypeface().getStyle() == Typeface.ITALIC)){
                textView.setTypeface(getItalicFont(assets));
            } else if (textView.getTypeface() != null && (textView.getTypeface().getStyle() == Typeface.BOLD_ITALIC)){
                textView.setTypeface(getBoldItalicFont(assets));
            } else{
                textView.setTypeface(getNormalFont(assets));
            }
        }
    }
}
