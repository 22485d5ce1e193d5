/*
 * Shows a layout as a full-screen, title-less overlay with a transparent window background that
 * fades in and closes when its target view is tapped. A tap dismisses the dialog first and then
 * calls the optional HelpDialogListener. setHelpDialogListener must be called before the tap for
 * the callback to run.
 */
package com.dorlevex.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.dorlevex.R;
import com.dorlevex.common.appearance.ChangeFonts;

public class HelpDialog extends Dialog implements View.OnClickListener {

    private int layout;

    @Override
    public void onClick(View view) {
        dismiss();

        if (listener != null)
            listener.onHelpDialogAction();
    }

    public interface HelpDialogListener {
        void onHelpDialogAction();
    }
    private HelpDialogListener listener;
    public HelpDialog(Context context,int layout) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        this.layout  = layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        ViewGroup mainseg = ((ViewGroup) getWindow().getDecorView());
        mainseg.getChildAt(0).startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        // The target view is optional; a layout without R.id.target has no tap area that closes
        // the dialog.
        View target = findViewById(R.id.target);
        if(target!=null) {
            target.setClickable(true);
            target.setFocusable(true);
            target.setFocusableInTouchMode(true);
            target.setOnClickListener(this);
        }
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View root = findViewById(R.id.root);
        ChangeFonts.start(getContext(), root);

        // Only the dashboard layout gets its gradient radius from a dimension; a background that
        // is not a GradientDrawable, or none at all, throws and the error is ignored.
        if(layout == R.layout.help_dialog_dashboard){
            try {
                GradientDrawable drawable = (GradientDrawable) root.getBackground();
                float radius = getContext().getResources().getDimension(R.dimen.help_dialog_gradient_radius);
                drawable.setGradientRadius(radius);
            }catch (Exception e){

            }
        }
    }

    public void setHelpDialogListener(HelpDialogListener listener){
        this.listener = listener;
    }
}
