/*
 * Adds fixed pixel spacing around each item of a list laid out by a LinearLayoutManager, and draws
 * nothing itself. In a vertical list each item gets verticalSpacing below it and horizontalSpacing
 * on both sides. In a horizontal list it gets verticalSpacing above and below and
 * horizontalSpacing on the left only.
 */
package com.yb315.ct.ui.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int horizontalSpacing;
    private int verticalSpacing;

    public SpacingItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The layout manager is cast here, so a list whose manager is not a LinearLayoutManager or
        // a subclass throws ClassCastException.
        int orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
        if (orientation == LinearLayoutManager.VERTICAL) {//垂直排列
            outRect.bottom = verticalSpacing;
            outRect.right = outRect.left = horizontalSpacing;
        } else {//水平排列
            outRect.top = verticalSpacing;
            outRect.left = horizontalSpacing;
            outRect.bottom = verticalSpacing;
        }
    }
}
