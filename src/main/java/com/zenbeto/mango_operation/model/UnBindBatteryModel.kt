/*
 * Sends one request to unbind a battery, identified by the first string argument, and reports the
 * outcome to the caller's IWqCb through ok or bad. The pending Call is kept so that clearRequest
 * can cancel it later.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.createBody
import com.zenbeto.mango.core.p1
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.body.BodyUnBindBattery
import com.zenbeto.mango_operation.imodel.IUnBindBattery
import retrofit2.Call
import retrofit2.Response

class UnBindBatteryModel : IUnBindBattery {

    /**
     * Holds only the latest request, so a second requestUnBindBattery replaces the first and
     * clearRequest cancels just that one.
     */
    internal var call: Call<NoBody>? = null

    override fun requestUnBindBattery(wqCb: IWqCb, vararg ps: String) = p1(wqCb, ps) {
        call = MangoRetrofit.API.解绑电池(
            BodyUnBindBattery().apply { stock = ps[0] }.createBody()
        )
        // The `!!` cannot fail here because call was assigned on the line above.
        call!!.enqueue(object : WqRetrofitCB<NoBody>() {

            override fun success(response: Response<NoBody>) = wqCb.ok()

            override fun fail(reason: String, code: Int) = wqCb.bad(reason, code)

        })

    }

    /**
     * Cancels the pending call unless it is already cancelled, then drops the reference; with no
     * request made, it only resets the field.
     */
    override fun clearRequest() {
        call?.run {
            if (this.isCanceled.not()) {
                cancel()
            }
        }
        call = null
    }
}
