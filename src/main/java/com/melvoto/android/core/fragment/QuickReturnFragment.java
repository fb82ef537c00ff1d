package com.melvoto.android.core.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A bar at the bottom of the screen that follows the scrolling of the content (the "quick return"
 * pattern): scrolling down slides it out of sight, scrolling up brings it back. The host activity
 * hands it the scroll changes while it is registered, from attach to detach.
 */
public abstract class QuickReturnFragment extends Fragment {

    /**
     * An activity that forwards the scrolling of its content to its quick-return bar.
     */
    public interface QuickReturnHost {
        void registerFragment(QuickReturnFragment f);

        void unregisterFragment(QuickReturnFragment f);

        void onQuickReturnScrollChanged(float delta);
    }

    private QuickReturnHost mHost;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof QuickReturnHost) {
            mHost = (QuickReturnHost) context;
            mHost.registerFragment(this);
        }
    }

    @Override
    public void onDetach() {
        if (mHost != null) {
            mHost.unregisterFragment(this);
            mHost = null;
        }
        super.onDetach();
    }

    /**
     * Moves the bar by delta pixels: a positive delta (content moved up) slides it down, a
     * negative one brings it back, never further than fully hidden or fully shown.
     */
    public void onQuickReturnScrollChanged(float delta) {
        View view = getView();
        if (view != null) {
            float y = Math.max(0, Math.min(view.getHeight(), view.getTranslationY() + delta));
            view.setTranslationY(y);
        }
    }

    /**
     * Brings the bar fully back on screen.
     */
    public void show() {
        View view = getView();
        if (view != null) {
            view.setTranslationY(0);
        }
    }
}
