package com.symenix.android.base.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.symenix.android.base.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * A TextView whose font can be set by the name of a font file under the app's assets/fonts/.
 */
public class CustomTextView extends TextView {

    /** Fonts already read from assets, by file name. Only touched on the UI thread. */
    private static final Map<String, Typeface> mFonts = new HashMap<String, Typeface>();

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Applies the font assets/fonts/&lt;fontName&gt;, for example "Roboto-Bold.ttf". A font that cannot
     * be read is logged and the current typeface is kept.
     */
    public void setFont(String fontName) {
        Typeface font = getFont(getContext(), fontName);
        if (font != null) {
            setTypeface(font);
        }
    }

    /**
     * Returns the typeface of assets/fonts/&lt;fontName&gt;, read once and then cached, or null if it
     * cannot be read.
     */
    static Typeface getFont(Context context, String fontName) {
        Typeface font = mFonts.get(fontName);
        if (font == null) {
            try {
                font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
                mFonts.put(fontName, font);
            } catch (RuntimeException e) {
                Logger.e("Font not found in assets: fonts/" + fontName);
            }
        }
        return font;
    }
}
