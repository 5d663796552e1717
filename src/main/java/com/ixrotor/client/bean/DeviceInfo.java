/*
 * Plain holder for a saved Bluetooth device; toString returns devName unchanged, including null.
 */
package com.ixrotor.client.bean;

/**
 * 已保存的蓝牙设备，id 为设备的 MAC 地址；列表以 Gson 存储
 */
public class DeviceInfo {
    public String id;
    public String devName;
    public String devRemark;
    public int status;
    public int type;

    public DeviceInfo(String id, String devName, String devRemark, int status, int type) {
        this.id = id;
        this.devName = devName;
        this.devRemark = devRemark;
        this.status = status;
        this.type = type;
    }

    /** 设备列表对话框中显示的名称 */
    @Override
    public String toString() {
        return devName;
    }
}
