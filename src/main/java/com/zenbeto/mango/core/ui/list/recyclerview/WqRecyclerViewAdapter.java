package com.zenbeto.mango.core.ui.list.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * Single-layout adapter: each row inflates layoutId and is filled by bindDataToItemView. The list
 * is kept by reference, so callers change it and call notifyDataSetChanged().
 */
public abstract class WqRecyclerViewAdapter<T> extends RecyclerView.Adapter<WqViewHolder> {
    /**
     * Kept by reference, not copied. A null list gives zero rows, so get is never called on it.
     */
    private final List<T> data;
    private final int layoutId;

    public WqRecyclerViewAdapter(List<T> data, int layoutId) {
        this.data = data;
        this.layoutId = layoutId;
    }

    public abstract void bindDataToItemView(WqViewHolder holder, T item, int position);

    @Override
    public WqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent still supplies
        // the layout params.
        return new WqViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(WqViewHolder holder, int position) {
        bindDataToItemView(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
