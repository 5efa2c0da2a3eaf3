/*
 * A RelativeLayout that stops an enclosing NestedScrollView from intercepting touches while a
 * gesture is under way inside it, lifts that block when the finger is raised, and consumes every
 * touch that reaches it.
 */
package com.zenbeto.mango_operation.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MapNestContainer extends RelativeLayout {

    private NestedScrollView scrollView;

    public MapNestContainer(Context context) {
        super(context);
    }

    public MapNestContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollView(NestedScrollView nestedScrollView) {
        this.scrollView = nestedScrollView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // setScrollView must be called before any touch arrives, because scrollView is used here
        // without a null check.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            //抬起时恢复 NestedScrollView 的事件拦截，其余时候禁止其拦截
            scrollView.requestDisallowInterceptTouchEvent(false);
        } else {
            scrollView.requestDisallowInterceptTouchEvent(true);
        }
        // Returning false lets child views still receive the events.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
