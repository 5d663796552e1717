/*
 * Centered spinner dialog whose message text is set through setMessage.
 */
package app.client.core.ui.dialog;

import android.content.Context;

import com.ixrotor.client.R;

import app.lib.base.BaseDialog;

/**
 * 加载对话框：转圈和提示文字
 */
public final class LoadingDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> {

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_loading);
            setAnimStyle(app.lib.base.style.AnimStyle.CENTER);
            // Outside taps do not close it, but cancelable stays true, so back still dismisses it.
            setCanceledOnTouchOutside(false);
        }

        public Builder setMessage(CharSequence text) {
            return setText(R.id.tv_wait_message, text);
        }
    }
}
