/*
 * Runs the main looper around user actions and reads back what is shown. click, dialog, toast and
 * lastWindow idle first so queued work has run before looking, and idleFor moves the looper clock
 * forward so delayed tasks run. layout, find, text and content reach views by size, type or id.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A plain activity to host views, dialogs and popups, and what a user sees of them. */
public final class Screens {
    public static Activity host() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        return activity;
    }

    public static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Measures and lays out a view as a screen of 1080 x 1920 would. */
    public static <V extends View> V layout(V view) {
        // AT_MOST lets the view take its own size up to 1080 by 1920; it is then placed at the
        // origin.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The content of the window shown last over activity, a popup's for instance. */
    public static View lastWindow(Activity activity) {
        idle();
        // These are the views the shadow window manager holds in the order they were added, so the
        // last one is the newest window.
        java.util.List<View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager())).getViews();
        return views.get(views.size() - 1);
    }

    public static <V extends View> V find(View root, Class<V> type) {
        // Searches depth first, checking the root itself first, and returns null when nothing
        // matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView.
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    public static void idle() {
        // Runs only tasks already due, without moving the clock; delayed tasks need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
