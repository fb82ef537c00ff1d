package com.symenix.android.base.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button whose font can be set by the name of a font file under the app's assets/fonts/.
 */
public class CustomButton extends Button {

    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Applies the font assets/fonts/&lt;fontName&gt;. A font that cannot be read is logged and the
     * current typeface is kept.
     */
    public void setFont(String fontName) {
        Typeface font = CustomTextView.getFont(getContext(), fontName);
        if (font != null) {
            setTypeface(font);
        }
    }
}
