/*
 * Update prompt: the close button only dismisses, and the update button opens downloadUrl through
 * an ACTION_VIEW intent before dismissing.
 */
package app.client.core.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixrotor.client.R;

import app.lib.base.BaseDialog;

/**
 * 升级对话框：版本、更新内容，点击更新打开下载地址；不可取消时隐藏关闭按钮
 */
public final class UpdateDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> {

        public String downloadUrl;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_update);
            setAnimStyle(app.lib.base.style.AnimStyle.CENTER);
            setOnClickListener(R.id.tv_update_close, (dialog, view) -> dialog.dismiss());
            setOnClickListener(R.id.tv_update_update, (dialog, view) -> {
                // downloadUrl is read at tap time, so setDownloadUrl may be called after create().
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                dialog.dismiss();
            });
        }

        /**
         * Writes the version text into tv_update_name.
         */
        public Builder setTitle(CharSequence version) {
            return setText(R.id.tv_update_name, version);
        }

        public Builder setContent(CharSequence text) {
            return setText(R.id.tv_update_content, text);
        }

        public Builder setDownloadUrl(String url) {
            downloadUrl = url;
            return this;
        }

        @Override
        public Builder setCancelable(boolean cancelable) {
            // With false, the close button is hidden and back no longer dismisses, which leaves
            // update as the only way out; true restores both. The layout must already be set, and
            // the constructor does that.
            setVisibility(R.id.tv_update_close, cancelable ? View.VISIBLE : View.GONE);
            return super.setCancelable(cancelable);
        }
    }
}
