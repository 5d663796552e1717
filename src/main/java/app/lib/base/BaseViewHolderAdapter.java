/*
 * RecyclerView adapter base whose inner ViewHolder inflates its own layout and installs click and
 * long-click handlers; onBindViewHolder only calls the holder's onBindView(position). The
 * RecyclerView recorded in onAttachedToRecyclerView serves as the inflation parent. It is also
 * passed to both callbacks, along with the clicked view and its position.
 */
package app.lib.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 适配器基类：ViewHolder 由布局创建，点击和长按交给回调
 */
public abstract class BaseViewHolderAdapter<VH extends BaseViewHolderAdapter<?>.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final Context context;
    /**
     * Null until the adapter is attached, after which it holds the last RecyclerView the adapter
     * was attached to.
     */
    private RecyclerView recyclerView;
    private ItemClickCallback itemClickCallback;
    private ItemLongClickCallback itemLongClickCallback;

    public BaseViewHolderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.onBindView(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setItemClickCallback(ItemClickCallback callback) {
        itemClickCallback = callback;
    }

    public void setItemLongClickCallback(ItemLongClickCallback callback) {
        itemLongClickCallback = callback;
    }

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public String getString(int id) {
        return context.getString(id);
    }

    public int getColor(int id) {
        return context.getColor(id);
    }

    public interface ItemClickCallback {
        void onItemClicked(RecyclerView recyclerView, View itemView, int position);
    }

    public interface ItemLongClickCallback {
        boolean onItemLongClicked(RecyclerView recyclerView, View itemView, int position);
    }

    /**
     * Inner rather than static, so each holder can reach the adapter's context, recyclerView and
     * callbacks.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(int layoutId) {
            // Inflating against the attached RecyclerView applies the item root's layout_*
            // attributes, so holders should be created after attach, as in onCreateViewHolder.
            this(LayoutInflater.from(context).inflate(layoutId, recyclerView, false));
        }

        public ViewHolder(View itemView) {
            super(itemView);
            // The callbacks are read at click time, so they can be set after holders already
            // exist.
            itemView.setOnClickListener(v -> {
                if (itemClickCallback != null) {
                    // getLayoutPosition gives the position as currently laid out, which can differ
                    // from the adapter position while updates are pending.
                    itemClickCallback.onItemClicked(recyclerView, v, getLayoutPosition());
                }
            });
            // Returns false when no callback is set, so the long press is not consumed and normal
            // handling continues.
            itemView.setOnLongClickListener(v -> itemLongClickCallback != null
                    && itemLongClickCallback.onItemLongClicked(recyclerView, v, getLayoutPosition()));
        }

        public abstract void onBindView(int position);

        public View getItemView() {
            return itemView;
        }

        public <V extends View> V findViewById(int id) {
            return itemView.findViewById(id);
        }
    }
}
