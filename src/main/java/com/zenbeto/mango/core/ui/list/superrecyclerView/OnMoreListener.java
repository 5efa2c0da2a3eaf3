package com.zenbeto.mango.core.ui.list.superrecyclerView;

/**
 * "Load the next page" callback of {@link WqRecyclerView}.
 */
public interface OnMoreListener {
    /**
     * WqRecyclerView passes 2 as itemsBeforeMore, plus the last visible position.
     */
    void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition);
}
