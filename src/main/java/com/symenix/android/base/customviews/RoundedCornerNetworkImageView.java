/*
 * Rounds the corners of a network image by rebuilding a clip path at each size change and clipping
 * the canvas to it only for the duration of the inherited draw.
 */
package com.symenix.android.base.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView whose image is clipped to the view's bounds with rounded corners.
 */
public class RoundedCornerNetworkImageView extends NetworkImageView {

    private static final float CORNER_RADIUS_DP = 8;

    private final Path mClipPath = new Path();

    public RoundedCornerNetworkImageView(Context context) {
        super(context);
    }

    public RoundedCornerNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedCornerNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius is 8 dp in pixels, so on a screen of density 2 it is 16 px; the path covers
        // the whole view, padding included.
        float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
        mClipPath.reset();
        mClipPath.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to the saved count drops the clip so it does not reach later drawing.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
