/*
 * A CollapsingToolbarLayout that reports when its scrims appear or disappear. It keeps its own
 * record of the last shown state and notifies the listener only when a call changes that state.
 */
package com.ixrotor.client.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class XCollapsingToolbarLayout extends CollapsingToolbarLayout {

    public OnScrimsListener scrimsListener;
    public boolean scrimsShown;

    public XCollapsingToolbarLayout(Context context) {
        super(context);
    }

    public XCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setScrimsShown(boolean shown, boolean animate) {
        // The caller's animate flag is ignored, so the change is always animated.
        super.setScrimsShown(shown, true);
        // scrimsShown starts false, so a first call with shown false notifies nothing. Repeated
        // calls with the same value also notify nothing.
        if (scrimsShown != shown) {
            scrimsShown = shown;
            if (scrimsListener != null) {
                scrimsListener.onScrimsChanged(this, shown);
            }
        }
    }

    public boolean isScrimsShown() {
        return scrimsShown;
    }

    public void setOnScrimsListener(OnScrimsListener l) {
        scrimsListener = l;
    }

    public interface OnScrimsListener {

        /**
         * 当 Scrims 显示状态发生变化时会回调此方法
         *
         * @param layout          CollapsingToolbarLayout
         * @param shown           是否变成显示状态
         */
        void onScrimsChanged(XCollapsingToolbarLayout layout, boolean shown);
    }
}
