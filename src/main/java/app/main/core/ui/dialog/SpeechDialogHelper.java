/*
 * Default for SpeechDialog.Callback.onEvent: reads the input view's text, trims it and passes it
 * to onEventData.
 */
package app.main.core.ui.dialog;

import android.widget.EditText;

import com.ixrotor.client.R;

import app.lib.base.BaseDialog;

/**
 * SpeechDialog.Callback 的默认行为
 */
public final class SpeechDialogHelper {

    /** 确定：把输入的文字交给 onEventData */
    public static void handleEvent(SpeechDialog.Callback callback, BaseDialog dialog) {
        EditText input = dialog.findViewById(R.id.et_input_message);
        // Trimming turns "  hi \n" into "hi", and blank input becomes an empty string.
        callback.onEventData(dialog, input.getText().toString().trim());
    }
}
