/*
 * Robolectric tests for the BLE light control screen and the custom widgets it shares with the fan
 * lamp screen. A fresh BleLightControlActivity is set up for each test. The tests check tab
 * switching between flipper pages, the brightness label that tracks the seek thumb, and the event
 * order from ArcSeekBar. They also check the count-down picker dialog and how RemoteButtonView
 * reads its XML attributes and ties the activated state to the enabled state.
 */
package com.ixrotor.client.ui.activity.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrotor.client.R;
import com.ixrotor.client.widget.ArcSeekBar;
import com.ixrotor.client.widget.RemoteButtonView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.speech.dialog.CountDownPicker;
import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class BleLightAndWidgetsTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own activity.
     */
    private final BleLightControlActivity light = Robolectric.buildActivity(BleLightControlActivity.class).setup().get();

    @Test
    public void tabsSwitchTheFlipperAndScenesListSix() {
        ViewFlipper flipper = light.findViewById(R.id.view_flipper);
        // The settings tab starts activated with flipper page 0 showing. The two tabs are
        // exclusive, and switching sets an in-animation on the flipper.
        assertTrue(light.btnLightSetting.isActivated());
        assertEquals(0, flipper.getDisplayedChild());
        Screens.click(light.btnLightScenes);
        assertTrue(light.btnLightScenes.isActivated() && !light.btnLightSetting.isActivated());
        assertEquals(1, flipper.getDisplayedChild());
        assertNotNull(flipper.getInAnimation());

        RecyclerView scenes = Screens.layout(light.scenesRecyclerView);
        assertEquals(6, scenes.getAdapter().getItemCount());
        assertEquals("睡眠", Screens.text(scenes.getChildAt(0), R.id.tv_title));
        Screens.click(light.btnLightSetting);
        assertEquals(0, flipper.getDisplayedChild());
    }

    @Test
    public void brightnessLabelFollowsTheThumb() {
        // The decor view is laid out so the bar and label have real positions and widths. Before
        // layout, the label position would be computed from zeros.
        Screens.layout(light.getWindow().getDecorView());
        SeekBar bar = light.brightnessSeekBar;
        TextView label = light.findViewById(R.id.seek_text);
        bar.setProgress(50);
        assertEquals("50%", label.getText().toString());
        float offset = light.dpToPx(light, 12);
        // The label is centred on the thumb. Start at the bar's left edge, step back half the
        // label width, add the 12 dp inset, then move across the remaining track in proportion to
        // progress. Example: bar at 0, 1000 px wide, 12 px inset, 80 px label. At 50 this gives 0
        // - 40 + 12 + 976/100*50 = 460.
        float expected = bar.getLeft() - label.getWidth() / 2f + offset + (bar.getWidth() - offset * 2) / 100 * 50;
        assertEquals(expected, label.getX(), 0.01);
    }

    @Test
    public void arcSeekBarReportsStartChangeAndStop() {
        ArcSeekBar arc = Screens.layout((ArcSeekBar) light.findViewById(R.id.arc_seek_bar));
        List<String> events = new ArrayList<>();
        arc.setOnProgressChangeListener(new ArcSeekBar.OnProgressChangeListener() {
            public void onStartTrackingTouch(ArcSeekBar seekBar) { events.add("start"); }
            public void onProgressChanged(ArcSeekBar seekBar, int progress, boolean fromUser) { events.add(progress + " " + fromUser); }
            public void onStopTrackingTouch(ArcSeekBar seekBar) { events.add("stop"); }
        });
        float c = arc.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        // Touching the top centre of the arc starts tracking and maps to 50. Moving to the middle
        // of the right edge maps to 83. Both changes are reported as from the user.
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c, 0, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, arc.getWidth(), arc.getHeight() / 2f, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, arc.getWidth(), arc.getHeight() / 2f, 0));
        // A change from setProgress is reported with fromUser false and no start or stop around
        // it.
        arc.setProgress(10);
        assertEquals(Arrays.asList("start", "50 true", "83 true", "stop", "10 false"), events);
    }

    @Test
    public void countDownPickerConfirmsHoursAndMinutes() {
        Screens.click(light.btnCountDown);
        assertTrue(Screens.dialog().isShowing());
        List<Integer> picked = new ArrayList<>();
        CountDownPicker.Builder picker = new CountDownPicker.Builder(light);
        // The listener reads both pickers when confirm is tapped, so picked records the values set
        // just before.
        picker.setListener(dialog -> picked.addAll(Arrays.asList(picker.hoursPicker.getValue(), picker.minutesPicker.getValue())));
        Dialog dialog = picker.show();
        // The minutes picker allows 0 to 59.
        assertEquals(59, ((NumberPicker) dialog.findViewById(R.id.np_count_down_minutes)).getMaxValue());
        picker.hoursPicker.setValue(2);
        picker.minutesPicker.setValue(30);
        Screens.click(dialog.findViewById(R.id.tv_ui_confirm));
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(2, 30), picked);
    }

    @Test
    public void remoteButtonTakesItsAttributesAndDisablingClearsActivated() {
        FanLampControlActivity screen = Robolectric.buildActivity(FanLampControlActivity.class).create().get();
        RemoteButtonView power = screen.findViewById(R.id.btn_power);
        assertEquals("电源", power.titleView.getText().toString());
        assertEquals("\u2B58", power.iconView.getText().toString());
        // 48 dp is converted with the screen's own display metrics so the expected width matches
        // at any density.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, screen.getResources().getDisplayMetrics());
        assertEquals(size, power.iconView.getLayoutParams().width);
        assertNotNull(power.iconView.getBackground());
        // A state set of enabled plus activated checks the colour each view shows while the button
        // is on.
        int[] activatedState = {android.R.attr.state_enabled, android.R.attr.state_activated};
        assertEquals(screen.getColor(R.color.blue), power.titleView.getTextColors().getColorForState(activatedState, 0));
        assertEquals(screen.getColor(R.color.white), power.iconView.getTextColors().getColorForState(activatedState, 0));

        power.setEnabled(true);
        power.setActivated(true);
        power.iconView.setActivated(true);
        // Disabling also clears activated on the button and its icon and disables the title, so a
        // disabled button never looks on. The icon stays visible.
        power.setEnabled(false);
        assertFalse(power.isActivated() || power.iconView.isActivated() || power.titleView.isEnabled());
        assertEquals(View.VISIBLE, power.iconView.getVisibility());

        // The attribute set has a title and no icon. The view is not inflated from XML, so
        // onFinishInflate is called by hand to run its setup. With no icon attribute the icon text
        // is empty.
        RemoteButtonView noIcon = new RemoteButtonView(screen, Robolectric.buildAttributeSet().addAttribute(R.attr.remoteTitle, "灯").build());
        noIcon.onFinishInflate();
        assertEquals("", noIcon.iconView.getText().toString());
    }
}
