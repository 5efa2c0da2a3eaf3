/*
 * Static view helpers with no shared state: a hit test of a touch point against a view's rectangle
 * in window coordinates, recursive recycling of bitmaps held by ImageViews in a view tree,
 * dp-to-pixel conversion, and showing or hiding the soft keyboard for an Activity.
 */
package com.wq.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

public class UIUtil {

	/**
	 * 判断点击触点是否在控件内
	 * @return 触点不在控件内时为true
	 */
	public static boolean isEventInsideAWidget(View view, MotionEvent event){
		if (view!=null) {
			int []location = new int[]{0, 0};
			view.getLocationInWindow(location);
			int left = location[0], top = location[1], bottom = top + view.getHeight(), right = left + view.getWidth();

			// Strict comparisons make a touch exactly on an edge count as outside. The result is
			// true for outside, and false for inside or for a null view.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				// 点击触点不在控件内
				return true;
			}
		}else {
			return false;
		}
	}

	/**
	 * 回收ViewGroup所以子view占用的资源
     */
    public static void clearBitmap(View view) {
        // Visits every descendant depth-first and recycles only BitmapDrawables held by
        // ImageViews. A recycled bitmap cannot be drawn again, so this suits views that will not
        // be shown again.
        if (view instanceof ViewGroup) {
            ViewGroup viewgroup = (ViewGroup) view;
            int n = viewgroup.getChildCount();
            for (int i = 0; i < n; i++) {
                clearBitmap(viewgroup.getChildAt(i));
            }

        }else if(view instanceof ImageView){
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable!=null && drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap!=null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    public static double dip2px(Context context, double dipValue)
    {
    	float scale = context.getResources().getDisplayMetrics().density;
    	// Adding 0.5 lets a caller's cast to int round to nearest: 10 dp at density 2.0 gives
    	// 20.5, which truncates to 20, and 15 dp at density 1.5 gives 23.0.
    	return dipValue*scale+0.5;
    }

    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public static void hidSoftInputFromWindow(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
    }
}
