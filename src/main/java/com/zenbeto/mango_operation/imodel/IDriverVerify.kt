/*
 * Declares a verify request and an Img variant, both taking IWqCb and any number of strings.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb

interface IDriverVerify {
    fun requestVerify(wqCb: IWqCb, vararg  ps: String)
    fun clearRequest()
    fun requestVerifyImg(wqCb: IWqCb, vararg  ps: String)
}
