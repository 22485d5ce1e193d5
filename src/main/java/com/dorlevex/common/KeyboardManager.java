/*
 * Walks a view tree recursively and gives every EditText a click listener that asks the input
 * method service to show the soft keyboard for that field.
 */
package com.dorlevex.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardManager {
    public static void start(final Activity activity,View v){
        try {
            // ViewGroups are only descended into and never get a listener themselves.
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    start(activity, child);
                }
            } else if (v instanceof EditText) {
                // This replaces any click listener the EditText already had.
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showKeyboard(activity, (EditText)v);
                    }
                });
            }
        }catch (Exception e){

        }
    }

    public static void showKeyboard(Activity activity,EditText editText){
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a request, not a forced show, so the system may decline it.
        imm.showSoftInput(editText,
                InputMethodManager.SHOW_IMPLICIT);
    }
}
