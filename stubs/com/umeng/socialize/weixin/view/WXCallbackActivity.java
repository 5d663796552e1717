/*
 * Stand-in for the UMeng WeChat callback page: WeChat returns here after a share or a sign-in;
 * it logs what came back and finishes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only logs; UMeng's page forwards results to listeners.
        Log.d("WXCallbackActivity", "WeChat returned: " + getIntent());
        finish();
    }
}
