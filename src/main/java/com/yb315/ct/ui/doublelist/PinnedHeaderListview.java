/*
 * Draws a floating group title over the top of a ListView whose adapter is a PinnedAdapter.
 * onMeasure and onLayout size the header view and pin it at the top, updatePinnedHeader picks its
 * content and vertical offset from the adapter's header state for the first visible row, and
 * dispatchDraw paints it after the list rows so it sits on top. setPinnedHeaderView must be called
 * after the adapter is set, because it captures the adapter at that moment.
 */
package com.yb315.ct.ui.doublelist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 带悬浮分组标题的ListView，标题内容和状态由PinnedAdapter提供。
 */

public class PinnedHeaderListview extends ListView {

    private View pinnedHeaderView;

    private int pinnedWidth, pinnedHeight;

    private boolean pinnedVisible;

    private PinnedAdapter pinnedAdapter;

    public PinnedHeaderListview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinnedHeaderListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View pinnedHeaderView) {
        this.pinnedHeaderView = pinnedHeaderView;
        pinnedAdapter = (PinnedAdapter)getAdapter();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (pinnedHeaderView != null){
            // Measured with the list's own specs on every pass, so pinnedWidth and pinnedHeight
            // follow size changes.
            measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
            pinnedWidth = pinnedHeaderView.getMeasuredWidth();
            pinnedHeight = pinnedHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeaderView != null) {
            pinnedHeaderView.layout(0,0,pinnedWidth, pinnedHeight);
            // Re-runs the header check after each layout so its content matches the current first
            // row.
            updatePinnedHeader(getFirstVisiblePosition());
        }
    }

    /**
     * 改变悬浮的标题view的顶部偏移量
     * @param firstvisibleposition 第一个可见item的下标
     */
    public void updatePinnedHeader(int firstvisibleposition){
        // Without a header view or a captured adapter nothing changes, including pinnedVisible.
        if(pinnedHeaderView == null || pinnedAdapter == null)
            return;

        switch (pinnedAdapter.getHeaderState(firstvisibleposition)) {
            //无Header
            case 0:
                pinnedVisible = false;
                break;
            //有Header且是静态显示在头
            case 1:
                //设置header布局的内容
                pinnedAdapter.configureHeader(pinnedHeaderView, firstvisibleposition);
                //确保正确定位
                if (pinnedHeaderView.getTop() != 0) {
                    pinnedHeaderView.layout(0,0,pinnedWidth,pinnedHeight);
                }
                pinnedVisible = true;
                break;
            //有Header且有Header被推动
            case 2:
                //确定被推动Header的位置
                int top = getChildAt(0).getBottom();
                int pinnedHeaderHeight = pinnedHeaderView.getHeight();
                // Worked case: a header 40 px tall with the first row's bottom at 25 px gives y =
                // -15, so the header slides up 15 px as the next group's row pushes it; once that
                // bottom is 40 or more, y stays 0.
                int y = top < pinnedHeaderHeight ? top - pinnedHeaderHeight : 0;
                //设置header布局的内容
                pinnedAdapter.configureHeader(pinnedHeaderView, firstvisibleposition);
                //确保正确定位
                if (pinnedHeaderView.getTop() != y) {
                    pinnedHeaderView.layout(0, y, pinnedWidth, pinnedHeight + y);
                }
                pinnedVisible = true;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        //当Header是显示的状态时绘制Header
        if (pinnedVisible) {
            drawChild(canvas, pinnedHeaderView, getDrawingTime());
        }
    }


}
