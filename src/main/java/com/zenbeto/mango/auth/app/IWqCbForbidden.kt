/*
 * Base callback that handles 401 and 403 replies in one place before passing every failure on to
 * the subclass's error.
 */
package com.zenbeto.mango.auth.app

import android.content.Context
import com.zenbeto.mango.auth.model.TokenModel
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.retrofit.IWqCb

/**
 * function：通用异步接口回调--处理 401/403, 子类实现 error 函数
 */

abstract class IWqCbForbidden(var context: Context? = null) : IWqCb {

    override fun bad(reason: String, code: Int) {

        when (code) {
            // 注意401  登录失效
            401 -> TokenModel.removeToken()

            // On 403, a logged-in user goes to ForbiddenActivity if verified and to VerifyActivity
            // if not, but only when a context was given; otherwise the token is cleared.
            403 -> {
                if (TokenModel.hasLogin()) {

                    if (TokenModel.hasVerified()) {

                        context?.let { StartActivity(it, "ForbiddenActivity") }

                    } else {

                        context?.let { StartActivity(it, "VerifyActivity") }
                    }

                } else {
                    // 未登录时清空token
                    TokenModel.removeToken()
                }
            }
        }

        // Runs for every code, including 401 and 403.
        error(reason, code)
    }

    protected abstract fun error(reason: String, code: Int)
}
