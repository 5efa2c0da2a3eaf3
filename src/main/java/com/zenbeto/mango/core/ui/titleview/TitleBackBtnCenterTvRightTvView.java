/*
 * Title bar with a centred title, a left back button and right-hand text, built on
 * TitleCenterTvView by adding the left button and right text slots. After the superclass has
 * inflated the slots, initViews puts the back icon on the left button and makes it call
 * onBackPressed on the hosting Activity.
 */
package com.zenbeto.mango.core.ui.titleview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zenbeto.mango.core.R;

/**
 * @File TitleBackBtnCenterTvRightTvView
 */
public class TitleBackBtnCenterTvRightTvView extends TitleCenterTvView {

    /**
     * Taken from the constructor context, which must be an Activity or the cast throws
     * ClassCastException.
     */
    private Activity activity;

    public TitleBackBtnCenterTvRightTvView(Context context) {
        super(context);
        activity = (Activity) context;
        initViews();
    }

    public TitleBackBtnCenterTvRightTvView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        initViews();
    }

    public TitleBackBtnCenterTvRightTvView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (Activity) context;
        initViews();
    }

    @Override
    int bt_left() {
        return R.layout.titleview_bt_left;
    }

    @Override
    int tv_right() {
        return R.layout.titleview_tv_right;
    }

    private void initViews() {
        setLeftButtonRes(R.drawable.back);
        setLeftButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }
}
