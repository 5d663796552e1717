/*
 * Stand-in for the push SDK, which cannot be had: it lets the app's push code run and records what
 * it is asked in ALog.asked, so that a run can see it.
 */
package com.taobao.accs.utl;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ALog {
    /** What the push stand-in was asked, and what was logged, in order. */
    public static final List<String> asked = new CopyOnWriteArrayList<>();

    public static void asked(String what) {
        asked.add(what);
        Log.d("accs", what);
    }

    /** Logs an error. */
    public static void e(String tag, String message, Throwable error, Object... args) {
        asked(tag + ": " + message + " " + error);
    }

    /** Logs a line. */
    public static void d(String tag, String message, Object... args) {
        asked(tag + ": " + message);
    }

    /** Logs information. */
    public static void i(String tag, String message, Object... args) {
        asked(tag + ": " + message);
    }
}
