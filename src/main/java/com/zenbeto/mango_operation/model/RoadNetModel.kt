/*
 * Fetches a RoadNet in a singleton, so the last successful result is shared by every caller.
 * isMorning is sent as the first flag and its negation as the second, so exactly one of them is
 * true. roadNet returns an empty RoadNet until a fetch succeeds.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango_operation.bean.RoadNet
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.imodel.IRoadNet
import retrofit2.Response

object RoadNetModel : IRoadNet {
    private var call: retrofit2.Call<RoadNet>? = null
    override fun requestRoadNet(wqCb: IWqCb, isMorning: Boolean) {
        call = MangoRetrofit.API.获取巡检摆车路线信息(isMorning, !isMorning)
        call!!.enqueue(object : WqRetrofitCB<RoadNet>() {
            override fun success(response: Response<RoadNet>) {
                cachedRoadNet = response.body().nN()
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })

    }

    private var cachedRoadNet: RoadNet? = null
    override val roadNet: RoadNet get() {
        if (cachedRoadNet == null) {
            cachedRoadNet = RoadNet()
        }
        return cachedRoadNet!!
    }

}
