/*
 * Title bar with a centred title and a left back button; the centre slot comes from
 * TitleCenterTvView and only the left button slot is added. Once the superclass constructor has
 * inflated the button, initViews sets the back icon and a click handler that calls onBackPressed
 * on the Activity passed as context.
 */
package com.zenbeto.mango.core.ui.titleview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zenbeto.mango.core.R;

/**
 * @File TitleBackBtnCenterTvView
 */
public class TitleBackBtnCenterTvView extends TitleCenterTvView {

    /**
     * Cast from the context, so this view can only be created with an Activity context.
     */
    private Activity activity;

    public TitleBackBtnCenterTvView(Context context) {
        super(context);
        activity = (Activity) context;
        initViews();
    }

    public TitleBackBtnCenterTvView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        initViews();
    }

    public TitleBackBtnCenterTvView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (Activity) context;
        initViews();
    }

    @Override
    int bt_left() {
        return R.layout.titleview_bt_left;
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
