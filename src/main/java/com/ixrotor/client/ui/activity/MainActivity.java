/*
 * Hosts the home screen: a two-column grid of saved devices, with a trailing "add" tile that
 * starts a BLE scan and a results dialog from which a device is connected. On a successful
 * connect, the device is added through DeviceListManager, the grid refreshes and the matching
 * control screen opens, after a remark prompt when the pick came from the scan dialog. An edit
 * mode reached from the title-bar menu reveals delete buttons; leaving it, or any item click,
 * clears the flag and rebinds every row. The activity also binds MQTTService for its lifetime,
 * runs one update check at startup and saves the device list on pause.
 */
package com.ixrotor.client.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.GeolocationPermissions;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.hjq.permissions.XXPermissions;
import com.hjq.umeng.Platform;
import com.hjq.umeng.UmengShare;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.ixrotor.client.R;
import com.ixrotor.client.app.AppActivity;
import com.ixrotor.client.app.AppApplication;
import com.ixrotor.client.bean.DeviceInfo;
import com.ixrotor.client.service.MQTTService;
import com.ixrotor.client.ui.activity.controller.BedroomFanLampControlActivity;
import com.ixrotor.client.ui.activity.controller.FanLampControlActivity;
import com.ixrotor.client.ui.dialog.RemarkDialog;
import com.ixrotor.client.widget.IconView;

import app.lib.base.BaseDialog;
import app.lib.base.BasePopupWindow;
import app.lib.base.BaseViewHolderAdapter;
import app.main.core.adapter.BaseAdapter;
import app.device.BleManager;
import app.device.DeviceInfoUtils;
import app.device.DeviceListManager;
import app.device.HttpUtil;
import app.device.ResultCallback;
import app.device.UserManager;
import app.device.VersionUtils;
import app.client.core.helper.ExitGuard;
import app.client.core.helper.PermissionCallback;
import app.client.core.manager.AppManager;
import app.client.core.ui.dialog.ConfirmDialog;
import app.client.core.ui.dialog.ListDialog;
import app.client.core.ui.dialog.LoadingDialog;
import app.client.core.ui.dialog.ShareDialog;
import app.client.core.ui.dialog.UpdateDialog;
import app.ui.popup.MenuPopups;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen.
 * Displays a grid of saved BLE devices and allows the user
 * to connect, add, delete, and remark devices.
 */
public class MainActivity extends AppActivity {

    public static final String TAG = "MainActivity";

    public RecyclerView recyclerView;
    public DeviceAdapter adapter;
    public MqttServiceConnection serviceConnection;

    /**
     * Scan results for the current search; created lazily by the first found device, cleared on
     * every scan start and shared with the list dialog as its items.
     */
    public List<DeviceInfo> deviceList;
    /**
     * Built once by showDeviceDialog and reused for every later scan; the scan callbacks cast it
     * to ListDialog.Builder to push items and stop its loading state.
     */
    public BaseDialog.Builder deviceDialog;
    /**
     * Created on the first connect attempt and reused, so repeated taps show the same loading
     * dialog instead of stacking new ones.
     */
    public BaseDialog connectingDialog;
    /**
     * Rebuilt on every delete request; the cancel listener dismisses whatever instance this field
     * holds at that moment.
     */
    public BaseDialog deleteDialog;

    // ---------------------------------------------------------------------
    // Start
    // ---------------------------------------------------------------------
    public static void start(Context context) {
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity context
        // such as a service or application context.
        Intent intent = new Intent(context, MainActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        // Configure toolbar
        getTitleBar().setTitleSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        getTitleBar().setTitle(getString(R.string.app_name));
        // The home screen has no back target, so the left view is hidden but kept in layout as
        // INVISIBLE.
        getTitleBar().getLeftView().setVisibility(View.INVISIBLE);

        getTitleBar()
                .setRightIconSize(64)
                .setRightIcon(R.drawable.bg_main_menu);

        // RecyclerView setup — 2-column grid
        recyclerView = findViewById(R.id.rv_deivces);
        // Two spans per row, so positions 0 and 1 share the first row, 2 and 3 the second, and so
        // on.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration(2));

        // Debug log of the JSON that DeviceInfoUtils builds for this device; it has no effect on
        // the screen.
        Log.d(TAG, "deviceInfo -->  " + DeviceInfoUtils.buildDeviceInfoJson(this));

        // Bind MQTT service
        serviceConnection = new MqttServiceConnection();
        // BIND_AUTO_CREATE starts the service if needed; the binding is released in onDestroy, so
        // both calls must stay paired.
        bindService(new Intent(this, MQTTService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void initData() {
        // The adapter reads the list held by DeviceListManager, so later add or remove calls on
        // that manager show up after notifyDataSetChanged without calling setData again.
        adapter = new DeviceAdapter(this);
        adapter.setData(DeviceListManager.getDevices());

        adapter.setItemClickCallback(new BaseViewHolderAdapter.ItemClickCallback() {
            @Override
            public void onItemClicked(RecyclerView parent, View view, int position) {
                // Any tap first leaves edit mode, so the delete buttons disappear even when the
                // tap opens a device or a scan.
                exitEditMode();
                // The last position is always the add tile. With two saved devices and three rows,
                // taps on 0 and 1 connect, and a tap on 2 scans. Passing -1 as the position tells
                // the connect flow to skip the remark prompt.
                if (position < adapter.getItemCount() - 1) {
                    connectDevice(
                            adapter.getItem(position).id,
                            adapter.getItem(position).devName,
                            -1
                    );
                } else if (position == adapter.getItemCount() - 1) {
                    startBleScan();
                }
            }
        });

        adapter.setItemLongClickCallback(new BaseViewHolderAdapter.ItemLongClickCallback() {
            @Override
            public boolean onItemLongClicked(RecyclerView parent, View view, int position) {
                // A long press on a device opens the remark editor with position -1, so saving
                // only stores the text and does not open the control screen. A long press on the
                // add tile is consumed but does nothing.
                if (position < adapter.getItemCount() - 1) {
                    showRemarkDialog(adapter.getItem(position), -1);
                }
                return true;
            }
        });

        adapter.setListener(new DeviceAdapter.OnDeviceClickListener() {
            @Override
            public void onDeleteClick(View view, int position) {
                showDeleteDialog(adapter.getItem(position));
            }

            @Override
            public void onConnectionChanged(View view, int position, boolean isChecked) {
                // Only the transition to unchecked produces feedback; a change to checked is
                // ignored here.
                if (!isChecked) {
                    toast(R.string.device_disconnected);
                }
            }
        });

        recyclerView.setAdapter(adapter);

        // One-time update check. A result code of 1 means success, and every error is silently
        // ignored, so a failed request leaves the screen unchanged.
        HttpUtil.get(
                "https://api.update-host.example/api/auth?gt=android_update",
                new ResultCallback() {
                    @Override
                    public void onResult(int code, JSONObject result) {
                        if (code == 1) {
                            try {
                                JSONObject data = result.getJSONObject("data");
                                String version = data.optString("version", "");
                                String url = data.optString("app_url", "");
                                String describe = data.optString("describe", "");

                                // The dialog is shown only when VersionUtils reports the returned
                                // version as newer and a download URL is present. A missing field
                                // falls back to an empty string, so an empty URL suppresses the
                                // dialog.
                                if (VersionUtils.isUpdateRequired(version)
                                        && !TextUtils.isEmpty(url)) {
                                    Log.d(TAG, "found new version, show UpdateDialog");
                                    // The 300 ms delay lets the screen settle before the dialog
                                    // appears. The runnable also sets DeviceListManager.loaded.
                                    // The dialog cannot be cancelled, so the user must act on the
                                    // update.
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            DeviceListManager.loaded = true;
                                            new UpdateDialog.Builder(MainActivity.this)
                                                    .setTitle(version)
                                                    .setCancelable(false)
                                                    .setContent(describe)
                                                    .setDownloadUrl(url)
                                                    .show();
                                        }
                                    }, 300);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.d(TAG, "数据异常！");
                            }
                        }
                    }

                    @Override
                    public void onError(int errorType) {}
                }
        );

        // Subscribes to device connection events that AppActivity delivers through onDataChanged;
        // it is undone by unregisterConnectionListener in onDestroy.
        registerConnectionListener();
    }



    // ---------------------------------------------------------------------
    // Device grid adapter
    // ---------------------------------------------------------------------
    public static final class DeviceAdapter extends BaseAdapter<DeviceInfo> {

        /**
         * Callbacks from a row back to the activity. Delete is fired from the row's delete button;
         * connection changes only trigger a disconnect toast in the activity.
         */
        public interface OnDeviceClickListener {
            void onDeleteClick(View view, int position);
            void onConnectionChanged(View view, int position, boolean isChecked);
        }

        public OnDeviceClickListener listener;
        /**
         * Read in onBindView to choose between VISIBLE and GONE for each row's delete button, so
         * changing it needs a full rebind to take effect.
         */
        public boolean editMode = false;

        public DeviceAdapter(Context context) {
            super(context);
        }

        public void setListener(OnDeviceClickListener listener) {
            this.listener = listener;
        }

        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
        }

        public boolean isEditMode() {
            return editMode;
        }

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // A single view type is used; every row, including the add tile, inflates the same
            // item layout, and onBindView toggles which parts are visible.
            return new DeviceViewHolder();
        }

        public final class DeviceViewHolder extends BaseViewHolderAdapter<BaseViewHolderAdapter<?>.ViewHolder>.ViewHolder {
            public final RelativeLayout itemRoot = findViewById(R.id.item_root_layout);
            public final IconView icon = findViewById(R.id.device_icon);
            public final TextView nameView = findViewById(R.id.device_name);
            public final TextView macView = findViewById(R.id.device_mac);
            public final ImageView addButton = findViewById(R.id.btn_add_device);
            public final ImageView deleteButton = findViewById(R.id.btn_delete);
            public final ImageView connectStatus = findViewById(R.id.iv_connect_status);

            public DeviceViewHolder() {
                super(R.layout.item_device_grid);
            }

            @Override
            public void onBindView(int position) {
                // The add tile hides the device parts with INVISIBLE rather than GONE, so it keeps
                // the same size as the device cells in the grid.
                if (position == DeviceAdapter.this.getItemCount() - 1) {
                    // Last item is the "add device" placeholder
                    itemRoot.setBackgroundResource(R.drawable.bg_device_item);
                    deleteButton.setVisibility(View.INVISIBLE);
                    icon.setVisibility(View.INVISIBLE);
                    nameView.setVisibility(View.INVISIBLE);
                    macView.setVisibility(View.INVISIBLE);
                    connectStatus.setVisibility(View.INVISIBLE);
                    addButton.setVisibility(View.VISIBLE);
                    itemRoot.setActivated(false);
                } else {
                    // In edit mode the delete button is shown; otherwise it is GONE, so it takes
                    // no space.
                    deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
                    icon.setVisibility(View.VISIBLE);
                    nameView.setVisibility(View.VISIBLE);
                    macView.setVisibility(View.VISIBLE);
                    connectStatus.setVisibility(View.VISIBLE);
                    // The status icon is rebound on every bind from BleManager's live connection
                    // state, which is why the activity calls notifyDataSetChanged on resume and on
                    // each device event.
                    addButton.setVisibility(View.GONE);

                    // Connection indicator
                    if (BleManager.getInstance().isDeviceConnected(DeviceAdapter.this.getItem(position).id)) {
                        connectStatus.setBackgroundResource(R.drawable.icon_connected);
                    } else {
                        connectStatus.setBackgroundResource(R.drawable.icon_disconnect);
                    }

                    // The lower text line shows devName. The upper line shows the user's remark,
                    // or the no-remark string when the remark is null or empty.
                    macView.setText(DeviceAdapter.this.getItem(position).devName);
                    nameView.setText(
                            TextUtils.isEmpty(DeviceAdapter.this.getItem(position).devRemark)
                                    ? DeviceAdapter.this.getString(R.string.no_remark)
                                    : DeviceAdapter.this.getItem(position).devRemark
                    );

                    // Only status 1 marks the cell as activated, so its drawable can show a
                    // distinct state; any other value clears it, because views are recycled.
                    if (DeviceAdapter.this.getItem(position).status == 1) {
                        itemRoot.setActivated(true);
                    } else {
                        itemRoot.setActivated(false);
                    }
                }

                // The listener is attached on every bind so it captures the current position. On
                // the add tile, the button stays invisible and cannot be tapped.
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDeleteClick(v, position);
                        }
                    }
                });
            }
        }
    }

    // ---------------------------------------------------------------------
    // Grid item spacing
    // ---------------------------------------------------------------------
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * Applied on all four sides of every cell, so neighbouring cells end up 2 × space apart
         * while the outer edges get one space. With space 2, that is 4 px between cells and 2 px
         * at the edges.
         */
        public int space;

        public SpacingDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(
                Rect outRect,
                View view,
                RecyclerView parent,
                RecyclerView.State state
        ) {
            // The offsets are raw pixels passed straight to outRect, not dp, so the visual gap
            // varies with screen density.
            outRect.left = space;
            outRect.top = space;
            outRect.right = space;
            outRect.bottom = space;
            if (parent.getChildAdapterPosition(view) == 0) outRect.top = space;
        }
    }

    // ---------------------------------------------------------------------
    // Share dialog
    // ---------------------------------------------------------------------
    private void showShareDialog() {
        // Builds a share sheet with the app name, a description, the app icon and a fixed link,
        // then reports success, error or cancel as a toast.
        new ShareDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setDescription("分享测试!!")
                .setLogo(R.drawable.app_icon)
                .setUrl("http://www.share-host.example/eshare.html?eid=123456")
                .setListener(new UmengShare.OnShareListener() {
                    @Override
                    public void onError(Platform platform, Throwable throwable) {
                        MainActivity.this.toast("分享出错");
                    }

                    @Override
                    public void onSucceed(Platform platform) {
                        MainActivity.this.toast("分享成功");
                    }

                    @Override
                    public void onCancel(Platform platform) {
                        MainActivity.this.toast("分享取消");
                    }
                })
                .show();
    }

    


    @Override
    public void onRightClick(View view) {
        // Opening the menu leaves edit mode first, so choosing "devices manager" again re-enters
        // it with a fresh shake animation.
        if (adapter != null && adapter.isEditMode()) {
            exitEditMode();
        }

        // The first label depends on the login state at the moment the menu opens; the click
        // handler checks the state again, so it stays consistent even if the label is stale.
        new MenuPopups.MenuPopupBuilder(MainActivity.this)
                .setItems(new String[]{
                        getString(UserManager.getInstance().isLoggedIn() ? R.string.menu_user : R.string.menu_nouser),
                        getString(R.string.menu_devices_manager),
                        getString(R.string.menu_aboutus),
                        getString(R.string.menu_feedback)
                })
                .setOnItemClickListener(new MenuPopups.OnItemClickListener() {
                    @Override
                    public void onItemClick(BasePopupWindow dialog, int position, Object item) {
                        // The positions follow the order of the label array above: 0 for the
                        // account screen (login or personal data), 1 for edit mode, 2 for settings
                        // and 3 for feedback.
                        if (position == 0) {
                            if (UserManager.getInstance().isLoggedIn()) {
                                startActivity(PersonalDataActivity.class);
                            } else {
                                startActivity(LoginActivity.class);
                            }
                        } else if (position == 1) {
                            enterEditMode();
                        } else if (position == 2) {
                            startActivity(SettingActivity.class);
                        } else if (position == 3) {
                            startActivity(FeedbackActivity.class);
                        }
                    }
                })
                .setYOffset(-30)
                .show(view);
    }

    // ---------------------------------------------------------------------
    // Edit mode (entered from the menu, shows the delete buttons)
    // ---------------------------------------------------------------------
    private void enterEditMode() {
        if (adapter == null) return;
        recyclerView.startAnimation(
                AnimationUtils.loadAnimation(getContext(), R.anim.main_shake_anim)
        );
        // The flag is set before the rebind so every row is redrawn with its delete button
        // visible. The shake animation plays on the whole grid, not on single cells.
        adapter.setEditMode(true);
        adapter.notifyDataSetChanged();
    }

    private void exitEditMode() {
        if (adapter == null) return;
        adapter.setEditMode(false);
        adapter.notifyDataSetChanged();
    }

    // ---------------------------------------------------------------------
    // BLE scan
    // ---------------------------------------------------------------------
    private void startBleScan() {
        // From Android P onward, the code requires the GPS provider to be on before scanning; if
        // it is off, a toast is shown and no permission is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager locationManager =
                    (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                toast("请开启GPS！");
                return;
            }
        }

        // The scan starts only after both location permissions are granted. BleManager then calls
        // scanCallback, whose onSearchStarted opens the results dialog.
        requestLocationPermission(new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                if (allow) {
                    BleManager.getInstance().startScan(scanCallback);
                } else {
                    toast("请先开启定位权限！");
                }
            }
        });
    }

    private void requestLocationPermission(final GeolocationPermissions.Callback callback) {
        // Adapts the XXPermissions result to a GeolocationPermissions.Callback, passing allow =
        // true only when every requested permission was granted. A partial grant counts as a
        // refusal.
        XXPermissions.with(this)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .request(new PermissionCallback() {
                    @Override
                    public void hasPermission(List<String> permissions, boolean all) {
                        // all is true only when both the fine and coarse location permissions were
                        // granted.
                        if (all) {
                            callback.invoke("", true, true);
                        } else {
                            callback.invoke("", false, true);
                        }
                    }
                });
    }

    /**
     * BLE scan callback — results are aggregated into deviceList.
     */
    public SearchResponse scanCallback = new SearchResponse() {

        // The callbacks must run in order: onSearchStarted creates deviceDialog through
        // showDeviceDialog before any onDeviceFounded or onSearchStopped casts it.
        @Override
        public void onDeviceFounded(SearchResult result) {
            // Advertisements with no name, or a name not starting with "ixrotor", are dropped
            // before the list is touched.
            if (TextUtils.isEmpty(result.getName())) return;
            if (!result.getName().startsWith("ixrotor")) return;

            // The first accepted result creates the list; later scans reuse and clear the same
            // instance, so the dialog keeps a reference to live data.
            if (deviceList == null) deviceList = new ArrayList<>();

            // Duplicate advertisements from the same device arrive repeatedly during a scan; the
            // check keeps one entry per address and name pair.
            if (!hasDevice(result.getAddress(), result.getName(), deviceList)) {
                // A device already saved is shown with its stored object, remark included. A new
                // one gets a fresh DeviceInfo with the no-remark text. Each addition pushes the
                // list to the dialog again so it redraws.
                DeviceInfo deviceInfo = DeviceListManager.findDevice(result.getAddress());
                if (deviceInfo != null) {
                    deviceList.add(deviceInfo);
                } else {
                    deviceList.add(new DeviceInfo(result.getAddress(), result.getName(), getString(R.string.no_remark), 0, 2));
                }
                ((ListDialog.Builder) deviceDialog).setItemList(deviceList);
            }
        }

        @Override
        public void onSearchStopped() {
            // The toast appears only if nothing matched the name filter during the whole scan; the
            // loading indicator is stopped either way.
            if (deviceList == null || deviceList.size() <= 0) {
                toast("未搜索到相关蓝牙设备！");
            }
            ((ListDialog.Builder) deviceDialog).stopLoading();
        }

        @Override
        public void onSearchStarted() {
            // The list is cleared in place, not replaced, because the dialog builder already holds
            // this reference.
            if (deviceList != null) {
                deviceList.clear();
            }
            showDeviceDialog();
        }

        @Override
        public void onSearchCanceled() {}
    };

    /**
     * Linear search that requires both the id and the name to match. The same address seen under a
     * different name counts as a new entry.
     */
    private boolean hasDevice(String id, String name, List<DeviceInfo> list) {
        for (DeviceInfo info : list) {
            if (id.equals(info.id) && name.equals(info.devName)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------
    // Device remark dialog
    // ---------------------------------------------------------------------
    private void showRemarkDialog(final DeviceInfo inputDeviceInfo, final int position) {
        // Pre-fills the remark, or devName when no remark exists, capped at 12 characters. Saving
        // goes through onRemarkSaved with the same position.
        new RemarkDialog.Builder(this)
                .setTitle(getString(R.string.add_remark))
                .setContent(
                        TextUtils.isEmpty(inputDeviceInfo.devRemark)
                                ? inputDeviceInfo.devName
                                : inputDeviceInfo.devRemark
                )
                .setHint(getString(R.string.add_remark))
                .setMaxLength(12)
                .setCallback((dialog, content) -> onRemarkSaved(inputDeviceInfo, position, dialog, content))
                .show();
    }

    /**
     * Stores the remark entered in the remark dialog and, for a valid position,
     * opens the device's control screen.
     */
    public void onRemarkSaved(DeviceInfo deviceInfo, int position, BaseDialog dialog, String content) {
        // The remark is written straight onto the shared DeviceInfo object, so the grid shows it
        // after the refresh. It is persisted when onPause calls saveDevices.
        deviceInfo.devRemark = content;
        adapter.notifyDataSetChanged();
        // A position of -1 comes from a long press and only saves. An index at or above 0 comes
        // from the post-connect flow, which continues to the control screen.
        if (position >= 0) {
            openDeviceControl(position);
        }
    }

    /**
     * Logs each GATT service of a connected profile, one line per service.
     */
    public void printServices(BleGattProfile profile) {
        for (BleGattService s : profile.getServices()) {
            Log.d("GattProfile", s.toString());
        }
    }

    // ---------------------------------------------------------------------
    // BLE connect
    // ---------------------------------------------------------------------
    private void connectDevice(final String id, final String devName, final int position) {
        // The loading dialog is shown before the connect call and dismissed only in the success
        // and failure branches below.
        if (connectingDialog == null) {
            connectingDialog = new LoadingDialog.Builder(this)
                    .setMessage(getString(R.string.connect_loading))
                    .create();
        }

        if (!connectingDialog.isShowing()) {
            connectingDialog.show();
        }

        // Any running scan is stopped first so it does not compete with the connection attempt.
        BleManager.getInstance().stopScan();

        BleManager.getInstance().connect(id, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile profile) {
                // Code 0 is treated as connected and -1 as failed. Any other code leaves the
                // loading dialog open.
                if (code == 0) {
                    // addDevice returns the device's index in DeviceListManager's list; that
                    // index, not the dialog position, is what the remark prompt and the control
                    // screen use.
                    final int deviceIndex =
                            DeviceListManager.addDevice(new DeviceInfo(id, devName, "", 0, 2));
                    adapter.notifyDataSetChanged();
                    if (connectingDialog != null
                            && connectingDialog.isShowing()) {
                        connectingDialog.dismiss();
                    }

                    // Even after a successful connect, BleManager must accept the GATT profile; if
                    // it does not, a connect-error toast is shown and no screen opens.
                    if (BleManager.getInstance().onProfileReceived(id, profile)) {
                        MainActivity.this.toast(R.string.connect_success);
                        MainActivity.this.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The 200 ms delay lets the toast and dialog dismissal finish. For
                                // example, a device picked at dialog position 0 with an empty
                                // stored remark gets the remark prompt, which then opens control.
                                // A grid tap (position -1) opens control directly.
                                if (position >= 0
                                        && TextUtils.isEmpty(
                                                DeviceListManager.getDevices()
                                                        .get(deviceIndex)
                                                        .devRemark)) {
                                    showRemarkDialog(
                                            DeviceListManager.getDevices().get(deviceIndex),
                                            deviceIndex
                                    );
                                } else {
                                    openDeviceControl(deviceIndex);
                                }
                            }
                        }, 200);
                    } else {
                        MainActivity.this.toast(R.string.connect_error);
                    }

                } else if (code == -1) {
                    // On failure, the toast is shown and the loading dialog is closed; the device
                    // list is not changed.
                    MainActivity.this.toast(R.string.connect_failed);
                    if (connectingDialog != null
                            && connectingDialog.isShowing()) {
                        connectingDialog.dismiss();
                    }
                }
            }
        });
    }

    // ---------------------------------------------------------------------
    // Device list dialog
    // ---------------------------------------------------------------------
    private void showDeviceDialog() {
        // The builder is created once. Closing the dialog in any way stops the BLE scan, and
        // picking a row dismisses it and connects with that row's position.
        if (deviceDialog == null) {
            deviceDialog = new ListDialog.Builder(this)
                    .setGravity(Gravity.BOTTOM)
                    .setItemList(deviceList)
                    .setOnItemClickListener(new ListDialog.OnItemClickListener<DeviceInfo>() {
                        @Override
                        public void onItemClick(BaseDialog dialog, int position, DeviceInfo item) {
                            dialog.dismiss();
                            connectDevice(item.id, item.devName, position);
                        }

                        @Override
                        public void onDismiss(BaseDialog dialog) {
                            BleManager.getInstance().stopScan();
                        }
                    });
        }
        // refresh runs after show so the already cleared or refilled deviceList is redrawn when
        // the dialog reappears.
        deviceDialog.show();
        ((ListDialog.Builder) deviceDialog).refresh();
    }

    // ---------------------------------------------------------------------
    // Delete device dialog
    // ---------------------------------------------------------------------
    private void showDeleteDialog(final DeviceInfo device) {
        // A new confirm dialog is built on every call and stored in deleteDialog before the toggle
        // below runs.
        deleteDialog = new ConfirmDialog.Builder(getActivity())
                .setTitle(R.string.delete_device)
                .setConfirmText(getString(R.string.common_confirm))
                .setCancelText(getString(R.string.common_cancel))
                .setOnClickListener(new ConfirmDialog.OnClickListener() {
                    @Override
                    public void onCancel(BaseDialog dialog) {
                        deleteDialog.dismiss();
                    }

                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        // The device is removed from DeviceListManager's list, which the adapter
                        // reads directly. The change is saved to storage only on the next onPause.
                        DeviceListManager.removeDevice(device);
                        adapter.notifyDataSetChanged();
                    }
                })
                .create();

        // Because the dialog was just created, it is not showing yet, so this branch normally
        // shows it.
        if (deleteDialog != null) {
            if (deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            } else {
                deleteDialog.show();
            }
        }
    }

    // ---------------------------------------------------------------------
    // Device control navigation
    // ---------------------------------------------------------------------
    private void openDeviceControl(int position) {
        // Negative indexes, such as the -1 from long-press remark edits, open nothing. The index
        // is taken from DeviceListManager's list and passed to the control screen as
        // "deviceIndex".
        if (position < 0) return;
        String name = DeviceListManager.getDevices().get(position).devName;

        // The screen is chosen by a substring in devName: "FWL" opens FanLampControlActivity and
        // "FMD" opens BedroomFanLampControlActivity. Both checks are independent, so a name with
        // neither opens nothing.
        if (name.contains("FWL")) {
            startActivity(
                    new Intent(this, FanLampControlActivity.class)
                            .putExtra("deviceIndex", position)
            );
        }

        if (name.contains("FMD")) {
            startActivity(
                    new Intent(this, BedroomFanLampControlActivity.class)
                            .putExtra("deviceIndex", position)
            );
        }
    }

    // ---------------------------------------------------------------------
    // Back button handling
    // ---------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Back first leaves edit mode and stops there; only a second press reaches the exit logic.
        if (adapter != null && adapter.isEditMode()) {
            exitEditMode();
            return;
        }
        // While ExitGuard does not confirm, each press only shows an exit hint.
        if (!ExitGuard.isConfirmed()) {
            toast(R.string.home_exit_hint);
        } else {
            // The task is sent to the background first, and AppManager.exit runs 300 ms later,
            // after the move has started.
            moveTaskToBack(false);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppManager.getInstance().exit();
                }
            }, 300);
        }
    }

    // ---------------------------------------------------------------------
    // MQTT service connection
    // ---------------------------------------------------------------------
    public class MqttServiceConnection implements ServiceConnection {

        /**
         * Set when the binding completes; it stays null until onServiceConnected runs, so callers
         * of getService must handle null.
         */
        public MQTTService service;

        public MqttServiceConnection() {}

        public MQTTService getService() {
            return service;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The bound service is also published on AppApplication so code outside this activity
            // can reach it.
            service = ((MQTTService.LocalBinder) iBinder).getService();
            if (service != null) AppApplication.getInstance().mqttService = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {}
    }

    // ---------------------------------------------------------------------
    // Device state change
    // ---------------------------------------------------------------------
    @Override
    public void onDataChanged(String address, int status) {
        // Any device status change reported through the connection listener rebinds every row,
        // which refreshes the connection icons and activated states.
        super.onDataChanged(address, status);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    // ---------------------------------------------------------------------
    // Pause / Resume / Stop / Destroy
    // ---------------------------------------------------------------------
    @Override
    public void onPause() {
        // Edit mode is dropped when the screen loses focus, so it never survives a return to the
        // screen.
        super.onPause();
        if (adapter != null && adapter.isEditMode()) exitEditMode();
        // Saving on every pause stores remarks, additions and deletions made since the last save.
        DeviceListManager.saveDevices();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds on return because connection states may have changed while another screen was on
        // top.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed and all BLE links are closed before the MQTT binding is
        // released, so leaving this screen disconnects every device.
        unregisterConnectionListener();
        BleManager.getInstance().disconnectAll();
        unbindService(serviceConnection);
    }

    // ---------------------------------------------------------------------
    // Title click → show build time after six taps
    // ---------------------------------------------------------------------
    public int titleClickCount = 0;

    @Override
    public void onTitleClick(View v) {
        // The counter is an instance field, so it resets when the activity is recreated. On the
        // sixth tap it returns to 0 and shows the build-time toast.
        titleClickCount++;
        if (titleClickCount >= 6) {
            titleClickCount = 0;
            toast(getString(R.string.update_time) + "2021-09-22 09:55");
        }
    }
}
