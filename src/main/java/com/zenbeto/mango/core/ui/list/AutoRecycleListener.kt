/*
 * Implements the load-more, refresh and empty-view callbacks of RecycleListener as empty defaults.
 */
package com.zenbeto.mango.core.ui.list

import android.widget.TextView

/**
 * @fileName: com.zenbeto.mango.core.ui.list.AutoRecycleListener.kt
 */
abstract class AutoRecycleListener : RecycleListener {
    override fun onLoadMore() {

    }

    override fun onRefresh() {

    }

    override fun onEmpty(empty: TextView) {

    }
}
