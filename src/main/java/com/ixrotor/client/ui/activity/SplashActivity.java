/*
 * Shows a launch screen that springs the app logo into view, then decides whether the app may
 * continue. After 300 ms, a stored first-launch flag chooses between a privacy consent dialog and
 * a Bluetooth check, and confirming the dialog clears the flag and runs that same check. The check
 * enters the main screen after one second if the BLE manager already reports a connection;
 * otherwise it asks the system to enable Bluetooth, and onActivityResult either proceeds or closes
 * the activity.
 */
package com.ixrotor.client.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.airbnb.lottie.LottieAnimationView;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.widget.view.SlantedTextView;
import com.ixrotor.client.R;
import com.ixrotor.client.app.AppActivity;
import com.ixrotor.client.app.AppApplication;

import app.client.core.config.AppConfig;
import app.device.BleManager;
import app.device.Constants;
import app.device.SpUtils;
import app.client.core.widget.SpringInterpolator;
import app.lib.base.BaseDialog;
import app.lib.base.style.AnimStyle;

public final class SplashActivity extends AppActivity {

    public static final String TAG = "SplashActivity";
    /**
     * Request code that onActivityResult matches to recognise the reply from the system
     * enable-Bluetooth prompt.
     */
    public static final int REQUEST_ENABLE_BLUETOOTH = 1;

    public ImageView mLogoView;
    public LottieAnimationView mLottieView;
    public Button mStartButton;

    /** 调试标识 */
    public SlantedTextView mDebugView;

    @Override
    public int getLayoutId() {
        return R.layout.splash_activity;
    }

    @Override
    public void initView() {
        mLottieView = findViewById(R.id.lav_splash_lottie);
        mDebugView = findViewById(R.id.iv_splash_debug);
        mLogoView = findViewById(R.id.iv_app_icon);
        mStartButton = findViewById(R.id.btn_start);
        // Hidden at start; if it is shown, a tap enters the main screen directly and skips the
        // consent and Bluetooth steps.
        mStartButton.setVisibility(View.GONE);
        mLottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener removes itself at the first animation end, so it fires at most
                // once.
                mLottieView.removeAnimatorListener(this);
            }
        });
        mStartButton.setOnClickListener(v -> {
            enterMainScreen();
        });
    }

    @Override
    public void initData() {
        // 如果是调试模式，就显示调试图标
        mDebugView.setText(AppConfig.getBuildType().toUpperCase());
        // The label text is set from the build type in every build; only visibility depends on
        // debug mode, and INVISIBLE keeps the label's layout space.
        if (AppConfig.isDebug()) {
            mDebugView.setVisibility(View.VISIBLE);
        } else {
            mDebugView.setVisibility(View.INVISIBLE);
        }
        // Everything in this block runs once, 300 ms after initData.
        postDelayed(() -> {
            mLogoView.setBackgroundResource(R.drawable.app_icon);
            // Both axes scale together from 0.1 to 1.2 over 1000 ms, so the logo grows from a
            // tenth of its size and ends at 1.2 times its size.
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mLogoView, "scaleX", 0.1F, 1.2F);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mLogoView, "scaleY", 0.1F, 1.2F);
            AnimatorSet mAnimatorSet = new AnimatorSet();
            //设置动画时间
            mAnimatorSet.setDuration(1000);
            //设置插值器
            mAnimatorSet.setInterpolator(new SpringInterpolator(0.6f));
            //设置动画同时执行
            mAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator);
            mAnimatorSet.start();
            // Defaults to 1 when nothing is stored, so a fresh install shows the privacy dialog;
            // only confirming it saves 0, and later launches then go straight to the Bluetooth
            // check.
            Integer ifFirst = SpUtils.getValue("is_first_launch", 1);
            if(ifFirst == 1){
                showPrivacyDialog();
            }else{
                checkBleDevice();
            }
        }, 300);
    }

    @Override
    public void handleLaunchIntent() {
        // 不是任务栈的根且由桌面图标启动时，直接关闭当前页面
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    Intent.ACTION_MAIN.equals(intent.getAction())) {
                finish();
                return;
            }
        }
        super.handleLaunchIntent();
    }

    @NonNull
    @Override
    public ImmersionBar getStatusBarConfig() {
        // Hides both the status and navigation bars for a full-screen splash.
        return super.getStatusBarConfig().hideBar(BarHide.FLAG_HIDE_BAR);
    }

    /**
     * The back key is swallowed, so it never closes the splash.
     */
    @Override
    public void onBackPressed() {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes only reach super. RESULT_OK enters the main screen after one second;
        // any other result, such as the user declining, finishes the activity without entering the
        // app.
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            if (resultCode == Activity.RESULT_OK) {
                postDelayed(this::enterMainScreen, 1000);
            } else {
                finish();
            }
        }
    }

    @Deprecated
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void checkBleDevice() {
        Log.i(TAG, "start checkBleDevice");
        BleManager mBLEManager = BleManager.getInstance();
        boolean isConnected = mBLEManager.isConnected();
        if (isConnected) {
            postDelayed(this::enterMainScreen, 1000);
        } else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);
        }
    }

    private void showPrivacyDialog() {
        // The span covers the whole string, from 0 to its length, and a tap on it opens the
        // privacy policy in BrowserActivity.
        String text = getString(R.string.privacy_data);
        SpannableString spannableString = new SpannableString(text);
        // 1.设置span
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // span被点击的时候调用
                BrowserActivity.start(getActivity(), Constants.PRIVACY_POLICY_URL);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                //设置颜色
                super.updateDrawState(ds);
                ds.setFakeBoldText(true);
                ds.setColor(Color.argb(255, 38, 157, 241));
                //去掉下划线
                ds.setUnderlineText(false);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Back presses and outside taps cannot dismiss the dialog, so the user must choose confirm
        // or cancel; both privacy links open the same policy URL.
        new BaseDialog.Builder<>(this)
                .setContentView(R.layout.dialog_accept)
                .setAnimStyle(AnimStyle.CENTER)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setOnClickListener(R.id.tv_privacy_data, (dialog, view) -> BrowserActivity.start(getActivity(), Constants.PRIVACY_POLICY_URL))
                .setOnClickListener(R.id.tv_privacy_user, (dialog, view) -> BrowserActivity.start(getActivity(), Constants.PRIVACY_POLICY_URL))
                .setOnClickListener(R.id.tv_ui_confirm, (dialog, view) -> {
                    // The flag is saved before dismissing so later launches skip the dialog, and
                    // then the Bluetooth check continues the flow.
                    SpUtils.saveValue("is_first_launch", 0);
                    dialog.dismiss();
                    checkBleDevice();
                })
                .setOnClickListener(R.id.tv_ui_cancel, (dialog, view) -> {
                    dialog.dismiss();
                    // Cancelling closes the splash without saving the flag, so the dialog appears
                    // again on the next launch.
                    finish();
                })
                .show();
    }

    /**
     * 进入主界面
     */
    private void enterMainScreen() {
        // Application-level setup runs just before MainActivity starts, and finishing afterwards
        // keeps the splash off the back stack.
        AppApplication.initBeforeMain();
        MainActivity.start(getContext());
        finish();
    }
}
