/*
 * Horizontal picker that draws up to five items around a centred selection. Touch is judged only
 * on release. A horizontal move longer than a third of an item width moves the selection by whole
 * item widths; anything shorter counts as a tap on the slot under the finger. The result is
 * clamped to the list and reported only when it changed.
 */
package com.ixrotor.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向选择器：选中项居中放大，左右滑动或点击两侧切换；只有用户的选择才回调
 */
public class HorizontalselectedView extends View {

    /**
     * Odd, so VISIBLE_ITEMS / 2 = 2 items show on each side of the selection.
     */
    public static final int VISIBLE_ITEMS = 5;
    public final List<String> data = new ArrayList<>();
    public int selectedIndex;
    public OnValueChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    private float downX;

    public HorizontalselectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 18sp converted to pixels; the selected item is drawn at 1.5 times this size.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public interface OnValueChangeListener {
        void onValueChange(String value);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public void setData(List<String> list) {
        data.clear();
        data.addAll(list);
        // Reset to the first item even when the list is empty; getSelectedString checks for that
        // case.
        selectedIndex = 0;
        invalidate();
    }

    /** Shows value as selected, without telling the listener. */
    public void setCurrentValue(String value) {
        // With duplicate entries the first match is chosen; a value not in the list leaves the
        // selection as it was.
        int index = data.indexOf(value);
        if (index >= 0) {
            selectedIndex = index;
            invalidate();
        }
    }

    public String getSelectedString() {
        return data.isEmpty() ? null : data.get(selectedIndex);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && !data.isEmpty()) {
            float itemWidth = (float) getWidth() / VISIBLE_ITEMS;
            float dx = event.getX() - downX;
            int steps;
            // At width 500, items are 100 wide: dragging 240 left gives +2, and dragging 50 right
            // gives -1 because of the one-step minimum.
            if (Math.abs(dx) > itemWidth / 3) {
                // Dragging left brings the next items in: one for each item width dragged, one at least.
                steps = -(int) Math.signum(dx) * Math.max(1, Math.round(Math.abs(dx) / itemWidth));
            } else {
                // A tap selects the item under it.
                steps = (int) (event.getX() / itemWidth) - VISIBLE_ITEMS / 2;
            }
            // A tap at x = 420 hits slot 4, giving +2; a tap in the middle slot gives 0. The sum
            // is clamped to the list bounds.
            int index = Math.max(0, Math.min(data.size() - 1, selectedIndex + steps));
            if (index != selectedIndex) {
                selectedIndex = index;
                invalidate();
                if (listener != null) {
                    listener.onValueChange(data.get(index));
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemWidth = (float) getWidth() / VISIBLE_ITEMS;
        for (int i = 0; i < data.size(); i++) {
            int offset = i - selectedIndex;
            // Items more than two places away are skipped rather than drawn off-screen.
            if (Math.abs(offset) > VISIBLE_ITEMS / 2) {
                continue;
            }
            boolean selected = offset == 0;
            paint.setTextSize(selected ? textSize * 1.5f : textSize);
            paint.setColor(selected ? Color.rgb(38, 157, 241) : Color.GRAY);
            // Adding a third of the text size to the centre line roughly centres the glyphs
            // vertically on the baseline.
            canvas.drawText(data.get(i), getWidth() / 2f + offset * itemWidth, getHeight() / 2f + paint.getTextSize() / 3, paint);
        }
    }
}
