/*
 * Declares paged order loading: a first request, a hasMore check and a follow-up request, exposing
 * the full list, a separate loadMore list and a count.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.OperationOrderBean

interface IOperationOrderList {

    fun requestOperationOrder(cb:IWqCb)

    fun hasMore() : Boolean

    fun requestOperationOrderMore(cb:IWqCb)

    val operationOrderList : List<OperationOrderBean>

    val loadMore : List<OperationOrderBean>

    val billListSize : Int
}
