/*
 * Keeps a static in-memory list of DeviceInfo entries, stored through SpUtils under one key.
 * ensureTrailingPlaceholder loads that list and makes sure it ends with a placeholder entry.
 * addDevice then inserts before the last slot so the placeholder stays last. The lock guards only
 * removeDevice, addDevice and updateRemark; reads and the other mutators touch the list without
 * it.
 */
package app.device;

import android.text.TextUtils;
import android.util.Log;

import com.ixrotor.client.app.AppApplication;
import com.ixrotor.client.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceListManager {
    public static final String DEVICE_LIST_KEY = "device_list";
    public static List<DeviceInfo> devices = new ArrayList<>();
    public static Lock lock = new ReentrantLock();
    public static boolean loaded = false;
    public static List<DeviceInfo> getDevices(){
        return devices;
    }
    public static void removeDevice(DeviceInfo dev) {
        lock.lock();
        devices.remove(dev);
        lock.unlock();
    }
    /**
     * Appends a placeholder only if the last stored entry has a name, so repeated calls do not
     * stack placeholders. An empty or null stored list becomes a list holding just the
     * placeholder, and the shared list is replaced, not merged.
     */
    public static void ensureTrailingPlaceholder(){
        List<DeviceInfo> devList = loadDevices();
        if (devList != null && devList.size() > 0){
            DeviceInfo lastInfo = devList.get(devList.size() - 1);
            if (!TextUtils.isEmpty(lastInfo.devName)){
                devList.add(new DeviceInfo("",  "", "", 0, 2));
            }
        } else{
            devList = new ArrayList<>();
            devList.add(new DeviceInfo("",  "", "", 0, 2));
        }
        devices = devList;
    }
    public static void saveDevices(){
        SpUtils.saveList(AppApplication.getInstance().getApplicationContext(), DEVICE_LIST_KEY, devices);
    }
    /**
     * An entry with the same id is not added again; its current index is returned. Otherwise the
     * entry goes in front of the last one: [A, placeholder] plus B gives [A, B, placeholder] and
     * returns 1. On an empty list, size is forced to 1, so the entry goes in at index 0.
     */
    public static int addDevice(DeviceInfo dev){
        lock.lock();
        int size = devices.size();
        if (size > 0) {
            for (DeviceInfo info : devices) {
                if (info.id.equals(dev.id)){
                    lock.unlock();
                    return devices.indexOf(info);
                }
            }
        } else {
            size = 1;
        }
        devices.add(size - 1, dev);
        lock.unlock();
        return devices.indexOf(dev);
    }
    public static List<DeviceInfo> loadDevices(){
        List<DeviceInfo> list = SpUtils.getList(AppApplication.getInstance().getApplicationContext(), DEVICE_LIST_KEY, DeviceInfo.class);
        for (DeviceInfo dev : list) {
            Log.d("getList", "dev = " + dev.devName + " / " + dev.devRemark + " / " + dev.id);
        }
        return list;
    }
    /**
     * Copies the remark to the first entry with the same id, then saves the whole list even when
     * no entry matched.
     */
    public static void updateRemark(DeviceInfo dev){
        lock.lock();
        for (DeviceInfo info : devices) {
            if (info.id.equals(dev.id)) {
                info.devRemark = dev.devRemark;
                break;
            }
        }
        saveDevices();
        lock.unlock();
    }
    /**
     * Returns null when no entry has the id.
     */
    public static DeviceInfo findDevice(String deviceId){
        for (DeviceInfo info : devices) {
            if (info.id.equals(deviceId)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Appends after any placeholder without checking for duplicate ids.
     */
    public static void addAllDevices(List<DeviceInfo> list){
        if (list != null && list.size() > 0) {
            for (DeviceInfo info : list) {
                devices.add(info);
            }
        }
    }
}
