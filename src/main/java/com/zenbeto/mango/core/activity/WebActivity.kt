/*
 * Loads a web page in a ProgressWebView that is added to a container at runtime. Both the title
 * and the address come from query parameters of the intent's data URI. Creation sets the title,
 * attaches the view, configures its settings, removes three named JavaScript interfaces and then
 * loads the address. onDestroy releases the view.
 */
package com.zenbeto.mango.core.activity

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.webkit.WebSettings
import android.webkit.WebViewClient
import android.widget.FrameLayout

import com.zenbeto.mango.core.R
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango.core.ui.web.ProgressWebView

/**
 * 类描述：公用的WEB加载类，注意使用的时候，TEL/MAIL/http/https/地图/点击等事件需要单独定义处理
 */
class WebActivity : WqUmengActivity() {

    //网页显示控件
    private var webView: ProgressWebView? = null

    /**
     * Both fields stay empty when the URI or its parameter is absent.
     */
    private var title = ""
    private var url = ""

    override fun mToolBarLayout(): Any = TitleBackBtnCenterTvView(this)

    override fun mContentView() = R.layout.activity_web

    override fun onWQCreate(savedInstanceState: Bundle?) {
        //获取数据
        val data = intent.data
        if (null != data) {
            tryCatch({ title = data.getQueryParameter("title") })
            tryCatch({ url = data.getQueryParameter("url") })
        }
        (titleView as TitleBackBtnCenterTvView).setTitleText(title.iBStr("网页"))
        //初始化View
        webView = ProgressWebView(this)
        findViewById<FrameLayout>(R.id.web_webview_container).addView(webView)
        //初始化webview
        val webSettings = webView?.webView?.settings
        webSettings?.javaScriptEnabled = true
        webView!!.webView.setVerticalScrollbarOverlay(true)
        webSettings?.run {
            // A wide viewport plus overview mode fit the page to the screen width, while zoom
            // stays on with the built-in controls.
            useWideViewPort = true
            loadWithOverviewMode = true
            builtInZoomControls = true
            setSupportZoom(true)
            // Every load goes to the network rather than the cache, and file URLs can neither be
            // opened nor reach other origins.
            cacheMode = WebSettings.LOAD_NO_CACHE
            allowFileAccess = false
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
        }
        webView?.webView?.run {
            // These interface names are removed so pages cannot call them as bridges.
            removeJavascriptInterface("accessibility")
            removeJavascriptInterface("accessibilityTraversal")
            removeJavascriptInterface("searchBoxJavaBridge_")
        }
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView?.webView?.webViewClient = WebViewClient()
        webView?.webView?.loadUrl(url.iBStr())
    }

    //销毁
    override fun onDestroy() {
        super.onDestroy()
        // The view is cleared after super.onDestroy, then the field is set to null so it is not
        // used again.
        webView?.clear()
        webView = null
    }

    override fun onInitHandler(): Handler? = null

    override fun wqHandlerMessage(msg: Message) {
        //绑定handler消息
    }
}
