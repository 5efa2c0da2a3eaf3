/*
 * Shrinks pages as they move off center, down to a smallest scale of 0.85, and shifts them
 * horizontally by a margin derived from the shrink. Pages with position above 1 are left
 * unchanged.
 */
package com.zenbeto.mango.core.fragment

import android.support.v4.view.ViewPager
import android.view.View

/**
 * 页面切换时缩小page的动画
 */
class ZoomOutPageTransformer : ViewPager.PageTransformer {

    /**
     * 最小缩放比例
     */
    private val MIN_SCALE = 0.85f

    override fun transformPage(view: View, position: Float) {
        val pageWidth = view.width
        val pageHeight = view.height

        if (position <= 1) {
            // Position -0.1 gives a scale of 0.9, and position 0.5 gives max(0.85, 0.5), which is
            // 0.85.
            val scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position))
            val vertMargin = pageHeight * (1 - scaleFactor) / 2
            val horzMargin = pageWidth * (1 - scaleFactor) / 2

            if (position < 0) {
                view.translationX = horzMargin - vertMargin / 2
            } else {
                view.translationX = -horzMargin + vertMargin / 2
            }

            view.scaleX = scaleFactor
            view.scaleY = scaleFactor
        }
    }
}
