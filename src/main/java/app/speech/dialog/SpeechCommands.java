/*
 * Turns recognised speech into device command codes and runs the listening dialog. COMMANDS is an
 * ordered keyword table filled once in the static block, and toCommand scans it in insertion
 * order; the first keyword found in the text decides the code. SpeechDialog shows the dialog and
 * starts the recognizer with itself as listener. It shows partial text as it arrives, then on the
 * final result either sends the code through BleManager or toasts that the text was not
 * understood. setRecognizer must be called before onStart or the cancel button, since both use the
 * recognizer.
 */
package app.speech.dialog;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.ixrotor.client.R;

import app.device.BleManager;
import app.lib.base.BaseDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 语音控制：把听到的话变成遥控命令发给设备
 */
public final class SpeechCommands {

    /**
     * Chinese numerals for gears one to six; position i gives gear code 161 + i.
     */
    private static final String[] NUMBERS = {"一", "二", "三", "四", "五", "六"};
    /** 语句中的关键词和命令码，按顺序匹配 */
    public static final Map<String, Integer> COMMANDS = new LinkedHashMap<>();

    static {
        COMMANDS.put("关灯", 2);
        COMMANDS.put("开灯", 3);
        COMMANDS.put("关风扇", 4);
        COMMANDS.put("开风扇", 5);
        COMMANDS.put("正转", 6);
        COMMANDS.put("反转", 7);
        COMMANDS.put("自然风", 8);
        COMMANDS.put("睡眠风", 17);
        COMMANDS.put("一小时", 177);
        COMMANDS.put("两小时", 178);
        COMMANDS.put("四小时", 180);
        // Each gear gets two keys with the same code, the numeral form and the digit form: i = 2
        // stores 三档 and 3档, both mapped to 163.
        for (int i = 0; i < NUMBERS.length; i++) {
            COMMANDS.put(NUMBERS[i] + "档", 161 + i);
            COMMANDS.put((i + 1) + "档", 161 + i);
        }
        // Put last, so a sentence that names the power and also another keyword resolves to that
        // other keyword's code.
        COMMANDS.put("电源", 0);
    }

    /** The command code for what was said, or -1. */
    public static int toCommand(String text) {
        // Insertion order decides ties: 开灯一小时 matches 开灯 first and returns 3, not 177. text must
        // not be null, since contains is called on it; if no keyword is found the result is -1.
        for (Map.Entry<String, Integer> entry : COMMANDS.entrySet()) {
            if (text.contains(entry.getKey())) {
                return entry.getValue();
            }
        }
        return -1;
    }

    /**
     * Reached only from the cancel button, after the recognizer is cancelled and the dialog
     * dismissed.
     */
    public interface CommandCallback {
        /** 对话框被取消 */
        void onResult2(BaseDialog dialog);
    }

    public static final class SpeechDialog implements RecognizerListener {

        public final Activity activity;
        public final BaseDialog.Builder<?> builder;
        public SpeechRecognizer recognizer;
        public CommandCallback callback;

        public SpeechDialog(Activity activity) {
            this.activity = activity;
            // The dialog is built once per SpeechDialog and reused by every onStart; cancel stops
            // recognition, then dismisses, then notifies the callback if one is set.
            builder = new BaseDialog.Builder<>(activity)
                    .setContentView(R.layout.dialog_speech)
                    .setOnClickListener(R.id.tv_ui_cancel, (dialog, view) -> {
                        recognizer.cancel();
                        dialog.dismiss();
                        if (callback != null) callback.onResult2(dialog);
                    });
        }

        public SpeechDialog setRecognizer(SpeechRecognizer recognizer) {
            this.recognizer = recognizer;
            return this;
        }

        public SpeechDialog setResultCallback(CommandCallback callback) {
            this.callback = callback;
            return this;
        }

        /** Shows the dialog and listens. */
        public void onStart() {
            // Clears text left from the previous session before the dialog is shown.
            builder.setText(R.id.tv_speech_text, "");
            builder.show();
            int code = recognizer.startListening(this);
            // A start failure closes the dialog again and shows the error code in a toast; no
            // callback is called.
            if (code != ErrorCode.SUCCESS) {
                builder.dismiss();
                toast(activity.getString(R.string.speech_start_failed, code));
            }
        }

        public void onStop() {
            recognizer.stopListening();
            builder.dismiss();
        }

        public void releaseRecognizer() {
            recognizer.destroy();
        }

        @Override
        public void onResult(String text, boolean isLast) {
            ((TextView) builder.findViewById(R.id.tv_speech_text)).setText(text);
            // Partial results only update the shown text; the last one also closes the dialog and
            // is matched against COMMANDS.
            if (!isLast) {
                return;
            }
            builder.dismiss();
            int command = toCommand(text);
            if (command == -1) {
                toast(activity.getString(R.string.speech_unknown, text));
            } else {
                // The matched code goes to the device through BleManager's shared instance.
                BleManager.getInstance().sendCmd(command);
            }
        }

        @Override
        public void onError(int code) {
            // Any recognition error closes the dialog and shows its code; nothing is sent.
            builder.dismiss();
            toast(activity.getString(R.string.speech_error, code));
        }

        private void toast(String text) {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }
}
