/*
 * Wires a TextPopups.TextAdapter into the layout's RecyclerView and forwards each row click, with
 * the row's position and item, to one listener. The same listener also receives the dialog's
 * dismiss. The loading circle is shown by refresh() and hidden only by stopLoading().
 */
package app.client.core.ui.dialog;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotor.client.R;

import app.lib.base.BaseDialog;
import app.ui.popup.TextPopups;

import java.util.List;

/**
 * 列表对话框：选项以文字列出，加载中显示转圈；选中和关闭都交给监听
 */
public final class ListDialog {

    public interface OnItemClickListener<T> {
        void onItemClick(BaseDialog dialog, int position, T item);

        void onDismiss(BaseDialog dialog);
    }

    public static final class Builder extends BaseDialog.Builder<Builder> {

        public final TextPopups.TextAdapter adapter;
        /**
         * Raw type, so one builder can hold a listener for any item type; items reach it as
         * returned by adapter.getItem.
         */
        @SuppressWarnings("rawtypes")
        public OnItemClickListener listener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_list);
            adapter = new TextPopups.TextAdapter(context);
            RecyclerView recyclerView = findViewById(R.id.rv_list_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
            // A row click does not dismiss the dialog; the listener decides whether to close it.
            adapter.setItemClickCallback(this::onItemClicked);
        }

        @SuppressWarnings("unchecked")
        private void onItemClicked(RecyclerView recyclerView, View itemView, int position) {
            // getDialog() is null until create() or show() has run, and the listener is read at
            // click time.
            if (listener != null) listener.onItemClick(getDialog(), position, adapter.getItem(position));
        }

        public Builder setItemList(List<?> list) {
            // The double cast only changes the static type; the list's elements are untouched.
            adapter.setData((List<Object>) (List<?>) list);
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener<?> listener) {
            this.listener = listener;
            return this;
        }

        /** Shows the loading circle and the list as it is now. */
        public void refresh() {
            setVisibility(R.id.pb_list_loading, View.VISIBLE);
            adapter.notifyDataSetChanged();
        }

        public void stopLoading() {
            setVisibility(R.id.pb_list_loading, View.GONE);
        }

        @Override
        public BaseDialog create() {
            BaseDialog dialog = super.create();
            // Set on each create(), which show() calls. Dialog.cancel() ends in dismiss, so back
            // presses and outside taps also reach onDismiss.
            dialog.setOnDismissListener(d -> {
                if (listener != null) listener.onDismiss(dialog);
            });
            return dialog;
        }
    }
}
