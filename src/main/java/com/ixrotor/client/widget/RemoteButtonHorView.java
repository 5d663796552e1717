/*
 * After inflation, this button moves the inherited icon and title views into a row. It drops the
 * horizontal centring on the icon and the rule that puts the title below it. Then it places the
 * title to the right of the icon, with both centred vertically.
 */
package com.ixrotor.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 横向的遥控按钮：图标在左，标题在右
 */
public class RemoteButtonHorView extends RemoteButtonView {

    public RemoteButtonHorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The cast requires both views to sit directly in a RelativeLayout. The rules are changed
        // on the existing params object before the first layout pass.
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        iconParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        titleParams.removeRule(RelativeLayout.BELOW);
        // RIGHT_OF looks up the icon by id, so iconView needs a real id for the title to be placed
        // beside it.
        titleParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
    }
}
