/*
 * Base title bar showing only a centred title; the other five slot hooks return 0. Subclasses in
 * this package extend it and override single hooks to add slots around the title, while the centre
 * slot stays as defined here.
 */
package com.zenbeto.mango.core.ui.titleview;

import android.content.Context;
import android.util.AttributeSet;

import com.zenbeto.mango.core.R;

/**
 * @File TitleCenterTvView
 * @Description 标题居中
 */
public class TitleCenterTvView extends TitleAbstractView {

    public TitleCenterTvView(Context context) {
        super(context);
    }

    public TitleCenterTvView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleCenterTvView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    int tv_center() {
        return R.layout.titleview_tv_center;
    }

    @Override
    int tv_left() {
        return 0;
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
