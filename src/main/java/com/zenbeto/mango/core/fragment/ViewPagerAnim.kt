/*
 * Fades ViewPager pages as they move off center, pivoting at half the width and 80% of the height
 * through ViewHelper. Pages beyond -1 get rotation reset to 0, and pages beyond 1 are left
 * unchanged.
 */
package com.zenbeto.mango.core.fragment

import android.support.v4.view.ViewPager
import android.view.View
import com.nineoldandroids.view.ViewHelper

class ViewPagerAnim : ViewPager.PageTransformer {

    override fun transformPage(view: View, position: Float) {
        if (position < -1)
        //[-Infinity,-1)
            ViewHelper.setRotation(view, 0.0f)
        else if (position <= 1) {//    [-1,1]
            if (position < 0) {// [-1,0)
                ViewHelper.setPivotX(view, view.measuredWidth * 0.5f)
                ViewHelper.setPivotY(view, view.measuredHeight * 0.8f)
                // Alpha equals 1 + position, so position -0.25 gives 0.75 and -1 gives 0.
                ViewHelper.setAlpha(view, 1f + position)
            } else {//[0,1]
                ViewHelper.setPivotX(view, view.measuredWidth * 0.5f)
                ViewHelper.setPivotY(view, view.measuredHeight * 0.8f)
                // Alpha equals 1 - position, so position 0.25 gives 0.75.
                ViewHelper.setAlpha(view, 1f - position)
            }
        }//(1,+Infinity)
    }
}
