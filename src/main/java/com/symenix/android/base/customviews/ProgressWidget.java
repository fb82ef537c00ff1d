package com.symenix.android.base.customviews;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.symenix.android.base.util.Logger;

/**
 * A spinner laid over a screen's root view while work runs. The overlay fills the parent and
 * swallows touches, so the screen cannot be used until the spinner is hidden.
 */
public class ProgressWidget {

    private static final int OVERLAY_ELEVATION_DP = 24;

    private View mOverlay;

    /**
     * Adds the hidden overlay to parent, which must be a ViewGroup; otherwise the widget stays
     * inert and showProgress does nothing.
     */
    public void loadWidget(Context context, View parent) {
        if (!(parent instanceof ViewGroup)) {
            Logger.w("ProgressWidget needs a ViewGroup parent");
            return;
        }
        FrameLayout overlay = new FrameLayout(context);
        overlay.setClickable(true);
        // Raised above elevated children such as buttons, which would otherwise draw over it.
        overlay.setElevation(OVERLAY_ELEVATION_DP * context.getResources().getDisplayMetrics().density);
        overlay.setVisibility(View.GONE);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        overlay.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ((ViewGroup) parent).addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mOverlay = overlay;
    }

    public void showProgress(boolean show) {
        if (mOverlay != null) {
            mOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                mOverlay.bringToFront();
            }
        }
    }
}
