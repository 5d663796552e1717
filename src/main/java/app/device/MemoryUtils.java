/*
 * Reads total device RAM in bytes from ActivityManager.MemoryInfo, which getMemoryInfo fills in
 * place.
 */
package app.device;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtils {
    /**
     * 获取设备总内存（字节）
     */
    public static long getRamSize(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }
}
