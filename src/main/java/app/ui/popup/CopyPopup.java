/*
 * Builds a popup window whose content is the copy_popup layout, set once in the constructor; every
 * other option comes from the inherited builder.
 */
package app.ui.popup;

import android.content.Context;

import com.ixrotor.client.R;

import app.lib.base.BasePopupWindow;

public final class CopyPopup {

    public static final class CopyPopupBuilder extends BasePopupWindow.Builder<CopyPopupBuilder> {

        public CopyPopupBuilder(Context context) {
            super(context);
            setContentLayout(R.layout.copy_popup);
        }
    }
}
