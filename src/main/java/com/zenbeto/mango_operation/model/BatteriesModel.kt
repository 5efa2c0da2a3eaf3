/*
 * Keeps one shared battery list. requestMyBatteries fetches the batteries, replaces the list
 * contents on success and then signals the IWqCb. The last call is remembered so clearRequest can
 * cancel it.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango_operation.bean.BatteryOperation
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.imodel.IBatteries
import retrofit2.Call
import retrofit2.Response

/**
 * As a Kotlin object, the list and pending call are shared by every caller.
 */
object BatteriesModel : IBatteries {
    override fun requestMyBatteries(wqCb: IWqCb, vararg ps: String) {
        call = MangoRetrofit.api.获取携带电池类表()
        call!!.enqueue(object : WqRetrofitCB<List<BatteryOperation>>() {
            override fun success(response: Response<List<BatteryOperation>>) {
                // Clears before adding, so a repeat request replaces the contents instead of
                // appending; 3 old entries and 2 returned leave 2.
                batteries.clear()
                batteries.addAll(response.body().nN())
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    /**
     * Created on first read and reused afterwards, so a caller holding this list sees later
     * refills.
     */
    override val batteries: MutableList<BatteryOperation>
        get() {
            if (list == null) {
                list = arrayListOf()
            }
            return list!!
        }

    private var list: MutableList<BatteryOperation>? = null

    override val batteriesCount: Int get() {
        return batteries.size
    }

    private var call: Call<List<BatteryOperation>>? = null

    /**
     * Cancels only a call that is still live, then drops the reference; with nothing pending, it
     * just resets the field.
     */
    override fun clearRequest() {
        if (call != null && !call!!.isCanceled) {
            call!!.cancel()
        }
        call = null
    }


}
