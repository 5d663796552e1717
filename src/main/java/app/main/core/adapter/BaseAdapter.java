/*
 * Keeps a list reference for a BaseViewHolderAdapter and derives the item count and item lookup
 * from it.
 */
package app.main.core.adapter;

import android.content.Context;

import app.lib.base.BaseViewHolderAdapter;

import java.util.List;

/**
 * 持有数据列表的适配器基类
 */
public abstract class BaseAdapter<T> extends BaseViewHolderAdapter<BaseViewHolderAdapter<?>.ViewHolder> {

    private List<T> data;

    public BaseAdapter(Context context) {
        super(context);
    }

    /**
     * Stores the reference and refreshes every row; a null list gives a count of 0.
     */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    /**
     * Needs data to be set and a position from 0 to getItemCount() - 1.
     */
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
