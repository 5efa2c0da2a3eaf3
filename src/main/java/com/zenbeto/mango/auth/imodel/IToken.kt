/*
 * Contract for token work: login, re-signing, token info, logout and code requests each report
 * through IWqCb. removeToken, getTokenInfo and clearRequest take no callback.
 */
package com.zenbeto.mango.auth.imodel

import com.zenbeto.mango.core.bean.Token
import com.zenbeto.mango.core.retrofit.IWqCb

interface IToken {

    //请求token
    fun requestLogin(wqCb: IWqCb, vararg ps: String)

    //重签token
    fun requestReSignToken(wqCb: IWqCb, vararg ps: String)

    //请求token信息（含用于展示的账号信息）
    fun requestTokenExaInfo(wqCb: IWqCb, vararg ps: String)

    fun requestLogout(wqCb: IWqCb, vararg ps: String)

    fun clearRequest()

    fun removeToken()

    //获取token+accountInfo
    fun getTokenInfo(): Token

    fun requestCode(wqCb: IWqCb, vararg ps: String)
}
