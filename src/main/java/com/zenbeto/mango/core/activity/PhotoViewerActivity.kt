/*
 * Shows one image full screen under a title bar. The image address comes from the url query
 * parameter of the launching intent's data URI, and the title comes from the title extra.
 */
package com.zenbeto.mango.core.activity

import android.os.Bundle
import android.os.Message

import com.bm.library.PhotoView
import com.zenbeto.mango.core.R
import com.zenbeto.mango.core.glide.photoviewer.PhotoViewerHelper
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView

/**
 * 类描述：查看大图
 */
class PhotoViewerActivity : WqUmengActivity() {

    override fun mToolBarLayout(): Any? = TitleBackBtnCenterTvView(this)

    override fun mContentView() = R.layout.activity_photo_viewer

    override fun onWQCreate(savedInstanceState: Bundle?) {
        var url = ""
        var title = ""
        if (null != intent.data) {
            url = intent.data.getQueryParameter("url") ?: ""
        }
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title")
        }
        // With no data URI or no url parameter the photo view is left empty, but the title is
        // still set.
        if (url.isNotEmpty()) {
            PhotoViewerHelper().initViewer(findViewById<PhotoView>(R.id.photo_drawee_view), url)
        }
        (titleView as TitleBackBtnCenterTvView).setTitleText(title.iBStr("图片"))
    }


    /**
     * No handler is created, so wqHandlerMessage has nothing to receive.
     */
    override fun onInitHandler() = null

    override fun wqHandlerMessage(msg: Message) {
        //绑定handler消息
    }
}
