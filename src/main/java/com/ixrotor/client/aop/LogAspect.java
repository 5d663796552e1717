/*
 * Wraps a method call to log it. around runs the join point and logs the short signature, the
 * arguments and the elapsed milliseconds under TAG, whether the call returns or throws. aspectOf
 * hands out one shared instance.
 */
package com.ixrotor.client.aop;

import android.os.SystemClock;
import android.util.Log;

import org.aspectj.lang.ProceedingJoinPoint;

import java.util.Arrays;

/**
 * 方法日志切面：环绕通知执行原方法，并记录方法名、参数和耗时
 */
public final class LogAspect {

    public static final String TAG = "LogAspect";
    private static final LogAspect INSTANCE = new LogAspect();

    public static LogAspect aspectOf() {
        return INSTANCE;
    }

    public Object around(ProceedingJoinPoint joinPoint) {
        long start = SystemClock.elapsedRealtime();
        try {
            return joinPoint.proceed();
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        } finally {
            Log.d(TAG, joinPoint.getSignature().toShortString() + " " + Arrays.toString(joinPoint.getArgs())
                    + " " + (SystemClock.elapsedRealtime() - start) + "ms");
        }
    }
}
