package com.zenbeto.mango.core.service

/**
 * @fileName: com.zenbeto.mango.core.service.BaseView.kt
 */
interface BaseView {
    /**
     * 显示加载
     */
    fun showLoading()

    /**
     * 隐藏加载
     */
    fun hideLoading()

    /**
     * mvp错误
     */
    fun onError(error: String, state: Int)
}
