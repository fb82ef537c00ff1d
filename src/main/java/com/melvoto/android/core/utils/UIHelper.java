package com.melvoto.android.core.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.symenix.android.base.util.Logger;

/**
 * Screen measures, ordinal labels and the styling of views from their layout tags.
 */
public class UIHelper {

    private final Context mContext;

    public UIHelper(Context context) {
        mContext = context;
    }

    /**
     * Applies the style a view carries in its tag: a colour, either a colour string such as
     * "#FF1A3D6D" or the name of a colour resource, becomes its background. A view without such a
     * tag is left as it is.
     */
    public void setStyle(View view) {
        if (view == null || !(view.getTag() instanceof String)) {
            return;
        }
        String style = (String) view.getTag();
        if (style.startsWith("#")) {
            try {
                view.setBackgroundColor(Color.parseColor(style));
            } catch (IllegalArgumentException e) {
                Logger.w(String.format("Invalid colour in the style tag %s", style));
            }
        } else {
            int colorResId = mContext.getResources().getIdentifier(style, "color", mContext.getPackageName());
            if (colorResId != 0) {
                view.setBackgroundColor(ContextCompat.getColor(mContext, colorResId));
            } else {
                Logger.w(String.format("No colour resource for the style tag %s", style));
            }
        }
    }

    /**
     * @return the number with its English ordinal suffix: 1st, 2nd, 3rd, 4th, 11th, 12th, 21st...
     */
    public static String ordinal(int number) {
        int mod100 = number % 100;
        String suffix;
        if (mod100 >= 11 && mod100 <= 13) {
            suffix = "th";
        } else {
            switch (number % 10) {
                case 1: suffix = "st"; break;
                case 2: suffix = "nd"; break;
                case 3: suffix = "rd"; break;
                default: suffix = "th"; break;
            }
        }
        return number + suffix;
    }

    /**
     * @return the width (x) and height (y) of the display in pixels
     */
    public static Point getSreenDisplaySizes(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    public static float dipToPixels(Context context, float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
                context.getResources().getDisplayMetrics());
    }
}
