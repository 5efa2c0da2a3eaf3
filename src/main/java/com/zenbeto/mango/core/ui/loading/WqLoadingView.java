package com.zenbeto.mango.core.ui.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * State view laid over a list: an empty view (picture and text), an error view (text), or nothing
 * (setOtherInvisible hides the view so the list shows). The setters return the view for chaining.
 */
public class WqLoadingView extends FrameLayout {
    private final LinearLayout emptyView;
    private final ImageView emptyImg;
    private final TextView emptyTv;
    private final TextView errorTv;

    public WqLoadingView(Context context) {
        this(context, null);
    }

    public WqLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyView = new LinearLayout(context);
        emptyView.setOrientation(LinearLayout.VERTICAL);
        emptyView.setGravity(Gravity.CENTER);
        emptyImg = new ImageView(context);
        emptyTv = new TextView(context);
        emptyView.addView(emptyImg);
        emptyView.addView(emptyTv);
        errorTv = new TextView(context);
        errorTv.setGravity(Gravity.CENTER);
        // Both fill the view and are stacked; the state setters keep at most one of them visible.
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(errorTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A new view shows the empty state, because only the error view starts hidden.
        errorTv.setVisibility(GONE);
    }

    public WqLoadingView setEmptyText(String text) {
        emptyTv.setText(text);
        return this;
    }

    public WqLoadingView setEmptyResource(int resId) {
        emptyImg.setImageResource(resId);
        return this;
    }

    public WqLoadingView setErrorText(String text) {
        errorTv.setText(text);
        return this;
    }

    public WqLoadingView setEmptyVisible() {
        // The outer view is made visible again, since setOtherInvisible may have hidden it.
        setVisibility(VISIBLE);
        emptyView.setVisibility(VISIBLE);
        errorTv.setVisibility(GONE);
        return this;
    }

    public WqLoadingView setErrorVisible() {
        setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
        errorTv.setVisibility(VISIBLE);
        return this;
    }

    /** Hides the empty and error views, leaving the list below visible. */
    public WqLoadingView setOtherInvisible() {
        // Only the outer view is hidden. The inner views keep their state, so showing the outer
        // view again brings back the last state.
        setVisibility(GONE);
        return this;
    }
}
