/*
 * Stand-in for the UMeng share client, it shares through an Android
 * share intent sent to the platform's app, and tells the listener how that went.
 */
package com.hjq.umeng;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public final class UmengShare {

    /** The share listener. */
    public interface OnShareListener {
        /** The share failed. */
        void onError(Platform platform, Throwable throwable);

        /** The share went to the platform. */
        void onSucceed(Platform platform);

        /** The share was cancelled. */
        void onCancel(Platform platform);
    }

    public static void share(Activity activity, Platform platform, String title, String description, String url, OnShareListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .setPackage(platform.packageName)
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, description + " " + url);
        try {
            activity.startActivity(intent);
            // This stub reports success as soon as the platform's app opens, before anything is
            // shared, and never calls onCancel, unlike the UMeng SDK, which reports once the share
            // returns.
            if (listener != null) listener.onSucceed(platform);
        } catch (ActivityNotFoundException e) {
            if (listener != null) listener.onError(platform, e);
        }
    }
}
