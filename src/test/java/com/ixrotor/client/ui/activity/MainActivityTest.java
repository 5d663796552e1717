/*
 * Robolectric tests of the home screen's device grid, add-device flow, menus, edit mode, back
 * handling and update prompt. Each test seeds two saved devices, resets static singletons, starts
 * a backend stub from a JSON file and then sets up MainActivity. That order matters because the
 * activity reads the saved list and contacts the backend during setup. FanLamp objects stand in
 * for Bluetooth peripherals that advertise, accept a connection with a given service id or drop
 * it. tile and started turn the grid and the started-activity queue into single calls.
 */
package com.ixrotor.client.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrotor.client.R;
import com.ixrotor.client.app.AppApplication;
import com.ixrotor.client.bean.DeviceInfo;
import com.ixrotor.client.ui.activity.controller.BedroomFanLampControlActivity;
import com.ixrotor.client.ui.activity.controller.FanLampControlActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import app.client.core.helper.ExitGuard;
import app.device.BleManager;
import app.device.DeviceListManager;
import app.device.SpUtils;
import app.device.UserManager;
import backend.BackendServer;
import support.FanLamp;
import support.Phone;
import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private BackendServer backend;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Static state from an earlier test would otherwise leak in: stored preferences, the user
     * singleton, the back-press time and open BLE profiles are all cleared first.
     */
    @Before
    public void start() throws Exception {
        SpUtils.prefs = null;
        UserManager.instance = null;
        ExitGuard.lastPressTime = 0;
        BleManager.getInstance().connectedProfiles.clear();
        // The first device has a remark and the second has an empty one. This lets the tests
        // compare how a tile shows a remark with how it shows none.
        DeviceListManager.devices = new ArrayList<>(Arrays.asList(
                new DeviceInfo("AA:BB:CC:00:00:01", "ixrotor-FWL", "客厅", 0, 2),
                new DeviceInfo("AA:BB:CC:00:00:02", "ixrotor-FMD", "", 0, 2)));
        // Saved before the activity exists, so the list it loads on setup holds these two devices.
        DeviceListManager.saveDevices();
        Phone.ready();
        backend = Phone.backend("src/test/resources/current.json");
        AppApplication.initBeforeMain();
        // setup runs create, start and resume, so the grid is filled and the backend has been
        // contacted before any test body runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Lays out the grid before each lookup. A row fetched before a rebind could be stale, so
     * callers ask again after every change.
     */
    private View tile(int position) {
        return Screens.layout((RecyclerView) main.findViewById(R.id.rv_deivces)).getChildAt(position);
    }

    /**
     * Runs pending looper work first, so a startActivity posted by a click is recorded. Returns
     * null when nothing was started.
     */
    private Intent started() {
        Screens.idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeGridShowsSavedDevicesAndTheAddTileLast() {
        assertEquals("风扇灯", main.getTitleBar().getTitleView().getText().toString());
        assertNotNull(main.getTitleBar().getRightView().getDrawable());
        // Two saved devices plus the add tile give an item count of 3. The add tile is always
        // last.
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.rv_deivces)).getAdapter().getItemCount());
        assertEquals("客厅", Screens.text(tile(0), R.id.device_name));
        assertEquals("ixrotor-FWL", Screens.text(tile(0), R.id.device_mac));
        // When the remark is empty, the tile shows a placeholder label instead of the device name.
        assertEquals("无备注", Screens.text(tile(1), R.id.device_name));
        assertEquals(R.drawable.icon_disconnect, shadowOf(tile(1).findViewById(R.id.iv_connect_status).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, tile(2).findViewById(R.id.btn_add_device).getVisibility());
        assertEquals(View.INVISIBLE, tile(2).findViewById(R.id.device_name).getVisibility());
        // The check allows zero or one registration call at startup, so a repeated registration
        // would fail it.
        assertTrue(backend.registrations.size() <= 1);
    }

    @Test
    public void addingADeviceScansConnectsAsksARemarkAndOpensItsControl() {
        FanLamp lamp = new FanLamp("AA:BB:CC:00:00:03", "ixrotor-FWL-3");
        lamp.advertise();
        // Only the first advertiser should reach the scan list. The one named "other" advertises
        // too and must be filtered out, so the list below has one row.
        new FanLamp("AA:BB:CC:00:00:09", "other").advertise();
        Screens.click(tile(2));
        RecyclerView found = Screens.layout((RecyclerView) main.deviceDialog.findViewById(R.id.rv_list_list));
        assertEquals(1, found.getChildCount());
        Screens.click(found.getChildAt(0));
        assertTrue(main.connectingDialog.isShowing());

        // Accepting with service id 0000fee0 completes the connection as a fan lamp. The
        // connecting dialog must close at that point.
        lamp.accept("0000fee0");
        assertFalse(main.connectingDialog.isShowing());
        assertEquals(4, DeviceListManager.getDevices().size());
        assertEquals(R.drawable.icon_connected, shadowOf(tile(2).findViewById(R.id.iv_connect_status).getBackground()).getCreatedFromResId());
        // The remark dialog appears only after a short delay, so the looper is advanced before the
        // latest dialog is fetched.
        Screens.idleFor(200);
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.et_input_message)).setText("书房");
        Screens.click(remark.findViewById(R.id.tv_ui_confirm));
        assertEquals("书房", Screens.text(tile(2), R.id.device_name));
        Intent control = started();
        assertEquals(FanLampControlActivity.class.getName(), control.getComponent().getClassName());
        // The new device sits after the two seeded ones, so its control screen receives index 2.
        assertEquals(2, control.getIntExtra("deviceIndex", -1));
    }

    /**
     * Each guard is checked in turn: GPS off, then location permission denied, then a scan with
     * nothing advertising. Next comes a saved device that never accepts, and last a device whose
     * service id is not the fan lamp one. Every case ends in a toast instead of a connection.
     */
    @Test
    public void addingStopsWithAToastWithoutGpsPermissionDevicesOrALink() {
        LocationManager location = main.getSystemService(LocationManager.class);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Screens.click(tile(2));
        assertEquals("请开启GPS！", Screens.toast());

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Screens.click(tile(2));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Robolectric does not answer permission requests itself. The denial is fed back through
        // onRequestPermissionsResult with the same request code.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请先开启定位权限！", Screens.toast());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Screens.click(tile(2));
        // Nothing advertises, so the scan runs out its time. Six seconds of idle time cover it,
        // and then the loading spinner is hidden.
        Screens.idleFor(6000);
        assertEquals("未搜索到相关蓝牙设备！", Screens.toast());
        assertEquals(View.GONE, main.deviceDialog.findViewById(R.id.pb_list_loading).getVisibility());

        // This lamp is created but never advertises or accepts. Tapping its saved tile can only
        // time out within five seconds.
        new FanLamp("AA:BB:CC:00:00:01", "ixrotor-FWL");
        Screens.click(tile(0));
        Screens.idleFor(5000);
        assertEquals("连接失败", Screens.toast());

        FanLamp other = new FanLamp("AA:BB:CC:00:00:02", "ixrotor-FMD");
        Screens.click(tile(1));
        // A connection offering service id 0000abcd is rejected as not being a fan lamp.
        other.accept("0000abcd");
        assertEquals("不是风扇灯设备", Screens.toast());
    }

    @Test
    public void tappingASavedDeviceOpensTheControlItsNameCallsFor() {
        FanLamp lamp = new FanLamp("AA:BB:CC:00:00:02", "ixrotor-FMD");
        Screens.click(tile(1));
        lamp.accept("0000fee0");
        Screens.idleFor(200);
        Intent control = started();
        // Which control screen opens depends on the device name. The ixrotor-FMD device opens the
        // bedroom variant, and the intent carries its grid position as deviceIndex.
        assertEquals(BedroomFanLampControlActivity.class.getName(), control.getComponent().getClassName());
        assertEquals(1, control.getIntExtra("deviceIndex", -1));

        // When the link drops, the tile goes back to the disconnected icon without a new tap.
        lamp.drop();
        assertEquals(R.drawable.icon_disconnect, shadowOf(tile(1).findViewById(R.id.iv_connect_status).getBackground()).getCreatedFromResId());
    }

    @Test
    public void longPressRemarksADeviceAndPauseSavesIt() {
        tile(1).performLongClick();
        Dialog remark = Screens.dialog();
        EditText input = remark.findViewById(R.id.et_input_message);
        // With no remark saved, the remark dialog starts out holding the device name.
        assertEquals("ixrotor-FMD", input.getText().toString());
        input.setText("卧室的吊扇灯卧室的吊扇灯卧室");
        Screens.click(remark.findViewById(R.id.tv_ui_confirm));
        // The 14-character input is cut to its first 12 characters. A remark is capped at that
        // length.
        assertEquals("卧室的吊扇灯卧室的吊扇灯", Screens.text(tile(1), R.id.device_name));
        // Changing a remark from a long press must not open a control screen.
        assertEquals(null, started());
        controller.pause();
        // The remark reaches storage on pause, so reloading after controller.pause() shows the
        // truncated value.
        assertEquals("卧室的吊扇灯卧室的吊扇灯", DeviceListManager.loadDevices().get(1).devRemark);
    }

    @Test
    public void menuOpensUserScreensAboutFeedbackAndTheDeviceManager() {
        String[] expected = {LoginActivity.class.getName(), SettingActivity.class.getName(), FeedbackActivity.class.getName()};
        // While logged out, row 0 opens login and rows 2 and 3 open about and feedback. Row 1 is
        // the device manager. The menu is reopened on every pass because each tap dismisses it.
        int[] rows = {0, 2, 3};
        for (int i = 0; i < rows.length; i++) {
            Screens.click(main.getTitleBar().getRightView());
            RecyclerView menu = Screens.layout(Screens.find(Screens.lastWindow(main), RecyclerView.class));
            assertEquals(i == 0 ? "登录" : "设备管理", Screens.text(menu.getChildAt(i == 0 ? 0 : 1), R.id.tv_menu_text));
            Screens.click(menu.getChildAt(rows[i]));
            assertEquals(expected[i], started().getComponent().getClassName());
        }
        // After a user is saved, row 0 of the menu switches from login to personal data.
        UserManager.getInstance().saveUserInfo("{\"data\":{\"uid\":\"u1\",\"mobile\":\"139\"}}");
        Screens.click(main.getTitleBar().getRightView());
        RecyclerView menu = Screens.layout(Screens.find(Screens.lastWindow(main), RecyclerView.class));
        assertEquals("个人资料", Screens.text(menu.getChildAt(0), R.id.tv_menu_text));
        Screens.click(menu.getChildAt(0));
        assertEquals(PersonalDataActivity.class.getName(), started().getComponent().getClassName());

        Screens.click(main.getTitleBar().getRightView());
        Screens.click(Screens.layout(Screens.find(Screens.lastWindow(main), RecyclerView.class)).getChildAt(1));
        assertTrue(main.adapter.isEditMode());
        assertEquals(View.VISIBLE, tile(0).findViewById(R.id.btn_delete).getVisibility());
        // Back while in edit mode leaves edit mode and hides the delete buttons again.
        main.onBackPressed();
        assertFalse(main.adapter.isEditMode());
        assertEquals(View.GONE, tile(0).findViewById(R.id.btn_delete).getVisibility());
    }

    @Test
    public void deleteInEditModeAsksThenRemovesTheDevice() {
        // Edit mode is set directly. notifyDataSetChanged makes the adapter rebind, so the delete
        // buttons appear.
        main.adapter.setEditMode(true);
        main.adapter.notifyDataSetChanged();
        Screens.click(tile(0).findViewById(R.id.btn_delete));
        Dialog confirm = Screens.dialog();
        assertEquals("确定删除该设备吗？", Screens.text(confirm.getWindow().getDecorView(), R.id.tv_confirm_title));
        Screens.click(confirm.findViewById(R.id.tv_ui_confirm));
        assertEquals(2, DeviceListManager.getDevices().size());
        // After the first device is removed, the device without a remark moves up to position 0.
        assertEquals("无备注", Screens.text(tile(0), R.id.device_name));
    }

    @Test
    public void backTwiceLeavesAndSixTitleTapsShowTheBuildTime() {
        // Six taps on the title show the build time in a toast.
        for (int i = 0; i < 6; i++) Screens.click(main.getTitleBar().getTitleView());
        assertEquals("编译时间：2021-09-22 09:55", Screens.toast());

        // ExitGuard.lastPressTime was reset in setup, so this press counts as the first. It only
        // shows a toast and the activity keeps running.
        main.onBackPressed();
        assertEquals("再按一次退出", Screens.toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // The second press comes within the guard window. Finishing is posted, so the looper is
        // advanced before the check.
        Screens.idleFor(300);
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeBindsTheMqttServiceAndANewerVersionAsksToUpdate() throws Exception {
        assertNotNull(AppApplication.getInstance().mqttService);
        // The activity's service connection must hold the same MQTT service object that the
        // application keeps.
        assertSame(AppApplication.getInstance().mqttService, main.serviceConnection.getService());

        backend.stop();
        // This stub reports a newer version. The update dialog appears after asynchronous work, so
        // Await.until polls for it. The dialog must not be cancelable, and the grid still loads
        // behind it.
        backend = Phone.backend("stubs/backend/update.json");
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        support.Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = Screens.dialog();
        assertEquals("0.5", Screens.text(update.getWindow().getDecorView(), R.id.tv_update_name));
        assertFalse(shadowOf(update).isCancelable());
        assertTrue(second.adapter.getItemCount() > 0);
    }
}
