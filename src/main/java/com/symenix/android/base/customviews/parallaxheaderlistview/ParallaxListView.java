package com.symenix.android.base.customviews.parallaxheaderlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView whose first header view scrolls at half the rate of the list, so the rows slide over
 * it. Add the header with addHeaderView as usual.
 */
public class ParallaxListView extends ListView {

    /** Part of the list's scroll that the header follows. */
    private static final float PARALLAX_RATE = 0.5f;

    private OnScrollListener mClientScrollListener;

    private final OnScrollListener mScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mClientScrollListener != null) {
                mClientScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            updateHeaderOffset();
            if (mClientScrollListener != null) {
                mClientScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
            }
        }
    };

    public ParallaxListView(Context context) {
        super(context);
        super.setOnScrollListener(mScrollListener);
    }

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(mScrollListener);
    }

    public ParallaxListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(mScrollListener);
    }

    /** The list keeps its own listener for the parallax; the given one is called after it. */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mClientScrollListener = listener;
    }

    /**
     * Moves the header down by part of the distance it has scrolled out at the top, so it appears
     * to scroll slower than the rows drawn after it.
     */
    private void updateHeaderOffset() {
        if (getHeaderViewsCount() == 0 || getFirstVisiblePosition() != 0 || getChildCount() == 0) {
            return;
        }
        View header = getChildAt(0);
        int scrolled = getPaddingTop() - header.getTop();
        header.setTranslationY(scrolled > 0 ? scrolled * (1 - PARALLAX_RATE) : 0);
    }
}
