/*
 * Robolectric tests that show each dialog type on a host activity built by Screens. They check the
 * views the builder fills in and the callbacks that button clicks produce. Callbacks append to the
 * shared events list, and each test asserts on its final order. The builders are both the way to
 * configure a dialog and the way to reach its inflated views through findViewById.
 */
package app.client.core.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrotor.client.R;
import com.ixrotor.client.ui.dialog.RemarkDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.lib.base.BaseDialog;
import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final Activity activity = Screens.host();
    /**
     * Listeners write here, so a test can assert the order of callbacks over several clicks.
     */
    private final List<Object> events = new ArrayList<>();

    @Test
    public void listDialogShowsItemsLoadsAndReportsPickAndDismiss() {
        // A mutable list, because an item is appended later and the list is handed in again.
        List<String> items = new ArrayList<>(Arrays.asList("ixrotor-FWL"));
        ListDialog.Builder builder = new ListDialog.Builder(activity)
                .setGravity(Gravity.BOTTOM)
                .setItemList(items)
                .setOnItemClickListener(new ListDialog.OnItemClickListener<String>() {
                    public void onItemClick(BaseDialog dialog, int position, String item) { events.add(item + " " + position); }
                    public void onDismiss(BaseDialog dialog) { events.add("dismissed"); }
                });
        BaseDialog dialog = builder.show();
        // refresh() shows the loading spinner, and it stays visible until stopLoading().
        builder.refresh();
        assertEquals(View.VISIBLE, builder.findViewById(R.id.pb_list_loading).getVisibility());
        items.add("ixrotor-FMD");
        // The same list, now with a second item, is set again before stopLoading hides the
        // spinner.
        builder.setItemList(items);
        builder.stopLoading();
        assertEquals(View.GONE, builder.findViewById(R.id.pb_list_loading).getVisibility());

        // Forces a layout so the RecyclerView creates child views that can be read and clicked.
        RecyclerView list = Screens.layout(builder.findViewById(R.id.rv_list_list));
        assertEquals("ixrotor-FMD", ((TextView) list.getChildAt(1)).getText().toString());
        Screens.click(list.getChildAt(1));
        dialog.dismiss();
        // onDismiss arrives through the looper, so it has to be drained before the assert.
        Screens.idle();
        // The click reports the item with its position 1, and the dismiss is reported after it.
        assertEquals(Arrays.asList("ixrotor-FMD 1", "dismissed"), events);
    }

    @Test
    public void confirmDialogClosesAndCallsBackForEitherButton() {
        ConfirmDialog.OnClickListener listener = new ConfirmDialog.OnClickListener() {
            public void onConfirm(BaseDialog dialog) { events.add("confirm " + dialog.isShowing()); }
            public void onCancel(BaseDialog dialog) { events.add("cancel " + dialog.isShowing()); }
        };
        // Each pass builds a new dialog with the same listener and clicks one button: first
        // confirm, then cancel.
        for (int button : new int[]{R.id.tv_ui_confirm, R.id.tv_ui_cancel}) {
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity).setTitle(R.string.copy)
                    .setConfirmText("删除").setCancelText("算了").setOnClickListener(listener);
            builder.create().show();
            // A string resource title is resolved to its text.
            assertEquals("复制", ((TextView) builder.findViewById(R.id.tv_confirm_title)).getText().toString());
            assertEquals("删除", ((TextView) builder.findViewById(R.id.tv_ui_confirm)).getText().toString());
            Screens.click(builder.findViewById(button));
        }
        // Both callbacks see isShowing() false, so the dialog is dismissed before either listener
        // runs.
        assertEquals(Arrays.asList("confirm false", "cancel false"), events);
    }

    @Test
    public void remarkDialogHandsOnTheTextCutAtItsMaxLength() {
        RemarkDialog.Builder builder = new RemarkDialog.Builder(activity).setTitle("添加备注")
                .setContent("ixrotor-FWL-0123456789").setHint("备注").setMaxLength(12)
                .setCallback((dialog, text) -> events.add(text));
        BaseDialog dialog = builder.show();
        EditText input = builder.findViewById(R.id.et_input_message);
        // The initial content is cut to 12 characters: ixrotor is 7, the dash makes 8, FWL makes
        // 11 and the trailing dash makes 12.
        assertEquals("ixrotor-FWL-", input.getText().toString());
        input.setText("客厅风扇灯客厅风扇灯客厅风扇灯");
        Screens.click(builder.findViewById(R.id.tv_ui_confirm));
        assertFalse(dialog.isShowing());
        // The 15 characters typed arrive in the callback as their first 12, and the confirm click
        // also closes the dialog.
        assertEquals(Arrays.asList("客厅风扇灯客厅风扇灯客厅"), events);
    }

    @Test
    public void updateDialogShowsTheVersionAndOpensTheDownloadUnlessClosed() {
        UpdateDialog.Builder builder = new UpdateDialog.Builder(activity).setTitle("0.5").setCancelable(false)
                .setContent("新功能").setDownloadUrl("http://app.example/app.apk");
        BaseDialog dialog = builder.show();
        assertEquals("0.5", ((TextView) builder.findViewById(R.id.tv_update_name)).getText().toString());
        assertEquals("新功能", ((TextView) builder.findViewById(R.id.tv_update_content)).getText().toString());
        // A non-cancelable update dialog hides its close button.
        assertEquals(View.GONE, builder.findViewById(R.id.tv_update_close).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        Screens.click(builder.findViewById(R.id.tv_update_update));
        // The update click starts an ACTION_VIEW intent for the download URL. Reading it consumes
        // it from the shadow.
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://app.example/app.apk", download.getDataString());

        UpdateDialog.Builder cancelable = new UpdateDialog.Builder(activity).setCancelable(true);
        BaseDialog second = cancelable.show();
        assertTrue(shadowOf(second).isCancelable());
        Screens.click(cancelable.findViewById(R.id.tv_update_close));
        assertFalse(second.isShowing());
        // Closing the cancelable dialog dismisses it without starting an activity, so nothing is
        // queued after the earlier intent was taken.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loadingDialogShowsItsMessage() {
        LoadingDialog.Builder builder = new LoadingDialog.Builder(activity).setMessage("连接中…");
        assertTrue(builder.show().isShowing());
        assertEquals("连接中…", ((TextView) builder.findViewById(R.id.tv_wait_message)).getText().toString());
    }
}
