/*
 * A TextView subclass that only forwards its two constructors, so it shows icon text exactly as a
 * TextView would.
 */
package com.ixrotor.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 图标控件：以文字显示图标，颜色和背景随状态变化
 */
public class IconView extends TextView {

    public IconView(Context context) {
        super(context);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
