/*
 * Robolectric tests for the menu, text and copy popups and for the two divider decorations their
 * lists use. Each popup test builds a popup from its builder and shows it at the content view of a
 * host activity. It then lays out the popup's RecyclerView so the rows exist as children, and
 * checks the rows and what a tap does. Listener calls are collected in the shared picked list. The
 * divider test swaps each decoration's drawable for Counting, which records every rectangle drawn,
 * so offsets and drawn bounds can be compared with real child positions.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotor.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.lib.base.BasePopupWindow;
import app.ui.popup.CopyPopup;
import app.ui.popup.MenuPopups;
import app.ui.popup.TextPopups;
import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {
    private final Activity activity = Screens.host();
    private final View anchor = Screens.content(activity);
    /**
     * Gathers whatever the item listeners receive. JUnit makes a new instance for each test, so it
     * starts empty in every test.
     */
    private final List<Object> picked = new ArrayList<>();

    @Test
    public void menuPopupShowsIconRowsAndHandsTheTappedItemOn() {
        MenuPopups.MenuPopupBuilder builder = new MenuPopups.MenuPopupBuilder(activity)
                .setItemRes(R.string.common_confirm, R.string.common_cancel, R.string.copy, R.string.app_name, R.string.update_now)
                .setOnItemClickListener((popup, position, item) -> picked.addAll(Arrays.asList(popup, position, item)))
                .setYOffset(-30);
        // The builder's settings are read when show is called with the anchor. The negative Y
        // offset only needs to be accepted here; its placement is not checked.
        BasePopupWindow popup = builder.show(anchor);
        assertTrue(popup.isShowing());
        // A RecyclerView has no child rows until it has been measured and laid out, so the content
        // view goes through Screens.layout before any getChildAt call.
        RecyclerView list = Screens.layout((RecyclerView) popup.getContentView());
        assertEquals(5, list.getChildCount());
        for (int i = 0; i < 5; i++) {
            View row = list.getChildAt(i);
            // Five labels are given, but only the first four rows are expected to carry an icon
            // background. The fifth row's icon view stays without a background.
            assertEquals(i < 4, row.findViewById(R.id.iv_menu_icon).getBackground() != null);
            assertEquals(activity.getColor(R.color.black60), ((TextView) row.findViewById(R.id.tv_menu_text)).getCurrentTextColor());
        }
        assertEquals("取消", ((TextView) list.getChildAt(1).findViewById(R.id.tv_menu_text)).getText().toString());

        // Tapping a row both dismisses the popup and calls the listener. The listener gets the
        // popup, the position and the row's label text, in that order, so the equality check below
        // depends on that order.
        Screens.click(list.getChildAt(2));
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList(popup, 2, "复制"), picked);
    }

    @Test
    public void textPopupShowsPlainRowsAndStaysOpenWhenAsked() {
        TextPopups.TextPopupBuilder builder = new TextPopups.TextPopupBuilder(activity)
                .setItems("一", "二")
                .setDismissOnClick(false)
                .setOnItemClickListener((popup, position, item) -> picked.add(item));
        BasePopupWindow popup = builder.show(anchor);
        RecyclerView list = Screens.layout((RecyclerView) popup.getContentView());
        assertEquals("二", ((TextView) list.getChildAt(1)).getText().toString());
        // With dismiss-on-click off, the tap still reaches the listener but the popup stays
        // showing.
        Screens.click(list.getChildAt(1));
        assertTrue(popup.isShowing());
        assertEquals(Arrays.asList("二"), picked);
        // The flag is changed on the builder after the popup is already showing, and the next tap
        // closes it. The popup therefore reads the flag at click time, not when it was shown.
        builder.setDismissOnClick(true);
        Screens.click(list.getChildAt(0));
        assertFalse(popup.isShowing());
    }

    @Test
    public void copyPopupShowsItsLayoutAtTheAnchor() {
        BasePopupWindow popup = new CopyPopup.CopyPopupBuilder(activity).show(anchor);
        assertTrue(popup.isShowing());
        // The copy popup's content view is itself the TextView, not a list.
        assertEquals("复制", ((TextView) popup.getContentView()).getText().toString());
    }

    @Test
    public void dividersAreSpacedAndDrawnAsEachPopupComputesThem() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        TextPopups.TextAdapter adapter = new TextPopups.TextAdapter(activity);
        adapter.setData(Arrays.asList("a", "b", "c", "d"));
        list.setAdapter(adapter);
        Screens.layout(list);
        // A full-size ARGB bitmap gives onDraw a real canvas. Only Counting's recorded bounds are
        // checked, not the pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        Rect out = new Rect();

        MenuPopups.DividerItemDecoration menu = new MenuPopups.DividerItemDecoration(activity, 0xFF000000, RecyclerView.VERTICAL, 10);
        assertEquals(0xFF000000, ((ColorDrawable) menu.divider).getColor());
        Counting menuLines = new Counting();
        // The public divider field is replaced after construction, so every later draw goes to
        // Counting instead of the ColorDrawable.
        menu.divider = menuLines;
        menu.getItemOffsets(out, list.getChildAt(0), list, null);
        // In vertical mode the offset is a bottom inset equal to the size given to the constructor
        // (10), not Counting's intrinsic height of 2.
        assertEquals(new Rect(0, 0, 0, 10), out);
        menu.onDraw(canvas, list, null);
        // Four children but three lines: the menu decoration draws no divider below the last row.
        assertEquals(3, menuLines.bounds.size());
        View second = list.getChildAt(1);
        // The second divider starts at the second child's bottom and is 10 px tall. It spans the
        // list's full width.
        assertEquals(new Rect(0, second.getBottom(), list.getWidth(), second.getBottom() + 10), menuLines.bounds.get(1));
        menu.setOrientation(RecyclerView.HORIZONTAL);
        menu.getItemOffsets(out, list.getChildAt(0), list, null);
        // In horizontal mode the menu decoration leaves a right inset of 1. That is neither the 10
        // passed in nor Counting's width of 3.
        assertEquals(new Rect(0, 0, 1, 0), out);

        TextPopups.DividerItemDecoration text = new TextPopups.DividerItemDecoration(activity, RecyclerView.VERTICAL, 10);
        assertTrue(text.divider != null);
        Counting textLines = new Counting();
        text.divider = textLines;
        text.onDraw(canvas, list, null);
        // Unlike the menu decoration, the text decoration draws a line after every child, the last
        // included, so four children give four lines.
        assertEquals(4, textLines.bounds.size());
        text.setOrientation(RecyclerView.HORIZONTAL);
        text.getItemOffsets(out, list.getChildAt(0), list, null);
        // Horizontal offsets here use the drawable's intrinsic width, which is 3 for Counting.
        assertEquals(new Rect(0, 0, 3, 0), out);
        // Cleared so that index 1 below refers to a line from the horizontal pass only.
        textLines.bounds.clear();
        text.onDraw(canvas, list, null);
        // A horizontal divider runs from a child's right edge for the drawable's width and spans
        // the list's full height.
        assertEquals(new Rect(second.getRight(), 0, second.getRight() + 3, list.getHeight()), textLines.bounds.get(1));
        // Only the two RecyclerView orientations are valid. Returning from the catch passes the
        // test, and reaching the throw below fails it.
        try {
            text.setOrientation(5);
        } catch (IllegalArgumentException expected) {
            return;
        }
        throw new AssertionError("orientation 5 accepted");
    }

    /**
     * Test drawable that records a copy of its bounds on each draw. Its intrinsic height and width
     * differ (2 and 3), so an offset shows which one a decoration used.
     */
    static class Counting extends Drawable {
        final List<Rect> bounds = new ArrayList<>();

        @Override
        public void draw(Canvas canvas) {
            // Drawable keeps one bounds Rect and setBounds updates it in place, so a copy is
            // needed. Without it every stored entry would end up as the last bounds set.
            bounds.add(new Rect(getBounds()));
        }

        @Override
        public int getIntrinsicHeight() {
            return 2;
        }

        @Override
        public int getIntrinsicWidth() {
            return 3;
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }
}
