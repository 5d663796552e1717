/*
 * Steps the main looper in 200 ms slices until MainActivity is current, confirming each showing
 * dialog that has a tv_ui_confirm view and building each activity that the current screen starts.
 * Phone prepares the backend, Bluetooth, GPS, permissions and services before the launch intent is
 * read. start builds an activity from an intent, and print walks the visible view tree through
 * collect to list its texts. After the loop, the current screen and any showing dialog are printed
 * and the decor view is drawn to a PNG.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import support.Phone;


/**
 * Starts the app as a phone would, Robolectric being the phone: the backend stand-in on loopback,
 * Bluetooth on, permissions granted, the manifest's launcher activity, the privacy dialog accepted
 * on a first launch, then the home screen, whose texts are printed and whose picture goes to
 * target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneLauncher {

    @Test
    public void start() throws Exception {
        Phone.backend("stubs/backend/update.json");
        Phone.ready();
        Application app = RuntimeEnvironment.getApplication();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = start(launch);
        // Allows up to 50 steps of 200 ms each, 10 s of looper time, and then prints whichever
        // screen is current.
        for (int step = 0; step < 50 && !screen.getClass().getSimpleName().equals("MainActivity"); step++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The id is looked up by name at run time. A showing dialog that has this view is
            // printed and then confirmed.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(app.getResources().getIdentifier("tv_ui_confirm", "id", app.getPackageName())) != null) {
                print("dialog", dialog.getWindow().getDecorView());
                dialog.findViewById(app.getResources().getIdentifier("tv_ui_confirm", "id", app.getPackageName())).performClick();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Each activity the current screen started is built in turn, so a chain of screens is
            // followed one hop per step.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) screen = start(next);
        }
        // A real sleep, unlike idleFor, gives other threads time to finish; the idle after it runs
        // what they posted to the main looper.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        print(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) print("dialog", dialog.getWindow().getDecorView());

        View root = screen.getWindow().getDecorView();
        // Needs the decor view already laid out by setup; NATIVE graphics mode is what makes draw
        // produce real pixels. The target folder must exist, or FileOutputStream throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen picture: target/home.png");
    }

    /** Starts the activity that intent names, as the system would. */
    private static Activity start(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("started " + type.getSimpleName());
        return activity;
    }

    private static void print(String where, View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        System.out.println(where + ":" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped with all its children, so GONE and INVISIBLE parts
        // don't print.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each print stays on one line.
            texts.append(" [").append(((TextView) view).getText().toString().replace('\n', ' ')).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
