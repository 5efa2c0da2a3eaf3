/*
 * Centred title plus right text and the extra view in the top-right corner, both added on top of
 * TitleCenterTvView. The extra view is added after the right text, so it draws above it where they
 * overlap.
 */
package com.zenbeto.mango.core.ui.titleview;

import android.content.Context;
import android.util.AttributeSet;

import com.zenbeto.mango.core.R;

/**
 * @File TitleRightTvCenterTvRightAdditionalView
 */
public class TitleRightTvCenterTvRightAdditionalView extends TitleCenterTvView {

    public TitleRightTvCenterTvRightAdditionalView(Context context) {
        super(context);
    }

    public TitleRightTvCenterTvRightAdditionalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleRightTvCenterTvRightAdditionalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    int tv_right() {
        return R.layout.titleview_tv_right;
    }

    @Override
    int view_additional() {
        return R.layout.titleview_view_additional;
    }
}
