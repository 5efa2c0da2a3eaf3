package com.zenbeto.mango.core.fragment

import android.os.Bundle
import com.zenbeto.mango.core.tryCatch

/**
 * @Description 自动延后取数据的fragment
 * 设定setUpOrder的值，决定加载的顺序
 * 此为可延后加载的fragment
 */
abstract class WqFragmentOrderedLazy : WqFragment() {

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
            // A null bundle or missing key leaves isFirst false, so loading is deferred to the
            // visibility hint.
            isFirst =args!!.getBoolean("isFirst")
        }
    }

    /**
     * 执行顺序
     */
    var setUpOrder: Long = 0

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
        // Only the first page, or a page already shown, loads as soon as the activity exists; the
        // rest wait until they are shown.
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
            // Cleared first so that only the first visible hint after onActivityCreated triggers
            // the load.
            isAllowLoadInUserVisibleHint = false
            onWqActivityCreated(null)
        }
        // A hint received before onActivityCreated finds the flag false and loads nothing.
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * 懒加载的方法
     *
     * @param savedInstanceState 保存的对象
     */
    abstract fun onWqActivityCreated(savedInstanceState: Bundle?)

}
