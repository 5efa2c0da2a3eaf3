package com.zenbeto.mango.core.fragment

import android.os.Bundle
import android.widget.Toast
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.activity.WqActivity
import com.zenbeto.mango.core.service.BaseView

/**
 * @Description fragment基类
 * 封装一些基本方法；
 * 懒加载
 */

abstract class WqFragmentLazy : WqFragment(), BaseView {

    /**
     * 用于判断是否是第一个界面
     */
    private var isFirst: Boolean = false

    /**
     * 取第一次加载的参数
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        tryCatch {
            // A null bundle or missing key leaves isFirst false, so the page waits for the
            // visibility hint instead of loading now.
            isFirst =args!!.getBoolean("isFirst")
        }
    }

    /**
     * 手动设置是否为第一个界面
     */
    fun setIsFirst(isFirst: Boolean) {
        this.isFirst = isFirst
    }

    /**
     * 是否允许在setUserVisibleHint中调用加载方法
     */
    private var isAllowLoadInUserVisibleHint = false

    /**
     * Fragment创建后加载数据
     *
     * @param savedInstanceState 保存的对象
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first page, or a page already visible, loads as soon as the activity exists; every
        // other page defers its load until it becomes visible.
        if (isFirst || userVisibleHint) {
            onWqActivityCreated(savedInstanceState)
        } else {
            isAllowLoadInUserVisibleHint = true
        }
    }

    /**
     * Fragment可见状态改变通知
     * 若View尚未创建，不处理
     *
     *
     * 主要起到模拟onActivityCreated方法调用的作用
     *
     * @param isVisibleToUser 是否可见
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser && isAllowLoadInUserVisibleHint) {
            // Cleared before loading so a repeated visible hint never calls onWqActivityCreated a
            // second time.
            isAllowLoadInUserVisibleHint = false
            onWqActivityCreated(null)
        }
        // Before onActivityCreated the flag is still false, so an early visible hint loads nothing
        // here.
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * 懒加载的方法
     *
     * @param savedInstanceState 保存的对象
     */
    abstract fun onWqActivityCreated(savedInstanceState: Bundle?)

    ////////////////////////////////////////////////////////////////
    /**
     * 作用于BaseView
     */

    /**
     * 显示加载进度条
     */
    override fun showLoading() {
        (activity as WqActivity).showWqDialog("加载中...")
    }

    /**
     * 关闭加载进度条
     */
    override fun hideLoading() {
        (activity as WqActivity).dismissDialog()
    }

    /**
     * 异常提示
     *
     * @param error 异常信息
     * @param state 严重程度
     */
    override fun onError(error: String, state: Int) {
        // Hides the dialog after the toast so a failed request does not leave the loading dialog
        // open.
        Toast.makeText(activity!!, error, Toast.LENGTH_SHORT).show()
        hideLoading()
    }
}
