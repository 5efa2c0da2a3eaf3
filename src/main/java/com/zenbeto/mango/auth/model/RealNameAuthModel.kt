/*
 * Submits a real-name authentication request and, once the server accepts it, asks TokenModel to
 * re-sign the token before reporting success. The auth call's success starts the token request,
 * whose ok or error goes to the enclosing callback's ok or bad. An auth failure goes straight to
 * bad. The pending auth call is kept in a field so clearRequest can cancel it.
 */
package com.zenbeto.mango.auth.model

import android.accounts.Account

import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.auth.biz.MangoRetrofit
import com.zenbeto.mango.auth.body.BodyRealNameAuth
import com.zenbeto.mango.auth.imodel.IRealNameAuth
import com.zenbeto.mango.core.createBody
import com.zenbeto.mango.core.p3
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB

import retrofit2.Call
import retrofit2.Response

/**
 * 类描述：实名认证数据层逻辑
 */
class RealNameAuthModel : IRealNameAuth {

    //请求认证回调
    private var authCall: Call<Account>? = null

    override fun requestRealNameAuth(wqCb: IWqCb, vararg ps: String) {
        wqCb.p3(ps) {
            // 请求数据
            authCall = MangoRetrofit.APIAuth.实名认证(BodyRealNameAuth().apply {
                certNo = ps[0]
                // ps must hold at least three values, and ps[1] must be a decimal integer or toInt
                // throws; for example "1" gives certType 1.
                certType = ps[1].toInt()
                name = ps[2]
            }.createBody())
            // 添加回调
            authCall!!.enqueue(object : WqRetrofitCB<Account>() {
                // The Account body is not read, so ok is reported only after both the auth call
                // and the token refresh succeed.
                override fun success(response: Response<Account>) {
                    // 请求token刷新
                    TokenModel.requestReSignToken(object : IWqCbForbidden() {
                        override fun ok() {
                            this@p3.ok()
                        }

                        override fun error(reason: String, code: Int) {
                            this@p3.bad(reason, code)
                        }
                    })
                }

                override fun fail(reason: String, code: Int) {
                    this@p3.bad(reason, code)
                }
            })
        }
    }

    override fun clearRequest() {
        // Each request overwrites authCall, so only the latest call is cancelled.
        if (authCall != null && !authCall!!.isCanceled) authCall!!.cancel()
        authCall = null
    }
}
