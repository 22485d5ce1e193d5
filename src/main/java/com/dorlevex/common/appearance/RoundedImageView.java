/*
 * Clips an ImageView's drawing to a circular path. The path is rebuilt whenever the view's size
 * changes, so onDraw only applies the stored path around the normal image drawing.
 */
package com.dorlevex.common.appearance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn as a circle: the largest circle that fits the view, centred; the image is
 * clipped to it.
 */
public class RoundedImageView extends ImageView {

    private final Path circle = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        circle.reset();
        // The radius is half the shorter side, so a 200 by 120 view gets radius 60 centred at
        // (100, 60); reset first so circles from earlier sizes don't stay in the path.
        circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to the saved count keeps the clip from affecting anything drawn later on this
        // canvas.
        int save = canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
