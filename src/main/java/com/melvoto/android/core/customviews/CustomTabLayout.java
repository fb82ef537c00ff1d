package com.melvoto.android.core.customviews;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * A tab strip whose tabs always share its full width equally.
 */
public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context) {
        super(context);
        fillWidth();
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillWidth();
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillWidth();
    }

    private void fillWidth() {
        setTabMode(MODE_FIXED);
        setTabGravity(GRAVITY_FILL);
    }
}
