/*
 * Loads inspection records for one inspector into a lazily created list. requestInspectInDay sends
 * a JSON filter built from ps[0] and, on success, replaces the list contents with the returned
 * items before calling ok on the callback. On failure it passes reason and code to bad.
 * clearRequest cancels the held Call.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.bean.BaseGetMany
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.p1
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango_operation.bean.InspectInDay
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.imodel.IInspectInDay
import retrofit2.Call
import retrofit2.Response

class InspectInDayModel : IInspectInDay {


    private var list: MutableList<InspectInDay>? = null

    private var call: Call<BaseGetMany<InspectInDay>>? = null


    override fun requestInspectInDay(wqCb: IWqCb, vararg ps: String) = p1(wqCb, ps) {
        // The filter is built by string concatenation, so ps[0] = "A" yields
        // {"inspectorName":"A"}; ps needs at least one element.
        call = MangoRetrofit.API.巡检效率统计("{\"inspectorName\":\"" + ps[0] + "\"}", "100", "{\"_id\":-1}", "0")
        call!!.enqueue(object : WqRetrofitCB<BaseGetMany<InspectInDay>>() {
            override fun success(response: Response<BaseGetMany<InspectInDay>>) {
                // Clearing first means each successful response replaces the previous records.
                inspectInDayList.clear()
                // an empty response body falls back to a fresh, empty BaseGetMany
                @Suppress("UNCHECKED_CAST")
                inspectInDayList.addAll((response.body() ?: BaseGetMany::class.java.newInstance() as BaseGetMany<InspectInDay>).items.nN())
                this@p1.ok()
            }

            override fun fail(reason: String, code: Int) {
                this@p1.bad(reason, code)
            }
        })
    }

    /**
     * Created on first access, so listSize and callers never see null.
     */
    override val inspectInDayList: MutableList<InspectInDay> get() {
        if (list == null) {
            list = ArrayList()
        }
        return list!!
    }

    override val listSize: Int get() = inspectInDayList.size

    /**
     * Skips cancel on an already cancelled call, then clears the field so a later request starts
     * fresh.
     */
    override fun clearRequest() {
        call?.let {
            if (!it.isCanceled) {
                it.cancel()
            }
        }
        call = null
    }

}
