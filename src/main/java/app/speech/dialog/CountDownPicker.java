/*
 * Bottom sheet with hour and minute NumberPickers: confirm dismisses and then calls the listener,
 * and cancel only dismisses. The listener receives only the dialog, so the chosen time is read
 * from the public hoursPicker and minutesPicker fields.
 */
package app.speech.dialog;

import android.content.Context;
import android.widget.NumberPicker;

import com.ixrotor.client.R;

import app.lib.base.BaseDialog;

/**
 * 倒计时选择：小时和分钟，确定时关闭并回调
 */
public final class CountDownPicker {

    public interface OnTimeSelectListener {
        void onSelected(BaseDialog dialog);
    }

    public static final class Builder extends BaseDialog.Builder<Builder> {

        public final NumberPicker hoursPicker, minutesPicker;
        public OnTimeSelectListener listener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_count_down);
            setGravity(android.view.Gravity.BOTTOM);
            hoursPicker = findViewById(R.id.np_count_down_hours);
            // The 0–23 range relies on NumberPicker's default minimum of 0; minutes likewise run
            // 0–59.
            hoursPicker.setMaxValue(23);
            minutesPicker = findViewById(R.id.np_count_down_minutes);
            minutesPicker.setMaxValue(59);
            setOnClickListener(R.id.tv_ui_cancel, (dialog, view) -> dialog.dismiss());
            // listener is read at tap time and may stay null, in which case confirm only closes
            // the dialog.
            setOnClickListener(R.id.tv_ui_confirm, (dialog, view) -> {
                dialog.dismiss();
                if (listener != null) listener.onSelected(dialog);
            });
        }

        public Builder setListener(OnTimeSelectListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
