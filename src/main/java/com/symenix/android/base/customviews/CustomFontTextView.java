package com.symenix.android.base.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that takes a font already loaded by the caller, so a list of cells can share one
 * Typeface.
 */
public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Applies the font; null keeps the current typeface.
     */
    public void setFont(Typeface font) {
        if (font != null) {
            setTypeface(font);
        }
    }
}
