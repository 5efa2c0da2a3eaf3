/*
 * Submits a battery change. The QRCode, mark and stock strings are packed into a
 * BodyChangeBattery, and the request is sent through 更换电池. All of the work runs inside a p3 block,
 * and the result is reported through the p3 receiver rather than wqCb directly.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.createBody
import com.zenbeto.mango.core.p3
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.body.BodyChangeBattery
import com.zenbeto.mango_operation.imodel.IChangeBattery
import retrofit2.Call
import retrofit2.Response

class ChangeBatteryModel: IChangeBattery {

    /**
     * Keeps the latest change-battery call; each request overwrites it.
     */
    private var call: Call<NoBody>? = null

    override fun requestChangeBattery(wqCb: IWqCb, vararg ps: String) {
        wqCb.run {
            p3(ps){
                MangoRetrofit.API.run {
                   // ps maps by position: ps[0] to QRCode, ps[1] to mark and ps[2] to stock.
                   var body = BodyChangeBattery().apply {
                        this.QRCode = ps[0]
                        this.mark = ps[1]
                        this.stock = ps[2]
                    }
                    // 更换电池操作
                    call = 更换电池(body.createBody())
                    // Success calls ok on the p3 receiver; failure forwards reason and code
                    // unchanged.
                    call!!.enqueue(object : WqRetrofitCB<NoBody>(){
                        override fun success(response: Response<NoBody>) {
                            this@p3.ok()
                        }

                        override fun fail(reason: String, code: Int) {
                            this@p3.bad(reason,code)
                        }
                    })
                }
            }
        }
    }
}
