/*
 * Rounds the corners of a plain ImageView: onSizeChanged rebuilds the clip path from the new width
 * and height, and onDraw clips the canvas to it around the inherited drawing.
 */
package com.symenix.android.base.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image is clipped to the view's bounds with rounded corners.
 */
public class RoundedImageView extends ImageView {

    private static final float CORNER_RADIUS_DP = 8;

    private final Path mClipPath = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
        mClipPath.reset();
        // Both corner radii are equal, so each corner is a quarter circle; with density 3 the
        // radius is 24 px, and reset first drops the path of the previous size.
        mClipPath.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
