/*
 * Popup builder that mirrors BaseDialog.Builder. Settings are collected first, and create() builds
 * a wrap-content, focusable, outside-touchable PopupWindow with a transparent background.
 * show(anchor) creates it once and drops it below the anchor. Offsets and gravity are read on
 * every show call, while the content view and animation are fixed at create().
 */
package app.lib.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * 弹窗基类，由 Builder 设置内容、动画、位置和偏移
 */
public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(Context context) {
        super(context);
    }

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> {
        private final Context context;
        private BasePopupWindow popupWindow;
        private View contentView;
        /**
         * -1 asks PopupWindow for its default animation; 0 would turn animation off.
         */
        private int animStyle = -1;
        /**
         * Default is TOP|START; BOTTOM gets no special handling here, unlike
         * BaseDialog.Builder.setGravity.
         */
        private int gravity = Gravity.TOP | Gravity.START;
        private int xOffset;
        private int yOffset;

        public Builder(Context context) {
            this.context = context;
        }

        public B setContentLayout(int layoutId) {
            // Same inflate pattern as the dialog builder: the FrameLayout parent resolves layout_*
            // attributes and the view stays unattached.
            return setContentView(LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false));
        }

        public B setContentView(View view) {
            contentView = view;
            return (B) this;
        }

        public B setAnimStyle(int animStyle) {
            this.animStyle = animStyle;
            return (B) this;
        }

        public B setGravity(int gravity) {
            this.gravity = gravity;
            return (B) this;
        }

        public B setXOffset(int offset) {
            xOffset = offset;
            return (B) this;
        }

        public B setYOffset(int offset) {
            yOffset = offset;
            return (B) this;
        }

        public BasePopupWindow create() {
            popupWindow = new BasePopupWindow(context);
            popupWindow.setContentView(contentView);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent background, together with focusable and outside-touchable, lets a
            // touch outside the popup or the back key dismiss it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(animStyle);
            return popupWindow;
        }

        /** Shows the popup below anchor, moved by the offsets and aligned by the gravity. */
        public BasePopupWindow show(View anchor) {
            if (popupWindow == null) {
                create();
            }
            // Example: xOffset 0, yOffset 10 and gravity END place the popup 10 px below the
            // anchor, with its end edge aligned to the anchor's end edge.
            popupWindow.showAsDropDown(anchor, xOffset, yOffset, gravity);
            return popupWindow;
        }

        /**
         * Before create() or show() the popup is null, so dismiss does nothing and isShowing
         * returns false.
         */
        public void dismiss() {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }

        public boolean isShowing() {
            return popupWindow != null && popupWindow.isShowing();
        }

        public BasePopupWindow getPopupWindow() {
            return popupWindow;
        }

        public View getContentView() {
            return contentView;
        }

        public Context getContext() {
            return context;
        }

        public Resources getResources() {
            return context.getResources();
        }

        public String getString(int id) {
            return context.getString(id);
        }
    }
}
