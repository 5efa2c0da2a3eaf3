/*
 * Row holder that looks views up by id inside its row and offers setters that return the holder,
 * so one bind call can chain several changes.
 */
package com.zenbeto.mango.core.ui.list.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * Row holder of {@link WqRecyclerViewAdapter} with chainable setters on the row's views.
 */
public class WqViewHolder extends RecyclerView.ViewHolder {

    public WqViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException where the result
     * is used. Each call searches the row again with findViewById.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int viewId) {
        return (V) itemView.findViewById(viewId);
    }

    public WqViewHolder setTextViewText(int viewId, CharSequence text) {
        ((TextView) findView(viewId)).setText(text);
        return this;
    }

    public WqViewHolder setTextColor(int viewId, int color) {
        ((TextView) findView(viewId)).setTextColor(color);
        return this;
    }

    public WqViewHolder setVisibility(int viewId, int visibility) {
        findView(viewId).setVisibility(visibility);
        return this;
    }

    public WqViewHolder setOnClickListener(int viewId, View.OnClickListener l) {
        findView(viewId).setOnClickListener(l);
        return this;
    }
}
