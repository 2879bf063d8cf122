/*
 * Gives each cell of a RecyclerView grid offsets so that cells are spacing pixels apart and every
 * column keeps the same width. The column is the adapter position modulo spanCount, which assumes
 * each item fills exactly one span.
 */
package com.youzan.imagepicker.choosepic;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    /**
     * Constructor
     *
     * @param spanCount   列数
     * @param spacing     边界像素
     * @param includeEdge 是否允许边
     */
    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view); // 当前item序号
        int column = position % spanCount; // 当前列号

        if (includeEdge) {
            // With spanCount 3 and spacing 30, the left/right offsets are 30/10, 20/20 and 10/30,
            // so each column gives up 40 and the gap between neighbours is 30.
            outRect.left = spacing - column * spacing / spanCount; // 每列左侧边界
            outRect.right = (column + 1) * spacing / spanCount; // 每列右侧边界
            if (position < spanCount) {  // 第一行顶部边界
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // 底部边界
        } else {
            // Same example without edges: 0/20, 10/10 and 20/0, so outer edges get nothing, the
            // gaps stay 30, and only rows after the first get a top gap.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
