/*
 * Fetches the regions around a position through MangoRetrofit and keeps them in a lazily created
 * list that callers read through nearParks. requestNearPark stores the pending call in nearCall so
 * clearRequest can cancel it. On success the list is refilled in place before ok is signaled.
 */
package com.zenbeto.mango_operation.model

import com.google.gson.Gson
import com.zenbeto.mango.core.bean.Region
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.p3
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.imodel.INearParks
import retrofit2.Call
import retrofit2.Response

class NearParksModel : INearParks {
    private var nearParksList: MutableList<Region>? = null
    /**
     * Once created, the same list instance is returned every time, so a reference taken before a
     * request sees the refreshed contents after success.
     */
    override val nearParks: MutableList<Region>
        get() = nearParksList ?: mutableListOf<Region>().also { nearParksList = it }


    override fun requestNearPark(wqCb: IWqCb, vararg ps: String) = p3(wqCb, ps) {
        // ps[1] is placed before ps[0] in the serialized JSON array, and ps[2] must parse as a
        // whole number or toLong throws.
        nearCall = MangoRetrofit.API.获取周围区域("2", Gson().toJson(doubleArrayOf(ps[1].iBStr("0.0").toDouble(),ps[0].iBStr("0.0").toDouble())),ps[2].toLong())
        nearCall!!.enqueue(object : WqRetrofitCB<List<Region>>() {
            override fun success(response: Response<List<Region>>) {
                nearParks.clear()
                nearParks.addAll(response.body().nN())
                this@p3.ok()
            }

            override fun fail(reason: String, code: Int) {
                this@p3.bad(reason, code)
            }

        })
    }

    internal var nearCall: Call<List<Region>>? = null
    /**
     * Cancels only a call that is not already canceled, then always drops the reference.
     */
    override fun clearRequest() {
        if (nearCall != null) {
            if (!nearCall!!.isCanceled) {
                nearCall!!.cancel()
            }
        }
        nearCall = null
    }


}
