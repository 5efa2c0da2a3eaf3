/*
 * Declares requestGpsId, requestLockVin and requestChangeVin, each taking IWqCb and any number of
 * strings, plus clearRequest.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb

interface IBikeVinEdit {
    fun requestGpsId(wqCb: IWqCb, vararg ps: String)
    fun requestLockVin(wqCb: IWqCb, vararg ps: String)
    fun requestChangeVin(wqCb: IWqCb, vararg ps: String)
    fun clearRequest()
}
