// Stand-in for the Google Mobile Ads SDK (not served): every ad request answers with no fill.
package com.google.android.gms.ads;

/** Requested ad width and height in dp. */
public final class AdSize {

    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
