/*
 * Fills the view with the image while keeping its top edge: every constructor sets the matrix
 * scale type so the image matrix is used, and that matrix is recomputed on both drawable and size
 * changes, as both feed the scale.
 */
package com.symenix.android.base.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that scales its image to fill the view and keeps the image's top edge in
 * view: what does not fit is cut from the bottom (and equally from both sides).
 */
public class ScaleTopImageView extends NetworkImageView {

    public ScaleTopImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ScaleTopImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public ScaleTopImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateImageMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageMatrix();
    }

    private void updateImageMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout, or for a drawable without an intrinsic size, the previous matrix stays.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // The larger ratio fills both sides: an 800 by 400 image in a 400 by 400 area gives
        // max(0.5, 1.0) = 1.0, and the x shift (400 - 800) / 2 = -200 centres it while y stays 0,
        // so a taller image loses only its bottom.
        float scale = Math.max((float) viewWidth / drawable.getIntrinsicWidth(),
                (float) viewHeight / drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2f, 0);
        setImageMatrix(matrix);
    }
}
