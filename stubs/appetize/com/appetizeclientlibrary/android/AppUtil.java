// Stand-in for the Appetize client library (not public): no payment module, no stored card, nothing paid.
package com.appetizeclientlibrary.android;

import android.content.Context;
import android.content.res.Configuration;

/** Device helpers. */
public final class AppUtil {

    private AppUtil() {
    }

    /** True for phone-sized screens (screen size class below large). */
    public static boolean isSmallDevice(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
