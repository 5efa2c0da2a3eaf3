/*
 * Centred title with left and right buttons and the small extra view at the top right, taken from
 * TitleCenterTvView plus three overrides. No icons or listeners are set here; callers set them and
 * toggle the extra view with setNotificationStatus.
 */
package com.zenbeto.mango.core.ui.titleview;

import android.content.Context;
import android.util.AttributeSet;

import com.zenbeto.mango.core.R;

/**
 * @File TitleRBtnCTvRBtnRAddView
 * @Description 标题居中，左键，右按键，右上角附加小红点
 */
public class TitleRBtnCTvRBtnRAddView extends TitleCenterTvView{


    public TitleRBtnCTvRBtnRAddView(Context context) {
        super(context);
    }

    public TitleRBtnCTvRBtnRAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleRBtnCTvRBtnRAddView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    int bt_left() {
        return R.layout.titleview_bt_left;
    }

    @Override
    int bt_right() {
        return R.layout.titleview_bt_right;
    }

    @Override
    int view_additional() {
        return R.layout.titleview_view_additional;
    }
}
