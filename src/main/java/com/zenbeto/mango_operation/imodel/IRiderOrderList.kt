/*
 * Declares page-numbered rider order loading, a riderOrderList property and a cancel hook.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.RiderOrder

interface IRiderOrderList {
    fun clearRequest()
    fun requestOperationOrder(cb: IWqCb, page:Int)
    val riderOrderList : List<RiderOrder>
}
