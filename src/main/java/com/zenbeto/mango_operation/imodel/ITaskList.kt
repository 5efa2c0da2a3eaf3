/*
 * Declares task loading from one string argument and stock-type loading, exposing tasks as a
 * single OpStock, the type list, a size and a cancel hook.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.OpStock
import com.zenbeto.mango_operation.bean.StockTypeBean

interface ITaskList {
    fun requestTasks(wqCb: IWqCb, ps: String)

    fun clearRequest()

    val tasks: OpStock

    fun requestStockType(wqCb: IWqCb)

    val type: List<StockTypeBean>

    val listSize: Int
}
