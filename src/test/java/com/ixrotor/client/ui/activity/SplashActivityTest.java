/*
 * Robolectric tests for the splash screen's privacy-consent flow, its Bluetooth-enable request and
 * the browser screen that shows the policy. A first launch is marked by the missing
 * is_first_launch preference, which confirming the privacy dialog sets to 0. launch sets the
 * Bluetooth adapter's state before the activity is built, because the splash checks it during
 * setup. It then advances 300 ms so posted work has run. Going home happens about a second later,
 * which is why tests idle for 1000 ms before looking for the MainActivity intent.
 */
package com.ixrotor.client.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.ixrotor.client.R;
import com.ixrotor.client.ui.fragment.BrowserFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.device.Constants;
import app.device.SpUtils;
import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void reset() {
        // Clearing the stored preferences makes every test start as a first launch.
        SpUtils.prefs = null;
    }

    private SplashActivity launch(boolean bluetoothOn) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.idleFor(300);
        return splash;
    }

    @Test
    public void firstLaunchAsksForPrivacyConsentThenGoesHomeWithBluetoothOn() {
        SplashActivity splash = launch(true);
        // The debug label holds its text but stays invisible.
        assertEquals("RELEASE", Screens.text(splash.getWindow().getDecorView(), R.id.iv_splash_debug));
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.iv_splash_debug).getVisibility());
        assertEquals(R.drawable.app_icon, shadowOf(splash.mLogoView.getBackground()).getCreatedFromResId());
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The privacy dialog cannot be dismissed by back or outside taps. Only its buttons move
        // the flow on.
        assertFalse(shadowOf(privacy).isCancelable());
        Screens.click(privacy.findViewById(R.id.tv_privacy_user));
        Intent policy = shadowOf(splash).getNextStartedActivity();
        assertEquals(Constants.PRIVACY_POLICY_URL, policy.getStringExtra(BrowserFragment.INTENT_KEY_URL));

        // Back does not finish the splash while consent is pending.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        Screens.click(privacy.findViewById(R.id.tv_ui_confirm));
        // Confirming writes 0 under is_first_launch. Later launches treat that key as consent
        // already given.
        assertEquals(0, SpUtils.getInt("is_first_launch"));
        Screens.idleFor(1000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusingPrivacyClosesAndALaterLaunchSkipsIt() {
        SplashActivity splash = launch(true);
        Screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_cancel));
        assertTrue(splash.isFinishing());
        // Refusing finishes the splash without writing the key, so the next launch would ask
        // again.
        assertFalse(SpUtils.hasKey("is_first_launch"));

        SpUtils.saveValue("is_first_launch", 0);
        Dialog before = ShadowDialog.getLatestDialog();
        SplashActivity second = launch(true);
        // With the key present, no new dialog is shown: the latest dialog is still the one from
        // the refused launch.
        assertEquals(before, ShadowDialog.getLatestDialog());
        Screens.idleFor(1000);
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bluetoothOffAsksAndroidToEnableItThenGoesHomeOrCloses() {
        SpUtils.saveValue("is_first_launch", 0);
        // Both answers run through the same steps. Only OK should lead home, and the splash
        // finishes either way.
        for (int answer : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            SplashActivity splash = launch(false);
            ShadowActivity.IntentForResult request = shadowOf(splash).getNextStartedActivityForResult();
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
            // The result comes back through the shadow as if the system dialog had answered. The
            // request intent is passed back as the key that matches the earlier
            // startActivityForResult.
            shadowOf(splash).receiveResult(request.intent, answer, null);
            Screens.idleFor(1000);
            boolean home = false;
            // Drains every started intent, because the splash may start more than one. Implicit
            // intents have no component, so they are compared as null.
            for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
                home |= MainActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName());
            }
            assertEquals(answer == Activity.RESULT_OK, home);
            assertTrue(splash.isFinishing());
        }
    }

    @Test
    public void browserShowsThePageThroughTheWovenFragment() {
        BrowserFragment fragment = BrowserFragment.newInstance("http://app.example/x.html");
        // newInstance stores the URL in the fragment's arguments under the same key the activity
        // intent uses.
        assertEquals("http://app.example/x.html", fragment.getArguments().getString(BrowserFragment.INTENT_KEY_URL));

        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra(BrowserFragment.INTENT_KEY_URL, Constants.PRIVACY_POLICY_URL)).setup().get();
        WebView web = Screens.find(browser.findViewById(R.id.fragment_container), WebView.class);
        // The URL given to BrowserActivity reaches the fragment's WebView, which loads it as its
        // last URL.
        assertEquals(Constants.PRIVACY_POLICY_URL, shadowOf(web).getLastLoadedUrl());
    }
}
