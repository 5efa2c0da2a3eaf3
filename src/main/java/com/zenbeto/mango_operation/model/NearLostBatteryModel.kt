/*
 * Fetches lost batteries near a coordinate and keeps them in one list that the caller reads once
 * ok arrives. The request runs inside cb.p2 with the string arguments and sends two of them as a
 * JSON number array, second argument first. On success it replaces the list contents, and it
 * reports through the same callback. The last Call is kept so cleatRequest can cancel it.
 */
package com.zenbeto.mango_operation.model

import com.google.gson.Gson
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.p2
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango_operation.bean.BatteryLost
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.imodel.INearLostBattery
import retrofit2.Call
import retrofit2.Response

class NearLostBatteryModel : INearLostBattery {

    internal var call: Call<List<BatteryLost>>? = null

    override  fun requestNearLostBattery(cb: IWqCb, vararg ps: String) {
        cb.p2(ps) {
            // Both ps[0] and ps[1] are read, so ps needs at least two entries; Gson writes the
            // array as two JSON numbers, for example [116.4,39.9].
            call = MangoRetrofit.API.获取附近的丢失电池(Gson().toJson(
                doubleArrayOf(
                    ps[1].iBStr("0.0").toDouble(),
                    ps[0].iBStr("0.0").toDouble()
                )
            ),"")
            call!!.enqueue(object : WqRetrofitCB<List<BatteryLost>>() {
                override fun success(response: Response<List<BatteryLost>>) {
                    // Cleared and refilled in place, so a caller keeping the list reference sees
                    // the new results.
                    nearBatterList.clear()
                    nearBatterList.addAll(response.body().nN())
                    this@p2.ok()
                }

                override fun fail(reason: String, code: Int) {
                    this@p2.bad(reason, code)
                }
            })
        }
    }

    private var nearList:MutableList<BatteryLost>? = null
    /**
     * Created lazily once and never replaced.
     */
    override val nearBatterList: MutableList<BatteryLost> get() {
        if (null == nearList) {
            nearList = ArrayList()
        }
        return nearList!!
    }

    /**
     * The call is canceled and its reference dropped only while it is not already canceled.
     */
    override fun cleatRequest() {
        if (null != call && !call!!.isCanceled) {
            call!!.cancel()
            call = null
        }
    }
}
