/*
 * Lazily creates one BizAuth through MangoRetrofitHelper and returns that same instance on every
 * later request.
 */
package com.zenbeto.mango.auth.biz

import com.zenbeto.mango.core.retrofit.MangoRetrofitHelper

object MangoRetrofit {

    private var bizAuth: BizAuth? = null

    fun getAPIAuth(): BizAuth {
        if (bizAuth == null) {
            bizAuth = MangoRetrofitHelper.create(BizAuth::class.java)
        }
        return bizAuth!!
    }

    val APIAuth: BizAuth
        /**
         * Renamed because the property's default getter name would clash with getAPIAuth.
         */
        @JvmName("apiAuth") get() = getAPIAuth()
}
