/*
 * Fetches one order's detail by id and keeps it for later reads, and sends a change request for an
 * order. The detail callback stores the body before calling ok(), so operationOrder read from ok()
 * returns the fetched object. Before any fetch, the getter supplies a new empty OperationOrder
 * instead.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.createBody
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango_operation.bean.OperationOrder
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.body.ChangeOrderBody
import com.zenbeto.mango_operation.imodel.IOperationOrder
import retrofit2.Call
import retrofit2.Response

class OperationOrderModel : IOperationOrder {
    private var orderData: OperationOrder? = null
    private var call: Call<OperationOrder>? = null
    override fun requestOperationOrderDetail(cb: IWqCb, id: String) {
        // Only the latest Call is kept, because a second request overwrites the reference.
        call = MangoRetrofit.API.获取巡检订单详情(id)
        call?.enqueue(object : WqRetrofitCB<OperationOrder>() {
            override fun success(response: Response<OperationOrder>) {
                // May store null; the operationOrder getter then puts an empty object in its place
                // on the next read.
                orderData = response.body()
                cb.ok()
            }

            override fun fail(reason: String, code: Int) {
                cb.bad(reason, code)
            }
        })
    }

    override val operationOrder: OperationOrder
        get() {
            if (orderData == null) {
                orderData = OperationOrder()
            }
            return orderData!!
        }

    override fun changeOrder(cb: IWqCb, id: String, content: String, type: Int) {
        // submitReason and auditType go into a ChangeOrderBody that createBody turns into the
        // request body; id is passed separately.
        MangoRetrofit.API.修改订单申请(id, createBody(ChangeOrderBody().apply {
            submitReason = content
            auditType = type
        })).enqueue(
                object : WqRetrofitCB<NoBody>() {
                    override fun success(response: Response<NoBody>) {
                        // The response is NoBody, so there is nothing to store and success only
                        // signals the caller.
                        cb.ok()
                    }

                    override fun fail(reason: String, code: Int) {
                        cb.bad(reason, code)
                    }
                }
        )
    }

}
