/*
 * Title bar with right text and the small extra view only, and no title or buttons. Both slots are
 * set directly on TitleAbstractView. The extra view is shown or hidden through
 * setNotificationStatus, and the text through setRightTvText or setRightTvVisibility.
 */
package com.zenbeto.mango.core.ui.titleview;

import android.content.Context;
import android.util.AttributeSet;

import com.zenbeto.mango.core.R;

/**
 * @File TitleRightTvRightAdditionalView
 * @Description 右边带文字，并且带附加小红点
 */
public class TitleRightTvRightAdditionalView extends TitleAbstractView {

    public TitleRightTvRightAdditionalView(Context context) {
        super(context);
    }

    public TitleRightTvRightAdditionalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleRightTvRightAdditionalView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        return R.layout.titleview_view_additional;
    }
}
