/*
 * Clips an image view to a circle: the path is rebuilt whenever the view's size changes and
 * applied as a canvas clip around the inherited drawing of each frame.
 */
package com.symenix.android.base.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView drawn inside the largest circle centred in the view; outside it nothing of the
 * image shows.
 */
public class CircularNetworkImageView extends NetworkImageView {

    private final Path mClipPath = new Path();

    public CircularNetworkImageView(Context context) {
        super(context);
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mClipPath.reset();
        // Centred on the view with radius half the shorter side, so a 200 by 100 px view gets a
        // circle of radius 50 at (100, 50); padding is not subtracted.
        mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
