/*
 * Loads one rider order's detail and sends two kinds of change for an order. The detail fetch
 * stores its result for the riderOrder property, which returns a blank RiderOrder until a fetch
 * succeeds. Only the detail call is kept in a field, so clearRequest can cancel only that one; the
 * change request and the state change are enqueued without being stored. Every path ends in cb.ok
 * or in cb.bad with the reason and code.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.createBody
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.p1
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango_operation.bean.RiderOrder
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.body.ChangeOrderBody
import com.zenbeto.mango_operation.imodel.IRiderOrder
import retrofit2.Response

class RiderOrderModel : IRiderOrder {
    override fun requestOperationOrder(cb: IWqCb, orderId: String) {
        // An empty id fails at once with a fixed message and code -1, and no request is sent.
        if (orderId.isEmpty()) "骑行订单不能为空".also {
            cb.bad(it, -1)
        } else {
            call = MangoRetrofit.API.获取骑行订单详情(orderId)
            call!!.enqueue(object : WqRetrofitCB<RiderOrder>() {
                override fun success(response: Response<RiderOrder>) {
                    mRiderOrder = response.body().nN()
                    cb.ok()
                }

                override fun fail(reason: String, code: Int) {
                    cb.bad(reason, code)
                }
            })
        }
    }

    private var mRiderOrder: RiderOrder? = null
    override val riderOrder: RiderOrder get() {
        if (mRiderOrder == null) mRiderOrder = RiderOrder()
        return mRiderOrder!!
    }

    override fun clearRequest() {
        call?.also {
            if (!it.isCanceled) {
                it.cancel()
                call = null
            }
        }
    }

    private var call: retrofit2.Call<RiderOrder>? = null
    fun changeOrder(cb: IWqCb, id: String, content: String, type: Int) {
        // The id goes in as a separate argument, while content and type travel in the body as
        // submitReason and auditType.
        MangoRetrofit.API.修改骑行订单申请(id, createBody(ChangeOrderBody().apply {
            submitReason = content
            auditType = type
        })).enqueue(object : WqRetrofitCB<NoBody>() {
            override fun success(response: Response<NoBody>) {
                cb.ok()
            }

            override fun fail(reason: String, code: Int) {
                cb.bad(reason, code)
            }
        })
    }

    fun requestChangeState(cb: IWqCb, vararg ps: String) {
        p1(cb, ps) {
            // ps[0] is the only argument sent, and the returned call is asserted non-null before
            // it is enqueued.
            MangoRetrofit.API.骑行状态变更为线上待确认(ps[0])!!.enqueue(object : WqRetrofitCB<NoBody>() {
                override fun success(response: Response<NoBody>) {
                    //修改状态成功
                    cb.ok()
                }

                override fun fail(reason: String, code: Int) {
                    cb.bad(reason, code)
                }
            })
        }
    }
}
