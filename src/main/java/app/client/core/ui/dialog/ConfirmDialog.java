/*
 * Builds a confirm/cancel dialog on BaseDialog.Builder. The constructor registers both button
 * clicks, which dismiss first and then call the listener. The text setters write to those same
 * button views.
 */
package app.client.core.ui.dialog;

import android.content.Context;

import com.ixrotor.client.R;

import app.lib.base.BaseDialog;

/**
 * 确认对话框：标题、确定和取消；点击任一按钮先关闭再回调
 */
public final class ConfirmDialog {

    public interface OnClickListener {
        void onConfirm(BaseDialog dialog);

        void onCancel(BaseDialog dialog);
    }

    public static class Builder extends BaseDialog.Builder<Builder> {

        public OnClickListener listener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_confirm);
            setAnimStyle(app.lib.base.style.AnimStyle.CENTER);
            // The listener field is read at click time, so setOnClickListener may come before or
            // after create(); with no listener set, a click only dismisses.
            setOnClickListener(R.id.tv_ui_confirm, (dialog, view) -> {
                dialog.dismiss();
                if (listener != null) listener.onConfirm(dialog);
            });
            setOnClickListener(R.id.tv_ui_cancel, (dialog, view) -> {
                dialog.dismiss();
                if (listener != null) listener.onCancel(dialog);
            });
        }

        /**
         * Takes a string resource id and resolves it through the builder's context.
         */
        public Builder setTitle(int id) {
            return setText(R.id.tv_confirm_title, getString(id));
        }

        public Builder setConfirmText(CharSequence text) {
            return setText(R.id.tv_ui_confirm, text);
        }

        public Builder setCancelText(CharSequence text) {
            return setText(R.id.tv_ui_cancel, text);
        }

        /**
         * Overloads the base setOnClickListener(int, listener); this one-argument form only stores
         * the listener used by both buttons.
         */
        public Builder setOnClickListener(OnClickListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
