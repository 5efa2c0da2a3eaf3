/*
 * Declares a list request taking only an IWqCb callback, plus clearRequest.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb

interface IDaKaPointList {
    fun requestDaKaList(wqCb: IWqCb)
    fun clearRequest()
}
