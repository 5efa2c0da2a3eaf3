package com.zenbeto.mango.core.glide.photoviewer

import com.bm.library.PhotoView
import com.bumptech.glide.Glide

/**
 * Loads one picture into a zoomable PhotoView.
 */
class PhotoViewerHelper {
    fun initViewer(view: PhotoView, url: String) {
        // Glide.with ties the request to the lifecycle of the view's context.
        Glide.with(view.context).load(url).into(view)
    }
}
