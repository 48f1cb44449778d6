/*
 * Picks a grid span count at layout time so that as many columns of a fixed width fit as the
 * padded space allows. The constructor sets an 82dp default width, setColumnWidth can replace it
 * with a dimension resource, and onLayoutChildren applies the width on the next layout pass,
 * before the grid lays out its children.
 */
package com.t4w.smartv;

import android.content.Context;
import android.util.TypedValue;

import androidx.recyclerview.widget.GridLayoutManager;

import androidx.recyclerview.widget.RecyclerView;

public class AutoFitGridLayoutManager extends GridLayoutManager {

    public float columnWidth;

    /**
     * Width, height and column width from the last recompute; starting at -1 forces the first
     * measured pass to set the span count.
     */
    public float lastColumnWidth = -1f;
    public int lastWidth = -1;
    public int lastHeight = -1;

    public Context context;

    public AutoFitGridLayoutManager(Context context) {
        super(context, 1);

        this.context = context;
        setColumnWidth(-1);
    }

    // Recomputes the span count from the available space and the column width
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler,
                              RecyclerView.State state) {

        int width = getWidth();
        int height = getHeight();

        // Before the view is measured, width and height are 0, so the span count is left as it is
        // until a real size exists.
        if (width > 0 && height > 0 && columnWidth > 0) {
            if ((width != lastWidth) || (height != lastHeight) || (columnWidth != lastColumnWidth)) {

                int totalSpace = 0;

                if (getOrientation() == VERTICAL) {
                    totalSpace = width - getPaddingRight() - getPaddingLeft();
                } else {
                    totalSpace = height - getPaddingTop() - getPaddingBottom();
                }

                // Only whole columns count, and there is at least one: 960px of space with 164px
                // columns gives floor(5.85) = 5 spans.
                int spanCount = (int) Math.max(1.0d, Math.floor((double) totalSpace / columnWidth));

                setSpanCount(spanCount);

                this.lastColumnWidth = this.columnWidth;
                this.lastWidth = width;
                this.lastHeight = height;
            }
        }

        super.onLayoutChildren(recycler, state);
    }

    /**
     * A negative id selects the 82dp default, which is converted to pixels for the current display
     * density.
     */
    public void setColumnWidth(int columnWidthId) {
        if (columnWidthId >= 0) {
            this.columnWidth = context.getResources().getDimension(columnWidthId);
        } else {
            // Default column width of 82dp
            this.columnWidth =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 82, context.getResources().getDisplayMetrics());
        }
    }
}
