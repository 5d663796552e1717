/*
 * Builds a bottom sheet with one TextView row per Platform value, in enum order. Tapping a row
 * dismisses the dialog and calls UmengShare.share with the title, description, url and listener
 * the builder holds at that moment.
 */
package app.client.core.ui.dialog;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.umeng.Platform;
import com.hjq.umeng.UmengShare;
import com.ixrotor.client.R;

import app.lib.base.BaseDialog;

/**
 * 分享对话框：每个平台一行，点击后关闭并分享标题、描述和链接
 */
public final class ShareDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> {

        public String title, description, url;
        public int logo;
        public UmengShare.OnShareListener listener;

        /**
         * Needs an Activity because it serves as both the dialog's context and the argument passed
         * to UmengShare.share.
         */
        public Builder(Activity activity) {
            super(activity);
            setContentView(R.layout.dialog_share);
            // BOTTOM also switches BaseDialog to its bottom animation and a full-width window.
            setGravity(android.view.Gravity.BOTTOM);
            LinearLayout platforms = findViewById(R.id.ll_share_platforms);
            for (Platform platform : Platform.values()) {
                TextView item = new TextView(activity);
                item.setText(platform.title);
                // Padding is in pixels, so its on-screen size varies with screen density.
                item.setPadding(40, 30, 40, 30);
                item.setOnClickListener(v -> {
                    dismiss();
                    // The fields are read when the row is tapped, so setters called after
                    // construction, or even after show(), still take effect.
                    UmengShare.share(activity, platform, title, description, url, listener);
                });
                platforms.addView(item);
            }
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setLogo(int id) {
            logo = id;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setListener(UmengShare.OnShareListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
