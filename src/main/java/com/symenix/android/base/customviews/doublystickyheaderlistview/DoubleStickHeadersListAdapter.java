package com.symenix.android.base.customviews.doublystickyheaderlistview;

import android.widget.ListAdapter;

/**
 * An adapter for {@link DoubleStickyHeaderListView} that tells the level of each row. Level 0 is a
 * top header, level 1 a header under it, and the highest level found in the adapter is a plain
 * row. For example sections with sub-sections use 0, 1 and 2; plain sections use 0 and 1; an
 * adapter whose rows are all at one level has no headers.
 */
public interface DoubleStickHeadersListAdapter extends ListAdapter {

    int getHeaderLevel(int position);
}
