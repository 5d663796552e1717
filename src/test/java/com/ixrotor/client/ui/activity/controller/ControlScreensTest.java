/*
 * Drives the two fan lamp control screens in Robolectric against a FanLamp linked through
 * BleManager. It checks the frames each screen writes and how each screen redraws when a status
 * frame is notified. open seeds DeviceListManager and the lamp, then starts the chosen activity
 * with device index 0. tap, status and touch act as the user or the lamp, and every check reads
 * either the last frame written or the views. SpUtils.prefs, BleManager's profiles and
 * DeviceListManager.devices are static and so shared across tests, which is why reset and open
 * replace them before each test.
 */
package com.ixrotor.client.ui.activity.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.ixrotor.client.R;
import com.ixrotor.client.app.AppActivity;
import com.ixrotor.client.bean.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

import app.device.BleManager;
import app.device.DeviceListManager;
import app.device.SpUtils;
import support.FanLamp;
import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class ControlScreensTest {
    /**
     * Set by open and used by every helper below, so open must run first in each test.
     */
    private FanLamp lamp;
    private ActivityController<? extends AppActivity> controller;
    private AppActivity screen;

    @Before
    public void reset() {
        // Both are static and would otherwise carry prefs and connected profiles from one test
        // into the next.
        SpUtils.prefs = null;
        BleManager.getInstance().connectedProfiles.clear();
    }

    /**
     * The device list holds the lamp at index 0 plus an empty second entry, and the intent's
     * deviceIndex 0 picks the first. The lamp is linked before setup, so the screen finds it
     * connected when it starts. Calling open again replaces lamp, controller and screen.
     */
    private <A extends AppActivity> A open(Class<A> type, String name, String remark) {
        DeviceListManager.devices = new ArrayList<>(Arrays.asList(new DeviceInfo("AA:BB:CC:00:00:01", name, remark, 0, 2),
                new DeviceInfo("", "", "", 0, 2)));
        lamp = FanLamp.linked("AA:BB:CC:00:00:01", name);
        controller = Robolectric.buildActivity(type, new Intent().putExtra("deviceIndex", 0)).setup();
        screen = controller.get();
        return type.cast(screen);
    }

    private void tap(int id) {
        // Waits 600 ms of looper time first because the screens refuse a click that follows the
        // previous one too closely, as the end of the first test shows. Without this wait, only
        // the first of several taps would be written.
        Screens.idleFor(600);
        Screens.click(screen.findViewById(id));
    }

    private void status(int... frame) {
        byte[] bytes = new byte[frame.length];
        // Takes ints so values such as 0xA2 can be listed without casts; (byte) 0xA2 gives -94,
        // the same bits.
        for (int i = 0; i < frame.length; i++) bytes[i] = (byte) frame[i];
        lamp.notify(bytes);
    }

    private static void touch(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Sends down, move and up 50 ms apart at mid-height, so equal fromX and toX make a plain
        // tap and different values make a drag. The idle then runs what the view posted.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, view.getHeight() / 2f, 0));
        Screens.idle();
    }

    private boolean activated(int id) {
        return screen.findViewById(id).isActivated();
    }

    @Test
    public void fanLampQueriesOnOpenAndEachButtonWritesItsFrame() {
        open(FanLampControlActivity.class, "ixrotor-FWL", "");
        assertEquals("ixrotor-FWL", Screens.text(screen.getWindow().getDecorView(), R.id.title_textView));
        // The screen writes frame(1, 0) right on open, which is {104, 3, 0, 1, 4} since (104 + 3 +
        // 0 + 1) / 22 = 4. A write with command 10 follows 600 ms later.
        assertArrayEquals(FanLamp.frame(1, 0), lamp.written());
        Screens.idleFor(600);
        assertEquals(10, lamp.command());
        // No status has arrived yet, so power stays disabled. The loop below still gets 0 from it
        // because performClick runs the click listener without checking isEnabled.
        assertFalse(screen.findViewById(R.id.btn_power).isEnabled());

        // Each pair is a view id and the command byte that the last written frame must carry after
        // tapping that view.
        int[][] taps = {{R.id.btn_light_power, 3}, {R.id.btn_fan_switch, 161}, {R.id.btn_power, 0}, {R.id.btn_pros_rotate, 6},
                {R.id.btn_cons_rotate, 7}, {R.id.btn_natural_wind, 8}, {R.id.btn_timing_1_hour, 177},
                {R.id.btn_timing_2_hour, 178}, {R.id.btn_timing_4_hour, 180}};
        for (int[] tap : taps) {
            tap(tap[0]);
            assertEquals(tap[1], lamp.command());
        }
        // After this status the same two buttons write 2 and 4 instead of 3 and 161, so what a
        // button sends depends on the last reported state.
        status(104, 3, 3, 0xA2, 0, 6);
        tap(R.id.btn_light_power);
        assertEquals(2, lamp.command());
        tap(R.id.btn_fan_switch);
        assertEquals(4, lamp.command());

        // Screens.layout gives the view a width so the touch positions fall inside it. A drag from
        // the middle to 10% and a plain touch at 10% are expected to write different commands.
        View gears = Screens.layout(screen.findViewById(R.id.gears_view));
        touch(gears, gears.getWidth() * 0.5f, gears.getWidth() * 0.1f);
        assertEquals(164, lamp.command());
        touch(gears, gears.getWidth() * 0.1f, gears.getWidth() * 0.1f);
        assertEquals(162, lamp.command());

        Screens.idleFor(600);
        // Three clicks with no idle between them: only the power click is written, and the whole
        // test sees exactly one toast, the one for clicking too fast.
        Screens.click(screen.findViewById(R.id.btn_power));
        Screens.click(screen.findViewById(R.id.btn_light_power));
        Screens.click(screen.findViewById(R.id.btn_pros_rotate));
        assertEquals(0, lamp.command());
        assertEquals("点击太快了", Screens.toast());
        assertEquals(1, org.robolectric.shadows.ShadowToast.shownToastCount());
    }

    @Test
    public void fanLampStatusAndRepliesUpdateTheScreen() {
        open(FanLampControlActivity.class, "ixrotor-FWL", "客厅");
        // A full status enables power, activates the light button, sets the fan flag text and gear
        // 4, activates btn_cons_rotate and btn_timing_2_hour, and starts an animation on the fan
        // switch.
        status(104, 3, 3, 0xA4, 178, 7);
        assertTrue(screen.findViewById(R.id.btn_power).isEnabled());
        assertTrue(activated(R.id.btn_light_power));
        assertEquals("风扇已开启", Screens.text(screen.getWindow().getDecorView(), R.id.tv_fan_flag));
        assertEquals("4", ((com.ixrotor.client.widget.HorizontalselectedView) screen.findViewById(R.id.gears_view)).getSelectedString());
        assertTrue(activated(R.id.btn_cons_rotate) && activated(R.id.btn_timing_2_hour));
        assertTrue(screen.findViewById(R.id.btn_fan_switch).getAnimation() != null);

        tap(R.id.btn_timing_2_hour);
        // This five-byte notification equals frame(1, 0). After the timer tap it clears the timer
        // mark; after the natural wind tap it moves the marks and sets the gear to 1.
        status(104, 3, 0, 1, 4);
        assertFalse(activated(R.id.btn_timing_2_hour));
        tap(R.id.btn_natural_wind);
        status(104, 3, 0, 1, 4);
        assertTrue(activated(R.id.btn_natural_wind) && !activated(R.id.btn_cons_rotate));
        assertEquals("1", ((com.ixrotor.client.widget.HorizontalselectedView) screen.findViewById(R.id.gears_view)).getSelectedString());
        // Five idle seconds end with command 10 written, the same command sent 600 ms after
        // opening.
        Screens.idleFor(5000);
        assertEquals(10, lamp.command());

        // After this status, power is disabled, the light is off and the fan flag text changes.
        // 200 ms later the screen writes command 1, the same command as the query on open.
        status(104, 3, 2, 4, 0, 0);
        assertFalse(screen.findViewById(R.id.btn_power).isEnabled());
        assertFalse(activated(R.id.btn_light_power));
        assertEquals("风扇已关闭", Screens.text(screen.getWindow().getDecorView(), R.id.tv_fan_flag));
        Screens.idleFor(200);
        assertEquals(1, lamp.command());
        // A three-byte frame leaves power disabled.
        status(104, 3, 0);
        assertFalse(screen.findViewById(R.id.btn_power).isEnabled());
    }

    @Test
    public void bedroomLampSendsSleepWindAndItsBarsOnlyWhileDragged() {
        open(BedroomFanLampControlActivity.class, "ixrotor-FMD", "卧室");
        SeekBar brightness = screen.findViewById(R.id.seekBar_brightness);
        // The bar stays disabled until a status arrives. The eight-byte status then enables it
        // with progress 30 and sets the temp bar to 100.
        assertFalse(brightness.isEnabled());
        status(104, 3, 3, 0xA1, 0, 17, 30, 200);
        assertTrue(brightness.isEnabled() && activated(R.id.btn_sleep_wind));
        assertEquals(30, brightness.getProgress());
        assertEquals(100, ((SeekBar) screen.findViewById(R.id.seekBar_temp)).getProgress());

        tap(R.id.btn_sleep_wind);
        assertEquals(17, lamp.command());
        // Lays out the whole window so both bars have widths. A touch at the last pixel of
        // brightness writes frame(9, 100), which is {104, 3, 100, 9, 9} since 216 / 22 = 9. A
        // touch at x = 1 on temp writes frame(16, 0).
        Screens.layout(screen.getWindow().getDecorView());
        touch(brightness, brightness.getWidth() - 1, brightness.getWidth() - 1);
        assertArrayEquals(FanLamp.frame(9, 100), lamp.written());
        SeekBar temp = screen.findViewById(R.id.seekBar_temp);
        touch(temp, 1, 1);
        assertArrayEquals(FanLamp.frame(16, 0), lamp.written());
        // A later status with other bar values writes nothing, so the last frame is still the temp
        // one: the bars send only while dragged.
        status(104, 3, 3, 0xA1, 0, 17, 60, 40);
        assertArrayEquals(FanLamp.frame(16, 0), lamp.written());

        // With third byte 0, brightness is disabled and drops to progress 1, and sleep wind is
        // cleared.
        status(104, 3, 0, 0xA1, 0, 6, 60, 40);
        assertFalse(brightness.isEnabled());
        assertEquals(1, brightness.getProgress());
        assertFalse(activated(R.id.btn_sleep_wind));
    }

    @Test
    public void remarkEditRenamesTheDeviceAndTitleOnBothScreens() {
        for (Class<? extends AppActivity> type : Arrays.asList(FanLampControlActivity.class, BedroomFanLampControlActivity.class)) {
            open(type, "ixrotor-FWL", "");
            Screens.click(screen.findViewById(R.id.btn_edit_remark));
            Dialog remark = Screens.dialog();
            ((EditText) remark.findViewById(R.id.et_input_message)).setText("儿童房的风扇灯和吊灯呀呀啊");
            // Thirteen characters go in and the first twelve are kept, both in DeviceListManager's
            // entry and in the title. Each screen is checked after its own fresh open.
            Screens.click(remark.findViewById(R.id.tv_ui_confirm));
            assertEquals("儿童房的风扇灯和吊灯呀呀", DeviceListManager.getDevices().get(0).devRemark);
            assertEquals("儿童房的风扇灯和吊灯呀呀", Screens.text(screen.getWindow().getDecorView(), R.id.title_textView));
        }
    }

    @Test
    public void voiceControlListensSendsCancelsAndIsReleasedOnLeaving() {
        open(FanLampControlActivity.class, "ixrotor-FWL", "");
        // With no recognition service installed, the first click fails and toasts error code 100.
        Screens.click(screen.findViewById(R.id.btn_speech));
        assertEquals("语音启动失败，错误码：100", Screens.toast());

        ComponentName engine = new ComponentName("com.example.speech", "com.example.speech.Engine");
        // Registering a service with the RecognitionService intent filter lets the next click
        // start a SpeechRecognizer, whose shadow is taken as the latest one created.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(engine);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(engine,
                new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        Screens.click(screen.findViewById(R.id.btn_speech));
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("风扇调到五档")));
        // The recognized phrase leads to command 165 being written and closes the listening
        // dialog.
        recognizer.triggerOnResults(heard);
        Screens.idle();
        assertEquals(165, lamp.command());
        assertFalse(Screens.dialog().isShowing());

        // Stopping the screen destroys the recognizer.
        controller.pause().stop();
        assertTrue(recognizer.isDestroyed());

        open(BedroomFanLampControlActivity.class, "ixrotor-FMD", "");
        // onRightClick opens a dialog on the bedroom screen, and cancelling it shows a toast.
        screen.onRightClick(null);
        Screens.click(Screens.dialog().findViewById(R.id.tv_ui_cancel));
        assertEquals("取消了", Screens.toast());
    }

    @Test
    public void droppedLinkOrLeavingClosesEitherScreen() {
        for (Class<? extends AppActivity> type : Arrays.asList(FanLampControlActivity.class, BedroomFanLampControlActivity.class)) {
            open(type, "ixrotor-FMD", "");
            // A lost link shows a toast and finishes the screen; pause and stop then bring it down
            // before the next open.
            lamp.drop();
            assertEquals("设备已断连", Screens.toast());
            assertTrue(screen.isFinishing());
            controller.pause().stop();

            open(type, "ixrotor-FMD", "卧室");
            // Pause alone keeps the screen and the link. Only the later stop finishes the screen,
            // disconnects the lamp, leaves the remark readable through loadDevices and unregisters
            // the action.ble.notify receiver.
            controller.pause();
            assertFalse(screen.isFinishing() || !BleManager.getInstance().isDeviceConnected(lamp.mac));
            controller.resume().pause().stop();
            assertTrue(screen.isFinishing());
            assertFalse(BleManager.getInstance().isDeviceConnected(lamp.mac));
            assertEquals("卧室", DeviceListManager.loadDevices().get(0).devRemark);
            assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("action.ble.notify")));

            // A screen started without a deviceIndex extra finishes at once.
            ActivityController<? extends AppActivity> closed = Robolectric.buildActivity(type).setup();
            assertTrue(closed.get().isFinishing());
            closed.pause().stop();
        }
    }
}
