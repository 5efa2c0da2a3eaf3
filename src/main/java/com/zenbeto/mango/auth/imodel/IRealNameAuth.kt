/*
 * Contract for a real-name request reported through IWqCb, plus cancelling pending requests.
 */
package com.zenbeto.mango.auth.imodel

import com.zenbeto.mango.core.retrofit.IWqCb

interface IRealNameAuth {
    //实名认证
    fun requestRealNameAuth(wqCb: IWqCb, vararg ps: String)

    fun clearRequest()
}
