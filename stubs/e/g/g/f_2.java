/*
 * Stand-in for the UMeng share client, under its callers' names: it shares through an Android
 * share intent sent to the platform's app, and tells the listener how that went.
 */
package e.g.g;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.hjq.umeng.Platform;

public final class f_2 {

    /** The share listener. */
    public interface b_2 {
        /** The share failed. */
        void a(Platform platform, Throwable throwable);

        /** The share went to the platform. */
        void b(Platform platform);

        /** The share was cancelled. */
        void a(Platform platform);
    }

    public static void share(Activity activity, Platform platform, String title, String description, String url, b_2 listener) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .setPackage(platform.packageName)
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, description + " " + url);
        try {
            activity.startActivity(intent);
            if (listener != null) listener.b(platform);
        } catch (ActivityNotFoundException e) {
            if (listener != null) listener.a(platform, e);
        }
    }
}
