/*
 * Stand-in for the widget library's slanted badge: a TextView.
 */
package com.hjq.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A plain TextView that draws no slanted badge, unlike the widget library's view.
 */
public class SlantedTextView extends TextView {
    public SlantedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
