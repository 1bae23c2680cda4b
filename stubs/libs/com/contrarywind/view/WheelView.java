// Stand-in for WheelView (library not served here): a vertical wheel that shows its adapter's
// items as rows of text, the selected one in the middle between two lines in the centre colour,
// the others in the outer colour. Dragging turns the wheel a row at a time and it settles on the
// row nearest the middle when released; tapping a row above or below the middle selects it. When
// cyclic, the first item follows the last.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.contrarywind.adapter.WheelAdapter;

public class WheelView extends View {

    private static final int VISIBLE_ROWS = 5;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private WheelAdapter adapter;
    private boolean cyclic = true;
    private int currentItem;
    private float offset;
    private float lastY;
    private float dragDistance;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(Color.BLACK);
        outPaint.setColor(Color.GRAY);
        setTextSize(16);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * Size in sp.
     */
    public void setTextSize(float size) {
        // Converts by the sp unit, which follows the user's font scale; the library multiplies by
        // display density, so sizes differ when the font scale is not 1.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        centerPaint.setTextSize(px);
        outPaint.setTextSize(px);
        requestLayout();
        invalidate();
    }

    public void setTextColorCenter(int color) {
        centerPaint.setColor(color);
        invalidate();
    }

    public void setTextColorOut(int color) {
        outPaint.setColor(color);
        invalidate();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        offset = 0;
        invalidate();
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        // Returns whatever setCurrentItem stored until a touch brings it back into range; the
        // library clamps it to the adapter's items.
        return currentItem;
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float getRowHeight() {
        return centerPaint.getTextSize() * 2.5f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (getRowHeight() * VISIBLE_ROWS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = getRowHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - rowHeight / 2, getWidth(), centerY - rowHeight / 2, outPaint);
        canvas.drawLine(0, centerY + rowHeight / 2, getWidth(), centerY + rowHeight / 2, outPaint);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int range = (int) (centerY / rowHeight) + 2;
        for (int i = -range; i <= range; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float rowCenter = centerY + i * rowHeight + offset;
            Paint paint = Math.abs(rowCenter - centerY) < rowHeight / 2 ? centerPaint : outPaint;
            float baseline = rowCenter - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(adapter.getItem(index)), centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getItemsCount();
        if (count == 0) {
            return super.onTouchEvent(event);
        }
        float rowHeight = getRowHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragDistance = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                dragDistance += Math.abs(dy);
                offset += dy;
                while (offset > rowHeight / 2) {
                    offset -= rowHeight;
                    currentItem--;
                }
                while (offset < -rowHeight / 2) {
                    offset += rowHeight;
                    currentItem++;
                }
                keepInRange(count);
                invalidate();
                return true;
            // Release snaps straight to the nearest row without fling or animation, unlike the
            // library's inertial scroll, and no selection listener is called, which the library
            // has; callers must read getCurrentItem.
            case MotionEvent.ACTION_UP:
                if (dragDistance < touchSlop) {
                    currentItem += Math.round((event.getY() - getHeight() / 2f) / rowHeight);
                    performClick();
                }
                offset = 0;
                keepInRange(count);
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void keepInRange(int count) {
        if (cyclic) {
            currentItem = ((currentItem % count) + count) % count;
        } else {
            currentItem = Math.max(0, Math.min(currentItem, count - 1));
            if (currentItem == 0) {
                offset = Math.min(offset, 0);
            }
            if (currentItem == count - 1) {
                offset = Math.max(offset, 0);
            }
        }
    }
}
