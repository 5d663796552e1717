/*
 * Feedback form. The send button calls sendMessage, which builds a join point for itself and runs
 * through LogAspect.around, so each send is logged with its duration. aroundBody does the work on
 * the given fragment: it rejects empty trimmed text and posts the content, stored mobileId and
 * userId as JSON to the feedback endpoint. The reply is handled on the content view's UI thread. A
 * result code of 1 clears the input and shows success; any other code or an error shows failure.
 */
package com.ixrotor.client.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ixrotor.client.R;
import com.ixrotor.client.aop.LogAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

import app.device.Constants;
import app.device.HttpUtil;
import app.device.ResultCallback;
import app.device.SpUtils;
import app.device.UserManager;
import app.web.bridge.MessageShowCall;

/**
 * 意见反馈：输入内容后提交到反馈接口
 */
public final class MessageFragment extends Fragment {

    private static final Factory FACTORY = new Factory("MessageFragment.java", MessageFragment.class);
    /**
     * Describes sendMessage; each call's join point carries this fragment as both this and target.
     */
    private static final JoinPoint.StaticPart SEND_MESSAGE = FACTORY.makeSJP(JoinPoint.METHOD_EXECUTION,
            FACTORY.makeMethodSig("1", "sendMessage", MessageFragment.class, "", "", "", "void"), 60);

    public EditText contentView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        contentView = view.findViewById(R.id.et_message_content);
        view.findViewById(R.id.btn_message_send).setOnClickListener(v -> sendMessage());
        return view;
    }

    public void sendMessage() {
        JoinPoint joinPoint = Factory.makeJP(SEND_MESSAGE, this, this);
        LogAspect.aspectOf().around(new MessageShowCall(new Object[]{this, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    public static void aroundBody(MessageFragment fragment, JoinPoint joinPoint) {
        String content = fragment.contentView.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            fragment.toast(R.string.feedback_empty);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
            // Falls back to the default given here when no mobileId is stored.
            json.put("mobileId", SpUtils.getValue(UserManager.KEY_MOBILE_ID, ""));
            json.put("userId", UserManager.getInstance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtil.postJson(Constants.FEEDBACK_API_URL, json.toString(), new ResultCallback() {
            @Override
            public void onResult(int resultCode, JSONObject response) {
                // View.post runs the block on the view's UI thread, which the view and toast calls
                // need.
                fragment.contentView.post(() -> {
                    if (resultCode == 1) {
                        fragment.contentView.setText("");
                    }
                    // The toast follows the clear, so on success the form is emptied and then the
                    // success message shows.
                    fragment.toast(resultCode == 1 ? R.string.feedback_success : R.string.feedback_failed);
                });
            }

            @Override
            public void onError(int error) {
                fragment.contentView.post(() -> fragment.toast(R.string.feedback_failed));
            }
        });
    }

    private void toast(int id) {
        // Uses the content view's context rather than the fragment's.
        Toast.makeText(contentView.getContext(), id, Toast.LENGTH_SHORT).show();
    }
}
