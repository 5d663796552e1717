/*
 * Adapts a MeFragment to SpeechDialog.Callback: plain events go to SpeechDialogHelper.handleEvent
 * together with this adapter, and data events are forwarded to the fragment's onDialogData.
 */
package app.web.bridge;

import com.ixrotor.client.ui.fragment.MeFragment;

import app.lib.base.BaseDialog;
import app.main.core.ui.dialog.SpeechDialog;
import app.main.core.ui.dialog.SpeechDialogHelper;

public final class MeCallbackAdapter implements SpeechDialog.Callback {

    private final MeFragment fragment;

    public MeCallbackAdapter(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(BaseDialog event) {
        SpeechDialogHelper.handleEvent(this, event);
    }

    @Override
    public final void onEventData(BaseDialog event, String data) {
        fragment.onDialogData(event, data);
    }
}
