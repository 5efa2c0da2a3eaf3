/*
 * Title bar with only right text; the other five hooks return 0. The right text starts as its
 * layout defines it and is then controlled by setRightTvText, setRightTvClickListener and
 * setRightTvVisibility, each returning the bar for chaining.
 */
package com.zenbeto.mango.core.ui.titleview;

import android.content.Context;
import android.util.AttributeSet;

import com.zenbeto.mango.core.R;

/**
 * @File TitleRightTvView
 * @Description 右边带文字
 */
public class TitleRightTvView extends TitleAbstractView {
    public TitleRightTvView(Context context) {
        super(context);
    }

    public TitleRightTvView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleRightTvView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    int tv_center() {
        return 0;
    }

    @Override
    int tv_left() {
        return 0;
    }

    @Override
    int tv_right() {
        return R.layout.titleview_tv_right;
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
