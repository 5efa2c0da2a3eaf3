/*
 * Handles adding vehicles to a detention point in two requests. The check request sends the
 * vehicle numbers and stores the returned DetainCheck entries in a list that is created on first
 * use. The add request sends the same body shape and returns no data. Empty input is rejected
 * locally with code -1 before any request is made. clearRequest cancels whichever of the two
 * stored calls is still active.
 */
package com.zenbeto.mango_operation.model

import com.zenbeto.mango.core.createBody
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango_operation.bean.DetainCheck
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.body.BodyDetainAdd
import com.zenbeto.mango_operation.imodel.IDetainAdd
import retrofit2.Call
import retrofit2.Response

class DetainAddModel : IDetainAdd {
    private var callCheck: Call<List<DetainCheck>>? = null
    private var call: Call<NoBody>? = null
    private var mList: MutableList<DetainCheck>? = null

    /**
     * Only an empty number list is rejected here; detainId is sent as given, even when it is
     * empty.
     */
    override fun requestDetainAddCheck(wqCb: IWqCb, detainId: String, numberList: List<DetainCheck>) {
        if (numberList.isEmpty()) {
            wqCb.bad("扫描或输入的车辆编号列表不能为空", -1)
        } else {
            // The body sets detainedArea to detainId and stock to each entry's number in input
            // order; for example, entries numbered "A1" and "B2" give stock ["A1", "B2"].
            callCheck = MangoRetrofit.API.扣押点添加检查(BodyDetainAdd().apply {
                detainedArea = detainId
                val list = ArrayList<String>()
                list.clear()
                numberList.forEach { check ->
                    list.add(check.number)
                }
                stock = list
            }.createBody())
            callCheck!!.enqueue(object :WqRetrofitCB<List<DetainCheck>>(){
                override fun success(response: Response<List<DetainCheck>>) {
                    // Replaces the list contents with the server's check results, so entries from
                    // an earlier check do not remain.
                    getStockList().clear()
                    getStockList().addAll(response.body().nN())
                    wqCb.ok()
                }

                override fun fail(reason: String, code: Int) {
                    wqCb.bad(reason,code)
                }

            })
        }

    }

    /**
     * detainId is tested first, so if both inputs are empty only the detainId message is reported.
     */
    override fun requestDetainAdd(wqCb: IWqCb, detainId: String, numberList: List<DetainCheck>) {
        if (detainId.isEmpty()) {
            wqCb.bad("扣押点Id不能为空", -1)
        } else if (numberList.isEmpty()) {
            wqCb.bad("扫描或输入的车辆编号列表不能为空", -1)
        } else {
            // Same body construction as the check request, sent to the add endpoint instead.
            call = MangoRetrofit.API.扣押点添加车辆(BodyDetainAdd().apply {
                detainedArea = detainId
                val list = ArrayList<String>()
                list.clear()
                numberList.forEach { check ->
                    list.add(check.number)
                }
                stock = list
            }.createBody())
            call!!.enqueue(object : WqRetrofitCB<NoBody>() {
                override fun success(response: Response<NoBody>) {
                    wqCb.ok()
                }

                override fun fail(reason: String, code: Int) {
                    wqCb.bad(reason, code)
                }

            })
        }
    }

    /**
     * Lazily created and never replaced, so callers holding the returned list see later check
     * results.
     */
    fun getStockList(): MutableList<DetainCheck> {
        if (mList == null) {
            mList = ArrayList<DetainCheck>()
        }
        return mList!!
    }

    /**
     * Each call is handled on its own; cancelling one does not depend on the state of the other.
     */
    override fun clearRequest() {
        call?.apply {
            if (!isCanceled) {
                cancel()
                call = null
            }
        }
        callCheck?.apply {
            if (!isCanceled) {
                cancel()
                callCheck = null
            }
        }
    }
}
