// Stand-in for SmartRefreshLayout (1.0.x API): a container whose content is refreshed by a pull down
// at its top or autoRefresh, and pages in more by a pull up or a scroll to its bottom; no header/footer drawn.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SmartRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(SmartRefreshLayout refreshlayout);
    }

    public interface OnLoadmoreListener {
        void onLoadmore(SmartRefreshLayout refreshlayout);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final float pullDistance;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableLoadmore = true;
    private boolean enableAutoLoadmore = true;
    private boolean loadmoreFinished;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = () -> {
        if (enableAutoLoadmore && !canContentScroll(1)) startLoadmore();
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                // The real layout moves its content and header with the finger while it is pulled;
                // here nothing moves, and only the distance between touch-down and release decides
                // whether a refresh or a load-more starts.
                if (dy > pullDistance && !canContentScroll(-1)) startRefresh();
                else if (dy < -pullDistance && !canContentScroll(1)) startLoadmore();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canContentScroll(int direction) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        return content != null && content.canScrollVertically(direction);
    }

    private void startRefresh() {
        if (refreshing || loadingMore) return;
        refreshing = true;
        if (refreshListener != null) refreshListener.onRefresh(this);
    }

    private void startLoadmore() {
        if (!enableLoadmore || loadmoreFinished || refreshing || loadingMore) return;
        loadingMore = true;
        if (loadmoreListener != null) loadmoreListener.onLoadmore(this);
    }

    /** Starts a refresh after delayed ms, as if pulled; false when one is already running. */
    public boolean autoRefresh(int delayed) {
        if (refreshing) return false;
        handler.postDelayed(this::startRefresh, delayed);
        return true;
    }

    public SmartRefreshLayout finishRefresh(int delayed) {
        return finishRefresh(delayed, true);
    }

    /**
     * This stub ignores success, while SmartRefreshLayout uses it to show a success or failure
     * state in its header before closing.
     */
    public SmartRefreshLayout finishRefresh(int delayed, boolean success) {
        handler.postDelayed(() -> refreshing = false, delayed);
        return this;
    }

    public SmartRefreshLayout finishLoadmore(int delayed) {
        return finishLoadmore(delayed, true);
    }

    public SmartRefreshLayout finishLoadmore(int delayed, boolean success) {
        handler.postDelayed(() -> loadingMore = false, delayed);
        return this;
    }

    public SmartRefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    public SmartRefreshLayout setEnableAutoLoadmore(boolean enable) {
        enableAutoLoadmore = enable;
        return this;
    }

    /** True when there is no further page: load more is no longer asked. */
    public SmartRefreshLayout setLoadmoreFinished(boolean finished) {
        loadmoreFinished = finished;
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }
}
