/*
 * Stand-in for the iFlytek speech SDK: told how the recognizer's start-up went.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
