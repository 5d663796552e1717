/*
 * Remote-controls a fan-and-lamp device over BLE. Taps and the gear slider become integer commands
 * sent through BleManager.sendCmd. The device's replies arrive as "action.ble.notify" broadcasts,
 * which BleNotifyReceiver decodes into fanOn, lightOn, rotateStatus and timingMode, and from those
 * into button activation, the gear slider and the fan-icon animation. onClick only sends commands,
 * so buttons change only when a reply comes back. A gear query is scheduled while natural wind is
 * reported. onStop tears everything down and closes the screen.
 */
package com.ixrotor.client.ui.activity.controller;

import android.Manifest;
import android.app.Service;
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
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.ixrotor.client.R;
import com.ixrotor.client.app.AppActivity;
import com.ixrotor.client.bean.DeviceInfo;
import app.device.BleManager;
import app.device.DeviceListManager;
import com.ixrotor.client.ui.dialog.RemarkDialog;
import app.speech.dialog.SpeechCommands;
import com.ixrotor.client.widget.HorizontalselectedView;
import com.ixrotor.client.widget.RemoteButtonView;

import app.lib.base.BaseDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FanLampControlActivity extends AppActivity {

    public static final String TAG = "FanLampControlActivity";

    //遥控点按间隔
    public static final int CLICK_INTERVAL_MS = 600;

    /**
     * Created once in initData and unregistered in onStop, which always runs before this activity
     * finishes.
     */
    public BleNotifyReceiver bleReceiver;

    /**
     * Live entry from DeviceListManager.getDevices(), looked up by the "deviceIndex" extra; the
     * remark dialog edits its devRemark in place.
     */
    public DeviceInfo deviceInfo;

    public ImageView backImage, speechButton, editRemarkButton;
    public TextView titleText;

    /**
     * Uptime of the last accepted tap. Rejected taps leave it unchanged, so the debounce window
     * counts from the last tap that actually sent a command.
     */
    public long lastClickTime = 0L;
    public Vibrator vibrator; //用于手机震动
    /**
     * Set to 1 after the first "too fast" toast and reset only in initView, so that toast shows at
     * most once per screen.
     */
    public int tipState = 0; //未提醒过;

    //风扇档位控制器
    public HorizontalselectedView gearsView;

    /**
     * Mirrors the device as reported by replies. onClick reads it to choose between command 4 and
     * a gear command.
     */
    public boolean fanOn = false;
    /**
     * Mirrors the lamp as reported by replies. onClick reads it to choose between command 2 (when
     * on) and command 3 (when off).
     */
    public boolean lightOn = false;
    /**
     * Last timing code (177, 178, 180) or 0. The timing reply handler compares against it to
     * toggle a timer off.
     */
    public int timingMode = 0; //定时模式
    /**
     * Holds the rotation code, which uses the same numbers as the rotate commands: 6, 7 or 8. It
     * is forced to 6 before a gear command is sent while the fan is off, so the later gear reply
     * highlights forward rotation.
     */
    public int rotateStatus = 0;//正转、反转、自然风标志位

    //遥控按钮开启和关闭的状态
    public RemoteButtonView powerButton, lightPowerButton, prosRotateButton, consRotateButton, naturalWindButton, timing1HourButton, timing2HourButton,
            timing4HourButton;

    /**
     * Non-null while a gear query may be pending. stopStatusTask cancels it and clears the field,
     * so the next schedule builds a fresh one.
     */
    public Runnable statusTask;

    //敲击风扇的旋转图标
    public RotateAnimation clockwiseAnimation = null;//顺时针
    /**
     * Runs 360 to 0 degrees, the reverse of clockwiseAnimation. Both are built lazily in
     * startFanAnimation and reused.
     */
    public RotateAnimation counterClockwiseAnimation = null;//逆时针
    public ImageView fanSwitchImage;//风扇的直接控制按钮
    public TextView fanFlagText;//显示风扇开启的状态，开启和关闭

    //语音控制
    public SpeechCommands.SpeechDialog speechDialog;

    public BaseDialog resultHolder;

    @Override
    public int getLayoutId() {
        return R.layout.activity_fanlamp_control;
    }

    /**
     * 取消风扇转动
     */
    private void stopFanAnimation() {
        // Clearing first matters because the rotation uses fillAfter; without it the idle icon
        // could stay at the last rotated angle.
        fanSwitchImage.clearAnimation();
        fanSwitchImage.setImageResource(R.drawable.icon_fan);
    }

    /**
     * 应用的权限
     */
    private void checkPermissions() {
        // Only permissions not yet granted are collected. If the list stays empty, no prompt is
        // shown.
        String[] permissions = new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        // Sized to the list so toArray fills this array instead of allocating another.
        String[] dest = new String[listPermissionsNeeded.size()];
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(dest), 123);
        }
    }

    /**
     * 定时查询风扇档位
     */
    private void scheduleStatusQuery() {
        // Five seconds between entering natural wind and the gear query.
        int intervalMs = 5 * 1000;
        // One Runnable is reused, so removeCallbacks in stopStatusTask can cancel every pending
        // post of it.
        if (statusTask == null) {
            statusTask = new Runnable() {
                @Override
                public void run() {
                    Log.d("statusTask", "查询档位--");
                    BleManager.getInstance().sendCmd(10);
                }
            };
        }

        // Posts a single run and does not re-post itself. A further query happens only when
        // another natural-wind status passes through updateFanButtons, and each such call queues
        // one more run.
        postDelayed(statusTask, intervalMs);
    }

    /**
     * removeCallbacks drops every queued post of this Runnable.
     */
    private void stopStatusTask() {
        if (statusTask != null) {
            removeCallbacks(statusTask);
            statusTask = null;
        }
    }

    /**
     * 获取当前风档命令
     */
    private int parseGear(String status) {
        // Maps slider text to a gear command, "1"→161 through "6"→166. Empty text or a number
        // outside 1–6 (for example "7") gives -1.
        int cmd = -1;
        if (TextUtils.isEmpty(status)) {
            return cmd;
        }
        // Integer.valueOf throws NumberFormatException for non-digit text. Input comes from the
        // fixed "1"–"6" list set in initView.
        int g = Integer.valueOf(status);
        if (g == 1) {
            cmd = 161;
        } else if (g == 2) {
            cmd = 162;
        } else if (g == 3) {
            cmd = 163;
        } else if (g == 4) {
            cmd = 164;
        } else if (g == 5) {
            cmd = 165;
        } else if (g == 6) {
            cmd = 166;
        }
        return cmd;
    }

    //设置风扇档位显示
    private void updateGearView(int fanStatus) {
        // Inverse of parseGear. Any status outside 161–166 keeps the default of 1, so fan status 4
        // (off) with the lamp on shows gear 1.
        int gear = 1;
        switch (fanStatus) {
            case 161:
                gear = 1;
                break;
            case 162:
                gear = 2;
                break;
            case 163:
                gear = 3;
                break;
            case 164:
                gear = 4;
                break;
            case 165:
                gear = 5;
                break;
            case 166:
                gear = 6;
                break;
        }
        Log.d("setFanGearsStatus", "fanStatus = " + fanStatus + ", setCurrentValue = " + gear);
        // The slider holds strings, so 164 becomes gear 4 and then "4".
        gearsView.setCurrentValue(gear + "");
    }

    //风扇按钮设置
    private void updateFanButtons(int status) {
        // All three rotation buttons are cleared before one is lit. Status 6 spins clockwise, 7
        // counter-clockwise, and 8 clockwise with polling. Any other status leaves all three unlit
        // and does not touch the animation or polling.
        if (fanOn) {
            prosRotateButton.setActivated(false);
            consRotateButton.setActivated(false);
            naturalWindButton.setActivated(false);
            if (status == 6) {
                prosRotateButton.setActivated(true);
                startFanAnimation(1);
                stopStatusTask();
            } else if (status == 7) {
                consRotateButton.setActivated(true);
                startFanAnimation(0);
                stopStatusTask();
            } else if (status == 8) {
                naturalWindButton.setActivated(true);
                startFanAnimation(1);
                // Polling runs only in natural wind; status 6, status 7 or fan-off stops it.
                scheduleStatusQuery();
            }
        } else {
            prosRotateButton.setActivated(false);
            consRotateButton.setActivated(false);
            naturalWindButton.setActivated(false);
            stopStatusTask();
            stopFanAnimation();
        }
    }

    //风扇的定时按钮设置
    private void updateTimingButtons(int time) {
        // The value is stored even when it matches no button. 0, or any unknown code, leaves all
        // three timers unlit.
        this.timingMode = time;
        timing1HourButton.setActivated(false);
        timing2HourButton.setActivated(false);
        timing4HourButton.setActivated(false);
        if (time == 177) {
            timing1HourButton.setActivated(true);
        } else if (time == 178) {
            timing2HourButton.setActivated(true);
        } else if (time == 180) {
            timing4HourButton.setActivated(true);
        }
    }

    @Override
    public void initData() {
        // Command 1 is also the query re-sent 200 ms after a power or all-off reply.
        BleManager.getInstance().sendCmd(1);
        if (bleReceiver == null) {
            bleReceiver = new BleNotifyReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.ble.notify");
        // Must stay paired with the unregisterReceiver call in onStop.
        registerReceiver(bleReceiver, intentFilter);
        checkPermissions();
    }

    @Override
    public void initView() {
        // A missing extra yields -1, and the screen closes because there is no device to control.
        int deviceIndex = getIntent().getIntExtra("deviceIndex", -1);
        if (deviceIndex == -1) {
            finish();
            return;
        }
        // get() throws for an index outside the list. The check below handles a null entry or an
        // empty id.
        deviceInfo = DeviceListManager.getDevices().get(deviceIndex);
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.id)) {
            // finish() does not stop this method, so the return is needed to skip the view setup.
            finish();
            return;
        }
        titleText = findViewById(R.id.title_textView);
        editRemarkButton = findViewById(R.id.btn_edit_remark);
        speechButton = findViewById(R.id.btn_speech);
        backImage = findViewById(R.id.back_imageView);
        // Title fallback: remark, then device name, then the app name.
        String remark = deviceInfo.devRemark;
        if (TextUtils.isEmpty(remark)) {
            remark = deviceInfo.devName;
        }
        if (TextUtils.isEmpty(remark)) {
            remark = getString(R.string.app_name);
        }

        titleText.setText(remark);

        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        tipState = 0;
        //左右滑动的风档器
        List<String> data = new ArrayList<String>();
        // These strings are the exact keys parseGear accepts.
        data.add("1");
        data.add("2");
        data.add("3");
        data.add("4");
        data.add("5");
        data.add("6");
        gearsView = findViewById(R.id.gears_view);
        gearsView.setData(data);

        //电源开关
        powerButton = findViewById(R.id.btn_power);
        //小夜灯开关
        lightPowerButton = findViewById(R.id.btn_light_power);
        //正转
        prosRotateButton = findViewById(R.id.btn_pros_rotate);
        //反转
        consRotateButton = findViewById(R.id.btn_cons_rotate);
        //自然风
        naturalWindButton = findViewById(R.id.btn_natural_wind);
        //定时一小时
        timing1HourButton = findViewById(R.id.btn_timing_1_hour);
        //定时两小时
        timing2HourButton = findViewById(R.id.btn_timing_2_hour);
        //定时四小时
        timing4HourButton = findViewById(R.id.btn_timing_4_hour);

        fanSwitchImage = findViewById(R.id.btn_fan_switch);//风扇的开始和暂停控制按键
        //风扇开的状态
        fanFlagText = findViewById(R.id.tv_fan_flag);

        // Every slider move sends its gear command immediately. When the fan is off, forward
        // rotation is assumed first.
        gearsView.setOnValueChangeListener(new HorizontalselectedView.OnValueChangeListener() {
            @Override
            public void onValueChange(String s) {
                Log.d("onValueChange", "rotateStatus = " + rotateStatus + ", isFanOn = " + fanOn);
                //风扇未开时默认正转
                if (!fanOn) {
                    rotateStatus = 6;
                }
                int gear = parseGear(s);
                BleManager.getInstance().sendCmd(gear);
            }
        });

        //后退一步
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the base implementation directly.
                FanLampControlActivity.super.onBackPressed();
            }
        });

        //语音识别功能
        speechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recognizer and dialog are built once and reused. This handler and onRightClick
                // share the field, so whichever runs first fixes the result callback.
                if (speechDialog == null) {
                    SpeechRecognizer speechRecognizer = SpeechRecognizer.createRecognizer(FanLampControlActivity.this, initListener);
                    speechDialog = new SpeechCommands.SpeechDialog(FanLampControlActivity.this).setRecognizer(speechRecognizer)
                            .setResultCallback(new SpeechCommands.CommandCallback() {
                                @Override
                                public void onResult2(BaseDialog result) {

                                }
                            });
                }
                speechDialog.onStart();
            }
        });

        editRemarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-filled with the current remark, or the device name if there is none, and
                // capped at 12 characters.
                new RemarkDialog.Builder(FanLampControlActivity.this)
                        .setTitle(getString(R.string.add_remark))
                        .setContent(TextUtils.isEmpty(deviceInfo.devRemark) ? deviceInfo.devName : deviceInfo.devRemark)
                        .setHint(getString(R.string.add_remark))
                        .setMaxLength(12)
                        .setCallback((dialog, remark) -> onRemarkSaved(dialog, remark)).show();
            }

            // The remark is changed only in memory here. It is written out by
            // DeviceListManager.saveDevices() in onStop.
            public void onRemarkSaved(BaseDialog dialog, String remark) {
                deviceInfo.devRemark = remark;
                getTitleBar().setTitle(remark);
            }
        });

        // Routes these nine button ids to onClick.
        setOnClickListener(new int[]{R.id.btn_power, R.id.btn_light_power, R.id.btn_pros_rotate, R.id.btn_cons_rotate, R.id.btn_natural_wind,
                R.id.btn_fan_switch, R.id.btn_timing_1_hour, R.id.btn_timing_2_hour, R.id.btn_timing_4_hour});

        // Rotation, timing and power stay disabled until a reply reports state; setFanOn and the
        // receiver enable them. The light button stays enabled.
        prosRotateButton.setEnabled(false);
        consRotateButton.setEnabled(false);
        naturalWindButton.setEnabled(false);
        timing1HourButton.setEnabled(false);
        timing2HourButton.setEnabled(false);
        timing4HourButton.setEnabled(false);
        powerButton.setEnabled(false);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Debounce example: if the last accepted tap was at 1000 ms, a tap at 1400 ms is rejected
        // (400 < 600). A tap at 1700 ms is accepted, because the rejected tap did not move
        // lastClickTime.
        int cmd = -1;
        if ((SystemClock.uptimeMillis() - lastClickTime) < CLICK_INTERVAL_MS) { //点击过快无效的提示
            //提醒用户不要点按遥控过快
            if (tipState == 0) {
                toast(R.string.click_too_fast);
                tipState = 1;
            }
            return;
        }
        lastClickTime = SystemClock.uptimeMillis();
        vibrator.vibrate(100); //震动一下
        if (view.getId() == R.id.btn_power) {
            cmd = 0;
        } else if (view.getId() == R.id.btn_light_power) {
            // Toggles from the known lamp state. The receiver handles replies to both 2 and 3.
            if (lightOn) {
                cmd = 2;
            } else {
                cmd = 3;
            }
        } else if (view.getId() == R.id.btn_pros_rotate) {
            cmd = 6;
        } else if (view.getId() == R.id.btn_natural_wind) {
            cmd = 8;
        } else if (view.getId() == R.id.btn_cons_rotate) {
            cmd = 7;
        } else if (view.getId() == R.id.btn_fan_switch) {
            // When on, command 4 is sent. When off, the selected slider gear is sent instead, so
            // "3" sends 163 and the fan resumes that gear.
            if (fanOn) {
                cmd = 4;
            } else {
                //默认正转
                rotateStatus = 6;
                cmd = parseGear(gearsView.getSelectedString());
            }
        } else if (view.getId() == R.id.btn_timing_1_hour) {
            cmd = 177;
        } else if (view.getId() == R.id.btn_timing_2_hour) {
            cmd = 178;
        } else if (view.getId() == R.id.btn_timing_4_hour) {
            cmd = 180;
        }

        // -1 means no command was chosen, for example an unknown id or an out-of-range slider
        // value.
        if (cmd != -1) {
            BleManager.getInstance().sendCmd(cmd);
        }

    }

    @Override
    public void onRightClick(View view) {
        // Same lazy construction as the speech button. Whichever handler creates the dialog first
        // decides which callback it keeps.
        if (speechDialog == null) {
            SpeechRecognizer speechRecognizer = SpeechRecognizer.createRecognizer(FanLampControlActivity.this, initListener);
            speechDialog = new SpeechCommands.SpeechDialog(FanLampControlActivity.this).setRecognizer(speechRecognizer)
                    .setResultCallback(new SpeechCommands.CommandCallback() {
                        @Override
                        public void onResult2(BaseDialog result) {
                            toast((CharSequence) "取消了");
                        }
                    });
        }
        speechDialog.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Leaving the screen tears down the receiver, polling, BLE connections and the recognizer,
     * then closes it, so the activity is never resumed with stale state. A pause alone, such as the
     * permission prompt over the screen, keeps it.
     */
    @Override
    public void onStop() {
        super.onStop();
        unregisterConnectionListener();
        DeviceListManager.saveDevices();
        if (bleReceiver != null) {
            unregisterReceiver(bleReceiver);
        }
        stopStatusTask();
        // Drops every BLE connection held by BleManager, not only this device's.
        BleManager.getInstance().disconnectAll();
        if (speechDialog != null) {
            speechDialog.onStop();
            speechDialog.releaseRecognizer();
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregisterConnectionListener in onStop. Command 10, which
        // scheduleStatusQuery's log labels a gear query, is sent 600 ms after resuming.
        registerConnectionListener();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                BleManager.getInstance().sendCmd(10);
            }
        }, CLICK_INTERVAL_MS);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onDeviceDisconnected(String deviceId, int status) {
        // Closes on any disconnect callback; deviceId is not compared with deviceInfo.id.
        super.onDeviceDisconnected(deviceId, status);
        toast((CharSequence) "设备已断连");
        finish();
    }

    /**
     * Rotation and timing buttons follow the fan state. The power button is only enabled here, and
     * its disabling is left to the receiver. Rotation 6 spins clockwise, 7 counter-clockwise, and
     * 8 leaves the current animation alone.
     */
    private void setFanOn(boolean isFanOn) {
        fanOn = isFanOn;
        prosRotateButton.setEnabled(isFanOn);
        consRotateButton.setEnabled(isFanOn);
        naturalWindButton.setEnabled(isFanOn);
        timing1HourButton.setEnabled(isFanOn);
        timing2HourButton.setEnabled(isFanOn);
        timing4HourButton.setEnabled(isFanOn);
        if (isFanOn) {
            powerButton.setEnabled(isFanOn);
        }
        fanFlagText.setText(isFanOn ? R.string.remote_fan_flag_on : R.string.remote_fan_flag_off);
        //风扇旋转
        if (isFanOn) {
            //正转顺时针，反转逆时针
            if (rotateStatus == 6) {
                startFanAnimation(1);
            } else if (rotateStatus == 7) {
                startFanAnimation(0);
            }
        } else {
            //取消风扇的动画
            stopFanAnimation();
        }
    }

    /**
     * 风扇的开启动画
     *
     * @param animType 1 顺时针，0 逆时针
     */
    private void startFanAnimation(int animType) {
        // Clearing first lets a direction change replace the running rotation. The shared
        // animations get their settings re-applied on every call: 1500 ms per turn, linear,
        // repeating forever.
        fanSwitchImage.clearAnimation();
        fanSwitchImage.setImageResource(R.drawable.icon_fan_on);
        if (clockwiseAnimation == null) {
            clockwiseAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        if (counterClockwiseAnimation == null) {
            counterClockwiseAnimation = new RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        RotateAnimation animation = clockwiseAnimation;
        // Only 0 selects counter-clockwise; any other value spins clockwise.
        if (animType == 0) {
            animation = counterClockwiseAnimation;
        }
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setFillAfter(true);
        animation.setStartOffset(10);
        fanSwitchImage.setAnimation(animation);
    }

    /**
     * 处理蓝牙通信数据接收处
     */
    public class BleNotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replies shorter than 4 bytes are dropped. Longer than 5 bytes is a full status frame
            // (bytes 2–5: light, fan, timing, rotation). 4 or 5 bytes is a reply to one command,
            // with its status in byte 3 and the command in the "cmdId" extra.
            if (intent.getAction().equals("action.ble.notify")) {
                byte[] data = intent.getByteArrayExtra("data");
                int cmdId = intent.getIntExtra("cmdId", -1);
                if (data == null || data.length < 4) {
                    return;
                }
                if (data.length > 5) {
                    //灯、风扇、定时、旋转状态
                    byte lightStatus = data[2];
                    int fanStatus = data[3];
                    // Bytes are signed in Java, so a status byte such as 0xA1 reads as -95 and is
                    // lifted back to 161 (256 - 95). Zero and positive values pass through unchanged.
                    fanStatus = fanStatus >= 0 ? fanStatus : 256 + fanStatus;
                    int timingStatus = data[4];
                    timingStatus = timingStatus >= 0 ? timingStatus : 256 + timingStatus;
                    int rotateValue = data[5];
                    rotateValue = rotateValue >= 0 ? rotateValue : 256 + rotateValue;
                    Log.d("onReceive", "data = " + Arrays.toString(data));
                    Log.d("onReceive", "lightStatus = " + lightStatus + ", fanStatus = " +
                            fanStatus + ", timingStatus = " + timingStatus + ", rotateStatus = " + rotateValue);
                    // Stored before branching, so both branches and later gear replies see the
                    // reported rotation.
                    rotateStatus = rotateValue;
                    timingMode = timingStatus;
                    // Light 2 and fan 4 use the same numbers as the light-off and fan-off
                    // commands. Together they mean the whole device is off, so power is disabled
                    // and state is re-queried 200 ms later.
                    if (lightStatus == 2 && fanStatus == 4) {
                        //说明是全部关闭
                        powerButton.setEnabled(false);
                        fanOn = false;
                        lightOn = false;
                        setFanOn(fanOn);  //风扇开的状态
                        updateFanButtons(rotateValue);  //风扇按钮的状态更新
                        lightPowerButton.setActivated(lightOn); //灯的状态更新
                        //延时查询系统状态
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BleManager.getInstance().sendCmd(1);
                            }
                        }, 200);
                    } else {
                        //更新风扇和灯的状态数据
                        powerButton.setEnabled(true);
                        // The lamp counts as on only for status 3. The fan counts as on for any
                        // status except 4, and that status also feeds the gear slider.
                        lightOn = lightStatus == 3;
                        lightPowerButton.setActivated(lightOn);
                        fanOn = fanStatus != 4;
                        setFanOn(fanOn);  //风扇开的状态
                        updateGearView(fanStatus); // 风档显示更新
                        updateFanButtons(rotateValue);  //风扇按钮的状态更新
                        updateTimingButtons(timingStatus); //风扇定时的状态更新
                    }
                } else {
                    byte status = data[3];
                    // Power reply: status 1 marks fan and lamp off, and any other status marks
                    // both on. Full state is then re-queried after 200 ms.
                    if (cmdId == 0) {
                        setFanOn(status != 1);
                        lightOn = status != 1;
                        lightPowerButton.setActivated(lightOn);
                        //延时单独查询
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BleManager.getInstance().sendCmd(1);
                            }
                        }, 200);
                    }

                    //电扇的开关状态
                    if (cmdId == 5) {
                        // Command 5 with status 1 turns the fan on and highlights forward
                        // rotation. Command 4's status is read inverted, so 1 means off.
                        setFanOn(status == 1);
                        updateFanButtons(6);
                    } else if (cmdId == 4) {
                        setFanOn(status != 1);
                    }

                    //灯的开关状态
                    if (cmdId == 3) {
                        // Command 3 with status 1 turns the lamp on. Command 2's status is
                        // inverted, so 1 means off.
                        lightOn = status == 1;
                        lightPowerButton.setActivated(lightOn);
                    } else if (cmdId == 2) {
                        lightOn = status != 1;
                        lightPowerButton.setActivated(lightOn);
                    }

                    //风扇正转、反转和自然风的选择状态
                    if (cmdId == 6 || cmdId == 7 || cmdId == 8) {
                        // Only status 1 changes rotation. Natural wind also shows gear 1, reverse
                        // shows gear 3, and forward leaves the slider as it is.
                        if (status == 1) {
                            rotateStatus = cmdId;
                            updateFanButtons(cmdId);//更新风扇旋转的状态
                            if (cmdId == 8) {
                                updateGearView(161); //自然风显示一档
                            } else if (cmdId == 7) {
                                updateGearView(163); //反转显示三档
                            }
                        }
                    }

                    //风扇定时的模式
                    if (cmdId == 177 || cmdId == 178 || cmdId == 180) {
                        // A confirmed code equal to the active timer clears it. For example, with
                        // timingMode 178 a 178 reply clears all three, while a 177 reply lights
                        // the 1-hour button instead.
                        if (status == 1) {
                            //点击效果取消
                            if (timingMode == cmdId) {
                                updateTimingButtons(0);
                            } else {
                                updateTimingButtons(cmdId);
                            }
                        }
                    }

                    //档位状态更改
                    if (cmdId == 161 || cmdId == 162 || cmdId == 163 || cmdId == 164 || cmdId == 165 || cmdId == 166) {
                        // A confirmed gear turns the fan on and re-applies the stored rotation.
                        // That rotation is usually 6, forced when the slider or switch starts the
                        // fan from off.
                        if (status == 1) {
                            setFanOn(status == 1);
                            updateFanButtons(rotateStatus);//更新风扇旋转的状态
                        }
                    }

                    Log.d("onReceive", "cmdId = " + cmdId + ", rotateStatus = " + rotateStatus + ", isFanOn = " + fanOn);
                    // After a single-command reply, power stays usable while either the fan or the
                    // lamp is on.
                    powerButton.setEnabled(fanOn || lightOn);
                }
            }
        }
    }

    /**
     * Logs the recognizer's init code and shows a toast with the code when it is not
     * ErrorCode.SUCCESS.
     */
    public InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                String msg = "初始化失败，错误码：" + code + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案";
                toast((CharSequence) msg);
            }
        }
    };

}
