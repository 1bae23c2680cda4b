/*
 * Draws solid-colored dividers between RecyclerView items. getItemOffsets reserves dividerSize
 * pixels after each item, below it in a vertical list or to its right otherwise. onDraw then
 * paints a rectangle of that size into the gap after each laid-out child except the last. The
 * color, the thickness and the inset at each end of vertical dividers come from the constructor.
 */
package com.yb315.ct.ui.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 支持自定义颜色
 */
public class ColorDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final static int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    /**
     * Compared with LinearLayoutManager.VERTICAL; any other value is treated as a horizontal list.
     */
    private int orientation;
    private int dividerSize = 2;

    private Paint paint;
    /**
     * Pixels cut from the left and right ends of each divider in a vertical list; horizontal-list
     * dividers ignore them.
     */
    private int startOffset;
    private int endOffset;

    /**
     * dividerSize, startOffset and endOffset are in pixels; the context is not stored.
     */
    public ColorDividerItemDecoration(Context context, int orientation, int dividerSize, int dividerColor, int startOffset, int endOffset) {
        this.orientation = orientation;
        this.dividerSize = dividerSize;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Reserves dividerSize below every item, or right of it in a horizontal list.
        outRect.set(0, 0, orientation == LinearLayoutManager.VERTICAL ? 0 : dividerSize,
                orientation == LinearLayoutManager.VERTICAL ? dividerSize : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        // The right edge of the content area is the measured width minus the right padding.
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts just below the child's bottom margin, inside the gap that
            // getItemOffsets reserved. Example: a child ending at 200px with no margin and
            // dividerSize 2 gets a line from 200 to 202.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;

            // The last laid-out child gets no line, although its gap is still reserved.
            if (i < childCount - 1) {
                if (divider != null) {
                    divider.setBounds(left + startOffset, top, right - endOffset, bottom);
                    divider.draw(c);
                }
                if (paint != null) {
                    // Example: with width 1080, no padding and 30px offsets, the line spans x from
                    // 30 to 1050.
                    c.drawRect(left + startOffset, top, right - endOffset, bottom, paint);
                }
            }

        }

    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Works like drawVertical but along x: the line sits to the right of the child's right
            // margin and spans the parent's padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;

            if (i < childCount - 1) {
                if (divider != null) {
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
                if (paint != null) {
                    c.drawRect(left, top, right, bottom, paint);
                }
            }

        }
    }

}
