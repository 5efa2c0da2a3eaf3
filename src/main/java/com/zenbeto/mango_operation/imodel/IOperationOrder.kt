/*
 * Declares loading one order's detail by id and changing an order with content and a numeric type,
 * both reporting through an IWqCb.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.OperationOrder

interface IOperationOrder {


    fun requestOperationOrderDetail(cb: IWqCb, id: String)

    val operationOrder: OperationOrder

    fun changeOrder(cb: IWqCb, id: String, content: String, type: Int)
}
