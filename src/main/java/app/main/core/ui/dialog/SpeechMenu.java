/*
 * ConfirmDialog.Builder subclass that forwards confirm taps to Callback.onEvent, while cancel only
 * closes the dialog. ConfirmDialog dismisses before its listener runs, so the dialog is already
 * closed when onEvent fires.
 */
package app.main.core.ui.dialog;

import android.content.Context;

import app.client.core.ui.dialog.ConfirmDialog;
import app.lib.base.BaseDialog;

/**
 * 选择对话框：确定时把事件交给回调
 */
public final class SpeechMenu {

    public interface Callback {
        /** 确定，默认行为见 SpeechMenuHelper */
        void onEvent(BaseDialog dialog);

        void onSelect(BaseDialog dialog);
    }

    public static final class Builder extends ConfirmDialog.Builder {

        public Builder(Context context, Callback callback) {
            super(context);
            // Registered in the constructor; a later call to setOnClickListener would replace this
            // forwarding.
            setOnClickListener(new ConfirmDialog.OnClickListener() {
                @Override
                public void onConfirm(BaseDialog dialog) {
                    callback.onEvent(dialog);
                }

                @Override
                public void onCancel(BaseDialog dialog) {
                }
            });
        }
    }
}
