/*
 * Default for SpeechMenu.Callback.onEvent: confirming goes straight to onSelect with the same
 * dialog.
 */
package app.main.core.ui.dialog;

import app.lib.base.BaseDialog;

/**
 * SpeechMenu.Callback 的默认行为
 */
public final class SpeechMenuHelper {

    /** 确定：即选中 */
    public static void handleEvent(SpeechMenu.Callback callback, BaseDialog dialog) {
        callback.onSelect(dialog);
    }
}
