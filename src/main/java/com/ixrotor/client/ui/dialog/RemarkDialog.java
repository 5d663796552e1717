/*
 * Builder for a text-input dialog. The constructor inflates the input layout, keeps the EditText
 * and wires both buttons; the setters fill in the dialog and return the builder for chaining.
 * Confirm dismisses first and then hands the current text to the callback, if one is set; cancel
 * only dismisses.
 */
package com.ixrotor.client.ui.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

import com.ixrotor.client.R;

import app.lib.base.BaseDialog;

/**
 * 备注输入对话框：标题、文字、提示和最大长度；确定时关闭并交出输入的文字
 */
public final class RemarkDialog {

    public interface OnConfirmListener {
        void onConfirm(BaseDialog dialog, String content);
    }

    public static class Builder extends BaseDialog.Builder<Builder> {

        public final EditText inputView;
        public OnConfirmListener callback;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_input);
            setAnimStyle(app.lib.base.style.AnimStyle.CENTER);
            inputView = findViewById(R.id.et_input_message);
            setOnClickListener(R.id.tv_ui_cancel, (dialog, view) -> dialog.dismiss());
            setOnClickListener(R.id.tv_ui_confirm, (dialog, view) -> {
                dialog.dismiss();
                if (callback != null) callback.onConfirm(dialog, inputView.getText().toString());
            });
        }

        public Builder setTitle(CharSequence title) {
            return setText(R.id.tv_input_title, title);
        }

        public Builder setContent(CharSequence text) {
            inputView.setText(text);
            return this;
        }

        public Builder setHint(CharSequence hint) {
            inputView.setHint(hint);
            return this;
        }

        public Builder setMaxLength(int length) {
            // Replaces any filters already set on the input.
            inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
            // Setting the text again runs it through the new filter, so text set earlier is cut:
            // abcdef with length 4 becomes abcd.
            inputView.setText(inputView.getText());
            return this;
        }

        public Builder setCallback(OnConfirmListener callback) {
            this.callback = callback;
            return this;
        }
    }
}
