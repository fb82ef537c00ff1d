package com.symenix.android.base.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * The image of a feed block. While the loading or error picture shows it keeps the loading
 * padding; once the downloaded bitmap arrives it takes the image padding, and center crop when that
 * is enabled. A set image height fixes the view's height.
 */
public class FeedImageView extends NetworkImageView {

    /** Fixed height in pixels; 0 lets the view measure itself. */
    private int mImageHeight;
    private boolean mCenterCropEnabled;
    /** The scale type from the layout, used for a loaded bitmap when center crop is off. */
    private ScaleType mImageScaleType;
    private final int[] mLoadingPadding = new int[4];
    private final int[] mImagePadding = new int[4];

    public FeedImageView(Context context) {
        super(context);
        init();
    }

    public FeedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Both paddings start as the layout's padding. */
    private void init() {
        mImageScaleType = getScaleType();
        setValues(mLoadingPadding, getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        setValues(mImagePadding, getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    /**
     * Fixes the view's height to the given number of dp; 0 or less lets it measure itself.
     */
    public void setImageHeight(int heightDp) {
        int height = heightDp > 0
                ? Math.round(heightDp * getResources().getDisplayMetrics().density) : 0;
        if (height != mImageHeight) {
            mImageHeight = height;
            requestLayout();
        }
    }

    public void setCenterCropEnabled(boolean enabled) {
        mCenterCropEnabled = enabled;
    }

    /** Padding in pixels around the loading and error pictures. */
    public void setLoadingImagePadding(int left, int top, int right, int bottom) {
        setValues(mLoadingPadding, left, top, right, bottom);
    }

    /** Padding in pixels around the downloaded image. */
    public void setImagePadding(int left, int top, int right, int bottom) {
        setValues(mImagePadding, left, top, right, bottom);
    }

    /** Volley shows the loading and error pictures by resource id. */
    @Override
    public void setImageResource(int resId) {
        setPadding(mLoadingPadding[0], mLoadingPadding[1], mLoadingPadding[2], mLoadingPadding[3]);
        setScaleType(ScaleType.FIT_CENTER);
        super.setImageResource(resId);
    }

    /** Volley hands the downloaded image over as a bitmap. */
    @Override
    public void setImageBitmap(Bitmap bm) {
        setPadding(mImagePadding[0], mImagePadding[1], mImagePadding[2], mImagePadding[3]);
        setScaleType(mCenterCropEnabled ? ScaleType.CENTER_CROP : mImageScaleType);
        super.setImageBitmap(bm);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mImageHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mImageHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static void setValues(int[] target, int left, int top, int right, int bottom) {
        target[0] = left;
        target[1] = top;
        target[2] = right;
        target[3] = bottom;
    }
}
