/*
 * Left and right text with no title. It extends TitleLeftTvView, which supplies the left text and
 * zeros the other slots, and adds only the right text layout.
 */
package com.zenbeto.mango.core.ui.titleview;

import android.content.Context;
import android.util.AttributeSet;

import com.zenbeto.mango.core.R;

/**
 * @File TitleLeftTvRightTvView
 * @Description 左右两边带文字
 */
public class TitleLeftTvRightTvView extends TitleLeftTvView {

    public TitleLeftTvRightTvView(Context context) {
        super(context);
    }

    public TitleLeftTvRightTvView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleLeftTvRightTvView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    int tv_right() {
        return R.layout.titleview_tv_right;
    }
}
