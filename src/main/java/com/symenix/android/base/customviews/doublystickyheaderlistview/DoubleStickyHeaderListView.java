package com.symenix.android.base.customviews.doublystickyheaderlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps up to two levels of section headers pinned at its top while their rows
 * scroll under them, using the levels of a {@link DoubleStickHeadersListAdapter}. A pinned header
 * is pushed up by the next header of the same or a higher level. The pinned copies are drawn
 * only; touches go to the rows beneath.
 */
public class DoubleStickyHeaderListView extends ListView {

    private static final int MAX_STICKY_LEVELS = 2;

    private DoubleStickHeadersListAdapter mStickyAdapter;
    /** Number of levels that stick, from the highest level in the adapter; at most two. */
    private int mStickyLevels;
    /** Per level, the pinned view and the adapter position it was made for (-1: none). */
    private final View[] mHeaderViews = new View[MAX_STICKY_LEVELS];
    private final int[] mHeaderPositions = new int[MAX_STICKY_LEVELS];
    private final int[] mHeaderViewTypes = new int[MAX_STICKY_LEVELS];

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshLevels();
        }

        @Override
        public void onInvalidated() {
            refreshLevels();
        }
    };

    public DoubleStickyHeaderListView(Context context) {
        super(context);
    }

    public DoubleStickyHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoubleStickyHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mStickyAdapter != null && getWindowToken() != null) {
            mStickyAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mStickyAdapter = adapter instanceof DoubleStickHeadersListAdapter
                ? (DoubleStickHeadersListAdapter) adapter : null;
        if (mStickyAdapter != null && getWindowToken() != null) {
            mStickyAdapter.registerDataSetObserver(mDataObserver);
        }
        super.setAdapter(adapter);
        refreshLevels();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mStickyAdapter != null) {
            mStickyAdapter.registerDataSetObserver(mDataObserver);
        }
        refreshLevels();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mStickyAdapter != null) {
            mStickyAdapter.unregisterDataSetObserver(mDataObserver);
        }
        super.onDetachedFromWindow();
    }

    /** Finds the highest level in the adapter and drops the pinned views, whose rows may be gone. */
    private void refreshLevels() {
        int maxLevel = 0;
        if (mStickyAdapter != null) {
            for (int i = 0; i < mStickyAdapter.getCount(); i++) {
                maxLevel = Math.max(maxLevel, mStickyAdapter.getHeaderLevel(i));
            }
        }
        mStickyLevels = Math.min(maxLevel, MAX_STICKY_LEVELS);
        for (int level = 0; level < MAX_STICKY_LEVELS; level++) {
            mHeaderPositions[level] = -1;
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // the pinned views are measured to the list's width
        refreshLevels();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mStickyAdapter == null || mStickyLevels == 0 || getChildCount() == 0) {
            return;
        }
        View[] pinned = new View[mStickyLevels];
        int[] pinnedTops = new int[mStickyLevels];
        int line = getPaddingTop();
        for (int level = 0; level < mStickyLevels; level++) {
            int rowAtLine = childIndexAt(line);
            if (rowAtLine < 0) {
                break;
            }
            int header = findHeader(adapterPosition(rowAtLine), level);
            // none of this level in the section, or it is still in its own place in the list
            if (header < 0 || (header == adapterPosition(rowAtLine)
                    && getChildAt(rowAtLine).getTop() >= line)) {
                break;
            }
            View view = getHeaderView(level, header);
            int top = line;
            for (int i = rowAtLine + 1; i < getChildCount(); i++) {
                int position = adapterPosition(i);
                if (position > header && position < mStickyAdapter.getCount()
                        && mStickyAdapter.getHeaderLevel(position) <= level) {
                    top = Math.min(top, getChildAt(i).getTop() - view.getHeight());
                    break;
                }
            }
            pinned[level] = view;
            pinnedTops[level] = top;
            line = top + view.getHeight();
        }
        // deeper levels first, so a header pushed up slides behind the one above it
        for (int level = mStickyLevels - 1; level >= 0; level--) {
            if (pinned[level] != null) {
                int saveCount = canvas.save();
                canvas.translate(getPaddingLeft(), pinnedTops[level]);
                canvas.clipRect(0, 0, pinned[level].getWidth(), pinned[level].getHeight());
                pinned[level].draw(canvas);
                canvas.restoreToCount(saveCount);
            }
        }
    }

    /** Index of the child row whose bounds hold the given y, or -1. */
    private int childIndexAt(int y) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getBottom() > y) {
                int position = adapterPosition(i);
                return position >= 0 && position < mStickyAdapter.getCount() ? i : -1;
            }
        }
        return -1;
    }

    private int adapterPosition(int childIndex) {
        return getFirstVisiblePosition() + childIndex - getHeaderViewsCount();
    }

    /**
     * The header of the given level at or above the position, or -1 if a header of a higher level
     * comes first.
     */
    private int findHeader(int position, int level) {
        for (int i = position; i >= 0; i--) {
            int rowLevel = mStickyAdapter.getHeaderLevel(i);
            if (rowLevel == level) {
                return i;
            }
            if (rowLevel < level) {
                return -1;
            }
        }
        return -1;
    }

    /** The pinned view of the level bound to the position, measured to the list's width. */
    private View getHeaderView(int level, int position) {
        if (mHeaderPositions[level] != position || mHeaderViews[level] == null) {
            int viewType = mStickyAdapter.getItemViewType(position);
            View recycled = mHeaderViewTypes[level] == viewType ? mHeaderViews[level] : null;
            View view = mStickyAdapter.getView(position, recycled, this);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                // a bound TextView needs layout params when it is rebound later
                params = generateDefaultLayoutParams();
                view.setLayoutParams(params);
            }
            int heightSpec = params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            mHeaderViews[level] = view;
            mHeaderPositions[level] = position;
            mHeaderViewTypes[level] = viewType;
        }
        return mHeaderViews[level];
    }
}
