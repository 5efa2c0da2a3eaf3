/*
 * Builds a battery-confirmation body from three string arguments, sends it through the API and
 * forwards success or failure to the given callback. The response carries no data, so only the
 * outcome is reported.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.createBody
import com.zenbeto.mango.core.p3
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.body.BodyChangeBattery
import com.zenbeto.mango_operation.imodel.IConfirmBattery
import retrofit2.Call
import retrofit2.Response

class ConfirmBatteryModel : IConfirmBattery {
    private var call: Call<NoBody>? = null
    override fun requestConfirmBattery(wqCb: IWqCb, vararg ps: String) {
        p3(wqCb, ps) {
            // Reads ps[0] to ps[2] in order as QR code, mark and stock, so the block needs at
            // least three values; fewer would make the indexing throw.
            call = MangoRetrofit.API.确认电池(BodyChangeBattery().apply {
                QRCode = ps[0]
                mark = ps[1]
                stock = ps[2]
            }.createBody())
            // The call is kept in a field, but nothing here cancels it.
            call!!.enqueue(object : WqRetrofitCB<NoBody>() {
                override fun success(response: Response<NoBody>) {
                    this@p3.ok()
                }

                override fun fail(reason: String, code: Int) {
                    this@p3.bad(reason, code)
                }

            })
        }
    }
}
