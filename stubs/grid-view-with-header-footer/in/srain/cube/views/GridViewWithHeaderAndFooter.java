// Stand-in for grid-view-with-header-footer's GridViewWithHeaderAndFooter as the app uses it: the
// served library (1.0.12, the only version Maven Central serves) lacks setExpanded(boolean), which
// AtheleteGalleryFragment calls. This class takes the library class's place; the app adds no header
// or footer views (only layout inflation, setAdapter and setOnItemClickListener besides
// setExpanded), so it is the plain GridView plus the expanded mode.
package in.srain.cube.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewWithHeaderAndFooter extends GridView {

    private boolean mExpanded;

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An expanded grid measures all its rows instead of scrolling, so it can sit inside a scrolling
     * parent.
     */
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mExpanded) {
            // The largest size a measure spec holds, so every row is measured.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
