/*
 * Builds a ViewPager adapter with one zoomable PhotoView page per URL, with each page's picture
 * loaded through Glide. It then binds the CircleIndicator to the pager so the dots follow the page
 * count and the current page.
 */
package com.zenbeto.mango.core.glide.photoviewer

import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import com.bm.library.PhotoView
import com.bumptech.glide.Glide
import me.relex.circleindicator.CircleIndicator

/**
 * A pager of zoomable pictures, one page per URL, with a dot indicator.
 */
class PhotosViewerHelper {
    fun initViewer(pager: ViewPager, indicator: CircleIndicator, urls: List<String>) {
        pager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = urls.size

            override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

            // Each page is a new PhotoView that is added to the container and also returned as the
            // page key, so isViewFromObject compares by identity and destroyItem casts the key
            // back to a View.
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                PhotoView(container.context).also {
                    container.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    Glide.with(container.context).load(urls[position]).into(it)
                }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        // The adapter is assigned first, so the indicator finds the pages when it attaches.
        indicator.setViewPager(pager)
    }
}
