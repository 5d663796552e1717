/*
 * Stand-in for the iFlytek speech SDK: what the recognizer heard, or why it could not.
 */
package com.iflytek.cloud;

/**
 * The listener gets plain text and an int code here, where the iFlytek one gets a
 * RecognizerResult, a SpeechError and speech and volume events.
 */
public interface RecognizerListener {
    void onResult(String text, boolean isLast);

    void onError(int code);
}
