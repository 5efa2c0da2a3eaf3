/*
 * Sends check and release requests for a list of DetainCheck numbers. Each method first rejects
 * empty input by calling wqCb.bad with code -1 and makes no network call. Otherwise it maps every
 * DetainCheck to its number, wraps the numbers in a BodyDetainAdd and enqueues the request. The
 * check request stores the returned DetainCheck list in stockList, while the two release requests
 * only report ok or bad.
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
import com.zenbeto.mango_operation.imodel.IDetainRemove
import retrofit2.Call
import retrofit2.Response

class DetainRemoveModel : IDetainRemove {

    private var call: Call<NoBody>? = null
    private var callCheck: Call<List<DetainCheck>>? = null

    override fun requestRemoveDetainCheck(wqCb: IWqCb, detainId: String, numberList: List<DetainCheck>) {
        // An empty list is reported and the method returns before the enqueue, so callCheck keeps
        // whatever earlier call it held.
        when (numberList.isEmpty()) {
            true -> {
                wqCb.bad("\u626b\u63cf\u6216\u8f93\u5165\u7684\u8f66\u8f86\u7f16\u53f7\u5217\u8868\u4e0d\u80fd\u4e3a\u7a7a", -1)
                return
            }
            false -> callCheck = MangoRetrofit.API.扣押点释放检查(createBody(BodyDetainAdd().apply {
                detainedArea = detainId
                // stock keeps the list order and any duplicates. Entries with numbers A, B and A
                // give stock [A, B, A].
                stock = ArrayList<String>().apply {
                    clear()
                    numberList.forEach { add(it.number) }
                }
            }))
        }

        callCheck!!.enqueue(object : WqRetrofitCB<List<DetainCheck>>() {
            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }

            override fun success(response: Response<List<DetainCheck>?>) {
                // The response replaces stockList, so it holds only the latest check's results.
                stockList.clear()
                stockList.addAll(response.body().nN())
                wqCb.ok()
            }
        })
    }

    override fun requestRemoveDetain(wqCb: IWqCb, detainId: String, numberList: List<DetainCheck>) {
        // detainId is tested first, so when both the id and the list are empty, only the id
        // message is reported.
        when {
            detainId.isEmpty() -> wqCb.bad("\u6263\u62bc\u70b9Id\u4e0d\u80fd\u4e3a\u7a7a", -1)

            numberList.isEmpty() -> wqCb.bad("\u6263\u62bc\u8f66\u8f86\u5217\u8868\u4e0d\u80fd\u4e3a\u7a7a", -1)
            else -> {
                call = MangoRetrofit.API.扣押点释放车辆(createBody(BodyDetainAdd().apply {
                    detainedArea = detainId
                    stock = ArrayList<String>().apply {
                        clear()
                        numberList.forEach { add(it.number) }
                    }
                }))
                // requestRemoveDetain and requestRemoveWithoutDetain share this field, so
                // clearRequest cancels only the more recently started of the two.
                call!!.enqueue(object : WqRetrofitCB<NoBody>() {
                    override fun fail(reason: String, code: Int) {
                        wqCb.bad(reason, code)
                    }

                    override fun success(response: Response<NoBody?>) {
                        wqCb.ok()
                    }
                })
            }
        }
    }

    /**
     * This works like requestRemoveDetain, but it leaves detainedArea unset and checks only the
     * list.
     */
    override fun requestRemoveWithoutDetain(wqCb: IWqCb, numberList: List<DetainCheck>) {
        if (numberList.isEmpty()) wqCb.bad("\u6263\u62bc\u8f66\u8f86\u5217\u8868\u4e0d\u80fd\u4e3a\u7a7a", -1)
        else {
            call = MangoRetrofit.API.释放批量扣押车辆(createBody(BodyDetainAdd().apply {
                stock = ArrayList<String>().apply {
                    clear()
                    numberList.forEach { add(it.number) }
                }
            }))
            call!!.enqueue(object : WqRetrofitCB<NoBody>() {
                override fun fail(reason: String, code: Int) {
                    wqCb.bad(reason, code)
                }

                override fun success(response: Response<NoBody?>) {
                    wqCb.ok()
                }
            })
        }
    }

    override fun clearRequest() {
        call?.run {
            if (!this.isCanceled) {
                this.cancel()
                call = null
            }
        }
        callCheck?.run {
            if (!this.isCanceled) {
                this.cancel()
                callCheck = null
            }
        }
    }


    private var mList: MutableList<DetainCheck>? = null
    val stockList: MutableList<DetainCheck>
        get() {
            mList.run {
                // The test reads the field rather than this, and the return reads it again, so the
                // newly created list is what gets returned.
                if (null == mList) mList = mutableListOf()
                return mList!!
            }
        }


}
