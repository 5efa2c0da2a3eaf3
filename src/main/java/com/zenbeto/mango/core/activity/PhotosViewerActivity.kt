/*
 * Shows several images in a ViewPager with a circle indicator. The addresses are read as a JSON
 * string array, first from the urls extra and, only when that extra is absent, from the urls query
 * parameter of the intent's data URI. The title comes from the title extra.
 */
package com.zenbeto.mango.core.activity

import android.os.Bundle
import android.os.Message
import android.support.v4.view.ViewPager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenbeto.mango.core.R
import com.zenbeto.mango.core.glide.photoviewer.PhotosViewerHelper
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView

import me.relex.circleindicator.CircleIndicator

class PhotosViewerActivity : WqUmengActivity() {
    override fun mToolBarLayout(): Any? = TitleBackBtnCenterTvView(this)

    override fun mContentView(): Int = R.layout.activity_photos_viewer

    override fun onWQCreate(savedInstanceState: Bundle?) {
        val urls: MutableList<String> = ArrayList()
        var title = ""
        if (intent.hasExtra("urls")) {
            // For example, an extra of ["a.jpg","b.jpg"] gives two pages in that order.
            urls.addAll(Gson().fromJson<List<String>>(intent.getStringExtra("urls"),
                    object : TypeToken<List<String>>() {}.type))
        } else {
            tryCatch({
                val uri = intent.data
                if (uri != null)
                    // This runs only when the intent has data; with no data URI the list stays
                    // empty.
                    urls.addAll(Gson().fromJson<List<String>>(uri.getQueryParameter("urls"),
                            object : TypeToken<List<String>>() {}.type))
            })
        }
        if (intent.hasExtra("title")) {
            title = intent.getStringExtra("title")
        }
        // An empty list leaves the pager and indicator unset, but the title is applied either way.
        if (urls.size > 0) {
            PhotosViewerHelper().initViewer(findViewById<ViewPager>(R.id.view_pager),
                    findViewById<CircleIndicator>(R.id.indicator), urls)
        }
        (titleView as TitleBackBtnCenterTvView).setTitleText(title.iBStr("图片"))
    }

    override fun onInitHandler() = null

    override fun wqHandlerMessage(msg: Message) {
        //绑定handler消息
    }
}
