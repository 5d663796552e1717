/*
 * Reports debug or release by testing FLAG_DEBUGGABLE on the running app's ApplicationInfo at call
 * time, so the answer follows the installed package rather than a compiled constant.
 */
package app.client.core.config;

import android.content.pm.ApplicationInfo;

import com.ixrotor.client.app.AppApplication;

/**
 * 构建类型：安装包可调试即为 debug
 */
public final class AppConfig {

    public static boolean isDebug() {
        return (AppApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getBuildType() {
        return isDebug() ? "debug" : "release";
    }
}
