/*
 * Title bar with only left text; every hook except tv_left returns 0. No text or listener is set
 * here, so callers fill the left text through setLeftTvText and the related setters, which also
 * make it visible.
 */
package com.zenbeto.mango.core.ui.titleview;

import android.content.Context;
import android.util.AttributeSet;

import com.zenbeto.mango.core.R;

/**
 * @File TitleLeftTvView
 */
public class TitleLeftTvView extends TitleAbstractView {

    public TitleLeftTvView(Context context) {
        super(context);
    }

    public TitleLeftTvView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleLeftTvView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    int tv_center() {
        return 0;
    }

    @Override
    int tv_left() {
        return R.layout.titleview_tv_left;
    }

    @Override
    int tv_right() {
        return 0;
    }

    @Override
    int bt_left() {
        return 0;
    }

    @Override
    int bt_right() {
        return 0;
    }

    @Override
    int view_additional() {
        return 0;
    }
}
