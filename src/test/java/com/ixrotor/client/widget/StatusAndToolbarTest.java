/*
 * Checks two widgets on a plain host activity from Screens.host. For StatusLayout, the hint, icon
 * and click listener reach its container only once show has built it. For
 * XCollapsingToolbarLayout, the scrims listener hears each change but not repeats.
 */
package com.ixrotor.client.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.ixrotor.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class StatusAndToolbarTest {
    private final Activity activity = Screens.host();

    @Test
    public void statusLayoutShowsHintIconAndTakesClicksOnItsContainerOnceShown() {
        StatusLayout status = new StatusLayout(activity);
        // Before show, the hint is dropped and the click listener is set on the layout itself;
        // after show, the listener goes to the container.
        status.setHint("ignored before show");
        assertFalse(status.isShowing());
        View.OnClickListener retry = v -> { };
        status.setOnClickListener(retry);
        assertTrue(status.hasOnClickListeners());

        status.show();
        assertTrue(status.isShowing());
        status.setHint("网络错误");
        assertEquals("网络错误", status.hintView.getText().toString());
        // A null hint shows as an empty string.
        status.setHint((CharSequence) null);
        assertEquals("", status.hintView.getText().toString());
        status.setIcon(R.drawable.icon_menu_user);
        assertNotNull(status.animationView.getDrawable());
        status.setOnClickListener(retry);
        assertTrue(status.container.hasOnClickListeners());

        // hide leaves the container in place as INVISIBLE, so the second show reuses it and the
        // layout still has a single child.
        status.hide();
        assertEquals(View.INVISIBLE, status.container.getVisibility());
        status.show();
        assertSame(status.container, status.getChildAt(0));
        assertEquals(1, status.getChildCount());
    }

    @Test
    public void scrimsListenerHearsEachChangeOnce() {
        // Built in the app theme instead of the host's default.
        XCollapsingToolbarLayout toolbar = new XCollapsingToolbarLayout(new ContextThemeWrapper(activity, R.style.AppTheme));
        List<Boolean> changes = new ArrayList<>();
        toolbar.setOnScrimsListener((layout, shown) -> changes.add(shown));
        // Scrims start hidden, so the first false is no change. The true and then the false are
        // each heard once, and repeating a state, animated or not, adds nothing.
        toolbar.setScrimsShown(false, false);
        toolbar.setScrimsShown(true, false);
        toolbar.setScrimsShown(true, true);
        toolbar.setScrimsShown(false, true);
        assertEquals(Arrays.asList(true, false), changes);
        assertFalse(toolbar.isScrimsShown());
    }
}
