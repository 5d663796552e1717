/*
 * Stand-in for the iFlytek speech SDK's codes. Recognition errors carry Android's
 * SpeechRecognizer.ERROR_* codes.
 */
package com.iflytek.cloud;

public final class ErrorCode {
    public static final int SUCCESS = 0;
    /** No speech recognition service on the phone. */
    public static final int ERROR_ENGINE_NOT_SUPPORTED = 100;
}
