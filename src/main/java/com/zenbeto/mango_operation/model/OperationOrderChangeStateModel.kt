/*
 * Sends a single state-change request for the id in ps[0] and reports the outcome to cb. The
 * pending call is kept in call so that clearRequest can cancel it.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.p1
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.imodel.IOperationOrderChangeState
import retrofit2.Call
import retrofit2.Response

class OperationOrderChangeStateModel:IOperationOrderChangeState {
    override fun requestChangeState(cb: IWqCb, vararg ps: String) = p1(cb, ps) {
        call =   MangoRetrofit.API.状态变更为线上待确认(ps[0])
        call!!.enqueue(object : WqRetrofitCB<NoBody>() {
            override fun success(response: Response<NoBody>) {
                // NoBody carries nothing to store, so success only signals cb.
                cb.ok()
            }

            override fun fail(reason: String, code: Int) {
                cb.bad(reason, code)
            }
        })
    }

    internal var call:Call<NoBody>? = null
    /**
     * The reference is set to null only when this method cancels the call itself. A call that was
     * already canceled stays referenced.
     */
    override fun clearRequest() {
        if(call!=null)
        {
            if (!call!!.isCanceled) {
                call!!.cancel()
                call = null
            }
        }
    }
}
