/*
 * Tracks the previous back press in one static field shared by all callers; isConfirmed reads and
 * updates it on every call.
 */
package app.client.core.helper;

import android.os.SystemClock;

/**
 * 双击返回退出：两次按下相隔不到 2 秒才算确认
 */
public final class ExitGuard {

    public static final long INTERVAL_MS = 2000;
    public static long lastPressTime;

    /**
     * Example: a press at 5000 ms stores 5000 and returns false. A press at 6500 (gap 1500)
     * returns true and resets the field to 0, so the next press starts over. A press at 7500
     * instead (gap 2500) returns false and becomes the new start.
     */
    public static boolean isConfirmed() {
        long now = SystemClock.uptimeMillis();
        boolean confirmed = lastPressTime != 0 && now - lastPressTime < INTERVAL_MS;
        lastPressTime = confirmed ? 0 : now;
        return confirmed;
    }
}
