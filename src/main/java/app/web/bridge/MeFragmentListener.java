/*
 * Adapts a MeFragment to SpeechMenu.Callback: plain events go to SpeechMenuHelper.handleEvent
 * together with this listener, and selections are forwarded to the fragment's onMenuSelect.
 */
package app.web.bridge;

import com.ixrotor.client.ui.fragment.MeFragment;

import app.lib.base.BaseDialog;
import app.main.core.ui.dialog.SpeechMenu;
import app.main.core.ui.dialog.SpeechMenuHelper;

public final class MeFragmentListener implements SpeechMenu.Callback {

    private final MeFragment fragment;

    public MeFragmentListener(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(BaseDialog event) {
        SpeechMenuHelper.handleEvent(this, event);
    }

    @Override
    public final void onSelect(BaseDialog event) {
        fragment.onMenuSelect(event);
    }
}
