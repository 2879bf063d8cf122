/*
 * Draws a divider after each visible RecyclerView child, below it for orientation 0 or to its
 * right for orientation 1, and reserves the same dividerSize gap through getItemOffsets so the
 * line falls in empty space. Every constructor runs the two-argument one first, which checks the
 * orientation and loads the theme's list divider. The other constructors then add a fill paint or
 * swap in a different drawable.
 */
package com.youzan.meiye.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.youzan.meiye.base.utils.DensityUtil;
import com.youzan.meiye.common.CommonResources;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;

    private Paint paint;

    /**
     * Pixel thickness of the line; also used as the item offset on the divider side.
     */
    private int dividerSize = 1;

    /**
     * 方向：0 在每个子项下方绘制分割线，1 在每个子项右侧绘制分割线
     */
    private int orientation;

    /**
     * Horizontal inset applied to both ends of a line in orientation 0. Only values above zero
     * take effect, so the default -1, or 0, falls back to the parent's left and right padding.
     */
    private int sideInset = -1;

    /**
     * Orientation 0 line, inset on both sides, half a dp thick after DensityUtil conversion, in
     * the list-split colour from CommonResources. The theme drawable loaded by the delegated
     * constructor stays set alongside the new paint.
     */
    public DividerItemDecoration(int inset, Context context) {
        this(context, 0);
        sideInset = inset;
        dividerSize = DensityUtil.dp2px(context, 0.5);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, CommonResources.color.line_list_split_color));
        paint.setStyle(Paint.Style.FILL);
    }

    public DividerItemDecoration(Context context, int orientation) {
        if (orientation != 1 && orientation != 0) {
            throw new IllegalArgumentException();
        }

        this.orientation = orientation;

        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    public DividerItemDecoration(Context context, int orientation, double heightDp, int dividerColor) {
        this(context, orientation);
        dividerSize = DensityUtil.dp2px(context, heightDp);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    public DividerItemDecoration(Context context, int orientation, int drawableRes) {
        this(context, orientation);
        // Replaces the theme drawable. The thickness then comes from the new drawable's intrinsic
        // height, in either orientation.
        divider = ContextCompat.getDrawable(context, drawableRes);
        dividerSize = divider.getIntrinsicHeight();
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        // Worked example: a parent 1080 px wide with sideInset 32 gives a line from x 32 to 1048.
        // With sideInset -1 and 16 px padding on each side, it spans 16 to 1064.
        final int left = sideInset > 0 ? sideInset : parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - (sideInset > 0 ? sideInset : parent.getPaddingRight());
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts just past the child's bottom margin, inside the gap getItemOffsets
            // reserved, and runs dividerSize pixels down. For example, child bottom 200, margin 0
            // and size 2 cover y 200 to 202.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            // The null checks let either source be absent. When both are set, the paint rectangle
            // is drawn after the drawable, and so over it.
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        // The vertical extent follows the parent's top and bottom padding; sideInset is not used
        // in this orientation.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == 1) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A right offset is reserved for orientation 1, a bottom offset otherwise.
        if (orientation == 1) {
            outRect.set(0, 0, dividerSize, 0);
        } else {
            outRect.set(0, 0, 0, dividerSize);
        }
    }
}
