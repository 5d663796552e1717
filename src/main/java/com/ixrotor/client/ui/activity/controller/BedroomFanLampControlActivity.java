/*
 * Drives a remote-control screen for one stored fan-and-lamp device over BLE. Button clicks, gear
 * picks and slider drags become numeric commands sent through BleManager. The device's replies
 * arrive as "action.ble.notify" broadcasts and are handled by BleNotifyReceiver. Long replies
 * carry a full status snapshot (light, gear, timer, rotation, brightness, temp) that rewrites the
 * fanOn, lightOn, rotateStatus and timingStatus fields and the widgets. Short replies report the
 * result of one command, named by cmdId. The reply handlers use the views bound in initView, and
 * leaving the screen in onStop tears the session down and finishes the activity.
 */
package com.ixrotor.client.ui.activity.controller;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.ixrotor.client.R;
import com.ixrotor.client.app.AppActivity;
import com.ixrotor.client.bean.DeviceInfo;
import com.ixrotor.client.widget.HorizontalselectedView;
import com.ixrotor.client.widget.RemoteButtonHorView;
import com.ixrotor.client.widget.RemoteButtonView;

import app.lib.base.BaseDialog;
import app.device.BleManager;
import app.device.DeviceListManager;
import com.ixrotor.client.ui.dialog.RemarkDialog;
import app.speech.dialog.SpeechCommands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Screen state lives in the fields below and is changed only by UI callbacks and by the receiver,
 * which registerReceiver without a Handler runs on the main thread, so no locking is needed.
 */
public class BedroomFanLampControlActivity extends AppActivity {

    public static final String TAG = "FanLampControlActivity";
    /**
     * onClick drops any click that arrives less than this many milliseconds after the last
     * accepted one. For example, if a click is accepted at 1000 ms, a tap at 1400 ms (diff 400) is
     * ignored and a tap at 1600 ms is accepted.
     */
    public static final int CLICK_INTERVAL_MS = 600; // 最小点击间隔（毫秒）
    /**
     * Compared against SystemClock.uptimeMillis, which counts from boot and does not jump when the
     * wall clock changes.
     */
    private long lastClickTime = 0; // 上次点击时间
    /**
     * Stays 0 until the first too-fast click shows its toast, then becomes 1. Only initView sets
     * it back to 0, so the warning appears at most once per screen.
     */
    private int clickWarningShown = 0;

    private BaseDialog dialog;
    private DeviceInfo deviceInfo;
    private TextView titleTextView;
    private ImageView backImageView;
    private ImageView editRemarkImageView;
    private ImageView speechImageView;
    private Vibrator vibrator;

    /**
     * Created once in initData; onStop unregisters it only when the field is not null.
     */
    BleNotifyReceiver bleReceiver;

    // 风扇开关状态
    private boolean fanOn = false;
    /**
     * Light state as last reported by the device. onClick reads it to pick command 2 or 3 for the
     * light button, and together with fanOn it decides whether the power button stays enabled
     * after a short reply.
     */
    private boolean lightOn = false;
    // 定时状态与风扇旋转状态 rotateStatus
    private int timingStatus = 0;
    /**
     * Rotation code from the device. When a fan-on or gear command is sent while the fan is off,
     * it is set locally to 6 so that refreshFanState spins the icon forward when the reply
     * arrives.
     */
    private int rotateStatus = 0;
    private RemoteButtonView powerButton;
    private RemoteButtonView lightPowerButton;
    private RemoteButtonView sleepWindButton;
    private RemoteButtonHorView timing1HourButton;
    private RemoteButtonHorView timing2HourButton;
    private RemoteButtonHorView timing4HourButton;
    private SeekBar brightnessSeekBar;
    private SeekBar tempSeekBar;
    /**
     * True only between the user's touch start and touch stop on the slider. onProgressChanged
     * sends only then, and status frames leave the slider alone then, so device echoes do not
     * fight the finger.
     */
    private boolean brightnessTracking;
    private boolean tempTracking;
    /**
     * Built lazily by whichever runs first, the speech button or onRightClick, and reused after
     * that. Whichever builds it decides the result callback: the button's does nothing, and
     * onRightClick's shows a toast. onStop stops the dialog and releases its recognizer.
     */
    public SpeechCommands.SpeechDialog speechDialog;
    // 风扇正转/反转动画
    private RotateAnimation forwardAnimation = null;
    /**
     * Both animations are created on the first startFanRotation call and reused. Forward turns
     * from 0 to 360 degrees and reverse from 360 to 0, both around the view's centre.
     */
    private RotateAnimation reverseAnimation = null;
    private Runnable statusRunnable; // 状态轮询任务
    private ImageView fanSwitchImage; // 风扇开关图片
    private TextView fanFlagText; // 风扇开关标志
    /**
     * Horizontal picker holding gears "1" to "6". gearToCommand turns its selected string into
     * commands 161 to 166, and setFanGearUi sets it back from status frames.
     */
    private HorizontalselectedView gearsView;

    /**
     * Receives the speech recognizer's init result; any nonzero code counts as failure and is
     * shown to the user with the code.
     */
    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != 0) {
                toast((CharSequence) ("初始化失败，错误码：" + code
                        + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案"));
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_bedroom_fanlamp_control;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerConnectionListener();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                BleManager.getInstance().sendCmd(10);
            }
        }, 600);
    }

    @Override
    public void initView() {
        // Gear labels are exactly the strings "1" to "6", the only values gearToCommand and
        // setFanGearUi translate.
        List<String> data = new ArrayList<>();
        data.add("1");
        data.add("2");
        data.add("3");
        data.add("4");
        data.add("5");
        data.add("6");

        gearsView = findViewById(R.id.gears_view);
        gearsView.setData(data);

        // -1 marks a missing extra and closes the screen. A present index is used as-is to read
        // the device list, so it must point into that list.
        final int extraIndex = getIntent().getIntExtra("deviceIndex", -1);
        if (extraIndex == -1) {
            finish();
            return;
        }
        deviceInfo = DeviceListManager.getDevices().get(extraIndex);
        // A null entry or one without an id also closes the screen before the remaining views are
        // bound.
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.id)) {
            finish();
            return;
        }

        // 绑定基本控件
        titleTextView = findViewById(R.id.title_textView);
        editRemarkImageView = findViewById(R.id.btn_edit_remark);
        speechImageView = findViewById(R.id.btn_speech);
        backImageView = findViewById(R.id.back_imageView);

        // The title falls back from remark to device name to the app name. For example, an empty
        // remark and the name "Fan" give "Fan".
        String title = deviceInfo.devRemark;
        if (TextUtils.isEmpty(title)) {
            title = deviceInfo.devName;
        }
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.app_name);
        }
        titleTextView.setText(title);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        clickWarningShown = 0;

        powerButton = findViewById(R.id.btn_power);
        lightPowerButton = findViewById(R.id.btn_light_power);
        sleepWindButton = findViewById(R.id.btn_sleep_wind);
        timing1HourButton = findViewById(R.id.btn_timing_1_hour);
        timing2HourButton = findViewById(R.id.btn_timing_2_hour);
        timing4HourButton = findViewById(R.id.btn_timing_4_hour);
        brightnessSeekBar = findViewById(R.id.seekBar_brightness);
        tempSeekBar = findViewById(R.id.seekBar_temp);
        fanSwitchImage = findViewById(R.id.btn_fan_switch);
        fanFlagText = findViewById(R.id.tv_fan_flag);

        // A gear pick while the fan is off presets rotateStatus to 6 so the next refreshFanState
        // spins the icon forward. The picked label goes out as its command, for example "4" sends
        // 164.
        gearsView.setOnValueChangeListener(new HorizontalselectedView.OnValueChangeListener() {
            @Override
            public void onValueChange(String value) {
                Log.d("onValueChange",
                        "rotateStatus = " + rotateStatus
                                + ", isFanOn = " + fanOn);
                if (!fanOn) {
                    rotateStatus = 6;
                }
                int command = gearToCommand(value);
                BleManager.getInstance().sendCmd(command);
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the base class's onBackPressed directly rather than going through this
                // class's override, which only delegates anyway.
                BedroomFanLampControlActivity.super.onBackPressed();
            }
        });

        speechImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (speechDialog == null) {

                    // 1.创建SpeechRecognizer对象,第二个参数:初始化监听器
                    SpeechRecognizer mIat = SpeechRecognizer.createRecognizer(BedroomFanLampControlActivity.this,
                            initListener);
                    // 2, 语音转文字的对象的显示,设置属性
                    speechDialog = new SpeechCommands.SpeechDialog(BedroomFanLampControlActivity.this)
                            .setRecognizer(mIat)
                            .setResultCallback(new SpeechCommands.CommandCallback() {
                                @Override
                                public void onResult2(BaseDialog controller) {
                                }
                            });
                }
                speechDialog.onStart();
            }
        });

        editRemarkImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefills the current remark or, when it is empty, the device name. Input is
                // capped at 12 characters.
                new RemarkDialog.Builder(BedroomFanLampControlActivity.this)
                        .setTitle(getString(R.string.add_remark))
                        .setContent(TextUtils.isEmpty(deviceInfo.devRemark) ? deviceInfo.devName : deviceInfo.devRemark)
                        .setHint(getString(R.string.add_remark))
                        .setMaxLength(12)
                        .setCallback((ctr, remark) -> onRemarkSaved(ctr, remark))
                        .show();
            }

            // Only the in-memory device changes here. It is persisted by saveDevices in onStop.
            public void onRemarkSaved(final BaseDialog ctr, final String remark) {
                deviceInfo.devRemark = remark;
                // The new remark goes to the title bar through getTitleBar, not to titleTextView,
                // which initView filled.
                getTitleBar().setTitle(remark);
            }
        });

        // 注册点击事件
        setOnClickListener(new int[]{
                R.id.btn_power,
                R.id.btn_light_power,
                R.id.btn_sleep_wind,
                R.id.btn_fan_switch,
                R.id.btn_timing_1_hour,
                R.id.btn_timing_2_hour,
                R.id.btn_timing_4_hour,
        });

        // 初始化 UI 状态
        sleepWindButton.setEnabled(false);
        timing1HourButton.setEnabled(false);
        timing2HourButton.setEnabled(false);
        timing4HourButton.setEnabled(false);
        powerButton.setEnabled(false);

        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("onProgressChanged", "mBrightnessSeekBar -- " + progress);
                if (!brightnessTracking)
                    return; // 仅在用户拖动时发送
                // Every progress step during a drag sends command 9 with the new value, so one
                // drag can send many commands.
                BleManager.getInstance().sendCommand(9, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d("onProgressChanged", "mBrightnessSeekBar -- " + "onStartTrackingTouch , getProgress = " + seekBar.getProgress());
                brightnessTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("onProgressChanged", "mBrightnessSeekBar -- " + "onStopTrackingTouch , getProgress = " + seekBar.getProgress());
                brightnessTracking = false;
            }
        });

        tempSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!tempTracking)
                    return; // 仅在用户拖动时发送
                // Same pattern as brightness, but with command 16: each step of a user drag sends
                // one command.
                BleManager.getInstance().sendCommand(16, progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tempTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tempTracking = false;
            }
        });
        // 初始化滑块为禁用
        configureSeekBar(0, brightnessSeekBar);
        configureSeekBar(0, tempSeekBar);
    }

    @Override
    public void onRightClick(View v) {
        // Same lazy build as the speech button, but the callback here shows a toast when the
        // dialog reports its result.
        if (speechDialog == null) {

            // 1.创建SpeechRecognizer对象,第二个参数:初始化监听器
            SpeechRecognizer mIat = SpeechRecognizer.createRecognizer(BedroomFanLampControlActivity.this, initListener);

            // 2, 语音转文字的对象的显示,设置属性
            speechDialog = new SpeechCommands.SpeechDialog(BedroomFanLampControlActivity.this)
                    .setRecognizer(mIat)
                    .setResultCallback(new SpeechCommands.CommandCallback() {

                        @Override
                        public void onResult2(BaseDialog controller) {
                            toast((CharSequence) "取消了");
                        }
                    });
        }
        speechDialog.onStart();

    }

    /**
     * Called whenever the fan is reported or applied as off, so the icon stops spinning and shows
     * the off image.
     */
    private void resetFanIcon() {
        // 停止动画并重置为默认图标
        fanSwitchImage.clearAnimation();
        fanSwitchImage.setImageResource(R.drawable.icon_fan);
    }

    @Override
    public void initData() {
        // Sends command 1 right away, then registers the receiver as not exported so only
        // broadcasts from within the app reach it, and finally asks for any missing permissions.
        BleManager.getInstance().sendCmd(1);
        if (bleReceiver == null) {
            bleReceiver = new BleNotifyReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("action.ble.notify");
        registerReceiver(bleReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        requestAudioPermissions();
    }

    /**
     * Collects only the permissions not yet granted and requests them with code 123. When all are
     * already granted, no prompt appears.
     */
    private void requestAudioPermissions() {
        final String[] permissions = new String[] {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        final List<String> needApply = new ArrayList<>();
        for (String p : permissions) {
            int res = ContextCompat.checkSelfPermission(this, p);
            if (res != PackageManager.PERMISSION_GRANTED) {
                needApply.add(p);
            }
        }
        // Sized to the missing list so toArray fills this array instead of allocating a new one.
        final String[] requestPermissions = new String[needApply.size()];
        if (!needApply.isEmpty()) {
            ActivityCompat.requestPermissions(this, needApply.toArray(requestPermissions), 123);
        }
    }

    /**
     * Leaving the screen always finishes it. The receiver is unregistered, devices are saved, all
     * BLE connections are dropped and the recognizer is released. A pause alone, such as the
     * permission prompt over the screen, keeps it.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Paired with registerConnectionListener in onResume, which runs again on each return to
        // the screen.
        unregisterConnectionListener();
        DeviceListManager.saveDevices();
        if (bleReceiver != null) {
            unregisterReceiver(bleReceiver);
        }

        // Removes any pending poll before the BLE connections are dropped.
        stopStatusPolling();
        BleManager.getInstance().disconnectAll();
        if (speechDialog != null) {
            speechDialog.onStop();
            speechDialog.releaseRecognizer();
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // 防误触：检查点击间隔
        long currentTime = SystemClock.uptimeMillis();
        long timeDiff = currentTime - lastClickTime;
        
        if (timeDiff < CLICK_INTERVAL_MS) {
            // 点击太快，给出提示并忽略此次点击
            if (clickWarningShown == 0) {
                toast(R.string.click_too_fast);
                clickWarningShown = 1;
            }
            return;
        }
        
        // 更新最后点击时间
        lastClickTime = currentTime;
        
        // 触发震动反馈
        vibrator.vibrate(100);
        
        // -1 means no command, so a click from an unmapped view only vibrates.
        int btnType = -1;
        if (v.getId() == R.id.btn_power) {
            btnType = 0;

        } else if (v.getId() == R.id.btn_light_power) {
            // 根据灯的当前状态发送开或关
            btnType = lightOn ? 2 : 3;

        } else if (v.getId() == R.id.btn_sleep_wind) {
            btnType = 17;
        } else if (v.getId() == R.id.btn_fan_switch) {
            // 风扇开着则关闭，否则按当前档位打开
            if (fanOn) {
                btnType = 4;
            } else {
                rotateStatus = 6;
                String val = gearsView.getSelectedString();
                btnType = gearToCommand(val);
            }
        } else if (v.getId() == R.id.btn_timing_1_hour) {
            // Timer codes are 177, 178 and 180 for the 1, 2 and 4 hour buttons. The reply handler
            // treats a repeat of the active timer as a cancel.
            btnType = 177;
        } else if (v.getId() == R.id.btn_timing_2_hour) {
            btnType = 178;
        } else if (v.getId() == R.id.btn_timing_4_hour) {
            btnType = 180;
        }
        if (btnType != -1) {
            BleManager.getInstance().sendCmd(btnType);
        }

    }

    private void startStatusPolling() {
        if (statusRunnable == null) {
            statusRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("statusTask", "查询档位--");
                    BleManager.getInstance().sendCmd(10);
                }
            };
        }
        postDelayed(statusRunnable, 5000);
    }

    /**
     * The null check makes a second call do nothing. Clearing the field means a later start builds
     * a fresh task.
     */
    private void stopStatusPolling() {
        if (statusRunnable != null) {
            removeCallbacks(statusRunnable);
            statusRunnable = null;
        }
    }

    private void applyFanCommand(int command) {
        // Maps a rotation code onto the icon. While fanOn is true, 6 spins forward, 7 spins in
        // reverse, and 17 spins forward and lights the sleep wind button; any other code only
        // clears that button. When the fan is off, it stops the icon. Callers run refreshFanState
        // first so fanOn is current.
        if (fanOn) {
            sleepWindButton.setActivated(false);
            if (command == 6) {
                startFanRotation(1);
                stopStatusPolling();
            } else if (command == 7) {
                startFanRotation(0);
                stopStatusPolling();
            } else if (command == 17) {
                sleepWindButton.setActivated(true);
                startFanRotation(1);
            }
        } else {
            sleepWindButton.setActivated(false);
            stopStatusPolling();
            resetFanIcon();
        }
    }

    private void applyTimingSelection(int timing) {
        // Clears all three timer buttons and then lights at most one. A code of 0, or any other
        // unknown code, leaves all three off while still being stored.
        this.timingStatus = timing;
        timing1HourButton.setActivated(false);
        timing2HourButton.setActivated(false);
        timing4HourButton.setActivated(false);
        if (timing == 177) {
            timing1HourButton.setActivated(true);
        } else if (timing == 178) {
            timing2HourButton.setActivated(true);
        } else if (timing == 180) {
            timing4HourButton.setActivated(true);
        }
    }

    // direction 为 0 时反转，否则正转
    private void startFanRotation(int direction) {
        // Each call starts over: it clears the old animation and swaps in the on icon before
        // choosing a direction.
        fanSwitchImage.clearAnimation();
        fanSwitchImage.setImageResource(R.drawable.icon_fan_on);
        if (this.forwardAnimation == null) {
            this.forwardAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                    Animation.RELATIVE_TO_SELF, 0.5F);
        }
        if (reverseAnimation == null) {
            reverseAnimation = new RotateAnimation(360.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                    Animation.RELATIVE_TO_SELF, 0.5F);
        }
        RotateAnimation animation = this.forwardAnimation;
        if (direction == 0) {
            animation = reverseAnimation;
        }
        // The settings are reapplied on every call because the two animation objects are shared.
        // Each turn is linear and lasts 1.5 s, repeats forever, and starts after 10 ms.
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setFillAfter(true);
        animation.setStartOffset(10L);
        fanSwitchImage.setAnimation(animation);
    }

    /**
     * Maps "1".."6" to 161..166 (gear plus 160); empty input and numbers outside 1..6 give -1. A
     * non-numeric string makes Integer.valueOf throw NumberFormatException, but the picker only
     * holds digits.
     */
    private int gearToCommand(String str) {
        if (TextUtils.isEmpty(str))
            return -1;
        int value = Integer.valueOf(str);
        int btnType = -1;
        if (value == 1) {
            btnType = 161;
        } else if (value == 2) {
            btnType = 162;
        } else if (value == 3) {
            btnType = 163;
        } else if (value == 4) {
            btnType = 164;
        } else if (value == 5) {
            btnType = 165;
        } else if (value == 6) {
            btnType = 166;
        }
        return btnType;
    }

    /**
     * Inverse of gearToCommand: 161..166 select gears 1..6. Any other code falls back to gear 1;
     * for example, fan code 4 with the light on shows "1".
     */
    private void setFanGearUi(int fanStatus) {
        int value = 1;
        if (fanStatus == 161) {
            value = 1;
        } else if (fanStatus == 162) {
            value = 2;
        } else if (fanStatus == 163) {
            value = 3;
        } else if (fanStatus == 164) {
            value = 4;
        } else if (fanStatus == 165) {
            value = 5;
        } else if (fanStatus == 166) {
            value = 6;
        }
        Log.d("setFanGearsStatus", "fanStatus = " + fanStatus + ", setCurrentValue = " + value);
        gearsView.setCurrentValue(value + "");
    }

    @Override
    public void onDeviceDisconnected(String address, int status) {
        // Any disconnect closes the screen after a toast; address and status are passed on only to
        // the base class.
        super.onDeviceDisconnected(address, status);
        toast((CharSequence) "设备已断连");
        finish();
    }

    private void configureSeekBar(int status, SeekBar seekBar) {

        // Status 1 enables the slider, uses the enabled thumb and resets progress to 50. Any other
        // status disables it, swaps the thumb and sets progress 1. The progress change fires
        // onProgressChanged, but the tracking flag is false then, so nothing is sent.
        if (status == 1) {
            seekBar.setClickable(true);
            seekBar.setEnabled(true);
            seekBar.setSelected(true);
            seekBar.setFocusable(true);
            seekBar.setThumb(getResources().getDrawable(R.drawable.icon_seekbar_enable_thumb));
            seekBar.setProgress(50);
        } else {
            seekBar.setClickable(false);
            seekBar.setEnabled(false);
            seekBar.setSelected(false);
            seekBar.setFocusable(false);
            seekBar.setThumb(getResources().getDrawable(R.drawable.icon_seekbar_unable_thumb));
            seekBar.setProgress(1);
        }
    }

    private void refreshFanState(boolean on) {
        // Stores fanOn and sets the sleep wind and timer buttons to match. The power button is
        // only ever enabled here; other code disables it.
        this.fanOn = on;
        sleepWindButton.setEnabled(on);
        timing1HourButton.setEnabled(on);
        timing2HourButton.setEnabled(on);
        timing4HourButton.setEnabled(on);
        if (on) {
            powerButton.setEnabled(on);
        }
        fanFlagText.setText(on ? R.string.remote_fan_flag_on : R.string.remote_fan_flag_off);
        // While the fan is on, rotateStatus 6 or 17 spins the icon forward, 7 spins it in reverse,
        // and any other value leaves the icon as it is.
        if (on) {
            int rotate = this.rotateStatus;
            if (rotate != 6 && rotate != 17) {
                if (rotate == 7) {
                    startFanRotation(0);
                }
            } else {
                startFanRotation(1);
            }
        } else {
            resetFanIcon();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Handles "action.ble.notify" broadcasts carrying a byte array "data" and an int "cmdId", and
     * drops frames shorter than 4 bytes.
     */
    public class BleNotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.ble.notify".equals(intent.getAction())) {
                byte[] data = intent.getByteArrayExtra("data");
                int cmdId = intent.getIntExtra("cmdId", -1);
                if (data == null || data.length < 4) {
                    return;
                }

                // A frame longer than 7 bytes is a full status snapshot. Byte 2 is the light, 3
                // the fan gear, 4 the timer, 5 the rotation, 6 the brightness and 7 the temp.
                if (data.length > 7) {
                    byte lightStatus = data[2];
                    // Java bytes are signed, so adding 256 restores the 0..255 range. For example,
                    // byte -95 becomes 161, which is gear 1. lightStatus stays signed, which is
                    // harmless because it is only compared with 2 and 3.
                    int fanStatus = data[3] >= 0 ? data[3] : data[3] + 256;
                    int timing = data[4] >= 0 ? data[4] : data[4] + 256;
                    int rotateStatus = data[5] >= 0 ? data[5] : data[5] + 256;
                    int brightPercent = data[6] >= 0 ? data[6] : data[6] + 256;
                    int tempPercent = data[7] >= 0 ? data[7] : data[7] + 256;
                    Log.d("onReceive", "data = " + Arrays.toString(data));
                    Log.d("onReceive", "lightStatus = " + lightStatus
                            + ", fanStatus = " + fanStatus
                            + ", timingStatus = " + timing
                            + ", rotateStatus = " + rotateStatus);
                    // The local rotateStatus shadows the field, so the qualified name is needed
                    // here.
                    BedroomFanLampControlActivity.this.rotateStatus = rotateStatus; // 更新旋转状态

                    BedroomFanLampControlActivity.this.timingStatus = timing;

                    // Out-of-range percentages such as 0 or 200 are shown as 100.
                    if (brightPercent < 1 || brightPercent > 100) {
                        brightPercent = 100;
                    }
                    if (tempPercent < 1 || tempPercent > 100) {
                        tempPercent = 100;
                    }
                    // Light code 2 together with fan code 4 is treated as everything being off:
                    // both flags are cleared and both sliders are disabled.
                    if (lightStatus == 2 && fanStatus == 4) {
                        // 关闭
                        powerButton.setEnabled(false);

                        fanOn = false;
                        lightOn = false;

                        refreshFanState(fanOn);
                        applyFanCommand(rotateStatus);
                        lightPowerButton.setActivated(lightOn);

                        configureSeekBar(0, brightnessSeekBar);
                        configureSeekBar(0, tempSeekBar);
                        // Command 1 is sent again 200 ms later, the same command initData sends at
                        // start.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BleManager.getInstance().sendCmd(1);
                            }
                        }, 200);

                    } else {
                        // 打开
                        powerButton.setEnabled(true);
                        // Only light code 3 counts as on, while the fan counts as on for any code
                        // except 4.
                        lightOn = (lightStatus == 3);
                        lightPowerButton.setActivated(lightOn);
                        fanOn = fanStatus != 4;

                        refreshFanState(fanOn);
                        setFanGearUi(fanStatus);
                        applyFanCommand(rotateStatus);
                        applyTimingSelection(timing);
                        if (lightOn) {
                            // Sliders are re-enabled only when they are disabled, since
                            // configureSeekBar would reset progress to 50. The frame's values are
                            // then applied unless the user is dragging.
                            if (!brightnessSeekBar.isEnabled()) {
                                configureSeekBar(1, brightnessSeekBar);
                            }
                            if (!tempSeekBar.isEnabled()) {
                                configureSeekBar(1, tempSeekBar);
                            }

                            if (!brightnessTracking) {
                                brightnessSeekBar.setProgress(brightPercent);
                            }
                            if (!tempTracking) {
                                tempSeekBar.setProgress(tempPercent);
                            }
                        } else {

                            configureSeekBar(0, brightnessSeekBar);
                            configureSeekBar(0, tempSeekBar);
                        }
                    }

                } else {
                    // A shorter frame reports one command's result in byte 3. In each branch,
                    // status 1 means the action took place: the fan-on command leaves the fan on,
                    // and the fan-off and light-off commands leave them off.
                    byte executeStatus = data[3];
                    int status = executeStatus;
                    // A power result of 1 turns both the fan and the light off. Command 1 follows
                    // 200 ms later, as in the full-frame off branch.
                    if (cmdId == 0) {// 电源
                        refreshFanState(status != 1);
                        lightOn = status != 1;
                        lightPowerButton.setActivated(lightOn);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BleManager.getInstance().sendCmd(1);
                            }
                        }, 200);
                    }
                    if (cmdId == 5) {// 开风扇
                        refreshFanState(status == 1);
                        applyFanCommand(6);

                    } else if (cmdId == 4) {// 风扇-关闭
                        refreshFanState(status != 1);

                    }
                    if (cmdId == 3) {// 灯-打开
                        lightOn = status == 1;
                        lightPowerButton.setActivated(lightOn);
                    } else if (cmdId == 2) {// 灯-关闭
                        lightOn = status != 1;
                        lightPowerButton.setActivated(lightOn);

                    }
                    // 旋转状态更新（6正转/7反转/17睡眠风）
                    if (cmdId == 6 || cmdId == 7 || cmdId == 17) {
                        if (status == 1) {
                            BedroomFanLampControlActivity.this.rotateStatus = (cmdId);
                            applyFanCommand(rotateStatus);
                            if (cmdId == 8) {
                                setFanGearUi(161);
                            } else if (cmdId == 7) {
                                setFanGearUi(163);
                            }
                        }
                    }
                    // 定时
                    if (cmdId == 177 || cmdId == 178 || cmdId == 180) {
                        if (status == 1) {
                            if (timingStatus == (cmdId)) {
                                // 当前定时与按钮定时相同，则取消定时
                                applyTimingSelection(0);
                            } else {
                                applyTimingSelection(cmdId);

                            }
                        }
                    }
                    // A status 1 reply to a gear command means the fan runs, so fanOn becomes true
                    // and the current rotation is reapplied.
                    if (cmdId == 161 || cmdId == 162 ||
                            cmdId == 163 || cmdId == 164 ||
                            cmdId == 165 || cmdId == 166) {
                        if (status == 1) {
                            refreshFanState(status == 1);
                            applyFanCommand(rotateStatus);
                        }
                    }
                    Log.d("onReceive", "cmdId = " + cmdId
                            + ", rotateStatus = " + rotateStatus
                            + ", isFanOn = " + fanOn);

                    // The power button stays usable while either the fan or the light is on, and a
                    // short reply disables it once both are off.
                    powerButton.setEnabled(fanOn || lightOn);

                }
            }
        }
    }

}
