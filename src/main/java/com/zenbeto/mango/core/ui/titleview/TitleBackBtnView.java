/*
 * Title bar that holds only a left back button. Every other slot hook returns 0, so nothing else
 * is inflated and the text setters return without effect.
 */
package com.zenbeto.mango.core.ui.titleview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zenbeto.mango.core.R;

/**
 * @File TitleBackBtnView
 * @Description 返回键
 */
public class TitleBackBtnView extends TitleAbstractView {

    /**
     * Cast from the constructor context, which must be an Activity.
     */
    private Activity activity;

    public TitleBackBtnView(Context context) {
        super(context);
        activity = (Activity) context;
        initViews();
    }

    public TitleBackBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        initViews();
    }

    public TitleBackBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (Activity) context;
        initViews();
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
        return 0;
    }

    @Override
    int bt_left() {
        return R.layout.titleview_bt_left;
    }

    @Override
    int bt_right() {
        return 0;
    }

    @Override
    int view_additional() {
        return 0;
    }

    /**
     * Runs after the superclass constructor has inflated the button slot, so setLeftButtonRes and
     * setLeftButtonClickListener can find it. The listener reads the activity field when the
     * button is clicked.
     */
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
