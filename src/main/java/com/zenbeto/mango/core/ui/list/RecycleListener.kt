/*
 * Callbacks a list view uses to bind each item, react to refresh and load-more, and adjust the
 * empty-state text.
 */
package com.zenbeto.mango.core.ui.list

import android.widget.TextView

import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder

interface RecycleListener {
    public  fun AutoAdapter(holder: WqViewHolder, item: Any , position: Int)
    public  fun onRefresh()
    public  fun onLoadMore()
    public  fun onEmpty(empty: TextView )
}
