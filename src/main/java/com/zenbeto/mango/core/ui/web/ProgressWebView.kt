/*
 * Stacks a 3dp horizontal progress bar above a WebView, and a chrome client drives the bar from
 * the page's load progress. clear() stops and destroys the WebView.
 */
package com.zenbeto.mango.core.ui.web

import android.content.Context
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar

/**
 * A WebView under a thin progress bar that follows the page's loading progress.
 */
class ProgressWebView(context: Context) : LinearLayout(context) {
    private val progress = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    val webView = WebView(context)

    init {
        orientation = VERTICAL
        addView(progress, LayoutParams(LayoutParams.MATCH_PARENT, (3 * resources.displayMetrics.density).toInt()))
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                progress.progress = newProgress
                // The bar shows while a page loads and hides at 100. A later load brings it back
                // with its first progress report below 100.
                progress.visibility = if (newProgress >= 100) GONE else VISIBLE
            }
        }
    }

    fun clear() {
        webView.stopLoading()
        removeView(webView)
        webView.destroy()
    }
}
