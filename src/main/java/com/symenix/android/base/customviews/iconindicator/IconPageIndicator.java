package com.symenix.android.base.customviews.iconindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of icons, one per page of a ViewPager whose adapter is an {@link IconPagerAdapter}. The
 * icon of the current page is selected, and the selection follows the pager's page changes.
 */
public class IconPageIndicator extends LinearLayout {

    private ViewPager mViewPager;

    private final ViewPager.OnPageChangeListener mPageChangeListener =
            new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    setCurrentItem(position);
                }
            };

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Follows the given pager, whose adapter must already be set and be an IconPagerAdapter, and
     * selects the icon of initialPosition.
     */
    public void setViewPager(ViewPager view, int initialPosition) {
        if (mViewPager != view) {
            if (mViewPager != null) {
                mViewPager.removeOnPageChangeListener(mPageChangeListener);
            }
            PagerAdapter adapter = view.getAdapter();
            if (!(adapter instanceof IconPagerAdapter)) {
                throw new IllegalStateException("ViewPager adapter must implement IconPagerAdapter");
            }
            mViewPager = view;
            view.addOnPageChangeListener(mPageChangeListener);
        }
        notifyDataSetChanged();
        mViewPager.setCurrentItem(initialPosition);
        setCurrentItem(initialPosition);
    }

    /**
     * Rebuilds the icons from the adapter; call it after the adapter's pages change.
     */
    public void notifyDataSetChanged() {
        removeAllViews();
        if (mViewPager == null || !(mViewPager.getAdapter() instanceof IconPagerAdapter)) {
            return;
        }
        IconPagerAdapter adapter = (IconPagerAdapter) mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(adapter.getIconResId(i));
            addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        setCurrentItem(mViewPager.getCurrentItem());
    }

    private void setCurrentItem(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
