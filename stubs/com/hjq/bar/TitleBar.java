/*
 * Stand-in for the title bar library: a left view, a title and a right icon in a row. Children
 * given in XML are taken as left, title and right, in that order; without them it makes its own.
 * Clicks go to the OnTitleBarListener.
 */
package com.hjq.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBar extends LinearLayout {
    private View leftView;
    private TextView titleView;
    private ImageView rightView;
    private OnTitleBarListener listener;

    public TitleBar(Context context, AttributeSet attrs) {
        // This stub passes attrs only to LinearLayout and reads none of the title bar's own XML
        // attributes, unlike the library's TitleBar, which sets its title, side texts and icons
        // from them.
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() < 3) {
            removeAllViews();
            TextView back = new TextView(getContext());
            back.setText("<");
            back.setTextSize(20);
            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            addView(new ImageView(getContext()), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        leftView = getChildAt(0);
        titleView = (TextView) getChildAt(1);
        rightView = (ImageView) getChildAt(2);
        leftView.setOnClickListener(v -> { if (listener != null) listener.onLeftClick(v); });
        titleView.setOnClickListener(v -> { if (listener != null) listener.onTitleClick(v); });
        rightView.setOnClickListener(v -> { if (listener != null) listener.onRightClick(v); });
    }

    public TitleBar setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
        return this;
    }

    public TitleBar setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public TitleBar setTitleSize(int unit, float size) {
        titleView.setTextSize(unit, size);
        return this;
    }

    /** The right icon's width and height, in px. */
    public TitleBar setRightIconSize(int size) {
        rightView.getLayoutParams().width = size;
        rightView.getLayoutParams().height = size;
        return this;
    }

    public TitleBar setRightIcon(int id) {
        rightView.setImageResource(id);
        return this;
    }

    public View getLeftView() {
        return leftView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getRightView() {
        return rightView;
    }

    public interface OnTitleBarListener {
        void onLeftClick(View view);

        void onTitleClick(View view);

        void onRightClick(View view);
    }
}
