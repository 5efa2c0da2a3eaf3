/*
 * Stacks a pull-to-refresh list above a bottom progress bar and lays an empty box, an error box
 * and a centred spinner over them; show() keeps exactly one of list, empty, error and loading
 * visible. Every scroll step checks whether the last visible row is near the end and, if so, sets
 * isLoadingMore, shows the bottom bar and calls the OnMoreListener. The caller must call
 * setLoadingMore(false) and hideMoreProgress() once the page is handled, or no further page is
 * asked for. An adapter given to setAdapter also moves between the list and the empty view as it
 * reports changes.
 */
package com.zenbeto.mango.core.ui.list.superrecyclerView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbeto.mango.core.R;

/**
 * A list with pull-to-refresh, an empty view (holding R.id.empty_tv), an error view (R.id.error_tv),
 * a loading view and "load more" paging: when the list is scrolled to its last rows and no page is
 * loading, the OnMoreListener is asked for more.
 */
public class WqRecyclerView extends FrameLayout {
    /**
     * How near the end the last visible row must be. With 20 rows, last visible position 18 gives
     * 20 - 18 = 2 and asks for more, while position 17 gives 3 and does not.
     */
    private static final int ITEM_LEFT_TO_LOAD_MORE = 2;

    private final SwipeRefreshLayout swipeToRefresh;
    private final RecyclerView recyclerView;
    private final View emptyView;
    private final View errorView;
    private final View loadingView;
    private final ProgressBar moreProgress;
    private OnMoreListener onMoreListener;
    /**
     * Set true by checkMore just before it calls the listener and cleared only through
     * setLoadingMore, so one page request is made at a time.
     */
    private boolean isLoadingMore;

    public WqRecyclerView(Context context) {
        this(context, null);
    }

    public WqRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        swipeToRefresh = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        swipeToRefresh.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Zero height with weight 1 gives the refresh layout all the height the bottom progress
        // bar leaves.
        column.addView(swipeToRefresh, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        moreProgress = new ProgressBar(context);
        moreProgress.setVisibility(GONE);
        column.addView(moreProgress, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        emptyView = textView(context, R.id.empty_tv, "暂无数据");
        errorView = textView(context, R.id.error_tv, "加载失败，点击重试");
        loadingView = new ProgressBar(context);
        // These are added after the column, so in this FrameLayout they are drawn over the list
        // and fill its whole area while shown.
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        emptyView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        loadingView.setVisibility(GONE);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                checkMore();
            }
        });
    }

    /**
     * The id goes on the inner TextView, while the returned centring box is what gets shown and
     * hidden. Callers therefore find the text by that id inside getEmptyView().
     */
    private static View textView(Context context, int id, String text) {
        LinearLayout box = new LinearLayout(context);
        box.setGravity(Gravity.CENTER);
        TextView tv = new TextView(context);
        tv.setId(id);
        tv.setText(text);
        box.addView(tv);
        return box;
    }

    private void checkMore() {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        // GridLayoutManager extends LinearLayoutManager and passes this check. Other layout
        // managers turn paging off, as do a missing listener or adapter and a page already
        // loading.
        if (onMoreListener == null || isLoadingMore || adapter == null || !(lm instanceof LinearLayoutManager)) return;
        int total = adapter.getItemCount();
        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        // An empty list never asks for more.
        if (total > 0 && total - last <= ITEM_LEFT_TO_LOAD_MORE) {
            isLoadingMore = true;
            moreProgress.setVisibility(VISIBLE);
            onMoreListener.onMoreAsked(total, ITEM_LEFT_TO_LOAD_MORE, last);
        }
    }

    /**
     * Views are compared by identity, so passing any other view hides all four.
     */
    private void show(View visible) {
        swipeToRefresh.setVisibility(visible == swipeToRefresh ? VISIBLE : GONE);
        emptyView.setVisibility(visible == emptyView ? VISIBLE : GONE);
        errorView.setVisibility(visible == errorView ? VISIBLE : GONE);
        loadingView.setVisibility(visible == loadingView ? VISIBLE : GONE);
    }

    public SwipeRefreshLayout getSwipeToRefresh() {
        return swipeToRefresh;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void setEmptyVisible() {
        show(emptyView);
    }

    public void setErrorVisible() {
        show(errorView);
    }

    public void setLoadingVisible() {
        show(loadingView);
    }

    /** Shows the list and hides the empty, error and loading views. */
    public void setOtherInvisible() {
        show(swipeToRefresh);
    }

    public void hideMoreProgress() {
        moreProgress.setVisibility(GONE);
    }

    public boolean isLoadingMore() {
        return isLoadingMore;
    }

    /**
     * Callers pass false once a requested page has arrived or failed. This leaves the bottom bar
     * showing, which hideMoreProgress handles.
     */
    public void setLoadingMore(boolean loadingMore) {
        isLoadingMore = loadingMore;
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener l) {
        swipeToRefresh.setOnRefreshListener(l);
    }

    public void setOnMoreListener(OnMoreListener l) {
        onMoreListener = l;
    }

    public void removeMoreListener() {
        onMoreListener = null;
    }

    public void setErrorViewClickListener(View.OnClickListener l) {
        errorView.setOnClickListener(l);
    }

    /**
     * The observer reacts only to onChanged, that is notifyDataSetChanged. Item-range
     * notifications such as notifyItemInserted leave the views as they are, and an adapter that
     * starts empty keeps the list shown until its first full change.
     */
    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
        setOtherInvisible();
        // A list emptied by a change (e.g. a local filter) shows the empty view, and the list again
        // once it has rows; the loading and error views are left to the caller.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                boolean empty = adapter.getItemCount() == 0;
                if (empty && swipeToRefresh.getVisibility() == VISIBLE) show(emptyView);
                else if (!empty && emptyView.getVisibility() == VISIBLE) show(swipeToRefresh);
            }
        });
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return recyclerView.getAdapter();
    }

    public void setLayoutManager(RecyclerView.LayoutManager lm) {
        recyclerView.setLayoutManager(lm);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }
}
