/*
 * Declares a rider-order request by order id, a riderOrder property and a cancel hook.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.RiderOrder

interface IRiderOrder {

    fun clearRequest()

    fun requestOperationOrder(cb: IWqCb, orderId:String)

    val riderOrder : RiderOrder
}
