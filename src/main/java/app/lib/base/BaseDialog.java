/*
 * Generic dialog builder. A Builder collects the content view, animation, gravity, cancel flags
 * and per-id click listeners, and create() applies them all to a new BaseDialog with
 * BaseDialogStyle. Subclass builders call setContentView in their constructors before anything
 * else, because setText, setVisibility and findViewById all search contentView. show() creates the
 * dialog once and reuses it; getDialog() stays null until then.
 */
package app.lib.base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrotor.client.R;

import app.lib.base.style.AnimStyle;

/**
 * 对话框基类，由 Builder 设置布局、动画、位置和子控件点击
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.BaseDialogStyle);
    }

    public interface OnClickListener<V extends View> {
        void onClick(BaseDialog dialog, V view);
    }

    /**
     * The self-type B lets setters return the subclass builder, so chained calls keep subclass
     * methods available. The casts are unchecked and hold only while each subclass passes itself
     * as B.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> {
        private final Context context;
        private BaseDialog dialog;
        private View contentView;
        /**
         * setGravity(BOTTOM) replaces this default, and a later setAnimStyle replaces that in
         * turn.
         */
        private int animStyle = AnimStyle.DEFAULT;
        private int gravity = Gravity.CENTER;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        /**
         * Keyed by view id, so a second listener for the same id replaces the first.
         */
        private final SparseArray<OnClickListener<View>> clickArray = new SparseArray<>();

        public Builder(Context context) {
            this.context = context;
        }

        public B setContentView(int layoutId) {
            // The throwaway FrameLayout parent only lets the root's layout_* attributes resolve;
            // attachToRoot false leaves the view unattached so the dialog can take it.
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
            // Only BOTTOM changes the animation; other gravities keep whatever style was already
            // set.
            if (gravity == Gravity.BOTTOM) {
                animStyle = AnimStyle.BOTTOM;
            }
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return (B) this;
        }

        public B setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            return (B) this;
        }

        /** Clicks on the content's child view id go to listener, with the dialog. */
        public <V extends View> B setOnClickListener(int id, OnClickListener<V> listener) {
            // Stored until create(); listeners registered after create() do not reach the current
            // dialog.
            clickArray.put(id, (OnClickListener<View>) listener);
            return (B) this;
        }

        public B setText(int id, CharSequence text) {
            ((TextView) findViewById(id)).setText(text);
            return (B) this;
        }

        public B setVisibility(int id, int visibility) {
            findViewById(id).setVisibility(visibility);
            return (B) this;
        }

        public <V extends View> V findViewById(int id) {
            return contentView.findViewById(id);
        }

        public BaseDialog create() {
            dialog = new BaseDialog(context);
            dialog.setContentView(contentView);
            dialog.setCancelable(cancelable);
            // Outside taps cancel only when both flags are true, so setCancelable(false) wins even
            // if canceledOnTouchOutside stays true.
            dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
            Window window = dialog.getWindow();
            window.setWindowAnimations(animStyle);
            window.setGravity(gravity);
            // Bottom dialogs span the full width and all others wrap their content; height always
            // wraps.
            window.setLayout(gravity == Gravity.BOTTOM ? ViewGroup.LayoutParams.MATCH_PARENT
                    : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < clickArray.size(); i++) {
                OnClickListener<View> listener = clickArray.valueAt(i);
                // Each lambda passes the dialog created in this call to the listener.
                findViewById(clickArray.keyAt(i)).setOnClickListener(v -> listener.onClick(dialog, v));
            }
            return dialog;
        }

        /**
         * Calling create() directly builds a new dialog and replaces the stored one, while show()
         * only creates one when none exists.
         */
        public BaseDialog show() {
            if (dialog == null) {
                create();
            }
            dialog.show();
            return dialog;
        }

        /**
         * Before create(), dismiss does nothing and isShowing returns false.
         */
        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        public BaseDialog getDialog() {
            return dialog;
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
