package app.client.core.ui.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotor.client.R;

import app.lib.base.BaseDialog;
import app.lib.base.BaseViewHolderAdapter;
import app.main.core.adapter.BaseAdapter;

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

        public final ItemAdapter adapter;
        @SuppressWarnings("rawtypes")
        public OnItemClickListener listener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_list);
            adapter = new ItemAdapter(context);
            RecyclerView recyclerView = findViewById(R.id.rv_list_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
            adapter.setItemClickCallback(this::onItemClicked);
        }

        @SuppressWarnings("unchecked")
        private void onItemClicked(RecyclerView recyclerView, View itemView, int position) {
            if (listener != null) listener.onItemClick(getDialog(), position, adapter.getItem(position));
        }

        public Builder setItemList(List<?> list) {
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
            dialog.setOnDismissListener(d -> {
                if (listener != null) listener.onDismiss(dialog);
            });
            return dialog;
        }
    }

    public static final class ItemAdapter extends BaseAdapter<Object> {

        public ItemAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public BaseViewHolderAdapter<?>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder();
        }

        public final class ItemViewHolder extends BaseViewHolderAdapter<BaseViewHolderAdapter<?>.ViewHolder>.ViewHolder {

            public ItemViewHolder() {
                super(new TextView(ItemAdapter.this.getContext()));
                TextView textView = (TextView) getItemView();
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
                textView.setPadding(padding, padding, padding, padding);
                textView.setTextSize(16f);
                textView.setTextColor(getColor(R.color.black60));
            }

            @Override
            public void onBindView(int position) {
                ((TextView) getItemView()).setText(String.valueOf(getItem(position)));
            }
        }
    }
}
