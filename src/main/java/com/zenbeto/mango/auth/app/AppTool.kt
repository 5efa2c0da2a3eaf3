/*
 * Gates click actions behind login, real-name and driver-verification state. Each helper checks
 * TokenModel or AccountHelper and runs the action when the check passes; otherwise it shows a
 * toast and, for the login and real-name checks, opens the matching screen.
 */
package com.zenbeto.mango.auth.app

import android.app.Activity
import com.zenbeto.mango.auth.helper.AccountHelper
import com.zenbeto.mango.auth.model.TokenModel
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.shortT

/**
 * function：app 内工具
 */

object AppTool {

    /**
     * 需要登录才执行的点击事件, 未登录则跳转登录页
     * @param action () -> Any?
     */
    fun Activity.loginJudge(action: () -> Any?) {

        if (TokenModel.hasLogin()) {

            action()

        } else {

            shortT(this, "请先登录")

            StartActivity(this, "LoginActivity")
        }
    }

    /**
     * Works like the single-action form, but when the user is not logged in it also runs
     * closeAction after starting LoginActivity.
     */
    fun Activity.loginJudge(action: () -> Any?, closeAction: () -> Any?) {

        if (TokenModel.hasLogin()) {

            action()

        } else {

            shortT(this, "请先登录")

            StartActivity(this, "LoginActivity")

            closeAction()
        }
    }

    /** The call form of the screens: AppTool.loginJudge(activity) { } and AppTool.loginJudge(activity, action, closeAction). */
    @JvmName("loginJudgeFor")
    fun loginJudge(activity: Activity?, action: () -> Any?) = activity!!.loginJudge(action)

    /**
     * Both non-extension forms assert with !! that activity is non-null, so a null activity throws
     * before any login check.
     */
    @JvmName("loginJudgeFor")
    fun loginJudge(activity: Activity?, action: () -> Any?, closeAction: () -> Any?) = activity!!.loginJudge(action, closeAction)

    /**
     * 需要实名认证才执行的点击事件, 未认证则跳转认证页
     * @param action () -> Unit
     */
    fun Activity.verifyJudge(action: () -> Unit) {

        if (TokenModel.hasVerified()) {
            action()
        } else {
            shortT(this, "请先完成实名认证")
            StartActivity(this, "VerifyActivity")
        }
    }


    /**
     * Runs successAction only while driver verification has not passed; once it has passed,
     * changes are blocked with a toast.
     */
    fun Activity.driverVerifyJudge(successAction: () -> Unit) {

        if (!AccountHelper.hasDriverVerified) {

            successAction()

        } else {

            shortT(this, "司机认证已通过审核，不能更改")
        }
    }

    /**
     * 根据账号执行动作
     * @param successAction () -> Unit
     */
    fun isMeTwoLogIn(successAction: () -> Unit) {
        // Runs successAction only for two fixed name and phone pairs; for any other account it
        // does nothing.
        if (
                AccountHelper.accountRealName == "张三" && TokenModel.getTel() == "100****0001"
                ||
                AccountHelper.accountRealName == "李四" && TokenModel.getTel() == "100****0002"
        ) successAction()

    }

}
