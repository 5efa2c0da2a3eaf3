/*
 * Fetches the OperatorDaKa list from the API and keeps it in a list that is created on first use,
 * which callers read after the callback reports ok. requestDaKaList stores its call so that
 * clearRequest can cancel it. Each successful response replaces the whole list content.
 */
package com.zenbeto.mango_operation.model

import com.google.gson.JsonObject
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.populate
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.selector
import com.zenbeto.mango_operation.bean.OperatorDaKa
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.imodel.IDaKaPointList
import retrofit2.Call
import retrofit2.Response

class DaKaPointListModel : IDaKaPointList {
    private var mDaKaList: MutableList<OperatorDaKa>? = null
    private var call: Call<List<OperatorDaKa>>? = null

    override fun requestDaKaList(wqCb: IWqCb) {
        // The query arguments are an empty JsonObject, 0, an object with "_id" set to -1, 0, and
        // the selector and populate values derived from the OperatorDaKa class.
        call = MangoRetrofit.API.获取打卡点列表(JsonObject(), 0,
            JsonObject().apply { addProperty("_id", -1) },
            0, OperatorDaKa::class.java.selector(), OperatorDaKa::class.java.populate()
        )
        call!!.enqueue(object : WqRetrofitCB<List<OperatorDaKa>>() {
            override fun success(response: Response<List<OperatorDaKa>>) {
                // Clearing before adding means the list holds only the latest response, not an
                // accumulation of earlier fetches.
                daKaList.clear()
                daKaList.addAll(response.body().nN())
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }

        })

    }


    /**
     * Created once on first access and never reassigned, so every caller gets the same instance
     * and sees later refreshes through it.
     */
    val daKaList: MutableList<OperatorDaKa>
        get() {
            if (mDaKaList == null) {
                mDaKaList = ArrayList<OperatorDaKa>()
            }
            return mDaKaList!!
        }

    override fun clearRequest() {
        call?.apply {
            // The field is reset only when this branch cancels the call; a call that is already
            // cancelled stays stored.
            if (!isCanceled) {
                cancel()
                call = null
            }
        }
    }
}
