package com.melvoto.android.core.customviews;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * The box score's tab strip; its tabs share its full width equally (the design library's default
 * fixed mode and fill gravity).
 */
public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
