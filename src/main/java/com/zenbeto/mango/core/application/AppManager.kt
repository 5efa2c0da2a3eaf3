/*
 * Keeps a process-wide stack of activities that is created lazily by the first addActivity call.
 * finishAllAndExit calls finish on each entry in stack order and then empties the stack. stackSize
 * reports 0 both before the stack exists and after it is cleared.
 */
package com.zenbeto.mango.core.application

import android.app.Activity

import java.util.Stack

/**
 * Activity管理实用工具类
 */
object AppManager {
    /**
     * activity栈
     */
    private var activityStack: Stack<Activity>? = null

    /**
     * 从栈中移除activity
     */
    fun removeActivity(activity: Activity) {
        // Before any addActivity call, or for an activity never added, this does nothing.
        if (activityStack != null) {
            activityStack?.remove(activity)
        }
    }

    /**
     * 添加Activity 到堆栈
     */
    fun addActivity(activity: Activity) {
        if (activityStack == null) {
            activityStack = Stack()
        }
        if (activityStack != null) {
            activityStack?.add(activity)
        }
    }

    /**
     * 结束所有Activity退出
     */
    fun finishAllAndExit() {
        if (activityStack != null) {
            for (activity in activityStack!!) {
                activity.finish()
            }
            activityStack?.clear()
        }
    }

    val stackSize: Int
        get() = if (activityStack != null) {
            activityStack!!.size
        } else 0

}
