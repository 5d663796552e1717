/*
 * Single-method interface, so a lambda can serve as the permission result callback.
 */
package app.client.core.helper;

import java.util.List;

/**
 * 权限申请结果：granted 为已授予的权限，all 表示是否全部授予
 */
public interface PermissionCallback {
    void hasPermission(List<String> granted, boolean all);
}
