/*
 * Centred title with text on both sides. It keeps the centre slot of TitleCenterTvView and adds
 * left and right text layouts, leaving the buttons and the extra view at 0.
 */
package com.zenbeto.mango.core.ui.titleview;

import android.content.Context;
import android.util.AttributeSet;

import com.zenbeto.mango.core.R;

/**
 * @File TitleLeftTvCenterTvRightTvView
 * @Description 标题居中，左右两边带文字
 */
public class TitleLeftTvCenterTvRightTvView extends TitleCenterTvView {

    public TitleLeftTvCenterTvRightTvView(Context context) {
        super(context);
    }

    public TitleLeftTvCenterTvRightTvView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleLeftTvCenterTvRightTvView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    int tv_left() {
        return R.layout.titleview_tv_left;
    }

    @Override
    int tv_right() {
        return R.layout.titleview_tv_right;
    }
}
