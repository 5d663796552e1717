/*
 * Extends RemarkDialog.Builder and routes its callback to Callback.onEvent, dropping the content
 * argument; SpeechDialogHelper.handleEvent reads the text again.
 */
package app.main.core.ui.dialog;

import android.content.Context;

import com.ixrotor.client.ui.dialog.RemarkDialog;

import app.lib.base.BaseDialog;

/**
 * 文字输入对话框：确定时把事件交给回调
 */
public final class SpeechDialog {

    public interface Callback {
        /** 确定，默认行为见 SpeechDialogHelper */
        void onEvent(BaseDialog dialog);

        void onEventData(BaseDialog dialog, String data);
    }

    public static final class Builder extends RemarkDialog.Builder {

        public Builder(Context context, Callback callback) {
            super(context);
            // callback must be non-null, since the lambda calls it without a check.
            setCallback((dialog, content) -> callback.onEvent(dialog));
        }
    }
}
